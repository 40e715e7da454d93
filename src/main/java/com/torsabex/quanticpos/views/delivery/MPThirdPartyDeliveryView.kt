/*
 * Shows delivery orders for third-party delivery partners, with a horizontal strip of partners
 * above a vertical list of orders. Partner data arrives through setThirdPartyDeliveryArray, which
 * refreshes the strip and loads the orders of the partner flagged true. Tapping a partner reloads
 * the list for its "key". Both adapters hold the same list objects that this view clears and
 * refills in place, so each change ends with notifyDataSetChanged. A track tap sends the order's
 * delivery ID and the first partner's apiUrl and apiKey to a tracking request on an IO coroutine,
 * then opens the returned tracking URL in a dialog on the main thread.
 */
package com.torsabex.quanticpos.views.delivery

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPaidOrderMark
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import com.torsabex.quanticpos.utils.MPTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MPThirdPartyDeliveryView(val ctx: Context): MPBaseView(ctx), ThirdPartyListener {
    /**
     * Row model paired with each CBOrder; deliveryId becomes "" when the order has no doorDashID.
     */
    data class MPTPDDemoModel(
        val orderId: String,
        val orderNumber: String,
        val deliveryId: String
                             )
    private lateinit var orderListAdapter : MPTPDeliveryAdapter
    /**
     * The adapter keeps this same instance, so it must be cleared and refilled, never reassigned,
     * or the list would stop updating.
     */
    private var deliveryOrderList = arrayListOf<Pair<CBOrder, MPTPDDemoModel>>()
    private lateinit var rvOrdersList: RecyclerView
    /**
     * Each entry is a selected flag plus a partner map read here through "key", "apiUrl" and
     * "apiKey"; partnerListAdapter shares this instance.
     */
    private var aryThirdPartyDelivery = arrayListOf<Pair<Boolean, HashMap<String, Any?>>>()
    private lateinit var partnerListAdapter : MPPartnersAdapter
    private lateinit var rvPartnersList : RecyclerView
    private lateinit var vPartnersLay : MPBaseView
    /**
     * The property initializers above run before this block, so both lists exist when designViews
     * hands them to the adapters.
     */
    init {
        designViews()
    }
    fun designViews(){
        rvOrdersList = RecyclerView(ctx)
        vPartnersLay = MPBaseView(ctx)
        rvPartnersList = RecyclerView(ctx)
        rvPartnersList.layoutManager = LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false)
        rvOrdersList.layoutManager = LinearLayoutManager(ctx)
        // Both adapters report clicks back through this view's ThirdPartyListener methods.
        orderListAdapter = MPTPDeliveryAdapter(deliveryOrderList, this)
        partnerListAdapter = MPPartnersAdapter(aryThirdPartyDelivery, this)
        rvOrdersList.adapter = orderListAdapter
        rvPartnersList.adapter = partnerListAdapter
        rvPartnersList.setBackgroundColor(MPTheme.colorLightBGBlue)
        rvPartnersList.setPadding(0,MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultMediumPadding(), 0)
        this.addView(rvPartnersList)
        this.addView(rvOrdersList)
    }
    /**
     * Copies into the existing list instead of storing aryThird, so the adapter sees the new
     * partners.
     */
    fun setThirdPartyDeliveryArray(aryThird: ArrayList<Pair<Boolean, HashMap<String, Any?>>>){
        this.aryThirdPartyDelivery.clear()
        this.aryThirdPartyDelivery.addAll(aryThird)
        partnerListAdapter.notifyDataSetChanged()
        // Load the orders of the first selected partner, or of no partner when none is selected
        getOrdersForDelivery(aryThird.filter { it.first }.firstOrNull()?.let { it.second["key"].toString() } ?: "")
    }
    /**
     * Needs layoutParams to be set first. The partner strip is top-bar high, and the orders fill
     * the rest; with height 800 and a bar of 60, the orders start at y 60 with height 740.
     */
    fun setLayoutParams(){
        val width = this.layoutParams.width
        val height = this. layoutParams.height
        rvPartnersList.measure(0,0)
        rvPartnersList.layoutParams = MPUtility.getConstraintLayoutParam(0,0,width, MPUtility.getScreenTopBarHeight2())
        rvOrdersList.measure(0,0)
        rvOrdersList.layoutParams = MPUtility.getConstraintLayoutParam(0, MPUtility.getScreenTopBarHeight2(), width, height - MPUtility.getScreenTopBarHeight2())
    }
    private fun getOrdersForDelivery(partner: String){
        val orderlist = CouchbaseDBHelper.getOnlyDeliveryOrderForDeliveryPartner(MPLocationManager.getLocationID(), partner)
        deliveryOrderList.clear()
        orderlist.forEach { order ->
            if (order.closeType != MPPaidOrderMark.VOIDED.rawValue && order.closeType != MPPaidOrderMark.NOSALE.rawValue){
                val demoModel = MPTPDDemoModel(order.orderID, order.orderNumber, order.doorDashID?:"")
                deliveryOrderList.add(Pair(order, demoModel))
            }
        }
        // Newest delivery date first.
        if(deliveryOrderList.size > 1){
            deliveryOrderList.sortByDescending { it.first.deliveryDate }
        }
        orderListAdapter.notifyDataSetChanged()
    }
    private fun requestToCallDeliveryDetailAPI(order : CBOrder){
        val orderDeliveryId = order.doorDashID
        // A null or empty delivery ID does nothing and shows no message.
        if ((orderDeliveryId?.length ?: 0) > 0){
            // Credentials come from the first partner in the list, whether or not it is flagged
            // selected; an empty partner list does nothing.
            val aryTP = this.aryThirdPartyDelivery.firstOrNull()
            if (aryTP != null){
                val apiURL : String? = aryTP.second["apiUrl"] as? String
                val apiKey : String? = aryTP.second["apiKey"] as? String
                if (apiURL != null && apiKey != null && apiURL.isNotEmpty() && apiKey.isNotEmpty()){
                    val body = hashMapOf<String, Any?>(
                        "apiUrl" to apiURL,
                        "doorDashID" to orderDeliveryId,
                        "apiKey" to apiKey
                    )
                    QMessage.showLoader("Invoice payment loading...")
                    CoroutineScope(Dispatchers.IO).launch {
                        val request = MPCommonFunctions.requestToCallDoorDashDetailApi(body)
                        // The service is rebuilt from the request's own base URL before each call,
                        // because that URL comes from partner data.
                        MPApiHelper.setApiService(RetrofitUtil.createBaseApiService(request.serviceURl))
                        when(val res = MPApiHelper.createTrackThirdPartyDeliveryCommand(request)){
                            is UseCaseResult.Success -> {
                                // UI calls must run on the main thread, so results are handled
                                // here.
                                withContext(Dispatchers.Main){
                                    QMessage.hideLoader()
                                    val trackUrl = res.data.get("delivery_tracking_url") as? String
                                    // With no tracking URL, the loader is hidden and no dialog
                                    // opens.
                                    if (!trackUrl.isNullOrEmpty()){
                                        MPDialogManager.showDoordashDeliveryTrackDialog(ctx, trackUrl)
                                    }
                                }

                            }
                            is UseCaseResult.Error, is UseCaseResult.CustomError -> {
                                withContext(Dispatchers.Main){
                                    QMessage.hideLoader()
                                    QMessage.showToast("Unable to fetch Tracking Details")
                                }
                            }
                            UseCaseResult.Empty -> {}
                        }
                    }
                }
                else {
                    // Missing or empty credentials give this toast and send no request.
                    QMessage.showToast("Unable to fetch Tracking Details")
                }
            }
        }
    }
    override fun onPartenerClick(partener: HashMap<String, Any?>){
        // A missing "key" becomes the string "null" through toString.
        getOrdersForDelivery(partener["key"].toString())
    }
    override fun onDetailsClick(details: Pair<CBOrder, MPTPDDemoModel>) {
        // Passes the whole partner list along with the tapped order.
        MPDialogManager.showDoordashDeliveryDetailsDialog(ctx, details, aryThirdPartyDelivery)

    }

    override fun onTrackClick(track: Pair<CBOrder, MPTPDDemoModel>) {
        requestToCallDeliveryDetailAPI(track.first)
    }
}
