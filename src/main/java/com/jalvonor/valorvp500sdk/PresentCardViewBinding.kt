package com.jalvonor.valorvp500sdk

import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.viewbinding.ViewBinding

/** The views of fragment_present_card_view, the present-card prompt. */
class PresentCardViewBinding(
    @JvmField val rootView: FrameLayout,
    @JvmField val customLay: LinearLayout,
    @JvmField val defaultLay: LinearLayout,
    @JvmField val insetCardLay: LinearLayout,
    @JvmField val layoutDisplay2: CustomerVideoBinding,
    @JvmField val manualEntryView: CardView,
    @JvmField val tapCardLay: LinearLayout
) : ViewBinding {
    override fun getRoot() = rootView
}
