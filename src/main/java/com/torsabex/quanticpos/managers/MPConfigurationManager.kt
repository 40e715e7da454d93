package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CBQuery
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPConfigValueType
import com.torsabex.quanticpos.helpers.MPSettingType
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.datamodels.MPSettingsConfigDM
import com.torsabex.quanticpos.model.datamodels.MPSettingsDM
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.cbmodels.CBConfig
import com.torsabex.quanticpos.model.cbmodels.CBModuleAssociation

/**
 * The location's settings. Each setting is a "configuration" document (key, default value and a
 * priorityList of the levels that may override it: terminal, serviceArea, employee, location).
 * A terminal, service area, employee or location document overrides a setting with an entry
 * "<configID>:<value>" in its configList. The first level of the priority list that holds an
 * entry gives the value; without one the setting's own value counts, and without the setting the
 * caller's default.
 */
object MPConfigurationManager {

    private const val LEVEL_TERMINAL = "terminal"
    private const val LEVEL_SERVICE_AREA = "serviceArea"
    private const val LEVEL_EMPLOYEE = "employee"
    private const val LEVEL_LOCATION = "location"
    // A priority list names the levels or gives their codes, as the settings screen reads them:
    // 1 location, 2 terminal, 3 employee, 4 service area.

    private var configByKey: HashMap<String, CBConfig>? = null
    private var moduleAssociation: CBModuleAssociation? = null

    /** Reads the location's settings and module subscriptions again. */
    fun refreshAllConfigurations() {
        val map = HashMap<String, CBConfig>()
        for (dict in CBQuery.maps(CBQuery.where(CBModelObjects.CB_DocType_Configuration))) {
            val config = CBConfig().getObjectFromDictonary(CBQuery.nn(dict))
            if (config.key.isNotEmpty() && config.status == 1) map[config.key] = config
        }
        configByKey = map
        moduleAssociation = CBQuery.first(
            CBQuery.where(CBModelObjects.CB_DocType_Loc_Module_Association, "locationID" to MPLocationManager.locationID)
        )?.let { CBModuleAssociation().getObjectFromDictonary(CBQuery.nn(it)) }
    }

    private fun configs(): HashMap<String, CBConfig> {
        if (configByKey == null) refreshAllConfigurations()
        return configByKey ?: HashMap()
    }

    private fun overrideIn(configList: List<String>?, configID: String): String? {
        val prefix = "$configID:"
        return configList?.lastOrNull { it.startsWith(prefix) }?.removePrefix(prefix)
    }

    private fun entityConfigList(docType: String, idKey: String, id: String?): List<String>? {
        if (id.isNullOrEmpty()) return null
        @Suppress("UNCHECKED_CAST")
        return CBQuery.first(CBQuery.where(docType, idKey to id))?.get("configList") as? List<String>
    }

    private fun valueForKey(
        key: String,
        terminalIdentifier: String?,
        employeeIdentifier: String?,
        serviceAreaIdentifier: String?
    ): String? {
        val config = configs()[key] ?: return null
        val levels = config.priorityList.ifEmpty { arrayListOf(LEVEL_TERMINAL, LEVEL_SERVICE_AREA, LEVEL_EMPLOYEE, LEVEL_LOCATION) }
        for (level in levels) {
            val list = when (level) {
                LEVEL_TERMINAL, "2" -> if (terminalIdentifier != null)
                    entityConfigList(CBModelObjects.CB_DocType_Terminals, "terminalID", terminalIdentifier)
                else MPTerminalManager.getTerminalObject()?.configList
                LEVEL_SERVICE_AREA, "4" -> entityConfigList(CBModelObjects.CB_DocType_ServiceArea, "serviceAreaID", serviceAreaIdentifier)
                LEVEL_EMPLOYEE, "3" -> if (employeeIdentifier != null)
                    entityConfigList(CBModelObjects.CB_DocType_Employee, "empID", employeeIdentifier)
                else MPEmployeeManager.getCurrentEmployee()?.configList
                LEVEL_LOCATION, "1" -> MPLocationManager.getLocationObject()?.configList
                else -> null
            }
            overrideIn(list, config.configID)?.let { return it }
        }
        return config.value
    }

