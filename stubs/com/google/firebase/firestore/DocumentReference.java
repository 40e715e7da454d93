package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

// Stand-in for Firestore's DocumentReference: writes one document of the in-memory store.
public class DocumentReference {
    private final Map<String, Map<String, Object>> documents;
    private final String id;

    DocumentReference(Map<String, Map<String, Object>> documents, String id) {
        this.documents = documents;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Task<Void> set(Map<String, Object> data) {
        synchronized (documents) {
            documents.put(id, new HashMap<>(data));
        }
        return Task.forResult(null);
    }

    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        synchronized (documents) {
            Map<String, Object> current = documents.get(id);
            if (options.merge && current != null) {
                current.putAll(data);
            } else {
                documents.put(id, new HashMap<>(data));
            }
        }
        return Task.forResult(null);
    }
}
