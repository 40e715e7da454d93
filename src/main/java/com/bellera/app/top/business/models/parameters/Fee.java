/*
 * Carries a flat set of fee, surcharge and related pricing settings as a mutable bean in which
 * every setting, amounts and percentages included, is held as a String exactly as given. No method
 * converts, validates or relates one field to another: each setter stores its argument as is and
 * each getter hands it back, so a caller that needs a number must parse the text itself and deal
 * with null, blank or malformed values. String fields start null and id starts at 0; id is public,
 * so it can be read or written with or without getId and setId.
 */
package com.bellera.app.top.business.models.parameters;

public class Fee {
    /**
     * Shares storage with getId and setId, which add no check; code that assigns it directly gets
     * the same result as calling setId.
     */
    public int id;
    /**
     * Opens the first block of settings; this and every String field below start null and stay
     * null until their setter runs, since no constructor or method fills defaults.
     */
    private String FEE;
    private String FEE_TYPE;
    private String FEE_PER;
    private String FEE_AMOUNT;
    private String TX_AMT_PER;
    private String DISPLAY_LABEL;
    private String DISCLOSE_FEE_CUS;
    private String APPLY_FEE_TIP;
    private String CCC_FEE_TIP_LINE;
    private String MERCH_CAN_RM_FEE;
    private String APPLY_FEE_DEBIT_CRD;
    private String PASSWORD_PRT_RM_OPTION;
    private String RP_SH_DIS;
    private String RP_DIS_TXT;

    /**
     * Fields with the SUR_ prefix, together with SR_TX_AMT and APPLY_SUR_TIP, mirror the names of
     * the first block, yet nothing links a value here to its counterpart above, so setting one
     * leaves the other as it was.
     */
    private String SUR_FEE_PER;
    private String SUR_AMOUNT;
    private String SR_TX_AMT;
    private String SUR_DISPLAY_LABEL_CREDIT;
    private String SUR_DISCLOSE_FEE_CUS;
    private String APPLY_SUR_TIP;
    private String SUR_MERCH_CAN_RM_FEE;
    private String SUR_PASSWORD_PRT_RM_OPTION;
    /**
     * The SUR_DEBIT_ fields are stored apart from the other SUR_ fields; a reader that consults
     * both must pick between them itself.
     */
    private String SUR_DEBIT_FEE_PER;
    private String SUR_DEBIT_AMOUNT;
    private String SUR_DISPLAY_LABEL_DEBIT;

    /**
     * From here to the end of the list each field is again an independent String; none is derived
     * from another, and their order of declaration has no effect on behaviour.
     */
    private String D_PER_CR;
    private String D_AMT_CR;
    private String D_DL_F;
    private String D_DL_D;
    private String SVC_DBT;
    private String D_AFT;
    private String D_PER_DDA;
    private String D_AMT_DDA;
    private String TAX_ON_FEE;
    private String CC_SB;
    private String RP_UN;
    private String RP_PWD;
    private String RP_GT;
    private String MOP_BASED_PRICING;
    private String CC_PDC;
    private String CC_PDC_TXT;
    /**
     * The TCD_ fields follow the same pattern, each read and written only through its own accessor
     * pair.
     */
    private String TCD_CALCULATOR;
    private String TCD_MSRP;
    private String TCD_MSRP_LABEL;
    private String TCD_TDEB_CASH;
    private String TCD_SAV_MSG;
    private String TCD_SAV_MSG_LABEL;
    private String TCD_SKIP_ITEM;
    private String TCD_SD;
    private String TCD_PIL;
    private String TCD_AET;
    private String CF_PRPT;
    private String ADJUST_PRICE;
    private String PWD_PR_ADJUST_OPTION;
    private String CSH_MSG_IN_CRD;
    private String CRD_MSG_IN_CSH;

