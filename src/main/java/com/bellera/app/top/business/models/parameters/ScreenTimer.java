/*
 * Holds one set of terminal parameters as a plain mutable bean: an id plus timer, firmware and
 * text settings, each read and written through its own getter and setter. No method computes or
 * validates anything. Every setter stores its argument unchanged, and every getter returns the
 * stored value. There is no explicit constructor, so a new instance starts with every int at 0 and
 * every String at null, and callers fill it through the setters before reading it.
 */
package com.bellera.app.top.business.models.parameters;

public class ScreenTimer {
    /**
     * This field is public and is also reached through getId and setId, so code can change it
     * directly without going through the setter; both routes touch the same field.
     */
    public int id;
    /**
     * Unset int fields read as 0, so a read of 0 cannot tell an explicit zero from a value never
     * assigned; no range is enforced, so negative values are stored as given.
     */
    private int IDLE_SCREEN_TIMER;
    private int COMMNICATION_TIME_OUT;
    private int TRANSACTION_TIME_OUT;
    private int SLEEP_TIME;
    private int POPUP_TIME_OUT;
    private int APP_DOWNLOAD_TIMER;
    private int CARD_SCREEN_TIMER;
    /**
     * String fields stay null until their setter runs, and null, empty and blank values are all
     * kept exactly as passed, with no trimming.
     */
    private String AUTO_RKL;
    private String RKL_TYP;
    private String RKL_GROUP_SL;
    private String SOS_TYP;
    private String CUST_LOGO;
    private String LOGO_URL;
    private String TIMEZONE;
    private String DEFAULT_TIMEZONE;
    private String PAP_RCPT_TITL;
    private String PAP_RCPT_MSG;
    private String PAP_RCPT_URL;
    private String PROMO_ID;
    private String P_PROMO_ID;
    private String FWU;
    private int FW_CON_TIMER;
    private int FW_WI_TIMOUT;
    private int FW_GPRS_TIMOUT;
    private int FW_AC_TIMOUT;
    private String FW_SOURCE_NAME;
    private String GPRS_APP_DW;
    private int M_PASS_SET;
    /**
     * FW_NAME is separate from FW_SOURCE_NAME, and only setFW_NAME writes it.
     */
    private String FW_NAME;
    private String RKL_GROUP_SL_TXT;
    private String RKL_GROUP_SL_TYP;
    private int STTL_TME_OT;

    /**
     * Like the other int fields, this defaults to 0 and is not bounded by its setter.
     */
    private int QR_TME_OT;
    public int getCARD_SCREEN_TIMER() {
        return CARD_SCREEN_TIMER;
    }

    public void setCARD_SCREEN_TIMER(int CARD_SCREEN_TIMER) {
        this.CARD_SCREEN_TIMER = CARD_SCREEN_TIMER;
    }

    public String getGPRS_APP_DW() {
        return GPRS_APP_DW;
    }

    public void setGPRS_APP_DW(String GPRS_APP_DW) {
        this.GPRS_APP_DW = GPRS_APP_DW;
    }

    public int getM_PASS_SET() {
        return M_PASS_SET;
    }

    /**
     * The parameter differs from the field only in the case of its first letter, so this
     * unqualified assignment still writes the field; renaming the parameter to M_PASS_SET would
     * make the line assign the parameter to itself and leave the field unchanged.
     */
    public void setM_PASS_SET(int m_PASS_SET) {
        M_PASS_SET = m_PASS_SET;
    }

    public String getFW_NAME() {
        return FW_NAME;
    }

    public void setFW_NAME(String FW_NAME) {
        this.FW_NAME = FW_NAME;
    }

    public String getRKL_GROUP_SL_TXT() {
        return RKL_GROUP_SL_TXT;
    }

    public void setRKL_GROUP_SL_TXT(String RKL_GROUP_SL_TXT) {
        this.RKL_GROUP_SL_TXT = RKL_GROUP_SL_TXT;
    }

    public String getRKL_GROUP_SL_TYP() {
        return RKL_GROUP_SL_TYP;
    }

    public void setRKL_GROUP_SL_TYP(String RKL_GROUP_SL_TYP) {
        this.RKL_GROUP_SL_TYP = RKL_GROUP_SL_TYP;
    }

    public int getSTTL_TME_OT() {
        return STTL_TME_OT;
    }

    public void setSTTL_TME_OT(int STTL_TME_OT) {
        this.STTL_TME_OT = STTL_TME_OT;
    }

