/*
 * Gives each cart list transaction row type an Int rawValue from 0 to 10, which here equals its
 * ordinal.
 */
package com.torsabex.quanticpos.helpers

enum class MPCartListTransactionViewType(val rawValue: Int) {
    NONE(0),
    PAY(1),
    BALANCE(2),
    DISCOUNT(3),
    TAX(4),
    REFUND(5),
    TIPREFUND(6),
    TIPADD(7),

    COMP(8),
    VOIDBALANCE(9),
    REVERSAL(10);
}
