package com.torsabex.quanticpos.model;

import com.torsabex.quanticpos.model.cbmodels.CBCouponVoucher;

/**
 * A coupon code to print as a QR code, with the voucher it was issued from. Its users set it
 * through setters and read it as properties.
 */
public class MPCouponObj {
    private String code = "";
    private CBCouponVoucher newCoupon;

    public String getCode() { return code; }

    public void setCode(String code) { this.code = code; }

    public CBCouponVoucher getNewCoupon() { return newCoupon; }

    public void setNewCoupon(CBCouponVoucher newCoupon) { this.newCoupon = newCoupon; }
}
