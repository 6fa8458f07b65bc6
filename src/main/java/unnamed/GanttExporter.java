/*
 * Exports the Gantt view as one vector page by painting its three parts into a single
 * VectorGraphics: the row header on the left below the ruler, the time ruler along the top and the
 * chart under it to the right. Each part gets its own translation and a clip equal to its full
 * size, so the clip-based culling in paintChart draws every bar, not only the visible ones.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.FileOutputStream;

import org.freehep.graphics2d.VectorGraphics;

final class GanttExporter extends ExportDialog {
    private GanttScrollPane scrollPane;

    GanttExporter(GanttScrollPane scrollPane) {
        super();
        this.scrollPane = scrollPane;
    }

    @Override
    public final boolean export(File file) {
        // The file is closed on every path; a finished export has closed it already.
        try (FileOutputStream stream = new FileOutputStream(file)) {
            Dimension headerSize = scrollPane.rowHeader.getHeaderSize();
            Dimension rulerSize = scrollPane.labelPanel.getLabelPanelSize();
            Dimension chartSize = scrollPane.ganttPanel.getChartSize();

            Dimension paper = new Dimension(headerSize.width + chartSize.width, rulerSize.height + chartSize.height);
            VectorGraphics g = createGraphics(stream, paper);
            g.startExport();
            // The ruler and chart are shifted right by the header width minus 3, overlapping the
            // header by 3 pixels; paintChart draws the panel's chart field, the chart of its last
            // paint.
            g.setTransform(AffineTransform.getTranslateInstance(0.0, rulerSize.height));
            g.setClip(0, 0, headerSize.width, headerSize.height);
            scrollPane.rowHeader.paintComponent(g);
            g.setTransform(AffineTransform.getTranslateInstance(headerSize.width - 3, 0.0));
            g.setClip(0, 0, rulerSize.width, rulerSize.height);
            scrollPane.labelPanel.paintComponent(g);
            g.setTransform(AffineTransform.getTranslateInstance(headerSize.width - 3, rulerSize.height));
            g.setClip(0, 0, chartSize.width, chartSize.height);
            scrollPane.ganttPanel.paintChart(g);
            g.endExport();
            return true;
        } catch (Throwable throwable) {
            // Any failure, checked or not, propagates unchanged without a throws clause; true is
            // returned only after endExport.
            throw sneakyThrow(throwable);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the erased T is unchecked and cannot fail, so the original throwable is
        // thrown; the RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
