package com.torsabex.quanticpos.helpers

/**
 * The keypad an amount or text entry shows: amounts with cents, whole numbers, phone numbers,
 * e-mail addresses or free text.
 */
enum class MPAmountPadType {
    NUMBERDECIMAL,
    NUMBER,
    PHONE_NUMBER,
    EMAIL,
    ALPHANUMERIC
}
