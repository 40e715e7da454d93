/*
 * Holds one record of integration settings as plain mutable fields, with no constructor logic,
 * validation or behaviour of its own. Callers fill it through the setters or by writing the public
 * fields directly, and read it back either way. Both routes use the same storage, so a value
 * written one way is seen the other way. The GIFT_HOST group is private and reachable only through
 * its accessors. Values such as SPIN_PROXY_PORT or SENSE_PASS_TIMEOUT are kept as strings, so any
 * parsing or range check happens wherever they are consumed.
 */
package com.bellera.app.top.business.models;

/**
 * No constructor is declared, so the implicit no-argument one leaves every String field null and
 * both int fields, id and PAGO_ASSET, at 0 until something sets them.
 */
public class Integration {
    /**
     * A record that was never given an id reads as 0, which this class cannot tell apart from a
     * real id of 0.
     */
    public int id;
    /**
     * These fields are public, so writes made straight to them bypass the setters; any check later
     * added to a setter would not cover those writes.
     */
    public String AUTH_TOKEN,SPIN_MODE,TYP_INTG,QR_CODE;
    public String REG_ID,SPIN_AUTH,SEN_PASS,SEN_PASS_TYP,SPIN_PROXY_URL,SPIN_PROXY_PORT,SPIN_PROXY_HB,SPIN_BY_PASS,SENSE_PASS_TIMEOUT;
    public String CLNT_ID,CLNT_SERT_ID,MRCHNT_ID,BRNCH_ID,
            SENS_ID,SENS_PIN,SENS_APIKY,SENS_TAG;
    /**
     * Unlike the other groups these are private, so outside code can only reach them through
     * getGIFT_HOST_* and setGIFT_HOST_*.
     */
    private String GIFT_HOST_CLIENT_KEY,GIFT_HOST_TYP,GIFT_HOST,GIFT_HOST_TID,GIFT_HOST_ID,GIFT_HOST_MID,GIFT_HOST_UN,GIFT_HOST_PW,GIFT_HOST_LC;
    public String CRYPTO_PAGO,PAGO_TYP,PAGO_POS_ID,PAGO_MRCHNT_ID,PAGO_STORE_ID,PAGO_API_KEY;
    /**
     * PAGO_ASSET is the only int among the PAGO values, so text from a form or a stored row must
     * be converted by the caller before setPAGO_ASSET can take it.
     */
    public int PAGO_ASSET;

    /**
     * Under standard bean introspection, getSPIN_BY_PASS yields the property name SPIN_BY_PASS,
     * because decapitalizing leaves a name whose first two letters are upper case unchanged;
     * renaming a getter changes that name for any tool that introspects this class.
     */
    public String getSPIN_BY_PASS() {
        return SPIN_BY_PASS;
    }

    public void setSPIN_BY_PASS(String SPIN_BY_PASS) {
        this.SPIN_BY_PASS = SPIN_BY_PASS;
    }

    public String getGIFT_HOST_CLIENT_KEY() {
        return GIFT_HOST_CLIENT_KEY;
    }

    /**
     * Stores whatever reference is passed, null included; there is no check for blank or malformed
     * keys.
     */
    public void setGIFT_HOST_CLIENT_KEY(String GIFT_HOST_CLIENT_KEY) {
        this.GIFT_HOST_CLIENT_KEY = GIFT_HOST_CLIENT_KEY;
    }

    public String getTYP_INTG() {
        return TYP_INTG;
    }

    public void setTYP_INTG(String TYP_INTG) {
        this.TYP_INTG = TYP_INTG;
    }

    public String getSPIN_MODE() {
        return SPIN_MODE;
    }

    public void setSPIN_MODE(String SPIN_MODE) {
        this.SPIN_MODE = SPIN_MODE;
    }

