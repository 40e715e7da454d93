package com.torsabex.quanticpos.managers

import androidx.fragment.app.Fragment

import com.torsabex.quanticpos.views.pin.MPPinFragment

/**
 * Refreshes the pin buttons on the given fragment.
 */
fun refreshPinFragment(visibleFragment: Fragment) {
    (visibleFragment as MPPinFragment).refreshPinButtons()
}
