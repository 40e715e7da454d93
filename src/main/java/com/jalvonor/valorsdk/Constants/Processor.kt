/*
 * Processor codes as instance Ints; 8 and 10 are skipped, so a code is not a position in any list.
 */
package com.jalvonor.valorsdk.Constants

class Processor {
    val TSYS: Int = 1

    val FD: Int = 2

    val FD_CN: Int = 3

    val FD_BP: Int = 4

    val FD_NV: Int = 5

    val POSLITION: Int = 6

    val EPX: Int = 7

    val P_PAY: Int = 9

    val WORLDPAY: Int = 11

    val FENTERIO: Int = 12
}
