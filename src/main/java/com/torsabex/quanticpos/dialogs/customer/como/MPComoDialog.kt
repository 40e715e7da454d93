/*
 * Shows a dialog whose content view loads a web page for the module keyed by COMO_MODULE, then
 * applies what that page returns to the current order. onCreate builds the frame, sizes the
 * content view and schedules the page load, and the top-bar listener callbacks either close the
 * dialog or handle a save. A save with a response replaces earlier Como discounts in the order and
 * stores deals in the order's extra data, which is then written to Couchbase. A save without a
 * response records a user-defined payment transaction instead, and both paths end by dismissing
 * the dialog.
 */
package com.torsabex.quanticpos.dialogs.customer.como

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPModuleKey
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPCacheManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.cbmodels.CBUserDefinedPayment
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The "action" and "userDefined" entries of comoParams are read here, and the whole map is also
 * passed on to the web view.
 */
class MPComoDialog(
    val ctx:Context,
    val comoParams: Map<String, Any?>? = null
) : MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var mainLayout: FrameLayout
    private var contentView : MPComoView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(ctx)
        contentView = MPComoView(ctx, this)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
        loadWebView()
    }

    //load webview
    private fun loadWebView(){
        // If frontendURL is missing or blank, no page is loaded. For example, a base of host
        // becomes host/, and with no version and action "payment" the URL is host/como/v1/pay.
        val thirdPartyConfigDict = MPCacheManager.getThirdPartyConfiguration(MPModuleKey.COMO_MODULE.rawValue)
        var baseURL = thirdPartyConfigDict?.get("frontendURL") as? String
        if (!baseURL.isNullOrBlank()) {
            //append '/' at the end of base url if not present
            baseURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(baseURL)
            val version = thirdPartyConfigDict?.get("version") as? String ?: "v1"
            val action = comoParams?.get("action") as? String
            if (action == "payment") {
                // The load is posted to the main looper with a 200 ms delay, so it runs after
                // onCreate has returned.
                Handler(Looper.getMainLooper()).postDelayed(
                    {
                        contentView?.loadWebView("${baseURL}como/$version/pay", comoParams)
                    }, 200
                )
            } else {
                Handler(Looper.getMainLooper()).postDelayed(
                    {
                        contentView?.loadWebView("${baseURL}como/$version", comoParams)
                    }, 200
                )
            }
        }
    }

    private fun setFrameOfView() {
        // The content view is sized to the frame's measured size scaled by the default dialog
        // ratios and placed at the origin.
        val parentWidth: Int = (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog()).toInt()
        val parentHeight = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView?.layoutParams = MPUtility.getFrameLayoutParam(0, 0, parentWidth, parentHeight)
        contentView?.setFrameOfActivityView()
    }

    /**
     * Listeners from dialog header
     */
    override fun onCloseDialog() {
        dismiss()
    }

    /**
     * The work runs in a coroutine on the main scope, and the dialog is dismissed only when that
     * work finishes.
     */
    override fun onSaveClicked(response: Map<String, Any>?, paymentResponse: JSONObject?) {
        MainScope().launch {
            if (response != null) {
                val discounts = response["discounts"] as? Map<*, *>
                discounts?.let {
                    // Existing Como discounts are cleared first so that a repeated save replaces
                    // them instead of stacking. Entries with non-string keys or non-list values
                    // are skipped, and an empty check ID is passed when there is no current check.
                    MPAddOrderManager.removeComoDiscountsInOrder()
                    for ((discountKey, discountValue) in discounts) {
                        val key = discountKey as? String ?: continue
                        val discList = discountValue as? List<Map<String, Any>> ?: continue
                        MPAddOrderManager.addMultipleItemLevelDiscountToCart(discList, key, MPAddOrderManager.getCurrentCheckID() ?: "")
                    }
                    // Totals are recalculated once, after every discount list has been added.
                    MPAddOrderManager.refreshAllCalculation()
                }

                val deals = response["deals"] as? Map<String, Any>
                deals?.let {
                    //save deals in extra data of order
                    val currentOrder = MPAddOrderManager.getCurrentOrder()
                    currentOrder?.let {
                        // extraData is created when absent, and deals go into the inner map under
                        // the COMO_MODULE key. Any other keys already in that inner map are kept.
                        if (it.extraData == null) {
                            it.extraData = hashMapOf()
                        }
                        val orderExtraDataKey = MPModuleKey.COMO_MODULE.rawValue
                        var orderExtraData = it.extraData?.get(orderExtraDataKey) as? MutableMap<String, Any?>
                        if (orderExtraData != null) {
                            orderExtraData["deals"] = MPCommonFunctions.convertFlatToHashableDict(deals)
                            it.extraData?.set(orderExtraDataKey, orderExtraData)
                        } else {
                            orderExtraData = hashMapOf(
                                "deals" to MPCommonFunctions.convertFlatToHashableDict(deals)
                            )
                            it.extraData?.set(orderExtraDataKey, orderExtraData)
                        }
                        //update order in couchbase's document
                        CouchbaseDBHelper.updateSelectedKeysForOrderLevelDocument(
                            it.orderID,
                            hashMapOf("extraData" to it.extraData)
                        )
                    }
                }
            } else {
                // A transaction is created only when the "userDefined" parameter is a
                // CBUserDefinedPayment, and it stores paymentResponse under "comoResponse".
                // Otherwise nothing is recorded.
                val userDefinedPayment = comoParams?.get("userDefined") as? CBUserDefinedPayment
                userDefinedPayment?.let {
                    MPPaymentManager.createUserDefinedTransactionDocument(
                        ctx,
                        it,
                        mapOf(
                            "comoResponse" to paymentResponse
                        )
                    )
                }
            }
            dismiss()
        }
    }
}
