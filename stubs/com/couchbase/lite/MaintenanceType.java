// Stand-in for Couchbase Lite's MaintenanceType.
package com.couchbase.lite;

public enum MaintenanceType { COMPACT, REINDEX, INTEGRITY_CHECK, OPTIMIZE, FULL_OPTIMIZE }
