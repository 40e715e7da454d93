/*
 * Draws one row of a media count: a currency label, an editable count and a line total, laid out
 * in three equal columns. Each edit writes count and total back into the bound CBCurrency, rebinds
 * the row and reports the same item to the delegate. setCurrentCurrencyItem detaches the text
 * watcher while it writes the field, so filling the field from code does not loop back through the
 * watcher. Layout reads layoutParams.width, so params must be assigned before
 * setFrameOfActivityView runs.
 */
package com.torsabex.quanticpos.dialogs.cashmanagment.mediacount

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.htmlDecoded
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.toCapsWords
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBCurrency
import com.torsabex.quanticpos.utils.MPTheme
import kotlin.math.max

class MPMediaCountItemView(private val ctx: Context, private val listener: MPMediaCountItemViewDelegate) : MPBaseView(ctx) {

    private val border = MPUtility.kDefaultBorderWidth()
    private val lblCoinName = MaterialTextView(ctx)
    private val txtVwCount = MPIconTextField(ctx)
    private val lblTotal = MaterialTextView(ctx)

    /**
     * The watcher changes this object's count and total in place, so the caller's reference sees
     * the edits.
     */
    var currentItem : CBCurrency?= null

    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            // Empty text, non-digits and values too large for Int all set count to 0.
            if (s.toString().toIntOrNull() != null) {
                currentItem?.count = s.toString().toInt()
            } else {
                currentItem?.count = 0
            }
            val currQTY = currentItem?.count ?: 0
            val amount = currentItem?.amount ?: 0.0
            // For example, a count of 4 with an amount of 0.25 gives a total of 1.0.
            currentItem?.total = currQTY * amount
            currentItem?.let { item ->
                setCurrentCurrencyItem(item)
                // The delegate is called on every text change, not only on a final value.
                listener.clickDelegateToMediaCountItemView(this@MPMediaCountItemView, item)
            }
        }
    }

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        designActivityView()
    }

    private fun designActivityView() {

        lblCoinName.run {
            typeface = MPTheme.regularFont
            setCustomTextSize(R.dimen._7ssp)
            setTextColor(MPTheme.darkColor)
            setPadding(0, MPUtility.kDefaultInternalSmallPadding(), 0, MPUtility.kDefaultInternalSmallPadding())
            addView(this)
        }

        lblTotal.run {
            text = ""
            typeface = MPTheme.regularFont
            setCustomTextSize(R.dimen._7ssp)
            setTextColor(MPTheme.darkColor)
            addView(this)
        }

        txtVwCount.run {
            editText.inputType = InputType.TYPE_CLASS_NUMBER
            editText.hint = localizedString(R.string.count).toCapsWords()
            editText.setTextColor(MPTheme.darkColor)
            removeEdiTextBackground()
            setPadding(MPUtility.kDefaultExtraSmallMediumPadding(), 0, MPUtility.kDefaultExtraSmallMediumPadding(), 0)
            editText.typeface = MPTheme.mediumFont
            addBorderWithBg(MPTheme.borderGrayColor2, MPTheme.whiteColor, border, border, border, border)
            editText.addTextChangedListener(textWatcher)
            this@MPMediaCountItemView.addView(this)
        }
    }

    fun setCurrentCurrencyItem(item: CBCurrency) {
        currentItem = item
        lblCoinName.text = item.label.htmlDecoded()

        // Without detaching, setting the text would fire afterTextChanged, which calls this method
        // again.
        txtVwCount.editText.removeTextChangedListener(textWatcher)
        txtVwCount.text = (item.count ?: 0).toString()
        // Puts the cursor at the end, because this method also runs in the middle of typing.
        txtVwCount.editText.setSelection(txtVwCount.text.length)
        txtVwCount.editText.addTextChangedListener(textWatcher)

        lblTotal.text = getAmountWithCurrency(item.total ?: 0.0)
        // Skips layout until params exist, since setFrameOfActivityView reads layoutParams.width.
        layoutParams?.let {
            setFrameOfActivityView()
        }
    }

    fun setFrameOfActivityView() {
        val viewWidth = layoutParams.width
        lblCoinName.measure(0, 0)
        val sidePadding = MPUtility.kDefaultSidePadding() * 2
        var xPos = sidePadding
        var yPos = MPUtility.kDefaultExtraSmallMediumPadding()
        // Example: width 600 and a side padding of 10 give sidePadding 20 and columns of (600 -
        // 40) / 3 = 186.
        val columnWidth = (viewWidth - (sidePadding * 2)) / 3

        lblCoinName.layoutParams = MPUtility.getConstraintLayoutParam(xPos, yPos, columnWidth, lblCoinName.measuredHeight)
        // The count column starts two border widths early, so it overlaps the end of the label
        // column.
        xPos += columnWidth - (MPUtility.kDefaultBorderWidth() * 2)

        // The field height is whatever measuredHeight was last computed, such as the one from
        // getRequiredHeight.
        txtVwCount.layoutParams = MPUtility.getConstraintLayoutParam(xPos, yPos, (columnWidth - MPUtility.kDefaultInternalMediumPadding()), txtVwCount.measuredHeight)
        txtVwCount.setFrameOfView()
        xPos += columnWidth

        lblTotal.measure(0, 0)
        lblTotal.layoutParams = MPUtility.getConstraintLayoutParam(xPos, yPos, columnWidth, lblTotal.measuredHeight)
    }

    fun getRequiredHeight(): Int {
        lblCoinName.measure(0, 0)
        txtVwCount.measure(0, 0)
        // Row height is the taller of the label and the count field, plus padding above and below.
        return max(lblCoinName.measuredHeight, txtVwCount.measuredHeight) + (2 * MPUtility.kDefaultExtraSmallMediumPadding())
    }

    interface MPMediaCountItemViewDelegate {
        fun clickDelegateToMediaCountItemView(itemView: MPMediaCountItemView, item: CBCurrency)
    }
}
