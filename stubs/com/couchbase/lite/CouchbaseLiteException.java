// Stand-in for Couchbase Lite's CouchbaseLiteException.
package com.couchbase.lite;

public class CouchbaseLiteException extends Exception {
    private final int code;

    public CouchbaseLiteException(String message) { this(message, 0, null); }

    public CouchbaseLiteException(String message, int code, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() { return code; }
}
