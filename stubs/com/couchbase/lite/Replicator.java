// Stand-in for Couchbase Lite's Replicator, which no registry serves. It syncs the default
// collection of a Database with the back-office stand-in's sync endpoint through a plain HTTP JSON
// exchange (not Couchbase's own protocol):
//
//   base URL   the endpoint's ws://host:port/db (or wss://) read as http://host:port/db (https://);
//              every request carries "Authorization: Basic <user:password>" from the authenticator.
//   pull       GET  <base>/_changes?since=<seq>
//              200 {"results":[{"seq":7,"id":"<doc id>","deleted":false,"doc":{<properties>}}, ...],
//                   "last_seq":7}
//              Each result replaces the local document (or removes it where "deleted" is true),
//              except a document with a local change not pushed yet, which keeps the local one.
//              last_seq is the checkpoint for the next pull (kept per endpoint in the database file).
//   push       POST <base>/_bulk_docs  {"docs":[{"_id":"<doc id>", <properties>}, {"_id":"<id>","_deleted":true}]}
//              2xx accepts them all; the pushed IDs stop being pending.
//   errors     401/403 stop the replicator with that code as its error; any other failure (no
//              connection, 5xx) makes it OFFLINE, and a continuous replicator tries again.
//
// A continuous replicator pulls and pushes every 2 seconds, and at once after a local change:
// CONNECTING, then BUSY while documents move, IDLE when in step, STOPPED after stop(). A one-shot
// replicator stops after one round. Change listeners are called on the main thread.
package com.couchbase.lite;

