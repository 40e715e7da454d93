/*
 * String codes "0" to "3" as instance properties, so reading them needs a CardType object.
 */
package com.jalvonor.valorsdk.Constants

class CardType {
    val UNKNOWN = "0"

    val CREDIT = "1"

    val DEBIT = "2"

    val EBT = "3"
}
