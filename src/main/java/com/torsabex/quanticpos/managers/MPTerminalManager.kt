/*
 * Keeps this device's terminal state in memory: the current terminal record, the POS-type
 * terminals at the current location, and every terminal at that location. refreshTerminalDocument
 * reloads terminals from the database, picks the current one and passes it to setTerminalObject.
 * setTerminalObject syncs terminalID and the cached list entry, then reassigns printers on the
 * main thread and notifies the CDS manager. Assigning a non-null allTerminalList numbers any
 * terminal whose sorting order is 0 and saves the new orders. The two update methods compare
 * device details with the stored terminal, change the cached object in place and write the changes
 * back to its document.
 */
package com.torsabex.quanticpos.managers

import android.os.Handler
import android.os.Looper
import com.torsabex.quanticpos.cds.MPCDSManager
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper3
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper5
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.Prefs
import com.torsabex.quanticpos.model.cbmodels.CBTerminal
import com.torsabex.quanticpos.model.cbmodels.CBTerminalInstallInfo
import kotlinx.coroutines.launch

object MPTerminalManager {
    /**
     * The JvmName annotations rename the generated property accessors, which would otherwise clash
     * on the JVM with these explicit get and set functions.
     */
    fun getTerminalID(): String = terminalID
    @get:JvmName("terminalIDValue")
    var terminalID : String = ""
    fun getTerminalObject(): CBTerminal? = terminalObject
    @get:JvmName("terminalObjectValue")
    var terminalObject: CBTerminal?
        get() = currentTerminal
        @JvmName("terminalObjectAssign") set(value) {
            currentTerminal = value
        }
    private  var currentTerminal : CBTerminal? = null

