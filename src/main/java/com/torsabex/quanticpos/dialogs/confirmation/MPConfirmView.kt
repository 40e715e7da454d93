/*
 * Builds a card-style confirmation view: a top bar, a justified message and two buttons inside one
 * MPBaseView, with button taps passed to the given CommonListeners. The constructor creates and
 * styles the children. updateUI then sets the texts and calls setFrameOfActivityView, which
 * positions every child from this card's own layoutParams width and height. Those layoutParams
 * must therefore be set before either method runs. Button placement waits in a posted block until
 * the message has been laid out.
 */
package com.torsabex.quanticpos.dialogs.confirmation

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Paint
import android.util.TypedValue
import android.view.Gravity
import androidx.cardview.widget.CardView
import com.google.android.material.button.MaterialButton
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.justifytextview.JustifiedTextView
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme
import kotlin.math.roundToInt

class MPConfirmView(var ctx: Context, private val listeners: CommonListeners) : CardView(ctx) {

    /**
     * Single direct child of the card; every other child view is added to this container, not to
     * the card.
     */
    private val contentView = MPBaseView(ctx)
    private lateinit var vwTopBar: MPConfirmTopBar
    private lateinit var tvMessage: JustifiedTextView
    private lateinit var btnSubmit: MaterialButton
    private lateinit var btnCancel: MaterialButton


    init {
        initializeAllView()
    }

    /**
     * All four lateinit fields are assigned here before designActivityView reads them; calling it
     * earlier would throw UninitializedPropertyAccessException.
     */
    private fun initializeAllView() {
        vwTopBar = MPConfirmTopBar(ctx,listeners)
        contentView.addView(vwTopBar)

        tvMessage = JustifiedTextView(ctx)
        contentView.addView(tvMessage)

        btnSubmit = MaterialButton(ctx)
        contentView.addView(btnSubmit)

        btnCancel = MaterialButton(ctx)
        contentView.addView(btnCancel)

        addView(contentView)
        designActivityView()
    }

    private fun designActivityView() {
        this.radius = customSizeDimens(R.dimen._4sdp)
        this.preventCornerOverlap = false
        this.useCompatPadding = true
        this.setCardBackgroundColor(MPTheme.whiteColor)
        this.contentView.setBackgroundColor(MPTheme.whiteColor)


        // Header and message start empty and get their real text from updateUI.
        vwTopBar.setTitleForHeader("")
        tvMessage.setTextColor(MPTheme.darkColor)
        tvMessage.setText("")
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18f)
        tvMessage.setAlignment(Paint.Align.LEFT)
        tvMessage.setTypeFace(MPTheme.mediumFont)
        tvMessage.setPadding(MPUtility.kDefaultMediumPadding(),0,MPUtility.kDefaultMediumPadding(),0)

        btnCancel.setTextColor(MPTheme.whiteColor)
        btnCancel.backgroundTintList = ColorStateList.valueOf(MPTheme.redColor)
        btnCancel.typeface = MPTheme.regularFont
        btnCancel.setCustomTextSize(R.dimen._8ssp)
        btnCancel.insetBottom = 0
        btnCancel.insetTop = 0
        // These labels are placeholders; updateUI overwrites both with positiveTxt and
        // negativeTxt.
        btnCancel.text = ctx.getString(R.string.cancel)
        btnCancel.gravity = Gravity.CENTER
        btnCancel.setPadding(0,MPUtility.kDefaultInternalSmallPadding(),0, MPUtility.kDefaultInternalSmallPadding())

        btnSubmit.setTextColor(MPTheme.whiteColor)
        btnSubmit.backgroundTintList = ColorStateList.valueOf(MPTheme.highlightColor)
        btnSubmit.typeface = MPTheme.regularFont
        btnSubmit.setCustomTextSize(R.dimen._8ssp)
        btnSubmit.insetBottom = 0
        btnSubmit.insetTop = 0
        btnSubmit.text = ctx.getString(R.string.submit)
        btnSubmit.gravity = Gravity.CENTER
        btnSubmit.setPadding(0,MPUtility.kDefaultInternalSmallPadding(),0, MPUtility.kDefaultInternalSmallPadding())

        // Cancel maps to onNegative and submit to onPositive; the view itself neither dismisses
        // nor hides on tap.
        btnCancel.setOnClickListener {
            listeners.onNegative()
        }

        btnSubmit.setOnClickListener {
            listeners.onPositive()
        }

    }

    /**
     * Reads layoutParams directly, so it needs layoutParams assigned first or it throws.
     */
    fun setFrameOfActivityView() {
        val viewWidth = layoutParams.width
        val viewHeight = layoutParams.height

        // A measure spec of 0 is UNSPECIFIED with size 0, so each child reports its preferred
        // size; the buttons' measuredHeight used below comes from here.
        vwTopBar.measure(0,0)
        btnSubmit.measure(0,0)
        btnCancel.measure(0,0)
        tvMessage.measure(0,0)

        contentView.layoutParams = MPUtility.getFrameLayoutParam(0,0,viewWidth, viewHeight)
        var updatedTopPosition = MPUtility.getScreenStatusBarHeight()
        // The top bar starts below the status bar, and its height is its required height minus the
        // status bar height.
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0,updatedTopPosition,viewWidth,vwTopBar.getRequiredHeight() - MPUtility.getScreenStatusBarHeight())
        vwTopBar.setFrameOfView()

        // The message's top sits at 40% of the height left after the bar and the status bar: for
        // viewHeight 1000, required height 200 and status bar 50, it is 0.40 × 750 = 300.
        updatedTopPosition = (0.40 * (viewHeight - vwTopBar.getRequiredHeight() - MPUtility.getScreenStatusBarHeight())).roundToInt()
        tvMessage.layoutParams = MPUtility.getConstraintLayoutParam(0,updatedTopPosition,viewWidth)

        // Buttons are placed once the message has been laid out and its height is known
        tvMessage.post {
            updatedTopPosition += tvMessage.measuredViewHeight
            // Three paddings (left, middle, right) are removed and the rest is split in two: for
            // width 600 and padding 20, each button is 270.
            val buttonWidth = ((viewWidth - (MPUtility.kDefaultMediumPadding() * 3)) / 2)
            btnCancel.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultMediumPadding(),updatedTopPosition,buttonWidth,btnCancel.measuredHeight)
            // Submit starts after padding, cancel's width and cancel's marginStart if it has one:
            // with the example above and a marginStart of 20, that is 20 + 270 + 20 = 310.
            val leftCancelButtonPosition = (MPUtility.kDefaultMediumPadding() + buttonWidth + (btnCancel.layoutParams.run { if (this is MarginLayoutParams) this.marginStart else 0 }))
            btnSubmit.layoutParams = MPUtility.getConstraintLayoutParam(leftCancelButtonPosition,updatedTopPosition,buttonWidth,btnSubmit.measuredHeight)

        }
    }

    fun updateUI(positiveTxt: String = localizedString(R.string.yes),
                 negativeTxt: String = localizedString(R.string.no),
                 message: String = localizedString(R.string.confirm),
                 title: String = "") {

        vwTopBar.setTitleForHeader(title)
        btnSubmit.text = positiveTxt
        btnCancel.text = negativeTxt
        tvMessage.setText(message)
        // Layout is recomputed because new message text can change the message height, which in
        // turn moves the buttons.
        setFrameOfActivityView()
    }

}