    /**
     * Each setter touches one field only, so setters may run in any order, and a second call to
     * the same setter replaces the first value.
     */
    public String getCSH_MSG_IN_CRD() {
        return CSH_MSG_IN_CRD;
    }

    public void setCSH_MSG_IN_CRD(String CSH_MSG_IN_CRD) {
        this.CSH_MSG_IN_CRD = CSH_MSG_IN_CRD;
    }

    public String getCRD_MSG_IN_CSH() {
        return CRD_MSG_IN_CSH;
    }

    public void setCRD_MSG_IN_CSH(String CRD_MSG_IN_CSH) {
        this.CRD_MSG_IN_CSH = CRD_MSG_IN_CSH;
    }

    /**
     * Returns the public id field, so it matches whatever was last assigned there, directly or
     * through setId.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the stored text unchanged; for example, after setFEE with text padded by spaces,
     * this returns it with the spaces still present, since nothing trims the value.
     */
    public String getFEE() {
        return FEE;
    }

    /**
     * Accepts null and empty text alike and stores them as given, overwriting any earlier value.
     */
    public void setFEE(String FEE) {
        this.FEE = FEE;
    }

    public String getFEE_TYPE() {
        return FEE_TYPE;
    }

    public void setFEE_TYPE(String FEE_TYPE) {
        this.FEE_TYPE = FEE_TYPE;
    }

    public String getFEE_PER() {
        return FEE_PER;
    }

    /**
     * Stores the text without parsing, so 2.5 and a malformed value such as 2,5x are kept alike;
     * any numeric check falls to the code that reads it back.
     */
    public void setFEE_PER(String FEE_PER) {
        this.FEE_PER = FEE_PER;
    }

    public String getFEE_AMOUNT() {
        return FEE_AMOUNT;
    }

    /**
     * Kept apart from FEE_PER: setting this neither resets nor recomputes FEE_PER, and setting
     * FEE_PER leaves this untouched.
     */
    public void setFEE_AMOUNT(String FEE_AMOUNT) {
        this.FEE_AMOUNT = FEE_AMOUNT;
    }

    public String getTX_AMT_PER() {
        return TX_AMT_PER;
    }

    public void setTX_AMT_PER(String TX_AMT_PER) {
        this.TX_AMT_PER = TX_AMT_PER;
    }

    public String getDISPLAY_LABEL() {
        return DISPLAY_LABEL;
    }

    public void setDISPLAY_LABEL(String DISPLAY_LABEL) {
        this.DISPLAY_LABEL = DISPLAY_LABEL;
    }

    public String getDISCLOSE_FEE_CUS() {
        return DISCLOSE_FEE_CUS;
    }

    public void setDISCLOSE_FEE_CUS(String DISCLOSE_FEE_CUS) {
        this.DISCLOSE_FEE_CUS = DISCLOSE_FEE_CUS;
    }

    public String getAPPLY_FEE_TIP() {
        return APPLY_FEE_TIP;
    }

    public void setAPPLY_FEE_TIP(String APPLY_FEE_TIP) {
        this.APPLY_FEE_TIP = APPLY_FEE_TIP;
    }

    public String getCCC_FEE_TIP_LINE() {
        return CCC_FEE_TIP_LINE;
    }

    public void setCCC_FEE_TIP_LINE(String CCC_FEE_TIP_LINE) {
        this.CCC_FEE_TIP_LINE = CCC_FEE_TIP_LINE;
    }

    public String getMERCH_CAN_RM_FEE() {
        return MERCH_CAN_RM_FEE;
    }

    public void setMERCH_CAN_RM_FEE(String MERCH_CAN_RM_FEE) {
        this.MERCH_CAN_RM_FEE = MERCH_CAN_RM_FEE;
    }

    public String getAPPLY_FEE_DEBIT_CRD() {
        return APPLY_FEE_DEBIT_CRD;
    }

