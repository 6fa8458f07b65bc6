/*
 * Renders the plot panel into a vector graphics stream for the chosen file, then records the
 * directory and name it was saved under.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.model.io2.CachedOutputStream;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.freehep.graphics2d.VectorGraphics;

/**
 * 
 * exporter
 */
final class PlotExporter extends ExportDialog {
	private ExportPlotAction action;

	/**
	 * @param action
	 *            exporter
	 */
	PlotExporter(ExportPlotAction action) {
		this.action = action;
	}

	@Override
	public final boolean export(File file) throws IOException {
		OutputStream stream = new CachedOutputStream(file);
		VectorGraphics g2d = createGraphics(stream, action.window.getSize());
		// The panel is printed between startExport and endExport, and the stream is closed only
		// afterwards, so the whole drawing reaches the file.
		g2d.startExport();
		action.window.print(g2d);
		g2d.endExport();
		stream.close();
		// Storing the directory and name makes the next export from this panel propose the same
		// file.
		Main.setExportDir(file.getAbsoluteFile().getParentFile());
		action.window.fileName = file.getName();
		return true;
	}

}
