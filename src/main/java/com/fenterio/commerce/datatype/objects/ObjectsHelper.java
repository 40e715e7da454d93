package com.fenterio.commerce.datatype.objects;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Static helpers for null-tolerant equality, hashing and string conversion. The private
 * constructor blocks instances.
 */
public final class ObjectsHelper {

    private ObjectsHelper() {

    }

    /**
     * Returns 0 if the arguments are identical and {@code c.compare(a, b)}
     * otherwise. Consequently, if both arguments are {@code null}
     * 0 is returned.
     *
     * <p>Note that if one of the arguments is {@code null}, a
     * {@code NullPointerException} may or may not be thrown
     * depending on what ordering policy, if any, the
     * {@link Comparator Comparator} chooses to have.
     *
     * @param a   an object
     * @param b   an object to be compared with {@code a}
     * @param c   the {@code Comparator} to compare the first two arguments
     * @param <T> the type of the objects being compared
     * @return the result of comparison
     * @throws NullPointerException if an argument is {@code null} and this
     *                              comparator does not permit null arguments
     * @see Comparable
     * @see Comparator
     */
    public static <T> int compareWith(final T a, final T b,
                                 final Comparator<? super T> c) {
        // The identity check comes first, so the comparator is never called for the same
        // reference, including two nulls.
        return (a == b) ? 0 :  c.compare(a, b);
    }

    /**
     * Returns {@code true} if the arguments are deeply _equal_ to each other
     * and {@code false} otherwise.
     *
     * <p>Two {@code null} values are deeply equal. If both arguments are
     * arrays, the algorithm in {@link Arrays#deepEquals Arrays.deepEquals}
     * is used to determine equality. Otherwise, equality is determined by
     * using the {@link Object#equals equals} method of the first
     * argument.
     *
     * @param a an object
     * @param b an object to be compared with {@code a} for deep equality
     * @return {@code true} if the arguments are deeply equal to each other
     * and {@code false} otherwise
     * @see Arrays#deepEquals(Object[], Object[])
     * @see #equalsNullSafe(Object, Object)
     */
    public static boolean equalsArrayAware(final Object a, final Object b) {
        // Null is handled before any instanceof test. One null and one non-null argument gives
        // false.
        if (a == null || b == null) {
            return a == b;
        } else if  (a instanceof Object[] && b instanceof  Object[]) {
            return Arrays.deepEquals((Object[]) a, (Object[]) b);
        } else if (a instanceof boolean[] && b instanceof boolean[]) {
            return Arrays.equals((boolean[]) a, (boolean[]) b);
        } else if (a instanceof byte[] && b instanceof byte[]) {
            return Arrays.equals((byte[]) a, (byte[]) b);
        } else if (a instanceof char[] && b instanceof char[]) {
            return Arrays.equals((char[]) a, (char[]) b);
        } else if (a instanceof double[] && b instanceof double[]) {
            // Arrays.equals for double compares bit patterns, so NaN equals NaN while 0.0 and -0.0
            // differ. The float branch behaves the same.
            return Arrays.equals((double[]) a, (double[]) b);
        } else if (a instanceof float[] && b instanceof float[]) {
            return Arrays.equals((float[]) a, (float[]) b);
        } else if (a instanceof int[] && b instanceof int[]) {
            return Arrays.equals((int[]) a, (int[]) b);
        } else if (a instanceof long[] && b instanceof long[]) {
            return Arrays.equals((long[]) a, (long[]) b);
        } else if (a instanceof short[] && b instanceof short[]) {
            return Arrays.equals((short[]) a, (short[]) b);
        } else {
            // Arrays of different component types, such as int[] and long[], reach this line and
            // compare by identity, so they are always unequal.
            return a.equals(b);
        }
    }

    /**
     * Returns {@code true} if the arguments are equal to each other
     * and {@code false} otherwise.
     *
     * <p>Consequently, if both arguments are {@code null}, {@code true}
     * is returned and if exactly one argument is {@code null}, {@code
     * false} is returned.  Otherwise, equality is determined by using
     * the {@link Object#equals equals} method of the first
     * argument.
     *
     * @param a an object
     * @param b an object to be compared with {@code a} for equality
     * @return {@code true} if the arguments are equal to each other
     * and {@code false} otherwise
     * @see Object#equals(Object)
     * @see #equalsArrayAware(Object, Object)
     */
    public static boolean equalsNullSafe(final Object a, final Object b) {
        // Only the equals method of a is used and b's is never called, so an asymmetric equals
        // gives different results depending on argument order.
        return  (a == null) ? (b == null) : a.equals(b);
    }

