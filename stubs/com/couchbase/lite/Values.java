// Part of the Couchbase Lite stand-in: the value rules of its documents. Values are kept as JSON
// types (String, Long for whole numbers, Double, Boolean, null, ArrayList, HashMap), which is how
// Couchbase Lite hands them back; N1QL collation orders them for queries.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Values {
    /** Marks a property that a document lacks (N1QL's MISSING), as opposed to a stored null. */
    static final Object MISSING = new Object();

    private Values() { }

    static Object normalize(Object v) {
        if (v == null || v == JSONObject.NULL) return null;
        if (v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 9.0e15) return (long) d;
            return d;
        }
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof Character) return v.toString();
        if (v instanceof Map) {
            HashMap<String, Object> m = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put(String.valueOf(e.getKey()), normalize(e.getValue()));
            return m;
        }
        if (v instanceof Collection) {
            ArrayList<Object> l = new ArrayList<>();
            for (Object o : (Collection<?>) v) l.add(normalize(o));
            return l;
        }
        if (v instanceof Object[]) {
            ArrayList<Object> l = new ArrayList<>();
            for (Object o : (Object[]) v) l.add(normalize(o));
            return l;
        }
        if (v instanceof Document) return normalize(((Document) v).toMap());
        if (v instanceof JSONObject || v instanceof JSONArray) return fromJson(v);
        throw new IllegalArgumentException("Unsupported value type for a document: " + v.getClass().getName());
    }

    /** Deep copy, so a caller never shares lists or maps with the store. */
    static Object copy(Object v) {
        if (v instanceof Map) {
            HashMap<String, Object> m = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put((String) e.getKey(), copy(e.getValue()));
            return m;
        }
        if (v instanceof List) {
            ArrayList<Object> l = new ArrayList<>();
            for (Object o : (List<?>) v) l.add(copy(o));
            return l;
        }
        return v;
    }

    static Object toJson(Object v) throws JSONException {
        if (v == null) return JSONObject.NULL;
        if (v instanceof Map) {
            JSONObject o = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) o.put((String) e.getKey(), toJson(e.getValue()));
            return o;
        }
        if (v instanceof List) {
            JSONArray a = new JSONArray();
            for (Object o : (List<?>) v) a.put(toJson(o));
            return a;
        }
        return v;
    }

    static Object fromJson(Object v) {
        if (v == null || v == JSONObject.NULL) return null;
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            HashMap<String, Object> m = new HashMap<>();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                m.put(k, fromJson(o.opt(k)));
            }
            return m;
        }
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            ArrayList<Object> l = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) l.add(fromJson(a.opt(i)));
            return l;
        }
        return normalize(v);
    }

    /** Reads a path such as "a.b" or "stockList[0].upc"; MISSING where any step is absent. */
    static Object path(Map<String, Object> props, String path) {
        Object cur = props;
        for (String part : path.split("\\.")) {
            String key = part;
            List<Integer> idx = new ArrayList<>();
            int b = part.indexOf('[');
            if (b >= 0) {
                key = part.substring(0, b);
                for (String s : part.substring(b + 1).split("\\[")) idx.add(Integer.parseInt(s.replace("]", "").trim()));
            }
            if (!key.isEmpty()) {
                if (!(cur instanceof Map) || !((Map<?, ?>) cur).containsKey(key)) return MISSING;
                cur = ((Map<?, ?>) cur).get(key);
            }
            for (int i : idx) {
                if (!(cur instanceof List) || i >= ((List<?>) cur).size()) return MISSING;
                cur = ((List<?>) cur).get(i);
            }
        }
        return cur;
    }

    private static int rank(Object v) {
        if (v == MISSING) return 0;
        if (v == null) return 1;
        if (v instanceof Boolean) return 2;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        if (v instanceof List) return 5;
        return 6;
    }

    /** N1QL collation: missing < null < booleans < numbers < strings < arrays < objects. */
    static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        switch (ra) {
            case 2: return Boolean.compare((Boolean) a, (Boolean) b);
            case 3:
                if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 4: return ((String) a).compareTo((String) b);
            case 5: {
                List<?> la = (List<?>) a, lb = (List<?>) b;
                for (int i = 0; i < Math.min(la.size(), lb.size()); i++) {
                    int c = compare(la.get(i), lb.get(i));
                    if (c != 0) return c;
                }
                return Integer.compare(la.size(), lb.size());
            }
            case 6: return a.equals(b) ? 0 : Integer.compare(a.hashCode(), b.hashCode());
            default: return 0;
        }
    }

    static boolean sameType(Object a, Object b) { return rank(a) == rank(b); }
}
