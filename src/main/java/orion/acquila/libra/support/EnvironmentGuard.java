/*
 * Wraps the VM debugger check and makes a three-way decision. It returns at once if DeferredRunner
 * is ready. Otherwise it runs Task2.configure if any probe is true, or logs ErrorResponse.
 */
package orion.acquila.libra.support;

import dalvik.system.VMDebug;

public class EnvironmentGuard {
    public static boolean isDebuggerAttached() {
        return VMDebug.isDebuggerConnected();
    }

    public static void verifyEnvironment() throws Throwable {
        if (DeferredRunner.isReady()) return;
        // || stops at the first true probe, so later probes are not called.
        if (JsonHolder.probe() || PurgeTask.isReady() || Environment2.isFlagged()) {
            Task2.configure();
            return;
        }
        ErrorResponse.logEvent();
    }
}
