package com.jalvonor.valorvp500sdk

import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding

/** The views of fragment_pin_pad, the merchant-side PIN pad. */
class PinPadBinding(
    @JvmField val rootView: LinearLayout,
    @JvmField val kbd0: TextView,
    @JvmField val kbd1: TextView,
    @JvmField val kbd2: TextView,
    @JvmField val kbd3: TextView,
    @JvmField val kbd4: TextView,
    @JvmField val kbd5: TextView,
    @JvmField val kbd6: TextView,
    @JvmField val kbd7: TextView,
    @JvmField val kbd8: TextView,
    @JvmField val kbd9: TextView,
    @JvmField val kbdCancel: TextView,
    @JvmField val kbdClear: TextView,
    @JvmField val kbdEnter: TextView,
    @JvmField val paymentType: TextView,
    @JvmField val pinInput: TextView,
    @JvmField val saleType: TextView,
    @JvmField val textViewPinType: TextView,
    @JvmField val titleAmountLayout: LinearLayout
) : ViewBinding {
    override fun getRoot() = rootView
}
