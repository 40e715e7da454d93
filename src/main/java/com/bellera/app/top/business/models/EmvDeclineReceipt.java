/*
 * Holds sixteen String values under tag-style names such as TAG_9F26, TAG_8A and TAG_5F34, each
 * with a plain getter and setter and no validation, conversion or default, so a tag never set
 * reads back as null.
 */
package com.bellera.app.top.business.models;

/**
 * No equals, hashCode or toString is overridden, so two receipts with the same tag values compare
 * unequal and printing one shows only the class name and hash.
 */
public class EmvDeclineReceipt {

    /**
     * Values are stored exactly as passed in; any encoding or length rule for a tag lies with the
     * code that sets or reads it.
     */
    private String TAG_9F26;
    private String TAG_9F1A;
    private String TAG_8A;
    private String TAG_95;
    private String TAG_9F37;
    private String TAG_82;
    private String TAG_5F34;
    private String TAG_9C;
    private String TAG_9F27;
    private String TAG_9F10;
    private String TAG_9F36;
    private String TAG_9F34;
    private String TAG_9F0D;
    private String TAG_9F0E;
    private String TAG_9F0F;
    /**
     * Each field pairs with exactly one getter and one setter named after it, so adding a tag
     * means adding a field and both methods in the same form.
     */
    private String TAG_9F03;


    /**
     * Accessors are ordered differently from the fields above; the order has no effect on
     * behaviour.
     */
    public String getTAG_82() {
        return TAG_82;
    }

    public void setTAG_82(String TAG_82) {
        this.TAG_82 = TAG_82;
    }

    public String getTAG_8A() {
        return TAG_8A;
    }

    public void setTAG_8A(String TAG_8A) {
        this.TAG_8A = TAG_8A;
    }

    public String getTAG_95() {
        return TAG_95;
    }

    public void setTAG_95(String TAG_95) {
        this.TAG_95 = TAG_95;
    }

    public String getTAG_5F34() {
        return TAG_5F34;
    }

    public void setTAG_5F34(String TAG_5F34) {
        this.TAG_5F34 = TAG_5F34;
    }

    public String getTAG_9F1A() {
        return TAG_9F1A;
    }

    public void setTAG_9F1A(String TAG_9F1A) {
        this.TAG_9F1A = TAG_9F1A;
    }

    public String getTAG_9F26() {
        return TAG_9F26;
    }

    public void setTAG_9F26(String TAG_9F26) {
        this.TAG_9F26 = TAG_9F26;
    }

    public String getTAG_9F27() {
        return TAG_9F27;
    }

    public void setTAG_9F27(String TAG_9F27) {
        this.TAG_9F27 = TAG_9F27;
    }

    public String getTAG_9F34() {
        return TAG_9F34;
    }

    public void setTAG_9F34(String TAG_9F34) {
        this.TAG_9F34 = TAG_9F34;
    }

    public String getTAG_9F36() {
        return TAG_9F36;
    }

    public void setTAG_9F36(String TAG_9F36) {
        this.TAG_9F36 = TAG_9F36;
    }

    public String getTAG_9F37() {
        return TAG_9F37;
    }

    public void setTAG_9F37(String TAG_9F37) {
        this.TAG_9F37 = TAG_9F37;
    }

    public String getTAG_9F10() {
        return TAG_9F10;
    }

    public void setTAG_9F10(String TAG_9F10) {
        this.TAG_9F10 = TAG_9F10;
    }

    public String getTAG_9F0D() {
        return TAG_9F0D;
    }

    public void setTAG_9F0D(String TAG_9F0D) {
        this.TAG_9F0D = TAG_9F0D;
    }

    public String getTAG_9F0E() {
        return TAG_9F0E;
    }

    public void setTAG_9F0E(String TAG_9F0E) {
        this.TAG_9F0E = TAG_9F0E;
    }

    public String getTAG_9F0F() {
        return TAG_9F0F;
    }

    public void setTAG_9F0F(String TAG_9F0F) {
        this.TAG_9F0F = TAG_9F0F;
    }

    public String getTAG_9C() {
        return TAG_9C;
    }

    public void setTAG_9C(String TAG_9C) {
        this.TAG_9C = TAG_9C;
    }

    public String getTAG_9F03() {
        return TAG_9F03;
    }

    public void setTAG_9F03(String TAG_9F03) {
        this.TAG_9F03 = TAG_9F03;
    }
}
