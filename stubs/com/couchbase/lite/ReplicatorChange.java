// Stand-in for Couchbase Lite's ReplicatorChange.
package com.couchbase.lite;

public final class ReplicatorChange {
    private final Replicator replicator;
    private final ReplicatorStatus status;

    ReplicatorChange(Replicator replicator, ReplicatorStatus status) {
        this.replicator = replicator;
        this.status = status;
    }

    public Replicator getReplicator() { return replicator; }

    public ReplicatorStatus getStatus() { return status; }
}
