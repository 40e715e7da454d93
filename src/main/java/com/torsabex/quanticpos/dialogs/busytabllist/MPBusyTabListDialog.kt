/*
 * Shows the list of busy tabs in a modal dialog. onCreate builds a background frame, puts a
 * MPBusyTabListDialogView inside it, sizes that view, and finally asks the view to load tabs for
 * the given service area and order. When a row is picked, the dialog dismisses itself first and
 * then passes the chosen order to didUpdateCallBack. Closing from the top bar hides the keyboard
 * and dismisses without calling the callback.
 */
package com.torsabex.quanticpos.dialogs.busytabllist

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.hideKeyboard
import com.torsabex.quanticpos.model.cbmodels.CBOrder

class MPBusyTabListDialog(private val serviceAreaID: String, private val currentOrderID: String, private val ctx : Context, private val didUpdateCallBack: ((CBOrder?) -> Unit)) : MPBaseDialog(ctx), CommonListeners,
    MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var mainLayout : FrameLayout
    private lateinit var contentView: MPBusyTabListDialogView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // The view calls this lambda only with a non-null order. Dismissing before invoking means
        // the caller's code runs after the dialog is gone.
        contentView = MPBusyTabListDialogView(ctx , { cbOrder ->
            dismiss()
            didUpdateCallBack.invoke(cbOrder)
        } , this)

        setContentView(mainLayout)
        mainLayout.addView(contentView)

        // This runs after addView because it replaces contentView's layoutParams. Loading runs
        // after it because setFrameOfActivityView is what installs the list adapter.
        this.setFrameOfView()
        contentView.fetchDataToDisplay(serviceAreaID, currentOrderID)
    }

    private fun setFrameOfView(){

        // The width is 40% of the frame's measured width, so a 2000 px frame gives 800 px. The
        // height uses the shared dialog ratio: with a 1200 px frame and a ratio of 0.8 it is 960
        // px, less the status bar height.
        val width: Int = (mainLayout.measuredWidth.toFloat() * 0.4f).toInt()
        val height: Int = (mainLayout.measuredHeight.toFloat() * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0,0,width,height - MPUtility.screenStatusBarHeight)
        // Centering puts the content in the middle of mainLayout. setFrameOfActivityView then
        // reads the width and height set here to lay out its children.
        val layoutParams: FrameLayout.LayoutParams = contentView.layoutParams as FrameLayout.LayoutParams
        layoutParams.gravity = Gravity.CENTER
        contentView.setFrameOfActivityView()
    }

    /**
     * The top bar's close action ends up here.
     */
    override fun onCloseDialog() {
        hideKeyboard(ctx)
        this.dismiss()
    }
}
