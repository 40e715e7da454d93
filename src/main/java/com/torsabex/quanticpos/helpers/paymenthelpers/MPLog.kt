package com.torsabex.quanticpos.helpers.paymenthelpers

import android.util.Log

/** Debug log of the payment helpers. */
object MPLog {
    fun d(message: String) {
        Log.d("MPLog", message)
    }
}
