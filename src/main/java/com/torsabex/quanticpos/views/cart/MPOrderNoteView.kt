/*
 * Shows the in-progress order's note and its customer notes as two stacked blocks, each made of a
 * title label and a value label. All four labels start hidden. refreshData reads
 * MPAddOrderManager.anyInitiatedOrder, fills the text and shows or hides each block.
 * setFrameForView then places only the labels that are visible, so it must run after refreshData
 * and after this view's layoutParams are set. When an order note is present, the customer block
 * sits below it; otherwise it starts at the top.
 */
package com.torsabex.quanticpos.views.cart

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBOrderCustomerNote
import com.torsabex.quanticpos.utils.MPTheme

/**
 * The constructor takes only a Context, which is why the lint warning about view constructors is
 * suppressed.
 */
@SuppressLint("ViewConstructor")
class MPOrderNoteView(private val ctx: Context) : MPBaseView(ctx) {
    private val tvOrderNoteTitle : MaterialTextView
    private val tvOrderNoteValue : MaterialTextView

    // Customer Attributed Note
    private val tvCustNoteTitle : MaterialTextView
    private val tvCustNoteValue : MaterialTextView

    init {

        tvOrderNoteTitle = MaterialTextView(ctx)
        addView(tvOrderNoteTitle)

        tvOrderNoteValue = MaterialTextView(ctx)
        addView(tvOrderNoteValue)

        tvCustNoteTitle = MaterialTextView(ctx)
        addView(tvCustNoteTitle)

        tvCustNoteValue = MaterialTextView(ctx)
        addView(tvCustNoteValue)

        // The title text is set here, but each block stays hidden until refreshData finds content
        // for it.
        designView()
    }

    private fun designView() {

        setCustomTextSize(tvOrderNoteTitle, R.dimen._6ssp)
        tvOrderNoteTitle.setTextColor(MPTheme.darkGrayColor)
        tvOrderNoteTitle.typeface = MPTheme.regularFont
        tvOrderNoteTitle.text = "${localizedString(R.string.order_note)}:"
        tvOrderNoteTitle.hide()

        setCustomTextSize(tvOrderNoteValue, R.dimen._5ssp)
        tvOrderNoteValue.setTextColor(MPTheme.colorGray)
        tvOrderNoteValue.typeface = MPTheme.regularFont
        tvOrderNoteValue.hide()

        setCustomTextSize(tvCustNoteTitle, R.dimen._6ssp)
        tvCustNoteTitle.setTextColor(MPTheme.darkGrayColor)
        tvCustNoteTitle.typeface = MPTheme.regularFont
        tvCustNoteTitle.text = "${localizedString(R.string.customer_note)}:"
        tvCustNoteTitle.hide()

        setCustomTextSize(tvCustNoteValue, R.dimen._5ssp)
        tvCustNoteValue.setTextColor(MPTheme.colorGray)
        tvCustNoteValue.typeface = MPTheme.regularFont
        tvCustNoteValue.hide()
    }

    /**
     * A running y offset stacks the blocks: each title goes at y, y grows by the title's height,
     * and the value goes at the new y.
     */
    fun setFrameForView() {
        var y = 0
        val width = layoutParams.width

        if (tvOrderNoteTitle.visibility == View.VISIBLE) {
            // Content is inset by the extra-small-medium padding on both sides: a width of 300
            // with padding 8 gives 284.
            val contentWidth = width - (MPUtility.kDefaultExtraSmallMediumPadding() * 2)

            // Measuring with 0,0 (unspecified) gives the title's natural one-line height, and that
            // height is used for the title's frame.
            tvOrderNoteTitle.measure(0, 0)
            y += tvOrderNoteTitle.measuredHeight

            tvOrderNoteTitle.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultExtraSmallMediumPadding(), 0, contentWidth,
                tvOrderNoteTitle.measuredHeight
            )

            tvOrderNoteValue.measure(0, 0)
            tvOrderNoteValue.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultExtraSmallMediumPadding(), y, contentWidth
            )

