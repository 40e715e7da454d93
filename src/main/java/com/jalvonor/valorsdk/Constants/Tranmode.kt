/*
 * Transaction mode codes 1 to 6, read through a Tranmode instance.
 */
package com.jalvonor.valorsdk.Constants

class Tranmode {
    val CREDIT: Int = 1

    val DEBIT: Int = 2

    val EBT_FOOD: Int = 3

    val EBT_CASH: Int = 4

    val GIFT_CARD: Int = 5

    val CASH_TRAN: Int = 6
}
