/*
 * Holds two static service references, only one of them volatile.
 */
package orion.acquila.libra.support;

public class ServiceHolder {
    public static LogApi primaryService;
    public static volatile SessionManager secondaryService;
}
