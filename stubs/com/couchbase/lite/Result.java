// Stand-in for Couchbase Lite's Result: one row of a query's results.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Result {
    private final LinkedHashMap<String, Object> row;

    Result(LinkedHashMap<String, Object> row) { this.row = row; }

    public int count() { return row.size(); }

    public List<String> getKeys() { return new ArrayList<>(row.keySet()); }

    public boolean contains(String key) { return row.containsKey(key); }

    /** A deep copy of the row: SelectResult.all() gives a HashMap under the data source's name. */
    public Map<String, Object> toMap() {
        HashMap<String, Object> m = new HashMap<>();
        for (Map.Entry<String, Object> e : row.entrySet()) m.put(e.getKey(), Values.copy(e.getValue()));
        return m;
    }

    public Object getValue(String key) { return Values.copy(row.get(key)); }

    public String getString(String key) {
        Object v = row.get(key);
        return v instanceof String ? (String) v : null;
    }

    public int getInt(String key) {
        Object v = row.get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public double getDouble(String key) {
        Object v = row.get(key);
        return v instanceof Number ? ((Number) v).doubleValue() : 0.0;
    }
}
