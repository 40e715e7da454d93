package com.torsabex.quanticpos.dialogs.splitcheck

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.cbmodels.CBCheck

/**
 * Splits the current order's items over its checks (MPSplitCheckView). Done drops new checks left
 * empty and stores the order; closing with new checks asks whether to drop them
 * (MPSplitCheckDialogClickDelegateTopViewCrossListener). map carries the caller's options.
 */
open class MPSplitCheckDialog(protected val map: HashMap<String, Any>?, protected val ctx: Context) :
    MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var mainLayout: FrameLayout
    private lateinit var contentView: MPBaseView
    /** Checks this screen added. */
    protected val aryTempChecks = ArrayList<CBCheck>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = buildContentView()
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        val width = (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog()).toInt()
        val height = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        layoutContentView(contentView)
    }

    protected open fun buildContentView(): MPBaseView = MPSplitCheckView(ctx, this, aryTempChecks)

    protected open fun layoutContentView(view: MPBaseView) {
        (view as? MPSplitCheckView)?.setFrameOfActivityView()
    }

    override fun onSaveClicked() {
        MPAddOrderManager.getCurrentOrder()?.checkList?.removeAll { it.cartList.isNullOrEmpty() && aryTempChecks.contains(it) }
        MPAddOrderManager.refreshAllCalculation()
        dismissDialog()
    }

    override fun onCloseDialog() {
        if (aryTempChecks.isEmpty()) return dismissDialog()
        MPDialogManager.showSmallConfirmationDialog(
            localizedString(R.string.yes), localizedString(R.string.no), localizedString(R.string.remove_new_checks), "",
            MPSplitCheckDialogClickDelegateTopViewCrossListener(aryTempChecks, this)
        )
    }

    fun dismissDialog() {
        dismiss()
    }
}