    /**
     * With bean introspection this accessor pair is seen as the property "id", while the others
     * keep their upper-case names, e.g. "TYP_INTG".
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSPIN_PROXY_URL() {
        return SPIN_PROXY_URL;
    }

    public void setSPIN_PROXY_URL(String SPIN_PROXY_URL) {
        this.SPIN_PROXY_URL = SPIN_PROXY_URL;
    }

    /**
     * The port is returned exactly as stored, so a value like "8080" with surrounding spaces
     * reaches the caller unchanged.
     */
    public String getSPIN_PROXY_PORT() {
        return SPIN_PROXY_PORT;
    }

    public void setSPIN_PROXY_PORT(String SPIN_PROXY_PORT) {
        this.SPIN_PROXY_PORT = SPIN_PROXY_PORT;
    }

    public String getSPIN_PROXY_HB() {
        return SPIN_PROXY_HB;
    }

    public void setSPIN_PROXY_HB(String SPIN_PROXY_HB) {
        this.SPIN_PROXY_HB = SPIN_PROXY_HB;
    }

    public String getREG_ID() {
        return REG_ID;
    }

    public void setREG_ID(String REG_ID) {
        this.REG_ID = REG_ID;
    }

    public String getSPIN_AUTH() {
        return SPIN_AUTH;
    }

    public void setSPIN_AUTH(String SPIN_AUTH) {
        this.SPIN_AUTH = SPIN_AUTH;
    }

    public String getSEN_PASS() {
        return SEN_PASS;
    }

    public void setSEN_PASS(String SEN_PASS) {
        this.SEN_PASS = SEN_PASS;
    }

    public String getSEN_PASS_TYP() {
        return SEN_PASS_TYP;
    }

    public void setSEN_PASS_TYP(String SEN_PASS_TYP) {
        this.SEN_PASS_TYP = SEN_PASS_TYP;
    }

    public String getCLNT_ID() {
        return CLNT_ID;
    }

    public void setCLNT_ID(String CLNT_ID) {
        this.CLNT_ID = CLNT_ID;
    }

    public String getCLNT_SERT_ID() {
        return CLNT_SERT_ID;
    }

    public void setCLNT_SERT_ID(String CLNT_SERT_ID) {
        this.CLNT_SERT_ID = CLNT_SERT_ID;
    }

    public String getMRCHNT_ID() {
        return MRCHNT_ID;
    }

    public void setMRCHNT_ID(String MRCHNT_ID) {
        this.MRCHNT_ID = MRCHNT_ID;
    }

    public String getBRNCH_ID() {
        return BRNCH_ID;
    }

    public void setBRNCH_ID(String BRNCH_ID) {
        this.BRNCH_ID = BRNCH_ID;
    }

    public String getSENS_ID() {
        return SENS_ID;
    }

    public void setSENS_ID(String SENS_ID) {
        this.SENS_ID = SENS_ID;
    }

    public String getSENS_PIN() {
        return SENS_PIN;
    }

    public void setSENS_PIN(String SENS_PIN) {
        this.SENS_PIN = SENS_PIN;
    }

    public String getSENS_APIKY() {
        return SENS_APIKY;
    }

    public void setSENS_APIKY(String SENS_APIKY) {
        this.SENS_APIKY = SENS_APIKY;
    }

    public String getSENS_TAG() {
        return SENS_TAG;
    }

    public void setSENS_TAG(String SENS_TAG) {
        this.SENS_TAG = SENS_TAG;
    }

    public String getGIFT_HOST_TYP() {
        return GIFT_HOST_TYP;
    }

    public void setGIFT_HOST_TYP(String GIFT_HOST_TYP) {
        this.GIFT_HOST_TYP = GIFT_HOST_TYP;
    }

    public String getGIFT_HOST() {
        return GIFT_HOST;
    }

    public void setGIFT_HOST(String GIFT_HOST) {
        this.GIFT_HOST = GIFT_HOST;
    }

    public String getGIFT_HOST_TID() {
        return GIFT_HOST_TID;
    }

    public void setGIFT_HOST_TID(String GIFT_HOST_TID) {
        this.GIFT_HOST_TID = GIFT_HOST_TID;
    }

