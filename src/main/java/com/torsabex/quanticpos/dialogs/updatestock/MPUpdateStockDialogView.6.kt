package com.torsabex.quanticpos.dialogs.updatestock

import android.content.Context
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.torsabex.quanticpos.base.MPBaseScreen
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.commonui.MPCheckMarkView
import com.torsabex.quanticpos.commonui.MPCheckMarkViewListner
import com.torsabex.quanticpos.dialogs.customer.addcustomeraddress.AddressListener
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.model.cbmodels.CBItem

class MPUpdateStockDialogView(private val ctx:Context, private val callback: (MPItnventoryDM) -> Unit) : CardView(ctx), AddressListener,
   AmountListener, MPCaseItemListViewDelegate, MPCheckMarkViewListner {
    private lateinit var tvCOGSPrice :TextView
    private lateinit var tvSalesPricePrice :TextView

    private lateinit var rbFixCount : MPCheckMarkView
    private lateinit var rbRecieveStock : MPCheckMarkView
    private lateinit var rbLost : MPCheckMarkView
    private lateinit var rbTheft : MPCheckMarkView
    private lateinit var rbDamaged : MPCheckMarkView
    private lateinit var rbROACount : MPCheckMarkView
    private lateinit var ivPositiveIcon : TextView
    lateinit var contentView : MPBaseView

    var enableCaseTracking = false
    var item : CBItem? = null
    private var isStock:Boolean? = null
    private var isCOGS = false
    private lateinit var changesModel : MPItnventoryDM
    var vwCaseTracking:MPCaseItemListView? = null

    /**
     * Returns without change when there is no case list, no objects, or no entry with this item's
     * itemID. Only the first match is updated.
     */
    private fun updateCaseTrackingItemQuantity(modifiedQty : Double){
        val oldValue = vwCaseTracking?:return
        val aryObjs = oldValue.allObjects?:return
        val itmToUpdate = aryObjs.firstOrNull{it.itemID == this.item?.itemID}
        if(itmToUpdate == null){
            return
        }
        itmToUpdate.itemRatio = 1.0
        itmToUpdate.itemQuantity = modifiedQty
        vwCaseTracking?.updateDataForCaseItemView(itmToUpdate)
    }

    fun incrementQuantity(incrementItm: String) {
        // The comparison is case-sensitive and a null upc never matches. A match runs the same
        // handler as tapping the plus icon.
        if(item?.upc.equals(incrementItm, false)){
            ivPositiveIcon.performClick()
        }
    }

    override fun onAmountEnter(amount: Double) {
        super<AmountListener>.onAmountEnter(amount)
        if(isCOGS){
            changesModel.cog = amount
            tvCOGSPrice.text = getAmountWithCurrency(amount)
        }else{
            changesModel.price = amount
            tvSalesPricePrice.text = getAmountWithCurrency(amount)
        }
    }

    /**
     * Add stock accepts only fix count or receive stock, deduct accepts damaged, theft, lost, fix
     * count or ROA, and a null isStock skips the reason check. When qtyInHand is null or zero and
     * none of trackInventory, enableNegativeQty or price is set, the save passes only if qtyInHand
     * is exactly zero or a cog was entered. So qtyInHand 0 passes, and qtyInHand null with only
     * cog set passes.
     */
    private fun validateItem():Boolean    {
        if(isStock == true && ! rbFixCount.isChecked && !rbRecieveStock.isChecked){
            QMessage.showToast(if(isStock == true) "Select Add Stock reason before saving" else "Select Deduct reason before saving")
            return false
        }
        else if(isStock == false && !rbDamaged.isChecked && !rbTheft.isChecked && !rbLost.isChecked && !rbFixCount.isChecked && !rbROACount.isChecked){
            QMessage.showToast(if(isStock == true) "Select Deduct Stock reason before saving" else "Select Deduct reason before saving")
            return false
        }

        if(isNilOrZero(changesModel.qtyInHand) ){
            if(changesModel.trackInventory == null && changesModel.enableNegativeQty == null && changesModel.price == null){
                if(changesModel.qtyInHand != null){
                    return true
                }
                if(changesModel.cog != null)
                    return true

                return false
            }else{
                return true
            }
        }
        return true
    }
    fun clicktoSave(){
        val aryChanges = HashMap<String, Any>()
        if(changesModel.qtyInHand != null){
            aryChanges["qtyInHand"] = changesModel.qtyInHand!!
            item?.qtyInHand = changesModel.qtyInHand!!
        }
        if(changesModel.enableNegativeQty != null){
            aryChanges["enableNegativeQty"] = changesModel.enableNegativeQty!!
            item?.enableNegativeQty = changesModel.enableNegativeQty!!
        }
        if(changesModel.trackInventory != null){
            aryChanges["trackInventory"] = changesModel.trackInventory!!
            item?.trackInventory = changesModel.trackInventory!!
        }
        if(changesModel.price != null){
            aryChanges["price"] = changesModel.price!!
            item?.price = changesModel.price!!
        }
        if(changesModel.cog != null){
            aryChanges["cog"] = changesModel.cog!!
            item?.cog = changesModel.cog!!
        }
        if(changesModel.caseTracking != null){
            aryChanges["caseTracking"] = changesModel.caseTracking!!
            item?.caseTracking = changesModel.caseTracking!!
        }
        if(changesModel.inventType != null){
            aryChanges["inventType"] = changesModel.inventType!!
            item?.inventType = changesModel.inventType!!
        }
        changesModel.item = item

        // Fields are copied onto item above before this check, so item already holds them when
        // validation returns false.
        if(!validateItem()){
            return
        }
        else if(aryChanges.size > 0){
            // Keeps the first stock entry's cog in step with the newly entered cog.
            item!!.stockList.firstOrNull()?.run {
                changesModel.cog?.let {
                    cog = it
                }
            }

            // Attach the case items when case tracking applies to this item
            if(enableCaseTracking && (!item?.inventoryID.isNullOrBlank() || item?.caseTracking == 1) ){
                val aryKaseItems = vwCaseTracking?.allObjects
                changesModel.aryCaseItems = aryKaseItems
                // An inventType 2 item with case items but no parent among them is sent as
                // inventType 1.
                if(item?.inventType == 2){
                    if(aryKaseItems != null  &&aryKaseItems.isNotEmpty()){
                        val obj = aryKaseItems.firstOrNull{it.isParent == 1}
                        if(obj == null)
                            changesModel.item?.inventType = 1
                    }
                }
                changesModel.aryCaseItems = vwCaseTracking?.allObjects
            }
            (ctx as? MPBaseScreen)?.disableBarCodeHandle = false
            changesModel.addStock = isStock
            changesModel.reason = getStockReason()
            callback.invoke(changesModel)
        }
    }
    /**
     * The first checked option in this order wins, and none checked gives an empty string.
     */
    private fun getStockReason(): String {
        return when{
            rbFixCount.isChecked -> "fixCountManually"
            rbRecieveStock.isChecked -> "receiveStock"
            rbLost.isChecked -> "lost"
            rbTheft.isChecked -> "theft"
            rbDamaged.isChecked -> "damaged"
            rbROACount.isChecked -> "roa"
            else -> ""
        }
    }
    /**
     * The list view is built and attached once, then reused. Each call reloads it with its own
     * current objects.
     */
    private fun createCurrentItemAsCaseTracking(){
        if(vwCaseTracking == null){
            vwCaseTracking = MPCaseItemListView(ctx)
            vwCaseTracking?.setListner(this)
            contentView.addView(vwCaseTracking!!)
            vwCaseTracking?.show()
        }
        vwCaseTracking!!.setDataForView(vwCaseTracking!!.allObjects, item)
        setFrameOfActivityView()
    }
    private fun removeCurrentItemAsCaseTracking(){
        contentView.removeView(vwCaseTracking)
        // Cleared so the next create builds and attaches a fresh view.
        vwCaseTracking = null
        setFrameOfActivityView()
    }

}
