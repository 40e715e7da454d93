package com.torsabex.quanticpos.managers

import android.graphics.Bitmap
import com.torsabex.quanticpos.couchbase.CBQuery
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper2
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper9
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.cbmodels.CBCart
import com.torsabex.quanticpos.model.cbmodels.CBCountry
import com.torsabex.quanticpos.model.cbmodels.CBCourse
import com.torsabex.quanticpos.model.cbmodels.CBDeliveryZone
import com.torsabex.quanticpos.model.cbmodels.CBExtraCharge
import com.torsabex.quanticpos.model.cbmodels.CBLaunchInfo
import com.torsabex.quanticpos.model.cbmodels.CBSyncLog
import com.torsabex.quanticpos.model.cbmodels.CBTaxClass
import com.torsabex.quanticpos.model.cbmodels.CBUnit
import com.torsabex.quanticpos.model.datamodels.MPPredefinedTipDM

/**
 * Process-wide cache of the documents and flags that the screens read often: launcher branding,
 * theme colours of the pay buttons, the location's third-party settings, delivery zones and the
 * small lists that the PIN screen refreshes. clearCacheData empties it at logout.
 */
object MPCacheManager {

    /** Delivery settings of the location (docType "deliveryInfo"). */
    class DeliveryInfo(
        var zoneType: Int = 0,
        var deliveryRadius: Double? = 0.0,
        var zoneList: ArrayList<CBDeliveryZone>? = null
    )

    @get:JvmName("launchObjValue")
    var launchObj: CBLaunchInfo? = null
    fun getLaunchObj(): CBLaunchInfo? = launchObj
    var launchImages: HashMap<String, Bitmap?>? = null
    var editOrderScreen: Boolean = false
    @set:JvmName("assignPaxScannerOpened")
    var isPaxScannerOpened: Boolean = false
    fun setPaxScannerOpened(value: Boolean) {
        isPaxScannerOpened = value
    }
    @set:JvmName("assignSideMenuRefreshed")
    var isSideMenuRefreshed: Boolean = false
    fun setSideMenuRefreshed(value: Boolean) {
        isSideMenuRefreshed = value
    }
    @get:JvmName("dictTempCartItemValue")
    @set:JvmName("assignDictTempCartItem")
    var dictTempCartItem: HashMap<String, CBCart>? = null
    fun getDictTempCartItem(): HashMap<String, CBCart>? = dictTempCartItem
    fun setDictTempCartItem(value: HashMap<String, CBCart>?) {
        dictTempCartItem = value
    }
    /** The location's sync log settings, read once from its syncLog document. */
    var cbSyncLog: CBSyncLog? = null
        get() = field ?: CouchbaseDBHelper.getSynclogDocument(MPLocationManager.locationID).also { field = it }
    var currentCountry: CBCountry? = null
    var deliveryInfo: DeliveryInfo? = null
    var allConnectorIntegration: ArrayList<HashMap<String, Any?>>? = null
    var allThirdPartyDocument: ArrayList<HashMap<String, Any?>>? = null
    var allMealPeriod: ArrayList<HashMap<String, Any?>>? = null
    var courses: ArrayList<CBCourse>? = null
    var extraCharges: ArrayList<CBExtraCharge>? = null

    var cardBtnBGColor: Int? = null
    var cardBtnTextColor: Int? = null
    var cashBtnBGColor: Int? = null
    var cashBtnTextColor: Int? = null
    var cashDrawerIconColor: Int? = null
    var amtPadColor: Int? = null
    var bottomBarBtnColor: Int? = null

    /** The launcher theme writes the amount-pad colour under this name. */
    var amtPadColorColor: Int?
        get() = amtPadColor
        set(value) {
            amtPadColor = value
        }

    private val taxClasses = HashMap<String, CBTaxClass?>()
    private val units = HashMap<String, CBUnit?>()

    /** The third-party configuration whose key is [key], read once per session. */
    fun getThirdPartyConfiguration(key: String): HashMap<String, Any?>? {
        if (allThirdPartyDocument == null) {
            getAllThirdPartyDocument()
        }
        return allThirdPartyDocument?.firstOrNull { (it["key"] as? String) == key }
    }