    public String getGIFT_HOST_ID() {
        return GIFT_HOST_ID;
    }

    public void setGIFT_HOST_ID(String GIFT_HOST_ID) {
        this.GIFT_HOST_ID = GIFT_HOST_ID;
    }

    public String getGIFT_HOST_MID() {
        return GIFT_HOST_MID;
    }

    public void setGIFT_HOST_MID(String GIFT_HOST_MID) {
        this.GIFT_HOST_MID = GIFT_HOST_MID;
    }

    public String getCRYPTO_PAGO() {
        return CRYPTO_PAGO;
    }

    public void setCRYPTO_PAGO(String CRYPTO_PAGO) {
        this.CRYPTO_PAGO = CRYPTO_PAGO;
    }

    public String getPAGO_TYP() {
        return PAGO_TYP;
    }

    public void setPAGO_TYP(String PAGO_TYP) {
        this.PAGO_TYP = PAGO_TYP;
    }

    public String getPAGO_POS_ID() {
        return PAGO_POS_ID;
    }

    public void setPAGO_POS_ID(String PAGO_POS_ID) {
        this.PAGO_POS_ID = PAGO_POS_ID;
    }

    public String getPAGO_MRCHNT_ID() {
        return PAGO_MRCHNT_ID;
    }

    public void setPAGO_MRCHNT_ID(String PAGO_MRCHNT_ID) {
        this.PAGO_MRCHNT_ID = PAGO_MRCHNT_ID;
    }

    public String getPAGO_STORE_ID() {
        return PAGO_STORE_ID;
    }

    public void setPAGO_STORE_ID(String PAGO_STORE_ID) {
        this.PAGO_STORE_ID = PAGO_STORE_ID;
    }

    /**
     * Returns 0 when setPAGO_ASSET was never called.
     */
    public int getPAGO_ASSET() {
        return PAGO_ASSET;
    }

    public void setPAGO_ASSET(int PAGO_ASSET) {
        this.PAGO_ASSET = PAGO_ASSET;
    }

    public String getPAGO_API_KEY() {
        return PAGO_API_KEY;
    }

    public void setPAGO_API_KEY(String PAGO_API_KEY) {
        this.PAGO_API_KEY = PAGO_API_KEY;
    }

    public String getGIFT_HOST_UN() {
        return GIFT_HOST_UN;
    }

    public void setGIFT_HOST_UN(String GIFT_HOST_UN) {
        this.GIFT_HOST_UN = GIFT_HOST_UN;
    }

    public String getGIFT_HOST_PW() {
        return GIFT_HOST_PW;
    }

    public void setGIFT_HOST_PW(String GIFT_HOST_PW) {
        this.GIFT_HOST_PW = GIFT_HOST_PW;
    }

    public String getGIFT_HOST_LC() {
        return GIFT_HOST_LC;
    }

    public void setGIFT_HOST_LC(String GIFT_HOST_LC) {
        this.GIFT_HOST_LC = GIFT_HOST_LC;
    }

    public String getAUTH_TOKEN() {
        return AUTH_TOKEN;
    }

    public void setAUTH_TOKEN(String AUTH_TOKEN) {
        this.AUTH_TOKEN = AUTH_TOKEN;
    }

    public String getQR_CODE() {
        return QR_CODE;
    }

    public void setQR_CODE(String QR_CODE) {
        this.QR_CODE = QR_CODE;
    }

    /**
     * Returned as the raw stored string; no unit or numeric range is enforced here, so a caller
     * needing a number must parse it and handle text that does not parse.
     */
    public String getSENSE_PASS_TIMEOUT() {
        return SENSE_PASS_TIMEOUT;
    }

    public void setSENSE_PASS_TIMEOUT(String SENSE_PASS_TIMEOUT) {
        this.SENSE_PASS_TIMEOUT = SENSE_PASS_TIMEOUT;
    }
}
