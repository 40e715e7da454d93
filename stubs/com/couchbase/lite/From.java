// Stand-in for Couchbase Lite's From.
package com.couchbase.lite;

public final class From extends AbstractQuery {
    From(State state) { super(state); }

    public Where where(Expression expression) {
        state.where = expression;
        return new Where(state);
    }

    public OrderBy orderBy(Ordering... orderings) { return new OrderBy(state, orderings); }

    public Limit limit(Expression limit) { return new Limit(state, limit, null); }

    public Limit limit(Expression limit, Expression offset) { return new Limit(state, limit, offset); }
}
