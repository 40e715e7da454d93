// Stand-in for Couchbase Lite's Database, which no registry serves. The documents of a database are
// kept as JSON in one file, <app files folder>/<name>.cblite2/db.json, rewritten after each change
// (or once at the end of inBatch). Besides the documents the file holds the IDs of local changes
// that a Replicator has not pushed yet ("pending") and each sync endpoint's checkpoint ("checkpoints").
// delete() leaves a change to push; purge() forgets a document locally only.
package com.couchbase.lite;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONObject;

public final class Database {
    public interface UnitOfWork { void run() throws CouchbaseLiteException; }

    private final String name;
    private final File dir;
    final LinkedHashMap<String, HashMap<String, Object>> docs = new LinkedHashMap<>();
    final LinkedHashSet<String> pending = new LinkedHashSet<>();
    final HashMap<String, Object> checkpoints = new HashMap<>();
    private final Collection defaultCollection;
    final CopyOnWriteArrayList<AbstractQuery.Live> liveQueries = new CopyOnWriteArrayList<>();
    final CopyOnWriteArrayList<Runnable> localChangeListeners = new CopyOnWriteArrayList<>();
    private final ExecutorService queryExecutor = Executors.newSingleThreadExecutor();
    private int batchDepth;
    private boolean dirty;
    private boolean open = true;

    public Database(String name) throws CouchbaseLiteException {
        this.name = name;
        this.dir = new File(CouchbaseLite.getDirectory(), name + ".cblite2");
        this.defaultCollection = new Collection(this);
        load();
    }

    public String getName() { return name; }

    public String getPath() { return dir.getAbsolutePath() + File.separator; }

    public Collection getDefaultCollection() { return defaultCollection; }

    public long getCount() { return defaultCollection.getCount(); }

    public void save(MutableDocument document) throws CouchbaseLiteException { defaultCollection.save(document); }

    public Document getDocument(String id) { return defaultCollection.getDocument(id); }

    public void delete(Document document) throws CouchbaseLiteException { defaultCollection.delete(document); }

    public void purge(String id) throws CouchbaseLiteException { defaultCollection.purge(id); }

    /** Runs work with one file write and one round of change notices at its end. */
    public void inBatch(UnitOfWork work) throws CouchbaseLiteException {
        synchronized (this) { batchDepth++; }
        try {
            work.run();
        } finally {
            boolean flush;
            synchronized (this) { flush = --batchDepth == 0 && dirty; }
            if (flush) changed(true);
        }
    }

    /** COMPACT and the other kinds rewrite the file; there is nothing else to maintain. */
    public boolean performMaintenance(MaintenanceType type) throws CouchbaseLiteException {
        synchronized (this) { write(); }
        return true;
    }

    public void close() throws CouchbaseLiteException {
        synchronized (this) {
            if (dirty) write();
            open = false;
        }
        liveQueries.clear();
        queryExecutor.shutdown();
    }

    /** Closes the database and removes its file. */
    public void delete() throws CouchbaseLiteException {
        close();
        synchronized (this) {
            docs.clear();
            pending.clear();
            checkpoints.clear();
            File f = new File(dir, "db.json");
            if (f.exists() && !f.delete()) throw new CouchbaseLiteException("Cannot delete " + f);
            dir.delete();
        }
    }

    // ---- the stand-in's storage ----

    void checkOpen() throws CouchbaseLiteException {
        if (!open) throw new CouchbaseLiteException("Database " + name + " is closed");
    }

    /** Called under the lock after docs changed; local changes also wake the replicators. */
    void markChanged(boolean local) {
        dirty = true;
        if (batchDepth == 0) changed(local);
    }

    private void changed(boolean local) {
        synchronized (this) {
            try { write(); } catch (CouchbaseLiteException e) { throw new IllegalStateException(e); }
        }
        for (AbstractQuery.Live live : liveQueries) runQueryTask(live::refresh);
        if (local) for (Runnable r : localChangeListeners) r.run();
    }

    /** Live queries of a closed database are not run. */
    void runQueryTask(Runnable task) {
        if (!queryExecutor.isShutdown()) queryExecutor.execute(task);
    }

    private void load() throws CouchbaseLiteException {
        File f = new File(dir, "db.json");
        if (!f.exists()) return;
        try {
            JSONObject root = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            @SuppressWarnings("unchecked")
            Map<String, Object> d = (Map<String, Object>) Values.fromJson(root.optJSONObject("docs"));
            if (d != null) for (Map.Entry<String, Object> e : d.entrySet()) {
                @SuppressWarnings("unchecked") HashMap<String, Object> props = (HashMap<String, Object>) e.getValue();
                docs.put(e.getKey(), props);
            }
            JSONArray p = root.optJSONArray("pending");
            if (p != null) for (int i = 0; i < p.length(); i++) pending.add(p.getString(i));
            @SuppressWarnings("unchecked")
            Map<String, Object> c = (Map<String, Object>) Values.fromJson(root.optJSONObject("checkpoints"));
            if (c != null) checkpoints.putAll(c);
        } catch (Exception e) {
            throw new CouchbaseLiteException("Cannot read " + f, 0, e);
        }
    }

    private void write() throws CouchbaseLiteException {
        dirty = false;
        if (!open) return;
        try {
            JSONObject root = new JSONObject();
            root.put("docs", Values.toJson(docs));
            root.put("pending", new JSONArray(new ArrayList<>(pending)));
            root.put("checkpoints", Values.toJson(checkpoints));
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
            File tmp = new File(dir, "db.json.tmp");
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                out.write(root.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (!tmp.renameTo(new File(dir, "db.json"))) throw new IOException("Cannot replace db.json");
        } catch (Exception e) {
            throw new CouchbaseLiteException("Cannot write " + dir, 0, e);
        }
    }

    synchronized List<Map.Entry<String, HashMap<String, Object>>> snapshot() {
        return new ArrayList<>(docs.entrySet());
    }
}
