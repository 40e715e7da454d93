// Stand-in for Couchbase Lite's Authenticator.
package com.couchbase.lite;

public abstract class Authenticator {
    /** The value of the HTTP Authorization header. */
    abstract String authorization();
}