    fun getConfigurationIntValueForKey(
        key: String,
        defaultValue: Int = 0,
        terminalIdentifier: String? = null,
        employeeIdentifier: String? = null,
        serviceAreaIdentifier: String? = null,
        // The service area's ID as MPShipDialog names it.
        paramSessionKey: String? = null
    ): Int {
        val value = valueForKey(key, terminalIdentifier, employeeIdentifier, serviceAreaIdentifier ?: paramSessionKey)
        return value?.trim()?.toDoubleOrNull()?.toInt() ?: defaultValue
    }

    fun getConfigurationStringValueForKey(
        key: String,
        defaultValue: String,
        terminalIdentifier: String? = null,
        employeeIdentifier: String? = null,
        serviceAreaIdentifier: String? = null
    ): String {
        val value = valueForKey(key, terminalIdentifier, employeeIdentifier, serviceAreaIdentifier)
        return if (value.isNullOrEmpty()) defaultValue else value
    }

    /** Writes "<configID>:<value>" into the configList of the document, replacing an older entry. */
    private fun updateEntityConfiguration(docType: String, idKey: String, identifier: String, configID: String, value: String) {
        if (identifier.isEmpty() || configID.isEmpty()) return
        val row = CBQuery.rows(CBQuery.where(docType, idKey to identifier), limit = 1).firstOrNull() ?: return
        @Suppress("UNCHECKED_CAST")
        val list = ArrayList((row.second["configList"] as? List<String>).orEmpty().filterNot { it.startsWith("$configID:") })
        list.add("$configID:$value")
        CBQuery.merge(row.first, mapOf("configList" to list, "dateModified" to MPUtility.currentMilliSecond))
        if (docType == CBModelObjects.CB_DocType_Terminals && identifier == MPTerminalManager.terminalID) {
            MPTerminalManager.getTerminalObject()?.configList = list
        }
    }

    fun updateTerminalConfiguration(identifier: String, configID: String, value: String) =
        updateEntityConfiguration(CBModelObjects.CB_DocType_Terminals, "terminalID", identifier, configID, value)

    fun updateServiceAreaConfiguration(identifier: String, configID: String, value: String) =
        updateEntityConfiguration(CBModelObjects.CB_DocType_ServiceArea, "serviceAreaID", identifier, configID, value)

    // ---------------------------------------------------------------- the settings screen

    /** A setting as the settings screen shows it: its value here, or the level it is chosen per. */
    private fun settingConfigDM(config: CBConfig): MPSettingsConfigDM = MPSettingsConfigDM().apply {
        configID = config.configID
        displayName = config.displayName
        desc = config.desc
        key = config.key
        valueType = config.valueType
        priorityList = config.priorityList
        if (config.valueType == MPConfigValueType.DROPDOWN.rawValue) dropDownList = config.options?.sortedBy { it.sortingOrder }
        when (config.priorityList.lastOrNull()) {
            "4" -> { type = MPSettingType.SERVICE_AREA_BASED; value = localizedString(R.string.select_service_area) }
            "2" -> { type = MPSettingType.TERMINAL_BASED; value = localizedString(R.string.select_terminal) }
            "3" -> { type = MPSettingType.EMP_BASED; value = localizedString(R.string.select_employee) }
            else -> value = when (config.valueType) {
                MPConfigValueType.BOOL.rawValue, MPConfigValueType.CHECKBOX.rawValue, MPConfigValueType.NUMBER.rawValue ->
                    getConfigurationIntValueForKey(config.key, 0)
                else -> getConfigurationStringValueForKey(config.key, "")
            }
        }
    }

    /**
     * The screen's rows, then the visible settings, grouped under their group's name (header rows have view type 0, the
     * settings 1), and every visible setting by key for the search.
     */
    fun getSettingList(): Pair<ArrayList<MPSettingsDM>, List<Pair<String, CBConfig>>> {
        val visible = configs().values.filter { it.visible == 1 }.sortedBy { it.displayName }
        val list = ArrayList<MPSettingsDM>()
        // The screen's own rows (MPSettingsFragment.onSettingButtonClicked acts on their type), above the location's settings.
        list.add(MPSettingsDM().apply { name = localizedString(R.string.pos_operations); viewType = 0 })
        listOf(MPSettingType.TERMINAL to R.string.terminal, MPSettingType.PRINTER to R.string.printers, MPSettingType.LOGS to R.string.logs,
            MPSettingType.RESETORDERNUM to R.string.reset_order_num, MPSettingType.RE_SYNC to R.string.re_sync).forEach { (rowType, title) ->
            list.add(MPSettingsDM().apply { viewType = 1; configs = MPSettingsConfigDM().apply { type = rowType; displayName = localizedString(title) } })
        }
        visible.groupBy { it.parentGroup?.name ?: "" }.toSortedMap().forEach { (group, items) ->
            if (group.isNotEmpty()) list.add(MPSettingsDM().apply { name = group; viewType = 0 })
            items.forEach { config -> list.add(MPSettingsDM().apply { viewType = 1; configs = settingConfigDM(config) }) }
        }
        return Pair(list, visible.map { it.key to it })
    }

