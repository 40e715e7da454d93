/*
 * Shows a yes/no confirmation dialog. On creation it builds a transparent frame layout, adds an
 * MPConfirmView that reports its button and back events to this dialog, sizes the view, and fills
 * in its texts. Each event closes the dialog, and only the positive choice is passed on to the
 * caller's listeners.
 */
package com.torsabex.quanticpos.dialogs.confirmation

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Window
import android.widget.FrameLayout

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.MPUtility

class MPConfirmDialog (private val positiveTxt: String = localizedString(R.string.yes),
                             private val negativeTxt: String = localizedString(R.string.no),
                             private val message: String = localizedString(R.string.confirm), private val title: String = "",
                             private val ctx: Context, private val listeners: CommonListeners)
    : MPBaseDialog(ctx), CommonListeners {

    /// Create Dialog view
    private var contentView: MPConfirmView? = null

    /// Parent Layout
    private lateinit var mainLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android requires window features to be requested before content is set, so this has to
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        /*Create Layout*/
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)

        /// Create Confirm view
        contentView = MPConfirmView(ctx, this)

        /*Make parent layout background transparent*/
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        /*Set parent layout as dialog's content view*/
        setContentView(mainLayout)

        /*Add contentView View as child of main layout*/
        mainLayout.addView(contentView)

        // The view has to be attached to mainLayout before its layout params are replaced, and the
        // texts are applied only after its frame is set.
        setFrameOfView()
        contentView?.updateUI(positiveTxt, negativeTxt, message, title)
    }

    /*Set frame of contentView*/
    private fun setFrameOfView() {
        // The width is 35% of the parent's measured width, so a 1000 px parent gives 350 px.
        val contentViewWidth = (mainLayout.measuredWidth * 0.35f).toInt()
        val contentViewHeight = (mainLayout.measuredHeight * MPUtility.kDefaultSmallHeightRatioForDialog()).toInt()

        contentView?.layoutParams = MPUtility.getFrameLayoutParam(0, 0, contentViewWidth, contentViewHeight)

        /*Now set frame of child views of contentView*/
        contentView?.setFrameOfActivityView()
    }

    /**
     * This only dismisses the dialog, so the caller is not told about a negative choice or a back
     * press.
     */
    override fun onNegative() {
        this.dismiss()
    }

    /**
     * The dialog is dismissed before the caller's callback runs.
     */
    override fun onPositive() {
        this.dismiss()
        listeners.onPositive()
    }

    override fun onBackClicked() {
        this.dismiss()
    }

}
