package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CBQuery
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
                LEVEL_TERMINAL -> if (terminalIdentifier != null)
                    entityConfigList(CBModelObjects.CB_DocType_Terminals, "terminalID", terminalIdentifier)
                else MPTerminalManager.getTerminalObject()?.configList
                LEVEL_SERVICE_AREA -> entityConfigList(CBModelObjects.CB_DocType_ServiceArea, "serviceAreaID", serviceAreaIdentifier)
                LEVEL_EMPLOYEE -> if (employeeIdentifier != null)
                    entityConfigList(CBModelObjects.CB_DocType_Employee, "empID", employeeIdentifier)
                else MPEmployeeManager.getCurrentEmployee()?.configList
                LEVEL_LOCATION -> MPLocationManager.getLocationObject()?.configList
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
        serviceAreaIdentifier: String? = null
    ): Int {
        val value = valueForKey(key, terminalIdentifier, employeeIdentifier, serviceAreaIdentifier)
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
