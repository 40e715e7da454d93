/*
 * Renders one row of a case-to-item mapping: an item label, an optional line describing the
 * conversion, a ratio column, an available-quantity column and a bottom separator.
 * setDataFromModel fills the labels from an MPCaseItemViewDM and the related CBItem. It picks the
 * ratio direction from caseTracking, and from sizeRatio when inventType is 2, then calls
 * setParamsforViews to position the children within the view's own layoutParams width.
 * getRequiredHeight measures the same labels so a parent can size the row before layout. Taps on
 * the item and ratio labels go to the delegate with the stored model.
 */
package com.torsabex.quanticpos.dialogs.updatestock

import android.content.Context
import android.view.Gravity
import android.view.View
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.utils.MPTheme

class MPCaseItemView(ctx: Context) : MPBaseView(ctx) {
    private var lblItem: MaterialTextView = MaterialTextView(ctx)
    private var lblQtyDesc: MaterialTextView = MaterialTextView(ctx)
    private var lblRatioValue: MaterialTextView = MaterialTextView(ctx)
    private var lblQtyAvailble: MaterialTextView = MaterialTextView(ctx)
    var delegate: MPCaseItemViewDelegate? = null
    private var currentModel: MPCaseItemViewDM? = null
    private var currentItem: CBItem? = null
    private var vwSeperator: MaterialTextView = MaterialTextView(ctx)

    init {
        designUI()
    }

    /**
     * When isParent is 1, the row ignores taps. itemRatio drives the description, the ratio column
     * and the available quantity.
     */
    class MPCaseItemViewDM {
        var isParent = 0
        var itemQuantity = 0.0
        var itemRatio = 0.0
        var itemID = ""
        var itemName = ""
        var itemUPC = ""
        var minRatio = 1.0
    }

    private fun designUI() {
        setBackgroundColor(MPTheme.whiteColor)


        lblItem.text = "Select Item"
        lblItem.typeface = MPTheme.regularFont
        lblItem.setCustomTextSize(R.dimen._8ssp)
        lblItem.setTextColor(MPTheme.darkColor)
        lblItem.setClickWithDebounce { clickToSelectItem() }
        addView(lblItem)

        lblQtyDesc.text = ""
        lblQtyDesc.setCustomTextSize(R.dimen._6ssp)
        lblQtyDesc.typeface = MPTheme.regularFont
        lblQtyDesc.setTextColor(MPTheme.colorGray2)
        addView(lblQtyDesc)


        lblRatioValue.text = "Enter Ratio"
        lblRatioValue.typeface = MPTheme.regularFont
        lblRatioValue.setCustomTextSize(R.dimen._7ssp)
        lblRatioValue.setTextColor(MPTheme.darkColor)
        lblRatioValue.gravity = Gravity.CENTER
        lblRatioValue.setClickWithDebounce { clickToRatio() }
        addView(lblRatioValue)


        lblQtyAvailble.text = "Available Quantity"
        lblQtyAvailble.typeface = MPTheme.regularFont
        lblQtyAvailble.setCustomTextSize(R.dimen._7ssp)
        lblQtyAvailble.setTextColor(MPTheme.darkColor)
        lblQtyAvailble.gravity = Gravity.CENTER
        addView(lblQtyAvailble)

        vwSeperator.setBackgroundColor(MPTheme.borderGrayColor)
        addView(vwSeperator)
    }

