package com.torsabex.quanticpos.dialogs.updatestock

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.commonui.MPCheckMarkView
import com.torsabex.quanticpos.commonui.MPCheckMarkViewListner
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPSwitchCommon
import com.torsabex.quanticpos.dialogs.customer.addcustomeraddress.AddressListener
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.utils.MPTheme

class MPUpdateStockDialogView(context: Context) : CardView(context), AddressListener,
    AmountListener, MPCaseItemListViewDelegate, MPCheckMarkViewListner {

    /* Content Section */
    private lateinit var vwTopBar: MPCommonDialogTopBar
    private lateinit var tvCOGS: TextView
    private var vwCaseTracking: MPCaseItemListView? = null
    private lateinit var rbFixCount: MPCheckMarkView
    private lateinit var rbROACount: MPCheckMarkView
    private lateinit var rbRecieveStock: MPCheckMarkView
    private lateinit var rbTheft: MPCheckMarkView
    private lateinit var rbDamaged: MPCheckMarkView
    private lateinit var rbLost: MPCheckMarkView
    private lateinit var tvAdjustStockQty: EditText
    private lateinit var tvAddStockButton: TextView
    private lateinit var tvDeductButton: TextView
    private lateinit var line7: View
    private lateinit var line8: View
    private var item: CBItem? = null
    private var isStock: Boolean? = null
    private var enableCaseTracking = false
    private var changesModel = MPItnventoryDM()
    private val lblCaseBreaking = MaterialTextView(context)
    private val switchCaseBreak = MPSwitchCommon(context)

    // watches the adjusted quantity input
    private val textwatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        // Every edit to the quantity field, including deletions, recomputes the screen.
        override fun afterTextChanged(s: Editable?) {
            refreshDataForScreen()
        }
    }


    private fun setCogsText() {
        // The label changes only with case tracking on and a non-blank inventoryID; an
        // unrecognised cogType leaves "COGS".
        if (enableCaseTracking && !item?.inventoryID.isNullOrBlank()) {
            vwCaseTracking?.show()
            MPLocationManager.getLocationDetail()?.cogType?.let { cogType ->
                if (!cogType.isNullOrBlank() && isNilOrZero(item?.caseTracking)) {
                    tvCOGS.text = "COGS"

                    // checking type of cogs to be displayed
                    if (cogType.equals("baseCog", true)) {
                        tvCOGS.text = "Base COG"
                    } else if (cogType.equals("avgCog", true)) {
                        tvCOGS.text = "Average COG"
                    }
                }
            }
        }
    }

    // return cogs price of item according to case tracking
    private fun getCogsPrice(): String {
        // This fallback is returned only when item is null; an item without a cog shows the amount
        // for 0.0.
        var price = "$ 0.00"
        item?.run {
            price = getAmountWithCurrency(cog ?: 0.0)
        }
        MPLocationManager.getLocationDetail()?.cogType?.let { cogType ->
            if (!cogType.isNullOrBlank() && enableCaseTracking && isNilOrZero(item?.caseTracking)) {
                when (cogType) {
                    "baseCog" -> {
                        price = getAmountWithCurrency(item?.baseCog ?: 0.0)
                    }
                    "avgCog" -> {
                        price = getAmountWithCurrency(item?.avgCog ?: 0.0)
                    }
                }
            }
        }
        return price
    }

    private fun enableAddStock() {
        showAddStockReasons()
        // Each direction offers a different set of reasons, so a reason picked earlier is cleared
        // on switching.
        changesModel.reason = ""
        isStock = true
        val oneStroke =
            (customSizeDimens(R.dimen._1sdp)).toInt() / 2
        addBorderWithBg(
            tvAddStockButton, MPTheme.highlightColor, MPTheme.highlightColor,
            oneStroke, oneStroke, oneStroke, oneStroke, customSizeDimens(R.dimen._2sdp)
        )
        addBorderWithBg(
            tvDeductButton, MPTheme.colorGray2, MPTheme.colorGray2, oneStroke,
            oneStroke, oneStroke, oneStroke, customSizeDimens(R.dimen._2sdp)
        )
    }

    private fun enableDeductStock() {
        showDeductStockReasons()
        changesModel.reason = ""
        // false marks deduct and true marks add; null means no direction has been chosen yet.
        isStock = false
        val oneStroke =
            (customSizeDimens(R.dimen._1sdp)).toInt() / 2
        addBorderWithBg(
            tvDeductButton, MPTheme.highlightColor, MPTheme.highlightColor, oneStroke,
            oneStroke, oneStroke, oneStroke, customSizeDimens(R.dimen._2sdp)
        )
        addBorderWithBg(
            tvAddStockButton, MPTheme.colorGray2, MPTheme.colorGray2, oneStroke,
            oneStroke, oneStroke, oneStroke, customSizeDimens(R.dimen._2sdp)
        )
        // The watcher is detached so the reset to 0 does not fire refreshDataForScreen; the screen
        // is then refreshed once, explicitly, after qtyInHand is cleared.
        tvAdjustStockQty.removeTextChangedListener(textwatcher)
        // Switching to deduct always starts again from a quantity of 0.
        tvAdjustStockQty.setText(0.toString())
        changesModel.qtyInHand = null
        tvAdjustStockQty.addTextChangedListener(textwatcher)
        refreshDataForScreen()
    }

    private fun resetQty() {
        // Same order as in enableDeductStock: detach the watcher, write 0, clear qtyInHand,
        // reattach, then refresh once.
        tvAdjustStockQty.removeTextChangedListener(textwatcher)
        tvAdjustStockQty.setText(0.toString())
        changesModel.qtyInHand = null
        tvAdjustStockQty.addTextChangedListener(textwatcher)
        refreshDataForScreen()
    }

    /**
     * Adding stock allows only fix count and receive stock.
     */
    private fun showAddStockReasons() {
        resetReasonCheckBox()
        rbFixCount.show()
        rbRecieveStock.show()
        rbDamaged.hide()
        rbTheft.hide()
        rbLost.hide()
        rbROACount.hide()
    }

    /**
     * Deducting allows every reason except receive stock.
     */
    private fun showDeductStockReasons() {
        resetReasonCheckBox()
        rbFixCount.show()
        rbROACount.show()
        rbRecieveStock.hide()
        rbDamaged.show()
        rbTheft.show()
        rbLost.show()
    }

    /**
     * All boxes are unchecked, hidden ones included, so a reason from the other direction cannot
     * stay selected.
     */
    private fun resetReasonCheckBox() {
        rbFixCount.setChecked(false)
        rbROACount.setChecked(false)
        rbRecieveStock.setChecked(false)
        rbDamaged.setChecked(false)
        rbTheft.setChecked(false)
        rbLost.setChecked(false)
    }


    private fun designActivityView() {
        vwTopBar.setTitleForHeader(
            item?.name ?: "Cheese",
            localizedString(R.string.save)
        )
        if (!item?.upc.isNullOrEmpty()) {
            vwTopBar.setSubTitleForHeader(item?.upc ?: "")
        }
        contentView.setPadding(0, 0, 0, MPUtility.kDefaultInternalMediumPadding())
        lblCaseBreaking.text = "Case Breaking"
        lblCaseBreaking.typeface = MPTheme.regularFont
        setCustomTextSize(lblCaseBreaking, R.dimen._7ssp)
        lblCaseBreaking.setTextColor(MPTheme.darkColor)
        contentView.addView(lblCaseBreaking)
        line7.setBackgroundColor(MPTheme.borderGrayColor)
        line8.setBackgroundColor(MPTheme.borderGrayColor)
        // With case tracking off the case-breaking row and its divider lines are hidden, but the
        // switch is still added to the layout.
        if (!enableCaseTracking) {
            lblCaseBreaking.hide()
            switchCaseBreak.hide()
            line7.hide()
            line8.hide()
        }

        contentView.addView(switchCaseBreak)
        isFocusable = true
        isFocusableInTouchMode = true
    }
}
