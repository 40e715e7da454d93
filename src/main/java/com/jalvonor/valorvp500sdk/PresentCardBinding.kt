package com.jalvonor.valorvp500sdk

import android.widget.FrameLayout
import android.widget.LinearLayout
import com.jalvonor.valorsdk.CustomerVideoView
import androidx.viewbinding.ViewBinding

/** The views of dialog2_present_card, the present-card screen on the customer display. */
class PresentCardBinding(
    @JvmField val rootView: FrameLayout,
    @JvmField val customLayout: LinearLayout,
    @JvmField val fullLayout: LinearLayout,
    @JvmField val transactionItem: TransactionItemBinding,
    @JvmField val confirmDialog: ConfirmDialogBinding,
    @JvmField val videoView: CustomerVideoView
) : ViewBinding {
    override fun getRoot() = rootView
}
