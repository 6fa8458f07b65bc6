/*
 * Paints the trace of a TraceModelBase as a sequence chart for the system held in a
 * DocumentHolder, and keeps the chart and a shared ListSelectionModel in step in both directions.
 * List events from the trace revalidate and repaint the panel. Selection changes repaint it and
 * scroll the selected band into view, and a left click selects the band under it. All sizes and
 * positions come from ROW, COLUMN and TOP, with process p's lifeline centred at x(p). Nothing is
 * drawn while the holder does not hold a TalvitecSystem.
 */
package unnamed;

import com.talvitec.model.system.SystemEdgeSelect;
import com.talvitec.model.system.SystemLocation;
import com.talvitec.model.system.SystemState;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.concrete.ConcreteTransitionRecord;
import com.talvitec.model.system.symbolic.SymbolicTransition;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Draws a simulator's trace as a message sequence chart that follows the trace selection: one
 * lifeline per process, one band per trace row. A state row names the locations that changed; a
 * transition row draws a message from the sending process to the receiving ones, or a mark on the
 * lifeline of a process that moves alone.
 */
public class ScenarioPanel extends JPanel {
    /**
     * Height of one trace band in pixels; band r spans TOP + r*ROW to TOP + (r+1)*ROW.
     */
    static final int ROW = 18;
    /**
     * Width of each process's lifeline column.
     */
    static final int COLUMN = 110;
    /**
     * Height of the header strip above band 0, where the process names are drawn.
     */
    static final int TOP = 24;
    private final DocumentHolder holder;
    private final TraceModelBase trace;
    private final ListSelectionModel selection;

