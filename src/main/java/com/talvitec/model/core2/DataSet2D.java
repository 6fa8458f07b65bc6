/*
 * Gathers the series of one plot and offers helpers over the whole set. getMinimum scans every
 * sample of every series, and removeAbove trims each series at an x cutoff.
 */
package com.talvitec.model.core2;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A titled plot and its series. */
public class DataSet2D implements Iterable<Data2D> {
    private final String title;
    private final List<Data2D> data = new ArrayList<>();

    public DataSet2D(String title, String xLabel, String yLabel) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /** Adds and returns a new empty series. */
    public Data2D addData(String title, String style) {
        Data2D d = new Data2D(title, style);
        data.add(d);
        return d;
    }

    public void addData2D(Data2D d) {
        data.add(d);
    }

    public Data2D getData(int index) {
        return data.get(index);
    }

    public int size() {
        return data.size();
    }

    @Override
    public Iterator<Data2D> iterator() {
        return data.iterator();
    }

    /** The smallest x and smallest y over all samples; (0,0) when there are none. */
    public Point2D getMinimum() {
        // Starting at positive infinity lets any sample lower both minima. x and y are tracked
        // separately, so the result need not be an actual sample: samples (3,9) and (5,1) give
        // (3,1).
        double x = Double.POSITIVE_INFINITY, y = Double.POSITIVE_INFINITY;
        for (Data2D d : data)
            for (Point2D.Double p : d) {
                x = Math.min(x, p.x);
                y = Math.min(y, p.y);
            }
        // x still being infinity means no series held a sample, so the origin is returned instead
        // of infinities.
        return x == Double.POSITIVE_INFINITY ? new Point2D.Double() : new Point2D.Double(x, y);
    }

    public void removeAbove(double x) {
        for (Data2D d : data)
            d.removeAbove(x);
    }
}
