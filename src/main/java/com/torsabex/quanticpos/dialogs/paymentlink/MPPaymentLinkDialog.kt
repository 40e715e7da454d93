/*
 * Shows a dialog with a QR bitmap and a view where the user enters an email and a phone number,
 * then asks the POS API to send a payment link for the current order. onCreate builds a
 * transparent frame layout and adds the content view. The content view's callback passes the
 * entered details to callPaymentLinkAPi. That method first saves any new contact details to the
 * order document, then adds location, employee and order identifiers. It posts the request on an
 * IO coroutine while a loader is shown on the main thread. A response status of 1 closes the
 * dialog, which hides the keyboard, dismisses and unregisters the keyboard listener.
 */
package com.torsabex.quanticpos.dialogs.paymentlink

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.base.MPBaseScreen
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.helpers.hideKeyboard
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPSSOManager
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import com.torsabex.quanticpos.utils.keyboardvisiblity.KeyboardVisibilityEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MPPaymentLinkDialog(private val qrBitmap: Bitmap, private val ctx: Activity) :
    MPBaseDialog(ctx),
    MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var mainLayout: FrameLayout
    private lateinit var contentView: MPPaymentLinkDialogView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(this.context)
        // The view hands back (email, phone); they are swapped here to match the method's (phone,
        // email) parameter order.
        this.contentView = MPPaymentLinkDialogView(ctx, qrBitmap, this) { email, phone ->
            callPaymentLinkAPi(phone, email)
        }
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
    }

    private fun setFrameOfView() {
        // The horizontal margin is the frame's measured width times the dialog ratio, and the
        // content height is derived from that same margin.
        val outerMarginHorizontal = (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog2()).toInt()
        val requiredHeight = contentView.getRequiredHeight(outerMarginHorizontal)

        contentView.layoutParams = MPUtility.getFrameLayoutParam(
            0, MPUtility.kDefaultExtraSmallMediumPadding(),
            outerMarginHorizontal, requiredHeight
        )
        contentView.setFrameOfActivityView()
        // Gravity is set by changing the params object just assigned above, so the view stays
        // centred with these margins.
        val params = contentView.layoutParams as FrameLayout.LayoutParams
        params.gravity = Gravity.CENTER
    }

    private fun callPaymentLinkAPi(phone: String, email: String) {
        // Without a current order the method returns quietly: nothing is saved, no loader is shown
        // and no request is sent.
        val order = MPAddOrderManager.getCurrentOrder() ?: return
        val obj = hashMapOf<String, Any?>()
        // An empty email is skipped. A non-empty one is always sent, but it is copied into
        // custEmail only when the order has none, so an existing customer email is kept.
        email.takeIf { it.isNotEmpty() }?.apply {
            obj.put("email", email)
            if (order.custEmail.isNullOrEmpty()) {
                obj.put("custEmail", email)
                order.custEmail = email
            }
        }

        phone.takeIf { it.isNotEmpty() }?.apply {
            obj.put("phone", phone)
            if (order.custPhoneNum.isNullOrEmpty()) {
                obj.put("custPhoneNum", phone)
                order.custPhoneNum = phone
            }
        }
        if (obj.isNotEmpty())
            CouchbaseDBHelper.updateSelectedKeysForOrderLevelDocument(order.orderID, obj)
        obj.put("locationID", MPLocationManager.getLocationID())
        obj.put("commChannel", MPLocationManager.getCommChannel())
        obj.put("timeZone", MPLocationManager.getLocationObject()?.timezone ?: "")
        obj.put("currency", MPLocationManager.getLocationObject()?.currency ?: "")
        obj.put("dateFormat", MPLocationManager.getLocationObject()?.dateFormat ?: "")
        obj.put("orderID", order.orderID)
        obj.put("checkID", MPAddOrderManager.getCurrentCheckID() ?: "")
        obj.put("connID", MPCommonFunctions.getBucketNameForAPIConnection())
        obj.put("partnerID", MPCommonFunctions.getPortalAPIParterID())
        obj.put("empID", MPEmployeeManager.getCurrentEmployeeID())
        obj.put("roleID", MPEmployeeManager.getEmpRoleAssociation()?.roleID ?: "")

        order.customerID.takeIf { !it.isNullOrEmpty() }?.let {
            obj.put("customerID", it)
        }
        if (MPLocationManager.getLocationObject()?.locationType == 1)
            obj.put("type", "invoice")
        else
            obj.put("type", "invoice")

        // A null or empty posApiURL falls back to the base URL plus "index.php/apis/". Otherwise a
        // slash is ensured before "apis/" is appended.
        val url: String =
            (if (MPSSOManager.getSSOAuthObject()?.posApiURL.isNullOrEmpty()) CBConstants.webServiceBaseURL + "index.php/apis/" else MPCommonFunctions.appendBaseURLSlashIfNotExist(
                MPSSOManager.getSSOAuthObject()?.posApiURL!!
            ) + "apis/")
        val request = MPServiceRequest()
        request.requestHeaders = MPSSOManager.getCommonApiHeader()
        // Null values are dropped because the request map takes non-null values. For example, a
        // null empID is left out of the request entirely.
        request.requestParams = hashMapOf<String, Any>().apply { obj.forEach { (key, value) -> if (value != null) put(key, value) } }
        request.setPathUrl("sendorderlink")
        // The shared API service is pointed at this URL before the call, so sendPaymentLink goes
        // to the chosen base.
        MPApiHelper.setApiService(RetrofitUtil.createBaseApiService(url))
        // The network call runs on IO, and every UI change is switched to Main.
        CoroutineScope(Dispatchers.IO).launch {

            withContext(Dispatchers.Main) {
                QMessage.showLoader("Sending payment link...")
            }

            when (val result = MPApiHelper.sendPaymentLink(request)) {
                is UseCaseResult.Error -> {
                    // On error only the loader is hidden, and the dialog stays open.
                    withContext(Dispatchers.Main) {
                        QMessage.hideLoader()
                    }
                }

                is UseCaseResult.Success -> {
                    withContext(Dispatchers.Main) {
                        val response = result.data
                        if (response.containsKey("status")) {
                            val status = response["status"].toString().toDoubleOrNull().fromAnyToInt()
                            status?.let {
                                when (it) {
                                    1 -> {
                                        QMessage.showToast(localizedString(R.string.payment_link_has_been_sent))
                                        // Only status 1 closes the dialog, and any other number
                                        // shows the failure toast.
                                        onCloseDialog()
                                    }

                                    else -> {
                                        QMessage.showToast(localizedString(R.string.payment_link_failed))
                                    }
                                }
                            }
                        }
                        // The loader is hidden whenever a success result arrives, whatever the
                        // status.
                        QMessage.hideLoader()
                    }
                }

                else -> {}
            }
        }

    }

    private fun observeKeyboard() {
        // The height is captured once, when observing starts, and is restored each time the
        // keyboard closes.
        val heightOfScrollViewWithoutKeyboard = contentView.measuredHeight
        KeyboardVisibilityEvent.setEventListener(
            ctx as MPBaseScreen
        ) { isOpen ->
            val hh = contentView
            val scrollLP = hh.scrollView.layoutParams
            if (isOpen) {
                // While the keyboard is open, the scroll view shrinks to the keypad-based height
                // so its content can scroll above the keys.
                scrollLP.height = MPUtility.getKeyPadHeight(contentView)
                contentView.scrollView.layoutParams = scrollLP
            } else {
                scrollLP.height = heightOfScrollViewWithoutKeyboard
                contentView.scrollView.layoutParams = scrollLP
            }
        }
    }

    override fun onCloseDialog() {
        ctx.hideKeyboard()
        dismiss()
        // The global keyboard listener is removed after dismissing so that later keyboard events
        // no longer resize this view.
        KeyboardVisibilityEvent.unregisterListener()
    }
}
