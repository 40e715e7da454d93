// Stand-in for Couchbase Lite's Select.
package com.couchbase.lite;

public final class Select extends AbstractQuery {
    Select(State state) { super(state); }

    public From from(DataSource dataSource) {
        state.source = dataSource;
        return new From(state);
    }
}
