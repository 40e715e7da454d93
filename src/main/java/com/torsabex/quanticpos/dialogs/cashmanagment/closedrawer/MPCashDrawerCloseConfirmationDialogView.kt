/*
 * Draws the close-drawer confirmation card by hand: a title, an expected-cash caption, the
 * formatted amount, and Yes/No buttons placed at explicit coordinates inside an MPBaseView.
 * Construction adds the children and styles them. setFrameOfActivityView later positions them from
 * the card's own layoutParams. setTitleForScreen fills in the text and lays out again, because
 * label sizes depend on the text. Yes and No both call the listener, with true and false.
 */
package com.torsabex.quanticpos.dialogs.cashmanagment.closedrawer

import android.content.Context
import android.content.res.ColorStateList
import androidx.cardview.widget.CardView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.utils.MPTheme

class MPCashDrawerCloseConfirmationDialogView(private val ctx: Context, private val listener: (accepted: Boolean) -> Unit): CardView(ctx) {

    //region Default Views
    private val contentView: MPBaseView = MPBaseView(ctx)
    /**
     * Only the title gets default text in designActivityView; the expected-cash value stays empty
     * until setTitleForScreen.
     */
    private val lblTitle = MaterialTextView(ctx)
    private val lblExpectedCashText = MaterialTextView(ctx)
    private val lblExpectedCashValue = MaterialTextView(ctx)
    private val btnYes = MaterialButton(ctx)
    private val btnNo = MaterialButton(ctx)
    //endregion

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        contentView.addView(lblTitle)
        contentView.addView(lblExpectedCashText)
        contentView.addView(lblExpectedCashValue)
        contentView.addView(btnYes)
        contentView.addView(btnNo)

