/*
 * Shows a small dialog window without a title that hosts one message card. The dialog passes
 * itself to the card as the listener, so a button tap reaches onPositive. onPositive closes the
 * dialog and then forwards the tap to the optional external listeners.
 */
package com.torsabex.quanticpos.dialogs.smallmessage

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.widget.FrameLayout
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.localizedString

class MPSMessageDialog(private val positiveTxt: String = localizedString(R.string.ok), private val title: String = "",
                       private val message: String = "", ctx: Context,val listeners: CommonListeners? = null) : MPBaseDialog(ctx), CommonListeners {

    private lateinit var mainLayout: FrameLayout
    private lateinit var contentView: MPSMessageDialogView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This has to run before setContentView below, because window features can't be requested
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = MPSMessageDialogView(context, this)

        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        mainLayout.addView(contentView)

        // This runs after addView and before updateUI, because updateUI re-lays out the card from
        // the params set here.
        setFrameOfView()
        contentView.updateUI(positiveTxt, title,message)
    }

    private fun setFrameOfView() {
        val height = customSizeDimens(R.dimen._120sdp).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, height)
        (contentView.layoutParams as? FrameLayout.LayoutParams)?.gravity = Gravity.CENTER
        contentView.setFrameOfActivityView()
    }


    /**
     * Negative and back only dismiss the dialog. Only onPositive notifies the external listeners.
     */
    override fun onNegative() {
        this.dismiss()
    }

    override fun onPositive() {
        this.dismiss()
        listeners?.onPositive()
    }

    override fun onBackClicked() {
        this.dismiss()
    }


}
