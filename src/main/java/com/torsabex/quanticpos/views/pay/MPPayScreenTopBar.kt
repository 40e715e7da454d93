/*
 * Builds the pay screen's top bar, which has a close icon on the left, a centred title, and a red
 * message to the right of the title saying whether cash or card is selected. Construction creates
 * the three text views, styles them and wires the close click. setFrameOfView places the views
 * using the bar's own layoutParams, so those must be assigned before any call that triggers
 * layout. setTitleForHeader and showCashOrCardSelectedText both update the message, and only the
 * cash and card cases lay the views out again.
 */
package com.torsabex.quanticpos.views.pay

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addSimpleBorderWithoutRippleEffect
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.utils.MPTheme
import java.lang.ref.WeakReference

class MPPayScreenTopBar(
    var ctx: Context,
    private val listeners: MPCommonTopBarDialogListener
) : MPBaseView(ctx) {

    interface MPCommonTopBarDialogListener {
        fun onPayScreenClose()
    }

    /**
     * The close click reaches the listener through this reference, and a click does nothing if
     * get() returns null.
     */
    private val listenerRef = WeakReference<MPCommonTopBarDialogListener>(listeners)

    private lateinit var btnMenu: AppCompatTextView
    private lateinit var lblTitle: AppCompatTextView
    private lateinit var lblMessage: AppCompatTextView

    init {
        initializeAllViews(ctx)
    }

    /**
     * Run this once, before designScreenUI and setDataForView, because both use the lateinit views
     * it creates.
     */
    fun initializeAllViews(cntxt: Context) {
        setBackgroundColor(MPTheme.offWhiteColor)
        btnMenu = AppCompatTextView(ctx)
        addView(btnMenu)
        lblTitle = AppCompatTextView(cntxt)
        addView(lblTitle)
        lblMessage = AppCompatTextView(cntxt)
        addView(lblMessage)
        designScreenUI()
        setDataForView()
    }

    fun designScreenUI() {
        // Button menu
        btnMenu.setTextColor(MPTheme.darkGrayColor)
        btnMenu.typeface = MPTheme.fontIcon
        btnMenu.setCustomTextSize(
            MPUtility.topBarDialogLeftIconTextSize
        )
        btnMenu.isAllCaps = false

        // Label title
        lblTitle.setTextColor(MPTheme.darkColor)
        lblTitle.typeface = MPTheme.regularFont
        lblTitle.gravity = Gravity.CENTER
        lblTitle.setCustomTextSize(
            R.dimen._12ssp
        )

        // Label message
        lblMessage.setTextColor(MPTheme.redColor)
        lblMessage.typeface = MPTheme.semiBoldFont
        lblMessage.gravity = Gravity.CENTER
        lblMessage.setCustomTextSize(
            R.dimen._12ssp
        )
        // Border
        addSimpleBorderWithoutRippleEffect(
            MPTheme.borderGrayColor2,
            borderWidth = customSizeDimens(R.dimen._1sdp).toInt() / 2
        )
        // Lets the bar handle touches itself, so they do not fall through to the views beneath it.
        isClickable = true
    }

    fun setDataForView() {
        btnMenu.text = ctx.getString(R.string.icon_cross)
        btnMenu.setOnClickListener {
            listenerRef.get()?.onPayScreenClose()
        }
    }

    /**
     * Changes only the title text and does not lay the views out again. The message is cleared
     * when there is no current order or when every check on it is closed, and it is kept
     * otherwise.
     */
    fun setTitleForHeader(titl: String) {
        lblTitle.text = titl
        val currentOrder: CBOrder? = MPAddOrderManager.getCurrentOrder()
        if (currentOrder != null) {
            // Once every check is closed, clear the pay type status
            if (MPAddOrderManager.isAllCheckClosed(currentOrder)) {
                showCashOrCardSelectedText(MPOrderPayType.NONE)
            }
        } else {
            showCashOrCardSelectedText(MPOrderPayType.NONE)
        }
    }

    /**
     * Sizes come from this bar's layoutParams. measure(0, 0) uses UNSPECIFIED specs, so each label
     * is measured at its natural size.
     */
    fun setFrameOfView() {
        val width = this.layoutParams.width
        val height = this.layoutParams.height

        // Close button
        btnMenu.measure(0, 0)
        btnMenu.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.centerOrigin(height, btnMenu.measuredHeight),
            btnMenu.measuredWidth,
            btnMenu.measuredHeight
        )

        // Label title
        lblTitle.measure(0, 0)
        val lblTitleX = MPUtility.centerOrigin(width, lblTitle.measuredWidth)
        lblTitle.layoutParams = MPUtility.getConstraintLayoutParam(
            lblTitleX,
            MPUtility.centerOrigin(height, lblTitle.measuredHeight),
            lblTitle.measuredWidth,
            lblTitle.measuredHeight
        )

        // Label message
        lblMessage.measure(0, 0)
        // The message gets the space to the right of the title, less two paddings. For example,
        // with a width of 800, a title at x 300 that is 200 wide, and a padding of 10, the width
        // is 800 - 300 - 200 - 20 = 280.
        val lblMessageWidth = width - lblTitleX - lblTitle.measuredWidth - MPUtility.kDefaultInternalSmallPadding() * 2
        // Measuring again with AT_MOST caps the message at that width, so long text wraps instead
        // of overflowing.
        lblMessage.measure(
            View.MeasureSpec.makeMeasureSpec(lblMessageWidth, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // Places the message one padding after the title's right edge, using the computed width
        // and no explicit height.
        lblMessage.layoutParams = MPUtility.getConstraintLayoutParam(
            lblTitleX + lblTitle.measuredWidth + MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.centerOrigin(height, lblMessage.measuredHeight),
            lblMessageWidth
        )
    }

    /**
     * Any pay type other than cash or card blanks the message without laying the views out again.
     */
    fun showCashOrCardSelectedText(payType: MPOrderPayType) {
        when (payType) {
            MPOrderPayType.CASH -> {
                lblMessage.text = "Cash is selected"
                setFrameOfView()
            }
            MPOrderPayType.CREDIT_CARD -> {
                lblMessage.text = "Card is selected"
                setFrameOfView()
            }
            else -> lblMessage.text = ""
        }
    }

    /**
     * The bar has a fixed height from MPUtility, whatever its labels contain.
     */
    fun getRequiredHeight(): Int {
        return MPUtility.screenTopBarHeight
    }
}
