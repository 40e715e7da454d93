/*
 * Builds a note-entry dialog: a top bar over a scrollable area that holds a multi-line text field
 * and optional preset-note rows, all placed at absolute positions. The constructor creates and
 * styles the views. setFrameOfActivityView must run after this view's layoutParams carry its width
 * and height, because it reads them and sets currentY to just below the text field. createButtons
 * reads currentY and the width, so it must come after that. Tapping a row appends its text and
 * re-lays everything out, and clickToDoneButton hands the trimmed text to listener.
 */
package com.torsabex.quanticpos.dialogs.addnote

import android.content.Context
import android.text.InputType
import android.view.Gravity
import android.view.View.MeasureSpec
import android.widget.ScrollView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar.MPCommonTopBarDialogListener
import com.torsabex.quanticpos.commonui.MPCommonEditText
import com.torsabex.quanticpos.helpers.MPUtility.getConstraintLayoutParam
import com.torsabex.quanticpos.helpers.MPUtility.getFrameLayoutParam
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultBorderWidth
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultExtraSmallPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultInternalMediumPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultInternalSmallPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultSidePadding
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.model.datamodels.MPNoteDM
import com.torsabex.quanticpos.utils.MPTheme

class MPAddNoteDialogView(
    var ctx: Context,
    private val preText : String = "",
    private val topBarListener: MPCommonTopBarDialogListener,
    private val listener : (String) -> Unit,
) : MPBaseView(ctx) {

    private lateinit var vwTopBar: MPCommonDialogTopBar
    /**
     * Sole child of scrollView; holds etText and the preset rows.
     */
    private lateinit var contentView: MPBaseView
    private lateinit var scrollView: ScrollView

    private lateinit var etText: MPCommonEditText

    /**
     * A row's index here equals its tag and its position in the array passed to createButtons.
     */
    private val noteBtnList = ArrayList<MaterialTextView>()
    private val arrayReasons = ArrayList<MPNoteDM>()

    /**
     * Y just below the text field plus small padding, set by setFrameOfActivityView; preset rows
     * stack from here.
     */
    private var currentY = 0
    init { initializeAllView() }

    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx,topBarListener)
        addView(vwTopBar)

        contentView = MPBaseView(ctx)

        scrollView = ScrollView(ctx).also {
            it.addView(contentView)
        }

        etText = MPCommonEditText(ctx)
        contentView.addView(etText)

        // Makes contentView stretch to the viewport when its content is shorter than the scroll
        // area.
        scrollView.isFillViewport = true
        addView(scrollView)

        designActivityView()
    }

    private fun designActivityView() {
        setBackgroundColor(MPTheme.whiteColor)

        vwTopBar.setTitleForHeader(localizedString(R.string.add_note), localizedString(R.string.done))

        etText.setTextColor(MPTheme.darkColor)
        etText.setCustomTextSize(R.dimen._7ssp)
        etText.setTypeface(MPTheme.regularFont)
        etText.setHint(localizedString(R.string.add_note))
        etText.setPadding(
            kDefaultInternalSmallPadding(),
            kDefaultInternalSmallPadding(),
            kDefaultInternalSmallPadding(),
            kDefaultInternalSmallPadding()
        )

        etText.gravity = Gravity.START
        etText.addCornerRadius(MPTheme.offWhiteColor, customSizeDimens(R.dimen._2sdp))
        etText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        etText.minimumHeight = customSizeDimens(R.dimen._100sdp).toInt()
        etText.setSingleLine(false)
        etText.setText(preText)

        contentView.setPadding(0,0,0,kDefaultInternalMediumPadding())

        isFocusable = true
        isFocusableInTouchMode = true
    }
    fun setFrameOfActivityView() {
        // layoutParams must already hold exact width and height, since every child frame is
        // derived from them.
        val width = layoutParams.width
        val height = layoutParams.height

        vwTopBar.layoutParams = getConstraintLayoutParam(0,0,width,vwTopBar.getRequiredHeight())
        vwTopBar.setFrameOfView()

        // The scroll area sits under the bar and takes the remaining height, e.g. height 800 with
        // a 100 bar gives y 100 and height 700.
        scrollView.layoutParams = getConstraintLayoutParam(0,vwTopBar.getRequiredHeight(),width,height-vwTopBar.getRequiredHeight())
        contentView.layoutParams = getFrameLayoutParam(0,0,width,height-vwTopBar.getRequiredHeight())

        currentY = kDefaultSidePadding()

        // Side insets come off both edges, e.g. width 600 with padding 20 leaves 560.
        val contentWidth = width-(kDefaultInternalMediumPadding()*2)

        etText.measure(0,0)
        etText.layoutParams = getConstraintLayoutParam(kDefaultInternalMediumPadding(),currentY, contentWidth)
        // Width capped at contentWidth and height unbounded, so measuredHeight counts the lines
        // wrapped at that width.
        etText.measure(
            MeasureSpec.makeMeasureSpec(contentWidth,MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED))

        // E.g. start 16, field height 200, padding 8 gives currentY 224.
        currentY += etText.measuredHeight + kDefaultInternalSmallPadding()

    }

    /**
     * Whitespace-only input reaches listener as an empty string.
     */
    fun clickToDoneButton() {
        listener(etText.text.toString().trim())
    }



    /**
     * Each item becomes a bordered full-width row stacked below the text field; the stored lists
     * are replaced by the new array.
     */
    fun createButtons(array : ArrayList<MPNoteDM>){
        noteBtnList.clear()
        arrayReasons.clear()
        arrayReasons.addAll(array)

        // Local copy, so the field keeps marking the text field's bottom and the rows do not
        // advance it.
        var currentY = currentY

        val contentWidth = layoutParams.width-(kDefaultInternalMediumPadding()*2)

        for ((i, item) in array.withIndex()) {
            val tvTxt = MaterialTextView(ctx).also {
                it.text = item.name
                it.typeface = MPTheme.regularFont
                it.setCustomTextSize(R.dimen._7ssp)
                it.setTextColor(MPTheme.darkColor)
                it.setPadding(
                    kDefaultExtraSmallPadding(),
                    kDefaultInternalSmallPadding(),
                    kDefaultExtraSmallPadding(),
                    kDefaultInternalSmallPadding()
                )
                it.addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor,0,0,0,kDefaultBorderWidth())
                contentView.addView(it)
            }

            // An unspecified measure gives the row's natural height, which becomes its fixed frame
            // height.
            tvTxt.measure(0, 0)
            tvTxt.layoutParams = getConstraintLayoutParam(
                kDefaultInternalMediumPadding(),
                currentY,
                contentWidth,
                tvTxt.measuredHeight
            )

            // The click handler reads this index back and falls back to 0 if it cannot be parsed.
            tvTxt.tag = i

            // E.g. a 40-high row with padding 4 puts the next row 44 lower.
            currentY += tvTxt.measuredHeight + kDefaultExtraSmallPadding()

            tvTxt.setOnClickListener { onPreNoteSelect(tvTxt.tag.toString().toIntOrNull() ?: 0) }

            noteBtnList.add(tvTxt)
        }
    }

    /**
     * Replaces empty text with the row's text; otherwise appends it on a new line.
     */
    private fun onPreNoteSelect(position : Int){
        etText.setText(
            if (etText.text.isNullOrEmpty())
                noteBtnList[position].text
            else
                "${etText.text}\n${noteBtnList[position].text}"
        )
        // Text may have grown, so the edit text is re-measured, currentY recomputed and the rows
        // moved below it.
        setFrameOfActivityView()
        // Rows are restacked from the new currentY and keep their own widths and heights.
        var rowY = currentY
        for (btn in noteBtnList) {
            val rowHeight = btn.layoutParams.height
            btn.layoutParams = getConstraintLayoutParam(
                kDefaultInternalMediumPadding(),
                rowY,
                btn.layoutParams.width,
                rowHeight
            )
            rowY += rowHeight + kDefaultExtraSmallPadding()
        }
    }

    /**
     * Returns the text untrimmed, unlike clickToDoneButton.
     */
    fun getReasonTxt() = etText.text.toString()
}
