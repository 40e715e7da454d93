/*
 * Shows a full-screen dialog holding the item list of one check as a centered card, and fills that
 * list shortly after creation. onCreate builds the background frame and adds an MPCheckItemsView
 * that sends its top-bar actions back to this dialog. It then sizes the card through
 * setFrameOfView and posts the data bind. Both top-bar callbacks only dismiss the dialog.
 */
package com.torsabex.quanticpos.dialogs.checkitems

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.Window
import android.widget.FrameLayout
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseFullDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPAddOrderManager
import kotlin.math.max
import kotlin.math.min

class MPCheckItemsDialog(private val checkId: String?, private val ctx: Context) : MPBaseFullDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var root: FrameLayout
    private lateinit var content: MPCheckItemsView
    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        root = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        content = MPCheckItemsView(ctx, checkId, this)
        root.setBackgroundColor(Color.TRANSPARENT)
        setContentView(root)
        root.addView(content)
        setFrameOfView()
        // The bind is queued on the main looper rather than run inline, so it happens 100 ms after
        // onCreate returns. Until then the view keeps its placeholder total and an empty list.
        Handler(Looper.getMainLooper()).postDelayed({
            content.bindDataAndRefresh()
        }, 100)
    }

    private fun setFrameOfView() {
        val parentW = root.measuredWidth; val parentH = root.measuredHeight
        val kDefaultWidthLargeRatioForDialog = (parentW * MPUtility.kDefaultWidthLargeRatioForDialog()).toInt()
        val kDefaultHeightRatioForDialog = (parentH * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        val inset = MPUtility.kDefaultMediumPadding() * 2
        val vInset = MPUtility.kDefaultMediumPadding() * 2
        // Width is the ratio-scaled parent width, capped at the parent width minus twice the
        // medium padding, but never below _280sdp. For example, with 900 scaled and 860 capped,
        // 860 is used unless _280sdp is larger.
        val w = max(customSizeDimens(R.dimen._280sdp).toInt(), min(kDefaultWidthLargeRatioForDialog, parentW - inset))
        val h = min(kDefaultHeightRatioForDialog, parentH - vInset)
        val lp = MPUtility.getFrameLayoutParam(0, MPUtility.kDefaultExtraSmallPadding(), w, h) as FrameLayout.LayoutParams
        lp.gravity = Gravity.CENTER
        // The layout params must be set before setFrameOfActivityView, because that method reads
        // their width and height to place the card's own children.
        content.setLayoutParams(lp)
        content.setFrameOfActivityView()
    }

    override fun onRightIconClicked() {
        dismiss()
    }

    override fun onCloseDialog() {
        dismiss()
    }

    override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        super.setOnDismissListener(listener)
        // Local order updating starts at the moment a listener is registered, not when the dialog
        // is later dismissed.
        MPAddOrderManager.startLocalOrderUpdating()
    }
}
