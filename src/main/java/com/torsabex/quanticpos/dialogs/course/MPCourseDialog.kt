/*
 * Shows an MPCourseDialogView inside a transparent frame layout, sized by ratios of that frame,
 * and passes its outcome on to an outer CatalogueListener. onCreate builds the frame and the view,
 * passes this dialog for the view's two listener arguments, then sizes and refreshes the view. A
 * save tap from the top bar goes to the view's applyClicked. A selection or a close dismisses the
 * dialog and then tells the outer listener.
 */
package com.torsabex.quanticpos.dialogs.course

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPCoursePositionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.model.datamodels.MPCoursePositionDM
import com.torsabex.quanticpos.views.catalogue.CatalogueListener

class MPCourseDialog(
    private val cbItem: CBItem?,
    private val currentObject: MPAddItemModel?,
    private val type: MPCoursePositionType = MPCoursePositionType.NONE,
    private val currentCourse: MPCoursePositionDM? = null,
    private val currentPosition: MPCoursePositionDM? = null,
    private val ctx: Context,
    private val isForEdit: Boolean,
    private val listener: CatalogueListener
) : MPBaseDialog(ctx), CatalogueListener,MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var contentView: MPCourseDialogView
    private lateinit var mainLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // This dialog fills both of the last two arguments, so the view's callbacks come back to
        // the overrides below.
        contentView =
            MPCourseDialogView(
                ctx,
                cbItem,
                currentObject,
                isForEdit,
                type,
                currentCourse,
                currentPosition,
                this,
                this
            )
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
    }

    /*Private Instance Method*/
    private fun setFrameOfView() {
        // The width and height are the frame's measured size scaled by the default dialog ratios.
        // For example, a measured width of 1000 with a ratio of 0.8 gives 800, which toInt leaves
        // at 800.
        val w = mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog()
        val h = mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()

        contentView.layoutParams = MPUtility.getFrameLayoutParam(
            0,
            MPUtility.kDefaultExtraSmallPadding(),
            w.toInt(),
            h.toInt()
        )

        (contentView.layoutParams as FrameLayout.LayoutParams).gravity =
            Gravity.CENTER

        // The new layout params are set before the view lays out its own frame and reloads its
        // data.
        contentView.setFrameOfActivityView()
        contentView.refreshData()
    }

    override fun onSaveClicked() {
        contentView.applyClicked()
    }

    override fun onCoursePositionSelect(
        course: MPCoursePositionDM?,
        position: MPCoursePositionDM?
    ) {
        // The dialog is dismissed before the outer listener gets the chosen course and position.
        dismiss()
        this.listener.onCoursePositionSelect(course, position)
    }

    /**
     * Closing reports a cancel to the outer listener instead of a selection.
     */
    override fun onCloseDialog() {
        dismiss()
        this.listener.onCancelCourse()
    }
}
