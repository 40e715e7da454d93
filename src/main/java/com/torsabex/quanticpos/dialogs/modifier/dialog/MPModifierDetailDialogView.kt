package com.torsabex.quanticpos.dialogs.modifier.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.model.datamodels.MPModifierCollectionCellDM
import com.torsabex.quanticpos.utils.MPTheme

/**
 * A modifier's specifications: the portion of a topping (whole, half, quarter at their prices) and
 * the quantity (up to its maximum, when it has one). Save hands the choice to callback as
 * id, name, groupID, portion, quantity and price.
 */
@SuppressLint("ViewConstructor")
class MPModifierDetailDialogView(
    private val ctx: Context,
    private val callback: (HashMap<String, Any>) -> Unit,
    topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : MPBaseView(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private val closeListener = topBarListener
    private val vwTopBar = MPCommonDialogTopBar(ctx, this)
    private val rowPortion = LinearLayout(ctx)
    private val rowQuantity = LinearLayout(ctx)
    private val lblQuantity = MaterialTextView(ctx)
    private var current: MPModifierCollectionCellDM? = null
    private var portion = "whole"
    private var portionPrice = 0.0
    private var quantity = 1

    init {
        addView(vwTopBar)
        addView(rowPortion)
        addView(rowQuantity)
        setBackgroundColor(MPTheme.whiteColor)
        lblQuantity.gravity = Gravity.CENTER
        lblQuantity.setTextColor(MPTheme.darkColor)
        lblQuantity.setCustomTextSize(R.dimen._11ssp)
    }

    override fun onCloseDialog() = closeListener.onCloseDialog()

    override fun onSaveClicked() {
        val obj = current ?: return
        callback(hashMapOf(
            "id" to obj.id, "name" to obj.name, "groupID" to obj.groupID, "portion" to portion,
            "quantity" to quantity, "price" to portionPrice
        ))
    }

    fun createSpecifications(obj: MPModifierCollectionCellDM) {
        current = obj
        portionPrice = obj.price
        vwTopBar.setTitleForHeader(obj.name, localizedString(R.string.save))
        rowPortion.removeAllViews()
        if (obj.isTopping == 1) {
            val portions = listOf("whole" to obj.price, "half" to (obj.halfTPrice ?: obj.price / 2), "quarter" to (obj.quaterTPrice ?: obj.price / 4))
            for ((name, price) in portions) {
                val btn = optionButton("${name.replaceFirstChar { it.uppercase() }} ${getAmountWithCurrency(price)}", name == portion)
                btn.setOnClickListener {
                    portion = name
                    portionPrice = price
                    createSpecifications(obj)
                }
                rowPortion.addView(btn, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
            }
        }
        rowQuantity.removeAllViews()
        if (obj.maxQuantity > 1) {
            val minus = optionButton("-", false)
            val plus = optionButton("+", false)
            minus.setOnClickListener { if (quantity > 1) quantity -= 1; lblQuantity.text = quantity.toString() }
            plus.setOnClickListener { if (quantity < obj.maxQuantity) quantity += 1; lblQuantity.text = quantity.toString() }
            lblQuantity.text = quantity.toString()
            (lblQuantity.parent as? LinearLayout)?.removeView(lblQuantity)
            rowQuantity.addView(minus, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
            rowQuantity.addView(lblQuantity, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
            rowQuantity.addView(plus, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
        }
    }

    private fun optionButton(title: String, selected: Boolean) = MaterialButton(ctx).also {
        it.text = title
        it.typeface = MPTheme.regularFont
        it.setCustomTextSize(R.dimen._8ssp)
        it.setTextColor(if (selected) MPTheme.whiteColor else MPTheme.darkColor)
        it.setBackgroundColor(if (selected) MPTheme.primaryColor else MPTheme.offWhiteColor)
    }

    fun setFrameOfActivityView() {
        val width = layoutParams.width
        val padding = MPUtility.kDefaultMediumPadding()
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()
        val rowHeight = MPUtility.kDefaultButtonHeight()
        var y = vwTopBar.requiredHeight + padding
        rowPortion.layoutParams = MPUtility.getConstraintLayoutParam(padding, y, width - padding * 2, rowHeight)
        y += rowHeight + padding
        rowQuantity.layoutParams = MPUtility.getConstraintLayoutParam(padding, y, width - padding * 2, rowHeight)
    }
}
