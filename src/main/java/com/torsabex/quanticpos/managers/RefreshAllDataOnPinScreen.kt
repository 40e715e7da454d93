/*
 * Reloads the state the PIN and order screens rely on. It loads credential info, then either
 * leaves for the cloud plan screen or logs the plan's location, and goes on to refresh
 * configuration, caches, devices, payment gateways and integrations in a fixed order. The calls
 * run one after another in the calling coroutine, and only the UI-facing steps switch to the Main
 * dispatcher.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.base.MPBaseFragment
import com.torsabex.quanticpos.cds.MPCDSManager
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.helpers.MPMqttHelper
import com.torsabex.quanticpos.helpers.MPGlobals
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.helpers.paymenthelpers.MPSyviviaManager
import com.torsabex.quanticpos.helpers.paymenthelpers.dejavoo.p17.MPP17UsbSpinManager
import com.torsabex.quanticpos.managers.socketmanager.CidEasyBridge
import com.torsabex.quanticpos.views.MPOrderScreen
import com.torsabex.quanticpos.views.pin.MPPinFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun refreshAllDataOnPinScreen() {
    // Credentials are loaded before the Main block because the branch below reads credInfo.
    MPSSOManager.getCredInfoData()
    withContext(Dispatchers.Main) {
        if (MPSSOManager.credInfo == null) {
            MPGlobals.goToCloudPlanActivity()
        } else if (MPSSOManager.credInfo?.locationid == null) {
            MPUtility.clearAppCache()
            goToCloudPlanActivity()
        } else {
            logCloudPlanDetail()
        }
    }
    MPCacheManager.editOrderScreen = false
    MPConfigurationManager.refreshAllConfigurations()
    // refreshPinScreenData is the only refresh step run on Main here; the remaining refresh calls
    // keep the caller's dispatcher.
    withContext(Dispatchers.Main) {
        refreshPinScreenData()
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
        // The device log is added only while the PIN fragment is the visible one, and it runs on
        // the Main dispatcher.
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
            // The integration menu is updated only while no integration alert is flagged.
            if (!MPQueueDBManager.showIntegrationAlert)
                MPIntegrationManager.updateIntegrationMenu()
        }
    }
    // From here on, the steps run whether or not the order screen is on top.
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

// The account's cloud plan screen is not part of this tree: without a plan the account goes back to login.
private fun goToCloudPlanActivity() = MPGlobals.goToCloudPlanActivity()

/**
 * Used on the branch where credInfo carries a location ID.
 */
private fun logCloudPlanDetail() =
    showLogs("CloudPlan", "plan of location ${MPSSOManager.credInfo?.locationid}")
