// Stand-in for Couchbase Lite's Limit.
package com.couchbase.lite;

public final class Limit extends AbstractQuery {
    Limit(State state, Expression limit, Expression offset) {
        super(state);
        state.limit = limit;
        state.offset = offset;
    }
}
