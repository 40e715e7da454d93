/*
 * Holds shared static values and a startup check: unless DeferredRunner reports ready, a positive
 * root, emulator or reflection check leads to SDK configuration, and otherwise to an
 * application-list refresh.
 */
package orion.acquila.libra.support;

import dalvik.system.VMDebug;

public class DebugState {
    public static double scale = 0.0;
    public static String lastText = "";

    public static boolean isDebuggerAttached() {
        return VMDebug.isDebuggerConnected();
    }

    public static void runChecks() throws Throwable {
        if (!DeferredRunner.isReady()) {
            // The checks short-circuit, so later ones run only when earlier ones return false.
            if (DeviceInfo3.isRooted() || EmulatorCheck.isEmulator() || ReflectInvoker.isReady()) {
                TransactionCallback4.configureSdk();
            } else {
                ApplicationListTask.refreshApplications();
            }
        }
    }

    public static String text;

    public static void runChecks(int a0) {
    }


}