    public ScenarioPanel(final DocumentHolder holder, final TraceModelBase trace, final ListSelectionModel selection) {
        this.holder = holder;
        this.trace = trace;
        this.selection = selection;
        setBackground(Color.WHITE);
        trace.addListDataListener(new ListDataListener() {
            @Override
            public void intervalAdded(final ListDataEvent e) {
                changed();
            }

            @Override
            public void intervalRemoved(final ListDataEvent e) {
                changed();
            }

            @Override
            public void contentsChanged(final ListDataEvent e) {
                changed();
            }
        });
        selection.addListSelectionListener(e -> {
            repaint();
            final int row = selection.getLeadSelectionIndex();
            if (row >= 0) {
                // Asks to show a strip running from one band above the selected one to one band
                // below it; for row 3 that is y 60 to 114.
                scrollRectToVisible(new java.awt.Rectangle(0, TOP + row * ROW - ROW, 10, 3 * ROW));
            }
        });
        // A click selects the trace row under it.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(final MouseEvent e) {
                // Integer division maps a y position to its band: y 60 gives (60-24)/18 = 2. A
                // click above TOP would truncate towards zero onto band 0, so the y >= TOP test
                // rejects it.
                final int row = (e.getY() - TOP) / ROW;
                if (e.getButton() == MouseEvent.BUTTON1 && e.getY() >= TOP && row < ScenarioPanel.this.trace.getSize()) {
                    ScenarioPanel.this.selection.setSelectionInterval(row, row);
                }
            }
        });
    }

    /**
     * Revalidates first because the preferred height follows the trace length.
     */
    private void changed() {
        revalidate();
        repaint();
    }

    private TalvitecSystem system() {
        // Any other value, including null, counts as no system.
        return this.holder.value instanceof TalvitecSystem ? (TalvitecSystem) this.holder.value : null;
    }

    @Override
    public Dimension getPreferredSize() {
        final TalvitecSystem system = system();
        final int processes = system == null ? 0 : system.getNoOfProcesses();
        // One column per process, never narrower than one column, plus one spare band below the
        // last row; 3 processes and 5 rows give 330 by 132.
        return new Dimension(Math.max(COLUMN, processes * COLUMN), TOP + (this.trace.getSize() + 1) * ROW);
    }

    // The edges a trace row stands for, or null for a state row.
    static SystemEdgeSelect[] edgesOf(final Object row) {
        if (row instanceof SymbolicTransition) {
            return ((SymbolicTransition) row).getEdges();
        }
        if (row instanceof ConcreteTransitionRecord) {
            return ((ConcreteTransitionRecord) row).getEdges();
        }
        return null;
    }

    private static int x(final int process) {
        // Centre of process p's column; for example, p 2 gives 275.
        return process * COLUMN + COLUMN / 2;
    }

    @Override
    protected void paintComponent(final Graphics g) {
        super.paintComponent(g);
        final TalvitecSystem system = system();
        if (system == null) {
            return;
        }
        // Paints on a copy of the graphics so the antialiasing and colours set below do not carry
        // over to later painting; the copy is disposed at the end.
        final Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        final int rows = this.trace.getSize();
        final int selected = this.selection.getLeadSelectionIndex();
        // A lead index of -1, or one past the trace end, paints no highlight.
        if (selected >= 0 && selected < rows) {
            g2.setColor(new Color(0xdd, 0xe8, 0xfa));
            g2.fillRect(0, TOP + selected * ROW, getWidth(), ROW);
        }
        for (int p = 0; p < system.getNoOfProcesses(); ++p) {
            final String name = system.getProcess(p).getName();
            g2.setColor(Color.BLACK);
            g2.drawString(name, x(p) - g2.getFontMetrics().stringWidth(name) / 2, TOP - 6);
            g2.setColor(Color.GRAY);
            g2.drawLine(x(p), TOP, x(p), TOP + rows * ROW);
        }
        // Locations of the last state row drawn, so a state row labels only the processes whose
        // location changed; the first state row labels every process.
        SystemLocation[] last = null;
        for (int row = 0; row < rows; ++row) {
            final Object element = this.trace.getElementAt(row);
            final int y = TOP + row * ROW + ROW / 2;
            if (element instanceof SystemState) {
                final SystemLocation[] locations = ((SystemState) element).getLocations();
                g2.setColor(new Color(0x40, 0x40, 0x40));
                for (int p = 0; p < locations.length; ++p) {
                    // Locations are compared by reference, and an index beyond the previous array
                    // counts as changed.
                    if (last == null || p >= last.length || last[p] != locations[p]) {
                        final String text = locations[p].toString();
                        final int w = g2.getFontMetrics().stringWidth(text) + 6;
                        g2.setColor(Color.WHITE);
                        g2.fillRect(x(p) - w / 2, y - 7, w, 14);
                        g2.setColor(new Color(0x40, 0x40, 0x40));
                        g2.drawRect(x(p) - w / 2, y - 7, w, 14);
                        g2.drawString(text, x(p) - w / 2 + 3, y + 5);
                    }
                }
                last = locations;
                continue;
            }
            final SystemEdgeSelect[] edges = edgesOf(element);
            if (edges == null || edges.length == 0) {
                continue;
            }
            g2.setColor(Color.RED.darker());
            // The sender is the process whose synchronisation ends in '!'; if several edges match,
            // the last one wins.
            int sender = -1;
            for (final SystemEdgeSelect edge : edges) {
                if (sync(edge).endsWith("!")) {
                    sender = edge.getProcess().getIndex();
                }
            }
            // A process that moves alone gets a small square on its lifeline instead of a message.
            if (edges.length == 1) {
                final int p = edges[0].getProcess().getIndex();
                g2.fillRect(x(p) - 3, y - 3, 7, 7);
                continue;
            }
            // With no '!' edge, the first edge's process is drawn as the sender.
            if (sender < 0) {
                sender = edges[0].getProcess().getIndex();
            }
            String label = "";
            for (final SystemEdgeSelect edge : edges) {
                final int p = edge.getProcess().getIndex();
                if (p == sender) {
                    // The sender's synchronisation text, minus a trailing ! or ?, becomes the
                    // message label.
                    label = sync(edge).replaceAll("[!?]$", "");
                    continue;
                }
                g2.drawLine(x(sender), y, x(p), y);
                // The arrowhead points at the receiver: its base lies 8 pixels back towards the
                // sender.
                final int dir = p > sender ? -1 : 1;
                g2.fillPolygon(new int[] {x(p), x(p) + 8 * dir, x(p) + 8 * dir}, new int[] {y, y - 4, y + 4}, 3);
            }
            g2.drawString(label, x(sender) + 4, y - 2);
        }
        g2.dispose();
    }

    private static String sync(final SystemEdgeSelect edge) {
        // A missing edge or synchronisation property gives an empty string, which matches neither
        // suffix and yields an empty label.
        final Object sync = edge.getEdge() == null ? null : edge.getEdge().getPropertyValue("synchronisation");
        return sync == null ? "" : sync.toString().trim();
    }
}
