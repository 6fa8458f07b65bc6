/*
 * run executes the queries one after another on the thread that calls it. Every widget change is
 * posted to the event thread as a small task: query start, result, trace length and dialog hide.
 * The engine reports back through the QueryFeedback methods. setProgress feeds the CPU, memory and
 * swap bars, and setLength and setCurrent drive trace-loading progress through a one-second timer.
 * setTrace and setTraceSMC block the engine's thread until the user answers the load dialog. The
 * start and last CPU and time fields are shared between setProgress, which fills them, and
 * reportUsage, which prints their differences.
 */
package unnamed;

import com.talvitec.engine.CannotEvaluateException;
import com.talvitec.engine.ConcreteTrace;
import com.talvitec.engine.Engine;
import com.talvitec.engine.QueryFeedback;
import com.talvitec.gui.Main;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.EngineSettings;
import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryResult;
import com.talvitec.model.core2.QueryValue;
import com.talvitec.model.system.TalvitecSystem;

import java.awt.Color;
import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

// Runs the queries on the engine and shows the progress in a dialog.
@ComponentNames({"note", "progress", "pwlistload", "cpulabel", "cpuload", "memlabel", "memload",
		"swaplabel", "swapload", "cancelif"})
public class VerificationRunner extends AbstractJob implements QueryFeedback {
	// Shared with the task and listener classes for all dialog and status text.
	final static ResourceBundle bundle = ResourceBundle.getBundle("locale.Verifier");
	private final static String pwlistLoadFormat = bundle.getString("vd_pwlistLoad");
	private final static String cpuLabelFormat = bundle.getString("vd_cpuLabel");
	private final static String memLabelFormat = bundle.getString("vd_memLabel");
	private final static String swapLabelFormat = bundle.getString("vd_swapLabel");
	// Stamps each result in run with date, time to the second and numeric zone offset.
	private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");

	// The query panel and both simulator panels are taken from the owner once, in the constructor.
	final SymbolicSimulatorPanel traceManager;
	final SimulatorPanel smcTraceManager;
	final QueryPanel output;
	final ArrayList queries;
	// Collects the CannotEvaluateException of every query in the latest run; cleared at the start
	// of each run that has a system.
	public final ArrayList exceptions;

	JDialog dialog;
	SystemInspector owner;

	JLabel note;
	JProgressBar progress;
	// The widget fields named in @ComponentNames are never assigned in this class. They are
	// expected to be filled by the UiBuilder render step in the constructor, before they are first
	// used.
	private JLabel pwlistload;
	private JLabel cpulabel;
	private JLabel memlabel;
	private JLabel swaplabel;
	private LoadBar cpuload;
	private LoadBar memload;

	private LoadBar swapload;

	private JCheckBox cancelif;
	// True until the first setProgress sample after construction or after setProgressAvail; that
	// sample sets the baselines below.
	private boolean firstProgress;
	// The start values are baselines taken from the first sample; the last values come from the
	// most recent sample. reportUsage divides their differences by 1000 to print seconds.
	private long startUserCpu;
	private long startSystemCpu;
	private long lastUserCpu;

	private long lastSystemCpu;
	private long startTime;

	private long lastTime;

	// Highest total memory seen since the baselines were reset; the field below holds the highest
	// memory used by the verifier itself.
	private long peakMemory;

	private long peakMemoryUsed;

	private final Timer progressTimer;
	// Written by setCurrent and read by the timer's ProgressUpdater.
	int currentIndex;

	private final Document document;
	private Query currentQuery;

