package com.pelriren.softpos.db;

import androidx.sqlite.db.SimpleSQLiteQuery;

/* State that the SoftPOS support code reads and writes. */
public class SoftPosDao {
    public void runRawQuery(SimpleSQLiteQuery a0) {
    }
}
