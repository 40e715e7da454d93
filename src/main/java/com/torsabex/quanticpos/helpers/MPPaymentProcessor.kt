/*
 * Names payment processors, each with a camelCase string rawValue.
 */
package com.torsabex.quanticpos.helpers

enum class MPPaymentProcessor(val rawValue: String) {
    NONE("none"),
    FENTERIO("fenterio"),
    TSYS("tsys"),
    FIRSTDATA("firstData"),
    WORLD_PAY("worldPay"),
    RapidConnect("rapidConnect"),
    UNIGATE("unigate")
}
