// Stand-in for Couchbase Lite's Where.
package com.couchbase.lite;

public final class Where extends AbstractQuery {
    Where(State state) { super(state); }

    public OrderBy orderBy(Ordering... orderings) { return new OrderBy(state, orderings); }

    public Limit limit(Expression limit) { return new Limit(state, limit, null); }

    public Limit limit(Expression limit, Expression offset) { return new Limit(state, limit, offset); }
}
