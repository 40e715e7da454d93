/*
 * Payment mode codes 1 to 6, read through a Paymentmode instance.
 */
package com.jalvonor.valorsdk.Constants

class Paymentmode {
    val MANUAL_CP: Int = 1

    val MANUAL_CNP: Int = 2

    val SWIPE: Int = 3

    val EMV: Int = 4

    val CLESS_EMV: Int = 5

    val CLESS_MAG: Int = 6
}
