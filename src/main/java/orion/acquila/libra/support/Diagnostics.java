/*
 * drainBuffers passes ScreenMetrics2.drain an amount equal to Defaults.ratio minus the remainder
 * of GlobalState.index divided by 10; the other methods do nothing, and isDisabled always returns
 * false.
 */
package orion.acquila.libra.support;

public class Diagnostics {

    public static void drainBuffers(int code) {
        int defaultCode = OnlineResponseTypeAdapter.defaultCode;
        int amount = (int) (Defaults.ratio - (GlobalState.index % 10));
        ScreenMetrics2.drain(amount);
    }

    public static boolean isDisabled(int a0) {
        return false;
    }

    public static void record(int a0) {
    }

    public static void reportStatus(int a0) {
    }


}
