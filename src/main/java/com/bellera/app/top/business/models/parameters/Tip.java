/*
 * Holds one set of tip and tax parameters as a mutable bean: a public id and nineteen String
 * fields, each with a matching getter and setter. Every accessor is a direct field read or write
 * with no conversion, so even values such as the suggestions and amounts stay as text, and callers
 * must parse them. There is no explicit constructor, so id starts at 0 and every String starts at
 * null. No field is derived from another, so updating a tax value leaves the labels and tip fields
 * as they were.
 */
package com.bellera.app.top.business.models.parameters;

public class Tip {
    /**
     * This field is public as well as exposed through getId and setId, so writes through either
     * route change the same value.
     */
    public int id;

    private String LOCAL_TAX;
    private String TIP_LINE;
    private String TIP_TYP;
    private String TIP_SUG_PAP;
    private String TIP_SUG_POS;
    /**
     * The four SUG_ fields are independent: setting one does not fill, clear or reorder the
     * others, and any of them may remain null.
     */
    private String SUG_1;
    private String SUG_2;
    private String SUG_3;
    private String SUG_4;

    private String TIP_PER;
    /**
     * The two label fields are stored apart from TAX, STATE_TAX and LOCAL_TAX, and no code here
     * keeps them in step.
     */
    private String TAX1_LABL;
    private String TAX2_LABL;
    private String TAX;
    private String TIP_AMOUNT;
    /**
     * TIP is its own field, separate from TIP_AMOUNT, TIP_LINE and CUS_TIP, and each of their
     * setters writes only its own field.
     */
    private String TIP;
    private String STATE_TAX;
    private String CUS_TIP;
    private String PSWD_PRT_RM_OPTION;
    private String MERCH_CAN_RM_TAX;

    public String getMERCH_CAN_RM_TAX() {
        return MERCH_CAN_RM_TAX;
    }

    public void setMERCH_CAN_RM_TAX(String MERCH_CAN_RM_TAX) {
        this.MERCH_CAN_RM_TAX = MERCH_CAN_RM_TAX;
    }

    public String getPSWD_PRT_RM_OPTION() {
        return PSWD_PRT_RM_OPTION;
    }

    public void setPSWD_PRT_RM_OPTION(String PSWD_PRT_RM_OPTION) {
        this.PSWD_PRT_RM_OPTION = PSWD_PRT_RM_OPTION;
    }

    public String getTIP_LINE() {
        return TIP_LINE;
    }

    public void setTIP_LINE(String TIP_LINE) {
        this.TIP_LINE = TIP_LINE;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLOCAL_TAX() {
        return LOCAL_TAX;
    }

    public void setLOCAL_TAX(String LOCAL_TAX) {
        this.LOCAL_TAX = LOCAL_TAX;
    }

    public String getTIP() {
        return TIP;
    }

    public void setTIP(String TIP) {
        this.TIP = TIP;
    }

    public String getTIP_TYP() {
        return TIP_TYP;
    }

    public void setTIP_TYP(String TIP_TYP) {
        this.TIP_TYP = TIP_TYP;
    }

    public String getTIP_SUG_PAP() {
        return TIP_SUG_PAP;
    }

    public void setTIP_SUG_PAP(String TIP_SUG_PAP) {
        this.TIP_SUG_PAP = TIP_SUG_PAP;
    }

    public String getTIP_SUG_POS() {
        return TIP_SUG_POS;
    }

    public void setTIP_SUG_POS(String TIP_SUG_POS) {
        this.TIP_SUG_POS = TIP_SUG_POS;
    }

    public String getSUG_1() {
        return SUG_1;
    }

    public void setSUG_1(String SUG_1) {
        this.SUG_1 = SUG_1;
    }

    public String getSUG_2() {
        return SUG_2;
    }

    public void setSUG_2(String SUG_2) {
        this.SUG_2 = SUG_2;
    }

    public String getSUG_3() {
        return SUG_3;
    }

    public void setSUG_3(String SUG_3) {
        this.SUG_3 = SUG_3;
    }

    public String getSUG_4() {
        return SUG_4;
    }

    public void setSUG_4(String SUG_4) {
        this.SUG_4 = SUG_4;
    }

    public String getTIP_PER() {
        return TIP_PER;
    }

    public void setTIP_PER(String TIP_PER) {
        this.TIP_PER = TIP_PER;
    }

    public String getTIP_AMOUNT() {
        return TIP_AMOUNT;
    }

    public void setTIP_AMOUNT(String TIP_AMOUNT) {
        this.TIP_AMOUNT = TIP_AMOUNT;
    }

    public String getTAX() {
        return TAX;
    }

    public void setTAX(String TAX) {
        this.TAX = TAX;
    }

    public String getSTATE_TAX() {
        return STATE_TAX;
    }

    public void setSTATE_TAX(String STATE_TAX) {
        this.STATE_TAX = STATE_TAX;
    }

    public String getTAX1_LABL() {
        return TAX1_LABL;
    }

    public void setTAX1_LABL(String TAX1_LABL) {
        this.TAX1_LABL = TAX1_LABL;
    }

    public String getTAX2_LABL() {
        return TAX2_LABL;
    }

    public void setTAX2_LABL(String TAX2_LABL) {
        this.TAX2_LABL = TAX2_LABL;
    }
    public String getCUS_TIP() {
        return CUS_TIP;
    }

    /**
     * Like every setter in this class, this stores the argument unchanged, null and empty strings
     * included.
     */
    public void setCUS_TIP(String CUS_TIP) {
        this.CUS_TIP = CUS_TIP;
    }


}
