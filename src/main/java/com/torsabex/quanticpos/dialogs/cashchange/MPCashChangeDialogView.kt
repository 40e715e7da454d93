/*
 * Shows a cash change amount in a rounded card, with an icon, a caption and an OK button. The
 * constructor creates the children inside an MPBaseView container and styles them. Positions are
 * then computed from the card's own layoutParams width and height, so the caller must assign
 * layoutParams before calling setFrameOfActivityView or updateUI. updateUI formats the amount and
 * lays the children out again. Tapping OK calls listeners.onPositive.
 */
package com.torsabex.quanticpos.dialogs.cashchange

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import com.google.android.material.button.MaterialButton
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundToNickel
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.utils.MPTheme

class MPCashChangeDialogView(
    private val ctx: Context,
    private val listeners: CommonListeners,
) : CardView(ctx) {

    private lateinit var mContentView: MPBaseView

    // components
    private lateinit var tvAmount: AppCompatTextView
    private lateinit var btnSubmit: MaterialButton
    private lateinit var tvMessage: AppCompatTextView

    private lateinit var ivLogo: AppCompatTextView

    init {
        initializeAllView()
    }

    /** initialize all view */
    private fun initializeAllView() {

        mContentView = MPBaseView(ctx)

        // amount
        tvAmount = AppCompatTextView(ctx)
        tvMessage = AppCompatTextView(ctx)

        mContentView.addView(tvAmount)
        mContentView.addView(tvMessage)

        ivLogo = AppCompatTextView(ctx)
        mContentView.addView(ivLogo)

        btnSubmit = MaterialButton(ctx)
        mContentView.addView(btnSubmit)

        // The content container is the card's only direct child, and all other views sit inside
        // it.
        addView(mContentView)

        // Styling must run after every child exists, because designActivityView touches each
        // lateinit field and would throw UninitializedPropertyAccessException otherwise.
        designActivityView()
    }

    /** design activity view */
    private fun designActivityView() {

        tvAmount.apply {
            setTextColor(MPTheme.darkColor)
            // The amount stays blank until updateUI fills it in.
            text = ""
            gravity = Gravity.CENTER
            setCustomTextSize(R.dimen._32ssp)
            typeface = MPTheme.mediumFont
            setPadding(
                MPUtility.kDefaultInternalMediumPadding(), 0, MPUtility.kDefaultInternalMediumPadding(), 0
            )
        }


        tvMessage.apply {
            setTextColor(MPTheme.darkColor)
            text = localizedString(R.string.change_amount)
            gravity = Gravity.CENTER
            setCustomTextSize(R.dimen._7ssp)
            typeface = MPTheme.mediumFont
            setPadding(
                MPUtility.kDefaultInternalMediumPadding(), 0, MPUtility.kDefaultInternalMediumPadding(), 0
            )
        }


        // This is a text view drawn in the icon font, so the string resource supplies a glyph
        // rather than readable text.
        ivLogo.apply {
            text = localizedString(R.string.icon_reports)
            setCustomTextSize(R.dimen._34ssp)
            setTextColor(MPTheme.darkGrayColor)
            typeface = MPTheme.fontIcon
        }


        btnSubmit.apply {
            setTextColor(MPTheme.whiteColor)
            typeface = MPTheme.regularFont
            setCustomTextSize(R.dimen._8ssp)
            text = localizedString(R.string.ok)
            gravity = Gravity.CENTER
            setPadding(
                MPUtility.kDefaultLeftSidePadding(),
                MPUtility.kDefaultInternalSmallPadding(),
                MPUtility.kDefaultLeftSidePadding(),
                MPUtility.kDefaultInternalSmallPadding()
            )
            backgroundTintList = ColorStateList.valueOf(MPTheme.primaryColor)
            // The click handler only forwards to the listener and does nothing to this view
            // itself.
            setOnClickListener {
                listeners.onPositive()
            }
        }


        mContentView.setPadding(0, 0, 0, 0)
        radius = customSizeDimens(R.dimen._4sdp)
        // With compat padding on, CardView reserves room for its shadow on every platform version,
        // while the content is not inset to avoid the rounded corners.
        preventCornerOverlap = false
        useCompatPadding = true
    }

    /** set frame of view */
    fun setFrameOfActivityView() {
        // Reading width and height here throws if layoutParams has not been assigned yet.
        val w = layoutParams.width
        val h = layoutParams.height

        mContentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, layoutParams.width, layoutParams.height)

        // measure(0, 0) passes UNSPECIFIED specs, so each measured size is the view's natural size
        // for its current text.
        btnSubmit.measure(0, 0)
        tvAmount.measure(0, 0)

        // iStartPoint is a running y offset that stacks the logo, amount and message downward from
        // the top.
        var iStartPoint = MPUtility.kDefaultMediumPadding()

        ivLogo.measure(0, 0)
        ivLogo.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.centerOrigin(w, ivLogo.measuredWidth), iStartPoint, ivLogo.measuredWidth, ivLogo.measuredHeight
        )
        // For example, a 16 px padding and a 40 px logo put the amount at y = 16 + 40 + 16 = 72.
        iStartPoint += ivLogo.measuredHeight + MPUtility.kDefaultMediumPadding()

        // The amount and message span the full width w, and their CENTER gravity centres the text
        // horizontally.
        tvAmount.layoutParams = MPUtility.getConstraintLayoutParam(
            0, iStartPoint, w
        )
        iStartPoint += tvAmount.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding()

        tvMessage.layoutParams = MPUtility.getConstraintLayoutParam(
            0, iStartPoint, w
        )
        iStartPoint += tvMessage.measuredHeight + MPUtility.kDefaultSidePadding() + MPUtility.kDefaultInternalMediumPadding()

        // The button is anchored to the bottom edge at h minus its height minus padding,
        // independent of the stacked views above it.
        btnSubmit.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.centerOrigin(w, btnSubmit.measuredWidth),
            h - btnSubmit.measuredHeight - MPUtility.kDefaultInternalMediumPadding(),
            btnSubmit.measuredWidth,
            btnSubmit.measuredHeight
        )
    }

    fun updateUI(changeAmount: Double) {

        val enableNickelRounding = MPConfigurationManager.getEnableNickelRounding()
        // The nickel rounding setting is read on every call, so a configuration change takes
        // effect on the next update.
        if (enableNickelRounding) {
            tvAmount.text = getAmountWithCurrency(changeAmount.roundToNickel())
        } else {
            tvAmount.text = getAmountWithCurrency(changeAmount)

        }

        // The new text can change tvAmount's measured height, which shifts the message below it,
        // so the layout is recomputed.
        setFrameOfActivityView()

    }
}
