/*
 * Wraps the VM debugger query and runs a chained environment check. checkIntegrity returns at once
 * when DeferredRunner reports ready. Otherwise it calls ArchiveHeader.configure if any of the
 * three checks passes, and KeyParamsHelper.logEvent if none does.
 */
package orion.acquila.libra.support;

import dalvik.system.VMDebug;

public class DebugGuard2 {

    public static boolean isDebuggerAttached() {
        return VMDebug.isDebuggerConnected();
    }

    public static void checkIntegrity() throws Throwable {
        if (DeferredRunner.isReady()) return;
        // The || chain stops at the first true result, so later checks are skipped once one
        // passes.
        if (BatteryChargingChecker.isCheckClassAvailable() || CardAppInfoSaver2.invokeBooleanMethod() || ElfReader.isAvailable()) {
            ArchiveHeader.configure();
            return;
        } else {
            KeyParamsHelper.logEvent();
            return;
        }
    }
}
