package com.talvitec.model.core2;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** One plotted series: a title and samples ordered by x. */
public class Data2D implements Iterable<Point2D.Double> {
    private final String title;
    private final List<Point2D.Double> samples = new ArrayList<>();

    public Data2D(String title, String style) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void addSample(Point2D.Double sample) {
        samples.add(sample);
    }

    public int size() {
        return samples.size();
    }

    @Override
    public Iterator<Point2D.Double> iterator() {
        return samples.iterator();
    }

    /** Drops the samples with x above the given value. */
    public void removeAbove(double x) {
        samples.removeIf(p -> p.x > x);
    }

    /** The sample whose x is closest to x, or null when there are none. */
    public Point2D.Double getNearestSampleAt(double x) {
        Point2D.Double best = null;
        for (Point2D.Double p : samples)
            if (best == null || Math.abs(p.x - x) < Math.abs(best.x - x))
                best = p;
        return best;
    }
}
