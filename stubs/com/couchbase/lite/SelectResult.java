// Stand-in for Couchbase Lite's SelectResult: what each result row holds. all() puts the whole
// document under the data source's name (or alias); an expression goes under its alias, a
// property under its last path component, Meta.id under "id".
package com.couchbase.lite;

public class SelectResult {
    final Expression expression;
    String alias;

    SelectResult(Expression expression) { this.expression = expression; }

    public static final class As extends SelectResult {
        As(Expression expression) { super(expression); }

        public SelectResult as(String alias) {
            this.alias = alias;
            return this;
        }
    }

    public static As all() { return new As(null); }

    public static As expression(Expression expression) { return new As(expression); }

    public static As property(String property) { return new As(Expression.property(property)); }

    String key(String sourceName) {
        if (alias != null) return alias;
        return expression == null ? sourceName : expression.columnName();
    }
}