import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public final class Replicator {
    private static final long POLL_MS = 2000;
    private static final long RETRY_MS = 5000;

    private final ReplicatorConfiguration config;
    private final CopyOnWriteArrayList<ReplicatorChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable wake = this::wake;
    private volatile ReplicatorStatus status = new ReplicatorStatus(ReplicatorActivityLevel.STOPPED, null);
    private Thread worker;
    private volatile boolean stopping;
    private boolean woken;

    public Replicator(ReplicatorConfiguration config) { this.config = config; }

    public ReplicatorConfiguration getConfig() { return config; }

    public ReplicatorStatus getStatus() { return status; }

    public ListenerToken addChangeListener(ReplicatorChangeListener listener) {
        listeners.add(listener);
        return new ListenerToken(() -> listeners.remove(listener));
    }

    public void removeChangeListener(ListenerToken token) { token.remove(); }

    public void start() { start(false); }

    public void start(boolean resetCheckpoint) {
        Database db = config.getDatabase();
        // The database lock is never taken while this replicator's lock is held (wake() runs the other way round).
        if (resetCheckpoint) synchronized (db) { db.checkpoints.remove(base()); }
        Thread old;
        synchronized (this) { old = worker; }
        // A replicator stopped a moment ago finishes its round first.
        if (old != null && old.isAlive() && stopping) {
            try { old.join(5000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
        startWorker(db);
    }

    private synchronized void startWorker(Database db) {
        if (worker != null && worker.isAlive()) return;
        stopping = false;
        db.localChangeListeners.add(wake);
        worker = new Thread(this::run, "Replicator");
        worker.setDaemon(true);
        worker.start();
    }

    public synchronized void stop() {
        stopping = true;
        config.getDatabase().localChangeListeners.remove(wake);
        if (worker != null) worker.interrupt();
    }

    private synchronized void wake() {
        woken = true;
        notifyAll();
    }

    private void setStatus(ReplicatorActivityLevel level, CouchbaseLiteException error) {
        ReplicatorStatus s = new ReplicatorStatus(level, error);
        status = s;
        ReplicatorChange change = new ReplicatorChange(this, s);
        // A listener removed before the change is delivered does not hear it.
        for (ReplicatorChangeListener l : listeners) main.post(() -> { if (listeners.contains(l)) l.changed(change); });
    }

    private void run() {
        setStatus(ReplicatorActivityLevel.CONNECTING, null);
        CouchbaseLiteException error = null;
        while (!stopping) {
            long waitMs = POLL_MS;
            try {
                round();
                if (status.getActivityLevel() != ReplicatorActivityLevel.IDLE) setStatus(ReplicatorActivityLevel.IDLE, null);
                if (!config.isContinuous()) break;
            } catch (AuthException e) {
                error = e.error;
                break;
            } catch (Exception e) {
                if (stopping) break;
                error = new CouchbaseLiteException("Sync endpoint unreachable: " + e.getMessage(), 0, e);
                if (!config.isContinuous()) break;
                setStatus(ReplicatorActivityLevel.OFFLINE, error);
                error = null;
                waitMs = RETRY_MS;
            }
            synchronized (this) {
                if (!woken && !stopping) {
                    try { wait(waitMs); } catch (InterruptedException e) { break; }
                }
                woken = false;
            }
        }
        config.getDatabase().localChangeListeners.remove(wake);
        setStatus(ReplicatorActivityLevel.STOPPED, error);
    }

    private static final class AuthException extends Exception {
        final CouchbaseLiteException error;

        AuthException(int code) {
            super("HTTP " + code);
            error = new CouchbaseLiteException("Sync endpoint refused the credentials (HTTP " + code + ")", code, null);
        }
    }

    private String base() {
        String url = ((URLEndpoint) config.getTarget()).getURL().toString().replaceFirst("^ws", "http");
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** One pull, then one push, as the replicator's type allows. */
    private void round() throws Exception {
        Database db = config.getDatabase();
        String base = base();
        if (config.getType() != ReplicatorType.PUSH) {
            Object since;
            synchronized (db) { since = db.checkpoints.get(base); }
            JSONObject res = new JSONObject(http("GET", base + "/_changes?since=" + URLEncoder.encode(since == null ? "0" : since.toString(), "UTF-8"), null));
            JSONArray results = res.optJSONArray("results");
            if (results != null && results.length() > 0) {
                setStatus(ReplicatorActivityLevel.BUSY, null);
                db.inBatch(() -> {
                    synchronized (db) {
                        try {
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject r = results.getJSONObject(i);
                            String id = r.getString("id");
                            if (db.pending.contains(id)) continue;
                            if (r.optBoolean("deleted")) {
                                db.docs.remove(id);
                            } else {
                                @SuppressWarnings("unchecked")
                                HashMap<String, Object> props = (HashMap<String, Object>) Values.fromJson(r.getJSONObject("doc"));
                                props.remove("_id");
                                props.remove("_rev");
                                db.docs.put(id, props);
                            }
                        }
                        db.checkpoints.put(base, Values.fromJson(res.opt("last_seq")));
                        db.markChanged(false);
                      } catch (org.json.JSONException e) {
                        throw new CouchbaseLiteException("Bad _changes response", 0, e);
                      }
                    }
                });
            }
        }
        if (config.getType() != ReplicatorType.PULL) {
            JSONArray docs = new JSONArray();
            List<String> ids;
            synchronized (db) {
                ids = new ArrayList<>(db.pending);
                for (String id : ids) {
                    Map<String, Object> props = db.docs.get(id);
                    JSONObject d = props == null ? new JSONObject().put("_deleted", true) : (JSONObject) Values.toJson(props);
                    docs.put(d.put("_id", id));
                }
            }
            if (ids.isEmpty()) return;
            setStatus(ReplicatorActivityLevel.BUSY, null);
            http("POST", base + "/_bulk_docs", new JSONObject().put("docs", docs).toString());
            synchronized (db) {
                // A document changed again while it was pushed stays pending.
                for (int i = 0; i < ids.size(); i++) {
                    Map<String, Object> now = db.docs.get(ids.get(i));
                    JSONObject sent = docs.getJSONObject(i);
                    boolean same = sent.optBoolean("_deleted") ? now == null : now != null && Values.toJson(now).toString().equals(withoutId(sent));
                    if (same) db.pending.remove(ids.get(i));
                }
                db.markChanged(false);
            }
        }
    }

    private static String withoutId(JSONObject sent) throws Exception {
        JSONObject copy = new JSONObject(sent.toString());
        copy.remove("_id");
        return Values.toJson(Values.fromJson(copy)).toString();
    }

    private String http(String method, String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setRequestMethod(method);
            c.setConnectTimeout(10000);
            c.setReadTimeout(30000);
            c.setRequestProperty("Accept", "application/json");
            Authenticator auth = config.getAuthenticator();
            if (auth != null) c.setRequestProperty("Authorization", auth.authorization());
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
            }
            int code = c.getResponseCode();
            if (code == 401 || code == 403) throw new AuthException(code);
            if (code / 100 != 2) throw new java.io.IOException("HTTP " + code + " from " + url);
            try (InputStream in = c.getInputStream(); ByteArrayOutputStream buf = new ByteArrayOutputStream()) {
                byte[] b = new byte[8192];
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
                return buf.toString("UTF-8");
            }
        } finally {
            c.disconnect();
        }
    }
}