	public VerificationRunner(SystemInspector owner, ArrayList queries, Document document) {

	
		this.exceptions = new ArrayList();
		this.firstProgress = true;

		// Assertions only run when enabled; otherwise a null owner fails at the queriesTab read
		// below.
		assert owner != null;
		assert queries != null;
		this.owner = owner;
		output = owner.queriesTab;
		traceManager = owner.symbolicSimulatorTab;
		smcTraceManager = owner.concreteSimulatorTab;

		this.queries = queries;
		this.document = document;

		try {
			UiBuilder builder = new UiBuilder(this);
			// Must run before the label setup below, since rendering is where the widget fields
			// come from.
			JComponent content = builder.render("xml/VerificationDialog.xml");

			// Construct options.
			JOptionPane optionPane = new JOptionPane(
				content,
				JOptionPane.INFORMATION_MESSAGE,
				JOptionPane.YES_NO_OPTION,
				null,
				new String[] { bundle.getString("v_cancel") });

			// Create the dialog.
			this.dialog = optionPane.createDialog(owner, bundle.getString("vd_title"));
			// The single Cancel option routes through this listener, which cancels the engine.
			optionPane.addPropertyChangeListener(new CancelOptionListener(this, owner));
		} catch (Exception e) {
			// Any failure while building the dialog aborts construction unchecked.
			throw new RuntimeException(e);
		}

		// Shows zero readings until the first progress sample arrives.
		this.pwlistload.setText(MessageFormat.format(pwlistLoadFormat, 0));
		this.cpulabel.setText(MessageFormat.format(cpuLabelFormat, 0, 0, 0));
		this.memlabel.setText(MessageFormat.format(memLabelFormat, 0, 0, 0));
		this.swaplabel.setText(MessageFormat.format(swapLabelFormat, 0, 0));
		// The CPU bar has two segments, user and system time, on a 0 to 100 percent scale; the
		// system segment is drawn in dark red.
		this.cpuload.setValues(new long[2]);
		this.cpuload.setMaximum(100);
		this.cpuload.colors[1] = Color.red.darker();
		// Created stopped; setLength starts it, and setTrace, setTraceSMC and the end of run stop
		// it.
		this.progressTimer = new Timer(1000, new ProgressUpdater(this));
	}

	public void run(Engine engine) {
		try {
			TalvitecSystem system;
			// With a document, a fresh system is built from it; without one, the owner's held
			// system is reused.
			if (this.document != null) {
				// Build the system.
				system = this.owner.buildSystem(this.document);
			} else {
				system = (TalvitecSystem) this.owner.systemHolder.value;
			}
			// If no system is available, no query runs, but the finally block still stops the
			// timer and hides the dialog.
			if (system != null) {
				this.exceptions.clear();

				for (int i = 0; i < this.queries.size(); ++i) {
					Query query = (Query) this.queries.get(i);

					// Posted before the engine call, so the dialog shows which query is running
					// while the engine works.
					EventQueue.invokeLater(new QueryStartTask(this, i));

					this.currentQuery = query;
					// Each query derives its own settings from the engine's options. The settings
					// are applied before the query runs and are kept on the result afterwards.
					EngineSettings settings = query.deriveSettings(engine.getOptions());
					engine.setOptionSettings(settings);
					QueryResult result;
					// Blocks until the query finishes; meanwhile the engine calls the feedback
					// methods of this object.
					result = engine.query(system, query, this);
					result.setTimestamp(VerificationRunner.timestampFormat.format(new Date()));
					result.setSettings(settings);
					if (result.getException() != null) {
						this.exceptions.add(result.getException());
					}

					// Prepare a runnable to log the result (on the event dispatching thread).
					EventQueue.invokeLater(new QueryResultTask(this, query, result));
				}
			}
		} finally {
			// Runs even if a query throws. The hide task is queued after every result task already
			// posted, so each result is logged before the dialog closes.
			this.progressTimer.stop();
			EventQueue.invokeLater(new HideDialogTask(this));
		}
	}

	// Converts the stored millisecond differences into seconds: a start of 2000 and a last value
	// of 5500 give 3.5. The peak memory values are passed on unchanged.
	final void reportUsage() {
		double ucpu = (this.lastUserCpu - this.startUserCpu) / 1000.0;
		double scpu = (this.lastSystemCpu - this.startSystemCpu) / 1000.0;
		double time = (this.lastTime - this.startTime) / 1000.0;
		this.output.addStatus(MessageFormat.format(bundle.getString("vd_timeused"), ucpu, scpu, time));
		this.output.addStatus(MessageFormat.format(bundle.getString("vd_memused"), peakMemoryUsed, peakMemory));
	}

