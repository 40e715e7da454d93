/*
 * Shows a dialog for one course name, hosting MPFireCourseDialogView inside the shared dialog
 * frame with a transparent background. The dialog passes itself to that view as both the button
 * listener and the top-bar listener, so every action comes back here first. Back and close only
 * dismiss. Negative and positive dismiss and then forward the same call to the caller's listeners.
 */
package com.torsabex.quanticpos.dialogs.firecourse

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility

class MPFireCourseDialog(
    private val courseName: String,
    private val ctx: Context,
    val listeners: CommonListeners
) : MPBaseDialog(ctx),
    CommonListeners,MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var mainLayout: FrameLayout
    private lateinit var contentView: MPFireCourseDialogView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = MPFireCourseDialogView(courseName, ctx, this, this)
        mainLayout.setBackgroundColor(Color.TRANSPARENT)

        setContentView(mainLayout)
        mainLayout.addView(contentView)

        setFrameOfView()
    }

    //region Private methods
    private fun setFrameOfView() {
        // The content width is the frame's measured width times the ratio from
        // kDefaultMediumWidthRatioForDialog, and the content is centred by gravity; no height is
        // set here.
        val width = (mainLayout.measuredWidth * MPUtility.kDefaultMediumWidthRatioForDialog()).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width)
        (contentView.layoutParams as? FrameLayout.LayoutParams)?.gravity = Gravity.CENTER

        contentView.setFrameOfActivityView()
    }
    //endregion

    //region View listeners

    //region Header positive and negative listeners
    override fun onBackClicked() {
        // Header back and close only dismiss; the caller's listeners are not told.
        dismiss()
    }

    override fun onCloseDialog() {
        dismiss()
    }
    //endregion

    //region Common button listeners
    override fun onNegative() {
        // Dismissal is requested before the caller's handler runs, in both button paths.
        dismiss()
        listeners.onNegative()
    }

    override fun onPositive() {
        dismiss()
        listeners.onPositive()
    }
    //endregion

    //endregion

}
