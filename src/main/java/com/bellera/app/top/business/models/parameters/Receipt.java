/*
 * Holds receipt settings as a mutable bean: four header strings, two footer strings, MERCHANT_COPY
 * and CUSTOMER_COPY texts, a disclaimer, two strings named as flags and C_COPY_CONFIRM. Every one
 * is stored and returned unchanged, so the flags are text rather than booleans and any test of
 * their value, including null or empty, falls to the caller.
 */
package com.bellera.app.top.business.models.parameters;

public class Receipt {
    /**
     * Public and starting at 0, so it can be set directly or through setId with the same effect.
     */
    public int id;
    private String HEADER1;
    private String HEADER2;
    private String HEADER3;
    private String HEADER4;
    private String MERCHANT_COPY;
    private String CUSTOMER_COPY;
    /**
     * The only field with a lower-case name, which is why its accessors are getDisclaimer and
     * setDisclaimer rather than an all-capitals form.
     */
    private String disclaimer;
    private String FOOTER1;
    private String FOOTER2;
    private String No_Receipt_FLAG;
    private String CUSTOMER_COPY_FLAG;
    private String C_COPY_CONFIRM;

    public String getC_COPY_CONFIRM() {
        return C_COPY_CONFIRM;
    }

    /**
     * Needs no this. because the parameter differs from the field in the case of its first letter,
     * making them separate names; setNo_Receipt_FLAG relies on the same difference.
     */
    public void setC_COPY_CONFIRM(String c_COPY_CONFIRM) {
        C_COPY_CONFIRM = c_COPY_CONFIRM;
    }

    public String getCUSTOMER_COPY_FLAG() {
        return CUSTOMER_COPY_FLAG;
    }

    public void setCUSTOMER_COPY_FLAG(String CUSTOMER_COPY_FLAG) {
        this.CUSTOMER_COPY_FLAG = CUSTOMER_COPY_FLAG;
    }

    public String getNo_Receipt_FLAG() {
        return No_Receipt_FLAG;
    }

    public void setNo_Receipt_FLAG(String no_Receipt_FLAG) {
        No_Receipt_FLAG = no_Receipt_FLAG;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHEADER1() {
        return HEADER1;
    }

    public void setHEADER1(String HEADER1) {
        this.HEADER1 = HEADER1;
    }

    public String getHEADER2() {
        return HEADER2;
    }

    public void setHEADER2(String HEADER2) {
        this.HEADER2 = HEADER2;
    }

    public String getHEADER3() {
        return HEADER3;
    }

    public void setHEADER3(String HEADER3) {
        this.HEADER3 = HEADER3;
    }

    public String getHEADER4() {
        return HEADER4;
    }

    public void setHEADER4(String HEADER4) {
        this.HEADER4 = HEADER4;
    }

    public String getMERCHANT_COPY() {
        return MERCHANT_COPY;
    }

    public void setMERCHANT_COPY(String MERCHANT_COPY) {
        this.MERCHANT_COPY = MERCHANT_COPY;
    }

    public String getCUSTOMER_COPY() {
        return CUSTOMER_COPY;
    }

    public void setCUSTOMER_COPY(String CUSTOMER_COPY) {
        this.CUSTOMER_COPY = CUSTOMER_COPY;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public void setDisclaimer(String disclaimer) {
        this.disclaimer = disclaimer;
    }

    public String getFOOTER1() {
        return FOOTER1;
    }

    public void setFOOTER1(String FOOTER1) {
        this.FOOTER1 = FOOTER1;
    }

    public String getFOOTER2() {
        return FOOTER2;
    }

    public void setFOOTER2(String FOOTER2) {
        this.FOOTER2 = FOOTER2;
    }

}
