/*
 * Holds one ICC record of eight strings that Moshi maps from the JSON keys named in the @Json
 * annotations. Each accessor calls fieldAccess with its own fixed code. The remainder of that
 * code, against a value derived from SeedSource.randomInt(), selects the field to read or write.
 * dispatch lets outside code run the same switch with any code.
 */
package orion.acquila.libra.support;

import com.squareup.moshi.Json;

public class IccConfig {
    @Json(name = "KernelId")
    private String kernelId;
    @Json(name = "IccTacDen")
    private String iccTacDen;
    @Json(name = "IccTabId")
    private String iccTabId;
    @Json(name = "IccThresh")
    private String iccThresh;
    @Json(name = "IccTacOnl")
    private String iccTacOnl;
    @Json(name = "IccTacDef")
    private String iccTacDef;
    @Json(name = "IccTargPct")
    private String iccTargPct;
    @Json(name = "IccMaxPct")
    private String iccMaxPct;

    public String getIccTabId() {
        return (String) this.fieldAccess(88634);
    }

    public void setIccTacOnl(String iccTacOnl) {
        this.fieldAccess(6168, iccTacOnl);
    }

    public String getIccThresh() {
        return (String) this.fieldAccess(38168);
    }

    public void setKernelId(String kernelId) {
        this.fieldAccess(89879, kernelId);
    }

    public String getIccTargPct() {
        return (String) this.fieldAccess(119413);
    }

    public void setIccTargPct(String iccTargPct) {
        this.fieldAccess(14786, iccTargPct);
    }

    public void setIccTabId(String iccTabId) {
        this.fieldAccess(33247, iccTabId);
    }

    public void setIccTacDef(String iccTacDef) {
        // This setter passes 11 rather than a large code, so its effect depends on the remainder
        // of 11 against the divisor.
        this.fieldAccess(11, iccTacDef);
    }

    public String getIccTacOnl() {
        return (String) this.fieldAccess(32011);
    }

    public void setIccMaxPct(String iccMaxPct) {
        this.fieldAccess(64021, iccMaxPct);
    }

    /**
     * Cases 1 to 8 read a field, cases 9 to 16 store args[0], and other remainders change nothing;
     * stores and misses return null. A store with an empty args array throws
     * ArrayIndexOutOfBoundsException, and a non-String argument throws ClassCastException.
     */
    private Object fieldAccess(int opCode, Object... args) {
        // In Java the remainder takes the sign of the dividend, so these positive codes give a
        // non-negative remainder even when the divisor is negative; a zero divisor throws
        // ArithmeticException.
        switch (opCode % (SeedSource.randomInt() ^ 0xeaea77f8)) {
            case 1: return this.iccMaxPct;
            case 2: return this.iccTabId;
            case 3: return this.iccTacDef;
            case 4: return this.iccTacDen;
            case 5: return this.iccTacOnl;
            case 6: return this.iccTargPct;
            case 7: return this.iccThresh;
            case 8: return this.kernelId;
            case 9: this.iccMaxPct = ((String) args[0]); break;
            case 10: this.iccTabId = ((String) args[0]); break;
            case 11: this.iccTacDef = ((String) args[0]); break;
            case 12: this.iccTacDen = ((String) args[0]); break;
            case 13: this.iccTacOnl = ((String) args[0]); break;
            case 14: this.iccTargPct = ((String) args[0]); break;
            case 15: this.iccThresh = ((String) args[0]); break;
            case 16: this.kernelId = ((String) args[0]); break;
        }
        return null;
    }

    public Object dispatch(int id, Object... args) {
        return this.fieldAccess(id, args);
    }

    public void setIccTacDen(String iccTacDen) {
        this.fieldAccess(48021, iccTacDen);
    }

    public String getKernelId() {
        // A null returned for an unmatched code casts to String without error, so callers may
        // receive null.
        return (String) this.fieldAccess(121877);
    }

    public String getIccMaxPct() {
        return (String) this.fieldAccess(116946);
    }

    public String getIccTacDen() {
        return (String) this.fieldAccess(73864);
    }

    public void setIccThresh(String iccThresh) {
        this.fieldAccess(32021, iccThresh);
    }

    public String getIccTacDef() {
        return (String) this.fieldAccess(116948);
    }


}