    /**
     * Generates a hash code for a sequence of input values. The hash
     * code is generated as if all the input values were placed into an
     * array, and that array were hashed by calling {@link
     * Arrays#hashCode(Object[])}.
     * <p>
     * This method is useful for implementing {@link
     * Object#hashCode()} on objects containing multiple fields. For
     * example, if an object that has three fields, {@code x}, {@code
     * y}, and {@code z}, one could write:
     * <pre>
     * &#064;Override public int hashCode() {
     *     return hashAll(x, y, z);
     * }
     * </pre>
     * <b>Warning: When a single object reference is supplied, the returned
     * value does not equal the hash code of that object reference.</b> This
     * value can be computed by calling {@link #hashOrZero(Object)}.
     *
     * @param values the values to be hashed
     * @return a hash value of the sequence of input values
     * @see Arrays#hashCode(Object[])
     * @see java.util.List#hashCode
     */
    public static int hashAll(final Object... values) {
        // Example: hashAll(x) is 31 + hashOrZero(x), and hashAll() with no arguments is 1. An
        // explicit null array gives 0.
        return Arrays.hashCode(values);
    }

    /**
     * Returns the hash of the passed object. If the object is {@code null} 0 is returned.
     *
     * @param o Object to hash or {@code null}
     * @return the hash code if the argument is not {@code null}, or 0 otherwise
     * @see Object#hashCode
     */
    public static int hashOrZero(final Object o) {
        // Null maps to 0, the same value Arrays.hashCode uses for a null element.
        return (o != null) ? o.hashCode() : 0;
    }

    /**
     * Checks that the specified object reference is not {@code null}. This
     * method is designed primarily for doing parameter validation in methods
     * and constructors, as demonstrated below:
     * <blockquote><pre>
     * public Foo(Bar bar) {
     *     this.bar = Objects.requireNonNull(bar);
     * }
     * </pre></blockquote>
     *
     * @param obj the object reference to check for nullity
     * @param <T> the type of the reference
     * @return {@code obj} if not {@code null}
     * @throws NullPointerException if {@code obj} is {@code null}
     */
    public static <T> T requireNonNullRef(final T obj) {
        if (obj == null) {
            // Thrown without a message. Use requireNonNull to supply one.
            throw new NullPointerException();
        }
        return obj;
    }

    /**
     * Checks that the specified object reference is not {@code null} and
     * throws a customized {@link NullPointerException} if it is. This method
     * is designed primarily for doing parameter validation in methods and
     * constructors with multiple parameters, as demonstrated below:
     * <pre>
     * public Foo(Bar bar, Baz baz) {
     *     this.bar = Objects.requireNonNull(bar, &quot;bar must not be null&quot;);
     *     this.baz = Objects.requireNonNull(baz, &quot;baz must not be null&quot;);
     * }
     * </pre>
     *
     * @param obj     the object reference to check for nullity
     * @param message detail message to be used in the event that a {@code NullPointerException}
     *                is thrown
     * @param <T>     the type of the reference
     * @return {@code obj} if not {@code null}
     * @throws NullPointerException if {@code obj} is {@code null}
     */
    public static <T> T requireNonNull(final T obj, final String message) {
        if (obj == null) {
            // The message may itself be null, which gives an exception with no detail message.
            throw new NullPointerException(message);
        }
        return obj;
    }

    /**
     * Returns the result of calling {@code toString} for a non-{@code
     * null} object, or the string {@code "null"} if the object is
     * null.
     *
     * @param o an object
     * @return the result of calling {@code toString} for a non-
     * {@code null} argument, or the string {@code "null"} if the object
     * is null
     * @see Object#toString
     * @see String#valueOf(Object)
     */
    public static String toStringOrNull(final Object o) {
        // Returns the four-character string "null", not a null reference.
        return (o == null) ? "null" : o.toString();
    }

    /**
     * Returns the result of calling {@code toString} for a non-{@code
     * null} object, or the passed-in default value if the object is null.
     *
     * @param o    an object
     * @param def  the default string
     * @return the result of calling {@code toString} for a non-
     * {@code null} argument, or {@code def} if the object is null
     * @see Object#toString
     * @see String#valueOf(Object)
     */
    public static String toStringOrDefault(final Object o, final String def) {
        // def is returned as given and may be null.
        return (o != null) ? o.toString() : def;
    }
}