    /**
     * Does nothing while layoutParams is null. Columns split the width 70/15/15. For example,
     * width 1000 gives an item column of 700, the ratio column at x=700 and the quantity column at
     * x=850, each 150 wide. The top padding grows when the description is shown.
     */
    fun setParamsforViews() {
        layoutParams?.apply {
            val width = this.width
            var intPadding = MPUtility.kDefaultInternalSmallPadding()
            val lblW = (width * 0.7).toInt()
            val rtoW = (width * 0.15).toInt()

            if (lblQtyDesc.visibility == View.VISIBLE) {
                intPadding = MPUtility.kDefaultExtraSmallMediumPadding()
            }

            // A measure spec of 0 is UNSPECIFIED, so the label takes its natural unwrapped size.
            lblItem.measure(0, 0)
            lblItem.layoutParams = MPUtility.getConstraintLayoutParam(0, intPadding, lblW, lblItem.measuredHeight)

            lblQtyDesc.apply {
                if (lblQtyDesc.visibility == View.VISIBLE) {
                    // AT_MOST with the item-column width makes the description wrap inside that
                    // column, with unbounded height.
                    measure(
                        MeasureSpec.makeMeasureSpec(lblW, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    )
                    layoutParams = MPUtility.getConstraintLayoutParam(0,lblItem.measuredHeight+ intPadding, lblW, lblQtyDesc.measuredHeight)
                }
            }

            lblRatioValue.measure(0, 0)
            lblRatioValue.layoutParams = MPUtility.getConstraintLayoutParam(lblW, intPadding, rtoW, lblRatioValue.measuredHeight)

            lblQtyAvailble.measure(0, 0)
            lblQtyAvailble.layoutParams = MPUtility.getConstraintLayoutParam(lblW + rtoW, intPadding, rtoW, lblQtyAvailble.measuredHeight)

            // The separator sits below the item label, plus the description when it is visible,
            // plus one more small padding. It spans the full width at border thickness.
            vwSeperator.layoutParams = MPUtility.getConstraintLayoutParam(
                0,intPadding+(MPUtility.kDefaultInternalSmallPadding()+lblItem.measuredHeight)+if(lblQtyDesc.visibility==View.VISIBLE) lblQtyDesc.measuredHeight else 0,
                width,
                MPUtility.kDefaultBorderWidth()
            )
        }
    }

    // Rows that are the case parent or already have an inventory ID do not forward clicks
    private fun clickToSelectItem() {
        if (currentModel?.isParent == 1) return
        if (currentItem?.inventoryID.isNullOrEmpty()) {
            delegate?.clickToCaseItemUPC(this, currentModel)
        }
    }

    private fun clickToRatio() {
        if (currentModel?.isParent == 1) return
        if (currentItem?.inventoryID.isNullOrEmpty()) {
            delegate?.clickToCaseItemRatio(currentModel)
        }
    }

    private fun clickToQuantity() {
        if (currentModel?.isParent == 1) return
        if (currentItem?.inventoryID.isNullOrEmpty()) {
            delegate?.clickToCaseItemQuantity(currentModel)
        }
    }

    fun markSelectedForParent(isSelected: Boolean) {

    }

    // Data
    fun setDataFromModel(model: MPCaseItemViewDM, currentItem: CBItem?) {
        // Kept so the click handlers and getCurrentObject use the latest row data.
        currentModel = model
        this.currentItem = currentItem

        lblItem.text = formatName(model.itemName)

        // Example: name and UPC show as "Name (UPC)".
        if (model.itemUPC.isNotEmpty()) {
            lblItem.text = "${formatName(model.itemName)} (${model.itemUPC})"
        }
        if (model.itemRatio > 0) {
            lblQtyDesc.show()
            val itemName = currentItem?.name ?: ""
            lblQtyDesc.text =
                "1 quantity of ${formatName(itemName)} is equal to ${MPUtility.getFormattedQtyString(model.itemRatio)} quantities of ${model.itemName}"
        } else {
            lblQtyDesc.hide()
        }
        // An empty name replaces the label, including any UPC form, with the localized select-item
        // text.
        if (model.itemName.isEmpty()) {
            lblItem.text = localizedString(R.string.select_item)
        }
        // With no inventory ID, the quantity is derived: qtyInHand times itemRatio, truncated. For
        // example, 12 × 6 = 72, and 1.0 is used when the item or qtyInHand is null. Otherwise
        // itemQuantity is shown, truncated.
        lblQtyAvailble.text = if (currentItem?.inventoryID.isNullOrEmpty()) {
            ((currentItem?.qtyInHand ?: 1.0) * model.itemRatio).toInt().toString()
        } else {
            (model.itemQuantity).toInt().toString()
        }
        val invType = currentItem?.inventType
        // sizeRatio is applied only for inventType 2. A zero sizeRatio is treated as 1 so the
        // divisions below stay finite.
        if(currentItem?.sizeRatio!=null&&invType==2){
            var  ratio = currentItem.sizeRatio!!
            if(ratio ==0.0){
                ratio =1.0
            }
            // With caseTracking 1, itemRatio 12 and sizeRatio 2 give 6. Otherwise the result is
            // the reciprocal scaled down: 1/4/2 = 0.125. An itemRatio of 0 gives 0.
            var qty = model.itemRatio / ratio
            if(currentItem.caseTracking != 1){
                qty= if (model.itemRatio != 0.0) 1/model.itemRatio/ratio else 0.0
            }
            lblRatioValue.text =
                MPUtility.getFormattedQtyString(qty)
            // With caseTracking 1, the text reads one case item equals qty of this item. Otherwise
            // the direction is reversed.
            if(qty>0){
                lblQtyDesc.show()
                val caseItemName =formatName( currentItem.name)
                if(currentItem.caseTracking == 1){
                    lblQtyDesc.text ="1 quantity of ${caseItemName} is equal to ${
                        MPUtility.getFormattedQtyString(
                            qty
                        )
                    } quantities of ${model.itemName}"
                }else {
                    lblQtyDesc.text = "1 quantity of ${(model.itemName)} is equal to ${
                        MPUtility.getFormattedQtyString(
                            qty
                        )
                    } quantities of $caseItemName"
                }

            }else{
                lblQtyDesc.hide()
            }
        }else {
            // Without sizeRatio, caseTracking 1 shows itemRatio as is. Otherwise, including a null
            // item, it shows the reciprocal: 4 becomes 0.25, and 0 stays 0.
            if (currentItem?.caseTracking == 1) {
                lblRatioValue.text = MPUtility.getFormattedQtyString(model.itemRatio)
            } else {
                lblRatioValue.text = MPUtility.getFormattedQtyString(if (model.itemRatio != 0.0) 1 / (model.itemRatio) else 0.0)
            }

            // In this branch the case item name is used without formatName.
            if (model.itemRatio > 0) {
                lblQtyDesc.show()
                val caseItemName = currentItem?.name ?: ""
                if (currentItem?.caseTracking == 1) {
                    lblQtyDesc.text = "1 quantity of ${caseItemName} is equal to ${
                        MPUtility.getFormattedQtyString(
                               model.itemRatio
                        )
                    } quantities of ${(model.itemName)}"
                } else {
                    lblQtyDesc.text = "1 quantity of ${(model.itemName)} is equal to ${
                        MPUtility.getFormattedQtyString(
                            model.itemRatio
                        )
                    } quantities of $caseItemName"
                }

            } else {
                lblQtyDesc.hide()
            }
        }
        // Re-layout is needed because text and description visibility changed, which moves the
        // separator and the label heights.
        setParamsforViews()
    }

    /**
     * Height is item label plus the wrapped description, if visible, plus two small paddings and
     * the border. For example, 40 + 30 + 2×8 + 1 = 87. The description is measured at 70% of
     * fullWidth, as in layout.
     */
    fun getRequiredHeight(fullWidth: Int): Int {
        lblItem.measure(0, 0)
        var lblH = lblItem.measuredHeight
        if (lblQtyDesc.visibility == View.VISIBLE) {
            lblQtyDesc.measure(
                MeasureSpec.makeMeasureSpec((fullWidth * 0.7).toInt(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            )
            lblH += lblQtyDesc.measuredHeight
        }
        return (lblH + MPUtility.kDefaultInternalSmallPadding() * 2) + MPUtility.kDefaultBorderWidth()
    }

    /**
     * Null until setDataFromModel has been called.
     */
    fun getCurrentObject(): MPCaseItemViewDM? {
        return currentModel
    }
}
