/*
 * Gathers a flat set of named settings, each kept as a String beside one int id, and exposes every
 * one through a plain getter and setter pair. No method validates, converts or derives anything,
 * so a value comes back exactly as it was last set, null included. Any meaning, parsing or
 * ordering of these values is left to the code that fills and reads them.
 */
package com.bellera.app.top.business.models;

/**
 * Has only the implicit no-argument constructor, so a new instance starts with id 0 and every
 * String field null until its setter is called.
 */
public class Misc {

    /**
     * The only public field; code anywhere can read or write it directly as well as through getId
     * and setId, and both paths touch the same value.
     */
    public int id;
    /**
     * The String fields below have package-private access, so classes in this package can bypass
     * the accessors. Names with timer, count, limit or code in them are still text here, and the
     * caller must parse them and cope with null or non-numeric values.
     */
    String COM_TIMOUT;
    String SC_IDL_TIMER;
    String TRW_TIME;
    String WARN_MSG;
    String DSL_TIMER;
    String CTX_LT;
    String C_NON_DCE_LT;
    String CDCE_LT;
    String FALL_BCK;
    String FAL_CNT;
    String PIN_BYPS_CR;
    String CNTRY_CDE;
    String CRNCY_CDE;
    String CRNCY_EXP;
    String CAPK;
    String USER_NAME;
    String PASSWORD;
    String AUT_AID_SEL;
    String CVM_CAP_CVM_REQ;
    /**
     * DRL and DRL_LIMIT are separate fields; setting one never changes the other, so code that
     * needs both must set both.
     */
    String DRL;
    String DRL_LIMIT;
    String PROCESSOR;
    String KERNAL_CONFIG;
    String TAC_DEFAULT;
    String TAC_ONLINE;
    String TAC_DENIAL;
    String CVM_CAP_NO_CVM_REQ;
    String TERMINAL_CAPABILITY;
    String AUT_AID_SEL_US_DEBIT;

    /**
     * Accessor names repeat the field names, underscores and all, so renaming a field here means
     * renaming its getter and setter to keep them matched.
     */
    public String getAUT_AID_SEL_US_DEBIT() {
        return AUT_AID_SEL_US_DEBIT;
    }

    public void setAUT_AID_SEL_US_DEBIT(String AUT_AID_SEL_US_DEBIT) {
        this.AUT_AID_SEL_US_DEBIT = AUT_AID_SEL_US_DEBIT;
    }

    public String getTERMINAL_CAPABILITY() {
        return TERMINAL_CAPABILITY;
    }

    public void setTERMINAL_CAPABILITY(String TERMINAL_CAPABILITY) {
        this.TERMINAL_CAPABILITY = TERMINAL_CAPABILITY;
    }

    public String getCVM_CAP_NO_CVM_REQ() {
        return CVM_CAP_NO_CVM_REQ;
    }

    public void setCVM_CAP_NO_CVM_REQ(String CVM_CAP_NO_CVM_REQ) {
        this.CVM_CAP_NO_CVM_REQ = CVM_CAP_NO_CVM_REQ;
    }

    public String getTAC_DENIAL() {
        return TAC_DENIAL;
    }

    public void setTAC_DENIAL(String TAC_DENIAL) {
        this.TAC_DENIAL = TAC_DENIAL;
    }

    public String getTAC_DEFAULT() {
        return TAC_DEFAULT;
    }

    public void setTAC_DEFAULT(String TAC_DEFAULT) {
        this.TAC_DEFAULT = TAC_DEFAULT;
    }

    public String getTAC_ONLINE() {
        return TAC_ONLINE;
    }

    public void setTAC_ONLINE(String TAC_ONLINE) {
        this.TAC_ONLINE = TAC_ONLINE;
    }

    public String getDRL() {
        return DRL;
    }

    public void setDRL(String DRL) {
        this.DRL = DRL;
    }

    public String getDRL_LIMIT() {
        return DRL_LIMIT;
    }

    public void setDRL_LIMIT(String DRL_LIMIT) {
        this.DRL_LIMIT = DRL_LIMIT;
    }

    public String getPROCESSOR() {
        return PROCESSOR;
    }

    public void setPROCESSOR(String PROCESSOR) {
        this.PROCESSOR = PROCESSOR;
    }

    public String getKERNAL_CONFIG() {
        return KERNAL_CONFIG;
    }

