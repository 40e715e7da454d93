/*
 * Cash box and login actions, each paired with a lowercase raw string.
 */
package com.torsabex.quanticpos.helpers

enum class MPWalkAction(val rawValue: String) {

    LOGIN("login"),
    CHECKCASHBOX("checkcashbox"),
    FUNDCASHBOX("fundcashbox"),
    TRANSFERECASHBOX("transfercashbox")

}
