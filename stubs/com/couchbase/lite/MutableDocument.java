// Stand-in for Couchbase Lite's MutableDocument: the properties to be saved under an ID.
package com.couchbase.lite;

import java.util.Map;
import java.util.UUID;

public class MutableDocument extends Document {
    public MutableDocument() { this(null, null); }

    public MutableDocument(String id) { this(id, null); }

    public MutableDocument(String id, Map<String, Object> data) {
        super(id == null ? "-" + UUID.randomUUID() : id, null);
        if (data != null) setData(data);
    }

    public MutableDocument setData(Map<String, Object> data) {
        props.clear();
        for (Map.Entry<String, Object> e : data.entrySet()) props.put(e.getKey(), Values.normalize(e.getValue()));
        return this;
    }

    public MutableDocument setValue(String key, Object value) {
        props.put(key, Values.normalize(value));
        return this;
    }

    public MutableDocument setString(String key, String value) { return setValue(key, value); }

    public MutableDocument setInt(String key, int value) { return setValue(key, value); }

    public MutableDocument setLong(String key, long value) { return setValue(key, value); }

    public MutableDocument setDouble(String key, double value) { return setValue(key, value); }

    public MutableDocument setBoolean(String key, boolean value) { return setValue(key, value); }

    public MutableDocument remove(String key) {
        props.remove(key);
        return this;
    }

    @Override
    public MutableDocument toMutable() { return this; }
}
