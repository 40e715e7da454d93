/*
 * Mutable holder for the header of a tipped report: profile code and name, batch, and totals.
 */
package com.bellera.app.top.uilayer.reports;

public class TippedReportHeader {

    public String getProfileCode() {
        return profileCode;
    }

    public void setProfileCode(String profileCode) {
        this.profileCode = profileCode;
    }

    public String getBatch() {
        return batch;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getTotalTip() {
        return totalTip;
    }

    public void setTotalTip(String totalTip) {
        this.totalTip = totalTip;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getTotalWithOutFee() {
        return totalWithOutFee;
    }

    public void setTotalWithOutFee(String totalWithOutFee) {
        this.totalWithOutFee = totalWithOutFee;
    }

    public String getTotalWithOutTip() {
        return totalWithOutTip;
    }

    public void setTotalWithOutTip(String totalWithOutTip) {
        this.totalWithOutTip = totalWithOutTip;
    }

    /**
     * Every value is a String, so no numeric formatting or arithmetic happens here; each is null
     * until its setter runs.
     */
    private String profileCode;
    private String batch;
    private String profileName;
    private String totalAmount;
    private String totalTip;
    private String totalFee;
    /**
     * The totals without fee and without tip are stored separately, not worked out from
     * totalAmount; the setters do not check that the totals agree with each other.
     */
    private String totalWithOutFee;
    private String totalWithOutTip;

}
