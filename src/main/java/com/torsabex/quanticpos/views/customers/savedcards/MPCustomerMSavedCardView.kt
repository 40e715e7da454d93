/*
 * Shows a customer's saved cards as a title, a caption header and a sliding-menu recycler list,
 * stacked top to bottom. setCustomerID stores the id and reloads the cards for the current
 * location into orderList, which the inner adapter reads directly. Each cell reports default
 * toggles and delete requests back to this view. Those callbacks update orderList and write
 * partial changes to the card records, then refresh the adapter. Deletion requires either the
 * manager setting or a successful manager-PIN check. setFrameOfActivityView needs this view's
 * layoutParams to be set first.
 */
package com.torsabex.quanticpos.views.customers.savedcards

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.slidereceyclerview.SlidingItemMenuRecyclerView
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper3
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper9
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.utils.MPTheme

class MPCustomerMSavedCardView(private val ctx: Context) : MPBaseView(ctx) {

    private val tvTitle = MaterialTextView(ctx)
    private val vwHeader = MPCustomerMSavedCardHeader(ctx)
    /**
     * lateinit because it is created in initializeAllView, which runs before setupRecyclerView
     * reads its adapter.
     */
    private lateinit var rvList: SlidingItemMenuRecyclerView

    /**
     * The list is cleared and refilled in place, never replaced, so the adapter keeps reading the
     * same instance.
     */
    private val orderList = ArrayList<MPCustomerMSavedCardCell.MPCustomerMSavedCardCellDM>()
    private var adapter: MPCustomerSavedCardAdapter? = null
    /**
     * Stays empty until setCustomerID runs; until then, the list is never loaded.
     */
    private var customerID = ""

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        addView(tvTitle)
        rvList = SlidingItemMenuRecyclerView(ctx)
        addView(rvList)
        addView(vwHeader)
        setBackgroundColor(MPTheme.whiteColor)
        designActivityView()
    }

    private fun designActivityView() {
        tvTitle.apply {
            typeface = MPTheme.mediumFont
            setCustomTextSize(R.dimen._8ssp)
            setTextColor(MPTheme.darkColor)
            text = localizedString(R.string.saved_cards)
        }
        setupRecyclerView()
    }

    /**
     * Precondition: layoutParams must be assigned, since width and height are read from them.
     */
    fun setFrameOfActivityView() {
        val width = this.layoutParams.width
        val height = this.layoutParams.height

        var x = 0
        var y = MPUtility.kDefaultInternalSmallPadding()

        tvTitle.measure(0, 0)
        tvTitle.layoutParams = MPUtility.getConstraintLayoutParam(
            x = MPUtility.kDefaultMediumPadding(), y = y, width = tvTitle.measuredWidth, height = tvTitle.measuredHeight
        )
        // Example: with a small padding of 8 and a title height of 30, the header starts at y = 8
        // + 30 + 8 = 46.
        y += tvTitle.measuredHeight + MPUtility.kDefaultInternalSmallPadding()


            // The header's layoutParams are assigned before its own setFrameOfActivityView,
            // because that method reads them.
            val headerHeight = vwHeader.getRequiredHeight()
            vwHeader.layoutParams = MPUtility.getConstraintLayoutParam(
                x = x, y = y, width = width, height = headerHeight
            )
            vwHeader.setFrameOfActivityView()
            y += headerHeight


        // The list takes whatever height is left below the header.
        rvList.layoutParams = MPUtility.getConstraintLayoutParam(
            x = x, y = y, width = width, height = (height - y)
        )
    }

    private fun setupRecyclerView() {
        // This guard keeps the adapter from being created a second time.
        if (rvList.adapter == null) {
            rvList.apply {
                clipToPadding = false
                setPadding(0, 0, 0, MPUtility.kDefaultInternalSmallPadding())
                layoutManager = LinearLayoutManager(ctx)
                // Inside apply, a bare adapter means the RecyclerView's property, so the qualified
                // this stores the same instance in this view's field for later notify calls.
                this@MPCustomerMSavedCardView.adapter = MPCustomerSavedCardAdapter()
                adapter = this@MPCustomerMSavedCardView.adapter
            }
        }
    }

    /**
     * offSet is ignored, so every call reloads the whole list.
     */
    fun refreshOrder(offSet: Int) {
        getAllTransactionDetail()
    }

    fun updateList() {
        adapter?.notifyDataSetChanged()
    }

    fun setCustomerID(custID: String) {
        customerID = custID
        getAllTransactionDetail()
    }

    private fun getAllTransactionDetail() {
        // If the query returns nothing, orderList still gets cleared and the list shows empty.
        val list = CouchbaseDBHelper9.getAllCardDetailForCustomerID(MPLocationManager.locationID, customerID)
        orderList.clear()
        for (cardDetail in list) {
            val inventory = MPCustomerMSavedCardCell.MPCustomerMSavedCardCellDM()
            inventory.id = cardDetail.cardDetailID ?: ""
            inventory.name = cardDetail.holderName ?: ""
            inventory.lastDigit = cardDetail.lastFour ?: ""
            inventory.expDate = cardDetail.cardExpDate ?: ""
            inventory.prevRef = cardDetail.ref ?: ""
            inventory.isDefault = false
            // A stored isDefault of null, 0 or 2 gives false; only 1 gives true.
            val isDefault = cardDetail.isDefault
            if (isDefault != null) {
                inventory.isDefault = isDefault == 1
            }
            orderList.add(inventory)
        }
        updateList()
    }


    fun confirmToDeleteSavedCard(item: MPCustomerMSavedCardCell.MPCustomerMSavedCardCellDM) {
        // A manager value of 1 deletes at once. Any other value shows a dialog, and its positive
        // button opens the manager PIN pad for the same key.
        if (MPEmployeeManager.getManagerIntValueForKey("enableDeleteSavedCard") == 1) {
            privilegeToDeleteCartItem(item)
        } else {
            val confirmationMsg = localizedString(R.string.you_are_not_authorized_to_delete_saved_card)
            MPDialogManager.showSmallConfirmationDialog(localizedString(R.string.manager_pin),
                    localizedString(R.string.ok), confirmationMsg, "", object : CommonListeners {
                override fun onPositive() {
                    MPDialogManager.showManagerPinPadDialog("enableDeleteSavedCard", 1, object : ManagerPinListener {
                        override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation?) {
                            privilegeToDeleteCartItem(item)
                        }

                        override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation?) {
                            // A refused PIN only shows a toast, and the card is left untouched.
                            QMessage.showToast(localizedString(R.string.you_dont_have_permission_to_give_access_of_this_process))
                        }
                    })
                }
            })
        }
    }

    /**
     * The default flag is handed over first, then the card is marked purged, then it is removed
     * locally and the list is refreshed.
     */
    private fun privilegeToDeleteCartItem(item: MPCustomerMSavedCardCell.MPCustomerMSavedCardCellDM) {
        // Hand the default flag over to another saved card before purging this one
        if (item.isDefault) {
            // This picks the first other card in list order. If the deleted card is the only one,
            // no card is left as default.
            val orderItem = orderList.firstOrNull { it.id != item.id }
            if (orderItem != null) {
                orderItem.isDefault = true
                val updateCardDetailMap = hashMapOf<String, Any>("isDefault" to 1)
                CouchbaseDBHelper3.updateCardDetailWithPartialData(orderItem.id, updateCardDetailMap)
            }
        }

        // The record stays in the database, flagged as purged, along with the purge time and the
        // current employee id.
        val updateCardDetailMap2 = hashMapOf<String, Any>("isPurged" to 1, "datePurged" to MPUtility.getCurrentMilliSecond(), "purgedBy" to MPEmployeeManager.getCurrentEmployeeID())
        CouchbaseDBHelper3.updateCardDetailWithPartialData(item.id, updateCardDetailMap2)
        // removeAll matches on id, so any duplicate entries with this id are dropped as well.
        orderList.removeAll { it.id == item.id }
        adapter?.notifyDataSetChanged()
    }

    /**
     * It is an inner class so it can read orderList and route deletes through
     * confirmToDeleteSavedCard.
     */
    inner class MPCustomerSavedCardAdapter : RecyclerView.Adapter<MPCustomerSavedCardAdapter.MyViewHolder>() {


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            // When the chosen card is not already default, its flag is set from isDefault and its
            // record is written with 1. Every other default card is cleared locally and written
            // with 0. Example: with A as default and B chosen, B gets 1 and A gets 0. A null item
            // does nothing.
            val cellView = MPCustomerMSavedCardCell(parent.context, onDefaultChanged = { currentDefaultItem, isDefault ->
                // Only one card stays default: mark the chosen one, clear all others
                if (currentDefaultItem != null) {
                    for (item in orderList) {
                        if (item.id == currentDefaultItem.id) {
                            if (!item.isDefault) {
                                item.isDefault = isDefault
                                val updateCardDetailMap = hashMapOf<String, Any>("isDefault" to 1)
                                CouchbaseDBHelper3.updateCardDetailWithPartialData(item.id, updateCardDetailMap)
                            }
                        } else {
                            if (item.isDefault) {
                                item.isDefault = false
                                val updateCardDetailMap = hashMapOf<String, Any>("isDefault" to 0)
                                CouchbaseDBHelper3.updateCardDetailWithPartialData(item.id, updateCardDetailMap)
                            }
                        }
                    }
                    // A full refresh redraws every cell so each switch shows its new state.
                    this.notifyDataSetChanged()
                }
            }, onDelete = {
                confirmToDeleteSavedCard(it)
            })
            // The cell width is fixed to the parent's width at creation, and its height comes from
            // the cell itself.
            cellView.setLayoutParams(MPUtility.getConstraintLayoutParam(0, 0, parent.width, cellView.getRequiredHeight()))
            return MyViewHolder(cellView)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            // Data is bound before the frame is set, so layout runs on the current item.
            holder.setDataForView(orderList[position])
            holder.setFrameOfView()
        }

        inner class MyViewHolder(val viewGrp: MPCustomerMSavedCardCell) : RecyclerView.ViewHolder(viewGrp) {
            var mainView: MPCustomerMSavedCardCell = viewGrp

            fun setDataForView(item: MPCustomerMSavedCardCell.MPCustomerMSavedCardCellDM) {
                mainView.setDataForView(item)
            }

            fun setFrameOfView() {
                mainView.setFrameOfActivityView()
            }
        }

        override fun getItemCount(): Int {
            return orderList.size
        }

    }
}
