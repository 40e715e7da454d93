/*
 * Declares an active flag and varargs event sending; the static check always returns false.
 */
package orion.acquila.libra.support;

public interface Dispatcher2 {
    boolean isActive();

    void sendEvent(String str, Object... objArr);

    static boolean check(String a0) {
        return false;
    }


}
