package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

// Stand-in for Firestore's Query: equality filters over one collection of the in-memory store.
public class Query {
    final Map<String, Map<String, Object>> documents;
    private final Map<String, Object> filters;

    Query(Map<String, Map<String, Object>> documents, Map<String, Object> filters) {
        this.documents = documents;
        this.filters = filters;
    }

    public Query whereEqualTo(String field, Object value) {
        Map<String, Object> next = new LinkedHashMap<>(filters);
        next.put(field, value);
        return new Query(documents, next);
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> found = new ArrayList<>();
        synchronized (documents) {
            for (Map.Entry<String, Map<String, Object>> doc : documents.entrySet()) {
                boolean match = true;
                for (Map.Entry<String, Object> filter : filters.entrySet()) {
                    if (!Objects.equals(doc.getValue().get(filter.getKey()), filter.getValue())) {
                        match = false;
                        break;
                    }
                }
                if (match) {
                    found.add(new DocumentSnapshot(doc.getKey(), doc.getValue()));
                }
            }
        }
        return Task.forResult(new QuerySnapshot(found));
    }
}
