/*
 * Receipt copy codes, merchant 1 and customer 2, read through an instance.
 */
package com.jalvonor.valorsdk.Constants

class RcptType {
    val MERCHANT_COPY = 1

    val CUSTOMER_COPY = 2
}
