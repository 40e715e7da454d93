/*
 * Lists transaction types with camel-case raw strings, and exposes the raw value through an extra
 * accessor.
 */
package com.torsabex.quanticpos.helpers

enum class MPTransactionType(val rawValue: String) {
    NONE("none"),
    PAY("pay"),
    REFUND("refund"),
    RETURN("return"),
    TIPRETURN("tipReturn"),
    TIPADD("tipAdd"),
    TIPREFUND("tipRefund"),
    TIPADJUST("tipAdjust"),
    COMP("comp"),
    DISCOUNT("discount"),
    VOID_BALANCE("voidBalance"),
    REVERSAL("reversal");

    /**
     * The rawValue property already compiles to a JVM getter named getRawValue. Renaming this
     * function to rawValueOf avoids that signature clash, so Java callers see it as rawValueOf.
     */
    @JvmName("rawValueOf")
    fun getRawValue(): String = rawValue
}