    fun getTerminalList(): ArrayList<CBTerminal>? = terminalList
    @get:JvmName("terminalListValue")
    var terminalList : ArrayList<CBTerminal>? = null
    fun getAllTerminalList(): ArrayList<CBTerminal>? = allTerminalList
    @get:JvmName("allTerminalListValue")
    var allTerminalList : ArrayList<CBTerminal>? = null
        set(value) {
            field = value
            // A non-null list is renumbered by setupSortingOrders, which changes the entries in
            // place and may write to the database; assigning null skips this.
            if(value != null) {
                setupSortingOrders(value)
            }
        }
    /**
     * These answers are fixed: the code reports a POS terminal and never a self-ordering or
     * online-management one.
     */
    fun isPOSTerminal(): Boolean {
        return true
    }
    /** The same check, for the callers that read it as a property. */
    val isSelfOrderingTerminal: Boolean @JvmName("isSelfOrderingTerminalValue") get() = isSelfOrderingTerminal()
    fun isSelfOrderingTerminal() : Boolean {
        return false
    }
    fun isOnlineManagementTerminal() : Boolean {
        return false
    }
    /**
     * A matching entry in terminalList, found by terminalID, is swapped for the new object so the
     * list and the current terminal share one record; a terminal that is not in the list is not
     * added.
     */
    fun setTerminalObject(terminal: CBTerminal) {
        this.terminalID = terminal.terminalID
        currentTerminal = terminal
        if (terminalList != null) {
            val index = terminalList!!.indexOfFirst { it.terminalID == terminal.terminalID }
            if (index != -1) {
                terminalList!![index] = terminal
            }
        }
        // Must follow the assignment of currentTerminal, because the posted printer setup reads
        // terminalObject.
        setReceiptPrinter()
        MPCDSManager.updateCurrentTerminalAndCDS()
    }
    /**
     * The work is posted to the main looper, so it runs later and uses whatever terminalObject
     * holds at that moment. A null or empty peripheral ID clears that printer.
     */
    fun setReceiptPrinter() {
        Handler(Looper.getMainLooper()).post {
            if(!terminalObject?.receiptPeripheralID.isNullOrEmpty()) {
                val receiptPrinter = CouchbaseDBHelper.getPrinterByID(terminalObject?.receiptPeripheralID ?: "", MPLocationManager.locationID)
                MPPrinterManager.setReceiptPrinter(receiptPrinter)
            } else {
                MPPrinterManager.setReceiptPrinter(null)
            }
            if(!terminalObject?.labelPeripheralID.isNullOrEmpty()){
                val labelPrinter = CouchbaseDBHelper.getPrinterByID(terminalObject?.labelPeripheralID ?: "",
                    MPLocationManager.locationID)
                MPPrinterManager.setLabelPrinter(labelPrinter)
            }else {
                MPPrinterManager.setLabelPrinter(null)
            }
            // When empBasedCashMangement is 0, the terminal's cash drawer picks the drawer
            // printer. When it is 1, an employee with a drawer reuses the receipt printer set just
            // above; otherwise the drawer printer is cleared. For example, with mode 1 and an
            // employee drawer ID present, the drawer printer becomes receiptPrinter.
            if (!terminalObject?.cashDrawerID.isNullOrEmpty() && MPCommonFunctions.empBasedCashMangement == 0) {
                val printerId = CouchbaseDBHelper3.getPrinterByCashDrawerID(terminalObject?.cashDrawerID!!, MPLocationManager.locationID)
                MPPrinterManager.setCashDrawerPrinter(printerId)
            } else if (MPCommonFunctions.empBasedCashMangement == 1) {
                val cashDrawerID = MPEmployeeManager.getCurrentEmployee()?.cashDrawerID
                if (!cashDrawerID.isNullOrEmpty()) {
                    MPPrinterManager.setCashDrawerPrinter(MPPrinterManager.receiptPrinter)
                } else {
                    MPPrinterManager.setCashDrawerPrinter(null)
                }
            } else {
                MPPrinterManager.setCashDrawerPrinter(null)
            }
        }
    }
    /**
     * If no terminal has posAppType, terminalList and the current terminal stay as they were, but
     * allTerminalList is still replaced.
     */
    fun refreshTerminalDocument() {
        val allTermInals = CouchbaseDBHelper.getAllTerminalsForLocationID(MPLocationManager.locationID)
        val filteredTerminals = ArrayList(allTermInals.filter {
            it.terminalType == MPUtility.posAppType
        })
        val installationId = MPDeviceSettingManager.getInstalltionID()
        var terminal = filteredTerminals.firstOrNull {it.deviceInstallationID == installationId}
        // This assignment runs setupSortingOrders over every terminal at the location, not only
        // the filtered ones.
        allTerminalList = allTermInals
        if (filteredTerminals.isNotEmpty()) {
            terminalList = filteredTerminals
            // When some POS terminal carries this device's installation ID, the terminal is looked
            // up again by the cached terminalID rather than taken from that match. With terminalID
            // empty, nothing is set. Otherwise the held terminal is reloaded by ID from all
            // terminals, of any type.
            if(terminal != null) {
                terminal = terminalList!!.firstOrNull {
                    it.terminalID == terminalID
                }
                if(terminal != null) {
                    CouchbaseDBHelper.updateInstallationIdForTerminal(terminal.terminalID,null)
                    setTerminalObject(terminal)
                }
            }else if (terminalObject != null) {
                val terminal = allTerminalList?.firstOrNull {
                    it.terminalID == terminalObject?.terminalID
                }
                if(terminal != null) {
                    setTerminalObject(terminal)
                }
            }
        }

    }
    /**
     * Returns early when isMyDevice is true or no terminal is current.
     */
    fun refreshAndUpdatePushTokenInTerminal() {
        if (MPCommonFunctions().isMyDevice()) {
            return
        }

        if (terminalObject == null) {
            return
        }

        var fcmToken = Prefs(MPGlobalCache.getGlobalContext()).fcmToken

        val terminal = terminalObject!!
        // An existing installationInfo is changed in place, so the cached terminal shows the new
        // values at once. A newly built object is not attached to the terminal.
        val terminalInstallationInfo = terminal.installationInfo ?: CBTerminalInstallInfo().getObjectFromDictonary(HashMap())

        val hashMap: HashMap<String, Any?> = HashMap()
        if (terminalInstallationInfo.brand != "Android") {
            hashMap["brand"] = "Android"
            terminalInstallationInfo.brand = "Android"
        }
        val deviceBrand: String = MPDeviceSettingManager.getDeviceBrand()
        if (deviceBrand != terminalInstallationInfo.deviceBrand) {
            hashMap["deviceBrand"] = deviceBrand
            terminalInstallationInfo.deviceBrand = deviceBrand
        }
        val publicIP: String = MPDeviceSettingManager.refreshIPPublicAddress()
        if (publicIP != terminalInstallationInfo.publicIP) {
            hashMap["publicIP"] = publicIP
            terminalInstallationInfo.publicIP = publicIP
        }
        val manufacturer: String = MPDeviceSettingManager.getDeviceManufacture()
        if (manufacturer != terminalInstallationInfo.manufacturer) {
            hashMap["manufacturer"] = manufacturer
            terminalInstallationInfo.manufacturer = manufacturer
        }
        val model: String = MPDeviceSettingManager.getDeviceModel()
        if (model != terminalInstallationInfo.model) {
            hashMap["model"] = model
            terminalInstallationInfo.model = model
        }

        val osVersionName: String = MPDeviceSettingManager.getDeviceOSVersion()
        if (osVersionName != terminalInstallationInfo.osVersionName) {
            hashMap["osVersionName"] = osVersionName
            terminalInstallationInfo.osVersionName = osVersionName
        }


        val ipAddress: String = MPDeviceSettingManager.getIPAddress()
        if (ipAddress != terminalInstallationInfo.ipAddress) {
            hashMap["ipAddress"] = ipAddress
            terminalInstallationInfo.ipAddress = ipAddress
        }

        // The same token is stored under both fcmToken and pushToken.
        if (fcmToken != terminalInstallationInfo.fcmToken) {
            hashMap["fcmToken"] = fcmToken
            terminalInstallationInfo.fcmToken = fcmToken
        }

        if(fcmToken != terminalInstallationInfo.pushToken) {
            hashMap["pushToken"] = fcmToken
            terminalInstallationInfo.pushToken = fcmToken
        }

        val ssId: String = MPDeviceSettingManager.getDeviceSSID()
        if (ssId != terminalInstallationInfo.ssID) {
            hashMap["ssID"] = ssId
            terminalInstallationInfo.ssID = ssId
        }

        // The whole installationInfo object goes under the one key, whether or not any field
        // changed, so each call performs a write.
        val installationInfoDictionary: HashMap<String, Any?> = CBTerminalInstallInfo().getHashMapFromObject(terminalInstallationInfo)
        CouchbaseDBHelper.updateTerminalDocumentWithPartialData(
            terminal.terminalID,
            hashMapOf("installationInfo" to installationInfoDictionary))
    }