    /** A changed setting: the location's value of it (this terminal's, for a terminal setting). */
    fun updateSetting(configDM: MPSettingsConfigDM, change: String) {
        if (configDM.type == MPSettingType.TERMINAL_BASED || configDM.type == MPSettingType.TERMINAL) {
            updateTerminalConfiguration(MPTerminalManager.terminalID, configDM.configID, change)
            return
        }
        val locationID = MPLocationManager.locationID
        updateEntityConfiguration(CBModelObjects.CB_DocType_Location, "locationID", locationID, configDM.configID, change)
        MPLocationManager.getLocationObject()?.let { location ->
            location.configList = ArrayList(location.configList.filterNot { it.startsWith(configDM.configID + ":") } + (configDM.configID + ":" + change))
        }
    }

    /** The location's, the terminal's and the service areas' settings, read again at the PIN screen. */
    fun createLocationTerminalServiceAreaSetting() {
        refreshAllConfigurations()
    }

    fun getModuleAssociation(): CBModuleAssociation? {
        if (moduleAssociation == null) refreshAllConfigurations()
        return moduleAssociation
    }

    /** Whether the location subscribes to the module whose key is [moduleKey]. */
    fun isModuleSubscribed(moduleKey: String): Boolean {
        val association = getModuleAssociation() ?: return false
        val modules = (association.setupModule.orEmpty()) + (association.associatedModules.orEmpty())
        return modules.any { it.key == moduleKey && it.isSubscribed == 1 }
    }

    fun getPremiumModuleSubscribeMessage(moduleKey: String): String {
        val association = getModuleAssociation()
        val name = ((association?.setupModule.orEmpty()) + (association?.associatedModules.orEmpty()))
            .firstOrNull { it.key == moduleKey }?.name?.takeIf { it.isNotEmpty() } ?: moduleKey
        return "$name is a premium module. Please subscribe to it to use this feature."
    }

    val enableMSRSwipeGiftCard: Boolean @JvmName("enableMSRSwipeGiftCardValue") get() = getEnableMSRSwipeGiftCard()
    fun getEnableMSRSwipeGiftCard(): Boolean = getConfigurationIntValueForKey("enableMSRSwipeGiftCard", 0) == 1

    val enableSplitPayDualPricing: Boolean @JvmName("enableSplitPayDualPricingValue") get() = getEnableSplitPayDualPricing()
    fun getEnableSplitPayDualPricing(): Boolean = getConfigurationIntValueForKey("enableSplitPayDualPricing", 0) == 1

    val showOrderClosedDate: Boolean @JvmName("showOrderClosedDateValue") get() = getShowOrderClosedDate()
    fun getShowOrderClosedDate(): Boolean = getConfigurationIntValueForKey("showOrderClosedDate", 0) == 1

    val enableNickelRounding: Boolean @JvmName("enableNickelRoundingValue") get() = getEnableNickelRounding()
    fun getEnableNickelRounding(): Boolean = getConfigurationIntValueForKey("enableNickelRounding", 0) == 1

    val showNickelRoundingLineItem: Boolean get() = getConfigurationIntValueForKey("showNickelRoundingLineItem", 0) == 1
    val makeRefundReasonRequired: Boolean get() = getConfigurationIntValueForKey("makeRefundReasonRequired", 0) == 1
    val hideDebitPromptOnCDS: Boolean get() = getConfigurationIntValueForKey("hideDebitPromptOnCDS", 0) == 1
    val enableDrawerOnCCPayment: Boolean get() = getConfigurationIntValueForKey("enableDrawerOnCCPayment", 0) == 1
}
