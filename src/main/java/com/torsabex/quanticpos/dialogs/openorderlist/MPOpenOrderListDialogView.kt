/*
 * Builds the body of the open-order picker: a top bar above a RecyclerView whose rows come from
 * aryDisplayTab. On creation it works out a cutoff timestamp for the current reporting day.
 * getAllOpenOrders then queries the location's open orders from that cutoff, filters them into
 * aryDisplayTab and refreshes the adapter. Tapping a row reloads that order from the database and
 * hands it to listeners, unless the order is split or its cart is empty. setFrameOfActivityView
 * must be called before loading, because that call installs the adapter.
 */
package com.torsabex.quanticpos.dialogs.openorderlist

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper4
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPaidOrderMark
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.utils.MPTheme
import java.util.ArrayList
import java.util.Calendar

class MPOpenOrderListDialogView(
    private val ctx: Context,
    private val listeners: (CBOrder) -> Unit,
    private val didCancelCallBack: () -> Unit,
    private val listenersTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : MPBaseView(ctx) {

    private lateinit var rvList: RecyclerView
    private lateinit var vwTopBar: MPCommonDialogTopBar

    var currentOrderID: String? = null
    var currentServiceAreaID: String? = null
    var aryDisplayTab: ArrayList<CBOrder> = ArrayList()

    /**
     * Start of the current reporting day in epoch milliseconds, which the open-order query uses as
     * its time bound.
     */
    private var currentDateWith5amInTimeStamp = 0.0

    init {
        var date = Calendar.getInstance()
        date.set(Calendar.HOUR_OF_DAY, MPCommonFunctions.getReportStartHour())
        date.set(Calendar.MINUTE, MPCommonFunctions.getReportStartMinute())
        date.set(Calendar.SECOND, 0)
        val finalDate = Calendar.getInstance()
        // If today's report start time has not arrived yet, the reporting day began yesterday.
        // With a start of 04:00 and a clock reading 02:30, the bound becomes yesterday at 04:00;
        // at 09:00 it is today at 04:00.
        if ( date.timeInMillis > finalDate.timeInMillis ) {
            date.add(Calendar.DATE, -1)
            currentDateWith5amInTimeStamp = date.timeInMillis.toDouble()
        } else {
            finalDate.set(Calendar.HOUR_OF_DAY, MPCommonFunctions.getReportStartHour())
            finalDate.set(Calendar.MINUTE, MPCommonFunctions.getReportStartMinute())
            finalDate.set(Calendar.SECOND, 0)
            currentDateWith5amInTimeStamp = finalDate.timeInMillis.toDouble()
        }
        initializeAllView()
    }

    private fun initializeAllView() {

        vwTopBar = MPCommonDialogTopBar(ctx, listenersTopBar)
        addView( vwTopBar )

        rvList = RecyclerView(ctx)
        addView( rvList )

        designActivityView()
    }

    private fun designActivityView() {
        setBackgroundColor( MPTheme.whiteColor )
        vwTopBar.setTitleForHeader( "" )
        isFocusable = true
        isFocusableInTouchMode = true
    }

    fun setFrameOfActivityView() {

        // Relies on the width and height that the dialog has already set in layoutParams.
        val vw = layoutParams.width
        val vh = layoutParams.height
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0,  vw, vwTopBar.requiredHeight)

        vwTopBar.setFrameOfView()

        // The list fills the space under the top bar, so its height is the view height minus the
        // bar's requiredHeight.
        rvList.layoutParams = MPUtility.getConstraintLayoutParam( 0, vwTopBar.requiredHeight, vw, vh - vwTopBar.requiredHeight)

        setRecyclerView()
    }

    fun setRecyclerView() {
        rvList.layoutManager = LinearLayoutManager( ctx )
        rvList.adapter = MPOpenOrderListAdapter()
    }


    fun getAllOpenOrders(currentOrderID: String, serviceAreaID: String) {
        this.currentOrderID = currentOrderID
        currentServiceAreaID = serviceAreaID

        if ( serviceAreaID != null ) {
            // Cleared first so that repeated calls rebuild the list instead of appending to it.
            aryDisplayTab.clear()

            var aryOrder = CouchbaseDBHelper4.getOpenOrdersForLocationIDWithAllParam( MPLocationManager.getLocationID(),
                MPPaidOrderMark.NOSALE.rawValue, currentDateWith5amInTimeStamp)

            if ( aryOrder.isNotEmpty() ) {
                for ( obj: CBOrder in aryOrder ) {
                    // Skips the current order itself, and the next check drops orders whose
                    // isInvoiced is 1. Together, the two branches below keep any order whose
                    // paidAmount is nil or zero, whatever its paidType.
                    if ( this.currentOrderID != null && this.currentOrderID != obj.orderID) {
                        if ( obj.isInvoiced == null || obj.isInvoiced != 1 ) {
                            if ( obj.paidType.isNullOrEmpty() && isNilOrZero( obj.paidAmount ) ) {
                                aryDisplayTab.add( obj )
                            } else if ( !obj.paidType.isNullOrEmpty() && isNilOrZero( obj.paidAmount ) ) {
                                aryDisplayTab.add( obj )
                            }
                        }
                    }
                }

                // The as? cast gives null, and so no refresh, when no adapter is installed yet.
                var vw = rvList.adapter as? MPOpenOrderListAdapter
                vw?.notifyDataSetChanged()

            } else {
                // Only an empty query result closes the picker; if every order is filtered out,
                // the list simply shows no rows.
                QMessage.showToast( localizedString( R.string.there_is_no_open_order_to_show ) )
                didCancelCallBack.invoke()
            }
        }

    }

    inner class MPOpenOrderListAdapter : RecyclerView.Adapter<MPOpenOrderListAdapter.MyViewHolder>() {

        inner class MyViewHolder(val viewGrp: MPOpenOrderItemView) : RecyclerView.ViewHolder(viewGrp) {

            var mainView: MPOpenOrderItemView

            init {
                mainView = viewGrp
                viewGrp.setOnClickListener {
                    // Taps on a row that has no bound position are ignored.
                    if ( bindingAdapterPosition != RecyclerView.NO_POSITION) {
                        val obj = aryDisplayTab [ bindingAdapterPosition ]

                        if ( obj.splitCount > 1 ) {
                            QMessage.showToast( localizedString( R.string.item_cannot_be_moved_into_splitted_order ) )
                        } else {
                            // The order is read again by orderID and locationID, and that stored
                            // record, not the row's object, is checked and passed on. A null
                            // result does nothing.
                            CouchbaseDBHelper.getOrderByOrderID( obj.orderID, obj.locationID )?.let {
                                if ( MPAddOrderManager.isCartEmpty( it ) ) {
                                    QMessage.showToast( localizedString( R.string.item_cannot_be_moved_into_blank_order ) )
                                } else {
                                    // This goes to the dialog's callback, which dismisses the
                                    // dialog and forwards the order to listenerUpdate.
                                    listeners.invoke( it )
                                }
                            }
                        }
                    }
                }
            }


            fun setDataForView(obj: CBOrder) {
                mainView.setDataForView( obj )
            }

            fun setFrameOfView() {
                mainView.setFrameOfActivityView()
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val vw = MPOpenOrderItemView(parent.context)
            // Each row takes the RecyclerView's width.
            vw.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, parent.width )

            return MyViewHolder(vw)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val obj = aryDisplayTab [ position]
            holder.setDataForView( obj )
            holder.setFrameOfView()
        }

        override fun getItemCount(): Int {
            return aryDisplayTab.size
        }

    }


}