    /**
     * Launches on the scope from MPDeviceLogManager and returns at once. The coroutine quits if
     * the database is not open, isMyDevice is true or no terminal is current.
     */
    fun updateBuildInfoInTerminal() {
        MPDeviceLogManager.getGlobalLowThreadScope().launch {
            if (CouchbaseHelper.couchbaseDatabase == null) {
                return@launch
            }

            if (MPCommonFunctions().isMyDevice()) {
                return@launch
            }

            val stationInfo = terminalObject ?: return@launch

            val updatedTerminalKeyValues =
                HashMap<String, Any?>()

            // Each field follows the same pattern: when it is empty or differs from the device
            // value, it is set on the cached object and added to the map, so only changed keys are
            // written.
            if(stationInfo.buildNumber.isNullOrEmpty() || stationInfo.buildNumber != MPDeviceSettingManager.getBuildVersionNumber()) {
                val buildVersionNumber = MPDeviceSettingManager.getBuildVersionNumber()
                stationInfo.buildNumber = buildVersionNumber
                updatedTerminalKeyValues["buildNumber"] = buildVersionNumber
            }

            if (stationInfo.stationType.isNullOrEmpty() || stationInfo.stationType != MPUtility.androidAppType) {
                stationInfo.stationType =
                    MPUtility.androidAppType
                updatedTerminalKeyValues["stationType"] =
                    MPUtility.androidAppType
            }

            if (stationInfo.deviceName.isNullOrEmpty() || stationInfo.deviceName != MPDeviceSettingManager.getDeviceName()) {
                stationInfo.deviceName = MPDeviceSettingManager.getDeviceName()
                updatedTerminalKeyValues["deviceName"] = stationInfo.deviceName
            }

            if (stationInfo.bundleID.isNullOrEmpty() || stationInfo.bundleID != MPDeviceSettingManager.getDeviceBundleID()) {
                stationInfo.bundleID = MPDeviceSettingManager.getDeviceBundleID()
                updatedTerminalKeyValues["bundleID"] = stationInfo.bundleID
            }

            // When isNilOrZero reports true for the stored version code, the device value is
            // always written, even if it is equal. Otherwise it is written only when it differs.
            if (!com.torsabex.quanticpos.helpers.isNilOrZero(stationInfo.versionCode)) {
                if(stationInfo.versionCode == null ||
                    stationInfo.versionCode != MPDeviceSettingManager.getVersionCode()) {
                    stationInfo.versionCode = MPDeviceSettingManager.getVersionCode()
                    updatedTerminalKeyValues["versionCode"] = stationInfo.versionCode
                }
            }
            else {
                stationInfo.versionCode = MPDeviceSettingManager.getVersionCode()
                updatedTerminalKeyValues["versionCode"] = stationInfo.versionCode
            }

            // Any stored value that isNilOrZero does not accept is reset to 0.
            if (!com.torsabex.quanticpos.helpers.isNilOrZero(stationInfo.isAvailable)) {
                stationInfo.isAvailable = 0
                updatedTerminalKeyValues["isAvailable"] = 0
            }

            // The installation ID is what refreshTerminalDocument matches this device's terminal
            // on.
            if (stationInfo.deviceInstallationID != MPDeviceSettingManager.getInstalltionID()) {
                stationInfo.deviceInstallationID = MPDeviceSettingManager.getInstalltionID()
                updatedTerminalKeyValues["deviceInstallationID"] = stationInfo.deviceInstallationID
            }

            if (updatedTerminalKeyValues.isNotEmpty()) {
                CouchbaseDBHelper.updateTerminalDocumentWithPartialData(stationInfo.terminalID, updatedTerminalKeyValues)
            }

            // Runs whenever the coroutine gets past the early returns, even when no key was
            // written.
            MPSSOManager.doCodeToUpdateOrderSummaryFlag()
        }
    }