	// The array must keep the same order as the Status enum, because it is indexed by ordinal; the
	// assert checks only that the two lengths match.
	final void reportResult(Query query, QueryResult result) {
		String[] statusMessages = { "v_propertySatisfied", "v_propertyMaybeSatisfied",
			"v_propertyMaybeNotSatisfied", "v_propertyNotSatisfied", "v_errorMessage" };
		assert QueryValue.Status.values().length == statusMessages.length;
		// Usage is logged before the outcome, so each result block starts with its time and memory
		// lines.
		this.reportUsage();
		QueryValue.Status status = result.getStatus();
		if (status != QueryValue.Status.Unchecked) {
			this.output.addStatus(bundle.getString(statusMessages[status.ordinal()]));
		} else {
			assert result.getStatus() == QueryValue.Status.Unchecked;

			// An Unchecked result with no exception logs nothing beyond the usage lines.
			CannotEvaluateException ex = result.getException();
			if (ex != null) {
				String msg = (bundle.getString("v_errorMessage") + ex.getMessage() + "\n");
				this.output.addStatus(msg);
				if (!ex.errorPath.isEmpty()) {
					String startLine = ex.endLine > ex.startLine
						? Integer.toString(ex.startLine) + "->" + ex.endLine
						: Integer.toString(ex.startLine);
					String startColumn = ex.endColumn > ex.startColumn
						? Integer.toString(ex.startColumn) + "->" + ex.endColumn
						: Integer.toString(ex.startColumn);
					msg = (bundle.getString("v_errorLocation") + ex.errorPath + ":" + startLine + ":" + startColumn);
					this.output.addStatus(msg);
				}
				if (!ex.errorContext.isEmpty()) {
					msg = (bundle.getString("v_errorContext") + ex.errorContext);
					this.output.addStatus(msg);
				}
			}
		}
		// Replaces the empty result that QueryStartTask set when the query began.
		query.setResult(result);
	}

	/**
	 * Prepares the memory and swap bars for progress reporting.
	 */
	
	public void setSystemInfo(long mem, long rmem, long swap) {
		// The memory bar gets three segments (own use, free, other) and the swap bar two (used,
		// free). Their totals come from rmem and swap.
		this.memload.setValues(new long[3]);
		this.memload.setTotal(rmem);
		this.swapload.setValues(new long[2]);
		this.swapload.setTotal(swap);
	}

	// Shows or hides the progress widgets.
	public void setProgressAvail(boolean avail) {
		// Resetting the flag makes the next sample take fresh baselines.
		this.firstProgress = true;
		this.pwlistload.setVisible(avail);
		this.cpuload.setVisible(avail);
		this.cpulabel.setVisible(avail);
		this.memload.setVisible(avail);
		this.memlabel.setVisible(avail);
		this.swapload.setVisible(avail);
		this.swaplabel.setVisible(avail);
		this.cancelif.setVisible(avail);
		// The dialog is packed again because showing or hiding rows changes its size.
		this.dialog.pack();
		this.dialog.validate();
	}

