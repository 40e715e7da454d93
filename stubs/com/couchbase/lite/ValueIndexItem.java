// Stand-in for Couchbase Lite's ValueIndexItem.
package com.couchbase.lite;

public final class ValueIndexItem {
    final Expression expression;

    private ValueIndexItem(Expression expression) { this.expression = expression; }

    public static ValueIndexItem expression(Expression expression) { return new ValueIndexItem(expression); }

    public static ValueIndexItem property(String property) { return new ValueIndexItem(Expression.property(property)); }
}
