/*
 * Shows a third-party web module inside a dialog and applies what it returns to the current order.
 * onCreate builds the frame, creates the content view with the type from the params (COMO when
 * none is given), sizes it, then schedules a URL load built from the cached third-party
 * configuration. The order manager's TPC-open flag is set while the dialog is shown, and both the
 * close and save callbacks clear it. On save, a non-null response updates item discounts and the
 * order's deals. A null response instead records a user-defined payment. Both save paths then
 * dismiss the dialog.
 */
package com.torsabex.quanticpos.dialogs.customer.genericthirdparty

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
import com.torsabex.quanticpos.helpers.MPThirdPartyConfigurationType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPCacheManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.cbmodels.CBUserDefinedPayment
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The params map supplies "type", "action" and "userDefined", and the whole map is also passed on
 * to the web view load.
 */
class MPGenericTpcDialog(private val ctx: Context, private val comoParams: Map<String, Any?>? = null):
    MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener
{
    private lateinit var mainLayout: FrameLayout
    private var contentView: MPGenricTpcView? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(ctx)
        val type = comoParams?.get("type") as? String
        contentView = MPGenricTpcView(
            ctx, this, false,
            type ?: MPThirdPartyConfigurationType.COMO.rawValue
        )
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        // This runs after addView because it sets layout params on contentView, which must already
        // be in mainLayout.
        setFrameOfView()
        loadWebView(type)
    }
    
    private fun loadWebView(type: String?) {
        // The flag is set before the configuration is checked, so it stays true even when no URL
        // gets loaded.
        MPAddOrderManager.setTpcViewOpen(true)
        var config: HashMap<String, Any?>? = null
        // With a null type, config stays null, baseURL is null and nothing is loaded.
        if(type != null) {
            config = MPCacheManager.getThirdPartyConfiguration(type)
        }
        var baseURL = config?.get("frontendURL") as? String
        if (!baseURL.isNullOrBlank()) {
            baseURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(baseURL)
            val version = (config?.get("version") as? String) ?: "v1"
            // The name comes from the config if it is non-blank, then the raw type, then the COMO
            // module key.
            var moduleName = (config?.get("name") as? String).takeIf { it?.isNotBlank() == true } ?: type ?: MPModuleKey.COMO_MODULE.rawValue
            // A case-insensitive match is normalized. For example, name "COMO" with no version and
            // a frontendURL without a trailing slash gives base + "/como/v1", with "/pay" appended
            // for payment.
            if(moduleName.equals("como", true)) {
                moduleName = "como"
            }
            val action = comoParams?.get("action") as? String
            // Delay so the web view is laid out before loading
            if(action == "payment") {
                Handler(Looper.getMainLooper()).postDelayed({
                    contentView?.loadWebView("$baseURL$moduleName/$version/pay", comoParams)
                }, 200)
            } else {
                Handler(Looper.getMainLooper()).postDelayed({
                    contentView?.loadWebView("$baseURL$moduleName/$version", comoParams)
                }, 200)
            }
        }
    }
    
    private fun setFrameOfView() {
        val frameWidth = (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog()).toInt()
        val frameHeight = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView?.layoutParams = MPUtility.getFrameLayoutParam(0,
            0, frameWidth, frameHeight)
        contentView?.setFrameOfActivityView()
    }
    
    // region CommonDialogListener
    override fun onCloseDialog() {
        MPAddOrderManager.setTpcViewOpen(false)
        dismiss()
    }
    
    override fun onSaveClicked(response: Map<String, Any>?, paymentResponse: JSONObject?) {
        MPAddOrderManager.setTpcViewOpen(false)
        // The work runs in a main-thread coroutine, and dismiss waits until the order updates
        // inside it have been issued.
        MainScope().launch() {
            if (response != null) {
                val discounts = response["discounts"] as? Map<*, *>
                if (discounts != null) {
                    // Existing Como discounts are cleared first unless the type is Skandata, so
                    // for Skandata the new discounts are added to the ones already there.
                    if (comoParams?.get("type") != MPModuleKey.SKANDATA_MODULE.rawValue) {
                        MPAddOrderManager.removeComoDiscountsInOrder()
                    }
                    for (key in discounts.keys) {
                        // Keys that are not strings and values that are not lists are skipped.
                        // Each remaining key gets its whole list applied to the current check, or
                        // to "" when there is no check.
                        val keyString = key as? String ?: continue
                        val itemDiscounts = discounts[keyString] as? List<*> ?: continue
                        MPAddOrderManager.addMultipleItemLevelDiscountToCart(itemDiscounts,
                            keyString, MPAddOrderManager.getCurrentCheckID() ?: "")
                    }
                    // Totals are recalculated once, after every item's discounts have been added.
                    MPAddOrderManager.refreshAllCalculation()
                }
                val deals = response["deals"] as? Map<*, *>
                if (deals != null) {
                    val currentOrder = MPAddOrderManager.getCurrentOrder()
                    if(currentOrder != null) {
                        if(currentOrder.extraData == null) {
                            currentOrder.extraData = HashMap()
                        }
                        val type = (comoParams?.get("type") as? String) ?: MPModuleKey.COMO_MODULE.rawValue
                        // An existing map for this type is reused, so its other keys survive and
                        // only "deals" is replaced.
                        val extraDataMap = currentOrder.extraData?.get(type) as? MutableMap<String, Any?>
                        if(extraDataMap != null) {
                            extraDataMap["deals"] = MPCommonFunctions.convertFlatToHashableDict(deals)
                            currentOrder.extraData?.set(type, extraDataMap)
                        } else {
                            val updateHashMap = HashMap<String, Any?>()
                            updateHashMap["deals"] = MPCommonFunctions.convertFlatToHashableDict(deals)
                            currentOrder.extraData?.set(type, updateHashMap)
                        }
                        //update document
                        CouchbaseDBHelper.updateSelectedKeysForOrderLevelDocument(currentOrder.orderID,
                            hashMapOf("extraData" to currentOrder.extraData))
                    }
                }
            } else {
                //For user-defined
                val payment = comoParams?.get("userDefined") as? CBUserDefinedPayment
                // A null response with no CBUserDefinedPayment in the params does nothing except
                // dismiss.
                if(payment != null) {
                    MPPaymentManager.createUserDefinedTransactionDocument(ctx, payment,
                        mapOf("comoResponse" to paymentResponse))
                }
            }
            dismiss()
        }
    }
    
    //endregion
}
