/*
 * A card-shaped confirmation dialog view that builds a title, a message and three text buttons in
 * code, styles them, and sends their clicks to a ConfirmationListeners instance. Callers set the
 * texts through updateUI. It picks the title and message styling, then calls
 * setFrameOfActivityView, which places every child through explicit left and top margins: title
 * and message stacked top to bottom, then the buttons in one row aligned to the right. That
 * placement reads this view's own layoutParams.width, so layout params must be assigned before
 * updateUI or setFrameOfActivityView runs.
 */
package com.torsabex.quanticpos.dialogs.smallcomfirmation

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.ConfirmationListeners
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme
import kotlin.ranges.coerceAtLeast

/**
 * The view builds its children itself rather than inflating a layout, so every size and position
 * comes from measurement in setFrameOfActivityView.
 */
class MSConfirmationDialogView(
    private val ctx: Context,
    private val listeners: ConfirmationListeners
) : CardView(ctx) {
    /**
     * The single child of the card; all five text views are added to it in the order title,
     * message, submit, cancel, neutral.
     */
    private lateinit var mContentView: MPBaseView
    private lateinit var tvTitle:AppCompatTextView
    private lateinit var tvMessage: AppCompatTextView
    private lateinit var btnSubmit: AppCompatTextView
    private lateinit var btnCancel: AppCompatTextView
    private lateinit var btnNeutral: AppCompatTextView

    /**
     * Creating and styling the children here makes the lateinit fields ready before any public
     * method touches them.
     */
    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        mContentView=MPBaseView(ctx)
        tvTitle=AppCompatTextView(ctx)
        mContentView.addView(tvTitle)
        tvMessage=AppCompatTextView(ctx)
        mContentView.addView(tvMessage)
        btnSubmit=AppCompatTextView(ctx)
        mContentView.addView(btnSubmit)
        btnCancel=AppCompatTextView(ctx)
        mContentView.addView(btnCancel)
        btnNeutral=AppCompatTextView(ctx)
        mContentView.addView(btnNeutral)

        addView(mContentView)

        designActivityView()

    }

    private fun designActivityView() {
        tvTitle.apply {
            setTextColor(MPTheme.darkColor)
            text = ""
            setCustomTextSize(R.dimen._8ssp)
            typeface=MPTheme.semiBoldFont
        }
        tvMessage.apply {
            setTextColor(MPTheme.darkColor)
            text = ""
            setCustomTextSize(R.dimen._7ssp)
            typeface=MPTheme.mediumFont
            setPadding(MPUtility.kDefaultMediumPadding(),
                0,MPUtility.kDefaultMediumPadding(),0)
        }
        btnCancel.apply {
            setTextColor(MPTheme.highlightColor)
            typeface=MPTheme.semiBoldFont
            setCustomTextSize(R.dimen._8ssp)
            text=ctx.getString(R.string.cancel)
            gravity=Gravity.CENTER
            background= ContextCompat.getDrawable(ctx, R.drawable.common_circle_ripple)
            setPadding(MPUtility.kDefaultExtraSmallPadding(),
                0,MPUtility.kDefaultExtraSmallPadding(),0)
        }
        btnSubmit.apply {
            setTextColor(MPTheme.highlightColor)
            typeface=MPTheme.semiBoldFont
            setCustomTextSize(R.dimen._8ssp)
            background= ContextCompat.getDrawable(ctx, R.drawable.common_circle_ripple)
            text=ctx.getString(R.string.submit)
            gravity=Gravity.CENTER
            setPadding(MPUtility.kDefaultExtraSmallPadding(),
                0,0,0)
        }
        btnNeutral.apply {
            setTextColor(MPTheme.highlightColor)
            typeface=MPTheme.semiBoldFont
            setCustomTextSize(R.dimen._8ssp)
            background= ContextCompat.getDrawable(ctx, R.drawable.common_circle_ripple)
            text=ctx.getString(R.string.mark_togo)
            gravity=Gravity.CENTER
            setPadding(MPUtility.kDefaultExtraSmallPadding(),
                0, MPUtility.kDefaultExtraSmallPadding()*2,0)
            // The neutral button reports only onMarkToGo; cancel and submit get their handlers
            // after the styling blocks.
            setClickWithDebounce { listeners.onMarkToGo() }
        }
        //Click listener
        btnCancel.setClickWithDebounce {
            listeners.onNegative()
        }
        btnSubmit.setClickWithDebounce{
            listeners.onPositive()
        }

        setCardBackgroundColor(MPTheme.whiteColor)
        radius= MPUtility.getDialogCornerRadius()
        preventCornerOverlap=false
        useCompatPadding=true
        // The bottom padding leaves space under the button row, which is placed last and has no
        // margin of its own below it.
        mContentView.setPadding(0,0,0,MPUtility.kDefaultInternalSmallPadding())
    }

    /**
     * Positions are computed top to bottom with a running offset, nextStartingPoint, that each
     * placed row advances.
     */
    fun setFrameOfActivityView() {
        val mContentViewWidth=layoutParams.width
        mContentView.layoutParams = MPUtility.getFrameLayoutParam(
            leftMargin = 0,
            topMargin = 0,
            width = layoutParams.width
        )
        // An UNSPECIFIED measure gives each button its natural single-line width and height, which
        // the row arithmetic below relies on.
        btnSubmit.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        btnCancel.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        btnNeutral.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        tvMessage.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        var nextStartingPoint=0
        // updateUI hides the title when it is empty; without a title, the message starts one
        // medium padding from the top.
        if(tvTitle.visibility==View.VISIBLE){
            nextStartingPoint+=MPUtility.kDefaultInternalSmallPadding()
            tvTitle.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
            tvTitle.layoutParams = MPUtility.getConstraintLayoutParam(
                leftMargin = MPUtility.kDefaultMediumPadding(),
                topMargin = nextStartingPoint,
                width = mContentViewWidth,
                height = tvTitle.measuredHeight
            )
            nextStartingPoint+= (tvTitle.measuredHeight+MPUtility.kDefaultExtraSmallMediumPadding())
        }else{
            nextStartingPoint+=MPUtility.kDefaultMediumPadding()
        }
        tvMessage.layoutParams= MPUtility.getConstraintLayoutParam(
            leftMargin = 0,
            topMargin = nextStartingPoint,
            width = mContentViewWidth
        )
        // The message is measured again with AT_MOST at the content width so that wrapped text
        // yields its true multi-line height; the earlier unspecified measure would give a
        // single-line height.
        tvMessage.measure(
            MeasureSpec.makeMeasureSpec(
                mContentViewWidth,
                MeasureSpec.AT_MOST
            ), MeasureSpec.makeMeasureSpec(
                0,
                MeasureSpec.UNSPECIFIED
            )
        )
        nextStartingPoint+=(tvMessage.measuredHeight+MPUtility.kDefaultMediumPadding())
        // Submit and cancel share the wider of their two widths so the pair looks even.
        val btnWidth=btnSubmit.measuredWidth.coerceAtLeast(btnCancel.measuredWidth)
        val btnNtrlWidth=btnNeutral.measuredWidth
        // Example with width 600, submit 100, cancel 80, neutral 120, medium padding 20 and
        // internal small padding 10: btnWidth is 100, marginEnd is 480 and marginStart is 380.
        // Cancel then starts at 370 and neutral at 380-10-120-10=240, giving neutral 240–360,
        // cancel 370–470 and submit 480–580.
        var marginEnd=mContentViewWidth-btnWidth- MPUtility.kDefaultMediumPadding()
        var marginStart=marginEnd-btnWidth
        var marginRightForNeutral=marginStart-
                MPUtility.kDefaultInternalSmallPadding()- btnNtrlWidth-
                MPUtility.kDefaultInternalSmallPadding()
        // On narrow widths the neutral button would start left of the card edge; the clamp keeps
        // it at least one medium padding in, even if it then overlaps cancel.
        marginRightForNeutral=marginRightForNeutral.coerceAtLeast(MPUtility.kDefaultMediumPadding())

        btnSubmit.layoutParams= MPUtility.getConstraintLayoutParam(
            leftMargin = marginEnd,
            topMargin = nextStartingPoint,
            width = btnWidth,
            height = btnSubmit.measuredHeight
        )
        // Cancel is moved one internal small padding further left, leaving a gap between it and
        // submit.
        btnCancel.layoutParams= MPUtility.getConstraintLayoutParam(
            leftMargin = marginStart-MPUtility.kDefaultInternalSmallPadding(),
            topMargin = nextStartingPoint,
            width = btnWidth,
            height = btnCancel.measuredHeight
        )
        btnNeutral.layoutParams= MPUtility.getConstraintLayoutParam(
            leftMargin = marginRightForNeutral,
            topMargin = nextStartingPoint,
            width = btnNtrlWidth,
            height = btnNeutral.measuredHeight
        )

    }


    /**
     * The defaults fill the buttons with yes, no and mark-to-go and the message with the confirm
     * string, and they leave the title empty.
     */
    fun updateUI(
        positiveTxt: String = localizedString(R.string.yes),
        negativeTxt: String = localizedString(R.string.no),
        neutralTxt: String = localizedString(R.string.mark_togo),
        title:String="",
        message: String = localizedString(R.string.confirm)
    ){
        btnSubmit.text=positiveTxt
        btnCancel.text=negativeTxt
        btnNeutral.text=neutralTxt
        tvMessage.text=message
        // An empty title hides the title view, and the message takes the larger size and dark
        // color as the main text. With a title, the message is drawn smaller and gray beneath it.
        if(title.isEmpty()){
            tvTitle.hide()
            tvMessage.setTextColor(MPTheme.darkColor)
            tvMessage.setCustomTextSize(R.dimen._8ssp)
        }else{
            tvMessage.setTextColor(MPTheme.darkGrayColor3)
            tvMessage.setCustomTextSize(R.dimen._7ssp)
        }
        tvTitle.text=title
        // Relayout runs on every call because new texts change the measured widths and heights.
        setFrameOfActivityView()
    }



}
