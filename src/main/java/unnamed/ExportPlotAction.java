/*
 * Opens an export dialog for the plot panel, prefilled with the panel's title. If an earlier
 * export stored a file name, the dialog also proposes that name's path in the export directory.
 */
package unnamed;

import com.talvitec.gui.Main;

import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.AbstractAction;

final class ExportPlotAction extends AbstractAction {

	final PlotPanel window;

	ExportPlotAction(PlotPanel window, String title) {
		super(title);
		this.window = window;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		ExportDialog export = new PlotExporter(this);
		export.setExportTitle(window.titleLabel.getText());
		export.setExportPath(window.fileName == null ? null : new File(Main.getExportDir(), window.fileName).getAbsolutePath());
		// The suggested name is the stored file name or, before any export, the data list's title.
		export.showDialog(window, MessageFormat.format(Main.LOCALE.getString("m_exportingTemplate"), window.titleLabel.getText()), window.fileName == null ? window.dataList.getTitle() : window.fileName);
	}

}
