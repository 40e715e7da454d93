/*
 * Shows a split-check option view inside a dialog. onCreate builds a framed background, creates
 * the view with the blank checks, sets the previous check ID, builds the options and passes on the
 * selection callback. It then places the view at the centre, sized from the background. Closing
 * from the top bar dismisses the dialog.
 */
package com.torsabex.quanticpos.dialogs.splitcheck

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBCheck
import com.torsabex.quanticpos.views.catalogue.CatalogueListener

class MPSplitOptionDialog(
    val ctx: Activity, private val checkID: String, private var aryBlankCheck: ArrayList<CBCheck>,
    private val didSelectCallBack:
        (splitOptionView: MPSplitOptionView, selectItem: MPSplitOptionItemView) -> Unit
) : MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener, CatalogueListener {

    private lateinit var mainLayout: FrameLayout
    private lateinit var contentView: MPSplitOptionView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = MPSplitOptionView(ctx, this, aryBlankCheck)
        contentView.previousCheckID = checkID
        contentView.createSplitOptions()
        // The callback is attached after createSplitOptions has run.
        contentView.didSelectCallBack = didSelectCallBack

        setContentView(mainLayout)

        mainLayout.addView(contentView)
        setFrameOfView()
    }

    private fun setFrameOfView() {
        // Each size is the background's measured size times a ratio, e.g. 1000 px at a ratio of
        // 0.5 gives 500 px.
        val viewWidth = (mainLayout.measuredWidth * MPUtility.kDefaultSmallWidthRatioForDialog()).toInt()
        val viewHeight = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, viewWidth, viewHeight)
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        // Called only after the size and centring are assigned.
        contentView.setFrameOfActivityView()
    }

    override fun onCloseDialog() {
        dismiss()
    }

    /**
     * Right-icon taps from the top bar have no effect.
     */
    override fun onRightIconClicked() {
    }
}
