// Stand-in for Couchbase Lite's ReplicatorConfiguration: the database's default collection and the
// endpoint it syncs with.
package com.couchbase.lite;

public final class ReplicatorConfiguration {
    private final Database database;
    private final Endpoint target;
    private ReplicatorType type = ReplicatorType.PUSH_AND_PULL;
    private boolean continuous;
    private Authenticator authenticator;

    public ReplicatorConfiguration(Database database, Endpoint target) {
        this.database = database;
        this.target = target;
    }

    public Database getDatabase() { return database; }

    public Endpoint getTarget() { return target; }

    public ReplicatorType getType() { return type; }

    public ReplicatorConfiguration setType(ReplicatorType type) {
        this.type = type;
        return this;
    }

    public boolean isContinuous() { return continuous; }

    public ReplicatorConfiguration setContinuous(boolean continuous) {
        this.continuous = continuous;
        return this;
    }

    public Authenticator getAuthenticator() { return authenticator; }

    public ReplicatorConfiguration setAuthenticator(Authenticator authenticator) {
        this.authenticator = authenticator;
        return this;
    }
}
