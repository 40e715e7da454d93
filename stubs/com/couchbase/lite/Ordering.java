// Stand-in for Couchbase Lite's Ordering (ORDER BY terms, ascending unless told).
package com.couchbase.lite;

public class Ordering {
    final Expression expression;
    boolean descending;

    Ordering(Expression expression) { this.expression = expression; }

    public static final class SortOrder extends Ordering {
        SortOrder(Expression expression) { super(expression); }

        public Ordering ascending() {
            descending = false;
            return this;
        }

        public Ordering descending() {
            descending = true;
            return this;
        }
    }

    public static SortOrder property(String property) { return new SortOrder(Expression.property(property)); }

    public static SortOrder expression(Expression expression) { return new SortOrder(expression); }
}
