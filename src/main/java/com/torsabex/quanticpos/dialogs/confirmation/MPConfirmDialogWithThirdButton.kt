/*
 * Shows a confirmation dialog with a third "mark to go" button. It has the same build order as the
 * two-button dialog: a transparent frame layout, an MSConfirmationDialogView that reports its
 * events to this dialog, a centered frame, then the texts. The positive, negative and mark-to-go
 * choices each dismiss the dialog first and then call the matching method on the caller's
 * ConfirmationListeners. Back only dismisses.
 */
package com.torsabex.quanticpos.dialogs.confirmation

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.widget.FrameLayout

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.ConfirmationListeners
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.dialogs.smallcomfirmation.MSConfirmationDialogView
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.MPUtility

class MPConfirmDialogWithThirdButton(private val positiveTxt: String = localizedString(R.string.yes),
                       private val negativeTxt: String = localizedString(R.string.no),
                       private val thirdButtonTxt: String = localizedString(R.string.mark_togo),
                       private val message: String = localizedString(R.string.confirm), private val title: String = "",
                       private val ctx: Context, val listeners: ConfirmationListeners)
    : MPBaseDialog(ctx), ConfirmationListeners {

    /// Create Dialog view
    private lateinit var contentView: MSConfirmationDialogView

    /// Parent Layout
    private lateinit var mainLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must be called before setContentView, because Android rejects feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        /*Create Layout*/
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)

        /// Create Confirm view
        contentView = MSConfirmationDialogView(ctx, this)

        /*Make parent layout background transparent*/
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        /*Set parent layout as dialog's content view*/
        setContentView(mainLayout)

        /*Add contentView View as child of main layout*/
        mainLayout.addView(contentView)

        setFrameOfView()

        // The view takes the title before the message, which is the reverse of the constructor's
        // order, so take care with argument order here.
        contentView.updateUI(positiveTxt, negativeTxt, thirdButtonTxt, title, message)
    }

    /*Set frame of contentView*/
    private fun setFrameOfView() {
        // The width comes from a dimension resource rather than the parent's size. No height is
        // passed, so the height is whatever getFrameLayoutParam supplies by default.
        val widthOfView = customSizeDimens(R.dimen._140sdp).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, widthOfView)
        // The safe cast means gravity is set only when the params really are FrameLayout params.
        // Otherwise the view is not centered.
        val params = contentView.layoutParams as? FrameLayout.LayoutParams
        params?.gravity = Gravity.CENTER

        /*Now set frame of child views of contentView*/
        contentView.setFrameOfActivityView()
    }

    override fun onNegative() {
        this.dismiss()
        listeners.onNegative()
    }

    override fun onPositive() {
        this.dismiss()
        listeners.onPositive()
    }

    override fun onMarkToGo() {
        this.dismiss()
        listeners.onMarkToGo()
    }

    /**
     * Back closes the dialog without calling any of the caller's listeners.
     */
    override fun onBackClicked() {
        this.dismiss()
    }
}
