/*
 * Holds one employee detail record as mutable properties and converts it to and from a
 * string-keyed map. getObjectFromDictonary overwrites fields on the receiver from map entries that
 * convert to the right type, keeps every other field as it was, and returns that same instance.
 * getHashMapFromObject copies every field of a given model into a new HashMap under the same keys.
 * The defaults for docType, commChannel and locationID come from CBModelObjects and
 * MPLocationManager, read when each instance is constructed.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

/**
 * Dates and money are held as nullable Doubles starting at 0.0, status starts at 1, and the three
 * list fields stay null until a map supplies them.
 */
data class CBEmployeeDetail(

	var additionalData: String = "",
	var createdBy: String = "",
	var dateCreated: Double? = 0.0,
	var dateHire: Double? = 0.0,
	var dateModified: Double? = 0.0,
	var dateTerminated: Double? = 0.0,
	var deptID: String = "",
	var docType: String = CBModelObjects.CB_DocType_EmployeeDetail,
	var commChannel:String = MPLocationManager.commChannel,
	var locationID:String = MPLocationManager.locationID,
	var isPurged: Int = 0,
	var empID: String = "",
	var empScore: Int = 0,
	var externalID: String = "",
	var fileNumber: Int = 0,
	var hourlyRate: Double? = 0.0,
	var jobType: String = "",
	var modifiedBy: String = "",
	var roleAssociationList: ArrayList<String>? = null,
	var payFrequency: String = "",
	var salary: Double? = 0.0,
	var ssn: String = "",
	var status: Int = 1,
	var directReporting: ArrayList<String>? = null,
	var additionalReportList: ArrayList<String>? = null
) {

	/**
	 * Changes this object in place rather than building a copy. Calling it on a fresh instance
	 * therefore leaves the constructor defaults in place for any key that is absent or has an
	 * unusable value.
	 */
	fun getObjectFromDictonary(dict:Map<String,Any?>):CBEmployeeDetail {


		this.apply {

			(dict["additionalData"] as? String)?.let {
				additionalData = it
			}

			(dict["createdBy"] as? String)?.let {
				createdBy = it
			}

			// A field is replaced only when fromAnyToDouble gives a non-null result; otherwise its
			// current value is kept.
			fromAnyToDouble(dict["dateCreated"])?.let{
				dateCreated = it as Double
			}
			fromAnyToDouble(dict["dateHire"])?.let{
				dateHire = it as Double
			}
			fromAnyToDouble(dict["dateModified"])?.let{
				dateModified = it as Double
			}
			(dict["modifiedBy"] as? String)?.let {
				modifiedBy = it
			}
			fromAnyToDouble(dict["dateTerminated"])?.let{
				dateTerminated = it as Double
			}
			(dict["deptID"] as? String)?.let {
				deptID = it
			}
			(dict["docType"] as? String)?.let {
				docType = it
			}

			(dict["commChannel"] as? String)?.let {
				commChannel = it
			}

			// Works like the Double fields: a null from fromAnyToInt leaves the field unchanged.
			fromAnyToInt(dict["isPurged"])?.let {
				isPurged = it as Int
			}
			(dict["empID"] as? String)?.let {
				empID = it
			}
			fromAnyToInt(dict["empScore"])?.let {
				empScore = it as Int
			}

			(dict["externalID"] as? String)?.let {
				externalID = it
			}

			fromAnyToInt(dict["fileNumber"])?.let {
				fileNumber = it as Int
			}
			fromAnyToDouble(dict["hourlyRate"])?.let {
				hourlyRate = it as Double
			}

			(dict["jobType"] as? String)?.let {
				jobType = it
			}

			(dict["locationID"] as? String)?.let {
				locationID = it
			}

			(dict["modifiedBy"] as? String)?.let {
				modifiedBy = it
			}

			(dict["roleAssociationList"] as? ArrayList<String>)?.let {
				roleAssociationList = it
			}

			(dict["payFrequency"] as? String)?.let {
				payFrequency = it
			}

			fromAnyToDouble(dict["salary"])?.let {
				salary = it as Double
			}
			(dict["ssn"] as? String)?.let {
				ssn = it
			}
			// If the map has no usable status, a new instance keeps status 1.
			fromAnyToInt(dict["status"])?.let {
				status = it as Int
			}
			(dict["directReporting"] as? ArrayList<String>)?.let {
				directReporting = it
			}
			(dict["additionalReportList"] as? ArrayList<String>)?.let {
				additionalReportList = it
			}

		}

		return this


	}



	/**
	 * Reads from the model argument, not from this. Null fields are still put, so the map always
	 * holds all 25 keys.
	 */
	fun getHashMapFromObject(model: CBEmployeeDetail): HashMap<String, Any?> {

		val employeeMap = HashMap<String,Any?>()


		employeeMap.apply {
			put("additionalData",model.additionalData)
			put("createdBy",model.createdBy)
			put("dateCreated",model.dateCreated)
			put("dateHire",model.dateHire)
			put("dateModified",model.dateModified)
			put("dateTerminated",model.dateTerminated)
			put("deptID",model.deptID)
			put("isPurged",model.isPurged)
			put("empID",model.empID)
			put("docType",model.docType)
			put("empScore",model.empScore)
			put("externalID",model.externalID)
			put("fileNumber",model.fileNumber)
			put("hourlyRate",model.hourlyRate)
			put("jobType",model.jobType)
			put("modifiedBy",model.modifiedBy)
			put("roleAssociationList",model.roleAssociationList)
			put("payFrequency",model.payFrequency)
			put("salary",model.salary)
			put("ssn",model.ssn)
			put("status",model.status)
			put("directReporting",model.directReporting)
			put("additionalReportList",model.additionalReportList)
			put("commChannel",model.commChannel)
			put("locationID",model.locationID)



		}


		return employeeMap
	}

}
