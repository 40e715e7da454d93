/*
 * Receives the outcome of an app-version check and turns it into calls on the
 * CheckAppVersionListener held by the enclosing SoftPosService$9. Each callback method passes a
 * fixed opcode and its own arguments to one private switch. The switch picks a branch from the
 * remainder of that opcode modulo a value derived from PcgRandom.nextInt(). The branches report an
 * internal error, interpret a result object, or wrap a service error into a SoftPosError. A
 * remainder matching no case ends the call with nothing reported.
 */
package com.pelriren.softpos;

import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.utils.InternalErrorCodes;

import orion.acquila.libra.support.AssetLoader;
import orion.acquila.libra.support.ErrorResponse;
import orion.acquila.libra.support.PcgRandom;
import orion.acquila.libra.support.ResultListener2;
import orion.acquila.libra.support.SlotTable;

class SoftPosService$9$1 implements ResultListener2 {
    /**
     * Enclosing runner; every outcome handled here goes to its listener field.
     */
    final SoftPosService$9 outer;

    SoftPosService$9$1(final SoftPosService$9 outer) {
        this.outer = outer;
    }

    /**
     * Returns null on every path, so dispatch and the callbacks can share one signature.
     */
    private Object handleCallback(final int opcode, final Object... args) {
        // Java's % keeps the dividend's sign, so with the positive opcodes used here the remainder
        // is zero or positive; a zero divisor would throw ArithmeticException.
        final int nExtraParams = opcode % (PcgRandom.nextInt() ^ 0xEAEA77F8);

        switch (nExtraParams) {
            case 0x012b:
                // Expects args as (InternalErrorCodes, String), the order onInternalError passes
                // them; another layout fails with ClassCastException or
                // ArrayIndexOutOfBoundsException.
                final InternalErrorCodes internalErrorCodes = (InternalErrorCodes)args[0];
                final String message = (String)args[1];
                final SoftPosError softPosError = new SoftPosError();
                softPosError.setErrorCode(internalErrorCodes);
                softPosError.setInternalErrorMessage(message);
                this.outer.listener.onCheckAppVersionError(softPosError);
                break;

            case 0x0222:
                final Object data = args[0];
                // A null result is the success signal: with no ErrorResponse the version is
                // reported as valid.
                if (data == null) {
                    this.outer.listener.onValid();
                }
                else {
                    final ErrorResponse errorResponse = (ErrorResponse)data;
                    // Both update callbacks need the sub-code to equal AssetLoader.LEVEL_10; the
                    // error code then picks onForceUpdateRequired (SlotTable.slot21) or
                    // onUpdateRequired (SlotTable.slot50), and any other pair becomes a generic
                    // E104 error.
                    if (errorResponse.getErrorSubCode() == AssetLoader.LEVEL_10 && errorResponse.getErrorCode() == SlotTable.slot21) {
                        this.outer.listener.onForceUpdateRequired();
                    }
                    else if (errorResponse.getErrorSubCode() == AssetLoader.LEVEL_10 && errorResponse.getErrorCode() == SlotTable.slot50) {
                        this.outer.listener.onUpdateRequired();
                    }
                    else {
                        final SoftPosError softPosError2 = new SoftPosError();
                        softPosError2.setErrorCode(InternalErrorCodes.E104);
                        // The response's sub-code is stored as the internal code and its code as
                        // the internal sub-code, the same mapping the service-error branch uses.
                        softPosError2.setInternalErrorCode(errorResponse.getErrorSubCode());
                        softPosError2.setInternalErrorSubCode(errorResponse.getErrorCode());
                        softPosError2.setInternalErrorMessage(errorResponse.getMessage());
                        this.outer.listener.onCheckAppVersionError(softPosError2);
                    }
                }
                break;

            case 0x03ea:
                // The first argument is read as the sub-code and the second as the code, then
                // stored crosswise as above, so args[0] ends up in setInternalErrorCode.
                final int errorSubCode = (int)args[0];
                final int errorCode = (int)args[1];
                final String errorMessage = (String)args[2];
                final SoftPosError softPosError3 = new SoftPosError();
                softPosError3.setErrorCode(InternalErrorCodes.E104);
                softPosError3.setInternalErrorCode(errorSubCode);
                softPosError3.setInternalErrorSubCode(errorCode);
                softPosError3.setInternalErrorMessage(errorMessage);
                this.outer.listener.onCheckAppVersionError(softPosError3);
                break;

            default:
                break;
        }

        return null;
    }

    @Override
    public void onInternalError(final InternalErrorCodes internalErrorCodes, final String errorDetail) {
        this.handleCallback(0x139ba, internalErrorCodes, errorDetail);
    }

    @Override
    public void onResult(final Object result) {
        this.handleCallback(0x0289a, result);
    }

    /**
     * Passes the varargs array straight through, so callers can drive the switch with any opcode.
     */
    public Object dispatch(final int opcode, final Object... args) {
        return this.handleCallback(opcode, args);
    }

    @Override
    public void onServiceError(final int errorCode, final int subErrorCode, final String errorMessage) {
        this.handleCallback(0x132db, errorCode, subErrorCode, errorMessage);
    }


}
