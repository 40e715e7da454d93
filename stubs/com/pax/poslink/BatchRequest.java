package com.pax.poslink;

/** Stand-in for the PAX POSLink SDK's batch request (no registry serves the SDK). */
public class BatchRequest {
    public static final int TRANS_BATCHCLOSE = 1;

    public int TransType = TRANS_BATCHCLOSE;
}
