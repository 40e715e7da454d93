/*
 * Holds value-add tag, survey and split settings as strings plus an integer id, each with a getter
 * and setter that store and return the value unchanged. Every field is public, so callers may
 * assign fields directly or use the accessors. Both paths read and write the same field, and no
 * method checks or converts input.
 */
package com.bellera.app.top.business.models.parameters;

public class ValueAdd {

    /**
     * Null until assigned. A value stored here through the field is exactly what getTAG_TX
     * returns, and the reverse holds for setTAG_TX.
     */
    public String TAG_TX;
    public String TAG_LABL;
    public String TAG_TABLE_ID;
    public String TAG_INVOICE_NO;
    public String CUS_SURV;
    public String SUR_Q;

    /**
     * Label, table and invoice each appear in three independent fields: a base field, this _OPT
     * one and a _KEY one. Setting one never changes the others.
     */
    public String TAG_LABL_OPT;
    public String TAG_TABLE_OPT;
    public String TAG_INVOICE_OPT;

    public String TAG_LABL_KEY;
    public String TAG_TABLE_KEY;
    public String TAG_INVOICE_KEY;

    public String SPLIT_OPTION;

    public String SAVE_TAG_EACH_TXN;

    public String getSPLIT_OPTION() {
        return SPLIT_OPTION;
    }

    public void setSPLIT_OPTION(String SPLIT_OPTION) {
        this.SPLIT_OPTION = SPLIT_OPTION;
    }

    public String getSAVE_TAG_EACH_TXN() {
        return SAVE_TAG_EACH_TXN;
    }

    public void setSAVE_TAG_EACH_TXN(String SAVE_TAG_EACH_TXN) {
        this.SAVE_TAG_EACH_TXN = SAVE_TAG_EACH_TXN;
    }

    public String getTAG_LABL_OPT() {
        return TAG_LABL_OPT;
    }

    public void setTAG_LABL_OPT(String TAG_LABL_OPT) {
        this.TAG_LABL_OPT = TAG_LABL_OPT;
    }

    public String getTAG_TABLE_OPT() {
        return TAG_TABLE_OPT;
    }

    public void setTAG_TABLE_OPT(String TAG_TABLE_OPT) {
        this.TAG_TABLE_OPT = TAG_TABLE_OPT;
    }

    public String getTAG_INVOICE_OPT() {
        return TAG_INVOICE_OPT;
    }

    public void setTAG_INVOICE_OPT(String TAG_INVOICE_OPT) {
        this.TAG_INVOICE_OPT = TAG_INVOICE_OPT;
    }

    /**
     * Public int, so it reads 0 until setId or a direct assignment sets it.
     */
    public int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCUS_SURV() {
        return CUS_SURV;
    }

    public void setCUS_SURV(String CUS_SURV) {
        this.CUS_SURV = CUS_SURV;
    }

    public String getSUR_Q() {
        return SUR_Q;
    }

    public void setSUR_Q(String SUR_Q) {
        this.SUR_Q = SUR_Q;
    }

    public String getTAG_TX() {
        return TAG_TX;
    }

    public void setTAG_TX(String TAG_TX) {
        this.TAG_TX = TAG_TX;
    }

    public String getTAG_LABL() {
        return TAG_LABL;
    }

    public void setTAG_LABL(String TAG_LABL) {
        this.TAG_LABL = TAG_LABL;
    }

    public String getTAG_TABLE_ID() {
        return TAG_TABLE_ID;
    }

    public void setTAG_TABLE_ID(String TAG_TABLE_ID) {
        this.TAG_TABLE_ID = TAG_TABLE_ID;
    }

    public String getTAG_INVOICE_NO() {
        return TAG_INVOICE_NO;
    }

    public void setTAG_INVOICE_NO(String TAG_INVOICE_NO) {
        this.TAG_INVOICE_NO = TAG_INVOICE_NO;
    }

    public String getTAG_LABL_KEY() {
        return TAG_LABL_KEY;
    }

    public void setTAG_LABL_KEY(String TAG_LABL_KEY) {
        this.TAG_LABL_KEY = TAG_LABL_KEY;
    }

    public String getTAG_TABLE_KEY() {
        return TAG_TABLE_KEY;
    }

    public void setTAG_TABLE_KEY(String TAG_TABLE_KEY) {
        this.TAG_TABLE_KEY = TAG_TABLE_KEY;
    }

    public String getTAG_INVOICE_KEY() {
        return TAG_INVOICE_KEY;
    }

    /**
     * Like every setter here it accepts null and overwrites the field without a check, so a later
     * getTAG_INVOICE_KEY returns null.
     */
    public void setTAG_INVOICE_KEY(String TAG_INVOICE_KEY) {
        this.TAG_INVOICE_KEY = TAG_INVOICE_KEY;
    }
}