    /**
     * Gives every terminal whose sorting order is 0 a new sorting order, in order of creation date,
     * counting on from the highest existing sorting order, and saves them in one batch.
     */
    private fun setupSortingOrders(terminals : ArrayList<CBTerminal>) {
        val hasAnyTerminalWithoutSortingOrder = terminals.any {
            it.sortingOrder == 0
        }

        if (!hasAnyTerminalWithoutSortingOrder) {
            return
        }

        // Null orders count as 0 here. For example, orders [0, 5, 0] give a max of 5, so the two
        // zeros become 6 and 7. When every order is 0, numbering starts at 1.
        val maxSortingOrder = terminals.maxOfOrNull { it.sortingOrder ?: 0 } ?: 0
        var startingSortingOrder = if (maxSortingOrder > 0) {
            maxSortingOrder + 1
        } else {
            1
        }

        // Entries with a null order are not equal to 0, so they are left unnumbered. The sort is
        // stable, so equal creation dates keep their list order.
        val indices = terminals.indices.filter {
            val thisTerminal = terminals[it]
            thisTerminal.sortingOrder == 0
        }.sortedBy { terminals[it].dateCreated }

        val terminalsWithSortingOrderMap = hashMapOf<String, HashMap<String, Any?>>()
        for (index in indices) {
            val terminal = terminals[index]
            terminal.sortingOrder = startingSortingOrder
            // Keyed by terminalID, so if two entries share an ID, the later order replaces the
            // earlier one in the batch.
            terminalsWithSortingOrderMap[terminal.terminalID] = hashMapOf("sortingOrder" to terminal.sortingOrder)
            startingSortingOrder++
        }

        if (terminalsWithSortingOrderMap.isNotEmpty()) {
            CouchbaseDBHelper5.updateSelectedKeysForTerminalDocumentInBatch(terminalsWithSortingOrderMap)
        }
    }

    /**
     * clear() empties the list objects themselves, so any other holder of those lists also sees
     * them empty. Setting allTerminalList to null skips the sorting setup. terminalID keeps its
     * value.
     */
    fun clearCache() {
        terminalList?.clear()
        allTerminalList?.clear()
        terminalList = null
        currentTerminal = null
        allTerminalList = null
    }

 }
