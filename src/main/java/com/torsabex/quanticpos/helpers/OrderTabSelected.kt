/*
 * Plain enum of order actions, with None declared first so its ordinal is zero.
 */
package com.torsabex.quanticpos.helpers

enum class OrderTabSelected {

    None, Print, Pay, Return, NoSale, Void, Discount, More, Label, SelectOptions, SaveAndNew, HoldAndSend, Send, SendAndStay, TipApply, Cash, Credit, Refund, Select, PaidUnpaid
    
}
