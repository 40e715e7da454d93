package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.base.MPBaseFragment
import com.torsabex.quanticpos.cds.MPCDSManager
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.helpers.MPMqttHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.helpers.paymenthelpers.MPSyviviaManager
import com.torsabex.quanticpos.helpers.paymenthelpers.dejavoo.p17.MPP17UsbSpinManager
import com.torsabex.quanticpos.managers.socketmanager.CidEasyBridge
import com.torsabex.quanticpos.views.MPOrderScreen
import com.torsabex.quanticpos.views.pin.MPPinFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs as a suspend function; only the UI calls below switch to the main dispatcher, and every
 * other step runs on the caller's context.
 */
suspend fun refreshAllDataOnPinScreen() {
    MPSSOManager.getCredInfoData()
    MPCacheManager.editOrderScreen = false
    MPConfigurationManager.refreshAllConfigurations()
    withContext(Dispatchers.Main) {
    }
    MPDeviceLogManager.setCustomFieldInFireBase()
    MPPaymentGatewayManager.refreshAllPaymentGateway()
    MPSyviviaManager.checkUSBPermissionForSyvivia()
    CidEasyBridge.init()
    MPP17UsbSpinManager.initSpinUsb()
    MPServiceAreaManager.refreshAllServiceAreas()
    MPExecutionManager.updateQuickSaleItemInCache()
    MPExecutionManager.getAllTaxClass()
    MPCacheManager.createCourses()
    MPCacheManager.getAllMealPeriod()
    MPBatchCloseManager.setBatchCloseCalendar()
    MPAddOrderManager.startLocalOrderUpdating()
    MPCustomerManager.getRewardProgram()
    MPCashDrawerManager.loadTillAmountDocument()
    MPLocationManager.loadCountryDocument()
    MPTerminalManager.refreshAndUpdatePushTokenInTerminal()
    MPExecutionManager.refreshLocationAndTerminalDoc()
    MPCacheManager.refreshExtraCharge()
    MPCDSManager.updateCurrentTerminalAndCDS()
    MPCacheManager.getAllThirdPartyDocument()
    MPCacheManager.loadDeliveryInfo()
    MPDeviceLogManager.refreshSyncing()
    CouchbaseHelper.updateLogByConfig()
    MPPrinterManager.getAllPrintersWithGroup()
    MPMqttHelper.requestToMqttCredntialsApiInBackground()
    MPDeviceLogManager.createPaxDeviceLogs()
    // The scanner, barcode, Syvivia and MQTT setup runs only when the order screen is the top
    // activity.
    val resumedActivity = MPUtility.getTopActivity()
    if (resumedActivity is MPOrderScreen) {
        val visibleFragment = resumedActivity.getVisibleFragment()
        // addDeviceLog runs only when the visible fragment is the PIN fragment.
        if (visibleFragment is MPPinFragment)
            withContext(Dispatchers.Main) {
                visibleFragment.addDeviceLog()
            }
        MPMqttHelper.startMqttIfEnabled()

        resumedActivity.checkZebraScanner()
        resumedActivity.enableAMPBarCodeReceiver()
        (visibleFragment as? MPBaseFragment)?.observeSyviviaConnection()
        withContext(Dispatchers.Main) {
            resumedActivity.loadOSOnResume()
            // The integration menu is updated only while showIntegrationAlert is false.
            if (!MPQueueDBManager.showIntegrationAlert)
                MPIntegrationManager.updateIntegrationMenu()
        }
    }
    // From here on, steps run whatever screen is on top.
    MPIntegrationManager.refreshIntegrationSupport()
    MPIntegrationManager.startUploadingDTIQRequests()
    MPKDSManager.createKDSLocationDocumentIfDoesNotExist()
    MPCacheManager.loadConnectorIntegration()
    MPConfigurationManager.createLocationTerminalServiceAreaSetting()
    MPQueueDBManager.refreshIntegrationSupport()
    MPQueueDBManager.uploadOSForIntegration()
    MPExecutionManager.startTimerServiceIfNotRunning()
    showLogs(
        "locationdetail",
        "${MPLocationManager.commChannel} ${MPLocationManager.locationID}"
    )
}
