/*
 * Finds the employees at the current location who are clocked in. For each employee, it keeps them
 * only when their clock record with the latest clockIn has status "clockIn". It then queries
 * employee documents for those IDs, either as drivers or as a general list that is also cached.
 * The three selection fields are public mutable state with empty-string defaults.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper8
import com.torsabex.quanticpos.model.cbmodels.CBEmployee

object MPAssignDriverManager {

    private var aryClockInEmployee: ArrayList<CBEmployee>? = null

    var selectedOrderID : String = ""
    var selectedDriverID : String = ""
    var selectedDriverName : String = ""

    fun getClockedInDriver(): ArrayList<CBEmployee> {

        var mClockInTimeArr =
            CouchbaseDBHelper.getClockInTimeManagmentDocument(MPLocationManager.getLocationID())

        //Filter only user id
        val employeeListID: List<String> = mClockInTimeArr.map { it.empID }
        val aryEmpID = ArrayList<String>()

        //Fetch the latest clock record per employee
        for (lID in employeeListID) {

            // Only the record with the largest clockIn decides. For example, records at 08:00
            // "clockIn" and 12:00 "clockOut" do not count the employee.
            val mData = mClockInTimeArr.filter { it.empID == lID }
                .sortedBy { it.clockIn }.lastOrNull()
            if (mData?.status == "clockIn") {
                aryEmpID.add(lID)
            }

        }
        // An employee with several records appears once per record in employeeListID, so
        // duplicates are removed before the query, e.g. [a, a, b] becomes [a, b].
        val cleanedArray: ArrayList<String> = ArrayList(aryEmpID.distinct())

        return CouchbaseDBHelper.getEmployeeDocumentForDriver(
            MPLocationManager.getLocationID(),
            cleanedArray
        )
    }

    fun getClockedInEmployee(): ArrayList<CBEmployee> {

        var mClockInTimeArr =
            CouchbaseDBHelper.getClockInTimeManagmentDocument(MPLocationManager.getLocationID())

        //Filter only user id
        val employeeListID: List<String> = mClockInTimeArr.map { it.empID }
        val aryEmpID = ArrayList<String>()

        //Fetch the latest clock record per employee
        for (lID in employeeListID) {

            // Sorting by clockIn picks the latest record, and lastOrNull never gets an empty list
            // because lID came from these same records.
            val mData = mClockInTimeArr.filter { it.empID == lID }
                .sortedBy { it.clockIn }.lastOrNull()
            if (mData?.status == "clockIn") {
                aryEmpID.add(lID)
            }

        }
        val cleanedArray: ArrayList<String> = ArrayList(aryEmpID.distinct())

        val aryClockInTime: ArrayList<CBEmployee> =
            CouchbaseDBHelper8.getEmployeeListForLocationEmpIDList(
                MPLocationManager.getLocationID(),
                cleanedArray
            )

        // Keeps a separate copy of the result, so later changes the caller makes to the returned
        // list do not reach this cache.
        aryClockInEmployee = ArrayList(aryClockInTime)

        return aryClockInTime
    }

}
