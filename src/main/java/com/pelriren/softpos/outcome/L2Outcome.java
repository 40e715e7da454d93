/*
 * Holds an outcome record as a Moshi JSON model: an error code, kernel id, outcome type, nested
 * parameters, and advice, financial and reversal flags. Each accessor passes a fixed code to the
 * private accessField switch. Cases 1 to 7 read a field and cases 8 to 14 write one. The case
 * comes from the code's remainder against a divisor computed on each call.
 */
package com.pelriren.softpos.outcome;

import com.squareup.moshi.Json;

import orion.acquila.libra.support.SeedProvider;

public class L2Outcome {

    // Picks the field accessor from the seed modulo a runtime-derived divisor.
    private Object accessField(int seed, Object... args) {
        switch (seed % (SeedProvider.nextInt() ^ 0xEAEA77F8)) {
            case 1:
                // Primitive fields are boxed so one Object return type serves every case; the
                // typed getters unbox them again.
                return Integer.valueOf(this.errorCode);
            case 2:
                // kernelId comes back as lowercase hex without padding: 2 gives "2", 26 gives
                // "1a", and -1 gives "ffffffff", since toHexString treats the int as unsigned.
                return Integer.toHexString(this.kernelId);
            case 3:
                return this.l2OutcomeParameters;
            case 4:
                return this.outcomeType;
            case 5:
                return Boolean.valueOf(this.advice);
            case 6:
                return Boolean.valueOf(this.financial);
            case 7:
                return Boolean.valueOf(this.reversal);
            case 8:
                // Setter cases unbox args[0]; a null or an argument of another type throws here
                // and stores nothing.
                this.advice = ((Boolean) args[0]).booleanValue();
                return null;
            case 9:
                this.errorCode = ((Integer) args[0]).intValue();
                return null;
            case 10:
                this.financial = ((Boolean) args[0]).booleanValue();
                return null;
            case 11:
                this.kernelId = ((Integer) args[0]).intValue();
                return null;
            case 12:
                this.l2OutcomeParameters = (L2OutcomeParameters) args[0];
                return null;
            case 13:
                this.outcomeType = (OutcomeType) args[0];
                return null;
            case 14:
                this.reversal = ((Boolean) args[0]).booleanValue();
                return null;
            default:
                return null;
        }
    }

    /**
     * Primitive fields stay at Java's false or 0 until a value is set.
     */
    @Json(name = "advice")
    private boolean advice;
    @Json(name = "errorCode")
    private int errorCode;
    @Json(name = "financial")
    private boolean financial;
    @Json(name = "kernelId")
    private int kernelId;
    @Json(name = "l2OutcomeParameters")
    private L2OutcomeParameters l2OutcomeParameters;
    @Json(name = "outcomeType")
    private OutcomeType outcomeType;
    @Json(name = "reversal")
    private boolean reversal;

    /**
     * Forwards to accessField unchanged; the caller's code and args must fit the case its
     * remainder selects.
     */
    public Object dispatch(int seed, Object... args) {
        return accessField(seed, args);
    }

    public int getErrorCode() {
        return ((Integer) accessField(35700)).intValue();
    }

    public void setErrorCode(int errorCode) {
        accessField(6164, Integer.valueOf(errorCode));
    }

    /**
     * Returns the hex string from case 2 rather than the int, so setKernelId(26) followed by
     * getKernelId() gives "1a".
     */
    public String getKernelId() {
        return (String) accessField(102175);
    }

    public void setKernelId(int kernelId) {
        accessField(54175, Integer.valueOf(kernelId));
    }

    public L2OutcomeParameters getL2OutcomeParameters() {
        return (L2OutcomeParameters) accessField(43088);
    }

    public void setL2OutcomeParameters(L2OutcomeParameters l2OutcomeParameters) {
        accessField(89875, l2OutcomeParameters);
    }

    public OutcomeType getOutcomeType() {
        return (OutcomeType) accessField(98484);
    }

    public void setOutcomeType(OutcomeType outcomeType) {
        accessField(40636, outcomeType);
    }

    public boolean isAdvice() {
        // Because of unboxing, a case that returns null or a non-Boolean makes this throw rather
        // than return false.
        return ((Boolean) accessField(51707)).booleanValue();
    }

    public void setAdvice(boolean advice) {
        accessField(16011, Boolean.valueOf(advice));
    }

    public boolean isFinancial() {
        return ((Boolean) accessField(71404)).booleanValue();
    }

    public void setFinancial(boolean financial) {
        accessField(81256, Boolean.valueOf(financial));
    }

    public boolean isReversal() {
        return ((Boolean) accessField(73867)).booleanValue();
    }

    public void setReversal(boolean reversal) {
        accessField(45561, Boolean.valueOf(reversal));
    }


}