    fun getAllThirdPartyDocument() {
        allThirdPartyDocument = CouchbaseDBHelper9.getAllThirdPartyConfiguration(MPLocationManager.locationID)
    }

    fun loadConnectorIntegration() {
        allConnectorIntegration = CBQuery.maps(
            CBQuery.where(CBModelObjects.CB_DocType_ConnectorIntegration, "locationID" to MPLocationManager.locationID)
        )
    }

    fun getAllMealPeriod() {
        allMealPeriod = CBQuery.maps(
            CBQuery.where(CBModelObjects.CB_DocType_MealPeriod, "locationID" to MPLocationManager.locationID)
        )
    }

    fun createCourses() {
        courses = ArrayList(
            CBQuery.maps(CBQuery.where("course", "locationID" to MPLocationManager.locationID))
                .map { CBCourse().getObjectFromDictonary(it) })
    }

    fun refreshExtraCharge() {
        extraCharges = CouchbaseDBHelper2.getExtraChargeForLocationID(MPLocationManager.locationID)
    }

    fun loadDeliveryInfo() {
        val dict = CBQuery.first(
            CBQuery.where(CBModelObjects.CB_DocType_DeliveryInfo, "locationID" to MPLocationManager.locationID)
        )
        deliveryInfo = dict?.let { doc ->
            DeliveryInfo(
                zoneType = doc["zoneType"].fromAnyToInt() ?: 0,
                deliveryRadius = doc["deliveryRadius"].fromAnyToDouble(),
                zoneList = (doc["zoneList"] as? List<*>)?.mapNotNull { zone ->
                    (zone as? Map<*, *>)?.let { m ->
                        CBDeliveryZone().getObjectFromDictionary(CBQuery.nn(m.entries.associate { it.key.toString() to it.value }))
                    }
                }?.let { ArrayList(it) }
            )
        }
    }

    /** Every tax class of the location, read into the cache at once. */
    fun loadAllTaxClasses() {
        CBQuery.maps(CBQuery.where("taxClass", "locationID" to MPLocationManager.locationID)).forEach {
            val taxClass = CBTaxClass().getObjectFromDictonary(CBQuery.nn(it))
            taxClasses[taxClass.taxClassID] = taxClass
        }
    }

    fun getTaxClassFromID(taxClassID: String): CBTaxClass? {
        return taxClasses.getOrPut(taxClassID) {
            CBQuery.first(CBQuery.where("taxClass", "taxClassID" to taxClassID))
                ?.let { CBTaxClass().getObjectFromDictonary(CBQuery.nn(it)) }
        }
    }

    /** The unit of measure document (docType "unit") with this unitID, cached once read. */
    fun getUnitFromID(unitID: String): CBUnit? {
        return units.getOrPut(unitID) {
            CBQuery.first(CBQuery.where("unit", "unitID" to unitID))
                ?.let { CBUnit().getObjectFromDictonary(CBQuery.nn(it)) }
        }
    }

    /** The tips offered when the location has none of its own: 15, 18 and 20 percent and a custom one. */
    fun getDefaultPreDefinedTips(): ArrayList<MPPredefinedTipDM> {
        val tips = ArrayList<MPPredefinedTipDM>()
        for (percent in listOf(15.0, 18.0, 20.0)) {
            tips.add(MPPredefinedTipDM().apply {
                setTipLabel("${percent.toInt()}%")
                setTipType("PCT")
                setValue(percent)
                setCustom(0)
            })
        }
        tips.add(MPPredefinedTipDM().apply {
            setTipLabel("Custom")
            setTipType("AMT")
            setValue(0.0)
            setCustom(1)
        })
        return tips
    }

    val defaultPreDefinedTips: ArrayList<MPPredefinedTipDM>
        @JvmName("defaultPreDefinedTipList") get() = getDefaultPreDefinedTips()

    fun clearCacheData() {
        editOrderScreen = false
        isSideMenuRefreshed = false
        dictTempCartItem = null
        cbSyncLog = null
        deliveryInfo = null
        allConnectorIntegration = null
        allThirdPartyDocument = null
        allMealPeriod = null
        courses = null
        extraCharges = null
        taxClasses.clear()
        units.clear()
    }
}
