/*
 * Holds one set of terminal and merchant settings as plain strings plus an integer id, each read
 * and written through its own getter and setter. No method checks, converts or links values, so
 * whatever a caller stores is returned unchanged, and any field not set stays null (or 0 for the
 * id).
 */
package com.bellera.app.top.business.models;

public class EmvTerminalConfig {

    /**
     * Declared public, so code can read or change the id directly without getId or setId; both
     * routes touch the same field, which starts at 0.
     */
    public int id;

    /**
     * Each string field below starts as null and changes only through its matching setter; the
     * getter and setter names repeat the upper-case field names exactly, so renaming a field means
     * renaming both accessors to keep them paired.
     */
    private String TERMINAL_ID;

    private String MERCHANT_ID;

    private String MERCHANT_CATEGORY_CODE;

    private String MERCHANT_NAME;

    private String TERMINAL_COUNTRY_CODE;

    private String TRANS_CURRENCY_CODE;

    /**
     * Kept as a String like the codes around it, so no numeric range or format is enforced here; a
     * caller parsing it must handle null and non-digit text.
     */
    private String TRANS_CURRENCY_EXP;

    private String TRANS_REFER_CURRENCY_CODE;

    private String TRANS_REFER_CURRENCY_EXP;

    private String TERMINAL_TYPE;

    private String TERMINAL_CAPABILITY;

    private String TERMINAL_EX_CAPABILITY;

    private String TERMINAL_ENTRY_MODE;

    /**
     * Calls the Object constructor explicitly and sets nothing, leaving every field at its
     * default.
     */
    public EmvTerminalConfig() {
        super();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTERMINAL_ID() {
        return TERMINAL_ID;
    }

    /**
     * Stores the reference as given, including null or an empty string; no trimming or length
     * check happens in this or the other setters.
     */
    public void setTERMINAL_ID(String TERMINAL_ID) {
        this.TERMINAL_ID = TERMINAL_ID;
    }

    public String getMERCHANT_ID() {
        return MERCHANT_ID;
    }

    public void setMERCHANT_ID(String MERCHANT_ID) {
        this.MERCHANT_ID = MERCHANT_ID;
    }

    public String getMERCHANT_CATEGORY_CODE() {
        return MERCHANT_CATEGORY_CODE;
    }

    public void setMERCHANT_CATEGORY_CODE(String MERCHANT_CATEGORY_CODE) {
        this.MERCHANT_CATEGORY_CODE = MERCHANT_CATEGORY_CODE;
    }

    public String getMERCHANT_NAME() {
        return MERCHANT_NAME;
    }

    public void setMERCHANT_NAME(String MERCHANT_NAME) {
        this.MERCHANT_NAME = MERCHANT_NAME;
    }

    public String getTERMINAL_COUNTRY_CODE() {
        return TERMINAL_COUNTRY_CODE;
    }

    public void setTERMINAL_COUNTRY_CODE(String TERMINAL_COUNTRY_CODE) {
        this.TERMINAL_COUNTRY_CODE = TERMINAL_COUNTRY_CODE;
    }

    public String getTRANS_CURRENCY_CODE() {
        return TRANS_CURRENCY_CODE;
    }

    public void setTRANS_CURRENCY_CODE(String TRANS_CURRENCY_CODE) {
        this.TRANS_CURRENCY_CODE = TRANS_CURRENCY_CODE;
    }

    public String getTRANS_CURRENCY_EXP() {
        return TRANS_CURRENCY_EXP;
    }

    public void setTRANS_CURRENCY_EXP(String TRANS_CURRENCY_EXP) {
        this.TRANS_CURRENCY_EXP = TRANS_CURRENCY_EXP;
    }

    public String getTRANS_REFER_CURRENCY_CODE() {
        return TRANS_REFER_CURRENCY_CODE;
    }

    public void setTRANS_REFER_CURRENCY_CODE(String TRANS_REFER_CURRENCY_CODE) {
        this.TRANS_REFER_CURRENCY_CODE = TRANS_REFER_CURRENCY_CODE;
    }

    public String getTRANS_REFER_CURRENCY_EXP() {
        return TRANS_REFER_CURRENCY_EXP;
    }

    public void setTRANS_REFER_CURRENCY_EXP(String TRANS_REFER_CURRENCY_EXP) {
        this.TRANS_REFER_CURRENCY_EXP = TRANS_REFER_CURRENCY_EXP;
    }

    public String getTERMINAL_TYPE() {
        return TERMINAL_TYPE;
    }

    public void setTERMINAL_TYPE(String TERMINAL_TYPE) {
        this.TERMINAL_TYPE = TERMINAL_TYPE;
    }

    public String getTERMINAL_CAPABILITY() {
        return TERMINAL_CAPABILITY;
    }

    public void setTERMINAL_CAPABILITY(String TERMINAL_CAPABILITY) {
        this.TERMINAL_CAPABILITY = TERMINAL_CAPABILITY;
    }

    public String getTERMINAL_EX_CAPABILITY() {
        return TERMINAL_EX_CAPABILITY;
    }

    public void setTERMINAL_EX_CAPABILITY(String TERMINAL_EX_CAPABILITY) {
        this.TERMINAL_EX_CAPABILITY = TERMINAL_EX_CAPABILITY;
    }

    public String getTERMINAL_ENTRY_MODE() {
        return TERMINAL_ENTRY_MODE;
    }

    public void setTERMINAL_ENTRY_MODE(String TERMINAL_ENTRY_MODE) {
        this.TERMINAL_ENTRY_MODE = TERMINAL_ENTRY_MODE;
    }
}
