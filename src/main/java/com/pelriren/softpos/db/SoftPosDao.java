package com.pelriren.softpos.db;

import androidx.sqlite.db.SimpleSQLiteQuery;

/* The SoftPOS DAO under the name DatabaseTask keeps it by: TerminalDao extends it. */
public interface SoftPosDao {
    Object runRawQuery(SimpleSQLiteQuery query);
}
