/*
 * Codes 1 and 2 as instance properties, so reading them needs a FetchType object.
 */
package com.jalvonor.valorsdk.Constants

class FetchType {
    val TRAN_NO = 1

    val CARD_NO = 2
}
