/*
 * Shows an order's invoice in a centered card dialog. onCreate builds a transparent frame, adds an
 * MPInvoiceDialogView and calls getInvoice, which fetches the invoice HTML on an IO coroutine and
 * hands it to the view on the main thread. The dialog passes itself to the view as its listener,
 * so save and close events come back through onSaveClicked and onCloseDialog. The view's own
 * callback cancels the invoice through MPPaymentManager before dismissing. The fetched HTML is
 * also kept in htmlData.
 */
package com.torsabex.quanticpos.dialogs.invoice.viewinvoice

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.managers.MPSSOManager
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import com.torsabex.quanticpos.utils.MPTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MPInvoiceDialog (
    private val orderID:String,
    private val ctx: Activity,
    private val listener:CommonListeners): MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener, CommonListeners {
    lateinit var contentView:MPInvoiceDialogView
    private lateinit var mainLayout: FrameLayout
    private var   bitmap: Bitmap? = null
    /**
     * Stays null until a Success response arrives. Neither the Error nor the Empty branch changes
     * it.
     */
    var  htmlData  :String?=null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // The trailing lambda is the view's cancel action. It calls MPPaymentManager.cancelInvoice
        // first and then dismisses, unlike onCloseDialog, which only dismisses.
        contentView = MPInvoiceDialogView(ctx , this){
            MPPaymentManager.cancelInvoice()
            dismiss()
        }

        mainLayout.setBackgroundColor(Color.TRANSPARENT)

        setContentView(mainLayout)



        mainLayout.addView(contentView)
        // Must run after contentView is created and added, because it replaces the view's layout
        // params.
        setFrameOfView()
        getInvoice(orderID)

    }




    private fun setFrameOfView() {

        // The size is the frame's measured size scaled by the dialog ratios. For example, a
        // measured width of 1000 with a ratio of 0.8 gives 800.
        val width = (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog()).toInt()
        val height = (mainLayout.measuredHeight* MPUtility.kDefaultHeightRatioForDialog()).toInt()
        val layoutParams = MPUtility.getFrameLayoutParam(0,  MPUtility.kDefaultExtraSmallMediumPadding(),width, height)
        contentView.layoutParams=layoutParams
        contentView.setCardBackgroundColor(MPTheme.whiteColor)
        contentView.radius= MPUtility.getDialogCornerRadius()
        contentView.setFrameOfActivityView()

        // This is the same params object assigned above, so setting gravity here centers the card
        // within the frame.
        var flayout =  contentView.layoutParams as FrameLayout.LayoutParams
        flayout.gravity = Gravity.CENTER

    }

    private fun getInvoice(orderID:String){
        // The network call runs on IO. The loader is shown on Main first because it is a UI call.
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main){
                QMessage.showLoader("Generating invoice...")
            }
                val param = HashMap<String, Any?>()

                param["orderID"] = orderID
                param["partnerID"] = MPCommonFunctions.getPortalAPIParterID()
                param["locationID"] = MPLocationManager.getLocationID()
                param["connID"] = MPCommonFunctions.getBucketNameForAPIConnection()
                param["commChannel"] = MPLocationManager.getCommChannel()
                val portalURL = MPSSOManager.getSSOAuthObject()?.portalURL

                // Without a portal URL there is no service to ask for the invoice
                if (!portalURL.isNullOrEmpty()) {
                    // Points MPApiHelper at a service built from the portal URL before the
                    // getInvoice call below uses it.
                    MPApiHelper.setApiService(RetrofitUtil.createUnformattedApiService(portalURL))
                } else {
                    withContext(Dispatchers.Main){
                        QMessage.hideLoader()
                    }
                    // Leaves the coroutine without any message, so the dialog stays open with no
                    // content.
                    return@launch
                }
                val headers = MPSSOManager.getCommonApiHeaderWithoutContentType()
                when (val response = MPApiHelper.getInvoice(param, headers)) {
                    is UseCaseResult.Success -> {
                       // The HTML is saved while still on IO, then passed to the web view on Main.
                       htmlData = response.data
                        withContext(Dispatchers.Main){
                            QMessage.hideLoader()
                            contentView.refreshWebData(response.data)
                        }
                    }
                    is UseCaseResult.Error -> {
                        // If the exception has no message, toString on null shows the text "null".
                        QMessage.showToast(response.exception.message.toString())
                        QMessage.hideLoader()
                    }
                    // No data just hides the loader and leaves the view empty.
                    UseCaseResult.Empty -> {
                        withContext(Dispatchers.Main){
                            QMessage.hideLoader()
                        }
                    }
                }
        }
    }

    override fun onSaveClicked() {
        // Opens the share dialog for the same order, and this dialog stays open.
        MPDialogManager.showInvoiceShareDialog(orderID,ctx)
    }

    override fun onCloseDialog() {
        dismiss()
    }

 }
