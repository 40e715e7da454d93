/*
 * Hosts an MPTabOptionListDialogView inside a transparent frame layout and passes the view's
 * actions on to the caller's callbacks. onCreate builds the frame, creates the view with wrappers
 * that dismiss the dialog before calling the matching callback, gives it the current order, sizes
 * it, then has it refresh. The dialog also acts as the top bar listener, sending save to the view
 * and closing on request.
 */
package com.torsabex.quanticpos.dialogs.taboptionlist

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBTableLayout
import com.torsabex.quanticpos.model.datamodels.MPOrderDM
import com.torsabex.quanticpos.views.table.TableListener
import kotlin.math.roundToInt

/**
 * Each of the six callbacks gets the content view first, plus the title, order, table layout or
 * CBOrder that the action concerns.
 */
class MPTabOptionListDialog(
        private val currentOrder: MPOrderDM,
        private val ctx: Context,
        private val didCancelCallBack: (MPTabOptionListDialogView) -> Unit,
        private val didSaveOrderCallBack: (MPTabOptionListDialogView, String) -> Unit,
        private val didDeleteOrderCallBack: (MPTabOptionListDialogView, MPOrderDM) -> Unit,
        private var didTransferOrderCallBack: (MPTabOptionListDialogView, CBTableLayout) -> Unit,
        private var didMergeOrderCallBack: (MPTabOptionListDialogView, CBOrder) -> Unit,
        private var didChargeCardOrderCallBack: (MPTabOptionListDialogView, CBOrder) -> Unit
) : MPBaseDialog(ctx), TableListener, MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    //------------- OUTLETS -------------
    private lateinit var contentView: MPTabOptionListDialogView
    private lateinit var mainLayout: FrameLayout

    //------------- INIT -------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // Every wrapper calls dismiss() before the caller's callback; this dialog is passed as the
        // listener for table and top bar events.
        contentView = MPTabOptionListDialogView(ctx, { dismiss(); didCancelCallBack(it) }, { view, title -> dismiss(); didSaveOrderCallBack(view, title) }, { view, cbOrder -> dismiss(); didDeleteOrderCallBack(view, cbOrder) }, { view, cbTableLayout -> dismiss(); didTransferOrderCallBack(view, cbTableLayout) }, { view, cbOrder -> dismiss(); didMergeOrderCallBack(view, cbOrder) }, { view, cbOrder -> dismiss(); didChargeCardOrderCallBack(view, cbOrder) }, this)
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        // The order is set before refreshDataForScreen runs, so the refresh can read it.
        contentView.currentOrder = currentOrder
        setFrameOfView()
        contentView.refreshDataForScreen()
    }

    //------------- FRAME -------------
    private fun setFrameOfView() {
        //DIALOG FRAME
        val dialogWidth = (mainLayout.measuredWidth * MPUtility.kDefaultMediumWidthRatioForDialog()).roundToInt()
        // Height is 80% of the host's measured height minus one small padding, e.g. 1000 px with
        // 10 px padding gives 790.
        val dialogHeight = (mainLayout.measuredHeight * 0.80).roundToInt() - MPUtility.kDefaultInternalSmallPadding()
        val padding = MPUtility.kDefaultInternalSmallPadding()
        // Left offset is 0 and top offset is the small padding; gravity set afterwards centres the
        // view both ways.
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, padding, dialogWidth, dialogHeight)
        contentView.setFrameOfActivityView()
        //FIX POSITION
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
    }

    //----------- ACTIONS ----------
    override fun onSaveClicked() {
        // Save from the top bar is handed to the view, which holds the save logic.
        contentView.clickToSave()
    }

    /**
     * Closing from the top bar dismisses without calling didCancelCallBack, unlike the view's own
     * cancel path.
     */
    override fun onCloseDialog() {
        dismiss()
    }

}
