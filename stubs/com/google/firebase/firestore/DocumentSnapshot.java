package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

// Stand-in for Firestore's DocumentSnapshot: a copy of one document.
public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = new HashMap<>(data);
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
