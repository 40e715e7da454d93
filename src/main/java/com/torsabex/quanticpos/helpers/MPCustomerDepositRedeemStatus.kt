/*
 * Gives each customer deposit status a lowercase string rawValue.
 */
package com.torsabex.quanticpos.helpers

enum class MPCustomerDepositRedeemStatus(val rawValue:String){
    NONE("none"),
    REDEEMED("redeemed"),
    REFUNDED("refunded"),
    PENDING("pending"),
    PAID("paid")
}
