/*
 * Issuer codes 1 to 13 with no gaps, held as instance properties, so reading them needs an
 * IssuerID object.
 */
package com.jalvonor.valorsdk.Constants

class IssuerID {
    val VISA = 1

    val MASTERCARD = 2

    val MAESTRO = 3

    val AMEX = 4

    val DISCOVER = 5

    val PAYPAL = 6

    val DINERSCLUB = 7

    val JCB = 8

    val ENROUTE = 9

    val CUP = 10

    val EBT = 11

    val CASH_ISS = 12

    val GIFT_CARD_ISS = 13
}