	public void setProgress(int pwlist, long totmem, long selfmem, long memb, long memc, long swapb, long swapc,
		long cpu, long scpu, long ref) {
		if (this.firstProgress) {
			this.startUserCpu = cpu;
			this.startSystemCpu = scpu;
			this.startTime = ref;

			this.firstProgress = false;

			this.peakMemory = 0;
			this.peakMemoryUsed = 0;
		}

		this.pwlistload.setText(MessageFormat.format(pwlistLoadFormat, pwlist));
		// Starts as the memory bar's maximum and is reduced below to the free amount.
		long max = this.memload.getMaximum();

		// Rates are computed only when the timestamp advanced, which also prevents division by
		// zero. For example, 500 ms of user CPU over 1000 ms gives 50 percent.
		if (ref > this.lastTime) {
			this.cpuload.setValue(0, 100 * (cpu - this.lastUserCpu) / (ref - this.lastTime));
			this.cpuload.setValue(1, 100 * (scpu - this.lastSystemCpu) / (ref - this.lastTime));
			this.cpulabel.setText(MessageFormat.format(cpuLabelFormat, (cpu - this.startUserCpu) / 1000,
			(scpu - this.startSystemCpu) / 1000, (ref - this.startTime) / 1000));
		}
		this.lastUserCpu = cpu;
		this.lastSystemCpu = scpu;
		this.lastTime = ref;

		if (this.peakMemory < totmem) {
			this.peakMemory = totmem;
		}

		if (this.peakMemoryUsed < selfmem) {
			this.peakMemoryUsed = selfmem;
		}

		// Free memory is the total minus own, b and c memory: 8000 - (2000 + 1000 + 3000) = 2000.
		// The c part reduces free memory but has no segment of its own.
		max -= selfmem + memb + memc;
		this.memload.setValue(0, selfmem);
		this.memload.setValue(1, max);
		this.memload.setValue(2, memb);
		// Shifting by 10 divides by 1024 for display, so 2048 shows as 2.
		this.memlabel.setText(MessageFormat.format(memLabelFormat, selfmem >> 10, max >> 10, memb >> 10));

		max = this.swapload.getMaximum();
		max -= swapb + swapc;
		this.swapload.setValue(0, swapb);
		this.swapload.setValue(1, max);
		this.swaplabel.setText(MessageFormat.format(swapLabelFormat, swapb >> 10, max >> 10));

		// When the box is ticked and the total memory exceeds the bar's maximum, this takes the
		// same steps as the Cancel button.
		if (this.cancelif.isSelected() && totmem > this.memload.getMaximum()) {
			this.owner.engine.cancel();
			this.output.addStatus(bundle.getString("v_killing") + "\n");
			this.reportUsage();
		}

		if (this.dialog != null) {
			this.dialog.repaint();
		}
	}

	// Prepares the progress bar for loading a trace of the given length.
	public void setLength(int length) {
		// Bar setup is posted to the event thread. The index reset and timer start happen right
		// away on the caller's thread.
		EventQueue.invokeLater(new ProgressLengthTask(this, length));
		this.currentIndex = 0;
		this.progressTimer.start();
	}

	// Sets the current progress position.
	public void setCurrent(int i) {
		// Only stores the index; the bar catches up on the next timer tick.
		this.currentIndex = i;
	}

	public void setTrace(char type, String message, final List trace, final int index, final QueryResult result) {
		// The trace is complete, so timed progress stops. invokeAndWait holds the engine's thread
		// until the user answers, and any interruption or task exception is ignored.
		this.progressTimer.stop();
		if (trace != null) {
			try {
				EventQueue.invokeAndWait(new ConfirmTraceLoadTask(this, message, result, trace, index));
			} catch (InterruptedException | InvocationTargetException e) {
				// ignore
			}
		} else {
			// Without a trace, only the engine's message is passed on.
			setFeedback(message);
		}
	}

	public void setTraceSMC(char type, String message, final ConcreteTrace trace, final int index,
		final QueryResult result) {
		// Same flow as setTrace, but for a concrete trace loaded into the concrete simulator
		// panel.
		this.progressTimer.stop();
		if (trace != null) {
			try {
				EventQueue.invokeAndWait(new ConfirmSmcTraceLoadTask(this, message, result, trace, index));
			} catch (InterruptedException | InvocationTargetException e) {
				// ignore
			}
		} else {
			setFeedback(message);
		}
	}

	public void setFeedback(final String message) {
		// Null or empty messages are not appended; the refresh below is posted either way.
		if (message != null && message.length() > 0) {
			SwingUtilities.invokeLater(() -> Main.queryResultDialog.appendMessage(message));
		}

		// The refresh is posted only when a concrete simulator panel exists.
		if (this.smcTraceManager != null) {
			EventQueue.invokeLater(new RefreshRunnable(this));
		}
	}

	public void appendText(String text) {
		// Engine text goes straight to the query panel with no line break added.
		this.output.addStatus(text);
	}

	public void setResultText(String message) {
		// currentQuery is set by run before each engine call, so this is only meaningful while a
		// query runs. It writes into whatever result that query holds at the moment of the call.
		currentQuery.getResult().setMessage(message);
	}
}
