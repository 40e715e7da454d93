package com.torsabex.quanticpos.managers

import android.app.Activity

import com.torsabex.quanticpos.views.MPOrderScreen

/** Removes the secondary display from the given order screen activity. */
fun removeSecondaryDisplayFrom(act: Activity) {
    (act as MPOrderScreen).removeSecondaryDisplay()
}
