/*
 * Mutable bean that Moshi fills from JSON and writes back, with one getter and setter per field.
 * Each field maps to the key in its Json annotation, and the casing of these keys differs from the
 * field names. Renaming a field is therefore harmless, but changing an annotation changes the wire
 * format. Every value, including limits, lengths and flags, is kept as a String with no parsing or
 * validation, so conversion to numbers is left to callers. Fields missing from the JSON stay null.
 */
package orion.acquila.libra.support;

import com.squareup.moshi.Json;

public class KernelConfig5 {

    @Json(name = "KernelId")
    private String kernelId;

    /**
     * The limit fields hold text exactly as received; nothing here checks that they are numeric.
     */
    @Json(name = "CntlsFloorLimit")
    private String cntlsFloorLimit;

    @Json(name = "CntlsTrnLimit")
    private String cntlsTrnLimit;

    @Json(name = "CntlsCVMLimit")
    private String cntlsCVMLimit;

    @Json(name = "IccTACDen")
    private String iccTACDen;

    @Json(name = "IccTACOnl")
    private String iccTACOnl;

    @Json(name = "IccTACDef")
    private String iccTACDef;

    /**
     * The length is stored apart from DefaultTDOL, and nothing checks that the two agree.
     */
    @Json(name = "TDOLLength")
    private String tdolLength;

    @Json(name = "DefaultTDOL")
    private String defaultTDOL;

    /**
     * The same split applies as for TDOL: DDOLLength and DefaultDDOL are set independently.
     */
    @Json(name = "DDOLLength")
    private String ddolLength;

    @Json(name = "DefaultDDOL")
    private String defaultDDOL;

    @Json(name = "EmvAppTabID")
    private String emvAppTabId;

    @Json(name = "EmvAppFlag1")
    private String emvAppFlag1;

    @Json(name = "IccVisaTTQ")
    private String iccVisaTTQ;

    /**
     * TAIDLen is not tied to TAIDVal by any check here.
     */
    @Json(name = "TAIDLen")
    private String taidLen;

    @Json(name = "TAIDVal")
    private String taidVal;

    /**
     * The three version fields are independent; an absent one stays null.
     */
    @Json(name = "TAIDVer1")
    private String taidVer1;

    @Json(name = "TAIDVer2")
    private String taidVer2;

    @Json(name = "TAIDVer3")
    private String taidVer3;

    public String getKernelId() {
        return kernelId;
    }

    public void setKernelId(String kernelId) {
        this.kernelId = kernelId;
    }

    public String getCntlsFloorLimit() {
        return cntlsFloorLimit;
    }

    public void setCntlsFloorLimit(String cntlsFloorLimit) {
        this.cntlsFloorLimit = cntlsFloorLimit;
    }

    public String getCntlsTrnLimit() {
        return cntlsTrnLimit;
    }

    public void setCntlsTrnLimit(String cntlsTrnLimit) {
        this.cntlsTrnLimit = cntlsTrnLimit;
    }

    public String getCntlsCVMLimit() {
        return cntlsCVMLimit;
    }

    public void setCntlsCVMLimit(String cntlsCVMLimit) {
        this.cntlsCVMLimit = cntlsCVMLimit;
    }

    public String getIccTACDen() {
        return iccTACDen;
    }

    public void setIccTACDen(String iccTACDen) {
        this.iccTACDen = iccTACDen;
    }

    public String getIccTACOnl() {
        return iccTACOnl;
    }

    public void setIccTACOnl(String iccTACOnl) {
        this.iccTACOnl = iccTACOnl;
    }

    public String getIccTACDef() {
        return iccTACDef;
    }

    public void setIccTACDef(String iccTACDef) {
        this.iccTACDef = iccTACDef;
    }

    public String getTdolLength() {
        return tdolLength;
    }

    public void setTdolLength(String tdolLength) {
        this.tdolLength = tdolLength;
    }

    public String getDefaultTDOL() {
        return defaultTDOL;
    }

    public void setDefaultTDOL(String defaultTDOL) {
        this.defaultTDOL = defaultTDOL;
    }

    public String getDdolLength() {
        return ddolLength;
    }

    public void setDdolLength(String ddolLength) {
        this.ddolLength = ddolLength;
    }

    public String getDefaultDDOL() {
        return defaultDDOL;
    }

    public void setDefaultDDOL(String defaultDDOL) {
        this.defaultDDOL = defaultDDOL;
    }

    public String getEmvAppTabId() {
        return emvAppTabId;
    }

    public void setEmvAppTabId(String emvAppTabId) {
        this.emvAppTabId = emvAppTabId;
    }

    public String getEmvAppFlag1() {
        return emvAppFlag1;
    }

    public void setEmvAppFlag1(String emvAppFlag1) {
        this.emvAppFlag1 = emvAppFlag1;
    }

    public String getIccVisaTTQ() {
        return iccVisaTTQ;
    }

    public void setIccVisaTTQ(String iccVisaTTQ) {
        this.iccVisaTTQ = iccVisaTTQ;
    }

    public String getTaidLen() {
        return taidLen;
    }

    public void setTaidLen(String taidLen) {
        this.taidLen = taidLen;
    }

    public String getTaidVal() {
        return taidVal;
    }

    public void setTaidVal(String taidVal) {
        this.taidVal = taidVal;
    }

    public String getTaidVer1() {
        return taidVer1;
    }

    public void setTaidVer1(String taidVer1) {
        this.taidVer1 = taidVer1;
    }

    public String getTaidVer2() {
        return taidVer2;
    }

    public void setTaidVer2(String taidVer2) {
        this.taidVer2 = taidVer2;
    }

    public String getTaidVer3() {
        return taidVer3;
    }

    public void setTaidVer3(String taidVer3) {
        this.taidVer3 = taidVer3;
    }
}
