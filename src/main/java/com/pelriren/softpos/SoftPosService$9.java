/*
 * Runs an app-version check for a SoftPosService and reports the outcome to a
 * CheckAppVersionListener. run() sends a fixed opcode to a private switch whose branch depends on
 * that opcode modulo a value from PcgRandom.nextInt(). The matching branch starts the service's
 * version checker with a SoftPosService$9$1 callback, which later reports through this object's
 * listener.
 */
package com.pelriren.softpos;

import com.pelriren.softpos.interfaces.CheckAppVersionListener;
import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.utils.InternalErrorCodes;

import orion.acquila.libra.support.PcgRandom;

class SoftPosService$9 implements Runnable {
    final SoftPosService service;
    final CheckAppVersionListener listener;

    SoftPosService$9(final SoftPosService service, final CheckAppVersionListener listener) {
        this.service = service;
        this.listener = listener;
    }

    /**
     * Returns null in every branch; results reach the listener only through callbacks.
     */
    private Object checkAppVersion(final int opcode, final Object... varArgs) {
        switch (opcode % (PcgRandom.nextInt() ^ 0xEAEA77F8)) {
            case 0x03e3:
                try {
                    SoftPosService.getAppVersionChecker(this.service).checkVersion(new SoftPosService$9$1(this));
                    return null;
                }
                catch (Exception e) {
                    SoftPosLogger.logStackTrace(e, false);
                    final SoftPosError softPosError = new SoftPosError();
                    softPosError.setErrorCode(InternalErrorCodes.E100);
                    softPosError.setInternalErrorMessage(e.getLocalizedMessage());
                    this.listener.onCheckAppVersionError(softPosError);
                    return null;
                }
            default:
                return null;
        }
    }

    public Object dispatch(int opcode, Object... varArgs) {
        return checkAppVersion(opcode, varArgs);
    }

    @Override
    public void run() {
        checkAppVersion(98244);
    }
}