    public void setAPPLY_FEE_DEBIT_CRD(String APPLY_FEE_DEBIT_CRD) {
        this.APPLY_FEE_DEBIT_CRD = APPLY_FEE_DEBIT_CRD;
    }

    public String getPASSWORD_PRT_RM_OPTION() {
        return PASSWORD_PRT_RM_OPTION;
    }

    /**
     * Stored as plain text like every other field, with no masking, comparison or check applied
     * here.
     */
    public void setPASSWORD_PRT_RM_OPTION(String PASSWORD_PRT_RM_OPTION) {
        this.PASSWORD_PRT_RM_OPTION = PASSWORD_PRT_RM_OPTION;
    }

    public String getRP_SH_DIS() {
        return RP_SH_DIS;
    }

    public void setRP_SH_DIS(String RP_SH_DIS) {
        this.RP_SH_DIS = RP_SH_DIS;
    }

    public String getRP_DIS_TXT() {
        return RP_DIS_TXT;
    }

    public void setRP_DIS_TXT(String RP_DIS_TXT) {
        this.RP_DIS_TXT = RP_DIS_TXT;
    }

    /**
     * Returns the SUR_ value alone; it is never combined with FEE_PER by this class.
     */
    public String getSUR_FEE_PER() {
        return SUR_FEE_PER;
    }

    public void setSUR_FEE_PER(String SUR_FEE_PER) {
        this.SUR_FEE_PER = SUR_FEE_PER;
    }

    public String getSUR_AMOUNT() {
        return SUR_AMOUNT;
    }

    /**
     * Independent of FEE_AMOUNT: both may hold values at once, and this class never chooses which
     * one applies.
     */
    public void setSUR_AMOUNT(String SUR_AMOUNT) {
        this.SUR_AMOUNT = SUR_AMOUNT;
    }

    public String getSR_TX_AMT() {
        return SR_TX_AMT;
    }

    public void setSR_TX_AMT(String SR_TX_AMT) {
        this.SR_TX_AMT = SR_TX_AMT;
    }

    public String getSUR_DISPLAY_LABEL_CREDIT() {
        return SUR_DISPLAY_LABEL_CREDIT;
    }

    public void setSUR_DISPLAY_LABEL_CREDIT(String SUR_DISPLAY_LABEL_CREDIT) {
        this.SUR_DISPLAY_LABEL_CREDIT = SUR_DISPLAY_LABEL_CREDIT;
    }

    public String getSUR_DISCLOSE_FEE_CUS() {
        return SUR_DISCLOSE_FEE_CUS;
    }

    public void setSUR_DISCLOSE_FEE_CUS(String SUR_DISCLOSE_FEE_CUS) {
        this.SUR_DISCLOSE_FEE_CUS = SUR_DISCLOSE_FEE_CUS;
    }

    public String getAPPLY_SUR_TIP() {
        return APPLY_SUR_TIP;
    }

    public void setAPPLY_SUR_TIP(String APPLY_SUR_TIP) {
        this.APPLY_SUR_TIP = APPLY_SUR_TIP;
    }

    public String getSUR_MERCH_CAN_RM_FEE() {
        return SUR_MERCH_CAN_RM_FEE;
    }

    public void setSUR_MERCH_CAN_RM_FEE(String SUR_MERCH_CAN_RM_FEE) {
        this.SUR_MERCH_CAN_RM_FEE = SUR_MERCH_CAN_RM_FEE;
    }

    public String getSUR_PASSWORD_PRT_RM_OPTION() {
        return SUR_PASSWORD_PRT_RM_OPTION;
    }

    public void setSUR_PASSWORD_PRT_RM_OPTION(String SUR_PASSWORD_PRT_RM_OPTION) {
        this.SUR_PASSWORD_PRT_RM_OPTION = SUR_PASSWORD_PRT_RM_OPTION;
    }

    public String getSUR_DEBIT_FEE_PER() {
        return SUR_DEBIT_FEE_PER;
    }

