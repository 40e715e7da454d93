package com.google.firebase.firestore;

import java.util.LinkedHashMap;
import java.util.Map;

// Stand-in for Firestore's CollectionReference: one collection of the in-memory store.
public class CollectionReference extends Query {
    CollectionReference(Map<String, Map<String, Object>> documents) {
        super(documents, new LinkedHashMap<>());
    }

    public DocumentReference document() {
        return new DocumentReference(documents, java.util.UUID.randomUUID().toString());
    }

    public DocumentReference document(String id) {
        return new DocumentReference(documents, id);
    }
}