    public void setKERNAL_CONFIG(String KERNAL_CONFIG) {
        this.KERNAL_CONFIG = KERNAL_CONFIG;
    }

    public String getCVM_CAP_CVM_REQ() {
        return CVM_CAP_CVM_REQ;
    }

    public void setCVM_CAP_CVM_REQ(String CVM_CAP_CVM_REQ) {
        this.CVM_CAP_CVM_REQ = CVM_CAP_CVM_REQ;
    }

    public String getAUT_AID_SEL() {
        return AUT_AID_SEL;
    }

    public void setAUT_AID_SEL(String AUT_AID_SEL) {
        this.AUT_AID_SEL = AUT_AID_SEL;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Getters return the stored reference itself with no default, so an unset setting reads as
     * null.
     */
    public String getSC_IDL_TIMER() {
        return SC_IDL_TIMER;
    }

    public void setSC_IDL_TIMER(String SC_IDL_TIMER) {
        this.SC_IDL_TIMER = SC_IDL_TIMER;
    }

    public String getCOM_TIMOUT() {
        return COM_TIMOUT;
    }

    public void setCOM_TIMOUT(String COM_TIMOUT) {
        this.COM_TIMOUT = COM_TIMOUT;
    }

    public String getTRW_TIME() {
        return TRW_TIME;
    }

    public void setTRW_TIME(String TRW_TIME) {
        this.TRW_TIME = TRW_TIME;
    }

    public String getWARN_MSG() {
        return WARN_MSG;
    }

    public void setWARN_MSG(String WARN_MSG) {
        this.WARN_MSG = WARN_MSG;
    }

    public String getDSL_TIMER() {
        return DSL_TIMER;
    }

    public void setDSL_TIMER(String DSL_TIMER) {
        this.DSL_TIMER = DSL_TIMER;
    }

    public String getCTX_LT() {
        return CTX_LT;
    }

    public void setCTX_LT(String CTX_LT) {
        this.CTX_LT = CTX_LT;
    }

    public String getC_NON_DCE_LT() {
        return C_NON_DCE_LT;
    }

    /**
     * The parameter differs from the field only by its lowercase first letter, so the bare name on
     * the left resolves to the field and no this prefix is needed.
     */
    public void setC_NON_DCE_LT(String c_NON_DCE_LT) {
        C_NON_DCE_LT = c_NON_DCE_LT;
    }

    public String getCDCE_LT() {
        return CDCE_LT;
    }

    public void setCDCE_LT(String CDCE_LT) {
        this.CDCE_LT = CDCE_LT;
    }

    public String getFALL_BCK() {
        return FALL_BCK;
    }

    public void setFALL_BCK(String FALL_BCK) {
        this.FALL_BCK = FALL_BCK;
    }

    public String getFAL_CNT() {
        return FAL_CNT;
    }

    public void setFAL_CNT(String FAL_CNT) {
        this.FAL_CNT = FAL_CNT;
    }

    public String getPIN_BYPS_CR() {
        return PIN_BYPS_CR;
    }

    public void setPIN_BYPS_CR(String PIN_BYPS_CR) {
        this.PIN_BYPS_CR = PIN_BYPS_CR;
    }

    public String getCNTRY_CDE() {
        return CNTRY_CDE;
    }

    public void setCNTRY_CDE(String CNTRY_CDE) {
        this.CNTRY_CDE = CNTRY_CDE;
    }

    public String getCRNCY_CDE() {
        return CRNCY_CDE;
    }

    public void setCRNCY_CDE(String CRNCY_CDE) {
        this.CRNCY_CDE = CRNCY_CDE;
    }

    public String getCRNCY_EXP() {
        return CRNCY_EXP;
    }

    public void setCRNCY_EXP(String CRNCY_EXP) {
        this.CRNCY_EXP = CRNCY_EXP;
    }

    public String getCAPK() {
        return CAPK;
    }

    public void setCAPK(String CAPK) {
        this.CAPK = CAPK;
    }

    public String getUSER_NAME() {
        return USER_NAME;
    }

    public void setUSER_NAME(String USER_NAME) {
        this.USER_NAME = USER_NAME;
    }

    public String getPASSWORD() {
        return PASSWORD;
    }

    /**
     * Stores the argument reference unchanged; getPASSWORD returns that same value, and no other
     * method in the class reads it.
     */
    public void setPASSWORD(String PASSWORD) {
        this.PASSWORD = PASSWORD;
    }
}
