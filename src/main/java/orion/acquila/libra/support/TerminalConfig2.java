/*
 * Carries a terminal configuration record read from JSON by Moshi. Each property is bound to a key
 * by its @Json name and kept as the raw String, with no parsing, defaults or validation, so absent
 * keys leave fields null. Every getter and setter hands a fixed selector to route, which reduces
 * it modulo a value derived from SeedAlpha; one block of switch cases returns a field and the next
 * assigns args[0] to a field. Which field an accessor touches is settled only by where its
 * selector lands after that reduction.
 */
package orion.acquila.libra.support;

import com.squareup.moshi.Json;

/**
 * A selector that reaches none of the listed cases falls through to return null, so a getter then
 * reports null and a setter leaves every field unchanged.
 */
public class TerminalConfig2{private Object route(int selector, Object... args){switch(selector % (SeedAlpha.value() ^ 0xeaea77f8)) {
case 1: return this.aid;
case 2: return this.autoSetlTime;
case 3: return this.cntlsAddCap;
case 4: return this.cntlsCvmLimit;
case 5: return this.cntlsFloorLimit;
case 6: return this.cntlsTermCap;
case 7: return this.cntlsTrnLimit;
case 8: return this.emptyJsonField;
case 9: return this.curBatNo;
case 10: return this.defCountryCode;
case 11: return this.defCurCode;
case 12: return this.emvTerminalType;
case 13: return this.kernelFormat;
case 14: return this.kernelFormatSca;
case 15: return this.kernelId;
case 16: return this.maxAutoSettleTry;
case 17: return this.retryConnection;
case 18: return this.termFlag1;
case 19: return this.termFlag2;
case 20: return this.termFlag3;
case 21: return this.timeOutConnection;
case 22: return this.trnxType;
// Cases from here on are writes: each stores args[0], cast to String, and returns null, which the
// void setters discard.
case 23: this.aid = ((String) (args[0])); return null;
case 24: this.autoSetlTime = ((String) (args[0])); return null;
case 25: this.cntlsAddCap = ((String) (args[0])); return null;
case 26: this.cntlsCvmLimit = ((String) (args[0])); return null;
case 27: this.cntlsFloorLimit = ((String) (args[0])); return null;
case 28: this.cntlsTermCap = ((String) (args[0])); return null;
case 29: this.cntlsTrnLimit = ((String) (args[0])); return null;
case 30: this.emptyJsonField = ((String) (args[0])); return null;
case 31: this.curBatNo = ((String) (args[0])); return null;
case 32: this.defCountryCode = ((String) (args[0])); return null;
case 33: this.defCurCode = ((String) (args[0])); return null;
case 34: this.emvTerminalType = ((String) (args[0])); return null;
case 35: this.kernelFormat = ((String) (args[0])); return null;
case 36: this.kernelFormatSca = ((String) (args[0])); return null;
case 37: this.kernelId = ((String) (args[0])); return null;
case 38: this.maxAutoSettleTry = ((String) (args[0])); return null;
case 39: this.retryConnection = ((String) (args[0])); return null;
case 40: this.termFlag1 = ((String) (args[0])); return null;
case 41: this.termFlag2 = ((String) (args[0])); return null;
case 42: this.termFlag3 = ((String) (args[0])); return null;
case 43: this.timeOutConnection = ((String) (args[0])); return null;
case 44: this.trnxType = ((String) (args[0])); return null;
}
return null;
}
/**
 * dispatch exposes this same switch publicly, so other classes can read or write these fields by
 * selector alone, reaching the same cases as the named accessors.
 */
public Object dispatch(int selector, Object... args){return this.route(selector, args);}
@Json(name = "AID")
    private String aid;
    @Json(name = "Retry_Connection")
    private String retryConnection;
    @Json(name = "TimeOut_Connection")
    private String timeOutConnection;
    @Json(name = "KernelId")
    private String kernelId;
    @Json(name = "DefCurCode")
    private String defCurCode;
    /**
     * Values that may hold numbers, such as the batch number, retry count and limits, stay text
     * here; readers must parse them and cope with null when the JSON left the key out.
     */
    @Json(name = "CurBatNo")
    private String curBatNo;
    @Json(name = "KernelFormatSCA")
    private String kernelFormatSca;
    @Json(name = "EmvTerminalType")
    private String emvTerminalType;
    @Json(name = "TermFlag3")
    private String termFlag3;
    @Json(name = "DefCountryCode")
    private String defCountryCode;
    @Json(name = "CntlsTrnLimit")
    private String cntlsTrnLimit;
    @Json(name = "TrnxType")
    private String trnxType;
    @Json(name = "MaxAutoSettleTry")
    private String maxAutoSettleTry;
    @Json(name = "AutoSetlTime")
    private String autoSetlTime;
    @Json(name = "CntlsCVMLimit")
    private String cntlsCvmLimit;
    @Json(name = "TermFlag1")
    private String termFlag1;
    @Json(name = "CntlsFloorLimit")
    private String cntlsFloorLimit;
    @Json(name = "KernelFormat")
    private String kernelFormat;
    @Json(name = "")
    private String emptyJsonField;
    @Json(name = "CntlsTermCap")
    private String cntlsTermCap;
    @Json(name = "CntlsAddCap")
    private String cntlsAddCap;
    @Json(name = "TermFlag2")
    private String termFlag2;


