/*
 * A titled plot holding a duplicate-free list of expression strings; buildDataSet turns it into a
 * DataSet2D, either as placeholders or by picking the matching series out of simulation data.
 */
package unnamed;

import com.talvitec.model.core2.Data2D;
import com.talvitec.model.core2.DataSet2D;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public final class PlotEntry {
    public String title;
    private List expressions;
    public String id;

    public PlotEntry(String title) {
        this.title = title;
        expressions = new ArrayList();
        // Key in PlotManager.plotsById; the number is drawn from 0 to 2147483646.
        id = "Plot" + new Random().nextInt(Integer.MAX_VALUE);
    }

    public final DataSet2D buildDataSet(DataSet2D dataSet) {
        // With null input, a placeholder set is built with one addData call per expression.
        if (dataSet == null) {
            DataSet2D d2d = new DataSet2D(title, "time", "Value");
            for (Iterator iterator = expressions.iterator(); iterator.hasNext();) {
                String s = (String) iterator.next();
                d2d.addData(s, "pl");
            }
            return d2d;
        }

        DataSet2D ds2d = new DataSet2D(title, "time", "Value");
        int hits = 0;
        for (Iterator iterator = dataSet.iterator(); iterator.hasNext();) {
            Data2D d2d = (Data2D) iterator.next();

            // Series are matched by exact title, so a title must equal an expression string.
            if (hasExpression(d2d.getTitle())) {
                ds2d.addData2D(d2d);
                hits++;
            }
        }

        // Every expression must have matched: expressions x and y with data holding only x give 1
        // hit of 2 and throw.
        if (hits != expressions.size()) {
            throw new RuntimeException("Tried plotting variable which is not present");
        } else {
            return ds2d;
        }
    }

    private boolean hasExpression(String expr) {
        for (int i = 0; i < expressions.size(); i++) {
            if (((String) expressions.get(i)).equals(expr)) {
                return true;
            }
        }

        return false;
    }

    /**
     * An expression already present is ignored, keeping the list free of duplicates.
     */
    public final void addExpression(String expr) {
        if (hasExpression(expr)) {
            return;
        } else {
            expressions.add(expr);
            return;
        }
    }
}
