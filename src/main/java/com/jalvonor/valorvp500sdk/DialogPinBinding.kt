package com.jalvonor.valorvp500sdk

import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding

/** The views of dialog2_pin, the PIN pad shown on the customer display. */
class DialogPinBinding(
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
    @JvmField val kbdClear: RelativeLayout,
    @JvmField val kbdEnter: LinearLayout,
    @JvmField val confirmLyt: LinearLayout,
    @JvmField val panNo: TextView,
    @JvmField val textViewPinDigitEx: TextView
) : ViewBinding {
    override fun getRoot() = rootView
}
