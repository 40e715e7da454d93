// Stand-in for Couchbase Lite's QueryBuilder.
package com.couchbase.lite;

public final class QueryBuilder {
    private QueryBuilder() { }

    public static Select select(SelectResult... results) { return new Select(new AbstractQuery.State(results, false)); }

    public static Select selectDistinct(SelectResult... results) { return new Select(new AbstractQuery.State(results, true)); }
}
