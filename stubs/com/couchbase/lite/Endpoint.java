// Stand-in for Couchbase Lite's Endpoint.
package com.couchbase.lite;

public interface Endpoint { }
