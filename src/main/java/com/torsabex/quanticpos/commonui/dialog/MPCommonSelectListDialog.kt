/*
 * Shows a dialog with a transparent full frame and centers a select-list content view in it, sized
 * from ratios of the frame's measured size. The dialog passes itself as both the item listener and
 * the top-bar listener, so selection, save and close events come back here first. Selection and a
 * skip-enabled save are passed on to the caller's listener, while close only hides the keyboard
 * and dismisses. In onCreate, the content is added and given its title message before its frame is
 * computed.
 */
package com.torsabex.quanticpos.commonui.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.hideKeyboard
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPMultiSelectDM

class MPCommonSelectListDialog(
    private val list:ArrayList<MPMultiSelectDM>,
    private val title:String,
    private val ctx: Context,
    private val titleMessage:String ="",
    private val listener: CommonListeners
):MPBaseDialog(ctx),CommonListeners,MPCommonDialogTopBar.MPCommonTopBarDialogListener {
    private lateinit var contentView : MPCommonSelectListDialogView
    private lateinit var mainLayout : FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView (context)
        // -1 means no row is preselected, and this dialog takes the content's callbacks.
        contentView = MPCommonSelectListDialogView(list,title,ctx,-1,this,this)
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        contentView.setTitleMessage(titleMessage)
        setFrameOfView()
    }
    private fun setFrameOfView() {
        // Width and height are fractions of the frame's measured size; with a ratio of 0.5 and a
        // frame 1000 wide, the width is 500. The status bar height is then taken off the height.
        val requiredWidth = (mainLayout.measuredWidth * MPUtility.kDefaultMediumWidthRatioForDialog2()).toInt()
        val requiredHeight = (mainLayout.measuredHeight * MPUtility.kDefaultMediumHeightRatioForDialog()).toInt()

        contentView.layoutParams = MPUtility.getFrameLayoutParam(
            0,
            MPUtility.kDefaultExtraSmallPadding(),
            requiredWidth,
            requiredHeight - MPUtility.getScreenStatusBarHeight()
        )

        // Gravity is set on the params object that was just assigned, so the content sits in the
        // centre of the frame.
        val layoutParams = contentView.layoutParams as FrameLayout.LayoutParams
        layoutParams.gravity = Gravity.CENTER

        contentView.setFrameOfActivityView()
    }

    override fun onSingleItemSelect(model: MPMultiSelectDM) {
        // The dialog stays visible for 100 ms on the main looper, then is dismissed before the
        // caller hears of the selection.
        Handler(Looper.getMainLooper()).postDelayed({
            dismiss()
            listener.onSingleItemSelect(model)
        }, 100)
    }

    override fun onSaveClicked() {
        // Save does something only when the first item has showSkip set to true; an empty list
        // gives null here, so nothing happens.
        if (list.getOrNull(0)?.showSkip == true){
            dismiss()
            listener.onNegative()
        }
    }

    override fun onCloseDialog() {
        // The keyboard is hidden before dismissing, and the close is not passed on to the caller's
        // listener.
        ctx.hideKeyboard()
        dismiss()
    }
}
