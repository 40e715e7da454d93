/*
 * Card entry kinds; unlike its neighbouring enums it carries no rawValue.
 */
package com.torsabex.quanticpos.helpers

enum class MPPaymentCreditEntryType {
    NONE,
    CREDIT,
    DEBIT,
    CREDIT_MANUAL,
    EBT,
    HEARTLAND
}
