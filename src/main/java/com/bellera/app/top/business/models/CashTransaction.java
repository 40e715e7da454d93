/*
 * Serializable record of one cash transaction's amounts, tip, fees, two tax sets, labels,
 * messages, three tag values and a navigation String. All twenty-one fields are private Strings
 * behind plain getters and setters, so no amount is parsed, summed or rounded here.
 */
package com.bellera.app.top.business.models;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, Java derives one from the class structure, so adding,
 * removing or renaming a field changes it and instances serialized before the change no longer
 * deserialize.
 */
public class CashTransaction implements Serializable {

    private String actualAmnt, tipAmnt, tipFeeAmnt, feeAmnt, lTaxAmnt, cashSaveMsg, creditMsg, feeLabel;
    /**
     * summedAmnt and baseFeeAmnt are only stored; nothing here computes them from actualAmnt,
     * tipAmnt or feeAmnt, so callers must keep them consistent.
     */
    private String tagValue1, tagValue2, tagValue3, navigation, lTaxFee, summedAmnt, baseFeeAmnt;
    /**
     * The l- and s-prefixed tax values each have separate amount, fee, cash amount and label
     * fields; setting lTaxAmnt leaves lTaxAmntCash untouched, and likewise for sTaxAmnt.
     */
    private String sTaxAmnt, sTaxFee, lTaxLbl, lTaxAmntCash, sTaxAmntCash, sTaxLbl;

    public String getActualAmnt() {
        return actualAmnt;
    }

    public void setActualAmnt(String actualAmnt) {
        this.actualAmnt = actualAmnt;
    }

    public String getTipAmnt() {
        return tipAmnt;
    }

    public void setTipAmnt(String tipAmnt) {
        this.tipAmnt = tipAmnt;
    }

    public String getTipFeeAmnt() {
        return tipFeeAmnt;
    }

    public void setTipFeeAmnt(String tipFeeAmnt) {
        this.tipFeeAmnt = tipFeeAmnt;
    }

    public String getFeeAmnt() {
        return feeAmnt;
    }

    public void setFeeAmnt(String feeAmnt) {
        this.feeAmnt = feeAmnt;
    }

    /**
     * Accessor names keep the lowercase prefix letter, as in getlTaxAmnt and setsTaxAmnt, so
     * search for them in exactly that form.
     */
    public String getlTaxAmnt() {
        return lTaxAmnt;
    }

    public void setlTaxAmnt(String lTaxAmnt) {
        this.lTaxAmnt = lTaxAmnt;
    }

    public String getlTaxAmntCash() {
        return lTaxAmntCash;
    }

    public void setlTaxAmntCash(String lTaxAmntCash) {
        this.lTaxAmntCash = lTaxAmntCash;
    }

    public String getsTaxAmntCash() {
        return sTaxAmntCash;
    }

    public void setsTaxAmntCash(String sTaxAmntCash) {
        this.sTaxAmntCash = sTaxAmntCash;
    }

    public String getlTaxFee() {
        return lTaxFee;
    }

    public void setlTaxFee(String lTaxFee) {
        this.lTaxFee = lTaxFee;
    }

    public String getsTaxAmnt() {
        return sTaxAmnt;
    }

    public void setsTaxAmnt(String sTaxAmnt) {
        this.sTaxAmnt = sTaxAmnt;
    }

    public String getsTaxFee() {
        return sTaxFee;
    }

    public void setsTaxFee(String sTaxFee) {
        this.sTaxFee = sTaxFee;
    }

    public String getBaseFeeAmnt() {
        return baseFeeAmnt;
    }

    public void setBaseFeeAmnt(String baseFeeAmnt) {
        this.baseFeeAmnt = baseFeeAmnt;
    }

    public String getSummedAmnt() {
        return summedAmnt;
    }

    public void setSummedAmnt(String summedAmnt) {
        this.summedAmnt = summedAmnt;
    }

    public String getlTaxLbl() {
        return lTaxLbl;
    }

    public void setlTaxLbl(String lTaxLbl) {
        this.lTaxLbl = lTaxLbl;
    }

    public String getsTaxLbl() {
        return sTaxLbl;
    }

    public void setsTaxLbl(String sTaxLbl) {
        this.sTaxLbl = sTaxLbl;
    }

    public String getCashSaveMsg() {
        return cashSaveMsg;
    }

    public void setCashSaveMsg(String cashSaveMsg) {
        this.cashSaveMsg = cashSaveMsg;
    }

    public String getCreditMsg() {
        return creditMsg;
    }

    public void setCreditMsg(String creditMsg) {
        this.creditMsg = creditMsg;
    }

    public String getFeeLabel() {
        return feeLabel;
    }

    public void setFeeLabel(String feeLabel) {
        this.feeLabel = feeLabel;
    }

    /**
     * tagValue1 to tagValue3 are independent Strings; none is derived from another.
     */
    public String getTagValue1() {
        return tagValue1;
    }

    public void setTagValue1(String tagValue1) {
        this.tagValue1 = tagValue1;
    }

    public String getTagValue2() {
        return tagValue2;
    }

    public void setTagValue2(String tagValue2) {
        this.tagValue2 = tagValue2;
    }

    public String getTagValue3() {
        return tagValue3;
    }

    public void setTagValue3(String tagValue3) {
        this.tagValue3 = tagValue3;
    }

    /**
     * navigation is an arbitrary String; nothing here restricts which values it may hold.
     */
    public String getNavigation() {
        return navigation;
    }

    public void setNavigation(String navigation) {
        this.navigation = navigation;
    }
}