        designActivityView()
        addView(contentView)
        isFocusable = true
        isFocusableInTouchMode = true
    }

    private fun designActivityView() {
        contentView.setBackgroundColor(MPTheme.whiteColor)
        lblTitle.text = localizedString(R.string.do_you_want_to_close_the_drawer)
        lblTitle.setTextColor(MPTheme.darkColor)
        lblTitle.typeface = MPTheme.mediumFont
        lblTitle.setCustomTextSize(R.dimen._8ssp)

        lblExpectedCashText.setTextColor(MPTheme.darkColor)
        lblExpectedCashText.typeface = MPTheme.mediumFont
        lblExpectedCashText.setCustomTextSize(R.dimen._14ssp)
        lblExpectedCashText.text = localizedString(R.string.expected_cash) + ":"

        lblExpectedCashValue.setTextColor(MPTheme.darkColor)
        lblExpectedCashValue.typeface = MPTheme.boldFont
        lblExpectedCashValue.setCustomTextSize(R.dimen._20ssp)

        btnYes.setTextColor(MPTheme.whiteColor)
        btnYes.typeface = MPTheme.regularFont
        // Zero insets remove MaterialButton's default vertical inset, so the measured height used
        // for layout matches the drawn button.
        btnYes.insetBottom = 0
        btnYes.cornerRadius = customSizeDimens(R.dimen._2sdp).toInt()
        btnYes.insetTop = 0
        btnYes.setPadding(MPUtility.kDefaultSidePadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultSidePadding(), MPUtility.kDefaultInternalSmallPadding())
        btnYes.setCustomTextSize(R.dimen._8ssp)
        btnYes.text = localizedString(R.string.yes)
        btnYes.backgroundTintList = ColorStateList.valueOf(MPTheme.primaryColor)
        // Neither button dismisses anything itself; closing is left to the listener.
        btnYes.setOnClickListener {
            listener(true)
        }

        btnNo.setTextColor(MPTheme.primaryColor)
        btnNo.typeface = MPTheme.regularFont
        btnNo.insetBottom = 0
        btnNo.insetTop = 0
        btnNo.cornerRadius = customSizeDimens(R.dimen._2sdp).toInt()
        btnNo.setPadding(MPUtility.kDefaultSidePadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultSidePadding(), MPUtility.kDefaultInternalSmallPadding())
        btnNo.strokeColor = ColorStateList.valueOf(MPTheme.primaryColor)
        btnNo.strokeWidth = MPUtility.kDefaultBorderWidth()
        btnNo.setCustomTextSize(R.dimen._8ssp)
        btnNo.text = localizedString(R.string.no)
        btnNo.backgroundTintList = ColorStateList.valueOf(MPTheme.whiteColor)
        btnNo.setOnClickListener {
            listener(false)
        }

        this.radius = customSizeDimens(R.dimen._4sdp)
        this.preventCornerOverlap = false
        // With useCompatPadding the card keeps padding for its shadow on every API level.
        this.useCompatPadding = true
    }

    /**
     * Must run only after the card's layoutParams have been assigned, as the dialog does, because
     * widths and heights are read from them. Each label is measured at its natural size, since
     * measure(0, 0) passes unspecified specs. yOrigin adds each height plus a gap, so the labels
     * stack from the top down.
     */
    fun setFrameOfActivityView(){
        val activityMainWidth = layoutParams.width
        val activityMainHeight = layoutParams.height
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, layoutParams.width, layoutParams.height)
        var yOrigin = MPUtility.kDefaultMediumPadding()
        lblTitle.measure(0, 0)
        // The x origin comes from MPUtility.centerOrigin, given the card width and the label's
        // measured width.
        lblTitle.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(activityMainWidth, lblTitle.measuredWidth), yOrigin, lblTitle.measuredWidth, lblTitle.measuredHeight)
        yOrigin += lblTitle.measuredHeight + MPUtility.kDefaultMediumPadding()

        lblExpectedCashText.measure(0, 0)
        lblExpectedCashText.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(activityMainWidth, lblExpectedCashText.measuredWidth), yOrigin, lblExpectedCashText.measuredWidth, lblExpectedCashText.measuredHeight)
        yOrigin += lblExpectedCashText.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding()

        lblExpectedCashValue.measure(0, 0)
        lblExpectedCashValue.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(activityMainWidth, lblExpectedCashValue.measuredWidth), yOrigin, lblExpectedCashValue.measuredWidth, lblExpectedCashValue.measuredHeight)
        yOrigin += lblExpectedCashValue.measuredHeight + MPUtility.kDefaultSidePadding()

        btnYes.measure(0, 0)
        // Yes ends a small padding left of the midpoint and No starts the same padding right of
        // it. With width 600, Yes 120 wide and padding 8, Yes spans 172 to 292 and No starts at
        // 308.
        btnYes.layoutParams = MPUtility.getConstraintLayoutParam((activityMainWidth / 2) - btnYes.measuredWidth - MPUtility.kDefaultInternalSmallPadding(), yOrigin, btnYes.measuredWidth, btnYes.measuredHeight)

        btnNo.measure(0, 0)
        btnNo.layoutParams = MPUtility.getConstraintLayoutParam((activityMainWidth / 2) + MPUtility.kDefaultInternalSmallPadding(), yOrigin, btnNo.measuredWidth, btnNo.measuredHeight)
    }

    /**
     * Adds up the same stack of paddings and heights that setFrameOfActivityView uses, plus a
     * bottom padding, with btnYes standing in for the button row; changing the layout steps means
     * changing this sum too.
     */
    fun getRequiredHeight(): Int {
        lblTitle.measure(0, 0)
        lblExpectedCashText.measure(0, 0)
        lblExpectedCashValue.measure(0, 0)
        btnYes.measure(0, 0)
        return MPUtility.kDefaultMediumPadding() + lblTitle.measuredHeight + MPUtility.kDefaultMediumPadding() + lblExpectedCashText.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding()+ lblExpectedCashValue.measuredHeight + MPUtility.kDefaultSidePadding() + btnYes.measuredHeight + MPUtility.kDefaultInternalMediumPadding()
    }

    /**
     * Replaces the default title text and formats the amount with getAmountWithCurrency. It then
     * repeats the layout, because the new text changes the measured sizes and the positions
     * derived from them.
     */
    fun setTitleForScreen(titl: String, expectedCash: Double){
        lblTitle.text = titl
        lblExpectedCashValue.text = getAmountWithCurrency(expectedCash)
        setFrameOfActivityView()
    }
}
