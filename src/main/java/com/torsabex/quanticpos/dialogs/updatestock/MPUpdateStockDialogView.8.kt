package com.torsabex.quanticpos.dialogs.updatestock

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.commonui.MPCheckMarkView
import com.torsabex.quanticpos.commonui.MPCheckMarkViewListner
import com.torsabex.quanticpos.dialogs.customer.addcustomeraddress.AddressListener
import com.torsabex.quanticpos.model.cbmodels.CBItem

import java.util.ArrayList

// Update stock dialog view: handles the check-mark selection rules among the stock options
// and holds the nested inventory data model.
class MPUpdateStockDialogView(context: Context) : CardView(context), MPCheckMarkViewListner, AddressListener,
    MPCaseItemListViewDelegate, AmountListener{

    var cntTop : LinearLayout
    var cntCheckboxes : LinearLayout
    var cntQuantity : LinearLayout
    var tvAvailableQuantity : TextView
    var etNewQuantity : TextView
    private lateinit var rbFixCount : MPCheckMarkView
    private lateinit var rbRecieveStock : MPCheckMarkView
    private lateinit var rbDamaged : MPCheckMarkView
    private lateinit var rbTheft : MPCheckMarkView
    private lateinit var rbLost : MPCheckMarkView
    private lateinit var rbROACount : MPCheckMarkView

    private var item : CBItem? = null

    var btnSave : TextView
    var btnCancel : TextView

    var rvListViewDelegate : RecyclerView? = null

    init {
        // With this card passed as the parent, inflate attaches the layout to it and returns this,
        // so the findViewById lookups below search the inflated layout.
        val view = inflate(context, R.layout.view_update_stock_dialog, this)

        cntTop = view.findViewById(R.id.cntTop)
        cntCheckboxes = view.findViewById(R.id.cntCheckboxes)
        cntQuantity = view.findViewById(R.id.cntQuantity)

        tvAvailableQuantity = view.findViewById(R.id.tvAvailableQuantity)
        etNewQuantity = view.findViewById(R.id.etNewQuantity)

        rbFixCount = view.findViewById(R.id.rbFixCount)
        rbRecieveStock = view.findViewById(R.id.rbRecieveStock)
        rbDamaged = view.findViewById(R.id.rbDamaged)
        rbTheft = view.findViewById(R.id.rbTheft)
        rbLost = view.findViewById(R.id.rbLost)
        rbROACount = view.findViewById(R.id.rbROACount)

        // Delegates are attached only after all six lateinit fields are assigned, so a callback
        // cannot reach clickToCheckMarkView while one of them is still unset.
        rbFixCount.delegate = this
        rbRecieveStock.delegate = this
        rbDamaged.delegate = this
        rbTheft.delegate = this
        rbLost.delegate = this
        rbROACount.delegate = this

        btnCancel = view.findViewById(R.id.btnCancel)
        btnSave = view.findViewById(R.id.btnSave)
    }

    /**
     * Keeps the six stock options mutually exclusive. Whichever box reports a tap, the other five
     * are cleared no matter what isCheck says. This method never changes the tapped box itself.
     */
    override fun clickToCheckMarkView(isCheck: Boolean, checkBox: MPCheckMarkView) {
        // Boxes are matched with ==, so a view other than these six falls through every branch and
        // clears nothing.
        if (checkBox == rbFixCount){
            rbRecieveStock.setCheckmarkState(false)
            rbDamaged.setCheckmarkState(false)
            rbTheft.setCheckmarkState(false)
            rbLost.setCheckmarkState(false)
            rbROACount.setCheckmarkState(false)

        }else if (checkBox == rbRecieveStock){
            rbFixCount.setCheckmarkState(false)
            rbDamaged.setCheckmarkState(false)
            rbTheft.setCheckmarkState(false)
            rbLost.setCheckmarkState(false)
            rbROACount.setCheckmarkState(false)
        }
        else if (checkBox == rbDamaged){
            rbFixCount.setCheckmarkState(false)
            rbRecieveStock.setCheckmarkState(false)
            rbTheft.setCheckmarkState(false)
            rbLost.setCheckmarkState(false)
            rbROACount.setCheckmarkState(false)
        }
        else if (checkBox == rbTheft){
            rbFixCount.setCheckmarkState(false)
            rbRecieveStock.setCheckmarkState(false)
            rbDamaged.setCheckmarkState(false)
            rbLost.setCheckmarkState(false)
            rbROACount.setCheckmarkState(false)
        }
        else if (checkBox == rbLost){
            rbFixCount.setCheckmarkState(false)
            rbRecieveStock.setCheckmarkState(false)
            rbDamaged.setCheckmarkState(false)
            rbTheft.setCheckmarkState(false)
            rbROACount.setCheckmarkState(false)
        }
        else if (checkBox == rbROACount){
            rbFixCount.setCheckmarkState(false)
            rbRecieveStock.setCheckmarkState(false)
            rbDamaged.setCheckmarkState(false)
            rbTheft.setCheckmarkState(false)
            rbLost.setCheckmarkState(false)
        }
    }


    override fun onCloseDialog() {
    }

    /**
     * Every field is nullable and defaults to null, so an instance can be created empty and filled
     * one field at a time. Any reader must handle null for each of them.
     */
    data class MPItnventoryDM(var qtyInHand : Double? = null,var modifiedQty : Double? = null,var trackInventory : Int? = null,var caseTracking : Int? = null,
                               var inventType: Int? = null, var enableNegativeQty : Int? = null, var item: CBItem? = null, var price : Double? = null, var reason : String? = null,
                               var cog : Double? = null,var isAddStock: Boolean? = null,var aryCaseItems:ArrayList<MPCaseItemView.MPCaseItemViewDM>? = null )

}
