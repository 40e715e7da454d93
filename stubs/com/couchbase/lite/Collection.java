// Stand-in for Couchbase Lite's Collection: the default collection ("_default") of a Database.
package com.couchbase.lite;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public final class Collection {
    public static final String DEFAULT_NAME = "_default";
    private final Database db;
    private final Set<String> indexes = new LinkedHashSet<>();

    Collection(Database db) { this.db = db; }

    public String getName() { return DEFAULT_NAME; }

    public Database getDatabase() { return db; }

    public long getCount() {
        synchronized (db) { return db.docs.size(); }
    }

    public Document getDocument(String id) {
        synchronized (db) {
            HashMap<String, Object> props = db.docs.get(id);
            return props == null ? null : new Document(id, props);
        }
    }

    public void save(MutableDocument document) throws CouchbaseLiteException {
        synchronized (db) {
            db.checkOpen();
            HashMap<String, Object> props = new HashMap<>();
            for (String k : document.getKeys()) props.put(k, Values.normalize(document.props.get(k)));
            db.docs.put(document.getId(), props);
            db.pending.add(document.getId());
            db.markChanged(true);
        }
    }

    /** Removes the document and leaves the deletion for a Replicator to push. */
    public void delete(Document document) throws CouchbaseLiteException {
        synchronized (db) {
            db.checkOpen();
            if (db.docs.remove(document.getId()) == null) throw new CouchbaseLiteException("Document not found: " + document.getId(), 404, null);
            db.pending.add(document.getId());
            db.markChanged(true);
        }
    }

    /** Forgets the document locally; nothing is pushed. */
    public void purge(String id) throws CouchbaseLiteException {
        synchronized (db) {
            db.checkOpen();
            if (db.docs.remove(id) == null) throw new CouchbaseLiteException("Document not found: " + id, 404, null);
            db.pending.remove(id);
            db.markChanged(false);
        }
    }

    public void purge(Document document) throws CouchbaseLiteException { purge(document.getId()); }

    /** Queries scan the documents, so an index only has its name recorded. */
    public void createIndex(String name, Index index) throws CouchbaseLiteException {
        synchronized (indexes) { indexes.add(name); }
    }

    public Set<String> getIndexes() {
        synchronized (indexes) { return new LinkedHashSet<>(indexes); }
    }
}