    public void setSUR_DEBIT_FEE_PER(String SUR_DEBIT_FEE_PER) {
        this.SUR_DEBIT_FEE_PER = SUR_DEBIT_FEE_PER;
    }

    public String getSUR_DEBIT_AMOUNT() {
        return SUR_DEBIT_AMOUNT;
    }

    public void setSUR_DEBIT_AMOUNT(String SUR_DEBIT_AMOUNT) {
        this.SUR_DEBIT_AMOUNT = SUR_DEBIT_AMOUNT;
    }

    public String getSUR_DISPLAY_LABEL_DEBIT() {
        return SUR_DISPLAY_LABEL_DEBIT;
    }

    public void setSUR_DISPLAY_LABEL_DEBIT(String SUR_DISPLAY_LABEL_DEBIT) {
        this.SUR_DISPLAY_LABEL_DEBIT = SUR_DISPLAY_LABEL_DEBIT;
    }

    /**
     * The D_ accessors, from here through D_AMT_DDA, each return only their own field; none falls
     * back to a related field when its own is null.
     */
    public String getD_PER_CR() {
        return D_PER_CR;
    }

    public void setD_PER_CR(String D_PER_CR) {
        this.D_PER_CR = D_PER_CR;
    }

    public String getD_AMT_CR() {
        return D_AMT_CR;
    }

    public void setD_AMT_CR(String D_AMT_CR) {
        this.D_AMT_CR = D_AMT_CR;
    }

    public String getD_DL_F() {
        return D_DL_F;
    }

    public void setD_DL_F(String D_DL_F) {
        this.D_DL_F = D_DL_F;
    }

    public String getD_DL_D() {
        return D_DL_D;
    }

    public void setD_DL_D(String D_DL_D) {
        this.D_DL_D = D_DL_D;
    }

    public String getSVC_DBT() {
        return SVC_DBT;
    }

    public void setSVC_DBT(String SVC_DBT) {
        this.SVC_DBT = SVC_DBT;
    }

    public String getD_AFT() {
        return D_AFT;
    }

    public void setD_AFT(String D_AFT) {
        this.D_AFT = D_AFT;
    }

    public String getD_PER_DDA() {
        return D_PER_DDA;
    }

    public void setD_PER_DDA(String D_PER_DDA) {
        this.D_PER_DDA = D_PER_DDA;
    }

    public String getD_AMT_DDA() {
        return D_AMT_DDA;
    }

    public void setD_AMT_DDA(String D_AMT_DDA) {
        this.D_AMT_DDA = D_AMT_DDA;
    }

    /**
     * Returns the text only; no tax or fee amount is worked out here from this or any other field.
     */
    public String getTAX_ON_FEE() {
        return TAX_ON_FEE;
    }

    public void setTAX_ON_FEE(String TAX_ON_FEE) {
        this.TAX_ON_FEE = TAX_ON_FEE;
    }

    public String getCC_SB() {
        return CC_SB;
    }

    public void setCC_SB(String CC_SB) {
        this.CC_SB = CC_SB;
    }

    public String getRP_UN() {
        return RP_UN;
    }

    public void setRP_UN(String RP_UN) {
        this.RP_UN = RP_UN;
    }

    public String getRP_PWD() {
        return RP_PWD;
    }

    public void setRP_PWD(String RP_PWD) {
        this.RP_PWD = RP_PWD;
    }

    public String getRP_GT() {
        return RP_GT;
    }

    public void setRP_GT(String RP_GT) {
        this.RP_GT = RP_GT;
    }

    /**
     * Returns the stored text; the class does not switch between pricing fields according to its
     * value.
     */
    public String getMOP_BASED_PRICING() {
        return MOP_BASED_PRICING;
    }

    public void setMOP_BASED_PRICING(String MOP_BASED_PRICING) {
        this.MOP_BASED_PRICING = MOP_BASED_PRICING;
    }

    public String getCC_PDC() {
        return CC_PDC;
    }

