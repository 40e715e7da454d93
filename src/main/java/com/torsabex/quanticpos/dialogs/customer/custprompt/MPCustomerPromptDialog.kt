/*
 * Hosts MPCustomerPromptDialogView inside a transparent frame and wires its top bar to this
 * dialog, so Save asks the view to validate its fields and Close dismisses the dialog. When the
 * view reports a result, the dialog dismisses itself before passing the phone number, first name,
 * last name and optional customer to listener.
 */
package com.torsabex.quanticpos.dialogs.customer.custprompt

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBCustomer

class MPCustomerPromptDialog(private val ctx: Context,
                             private val listener: (phoneNumber: String, firstName: String, lastName: String, customer: CBCustomer?) -> Unit
) : MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    //UI
    private lateinit var mainLayout: FrameLayout
    private lateinit var contentView: MPCustomerPromptDialogView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)

        contentView = MPCustomerPromptDialogView(ctx, { phone, first, last, customer ->
            dismiss()
            listener(phone, first, last, customer)
        }, this)

        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)

        mainLayout.addView(contentView)

        setFrameOfView()
    }

    private fun setFrameOfView() {
        val width = mainLayout.measuredWidth
        val height = mainLayout.measuredHeight

        // The content is 54 percent of the frame's measured width, so a 1000-pixel frame gives a
        // 540-pixel view, centered with a small top margin.
        val dialogWidth = (width * 0.54f).toInt()
        val dialogHeight = (height * MPUtility.kDefaultSmallHeightRatioForDialog()).toInt()

        //Content View
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, dialogWidth)
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        (contentView.layoutParams as FrameLayout.LayoutParams).topMargin = MPUtility.kDefaultExtraSmallPadding()
        contentView.setFrameOfActivityView()
    }

    override fun onSaveClicked() {
        contentView.validateFields()
    }

    override fun onCloseDialog() {
        dismiss()
    }

}
