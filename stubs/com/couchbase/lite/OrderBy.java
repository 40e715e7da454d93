// Stand-in for Couchbase Lite's OrderBy.
package com.couchbase.lite;

import java.util.Arrays;

public final class OrderBy extends AbstractQuery {
    OrderBy(State state, Ordering... orderings) {
        super(state);
        state.orderings = Arrays.asList(orderings);
    }

    public Limit limit(Expression limit) { return new Limit(state, limit, null); }

    public Limit limit(Expression limit, Expression offset) { return new Limit(state, limit, offset); }
}
