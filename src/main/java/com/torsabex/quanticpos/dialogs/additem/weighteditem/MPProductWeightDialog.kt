/*
 * Shows a weighing view in a dialog and supplies it with weights, either from a USB scale or from
 * the view's own scale handling. onCreate builds a transparent frame, sizes the content view,
 * gives it the item model, and then reads the enableUSBScale setting to choose the weight source.
 * In USB mode, replies arrive through onReceiveResponse and are parsed before they reach the view.
 * Closing, whether from the view's completion lambda or from the top bar, releases the scale, the
 * USB link and the receiver.
 */
package com.torsabex.quanticpos.dialogs.additem.weighteditem

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPUSBDataManager
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.utils.usb.MPUSBConnectionHelper
import com.torsabex.quanticpos.utils.usb.MPUSBConnectionListener
import com.torsabex.quanticpos.views.catalogue.CatalogueListener

class MPProductWeightDialog(
    private var model: MPAddItemModel,
    private val ctx: Context,
    private val callback: (MPProductWeightDialogView, MPAddItemModel) -> Unit
) : MPBaseDialog(ctx), CatalogueListener, MPUSBConnectionListener,
    MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var mainLayout: FrameLayout
    private lateinit var contentView: MPProductWeightDialogView
    private var connectUSB: MPUSBConnectionHelper? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // The completion lambda closes the dialog before it calls callback, so the USB and scale
        // resources are released before the caller receives the weighted model.
        contentView = MPProductWeightDialogView(ctx, { vw, model ->
            onCloseDialog()
            callback(vw, model)
        }, this)
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        // Sizing reads mainLayout's measured size and replaces contentView's layout params, so it
        // has to run after addView.
        setFrameOfView()
        contentView.setAddItemModel(model)
        // USB mode is used only when the value is 1; a missing key defaults to 0 and falls through
        // to startScale.
        if (MPConfigurationManager.getConfigurationIntValueForKey("enableUSBScale", 0) == 1) {
            scanPDNScale()
        } else {
            contentView.startScale()
        }
    }

    private fun setFrameOfView() {
        val mainViewWidth = (MPUtility.kDefaultWidthRatioForDialog2() * mainLayout.measuredWidth).toInt()
        // The height is 65% of the frame's height; for example, a measured height of 1000 gives
        // 650.
        val mainViewHeight = (mainLayout.measuredHeight * 0.65f).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, mainViewWidth, mainViewHeight) as ViewGroup.LayoutParams
        val params1=contentView.layoutParams as FrameLayout.LayoutParams
        params1.topMargin=MPUtility.kDefaultExtraSmallPadding()
        contentView.setFrameForView()
    }

    // Feeds a canned scale response after a delay on development devices.
    private fun testRequest() {

        var commonFunction = MPCommonFunctions()
        if (commonFunction.isMyDevice()) {
            Handler(Looper.getMainLooper()).postDelayed({
                handleUSBResponse(MPUSBDataManager.getTestResponse())
            }, 3500)
        }
    }

    private fun scanPDNScale() {

        // Empties the shared response builder before a new device search starts.
        MPUSBDataManager.responseBuilder.clear()
        connectUSB = MPUSBConnectionHelper(this)
        // The first lambda connects the found device and sends requests only after the connection
        // reports true; the second lambda shows search log lines in the view.
        MPUSBDataManager.searchConnectUSBDeviceByVendor(MPUSBDataManager.getRequestForPDNScale(), { usbDevice ->
            connectUSB?.connectDevice(usbDevice) { isDeviceConnect ->
                if (isDeviceConnect) {
                    connectUSB?.startSendingRequest(usbDevice)
                }
            }
        }, { log -> contentView.addLogs(log, null) })
    }

    override fun onSaveClicked() {
        contentView.clickDelegateTopViewSave()
    }

    override fun onCloseDialog() {
        contentView.disconnectScale()
        dismiss()
        connectUSB?.disconnect()
        MPUSBDataManager.unRegisterReceiver()
        // Clearing the reference turns any later connectUSB? calls into no-ops.
        connectUSB = null
        MPUtility.hideKeyboard(contentView)
    }

    override fun onConnectionStatus(status: Boolean, message: String) {
        // The status flag is ignored, and only the message is shown.
        contentView.setUSBScaleStatus(message)
    }

    override fun onReceiveLogResponse(response: String, bytesArr: ByteArray) {

    }

    override fun onReceiveResponse(response: String, bytesArr: ByteArray) {
        handleUSBResponse(response)
    }

    private fun handleUSBResponse(response: String) {

        // A null parse result is skipped; otherwise the second value is the weight, so a reading
        // of -1 never reaches the view.
        val res = MPUSBDataManager.parseRawResponse(response)
        res?.let {
            val weight = it.second
            if (weight >= 0) {
                contentView.scaleWeightCollectedByPDNScale(it.first, it.second)
            }
        }
    }
}
