/*
 * Has only a private constructor, so the class cannot be instantiated from outside.
 */
package orion.acquila.libra.support;

public final class ByteOps {

    private ByteOps(){}
}
