package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CBQuery
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.cbmodels.CBKDSLocation

/** The kitchen display system's documents that the POS keeps. */
object MPKDSManager {

    /**
     * The location's kdsLocation document (what the kitchen displays read of the location: name, time zone,
     * currency, formats, logo) is made from the location once, when the location has none yet.
     */
    fun createKDSLocationDocumentIfDoesNotExist() {
        val location = MPLocationManager.getLocationObject() ?: return
        val locationID = MPLocationManager.getLocationID()
        if (locationID.isEmpty()) return
        if (CBQuery.first(CBQuery.where(CBModelObjects.CB_DocType_KDSLocation, "locationID" to locationID)) != null) return
        val doc = CBKDSLocation(
            name = location.name,
            locationID = locationID,
            timezone = location.timezone,
            countryCode = location.businessCountry,
            docType = CBModelObjects.CB_DocType_KDSLocation,
            dateCreated = MPUtility.getCurrentMilliSecond(),
            createdBy = MPEmployeeManager.getCurrentEmployeeID(),
            deviceID = MPUtility.getDeviceID(),
            currency = location.currency,
            dateFormat = location.dateFormat,
            phoneFormat = location.phoneFormat,
            commChannel = MPLocationManager.getCommChannel(),
            status = 1,
            logo = location.logo,
            kdsLocID = locationID
        )
        CBQuery.saveNew(CBModelObjects.CB_DocType_KDSLocation, locationID, CBKDSLocation().getHashMapFromObject(doc))
    }
}
