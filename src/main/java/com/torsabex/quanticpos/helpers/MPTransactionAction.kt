/*
 * Lists transaction actions with camel-case raw strings. Compared with MPTransactionType, it also
 * has PAYMENT, PARTIALREFUND, FULLREFUND, TIPEDIT, RETURN_REFUND, TAB_ADJUST and DEPOSIT.
 */
package com.torsabex.quanticpos.helpers

enum class MPTransactionAction(val rawValue: String) {
    NONE("none"),
    PAYMENT("payment"),
    PARTIALREFUND("partialRefund"),
    FULLREFUND("fullRefund"),
    TIPREFUND("tipRefund"),
    TIPADD("tipAdd"),
    TIPEDIT("tipEdit"),
    VOID_BALANCE("voidBalance"),
    RETURN_REFUND("returnRefund"),
    DISCOUNT("discount"),
    COMP("comp"),
    TAB_ADJUST("tabAdjust"),
    DEPOSIT("deposit"),
    REVERSAL("reversal"),
}
