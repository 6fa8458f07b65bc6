/*
 * Saves every series of the plot panel as text: a #### header with the list title, then for each
 * series a # line with its title followed by one x y pair per line. Pairs are separated by a comma
 * for .csv files and by a space otherwise.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.model.core2.Data2D;

import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.Iterator;

import javax.swing.AbstractAction;

final class SavePlotDataAction extends AbstractAction {
	private PlotPanel window;

	SavePlotDataAction(PlotPanel window, String name) {
		super(name);
		this.window = window;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		FileDialogHelper chooser = new FileDialogHelper(window.canvas);
		chooser.addFilter("txt", "Text files");
		chooser.addFilter("csv", "CSV data files");
		chooser.setDirectory(Main.getExportDir());
		if (chooser.showSaveDialog("Save plot data", "csv")) {
			try {
				// The directory is remembered before writing, so it is kept even if opening the
				// file fails; that failure is shown.
				Main.setExportDir(chooser.selectedFile.getParentFile());
				PrintStream stream = new PrintStream(chooser.getPath());
				// The separator is chosen from the file's extension, ignoring case.
				boolean csv = chooser.getPath().toLowerCase().endsWith(".csv");
				stream.println("#### " + window.dataList.getTitle());
				String lastTitle = null;
				int nUntitled = 1;
				// A titled series gets #1, and each untitled one after it reuses the last title
				// with the next number; for example, A, untitled, untitled gives A #1, A #2, A #3.
				for (Iterator iter = window.dataList.iterator(); iter.hasNext();) {
					Data2D data = (Data2D) iter.next();
					String dataTitle = data.getTitle();
					if (dataTitle == null || dataTitle.length() == 0) {
						nUntitled++;
						dataTitle = lastTitle + " #" + nUntitled;
					} else {
						lastTitle = dataTitle;
						nUntitled = 1;
						dataTitle += " #" + nUntitled;
					}
					stream.println("# " + dataTitle);
					for (Iterator p = data.iterator(); p.hasNext();) {
						Point2D.Double dot = (Point2D.Double) p.next();
						stream.print(dot.x);
						if (csv)
							stream.print(",");
						else
							stream.print(" ");
						stream.println(dot.y);
					}
				}
				stream.close();
			} catch (FileNotFoundException exc) {
				Main.errorDialog.showError(exc.getMessage());
			}
		}
	}
}