    /**
     * Setting CC_PDC does not clear or change CC_PDC_TXT, and the reverse also holds.
     */
    public void setCC_PDC(String CC_PDC) {
        this.CC_PDC = CC_PDC;
    }

    public String getCC_PDC_TXT() {
        return CC_PDC_TXT;
    }

    public void setCC_PDC_TXT(String CC_PDC_TXT) {
        this.CC_PDC_TXT = CC_PDC_TXT;
    }

    /**
     * Returns null if setTCD_CALCULATOR never ran, so callers that compare the value should allow
     * for that.
     */
    public String getTCD_CALCULATOR() {
        return TCD_CALCULATOR;
    }

    public void setTCD_CALCULATOR(String TCD_CALCULATOR) {
        this.TCD_CALCULATOR = TCD_CALCULATOR;
    }

    public String getTCD_MSRP() {
        return TCD_MSRP;
    }

    public void setTCD_MSRP(String TCD_MSRP) {
        this.TCD_MSRP = TCD_MSRP;
    }

    public String getTCD_MSRP_LABEL() {
        return TCD_MSRP_LABEL;
    }

    public void setTCD_MSRP_LABEL(String TCD_MSRP_LABEL) {
        this.TCD_MSRP_LABEL = TCD_MSRP_LABEL;
    }

    public String getTCD_TDEB_CASH() {
        return TCD_TDEB_CASH;
    }

    public void setTCD_TDEB_CASH(String TCD_TDEB_CASH) {
        this.TCD_TDEB_CASH = TCD_TDEB_CASH;
    }

    public String getTCD_SAV_MSG() {
        return TCD_SAV_MSG;
    }

    public void setTCD_SAV_MSG(String TCD_SAV_MSG) {
        this.TCD_SAV_MSG = TCD_SAV_MSG;
    }

    public String getTCD_SAV_MSG_LABEL() {
        return TCD_SAV_MSG_LABEL;
    }

    public void setTCD_SAV_MSG_LABEL(String TCD_SAV_MSG_LABEL) {
        this.TCD_SAV_MSG_LABEL = TCD_SAV_MSG_LABEL;
    }

    public String getTCD_SKIP_ITEM() {
        return TCD_SKIP_ITEM;
    }

    public void setTCD_SKIP_ITEM(String TCD_SKIP_ITEM) {
        this.TCD_SKIP_ITEM = TCD_SKIP_ITEM;
    }

    public String getTCD_SD() {
        return TCD_SD;
    }

    public void setTCD_SD(String TCD_SD) {
        this.TCD_SD = TCD_SD;
    }

    public String getTCD_PIL() {
        return TCD_PIL;
    }

    public void setTCD_PIL(String TCD_PIL) {
        this.TCD_PIL = TCD_PIL;
    }

    public String getTCD_AET() {
        return TCD_AET;
    }

    public void setTCD_AET(String TCD_AET) {
        this.TCD_AET = TCD_AET;
    }

    public String getCF_PRPT() {
        return CF_PRPT;
    }

    public void setCF_PRPT(String CF_PRPT) {
        this.CF_PRPT = CF_PRPT;
    }

    public String getADJUST_PRICE() {
        return ADJUST_PRICE;
    }

    public void setADJUST_PRICE(String ADJUST_PRICE) {
        this.ADJUST_PRICE = ADJUST_PRICE;
    }

    /**
     * The last accessor pair behaves like the rest: this returns whatever setPWD_PR_ADJUST_OPTION
     * last stored, or null if it never ran.
     */
    public String getPWD_PR_ADJUST_OPTION() {
        return PWD_PR_ADJUST_OPTION;
    }

    public void setPWD_PR_ADJUST_OPTION(String PWD_PR_ADJUST_OPTION) {
        this.PWD_PR_ADJUST_OPTION = PWD_PR_ADJUST_OPTION;
    }

}
