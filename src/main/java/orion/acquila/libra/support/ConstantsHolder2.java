/*
 * Non-instantiable holder with no members besides its private constructor.
 */
package orion.acquila.libra.support;

public final class ConstantsHolder2 {
    
    private ConstantsHolder2() {}
    
}
