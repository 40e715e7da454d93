package com.torsabex.quanticpos.dialogs.splitcheck.advancesplitcheck

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ScrollView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.model.cbmodels.CBCart
import com.torsabex.quanticpos.model.cbmodels.CBCheck
import com.torsabex.quanticpos.utils.MPTheme

/**
 * One check of the advanced split screen: its name and total over its items. Tapping items selects
 * them (several at once) and reports onItemSelected; tapping the check reports onViewTapped, unless
 * the owner says items of another check are chosen (hasActiveSelectionFromDifferentCheck), which
 * makes the tap the destination of a move.
 */
@SuppressLint("ViewConstructor")
class MPAdvanceSingleCheckView(private val ctx: Context, val check: CBCheck, private val listener: SpitCheckListener) : MPBaseView(ctx) {

    private val lblHeader = MaterialTextView(ctx)
    private val scrollView = ScrollView(ctx)
    private val listView = LinearLayout(ctx)
    val selectedCarts = ArrayList<CBCart>()
    val currentObject: CBCheck get() = check

    init {
        addView(lblHeader)
        listView.orientation = LinearLayout.VERTICAL
        scrollView.addView(listView)
        addView(scrollView)
        lblHeader.gravity = Gravity.CENTER
        lblHeader.typeface = MPTheme.mediumFont
        lblHeader.setCustomTextSize(R.dimen._9ssp)
        lblHeader.setTextColor(MPTheme.whiteColor)
        lblHeader.setBackgroundColor(MPTheme.primaryColor)
        lblHeader.setOnClickListener { listener.onViewTapped(this) }
        reloadData()
    }

    fun reloadData() {
        lblHeader.text = "${check.checkName}\n${getAmountWithCurrency(check.total)}"
        listView.removeAllViews()
        for (cart in check.cartList.orEmpty()) {
            val row = MaterialTextView(ctx)
            row.text = "${(cart.quantity ?: 1.0).toInt()} x ${cart.name ?: ""}"
            row.typeface = MPTheme.regularFont
            row.setCustomTextSize(R.dimen._8ssp)
            val padding = MPUtility.kDefaultInternalSmallPadding()
            row.setPadding(padding, padding, padding, padding)
            val selected = selectedCarts.contains(cart)
            row.setTextColor(if (selected) MPTheme.whiteColor else MPTheme.darkColor)
            row.setBackgroundColor(if (selected) MPTheme.darkGrayColor2 else MPTheme.whiteColor)
            row.setOnClickListener {
                if (listener.hasActiveSelectionFromDifferentCheck(this)) return@setOnClickListener listener.onViewTapped(this)
                if (!selectedCarts.remove(cart)) selectedCarts.add(cart)
                reloadData()
                listener.onItemSelected(this)
            }
            listView.addView(row, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        }
    }

    companion object {
        /** The number in the check's name, for ordering checks ("Check 12" gives 12; none gives 0). */
        fun doCodeToSplitCheckIntoNewNumericName(check: CBCheck): Int =
            check.checkName.filter { it.isDigit() }.toIntOrNull() ?: 0
    }

    fun setFrameOfActivityView() {
        val width = layoutParams.width
        val height = layoutParams.height
        val headerHeight = MPUtility.kDefaultButtonHeight() * 3 / 2
        lblHeader.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, headerHeight)
        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(0, headerHeight, width, height - headerHeight)
    }
}