    /**
     * This returns the same public field that callers may also read directly.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIDLE_SCREEN_TIMER() {
        return IDLE_SCREEN_TIMER;
    }

    public void setIDLE_SCREEN_TIMER(int IDLE_SCREEN_TIMER) {
        this.IDLE_SCREEN_TIMER = IDLE_SCREEN_TIMER;
    }

    public int getCOMMNICATION_TIME_OUT() {
        return COMMNICATION_TIME_OUT;
    }

    public void setCOMMNICATION_TIME_OUT(int COMMNICATION_TIME_OUT) {
        this.COMMNICATION_TIME_OUT = COMMNICATION_TIME_OUT;
    }

    public int getTRANSACTION_TIME_OUT() {
        return TRANSACTION_TIME_OUT;
    }

    public void setTRANSACTION_TIME_OUT(int TRANSACTION_TIME_OUT) {
        this.TRANSACTION_TIME_OUT = TRANSACTION_TIME_OUT;
    }

    public int getPOPUP_TIME_OUT() {
        return POPUP_TIME_OUT;
    }

    public void setPOPUP_TIME_OUT(int POPUP_TIME_OUT) {
        this.POPUP_TIME_OUT = POPUP_TIME_OUT;
    }

    public int getSLEEP_TIME() {
        return SLEEP_TIME;
    }

    public void setSLEEP_TIME(int SLEEP_TIME) {
        this.SLEEP_TIME = SLEEP_TIME;
    }

    public int getAPP_DOWNLOAD_TIMER() {
        return APP_DOWNLOAD_TIMER;
    }

    public void setAPP_DOWNLOAD_TIMER(int APP_DOWNLOAD_TIMER) {
        this.APP_DOWNLOAD_TIMER = APP_DOWNLOAD_TIMER;
    }

    public String getAUTO_RKL() {
        return AUTO_RKL;
    }

    public void setAUTO_RKL(String AUTO_RKL) {
        this.AUTO_RKL = AUTO_RKL;
    }

    public String getRKL_TYP() {
        return RKL_TYP;
    }

    public void setRKL_TYP(String RKL_TYP) {
        this.RKL_TYP = RKL_TYP;
    }

    public String getRKL_GROUP_SL() {
        return RKL_GROUP_SL;
    }

    public void setRKL_GROUP_SL(String RKL_GROUP_SL) {
        this.RKL_GROUP_SL = RKL_GROUP_SL;
    }

    public String getSOS_TYP() {
        return SOS_TYP;
    }

    public void setSOS_TYP(String SOS_TYP) {
        this.SOS_TYP = SOS_TYP;
    }

    public String getCUST_LOGO() {
        return CUST_LOGO;
    }

    public void setCUST_LOGO(String CUST_LOGO) {
        this.CUST_LOGO = CUST_LOGO;
    }

    public String getLOGO_URL() {
        return LOGO_URL;
    }

    public void setLOGO_URL(String LOGO_URL) {
        this.LOGO_URL = LOGO_URL;
    }

    public String getTIMEZONE() {
        return TIMEZONE;
    }

    public void setTIMEZONE(String TIMEZONE) {
        this.TIMEZONE = TIMEZONE;
    }

    public String getDEFAULT_TIMEZONE() {
        return DEFAULT_TIMEZONE;
    }

    public void setDEFAULT_TIMEZONE(String DEFAULT_TIMEZONE) {
        this.DEFAULT_TIMEZONE = DEFAULT_TIMEZONE;
    }

    public String getPAP_RCPT_TITL() {
        return PAP_RCPT_TITL;
    }

    public void setPAP_RCPT_TITL(String PAP_RCPT_TITL) {
        this.PAP_RCPT_TITL = PAP_RCPT_TITL;
    }

    public String getPAP_RCPT_MSG() {
        return PAP_RCPT_MSG;
    }

    public void setPAP_RCPT_MSG(String PAP_RCPT_MSG) {
        this.PAP_RCPT_MSG = PAP_RCPT_MSG;
    }

    public String getPAP_RCPT_URL() {
        return PAP_RCPT_URL;
    }

    public void setPAP_RCPT_URL(String PAP_RCPT_URL) {
        this.PAP_RCPT_URL = PAP_RCPT_URL;
    }

    public String getPROMO_ID() {
        return PROMO_ID;
    }

    public void setPROMO_ID(String PROMO_ID) {
        this.PROMO_ID = PROMO_ID;
    }

    public String getP_PROMO_ID() {
        return P_PROMO_ID;
    }

    /**
     * As in setM_PASS_SET, the lowercase first letter of the parameter is what lets the
     * unqualified name on the left resolve to the field.
     */
    public void setP_PROMO_ID(String p_PROMO_ID) {
        P_PROMO_ID = p_PROMO_ID;
    }

    public String getFWU() {
        return FWU;
    }

    public void setFWU(String FWU) {
        this.FWU = FWU;
    }

    public int getFW_CON_TIMER() {
        return FW_CON_TIMER;
    }

    public void setFW_CON_TIMER(int FW_CON_TIMER) {
        this.FW_CON_TIMER = FW_CON_TIMER;
    }

    public int getFW_WI_TIMOUT() {
        return FW_WI_TIMOUT;
    }

    public void setFW_WI_TIMOUT(int FW_WI_TIMOUT) {
        this.FW_WI_TIMOUT = FW_WI_TIMOUT;
    }

    public int getFW_GPRS_TIMOUT() {
        return FW_GPRS_TIMOUT;
    }

    public void setFW_GPRS_TIMOUT(int FW_GPRS_TIMOUT) {
        this.FW_GPRS_TIMOUT = FW_GPRS_TIMOUT;
    }

    public int getFW_AC_TIMOUT() {
        return FW_AC_TIMOUT;
    }

    public void setFW_AC_TIMOUT(int FW_AC_TIMOUT) {
        this.FW_AC_TIMOUT = FW_AC_TIMOUT;
    }

    public String getFW_SOURCE_NAME() {
        return FW_SOURCE_NAME;
    }

    /**
     * Despite its parameter name, this writes only FW_SOURCE_NAME and leaves the FW_NAME field
     * unchanged; inside this method the parameter hides that field, so a bare FW_NAME here means
     * the argument.
     */
    public void setFW_SOURCE_NAME(String FW_NAME) {
        this.FW_SOURCE_NAME = FW_NAME;
    }

    public int getQR_TME_OT() {
        return QR_TME_OT;
    }

    /**
     * As with the other setters, any int is accepted, including 0 and negative values, with no
     * bounds check.
     */
    public void setQR_TME_OT(int QR_TME_OT) {
        this.QR_TME_OT = QR_TME_OT;
    }
}
