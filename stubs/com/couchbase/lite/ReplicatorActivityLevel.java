// Stand-in for Couchbase Lite's ReplicatorActivityLevel.
package com.couchbase.lite;

public enum ReplicatorActivityLevel { STOPPED, OFFLINE, CONNECTING, IDLE, BUSY }
