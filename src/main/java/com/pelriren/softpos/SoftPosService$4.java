/*
 * Runs terminal registration for SoftPosService on a Runnable. run() passes a fixed key to handle.
 * Its branch 995 reports E120 to the register listener when SoftPosService.access$100 returns
 * false. Otherwise it packs the merchant id, terminal id and activation code into a
 * TerminalActivation and passes it to register on the object from access$500, with a
 * SoftPosService$4$1 that receives the outcome. An exception is logged, any registration still in
 * progress is reset, and the listener gets E100 with the exception's localized message.
 */
package com.pelriren.softpos;

import com.pelriren.softpos.interfaces.RegisterListener;
import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.utils.InternalErrorCodes;

import orion.acquila.libra.support.PcgRandom;
import orion.acquila.libra.support.SeedGenerator;
import orion.acquila.libra.support.StringGenerator;
import orion.acquila.libra.support.TerminalActivation;
import orion.acquila.libra.support.TerminalRegistrar;

class SoftPosService$4 implements Runnable
{
    /**
     * Outer service plus the listener and three strings captured at construction;
     * SoftPosService$4$1 reads the listener, merchant id and terminal id through this instance.
     */
    final SoftPosService this$0 ;
    final String val$activationCode ;
    final RegisterListener val$registerListener ;
    final String val$merchantId ;
    final String val$terminalId ;

    // The key passed in selects the branch to run.
    private Object handle(final int n, final Object... array) {
        switch (n % (PcgRandom.nextInt() ^ 0xEAEA77F8)) {
            case 995: {
                try {
                    // A false result stops the request here; the error carries only code E120 and
                    // no internal message.
                    if (!SoftPosService.access$100(this.this$0)) {
                        final SoftPosError onRegisterError = new SoftPosError();
                        onRegisterError.setErrorCode(InternalErrorCodes.E120);
                        this.val$registerListener.onRegisterError(onRegisterError);
                    }
                    else {
                        final TerminalActivation terminalActivation = new TerminalActivation();
                        terminalActivation.setMerchantId(this.val$merchantId);
                        terminalActivation.setTerminalId(this.val$terminalId);
                        terminalActivation.setActivationCode(this.val$activationCode);
                        // The outcome goes to SoftPosService$4$1, which forwards it to
                        // val$registerListener and logs the ids.
                        SoftPosService.access$500(this.this$0).register(terminalActivation, new SoftPosService$4$1(this));
                    }
                    break;
                }
                catch (Exception ex) {
                    final int seed1 = SeedGenerator.getSeedInt();
                    final int seed2 = SeedGenerator.getSeedInt();
                    // Logs the exception message under a tag built by StringGenerator from two
                    // seed-derived keys.
                    SoftPosLogger.e(StringGenerator.generate("", (short)(~seed1 & ~0x61FD | 0x61FD & seed1), (short)(~seed2 & ~0x2B31 | 0x2B31 & seed2)), ex.getMessage());
                    // As in the error branch of SoftPosService$4$1, a registration left in
                    // progress is reset before the failure is reported.
                    if (TerminalRegistrar.registering) {
                        SoftPosService.access$400(this.this$0).resetRegistration();
                    }
                    SoftPosLogger.logStackTrace(ex, false);
                    final SoftPosError onRegisterError2 = new SoftPosError();
                    onRegisterError2.setErrorCode(InternalErrorCodes.E100);
                    onRegisterError2.setInternalErrorMessage(ex.getLocalizedMessage());
                    this.val$registerListener.onRegisterError(onRegisterError2);
                    break;
                }
            }
        }
        return null;
    }

    public Object dispatch(final int n, final Object... array) {
        return this.handle(n, array);
    }

    @Override
    public void run() {
        this.handle(100706, new Object[0]);
    }

    SoftPosService$4(final SoftPosService this$0, final RegisterListener val$registerListener, final String val$merchantId, final String val$terminalId, final String val$activationCode) {
        this.this$0 = this$0;
        this.val$registerListener = val$registerListener;
        this.val$merchantId = val$merchantId;
        this.val$terminalId = val$terminalId;
        this.val$activationCode = val$activationCode;
    }
}
