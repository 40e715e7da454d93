// Stand-in for Couchbase Lite's Index.
package com.couchbase.lite;

public abstract class Index { }
