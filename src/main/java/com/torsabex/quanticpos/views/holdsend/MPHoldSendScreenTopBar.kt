/*
 * Draws the top bar of the hold and send screen: a close icon on the left, a centred title and a
 * red message to the title's right. The message reports whether cash or card is selected. A close
 * tap is passed to the listener through a weak reference. Layout is done by hand in
 * setFrameOfView, which reads this view's layoutParams, so a caller must set them first. Because
 * the message width depends on its text, the cash and card cases call setFrameOfView again after
 * setting the text.
 */
package com.torsabex.quanticpos.views.holdsend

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
import com.torsabex.quanticpos.utils.MPTheme
import java.lang.ref.WeakReference

class MPHoldSendScreenTopBar(
    ctx: Context,
    private val listeners: MPCommonTopBarDialogListener
) : MPBaseView(ctx) {
    private lateinit var btnMenu: AppCompatTextView
    private lateinit var lblTitle: AppCompatTextView
    private lateinit var lblMessage: AppCompatTextView
    var ctx: Context = ctx
    /**
     * The click handler reads the listener through this weak reference, so a close tap does
     * nothing once the listener has been collected.
     */
    private val listenerRef: WeakReference<MPCommonTopBarDialogListener> = WeakReference(listeners)

    init {
        initializeAllViews(this.ctx)
    }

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
        btnMenu.setTextColor(MPTheme.darkGrayColor)
        btnMenu.setTypeface(MPTheme.getFontIcon())
        btnMenu.setCustomTextSize(MPUtility.topBarDialogLeftIconTextSize)
        btnMenu.setAllCaps(false)

        lblTitle.setTextColor(MPTheme.darkColor)
        lblTitle.setTypeface(MPTheme.getRegularFont())
        lblTitle.setGravity(Gravity.CENTER)
        lblTitle.setCustomTextSize(R.dimen._12ssp)

        lblMessage.setTextColor(MPTheme.redColor)
        lblMessage.setTypeface(MPTheme.getSemiBoldFont())
        lblMessage.setGravity(Gravity.CENTER)
        lblMessage.setCustomTextSize(R.dimen._12ssp)

        addSimpleBorderWithoutRippleEffect(MPTheme.borderGrayColor2, bottom = customSizeDimens(R.dimen._1sdp).toInt() / 2)
        setClickable(true)
    }

    fun setDataForView() {
        btnMenu.setText(ctx.getString(R.string.icon_cross))

        btnMenu.setOnClickListener {
            val listener = listenerRef.get()
            listener?.onHoldSendScreenClose()
        }
    }

    /**
     * The message is cleared when there is no current order or all of its checks are closed.
     * Otherwise it keeps whatever pay type text it had.
     */
    fun setTitleForHeader(titl: String) {
        lblTitle.setText(titl)
        val currentOrder = MPAddOrderManager.currentOrder
        if (currentOrder != null) {
            if (MPAddOrderManager.isAllCheckClosed(currentOrder)) {
                showCashOrCardSelectedText(MPOrderPayType.NONE)
            }
        } else showCashOrCardSelectedText(MPOrderPayType.NONE)
    }

    /**
     * The close icon sits at the small padding from the left, and the title is centred across the
     * full width. The message gets the space to the right of the title, minus one padding on each
     * side, measured AT_MOST that width. For example, if the title starts at x 300 with width 200,
     * the width is 800 and the padding is 8, then calcWidth is 800 - 300 - 200 - 16 = 284 and the
     * message starts at 508.
     */
    fun setFrameOfView() {
        val width = this.getLayoutParams().width
        val height = this.getLayoutParams().height

        btnMenu.measure(0, 0)
        btnMenu.setLayoutParams(MPUtility.getConstraintLayoutParam(MPUtility.kDefaultInternalSmallPadding(), MPUtility.centerOrigin(height, btnMenu.getMeasuredHeight()), btnMenu.getMeasuredWidth(), btnMenu.getMeasuredHeight()))

        lblTitle.measure(0, 0)
        var x = MPUtility.centerOrigin(width, lblTitle.getMeasuredWidth())
        lblTitle.setLayoutParams(MPUtility.getConstraintLayoutParam(x, MPUtility.centerOrigin(height, lblTitle.getMeasuredHeight()), lblTitle.getMeasuredWidth(), lblTitle.getMeasuredHeight()))

        lblMessage.measure(0, 0)
        val calcWidth = width - x - lblTitle.getMeasuredWidth() - (2 * MPUtility.kDefaultInternalSmallPadding())
        lblMessage.measure(View.MeasureSpec.makeMeasureSpec(calcWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        x += lblTitle.getMeasuredWidth() + MPUtility.kDefaultInternalSmallPadding()
        lblMessage.setLayoutParams(MPUtility.getConstraintLayoutParam(x, MPUtility.centerOrigin(height, lblMessage.getMeasuredHeight()), calcWidth))
    }

    /**
     * Cash and card each set their text and then lay the bar out again so the message is measured
     * with its new text. Any other pay type clears the text without a new layout.
     */
    fun showCashOrCardSelectedText(payType: MPOrderPayType) {
        when (payType) {
            MPOrderPayType.CASH -> {
                lblMessage.setText("Cash is selected");run {
                    setFrameOfView()
                }
            }
            MPOrderPayType.CREDIT_CARD -> {
                lblMessage.setText("Card is selected");run {
                    setFrameOfView()
                }
            }
            else -> {
                lblMessage.setText("")
            }
        }
    }

    public interface MPCommonTopBarDialogListener {
        fun onHoldSendScreenClose()
    }

    /**
     * The height is the fixed screen top bar height from MPUtility, whatever the content is.
     */
    fun getRequiredHeight(): Int {
        return MPUtility.getScreenTopBarHeight()
    }
}
