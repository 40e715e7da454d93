/*
 * Shows a modal text-entry dialog. It places an MPEnterTextDialogView in a transparent frame,
 * sizes and centers it, then fills it with the constructor's input type, button text, title,
 * preset text, hint and optional copy options. The dialog listens both to the view and to its top
 * bar. A submitted text dismisses the dialog and goes on to the caller's listeners, while close
 * and back only dismiss it.
 */
package com.torsabex.quanticpos.dialogs.entertext

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.Window
import android.widget.FrameLayout
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.localizedString

class MPEnterTextDialog(
    private val inputType: Int = InputType.TYPE_CLASS_TEXT,
    private val positiveTxt: String = localizedString(R.string.submit),
    private val title: String = "",
    private val hint: String = localizedString(R.string.enter_here),
    private val preText: String = "",
    private val nameCopyOptions: MPItemNameCopyOptions? = null,
    ctx: Context,
    val listeners: CommonListeners
) : MPBaseDialog(ctx), CommonListeners, MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var mainLayout: FrameLayout
    private lateinit var contentView: MPEnterTextDialogView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)

        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // The dialog passes itself twice, once as the CommonListeners that receives entered text
        // and once as the top-bar listener for save, close and back.
        contentView = MPEnterTextDialogView(context, this /* CommonListeners */, this /* dialogListener */)

        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        mainLayout.addView(contentView)

        setFrameOfView()
        contentView.updateUI(inputType, positiveTxt, title, preText, hint, nameCopyOptions)
    }

    private fun setFrameOfView() {
        // Height is 30% of the frame's measured height, or 40% when copy options are present, so a
        // 1000 px frame gives 300 or 400 px.
        val dialogWidth = (mainLayout.measuredWidth * MPUtility.kDefaultMediumWidthRatioForDialog()).toInt()
        var dialogHeight = (mainLayout.measuredHeight * 0.3f).toInt()

        if (nameCopyOptions != null) {
            dialogHeight = (mainLayout.measuredHeight * 0.4f).toInt()
        }

        contentView.layoutParams = MPUtility.getFrameLayoutParam(
            0,
            MPUtility.kDefaultExtraSmallPadding(),
            dialogWidth,
            dialogHeight
        )

        (contentView.layoutParams as? FrameLayout.LayoutParams)?.gravity = Gravity.CENTER
        contentView.setFrameOfActivityView()
    }

    override fun onItemSelect(position: Int, text: String) {
        MPUtility.hideKeyboard(contentView)
        dismiss()
        // Whatever position the view reports is dropped, so the caller always receives 0 with the
        // text, after the dialog has been dismissed.
        listeners.onItemSelect(0, text)
    }

    override fun onCloseDialog() {
        MPUtility.hideKeyboard(contentView)
        dismiss()
    }

    /**
     * Save hides the keyboard and hands completion to the view, and the dialog does not dismiss
     * itself here.
     */
    override fun onSaveClicked() {
        MPUtility.hideKeyboard(contentView)
        contentView.clickToDone()
    }

    override fun onBackClicked() {
        MPUtility.hideKeyboard(contentView)
        dismiss()
    }
}
