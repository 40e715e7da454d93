// Stand-in for Couchbase Lite's Document: an immutable copy of one stored document's properties.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Document {
    final String id;
    final HashMap<String, Object> props;

    Document(String id, Map<String, Object> props) {
        this.id = id;
        this.props = new HashMap<>();
        if (props != null) for (Map.Entry<String, Object> e : props.entrySet()) this.props.put(e.getKey(), Values.copy(e.getValue()));
    }

    public String getId() { return id; }

    public int count() { return props.size(); }

    public List<String> getKeys() { return new ArrayList<>(props.keySet()); }

    public boolean contains(String key) { return props.containsKey(key); }

    /** A deep copy of the properties: whole numbers come back as Long, lists and maps as ArrayList and HashMap. */
    public Map<String, Object> toMap() {
        HashMap<String, Object> m = new HashMap<>();
        for (Map.Entry<String, Object> e : props.entrySet()) m.put(e.getKey(), Values.copy(e.getValue()));
        return m;
    }

    public Object getValue(String key) { return Values.copy(props.get(key)); }

    public String getString(String key) {
        Object v = props.get(key);
        return v instanceof String ? (String) v : null;
    }

    public int getInt(String key) {
        Object v = props.get(key);
        return v instanceof Number ? ((Number) v).intValue() : v instanceof Boolean && (Boolean) v ? 1 : 0;
    }

    public long getLong(String key) {
        Object v = props.get(key);
        return v instanceof Number ? ((Number) v).longValue() : 0L;
    }

    public double getDouble(String key) {
        Object v = props.get(key);
        return v instanceof Number ? ((Number) v).doubleValue() : 0.0;
    }

    public boolean getBoolean(String key) {
        Object v = props.get(key);
        return v instanceof Boolean ? (Boolean) v : v instanceof Number && ((Number) v).doubleValue() != 0;
    }

    public MutableDocument toMutable() { return new MutableDocument(id, props); }
}
