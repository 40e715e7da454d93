/*
 * Maps each app that can create a document to its string rawValue, split by platform where one
 * exists.
 */
package com.torsabex.quanticpos.helpers

enum class MPDocumentAppType(val rawValue: String) {

    IOS_POS ("posIOS"),
    ANDROID_POS ("posAndroid"),
    ONLINE ("web"),
    POS ("pos"),
    CONNECTPAY ("connectPay"),
    SERVICES ("services"),
    ANDROID_LITE_POS ("posLiteAndroid"),
    ANDROID_ORDER_MANAGEMENT ("qoomAndroid"),
    IOS_ORDER_MANAGEMENT ("qoomIOS"),
    /**
     * The self-ordering entries for each platform start their rawValues with a capital letter,
     * unlike the rest.
     */
    IOS_SELF_ORDERING ("SelfOrderingIOS"),
    ANDROID_SELF_ORDERING ("SelfOrderingAndroid"),
    SELF_ORDERING ("selfOrdering"),
    IOS_CUST_ORDERING ("cOrderIOS"),
    ANDROID_CUST_ORDERING ("cOrderAndroid"),
    FUSELAGE ("fuselage"),
    CHARGE_WEB("webPOS")
}
