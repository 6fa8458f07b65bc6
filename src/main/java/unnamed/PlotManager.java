/*
 * Keeps the plot entries built from a system's horizons together with the accumulated simulation
 * data, and refreshes every registered PlotView when either changes. loadSystem rebuilds the
 * entries and drops the data; appendData then grows the data as new chunks arrive.
 */
package unnamed;

import com.talvitec.model.core2.Data2D;
import com.talvitec.model.core2.DataSet2D;
import com.talvitec.model.core2.Horizon;
import com.talvitec.model.core2.Series;
import com.talvitec.model.system.TalvitecSystem;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class PlotManager {
    /**
     * PlotEntry objects keyed by their random id; replaced with a new map on each loadSystem.
     */
    public HashMap plotsById;
    /**
     * PlotView objects refreshed by updatePlots; loadSystem leaves this list unchanged.
     */
    public List plots;
    public DataSet2D data;

    public PlotManager() {
        plotsById = new HashMap();
        plots = new ArrayList();
    }

    public final void appendData(DataSet2D newData) {
        // The first chunk becomes the whole data set.
        if (data == null) {
            data = newData;
            return;
        }

        double t = newData.getMinimum().getX();
        // removeAbove gets the new chunk's smallest x before the chunk's samples are appended.
        data.removeAbove(t);

        int j = 0;
        for (Iterator iterator = newData.iterator(); iterator.hasNext();) {
            Data2D d2d = (Data2D) iterator.next();
            // Series are matched by position, so both sets must list their series in the same
            // order and data must hold at least as many.
            Data2D myData = data.getData(j++);

            for (Iterator iterator1 = d2d.iterator(); iterator1.hasNext();) {
                Point2D.Double p = (Point2D.Double) iterator1.next();
                myData.addSample(p);
            }

        }

        updatePlots();
    }

    public final void updatePlots() {
        PlotView view;
        for (Iterator iterator = plots.iterator(); iterator.hasNext(); view.refresh())
            view = (PlotView) iterator.next();
    }

    public final void loadSystem(TalvitecSystem system) {
        plotsById = new HashMap();
        data = null;
        if (system != null) {
            PlotEntry entry;
            // One entry per horizon, holding each of its series' expressions; the loop's update
            // clause puts the entry in the map after the body builds it.
            for (Iterator iterator = system.getDocument().getHorizonList().iterator(); iterator.hasNext(); plotsById.put(entry.id, entry)) {
                Horizon h = (Horizon) iterator.next();
                entry = new PlotEntry(h.getTitle());
                for (Iterator ik = h.iterator(); ik.hasNext();)
                    entry.addExpression(((Series) ik.next()).getExpression());

            }

        }
        updatePlots();
    }
}