    /**
     * Like every getter here, casts whatever route returns to String; a null from an unset field
     * and a null from an unmatched case look the same to the caller.
     */
    public String getCntlsTermCap() {
        return (String) this.route(48015, new Object[0]);
    }

    public void setTimeOutConnection(String value) {
        this.route(36973, new Object[]{value});
    }


    public void setKernelId(String value) {
        this.route(88669, new Object[]{value});
    }

    public void setCurBatNo(String value) {
        this.route(120669, new Object[]{value});
    }

    public void setRetryConnection(String value) {
        this.route(55434, new Object[]{value});
    }

    public void setKernelFormatSca(String value) {
        this.route(112057, new Object[]{value});
    }

    public void setDefCurCode(String value) {
        this.route(28346, new Object[]{value});
    }

    /**
     * No field carries the name CntlsTrnLimitOnDeviceCvm; the field this writes is whichever one
     * the case reached by its selector assigns in route.
     */
    public void setCntlsTrnLimitOnDeviceCvm(String value) {
        this.route(97279, new Object[]{value});
    }

    public String getTermFlag1() {
        return (String) this.route(119425, new Object[0]);
    }

    public void setKernelFormat(String value) {
        this.route(33272, new Object[]{value});
    }

    public String getKernelId() {
        return (String) this.route(72644, new Object[0]);
    }

    public String getDefCurCode() {
        return (String) this.route(18476, new Object[0]);
    }

    public String getTermFlag2() {
        return (String) this.route(75110, new Object[0]);
    }

    public String getCntlsTrnLimit() {
        return (String) this.route(93563, new Object[0]);
    }

    public void setCntlsAddCap(String value) {
        this.route(20952, new Object[]{value});
    }

    public String getKernelFormatSca() {
        return (String) this.route(1245, new Object[0]);
    }

    public void setMaxAutoSettleTry(String value) {
        this.route(82515, new Object[]{value});
    }

    public void setAutoSetlTime(String value) {
        this.route(48033, new Object[]{value});
    }

    public String getCntlsFloorLimit() {
        return (String) this.route(27087, new Object[0]);
    }

    public String getTermFlag3() {
        return (String) this.route(65263, new Object[0]);
    }

    public String getDefCountryCode() {
        return (String) this.route(107107, new Object[0]);
   }

    public String getTrnxType() {
        return (String) this.route(98502, new Object[0]);
    }


    public void setCntlsTermCap(String value) {
        this.route(24648, new Object[]{value});
    }

    public String getTimeOutConnection() {
        return (String) this.route(70188, new Object[0]);
    }


    public void setEmvTerminalType(String value) {
        this.route(22192, new Object[]{value});
    }

    public void setCntlsTrnLimit(String value) {
        this.route(66503, new Object[]{value});
    }

    public String getAid() {
        return (String) this.route(114484, new Object[0]);
    }


    public void setTermFlag3(String value) {
        this.route(17276, new Object[]{value});
    }

    public String getKernelFormat() {
        return (String) this.route(14785, new Object[0]);
    }


    public String getCntlsCvmLimit() {
        return (String) this.route(84943, new Object[0]);
    }

    public void setDefCountryCode(String value) {
        this.route(24652, new Object[]{value});
    }

    public void setCntlsFloorLimit(String value) {
        this.route(20954, new Object[]{value});
    }

    public String getCurBatNo() {
        return (String) this.route(84948, new Object[0]);
    }

    public void setTrnxType(String value) {
        this.route(19740, new Object[]{value});
    }

    public String getMaxAutoSettleTry() {
        return (String) this.route(107113, new Object[0]);
    }


    public String getRetryConnection() {
        return (String) this.route(68953, new Object[0]);
    }

    /**
     * Reads through route like the other getters; with no field of this name, the value returned
     * is whichever field the selector's case returns.
     */
    public String getCntlsTrnLimitOnDeviceCvm() {
        return (String) this.route(13549, new Object[0]);
    }

    public void setCntlsCvmLimit(String value) {
        this.route(39418, new Object[]{value});
    }

    public void setTermFlag2(String value) {
        this.route(1272, new Object[]{value});
    }

    public void setTermFlag1(String value) {
        this.route(22198, new Object[]{value});
    }

    public String getEmvTerminalType() {
        return (String) this.route(87413, new Object[0]);
    }

    public String getCntlsAddCap() {
        return (String) this.route(46781, new Object[0]);
    }

    /**
     * Passing null clears the field, since casting null to String succeeds and the case simply
     * assigns it.
     */
    public void setAid(String value) {
        this.route(99734, new Object[]{value});
    }

    /**
     * Returns the stored text unchanged, or null if the key was never set and was absent from the
     * JSON.
     */
    public String getAutoSetlTime() {
        return (String) this.route(70169, new Object[0]);
    }
}
