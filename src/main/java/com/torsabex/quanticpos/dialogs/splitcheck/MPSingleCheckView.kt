package com.torsabex.quanticpos.dialogs.splitcheck

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ScrollView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.model.cbmodels.CBCart
import com.torsabex.quanticpos.model.cbmodels.CBCheck
import com.torsabex.quanticpos.utils.MPTheme

/**
 * One check of the split screen: its name and total over its items. Tapping an item selects it
 * (selectedCart); tapping the check reports onViewTapped, where the split screen moves the selected
 * item here.
 */
@SuppressLint("ViewConstructor")
class MPSingleCheckView(private val ctx: Context, val check: CBCheck, private val listener: SpitCheckListener) : MPBaseView(ctx) {

    private val lblHeader = MaterialTextView(ctx)
    private val scrollView = ScrollView(ctx)
    private val listView = LinearLayout(ctx)
    var selectedCart: CBCart? = null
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
        addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 1, 1, 1, 1)
        setOnClickListener { listener.onViewTapped(this) }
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
            val selected = cart === selectedCart
            row.setTextColor(if (selected) MPTheme.whiteColor else MPTheme.darkColor)
            row.setBackgroundColor(if (selected) MPTheme.darkGrayColor2 else MPTheme.whiteColor)
            row.setOnClickListener {
                // A second tap on the selected item clears the choice.
                selectedCart = if (selectedCart === cart) null else cart
                listener.onViewTapped(this)
            }
            listView.addView(row, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        }
    }

    fun setFrameOfActivityView() {
        val width = layoutParams.width
        val height = layoutParams.height
        val headerHeight = MPUtility.kDefaultButtonHeight() * 3 / 2
        lblHeader.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, headerHeight)
        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(0, headerHeight, width, height - headerHeight)
    }
}
