// Stand-in for Couchbase Lite's Expression: query expressions, evaluated on each document's
// properties with N1QL's rules (a comparison with a missing or null operand is not true).
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class Expression {
    /** The value of this expression for one document (MISSING where it has none). */
    abstract Object eval(String id, Map<String, Object> props);

    /** The key under which a SelectResult of this expression appears, where it has no alias. */
    String columnName() { return "$1"; }

    private interface Op { Object apply(Object a, Object b); }

    private static final class Constant extends Expression {
        private final Object value;
        Constant(Object value) { this.value = Values.normalize(value); }
        @Override Object eval(String id, Map<String, Object> props) { return value; }
    }

    static final class Property extends Expression {
        private final String path;
        Property(String path) { this.path = path; }
        @Override Object eval(String id, Map<String, Object> props) { return Values.path(props, path); }
        @Override String columnName() { return path.substring(path.lastIndexOf('.') + 1).replaceAll("\\[.*", ""); }
    }

    private static final class Binary extends Expression {
        private final Expression left, right;
        private final Op op;
        Binary(Expression left, Expression right, Op op) { this.left = left; this.right = right; this.op = op; }
        @Override Object eval(String id, Map<String, Object> props) { return op.apply(left.eval(id, props), right.eval(id, props)); }
    }

    private static final class Unary extends Expression {
        private final Expression operand;
        private final java.util.function.Function<Object, Object> op;
        Unary(Expression operand, java.util.function.Function<Object, Object> op) { this.operand = operand; this.op = op; }
        @Override Object eval(String id, Map<String, Object> props) { return op.apply(operand.eval(id, props)); }
    }

    static boolean truthy(Object v) {
        if (v instanceof Boolean) return (Boolean) v;
        if (v instanceof Number) return ((Number) v).doubleValue() != 0;
        if (v instanceof String) return !((String) v).isEmpty();
        return v != null && v != Values.MISSING;
    }

    private static boolean absent(Object v) { return v == null || v == Values.MISSING; }

    private Expression compare(Expression other, java.util.function.IntPredicate test) {
        return new Binary(this, other, (a, b) -> !absent(a) && !absent(b) && Values.sameType(a, b) && test.test(Values.compare(a, b)));
    }

    // ---- factories ----

    public static Expression property(String path) { return new Property(path); }

    public static Expression value(Object value) { return new Constant(value); }

    public static Expression string(String value) { return new Constant(value); }

    public static Expression intValue(int value) { return new Constant(value); }

    public static Expression longValue(long value) { return new Constant(value); }

    public static Expression doubleValue(double value) { return new Constant(value); }

    public static Expression booleanValue(boolean value) { return new Constant(value); }

    public static Expression not(Expression expression) { return new Unary(expression, v -> !truthy(v)); }

    // ---- operators ----

    public Expression equalTo(Expression other) { return compare(other, c -> c == 0); }

    public Expression notEqualTo(Expression other) { return compare(other, c -> c != 0); }

    public Expression lessThan(Expression other) { return compare(other, c -> c < 0); }

    public Expression lessThanOrEqualTo(Expression other) { return compare(other, c -> c <= 0); }

    public Expression greaterThan(Expression other) { return compare(other, c -> c > 0); }

    public Expression greaterThanOrEqualTo(Expression other) { return compare(other, c -> c >= 0); }

    public Expression between(Expression low, Expression high) { return greaterThanOrEqualTo(low).and(lessThanOrEqualTo(high)); }

    public Expression and(Expression other) { return new Binary(this, other, (a, b) -> truthy(a) && truthy(b)); }

    public Expression or(Expression other) { return new Binary(this, other, (a, b) -> truthy(a) || truthy(b)); }

    public Expression in(Expression... expressions) {
        final List<Expression> list = new ArrayList<>(Arrays.asList(expressions));
        final Expression self = this;
        return new Expression() {
            @Override Object eval(String id, Map<String, Object> props) {
                Object v = self.eval(id, props);
                if (absent(v)) return false;
                for (Expression e : list) {
                    Object o = e.eval(id, props);
                    if (!absent(o) && Values.sameType(v, o) && Values.compare(v, o) == 0) return true;
                }
                return false;
            }
        };
    }

    /** SQL LIKE: % matches any run of characters, _ one character; case-sensitive. */
    public Expression like(Expression pattern) {
        return new Binary(this, pattern, (a, b) -> {
            if (!(a instanceof String) || !(b instanceof String)) return false;
            StringBuilder re = new StringBuilder();
            for (char ch : ((String) b).toCharArray()) {
                if (ch == '%') re.append(".*");
                else if (ch == '_') re.append('.');
                else re.append(Pattern.quote(String.valueOf(ch)));
            }
            return Pattern.compile(re.toString(), Pattern.DOTALL).matcher((String) a).matches();
        });
    }

    public Expression isValued() { return new Unary(this, v -> !absent(v)); }

    public Expression isNotValued() { return new Unary(this, Expression::absent); }

    public Expression isNullOrMissing() { return isNotValued(); }

    public Expression notNullOrMissing() { return isValued(); }
}
