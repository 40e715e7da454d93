/*
 * Holds one set of terminal settings as plain mutable values: an int id and thirteen String
 * fields, each with a getter and setter that read or store it unchanged. Nothing is checked or
 * converted, so every String stays null until set, and any value, empty or null, is kept as given.
 */
package com.bellera.app.top.business.models;

public class TerminalConfig {
    /**
     * Public as well as reachable through getId and setId, so callers can change it directly; it
     * is 0 until assigned.
     */
    public int id;
    /**
     * The String fields have package access, so other classes in this package can read or write
     * them without going through the accessors.
     */
    String TER_TYPE;
    String TER_EN_MODE;
    String TER_CTY_CODE;
    String TXN_CUY_CODE;
    /**
     * Held as a String like the other fields; no numeric form is derived here, so any parsing is
     * left to the caller.
     */
    String TXN_CUY_EXP;
    String TXN_REF_CUY_CODE;
    String TXN_REF_CUY_EXP;
    String TER_CAP;
    String ADD_TER_CAP;
    String MER_CAT_CODE;
    String MER_NAME;
    String MER_ID;
    String TER_ID;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTER_TYPE() {
        return TER_TYPE;
    }

    /**
     * Each setter stores the reference exactly as passed, with no trimming, validation or null
     * check.
     */
    public void setTER_TYPE(String TER_TYPE) {
        this.TER_TYPE = TER_TYPE;
    }

    public String getTER_EN_MODE() {
        return TER_EN_MODE;
    }

    public void setTER_EN_MODE(String TER_EN_MODE) {
        this.TER_EN_MODE = TER_EN_MODE;
    }

    public String getTER_CTY_CODE() {
        return TER_CTY_CODE;
    }

    public void setTER_CTY_CODE(String TER_CTY_CODE) {
        this.TER_CTY_CODE = TER_CTY_CODE;
    }

    public String getTXN_CUY_CODE() {
        return TXN_CUY_CODE;
    }

    public void setTXN_CUY_CODE(String TXN_CUY_CODE) {
        this.TXN_CUY_CODE = TXN_CUY_CODE;
    }

    public String getTXN_CUY_EXP() {
        return TXN_CUY_EXP;
    }

    public void setTXN_CUY_EXP(String TXN_CUY_EXP) {
        this.TXN_CUY_EXP = TXN_CUY_EXP;
    }

    public String getTXN_REF_CUY_CODE() {
        return TXN_REF_CUY_CODE;
    }

    public void setTXN_REF_CUY_CODE(String TXN_REF_CUY_CODE) {
        this.TXN_REF_CUY_CODE = TXN_REF_CUY_CODE;
    }

    public String getTXN_REF_CUY_EXP() {
        return TXN_REF_CUY_EXP;
    }

    public void setTXN_REF_CUY_EXP(String TXN_REF_CUY_EXP) {
        this.TXN_REF_CUY_EXP = TXN_REF_CUY_EXP;
    }

    public String getTER_CAP() {
        return TER_CAP;
    }

    public void setTER_CAP(String TER_CAP) {
        this.TER_CAP = TER_CAP;
    }

    public String getADD_TER_CAP() {
        return ADD_TER_CAP;
    }

    public void setADD_TER_CAP(String ADD_TER_CAP) {
        this.ADD_TER_CAP = ADD_TER_CAP;
    }

    public String getMER_CAT_CODE() {
        return MER_CAT_CODE;
    }

    public void setMER_CAT_CODE(String MER_CAT_CODE) {
        this.MER_CAT_CODE = MER_CAT_CODE;
    }

    public String getMER_NAME() {
        return MER_NAME;
    }

    public void setMER_NAME(String MER_NAME) {
        this.MER_NAME = MER_NAME;
    }

    public String getMER_ID() {
        return MER_ID;
    }

    public void setMER_ID(String MER_ID) {
        this.MER_ID = MER_ID;
    }

    public String getTER_ID() {
        return TER_ID;
    }

    public void setTER_ID(String TER_ID) {
        this.TER_ID = TER_ID;
    }
}