            // The value is measured again, with an AT_MOST spec at the content width, so that long
            // notes wrap and their full wrapped height is counted. A note that wraps to three
            // lines at 284 px adds three lines' height to y.
            tvOrderNoteValue.measure(
                View.MeasureSpec.makeMeasureSpec(contentWidth,
                    View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )

            // The extra-small gap keeps the customer block from touching the order note above it.
            y += tvOrderNoteValue.measuredHeight + MPUtility.kDefaultExtraSmallPadding()
        }

        // If the order-note block is hidden, y is still 0 here, so the customer block moves up to
        // the top.
        if (tvCustNoteTitle.visibility == View.VISIBLE) {
            val contentWidth = width - (MPUtility.kDefaultExtraSmallMediumPadding() * 2)

            tvCustNoteTitle.measure(0, 0)

            tvCustNoteTitle.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultExtraSmallMediumPadding(), y, contentWidth,
                tvCustNoteTitle.measuredHeight
            )
            y += tvCustNoteTitle.measuredHeight

            tvCustNoteValue.measure(0, 0)
            tvCustNoteValue.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultExtraSmallMediumPadding(), y, contentWidth
            )

            tvCustNoteValue.measure(
                View.MeasureSpec.makeMeasureSpec(contentWidth,
                    View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )

            y += tvCustNoteValue.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        }
    }

    /**
     * With no initiated order, both blocks end up hidden, since the null order yields a null note
     * and a null note list.
     */
    fun refreshData() {
        val initiatedOrder = MPAddOrderManager.anyInitiatedOrder

        val custAttributedNote = initiatedOrder?.orderNote
        if (custAttributedNote.isNullOrEmpty()) {
            tvOrderNoteTitle.hide()
            tvOrderNoteValue.hide()
        } else {
            tvOrderNoteValue.text = initiatedOrder?.orderNote?.formatName()
            tvOrderNoteTitle.show()
            tvOrderNoteValue.show()
        }

        // Customer notes are resolved separately, so each block's visibility is decided on its
        // own.
        getCustomerAttributedNote(initiatedOrder)
    }

    /**
     * Only notes whose addToOrder equals 1 are shown. A null list, or a list with no such notes,
     * hides the customer block.
     */
    private fun getCustomerAttributedNote(order: CBOrder?) {
        val custNoteList = order?.custNoteList
        if (custNoteList == null) {
            tvCustNoteTitle.hide()
            tvCustNoteValue.hide()
        } else {
            val updatedList = custNoteList.filter { it.addToOrder == 1 }

            if (updatedList.isEmpty()) {
                tvCustNoteTitle.hide()
                tvCustNoteValue.hide()
            } else {
                getSingleCustomerNote(ArrayList(updatedList))
            }
        }
    }

    /**
     * Builds the value text from each note's formatted title and description. A note becomes
     * "title\ndescription" when both are present, the description alone when the title is empty,
     * and the title alone otherwise. Notes are then joined with newlines: ("Allergy","nuts") and
     * ("","no ice") give "Allergy\nnuts\nno ice".
     */
    private fun getSingleCustomerNote(custNote: ArrayList<CBOrderCustomerNote>) {
        val spannableMsg = SpannableStringBuilder().apply {
            tvCustNoteTitle.text = "${localizedString(R.string.customer_note)}:"
            val separator = "\n"

            val items = mutableListOf<String>().apply {
                custNote.forEach {
                    var text = it.title.formatName()

                    if (text.isNotEmpty() && it.description.isNotEmpty()) {
                        text += "\n${it.description.formatName()}"
                    } else if (it.description.isNotEmpty()) {
                        text = it.description.formatName()
                    }

                    add(text)
                }
            }

            val formattedChunk = TextUtils.join(separator, items)
            append(formattedChunk)

            // A last note whose title and description are both empty leaves the text ending in a
            // newline, and only that one trailing character is removed.
            if (this.toString().lastOrNull() == '\n') {
                val trimmedText = dropLast(1)
                clear()
                append(trimmedText)
            }
        }

        tvCustNoteValue.text = spannableMsg
        tvCustNoteTitle.show()
        tvCustNoteValue.show()
    }

}
