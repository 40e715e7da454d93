/*
 * Carries fee-adjusted base, tip and total amounts plus a fee total as doubles, set through the
 * constructor or setters and read back through getters.
 */
package com.bellera.app.top.business.models;

public class FeeCalculation {
    double baseAmountWithFee = 0.00;
    double tipAmountWithFee = 0.00;
    double sumAmountWithFee = 0.00;
    /**
     * The three-argument constructor does not touch this field, so it stays 0.00 until setFeeTotal
     * is called.
     */
    double feeTotal = 0.00;

    public FeeCalculation() {
    }

    public FeeCalculation(double baseAmountWithFee, double tipAmountWithFee, double sumAmountWithFee) {
        this.baseAmountWithFee = baseAmountWithFee;
        this.tipAmountWithFee = tipAmountWithFee;
        this.sumAmountWithFee = sumAmountWithFee;
    }

    /**
     * Returns the with-fee field even though the accessor name drops that part; the same holds for
     * the tip and sum accessors.
     */
    public double getBaseAmount() {
        return baseAmountWithFee;
    }

    public void setBaseAmount(double baseAmountWithFee) {
        this.baseAmountWithFee = baseAmountWithFee;
    }

    public double getTipAmount() {
        return tipAmountWithFee;
    }

    public void setTipAmount(double tipAmountWithFee) {
        this.tipAmountWithFee = tipAmountWithFee;
    }

    public double getSumAmount() {
        return sumAmountWithFee;
    }

    public void setSumAmount(double sumAmountWithFee) {
        this.sumAmountWithFee = sumAmountWithFee;
    }

    public double getFeeTotal() {
        return feeTotal;
    }

    public void setFeeTotal(double feeTotal) {
        this.feeTotal = feeTotal;
    }
}
