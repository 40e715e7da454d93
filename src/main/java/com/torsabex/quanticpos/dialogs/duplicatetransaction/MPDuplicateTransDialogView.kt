/*
 * Builds the content card for the duplicate-transaction prompt: a top bar, a description text and
 * three stacked buttons. Each button reports its 1-based position as a string to listener: "1" for
 * yes, "2" for use another card and "3" for cancel. All child views are created at construction,
 * but none is positioned until setFrameOfActivityView runs. That call needs the card's
 * layoutParams already set, and it stacks the top bar, the text and the buttons vertically with
 * small padding gaps.
 */
package com.torsabex.quanticpos.dialogs.duplicatetransaction

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.view.View

import androidx.cardview.widget.CardView

import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.utils.MPTheme

/**
 * The card only builds and positions its children; dismissing and acting on the choice are left to
 * the callbacks passed in.
 */
@SuppressLint("ViewConstructor")
class MPDuplicateTransDialogView(
    private val ctx: Context,
    private val listener: (String) -> Unit,
    private val listenerTopBar : MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : CardView(ctx){

    private lateinit var vwTopBar : MPCommonDialogTopBar
    /**
     * Buttons are kept in creation order, and setFrameOfActivityView stacks them in this same
     * order.
     */
    private var arrayBtns: ArrayList<MaterialButton> = arrayListOf()
    private val tvTitle = MaterialTextView(ctx)
    private val contentViewMain = MPBaseView(ctx)

    /**
     * The whole view tree is built here, so every child exists before the dialog asks for layout.
     */
    init {
        initializeAllView()
    }

    //Create & Initialise All View
    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, listenerTopBar)
        contentViewMain.addView(vwTopBar)
        designActivityView()
        addView(contentViewMain)

        isFocusable = true
        isFocusableInTouchMode = true
        setCardBackgroundColor(MPTheme.whiteColor)
        radius = MPUtility.dialogCornerRadius
    }

    private fun designActivityView() {
        vwTopBar.setTitleForHeader(localizedString(R.string.duplicate_transaction))

        //Action buttons
        for (index in 0..2) {
            // The range 0..2 is inclusive, giving exactly three buttons whose index picks their
            // label.
            val btn = MaterialButton(ctx)
            when(index){
                0 -> {
                    btn.setCustomTextSize(R.dimen._8ssp)
                    btn.text = localizedString(R.string.yes)
                }
                1 -> {
                    btn.setCustomTextSize(R.dimen._8ssp)
                    btn.text = localizedString(R.string.use_another_card)
                }
                else -> {
                    btn.setCustomTextSize(R.dimen._8ssp)
                    btn.text = localizedString(R.string.cancel)
                }
            }

            btn.isAllCaps = false
            btn.cornerRadius = customSizeDimens(R.dimen._3sdp).toInt()
            btn.strokeWidth = MPUtility.kDefaultBorderWidth()
            btn.elevation = 1f
            btn.insetTop = 0
            btn.insetBottom = 0
            // Only index 2, the cancel button, is red; yes and use another card share the
            // highlight color.
            if (index == 2) {
                btn.strokeColor = ColorStateList.valueOf(MPTheme.redColor)
                btn.backgroundTintList = ColorStateList.valueOf(MPTheme.redColor)
            } else {
                btn.strokeColor = ColorStateList.valueOf(MPTheme.highlightColor)
                btn.backgroundTintList = ColorStateList.valueOf(MPTheme.highlightColor)
            }
            btn.typeface = MPTheme.mediumFont
            btn.setTextColor(MPTheme.whiteColor)

            //Padding of button
            btn.setPadding(
                0,
                MPUtility.kDefaultInternalSmallPadding(),
                0,
                MPUtility.kDefaultInternalSmallPadding()
            )

            //Set click of button
            btn.setClickWithDebounce {
                // Each pass through the loop captures its own index, so the buttons send "1", "2"
                // and "3" in order.
                listener("${index + 1}")
            }
            //Add MaterialButton Array
            arrayBtns.add(btn)
            contentViewMain.addView(btn)

        }

        //Title Desc Text View
        tvTitle.text = localizedString(R.string.this_transaction_appears_to_be_a_duplicate_do_you_want_to_charge_again)
        tvTitle.setCustomTextSize(R.dimen._7ssp)
        tvTitle.setTextColor(MPTheme.darkColor)
        tvTitle.setPadding(MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultMediumPadding())
        // The text is added after the buttons, but its position comes from its layout params, so
        // the add order only affects drawing order.
        contentViewMain.addView(tvTitle)
    }

    //Frame of View
    fun setFrameOfActivityView() {
        // Width and height are read from the card's layoutParams, so the caller must assign them
        // before this call.
        val wrapWidth = layoutParams.width
        val wrapHeight = layoutParams.height
        contentViewMain.layoutParams = MPUtility.getFrameLayoutParam(0, 0, wrapWidth, wrapHeight)
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, wrapWidth, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()
        // This is the running y offset. With a top bar of 60, text of 80, buttons of 40 and a
        // padding of 8, the text sits at 60, and the buttons sit at 148, 196 and 244.
        var startPos = vwTopBar.requiredHeight
        // An AT_MOST width lets the text wrap within the card, and an unspecified height gives its
        // full wrapped height.
        tvTitle.measure(
            View.MeasureSpec.makeMeasureSpec(wrapWidth, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        tvTitle.layoutParams = MPUtility.getConstraintLayoutParam(0, startPos, wrapWidth, tvTitle.measuredHeight)
        startPos += (tvTitle.measuredHeight + MPUtility.kDefaultInternalSmallPadding())
        for(btn in arrayBtns){
            // Measuring with 0, 0 gives the button's natural height; its width is then set to the
            // card width minus padding on both sides.
            btn.measure(0, 0)
            btn.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultInternalSmallPadding(),
                startPos,
                wrapWidth - MPUtility.kDefaultInternalSmallPadding() * 2,
                btn.measuredHeight)
            startPos += (btn.measuredHeight + MPUtility.kDefaultInternalSmallPadding())
        }

    }

    /**
     * Builds a two-line text: the localized "no" plus a newline at 8ssp, followed by the "already
     * processed" text at the smaller 7ssp.
     */
    private fun getCloseTransTxt(): SpannableStringBuilder {
        val text = SpannableStringBuilder()

        // Main text with line break
        val text1Part1 = localizedString(R.string.no) + "\n"
        val text1Part2 = localizedString(R.string.already_processed)
        val text1 = "$text1Part1$text1Part2"

        // Create spannable string for text 1 with different font sizes
        val spannableText1 = SpannableString(text1)
        // The first span runs up to text1Part1's length, which includes the newline; if that part
        // were "No\n", it would cover 0..3 and the second span 3..end.
        spannableText1.setSpan(
            AbsoluteSizeSpan(setCustomTextSize(R.dimen._8ssp).toInt()),
            0,
            text1Part1.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableText1.setSpan(
            AbsoluteSizeSpan(setCustomTextSize(R.dimen._7ssp).toInt()),
            text1Part1.length,
            text1.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Append text 1 to the SpannableStringBuilder
        text.append(spannableText1)
        return text
    }
}
