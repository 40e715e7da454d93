/*
 * Holds eleven small integers as public non-final static fields, each starting at the number its
 * name spells, so any code can reassign one and every reader then sees the new value.
 */
package orion.acquila.libra.support;

public class IntConstants {
    public static int six = 6;

    public static int thirteen = 13;

    public static int five = 5;

    public static int eleven = 11;

    public static int one = 1;

    public static int four = 4;

    public static int eight = 8;

    public static int seven = 7;

    public static int twelve = 12;

    public static int three = 3;

    public static int two = 2;
}
