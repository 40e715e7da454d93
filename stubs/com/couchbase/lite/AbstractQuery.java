// Stand-in for Couchbase Lite's AbstractQuery: runs SELECT ... FROM ... WHERE ... ORDER BY ...
// LIMIT ... OFFSET by scanning the collection's documents, and keeps live queries up to date.
package com.couchbase.lite;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public abstract class AbstractQuery implements Query {
    static final class State {
        final SelectResult[] select;
        final boolean distinct;
        DataSource source;
        Expression where;
        List<Ordering> orderings = Collections.emptyList();
        Expression limit, offset;

        State(SelectResult[] select, boolean distinct) {
            this.select = select;
            this.distinct = distinct;
        }
    }

    final State state;

    AbstractQuery(State state) { this.state = state; }

    @Override
    public ResultSet execute() throws CouchbaseLiteException {
        if (state.source == null) throw new CouchbaseLiteException("Query has no data source");
        Database db = state.source.collection.getDatabase();
        db.checkOpen();
        List<Map.Entry<String, HashMap<String, Object>>> rows = new ArrayList<>();
        for (Map.Entry<String, HashMap<String, Object>> e : db.snapshot()) {
            if (state.where == null || Expression.truthy(state.where.eval(e.getKey(), e.getValue()))) rows.add(e);
        }
        if (!state.orderings.isEmpty()) {
            Collections.sort(rows, (a, b) -> {
                for (Ordering o : state.orderings) {
                    int c = Values.compare(o.expression.eval(a.getKey(), a.getValue()), o.expression.eval(b.getKey(), b.getValue()));
                    if (c != 0) return o.descending ? -c : c;
                }
                return 0;
            });
        }
        List<Result> results = new ArrayList<>();
        LinkedHashSet<Map<String, Object>> seen = new LinkedHashSet<>();
        for (Map.Entry<String, HashMap<String, Object>> e : rows) {
            LinkedHashMap<String, Object> row = new LinkedHashMap<>();
            for (SelectResult s : state.select) {
                Object v = s.expression == null ? e.getValue() : s.expression.eval(e.getKey(), e.getValue());
                if (v != Values.MISSING) row.put(s.key(state.source.alias), Values.copy(v));
            }
            if (!state.distinct || seen.add(row)) results.add(new Result(row));
        }
        int from = state.offset == null ? 0 : number(state.offset);
        int to = state.limit == null ? results.size() : Math.min(results.size(), from + number(state.limit));
        return new ResultSet(from >= results.size() ? new ArrayList<>() : new ArrayList<>(results.subList(from, Math.max(from, to))));
    }

    private static int number(Expression e) {
        Object v = e.eval(null, Collections.emptyMap());
        return v instanceof Number ? Math.max(0, ((Number) v).intValue()) : 0;
    }

    @Override
    public ListenerToken addChangeListener(QueryChangeListener listener) {
        Database db = state.source.collection.getDatabase();
        Live live = new Live(listener);
        db.liveQueries.add(live);
        db.runQueryTask(live::refresh);
        return new ListenerToken(() -> db.liveQueries.remove(live));
    }

    @Override
    public void removeChangeListener(ListenerToken token) { token.remove(); }

    /** One listener of a live query, with the results it was last given. */
    final class Live {
        private final QueryChangeListener listener;
        private List<Map<String, Object>> last;
        private final Handler main = new Handler(Looper.getMainLooper());

        Live(QueryChangeListener listener) { this.listener = listener; }

        void refresh() {
            ResultSet rs;
            try {
                rs = execute();
            } catch (CouchbaseLiteException e) {
                deliver(new QueryChange(AbstractQuery.this, null, e));
                return;
            }
            List<Map<String, Object>> now = new ArrayList<>();
            for (Result r : rs.rows) now.add(r.toMap());
            if (now.equals(last)) return;
            last = now;
            deliver(new QueryChange(AbstractQuery.this, new ResultSet(rs.rows), null));
        }

        /** On the main thread, unless the listener was removed meanwhile. */
        private void deliver(QueryChange change) {
            main.post(() -> {
                if (state.source.collection.getDatabase().liveQueries.contains(this)) listener.changed(change);
            });
        }
    }
}
