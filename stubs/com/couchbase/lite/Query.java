// Stand-in for Couchbase Lite's Query.
package com.couchbase.lite;

public interface Query {
    ResultSet execute() throws CouchbaseLiteException;

    /** Runs the query now and again after each change of its collection, calling the listener on the main thread when the results differ. */
    ListenerToken addChangeListener(QueryChangeListener listener);

    void removeChangeListener(ListenerToken token);
}
