/*
 * Holds two public static IntegrityChecker references, both null at class load, for shared access.
 */
package orion.acquila.libra.support;

public final class ConfigHolder2 {

    public static IntegrityChecker integrityChecker = null;

    ConfigHolder2() {

    }

    public static IntegrityChecker instance;


}
