/*
 * Card view that holds a top bar, a label and a read-only amount field. Tapping the field opens
 * the shared amount-pad dialog, and the entered amount is written into the field and sent to the
 * callback as a string. Children are created and styled in init but positioned only when
 * setFrameOfActivityView is called, after the owner has set this card's layout params. Layout
 * stacks the children top to bottom using a running y offset.
 */
package com.torsabex.quanticpos.dialogs.cashmanagment.pinsettill

import android.content.Context
import android.text.InputType

import androidx.cardview.widget.CardView

import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.utils.MPTheme

class MPPinSetTillDialogView(
    private val ctx: Context,
    private val callback: ((String) -> Unit),
    private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : CardView(ctx) {

    /**
     * lateinit because it needs topBarListener and is created in initializeAllView rather than at
     * declaration.
     */
    private lateinit var vwTopBar: MPCommonDialogTopBar
    private val lblSetTill: MaterialTextView = MaterialTextView(this.ctx)
    private val txtVwAmount: MPIconTextField = MPIconTextField(this.ctx)
    private val contentViewMain: MPBaseView = MPBaseView(this.ctx)
    /**
     * Runs after the property initializers above, so the label, field and container already exist
     * when they are added.
     */
    init {
        this.initializeAllView()
    }

    private fun initializeAllView() {

        this.vwTopBar = MPCommonDialogTopBar(this.ctx, this.topBarListener)
        this.contentViewMain.addView(this.vwTopBar)
        this.contentViewMain.addView(this.lblSetTill)
        this.contentViewMain.addView(this.txtVwAmount)
        // Children are added to contentViewMain, which is the card's only direct child, so its
        // params set the usable area.
        this.addView(this.contentViewMain)

        this.designActivityView()
    }

    private fun designActivityView() {

        this.vwTopBar.setTitleForHeader(localizedString(R.string.set_till_amount), localizedString(R.string.apply))

        this.lblSetTill.typeface = MPTheme.regularFont
        this.lblSetTill.setCustomTextSize(R.dimen._8ssp)
        this.lblSetTill.setTextColor(MPTheme.darkColor)
        this.lblSetTill.text = localizedString(R.string.set_till)


        // Typing is disabled below, so this input type only describes the field; values arrive
        // from the amount pad.
        this.txtVwAmount.editText.inputType = (InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        this.txtVwAmount.setRightText(localizedString(R.string.icon_edit_pencil))
        this.txtVwAmount.setRightSideTextSize(R.dimen._9ssp)
        this.txtVwAmount.showRightSideIcon()
        this.txtVwAmount.hideFloatingLabel()
        this.txtVwAmount.editText.isClickable = true
        this.txtVwAmount.editText.hint = localizedString(R.string.enter_amount)
        this.txtVwAmount.editText.setCustomTextSize(R.dimen._9ssp)
        // With focus turned off, a tap reaches the click listener instead of opening a keyboard.
        this.txtVwAmount.editText.isFocusableInTouchMode = false
        this.txtVwAmount.editText.isFocusable = false
        this.txtVwAmount.setRightSideTextColor(MPTheme.darkGrayColor)

        this.txtVwAmount.editText.setOnClickListener {
            MPDialogManager.showAmountEnterDialog(localizedString(R.string.enter_amount), object : AmountListener {
                override fun onAmountEnter(amount: Double) {
                    // The Double is formatted by Kotlin's toString, so 25 becomes "25.0"; the same
                    // string fills the field and goes to callback, which in MPPinSetTillDialog
                    // also dismisses that dialog.
                    txtVwAmount.text = amount.toString()
                    callback(amount.toString())
                }
            }, MPAmountPadType.NUMBERDECIMAL)
        }
        this.contentViewMain.isFocusable = true
        this.contentViewMain.isFocusableInTouchMode = true


        this.setCardBackgroundColor(MPTheme.whiteColor)
        this.radius = MPUtility.dialogCornerRadius
        this.useCompatPadding = true
        this.cardElevation = 3f

    }

    /**
     * Requires layoutParams to be set with explicit pixel sizes first, since both dimensions are
     * read from them.
     */
    fun setFrameOfActivityView() {

        val width: Int = this.layoutParams.width
        val height: Int = this.layoutParams.height

        this.contentViewMain.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)

        // measure(0, 0) uses unspecified specs so the bar reports its natural size; its
        // requiredHeight then fixes its height.
        this.vwTopBar.measure(0, 0)
        this.vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, vwTopBar.requiredHeight)
        this.vwTopBar.setFrameOfView()
        // startY is the top of the next row; for a 60 px bar and 8 px internal padding, the label
        // sits at y = 76.
        var startY: Int = this.vwTopBar.requiredHeight + MPUtility.kDefaultInternalMediumPadding() * 2

        this.lblSetTill.measure(0,0)
        this.lblSetTill.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultMediumPadding(), startY,this.lblSetTill.measuredWidth,this.lblSetTill.measuredHeight)
        // The field starts below the label plus a small gap.
        startY += this.lblSetTill.measuredHeight + MPUtility.kDefaultInternalSmallPadding()

        this.txtVwAmount.measure(0,0)
        // Field height comes from a dimension resource rather than the measured size.
        val txtHeight: Int = customSizeDimens(R.dimen._18sdp).toInt()
        // Width leaves medium padding on both sides: a 500 px card with 16 px padding gives a 468
        // px field starting at x = 16.
        this.txtVwAmount.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultMediumPadding(), startY, width - MPUtility.kDefaultMediumPadding() * 2, txtHeight)
        this.txtVwAmount.setFrameOfView()

    }
}
