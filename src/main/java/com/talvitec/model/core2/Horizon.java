package com.talvitec.model.core2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A named plot of a model: the series the concrete simulator draws over time. */
public class Horizon implements Iterable<Series> {
    private final String title;
    private final List<Series> series = new ArrayList<>();

    public Horizon(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void add(Series s) {
        series.add(s);
    }

    @Override
    public Iterator<Series> iterator() {
        return series.iterator();
    }
}
