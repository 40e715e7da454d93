// Stand-in for Couchbase Lite's ResultSet: the rows of one query run, read once.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ResultSet implements Iterable<Result> {
    final List<Result> rows;
    private int next;

    ResultSet(List<Result> rows) { this.rows = rows; }

    public Result next() { return next < rows.size() ? rows.get(next++) : null; }

    public List<Result> allResults() {
        List<Result> rest = new ArrayList<>(rows.subList(next, rows.size()));
        next = rows.size();
        return rest;
    }

    @Override
    public Iterator<Result> iterator() { return allResults().iterator(); }
}
