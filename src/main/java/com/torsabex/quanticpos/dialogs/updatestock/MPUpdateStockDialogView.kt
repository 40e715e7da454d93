package com.torsabex.quanticpos.dialogs.updatestock

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.commonui.MPCheckMarkView
import com.torsabex.quanticpos.commonui.MPCheckMarkViewListner
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPSwitchCommon
import com.torsabex.quanticpos.dialogs.customer.addcustomeraddress.AddressListener
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.getGreaterThanZero
import com.torsabex.quanticpos.model.cbmodels.CBItem

class MPUpdateStockDialogView : CardView,AddressListener,AmountListener,MPCaseItemListViewDelegate,MPCheckMarkViewListner {

    lateinit var scrollView: ScrollView
    lateinit var contentView: MPBaseView

    private lateinit var vwTopBar:MPCommonDialogTopBar
    private lateinit var tvQtyinHand:TextView
    private lateinit var tvQtyInHandValue:TextView

    private lateinit var tvAdjustStockLabel:TextView
    private lateinit var tvAdjustStockQty:EditText

    private lateinit var tvAddStockButton:TextView
    private lateinit var tvDeductButton:TextView

    private lateinit var tvAdjustQtyValue:TextView
    private lateinit var tvTotalQtyLabel:TextView

    private lateinit var line1:View
    private lateinit var line2: View
    private lateinit var line3:View

    private lateinit var tvCurrentPrice:TextView
    private lateinit var tvCOGSPrice:TextView
    private lateinit var tvCOGS:TextView
    private lateinit var tvCOGSLine:View

    private lateinit var tvSalesPrice: TextView
    private lateinit var tvSalesPricePrice:TextView
    private lateinit var tvSalesPriceline: View

    private lateinit var line4: View
    private lateinit var line5:View
    private lateinit  var line6:View
    private lateinit var line7:View
    private lateinit var line8:View

    private lateinit var tvTrackInventory:TextView
    private lateinit var tvNegativeInventory:TextView
    private lateinit var ivPositiveIcon:TextView
    private lateinit var ivNegativeIcon:TextView

    private lateinit var sbTrack:MPSwitchCommon
    private lateinit var sbNegative:MPSwitchCommon

    /**
     * These initializers run after super(ctx), so context is already the one passed to the
     * constructor.
     */
    private val lblCaseBreaking:MaterialTextView = MaterialTextView(context)

    private val switchCaseBreak: MPSwitchCommon =  MPSwitchCommon(context)

    private val contentViewMain: MPBaseView = MPBaseView(context)


    private var isCOGS:Boolean = true
    private var changesModel:MPItnventoryDM = MPItnventoryDM()


    private lateinit var rbFixCount: MPCheckMarkView
    private lateinit var rbRecieveStock: MPCheckMarkView
    private lateinit var rbTheft: MPCheckMarkView
    private lateinit var rbDamaged: MPCheckMarkView
    private lateinit var rbLost: MPCheckMarkView
    private lateinit var rbROACount: MPCheckMarkView

    private lateinit var vwCaseTracking:MPCaseItemListView


    private val ctx: Context
    private var item: CBItem?
    private val callback: (MPItnventoryDM) -> Unit
    private val listenersTopBar:  MPCommonDialogTopBar.MPCommonTopBarDialogListener

    /**
     * Null means neither add nor deduct has been chosen yet.
     */
    private var isStock:Boolean?=null
    private var enableCaseTracking:Boolean = false


    private val textwatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(input: CharSequence?, start: Int, before: Int, count: Int) {
            // The model keeps the quantity as typed, before the empty-field fallback, while the
            // quantity in hand below gets the computed total.
            val modifiedQty =fromAnyToDouble(input?.toString())
            changesModel.setModifiedQty(modifiedQty)

            // An empty field is rewritten as "0", so the total falls back to the quantity in hand.
            // With 5 on hand and the field cleared, the field shows 0 and the total shows 5.
            if (tvAdjustStockQty.text.isNullOrEmpty()) {
                tvAdjustStockQty.setText("0")
                val newQty= (if(tvQtyInHandValue.text.toString().isNullOrEmpty()) "0" else tvQtyInHandValue.text.toString()).toInt() + (if(tvAdjustStockQty.text.toString().isEmpty()) "0" else tvAdjustStockQty.text.toString()).toInt()
                changesModel.setQtyInHand(fromAnyToDouble(newQty))
                tvAdjustQtyValue.setText(newQty.toString())

            }else{
                // Deduct only when isStock is false; null or true adds. With 10 on hand and 3
                // entered, the total is 7 when deducting and 13 otherwise.
                if (isStock == false) { // Deduct stock
                    val newQty= (if(tvQtyInHandValue.text.toString().isNullOrEmpty()) "0" else tvQtyInHandValue.text.toString()).toInt() - (if(tvAdjustStockQty.text.toString().isEmpty()) "0" else tvAdjustStockQty.text.toString()).toInt()
                    changesModel.setQtyInHand(fromAnyToDouble(newQty))
                    tvAdjustQtyValue.setText(newQty.toString())
                }else{ //Add stock
                    val newQty= (if(tvQtyInHandValue.text.toString().isNullOrEmpty()) "0" else tvQtyInHandValue.text.toString()).toInt() + (if(tvAdjustStockQty.text.toString().isEmpty()) "0" else tvAdjustStockQty.text.toString()).toInt()
                    changesModel.setQtyInHand(fromAnyToDouble(newQty))
                    tvAdjustQtyValue.setText(newQty.toString())
                }
            }

            // The direction is picked from the sign of the entry only while none is set yet. A
            // positive entry selects add, a negative one selects deduct, and zero leaves it unset.
            if(isStock==null){
                if (getGreaterThanZero(modifiedQty)) {
                    enableAddStock()
                }else if((modifiedQty ?: 0.0) < 0.0){
                    enableDeductStock()
                }
            }


            // The model is fully updated above, so the screen refreshes from the new values.
            refreshDataForScreen()

            setFrameOfActivityView()
        }

        override fun afterTextChanged(s: Editable?) {

        }

    }

    constructor(
        ctx: Context,
        item: CBItem?,
        callback: (MPItnventoryDM) -> Unit,
        listenersTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener
    )
            : super(ctx) {
        // These are assigned before initializeAllView so the dialog's inputs are in place when the
        // views are built.
        this.ctx = ctx
        this.item = item
        this.callback = callback
        this.listenersTopBar = listenersTopBar
        initializeAllView()
    }

}
