/*
 * Builds a "transaction cancelled" screen in code: a top bar, a centered title, a red icon-font
 * glyph, a message and a full-width submit button, stacked from top to bottom. The constructor
 * creates and styles each child once. setFrameOfActivityView then places them with absolute
 * constraint params, using this view's own layoutParams width, so layoutParams must be assigned
 * before it runs. updateUI swaps the button and message text and lays everything out again. A
 * button press is forwarded to listeners.onPositive.
 */
package com.torsabex.quanticpos.dialogs.transcancelled

import android.content.Context
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.button.MaterialButton
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.utils.MPTheme
import kotlin.math.roundToInt

class MPTransCancelledView(
    var ctx: Context,
    private val listeners: CommonListeners
) : MPBaseView(ctx) {

    private lateinit var vwTopBar: MPTransCancelledTopBar
    private lateinit var tvMessage: AppCompatTextView
    private lateinit var btnSubmit: MaterialButton
    /**
     * A text view, not an image: it draws a glyph from the icon typeface.
     */
    private lateinit var ivCancelLogo: AppCompatTextView
    private lateinit var tvCancelTitle: AppCompatTextView

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        vwTopBar = MPTransCancelledTopBar(ctx, listeners)
        addView(vwTopBar)

        tvMessage = AppCompatTextView(ctx)
        addView(tvMessage)

        btnSubmit = MaterialButton(ctx)
        addView(btnSubmit)

        ivCancelLogo = AppCompatTextView(ctx)
        addView(ivCancelLogo)

        tvCancelTitle = AppCompatTextView(ctx)
        addView(tvCancelTitle)

        this.setBackgroundColor(MPTheme.whiteColor)
        designActivityView()
    }

    private fun designActivityView() {
        this.setBackgroundColor(MPTheme.whiteColor)

        // Header and message start empty; the real message comes from updateUI.
        vwTopBar.setTitleForHeader("")

        tvMessage.setTextColor(MPTheme.grayColor)
        tvMessage.text = ""
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f)
        tvMessage.setTypeface(MPTheme.mediumFont)
        tvMessage.gravity = Gravity.CENTER

        ivCancelLogo.setTextColor(MPTheme.redColor)
        ivCancelLogo.text = ctx.getString(R.string.icon_search_clear)
        ivCancelLogo.setTypeface(MPTheme.fontIcon)
        ivCancelLogo.setCustomTextSize(R.dimen._30ssp)

        tvCancelTitle.setTextColor(MPTheme.darkColor)
        tvCancelTitle.text = ctx.getString(R.string.transaction_cancelled)
        tvCancelTitle.setTypeface(MPTheme.semiBoldFont)
        tvCancelTitle.setCustomTextSize(R.dimen._10ssp)

        btnSubmit.setTextColor(MPTheme.whiteColor)
        btnSubmit.backgroundTintList = ColorStateList.valueOf(MPTheme.highlightColor)
        btnSubmit.setTypeface(MPTheme.semiBoldFont)
        btnSubmit.setCustomTextSize(R.dimen._7ssp)
        // Zeroing the MaterialButton insets leaves the text plus the small vertical padding below
        // as the button's measured height.
        btnSubmit.insetBottom = 0
        btnSubmit.insetTop = 0
        btnSubmit.text = ctx.getString(R.string.submit)
        btnSubmit.gravity = Gravity.CENTER
        btnSubmit.setPadding(0, MPUtility.kDefaultInternalSmallPadding(), 0, MPUtility.kDefaultInternalSmallPadding())

        ///Events
        btnSubmit.setOnClickListener {
            listeners.onPositive()
        }
    }

    fun setFrameOfActivityView() {
        var mPreviewY = 0
        // Assumes an exact pixel width; a MATCH_PARENT or WRAP_CONTENT value here is negative and
        // would break every width and centering computed below.
        val mWidth = this.layoutParams.width

        // Measuring with 0 specs is UNSPECIFIED in both directions, so each child reports its
        // natural single-line size.
        vwTopBar.measure(0, 0)
        btnSubmit.measure(0, 0)
        tvMessage.measure(0, 0)
        ivCancelLogo.measure(0, 0)
        tvCancelTitle.measure(0, 0)

        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, mPreviewY, mWidth, vwTopBar.getRequiredHeight())
        vwTopBar.setFrameOfView()
        // mPreviewY is a running top edge, so the statement order is the on-screen order. For
        // example, a 120px top bar with 16px side padding puts the title at y = 136.
        mPreviewY += (vwTopBar.getRequiredHeight() + MPUtility.kDefaultSidePadding())

        tvCancelTitle.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(mWidth, tvCancelTitle.measuredWidth), mPreviewY, tvCancelTitle.measuredWidth, tvCancelTitle.measuredHeight)
        mPreviewY += (tvCancelTitle.measuredHeight + MPUtility.kDefaultSidePadding())

        ivCancelLogo.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(mWidth, ivCancelLogo.measuredWidth), mPreviewY, ivCancelLogo.measuredWidth, ivCancelLogo.measuredHeight)
        // The icon gets two paddings below it, for a wider gap before the message.
        mPreviewY += (ivCancelLogo.measuredHeight + MPUtility.kDefaultSidePadding() + MPUtility.kDefaultSidePadding())

        // The message and button share 80% of the width, so a 1000px view gives 800px.
        val contentWidth = (mWidth * 0.80).roundToInt()
        // The message is measured again at the exact content width so that long text wraps and its
        // height grows with the number of lines.
        tvMessage.measure(View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        tvMessage.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(mWidth, contentWidth), mPreviewY, contentWidth, tvMessage.measuredHeight)
        mPreviewY += (tvMessage.measuredHeight + MPUtility.kDefaultInternalMediumPadding())

        // The button keeps the natural height from its unspecified measure, stretched to the
        // content width.
        btnSubmit.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(mWidth, contentWidth), mPreviewY, contentWidth, btnSubmit.measuredHeight)
    }

    /**
     * With no arguments, the localized "ok" and "confirm" strings are used. Layout is redone
     * because the message height depends on the new text.
     */
    fun updateUI(positiveTxt: String = localizedString(R.string.ok), message: String = localizedString(R.string.confirm)) {
        btnSubmit.text = positiveTxt
        tvMessage.text = message
        this.setFrameOfActivityView()
    }
}
