/*
 * Shows a web page whose address comes from the cached COMO_MODULE third-party configuration, then
 * applies what that page sends back to the current order. onCreate builds the framed layout, sizes
 * the content view and schedules the page load; the content view is given this dialog as its
 * top-bar listener. onSaveClicked either replaces the item-level discounts and stores deals in the
 * order's extraData, saving them through Couchbase, or records a user-defined payment transaction.
 * Both paths end by dismissing the dialog.
 */
package com.torsabex.quanticpos.dialogs.customer.skandata

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPModuleKey
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPCacheManager
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.cbmodels.CBUserDefinedPayment

import org.json.JSONObject

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * comoParams may carry "action", where "payment" picks the pay page, and "userDefined", a
 * CBUserDefinedPayment used when a save arrives with no response.
 */
class MPSkanDataDialog(val ctx : Context, val comoParams: Map<String, Any>? = null) : MPBaseDialog(ctx),
    MPCommonDialogTopBar.MPCommonTopBarDialogListener{

    private var contentView: MPSkanDataView? = null
    /**
     * Assigned in onCreate before setFrameOfView reads its measured size.
     */
    private lateinit var mainLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(ctx)
        contentView = MPSkanDataView(ctx,this)

        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()

        loadWebView()
    }

    private fun loadWebView(){
        val thirdPartyData = MPCacheManager.getThirdPartyConfiguration(MPModuleKey.COMO_MODULE.rawValue)
        val urlString = thirdPartyData?.get("frontendURL") as? String
        // With no frontendURL the method returns and no page is loaded.
        if (urlString.isNullOrBlank()) return
        // Ensures a trailing slash so the path appends cleanly, for example ".../app" becomes
        // ".../app/como/v1/pay".
        val frontendURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(urlString)
        val version = thirdPartyData?.get("version") as? String ?: "v1"
        val type = comoParams?.get("action") as? String
        // Only the action "payment" opens the pay page; any other or missing action opens the base
        // page.
        if(type == "payment"){
            // The load runs 200 ms later on the main thread, and the safe call reads contentView
            // at that moment.
            Handler(Looper.getMainLooper()).postDelayed({
                contentView?.loadWebView(frontendURL + "como/$version/pay")
            }, 200)
        }else{
            Handler(Looper.getMainLooper()).postDelayed({
                contentView?.loadWebView(frontendURL + "como/$version")
            }, 200)
        }
    }

    private fun setFrameOfView() {

        val width = mainLayout.measuredWidth
        val height = mainLayout.measuredHeight

        // Container size is the layout's measured size scaled by the shared dialog ratios.
        val contanierWidth  = (width * MPUtility.kDefaultWidthRatioForDialog()).toInt()
        val contanierHeight = (height * MPUtility.kDefaultHeightRatioForDialog()).toInt()

        val layoutParams = MPUtility.getFrameLayoutParam(0, 0, contanierWidth, contanierHeight)
        contentView?.layoutParams = layoutParams
        contentView?.setFrameOfActivityView()
    }

    //region - MPCommonTopBarDialogListener
    override fun onCloseDialog() {
        dismiss()
    }

    override fun onSaveClicked(response : Map<String, Any>?,paymentResponse: JSONObject?) {
        // Work runs on the main dispatcher, and dismiss happens only after it finishes.
        MainScope().launch {
            if(response != null){
                (response["discounts"] as? Map<*, *>)?.let {
                    // Existing discounts of this kind are removed first, so the cart reflects only
                    // this response.
                    MPAddOrderManager.removeComoDiscountsInOrder()
                    for ((discountTitle, details) in it) {
                        // Entries with a non-String title or a non-List value are skipped.
                        if (discountTitle !is String) continue
                        val discounts = details as? List<*> ?: continue
                        MPAddOrderManager.addMultipleItemLevelDiscountToCart(
                            discountList = discounts, title = discountTitle, currentCheckID = MPAddOrderManager.getCurrentCheckID().orEmpty()
                        )
                    }
                    // Totals are recalculated once, after all discounts are added.
                    MPAddOrderManager.refreshAllCalculation()
                }

                (response["deals"] as? Map<*, *>)?.let {
                    val order = MPAddOrderManager.getCurrentOrder()
                    if (order != null) {
                        // extraData is created when null so the set calls below have a map to
                        // write into.
                        if (order.extraData == null) {
                            order.extraData = hashMapOf()
                        }

                        val moduleKey = MPModuleKey.COMO_MODULE.rawValue
                        val extraDataAt = order.extraData?.get(moduleKey)
                        // An existing module entry is reused only if it is a mutable String-keyed
                        // map; otherwise it is replaced by a new map holding only "deals".
                        val backingAt = (extraDataAt as? MutableMap<String, Any>)

                        val extraDataUpdated: MutableMap<String, Any>

                        if (backingAt != null) {
                            backingAt["deals"] = MPCommonFunctions.convertFlatToHashableDict(it as Map<String, Any?>)
                            order.extraData?.set(moduleKey, backingAt)
                        } else {
                            extraDataUpdated = hashMapOf(
                                "deals" to MPCommonFunctions.convertFlatToHashableDict(it as Map<String, Any?>)
                            )
                            order.extraData?.set(moduleKey, extraDataUpdated)
                        }
                        // Only the order document's extraData key is written back.
                        CouchbaseDBHelper.updateSelectedKeysForOrderLevelDocument(
                            order.orderID, hashMapOf("extraData" to order.extraData)
                        )
                    }
                }
            } else {
                // With a null response, the payment JSON is stored under "comoResponse" on a new
                // user-defined transaction, but only if a CBUserDefinedPayment was passed in.
                val userDefinedPayment = comoParams?.get("userDefined") as? CBUserDefinedPayment
                userDefinedPayment?.let {
                    val extraData = mapOf("comoResponse" to paymentResponse)
                    MPPaymentManager.createUserDefinedTransactionDocument(
                        context = ctx, userDefinedPayment = it, userDefinedData = extraData
                    )
                }
            }
            // Runs in both branches, even when nothing was applied.
            dismiss()
        }
    }
}
