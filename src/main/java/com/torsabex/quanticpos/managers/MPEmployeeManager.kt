/*
 * Holds the POS app's employee session state in one singleton: the signed-in employee, their
 * active role association, cached privileges, the open clock-in record, report layouts, the
 * logged-in employees and the role lists. Several setters cascade. Assigning currentEmployee
 * rewrites the cached ID and display name and resets the default service area. Assigning
 * empRoleAssociation updates currentEmployeeRoleID and reloads the report associations. Reads and
 * writes of employees, role associations and time entries go through CouchbaseDBHelper.
 * getAllEmployees and validateClockInEntryUsingAPI do their work on IO coroutines and call back on
 * the main thread. Privilege checks read aryPrivileges, which calculatePrivileges fills from
 * empRoleAssociation, so that association must be set before getPrivilegeForEmpID runs.
 */
package com.torsabex.quanticpos.managers

import com.google.gson.internal.LinkedTreeMap
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper4
import com.torsabex.quanticpos.helpers.Constants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.cbmodels.CBClockInOut
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.model.cbmodels.CBEmployee
import com.torsabex.quanticpos.model.cbmodels.CBJobRole
import com.torsabex.quanticpos.model.cbmodels.CBPrivilege
import com.torsabex.quanticpos.model.cbmodels.CBReportLayoutAssoc
import com.torsabex.quanticpos.model.datamodels.DMChangeServer
import com.torsabex.quanticpos.model.datamodels.MPEmployeeDM
import com.torsabex.quanticpos.model.datamodels.MPEmployeeRoleDM
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Being an object, every field below is one process-wide instance shared by all screens and by the
 * IO coroutines launched here.
 */
object MPEmployeeManager {

    // All the Employees related to selected locaion
    var employeeList: ArrayList<CBEmployee>? = null
        private set

    // All the privilige for selected location
    private var listOfPrivileges: ArrayList<CBPrivilege>? = null

    // Selected employee detail
    fun setSelectedEmployee(value: CBEmployee?) {
        selectedEmployee = value
    }
    /**
     * The explicit setSelectedEmployee function already takes the JVM name setSelectedEmployee, so
     * the property's generated setter is renamed to avoid a signature clash; the same pattern
     * repeats for the properties below.
     */
    @set:JvmName("assignSelectedEmployee")
    var selectedEmployee: CBEmployee? = null

    // Role associations of the selected employee
    private var employeeAssocList: ArrayList<CBEmpRoleAssociation>? = null

    // All the Employee Roles
    var roleList: ArrayList<CBJobRole>? = null
        private set

    // Selected Role for mapping with the employee
    fun getSelectedRole(): CBJobRole? = selectedRole
    fun setSelectedRole(value: CBJobRole?) {
        selectedRole = value
    }
    /**
     * Both accessors are renamed because getSelectedRole and setSelectedRole are declared by hand
     * above.
     */
    @get:JvmName("selectedRoleValue")
    @set:JvmName("assignSelectedRole")
    var  selectedRole: CBJobRole? = null

    fun setAryOtherRoles(value: ArrayList<CBEmpRoleAssociation>?) {
        aryOtherRoles = value
    }
    @set:JvmName("assignAryOtherRoles")
    var aryOtherRoles: ArrayList<CBEmpRoleAssociation>? = null

    var aryOtherPrivileges: ArrayList<CBPrivilege>? = null
    fun setAryLogedInEmployee(value: ArrayList<DMChangeServer>?) {
        aryLogedInEmployee = value
    }
    @set:JvmName("assignAryLogedInEmployee")
    var aryLogedInEmployee: ArrayList<DMChangeServer>? = null
    fun getEmpRoleAssociation(): CBEmpRoleAssociation? = empRoleAssociation
    fun setEmpRoleAssociation(value: CBEmpRoleAssociation?) {
        empRoleAssociation = value
    }
    @get:JvmName("empRoleAssociationValue")
    @set:JvmName("assignEmpRoleAssociation")
    var empRoleAssociation:CBEmpRoleAssociation? = null
        set(objValue) {
            field = objValue
            if (objValue != null) {
                currentEmployeeRoleID = objValue.roleID
                getReportListByEmployee(objValue)
            } else {
                aryReportAssocList.clear()
            }
        }
    fun getEmpCurrentClockInOut(): CBClockInOut? = empCurrentClockInOut
    @get:JvmName("empCurrentClockInOutValue")
    var empCurrentClockInOut: CBClockInOut? = null

    /**
     * getReportListByEmployee replaces this list with a new instance instead of refilling it, so a
     * reference taken earlier keeps the old contents.
     */
    var aryReportAssocList = ArrayList<CBReportLayoutAssoc>()

    fun getCurrentEmployeeID(): String = currentEmployeeID
    /**
     * Written by the currentEmployee setter. It is stamped as createdBy on new employees, as
     * purgedBy on purged role associations and as empID on new time entries, so it is "" when
     * nobody is signed in.
     */
    @get:JvmName("currentEmployeeIDValue")
    var currentEmployeeID:String = ""
        get() = field
        set(newValue)
        {
            field = newValue
        }

    fun getCurrentEmployeeRoleID(): String = currentEmployeeRoleID
    @get:JvmName("currentEmployeeRoleIDValue")
    var currentEmployeeRoleID:String = ""
        get() = field
        set(newValue)
        {
            field = newValue
        }

    fun getCurrentEmployee(): CBEmployee? = currentEmployee
    /** The signed-in employee under the name some callers use. */
    val employeeObject: CBEmployee? @JvmName("employeeObjectValue") get() = currentEmployee
    fun setCurrentEmployee(value: CBEmployee?) {
        currentEmployee = value
    }
    @get:JvmName("currentEmployeeValue")
    @set:JvmName("assignCurrentEmployee")
    var currentEmployee: CBEmployee? = null
        get() {
            return field
        }
        set(currentData) {
            field = currentData
            val currentEmployeeID = currentData?.empID ?: ""
            this.currentEmployeeID = currentEmployeeID

            val currentEmployeeName = if (currentData != null) "${currentData.firstName} ${currentData.lastName}" else ""
            this.currentEmployeeName = currentEmployeeName
            MPServiceAreaManager.setDefaultServiceArea()
        }

    fun getCurrentEmployeeName(): String = currentEmployeeName
    @get:JvmName("currentEmployeeNameValue")
    var currentEmployeeName:String = ""
        get() = field
        set(newValue)
        {
            field = newValue
        }

    /**
     * calculatePrivileges replaces this list as a whole. findPrivilege, getIntValueForKey and
     * getManagerIntValueForKey match entries by name.
     */
    var aryPrivileges= ArrayList<CBPrivilege>()
        get() = field
        set(newValue) {
            field = newValue
        }


    /**
     * Saves the employee document first with a fresh UUID and the current location. Each passed
     * role association then has its empID set to that UUID and is saved, so the caller's
     * association objects are changed in place. The default and landing service areas both take
     * the current default area's ID, or null if there is none.
     */
    fun createNewEmployee(
        firstName: String,
        lastName: String,
        pin: String,
        cbJobRole: ArrayList<CBEmpRoleAssociation>?
    ): CBEmployee {

        val cbEmployee = CBEmployee()
        cbEmployee.commChannel = MPLocationManager.commChannel
        cbEmployee.empID = MPUtility.getUniqueUuid()

        cbEmployee.locationID = MPLocationManager.locationID
        cbEmployee.firstName = firstName
        cbEmployee.lastName = lastName
        cbEmployee.pin = pin
        cbEmployee.docType = CBModelObjects.CB_DocType_Employee
        cbEmployee.dateCreated = System.currentTimeMillis().toDouble()

        cbEmployee.createdBy = currentEmployeeID
        cbEmployee.defaultSAreaID = MPServiceAreaManager.getDefaultServiceArea()?.serviceAreaID
        cbEmployee.landingSAreaID = MPServiceAreaManager.getDefaultServiceArea()?.serviceAreaID
        cbEmployee.status = 1

        CouchbaseDBHelper.saveEmployeeDocument(cbEmployee)

        if (cbJobRole != null) {
            for (jDasboardModel in cbJobRole as ArrayList<CBEmpRoleAssociation>) {
                jDasboardModel.empID = cbEmployee.empID
                CouchbaseDBHelper.saveRoleAssocDocument(jDasboardModel)
            }
        }
        return cbEmployee
    }

    /**
     * Writes name and pin as a partial update, then diffs the two role lists by roleID. For
     * example, previous {R1, R2} and new {R2, R3} saves R3 as a new association, marks R1 purged
     * and leaves R2 untouched. A null list counts as empty.
     */
    fun updateEmployee(empID: String, firstName: String, lastName: String, pin: String, cbJobRole: ArrayList<CBEmpRoleAssociation>?, cbJobRolePre: ArrayList<CBEmpRoleAssociation>?) {

        val keyValueUpdate = HashMap<String, Any>()
        keyValueUpdate["firstName"] = firstName
        keyValueUpdate["lastName"] = lastName
        keyValueUpdate["pin"] = pin

        CouchbaseDBHelper.updatePartialDataEmployee(empID, keyValueUpdate)

        // Data for marking the purged
        val associationCBEmpRoleAssociationArrayList = ArrayList<CBEmpRoleAssociation>()
        if (cbJobRole != null) {
            for (jbRole in cbJobRole) {
                val predicate = cbJobRolePre?.filter { us -> us.roleID == jbRole.roleID } ?: ArrayList()
                if (predicate.isEmpty()) {
                    associationCBEmpRoleAssociationArrayList.add(jbRole)
                }
            }
        }
        if (cbJobRolePre != null) {
            for (jobRole in cbJobRolePre) {
                // A previous role missing from the new list gets isPurged set to 1 on the caller's
                // object; the loop below uses that flag to choose the purge branch.
                val predicate = cbJobRole?.filter { us -> us.roleID == jobRole.roleID } ?: ArrayList()
                if (predicate.isEmpty()) {
                    jobRole.isPurged = 1
                    associationCBEmpRoleAssociationArrayList.add(jobRole)
                }
            }
        }

        // Purged entries receive only a partial update of the purge fields keyed by
        // empRoleAssocID. Every other entry is given the edited empID and saved as a full
        // association document.
        for (dictData in associationCBEmpRoleAssociationArrayList) {
            if (dictData.isPurged == 1) {
                val keyValueUpdate = hashMapOf(
                    "isPurged" to 1,
                    "datePurged" to  MPUtility.currentMilliSecond,
                    "purgedBy" to MPEmployeeManager.currentEmployeeID)
                CouchbaseDBHelper.updatePartialDataEmployeeAssociation(dictData.empRoleAssocID, keyValueUpdate)
            } else {
                dictData.empID = empID
                CouchbaseDBHelper.saveRoleAssocDocument(dictData)
            }
        }
    }

    /**
     * roleName and roleID stay blank. roles comes from the employee detail lookup and
     * rolesAssociations from a separate query, both scoped to the current location.
     */
    fun createEmployeeDM(cbCustomer: CBEmployee): MPEmployeeDM {
        val model = MPEmployeeDM()
        model.employeeID  = cbCustomer.empID
        model.pin  = cbCustomer.pin
        model.roleName = ""
        model.roleID = ""
        model.isVisible = true
        val arryRoles = CouchbaseDBHelper.getEmployeeDetailWith(cbCustomer.empID, MPLocationManager.locationID)
        model.roles  = arryRoles?.roleAssociationList
        model.rolesAssociations = CouchbaseDBHelper.getAllEmployeeRoleAssociation(MPLocationManager.locationID, cbCustomer.empID)

        model.name  = "${cbCustomer.firstName} ${cbCustomer.lastName}".formatName()

        return model
    }

    /**
     * If no employee matches, an empty MPEmployeeDM is returned paired with null, so callers must
     * test the second value to tell "not found" apart.
     */
    fun getEmployeeDetailForView(id: String):  Pair<MPEmployeeDM, CBEmployee?> {
        val cbEmployee = CouchbaseDBHelper.getEmployeeForEmpID(MPLocationManager.locationID, id)
        var model = MPEmployeeDM()

        if (cbEmployee != null) {
            model = createEmployeeDM(cbEmployee)
        }
        return Pair(model, cbEmployee)
    }

    /**
     * The logged-in cache is searched first. The database is queried for the current location only
     * when no logged-in entry has this empID.
     */
    fun getEmployeeByEmpID(empID: String): CBEmployee? {
        val filteredLogedUser = MPEmployeeManager.aryLogedInEmployee?.firstOrNull { log -> log.employee?.empID == empID }

        if (filteredLogedUser != null) {
            return filteredLogedUser.employee
        }
        else {
            return CouchbaseDBHelper4.getEmployeeByEmployeeID(MPLocationManager.locationID, empID)
        }
    }

    /**
     * Reloads employeeAssocList from the employee's stored associations. It then rebuilds roleList
     * with one role fetched per association, in association order, so two associations sharing a
     * roleID give the role twice.
     */
    fun getRoles(emp: CBEmployee) {
        val associationList = CouchbaseDBHelper.getAssociationListEmpID(emp.empID)

        if (this.employeeAssocList.isNullOrEmpty()) {
            this.employeeAssocList = ArrayList()
        }
        this.employeeAssocList?.clear()
        this.employeeAssocList?.addAll(associationList)

        if (this.roleList.isNullOrEmpty()) {
            this.roleList = ArrayList()
        }
        this.roleList?.clear()
        for (cbEmployeeRole in this.employeeAssocList as ArrayList<CBEmpRoleAssociation>) {
            this.roleList?.add(CouchbaseDBHelper.getRoleForEmployee(cbEmployeeRole.roleID))
        }
    }

    /**
     * Loads one page of at most 10 employees starting at offSet. The loader is shown only when
     * there is no filter text. The DM list is sorted by formatted name, but the CBEmployee list
     * keeps database order, so the two lists in the Pair do not line up by index.
     */
    fun getAllEmployees(offSet: Int, filterStr: String, completionHandler: (Pair<ArrayList<MPEmployeeDM>, ArrayList<CBEmployee>>) -> Unit) {

        CoroutineScope(Dispatchers.IO).launch {
            if (filterStr.isEmpty()) {
                withContext(Dispatchers.Main) {
                    QMessage.showLoader("Loading employees...")
                }
            }

            val arryEmployees = CouchbaseDBHelper.getAllEmployeeList(10, offSet, filterStr)
            val arryMPEmployees = ArrayList<MPEmployeeDM>()

            for (employee in arryEmployees) {
                val model = MPEmployeeDM()
                val strName = "${employee.firstName} ${employee.lastName}"
                model.name = strName.formatName()
                model.roleID = ""
                model.employeeID = employee.empID
                model.roleName = ""
                model.isVisible = true
                model.pin = employee.pin
                val cbEmployeeRoles = CouchbaseDBHelper.getEmployeeDetailWith(employee.empID, MPLocationManager.locationID)
                model.roles  = cbEmployeeRoles?.roleAssociationList
                model.rolesAssociations = CouchbaseDBHelper.getAllEmployeeRoleAssociation(MPLocationManager.locationID, employee.empID)
                arryMPEmployees.add(model)
            }

            if (arryMPEmployees.count() > 1) {
                val sortedArray = arryMPEmployees.sortedBy { it.name }
                arryMPEmployees.clear()
                arryMPEmployees.addAll(sortedArray)
            }

            withContext(Dispatchers.Main) {
                completionHandler((Pair(arryMPEmployees, arryEmployees)))
            }

        }

    }

    /**
     * Gathers the privilege and module privilege IDs of every role in aryOtherRoles into one list.
     * If no IDs are found, aryOtherPrivileges keeps its previous value instead of being emptied.
     */
    fun getPrivilegesForOtherRoles() {
        if (aryOtherRoles.isNullOrEmpty().not()) {
            val arrPrivilege = ArrayList<String>()
            for (oRole in aryOtherRoles!!) {
                oRole.privilegeList?.let { arrPrivilege.addAll(it) }
                oRole.modulePrivilegeList?.let { arrPrivilege.addAll(it) }
            }
            if (arrPrivilege.isNotEmpty()) {
                this.aryOtherPrivileges = CouchbaseDBHelper.getPrivilegesForPrivIDArray(arrPrivilege)
            }
        }
    }

    fun findPrivilege(privlegeName: String) : CBPrivilege? {
        return aryPrivileges.firstOrNull { privilege ->  privilege.name == privlegeName }
    }

    /**
     * Queries the database rather than the cache. It returns 1 as soon as any privilege whose key
     * matches has its privilegeID in the role's privilegeList, checked first, or in its
     * modulePrivilegeList, and returns 0 otherwise.
     */
    fun getIntValueForKeyAndEmpRole(key: String, fromEmpRole: CBEmpRoleAssociation):Int {
        if (fromEmpRole.privilegeList.isNullOrEmpty().not()) {
            val cBprivlegelist: List<CBPrivilege> = CouchbaseDBHelper.getPrivilegeListForPrivKey(key)
            for (cBPrivlege in cBprivlegelist) {
                if (fromEmpRole.privilegeList?.contains(cBPrivlege.privilegeID)!!) {
                    return 1
                }
            }
        }
        if (fromEmpRole.modulePrivilegeList.isNullOrEmpty().not()) {
            val cbModulePrivlegelist = CouchbaseDBHelper.getPrivilegeListForPrivKey(key)
            for (cBPrivlege in cbModulePrivlegelist) {
                if (fromEmpRole.modulePrivilegeList?.contains(cBPrivlege.privilegeID)!!) {
                    return 1
                }
            }
        }
        return 0
    }

    /**
     * Synchronous, unpaged variant of getAllEmployees. Names are joined without formatName, the
     * list is not sorted, and roleID, roleName and isVisible stay at MPEmployeeDM defaults.
     */
    fun getAllEmployeeList() :Pair<ArrayList<MPEmployeeDM>, ArrayList<CBEmployee>>{
        val arryEmployees = CouchbaseDBHelper.getAllEmployeeList()
        val arEmployees = ArrayList<MPEmployeeDM>()

        for (employee in arryEmployees) {
            val employeeObj = MPEmployeeDM()
            val str = "${employee.firstName} ${employee.lastName}"
            employeeObj.name = str
            employeeObj.employeeID = employee.empID
            employeeObj.pin = employee.pin
            val cbEmployeeRoles = CouchbaseDBHelper.getEmployeeDetailWith(employee.empID, MPLocationManager.locationID)
            employeeObj.roles  = cbEmployeeRoles?.roleAssociationList
            employeeObj.rolesAssociations = CouchbaseDBHelper.getAllEmployeeRoleAssociation(MPLocationManager.locationID, employee.empID)
            arEmployees.add(employeeObj)
        }
        return Pair(arEmployees, arryEmployees)
    }

    /**
     * Joins the role names of the given associations with a comma and no space, so roles named "X"
     * and "Y" give "X,Y". A null or empty list gives "".
     */
    fun createPriceListNameFromArray(aryPriceList: ArrayList<CBEmpRoleAssociation>?): String {
        var strPriceListName = ""

        if (aryPriceList != null) {
            for (pListObj in aryPriceList) {
                val cbRole = CouchbaseDBHelper.getRoleForEmployee(pListObj.roleID)
                var strName = ""
                if (strPriceListName.isEmpty()) {
                    strName = cbRole.name
                }
                else {
                    strName = "," + cbRole.name
                }
                strPriceListName += strName
            }
        }
        return strPriceListName
    }

    /**
     * Every read runs getAllRolesListDM again, so each access queries the database.
     */
    val allRolesListDM: Pair<ArrayList<MPEmployeeRoleDM>, ArrayList<CBJobRole>?>
        @JvmName("allRolesListDMValue") get() = getAllRolesListDM()

    /**
     * When the database returns null, the result pairs an empty DM list with null.
     */
    fun getAllRolesListDM(): Pair<ArrayList<MPEmployeeRoleDM>, ArrayList<CBJobRole>?> {

        val arryRoles = CouchbaseDBHelper.getAllRolesList()
        val roles = ArrayList<MPEmployeeRoleDM>()


        if (arryRoles != null) {
            for (role in arryRoles) {
                val roleObj = MPEmployeeRoleDM()
                roleObj.name = role.name
                roleObj.roleID = role.roleID
                roles.add(roleObj)
            }
        }
        return Pair(roles, arryRoles)
    }

    /**
     * Three-step lookup. The first step is a logged-in entry matching both empID and the
     * association's roleID, returning that entry's job role. Next, for the current employee,
     * selectedRole is returned as is, whatever roleID was passed. Last, the database is queried,
     * and the result is (null, null) if either the employee or the role is missing.
     */
    fun getCartOrderEmployee(empID: String, locationID: String, roleID:String):  Pair<CBEmployee?, CBJobRole?>{

        val logedInUser = aryLogedInEmployee?.firstOrNull { log -> log.employee?.empID == empID && log.employeeRoleAsso?.roleID == roleID }
        if (logedInUser != null) {
            return Pair(logedInUser.employee, logedInUser.employeeJobRole)
        }
        else if (MPEmployeeManager.currentEmployee?.empID == empID)  {
            return Pair(currentEmployee, selectedRole)
        }
        else {
            val employee = CouchbaseDBHelper.getEmployeeForEmpID(locationID, empID)
            if (employee == null )  {
                return Pair(null, null)
            }
            val cbjobRole =  CouchbaseDBHelper.getEmployeeJobRoleForRoleID(locationID, roleID)
            if (cbjobRole == null) {
                return Pair(null, null)
            }
            return Pair(employee, cbjobRole)
        }
    }

    /**
     * The lookup order is logged-in entries by job role ID, then selectedRole, then the database
     * for the current location. The database is hit only when neither cache holds the role.
     */
    fun  getRoleByRoleID(roleID: String):CBJobRole?
    {
        var  objRole: CBJobRole? = null
        val objLogedInEmployeeArray = aryLogedInEmployee?.firstOrNull{rawElement -> rawElement.employeeJobRole?.roleID== roleID}

        if(objLogedInEmployeeArray!=null)
        {
            objRole = objLogedInEmployeeArray.employeeJobRole
        }else{
            if(selectedRole?.roleID== roleID)
            {
                objRole = selectedRole
            }
        }
        if (objRole == null) {
            objRole =  CouchbaseDBHelper.getEmployeeJobRoleForRoleID(MPLocationManager.locationID,roleID)
        }
        return objRole
    }

    /**
     * A null roleID returns null without any lookup.
     */
    fun  getRoleNameByRoleID(roleID: String?):String?
    {
        return  roleID?.let { roleID ->
            val objRole = getRoleByRoleID(roleID)
            objRole?.name
        }
    }

    fun getValidatedLastTimeEntry(empID: String, locationID: String) : CBClockInOut? {
        return CouchbaseDBHelper.getEmployeeLastTimeEntryDocument(empID, locationID)
    }

    /**
     * Every outcome except a successful response with status 1 and data status "clockIn" completes
     * with null. On success the loader is hidden after the completion runs; on error it is hidden
     * before.
     */
    fun validateClockInEntryUsingAPI(empID:String, completion: (CBClockInOut?) -> Unit) {

        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                QMessage.showLoader(localizedString(R.string.loading) + "...")
            }

            val serviceApi = requestToGetLatestClockIn(empID)
            // Replaces the shared MPApiHelper.apiService with a client built for this URL, so
            // later calls through MPApiHelper use it too.
            MPApiHelper.apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(serviceApi.serviceURl)

            val result = MPApiHelper.requestToGetLatestClockIn(serviceApi)
            if (result is UseCaseResult.Success) {
                withContext(Dispatchers.Main) {
                    val response = result.data as HashMap<String, Any>
                    // status goes through fromAnyToInt rather than a direct cast, because the
                    // value comes from a parsed JSON map.
                    val status = response["status"].fromAnyToInt()
                    if (status == 1) {
                        val data = response["data"] as? LinkedTreeMap<*, *>
                        val statusStr = data?.get("status") as? String
                        if (statusStr == "clockIn") {
                            var cbClockData = CBClockInOut().getObjectFromDictonary(data as Map<String, Any>)
                            completion(cbClockData)
                        }
                        else {
                            completion(null)
                        }
                    }
                    else {
                        completion(null)
                    }
                    QMessage.hideLoader()
                }
            }
            else if (result is UseCaseResult.Error) {
                withContext(Dispatchers.Main) {
                    QMessage.hideLoader()
                    completion(null)
                }
            }
        }
    }

    /**
     * The URL is newAPIURL with a trailing slash ensured, followed by "apis/lastclockin".
     * commChannel and locationID are sent only when a location object exists, while empID, connID
     * and partnerID are always sent. The API key and secret travel as request headers next to the
     * token.
     */
    internal fun requestToGetLatestClockIn(empId:String): MPServiceRequest {
        val serviceApi = MPServiceRequest()
        var baseUrl = MPSSOManager.newAPIURL
        baseUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(baseUrl)
        serviceApi.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(baseUrl) + "apis/lastclockin"

        val keyValuePair = HashMap<String, Any>()

        val locationObject = MPLocationManager.getLocationObject()
        if (locationObject != null) {
            keyValuePair["commChannel"] = locationObject.commChannel
            keyValuePair["locationID"] = locationObject.locationID
        }
        keyValuePair["empID"] = empId
        keyValuePair["connID"] = MPCommonFunctions.getBucketNameForAPIConnection()
        keyValuePair["partnerID"] = MPCommonFunctions.getPortalAPIParterID()

        val (key, secret) = MPCommonFunctions.getPortalAPIAPIKeySecret()
        val header =  hashMapOf<String, Any>("token" to Constants.TOKEN,
            "ApiKey" to key,
            "ApiSecret" to secret
        )

        serviceApi.requestHeaders = header
        serviceApi.requestParams = keyValuePair

        return serviceApi
    }

    /**
     * Toggles a time entry. A record whose status is "clockIn" is closed in place with clockOut
     * set to now, its hours computed, its status set to "clockOut", then saved and returned. A
     * null record or any other status instead creates and saves a new clock-in for
     * currentEmployeeID with the given roleID.
     */
    fun updateClockInOut(cbClockInOut: CBClockInOut?, roleID: String):CBClockInOut? {
        // Adding clockout time in the cache object
        if (cbClockInOut?.status == "clockIn") {
            cbClockInOut.clockOut = MPUtility.getCurrentMilliSecondTimeZone()
            // A missing clockIn or clockOut counts as 0.0 in the hours calculation.
            val workingHrs: Double = this.calculateWorkingHrs(clockInTime = cbClockInOut.clockIn ?: 0.0, clockOutTime = cbClockInOut.clockOut ?: 0.0)
            cbClockInOut.workingHours = workingHrs
            cbClockInOut.status = "clockOut"
            CouchbaseDBHelper.saveClockInOutDocument(cbClockInOut)
            return cbClockInOut
        }
        else {
            // Adding clock in time in the cache object
            val cbClockInOut = CBClockInOut()
            cbClockInOut.dateCreated = MPUtility.getCurrentMilliSecondTimeZone()
            cbClockInOut.clockIn = MPUtility.getCurrentMilliSecondTimeZone()
            cbClockInOut.docType = CBModelObjects.CB_DocType_TimeEntry
            cbClockInOut.hourlyRate = 0.0
            cbClockInOut.locationID = MPLocationManager.locationID
            cbClockInOut.appType = MPUtility.androidAppType
            cbClockInOut.terminalID = MPTerminalManager.terminalID
            cbClockInOut.roleID = roleID
            cbClockInOut.status = "clockIn"
            cbClockInOut.timeID = MPUtility.getUniqueUuid()
            cbClockInOut.commChannel = MPLocationManager.commChannel
            cbClockInOut.empID = MPEmployeeManager.currentEmployeeID
            cbClockInOut.workingHours = 0.0
            CouchbaseDBHelper.saveClockInOutDocument(cbClockInOut)
            return cbClockInOut
        }
    }

    /**
     * Truncates to whole minutes before converting to hours. For example, 5,430,000 ms is 90.5
     * minutes, which becomes 90 minutes and then 1.5 hours. A clock-out earlier than the clock-in
     * gives a negative result.
     */
    fun calculateWorkingHrs(clockInTime: Double, clockOutTime: Double): Double {
        val diff = (clockOutTime - clockInTime)
        val diffrentMinutes: Long = TimeUnit.MILLISECONDS.toMinutes(diff.toLong())
        return (diffrentMinutes.toDouble()/60.0)
    }

    /**
     * Formats the span as HH:MM, with hours not capped at 24. For example, 3,780,000 ms gives 1
     * hour and 3 minutes, shown as "01:03". The function returns "" whenever hours plus minutes is
     * at most 1, so a 60,000 ms span also gives "".
     */
    fun getTotalDurationInStr(clockInTime: Double, clockOutTime: Double): String {
        val timeDiff = clockOutTime.toLong() - clockInTime.toLong()

        val hours = timeDiff / (1000 * 60 * 60)
        val minutes = timeDiff % (1000 * 60 *60) / (1000 * 60)

        if (hours + minutes > 1) {
            return "${String.format("%02d", hours.toInt())}:${String.format("%02d", minutes.toInt())}"
        } else {
            return ""
        }
    }

    /**
     * The result depends only on the current empRoleAssociation; the empID argument plays no part
     * in it.
     */
    fun getPrivilegeForEmpID(empID: String) {
        this.getEmployeeDetailForEmpID(empID)
    }

    private fun getEmployeeDetailForEmpID(empID: String) {
        calculatePrivileges()
    }

    /**
     * Looks only at the cached aryPrivileges and returns 1 on the first name match, 0 otherwise.
     */
    fun  getIntValueForKey(key: String):Int {
        val filteredPriceListObject = aryPrivileges.firstOrNull { cbPrilege -> cbPrilege.name == key }

        if (filteredPriceListObject != null) {
            return 1
        }
        return 0
    }

    /**
     * Also consults aryOtherPrivileges, which getPrivilegesForOtherRoles fills, so a privilege
     * held through another role counts as well.
     */
    fun  getManagerIntValueForKey(key: String):Int
    {
        var intValue = 0
        val filteredPriceListObject =aryPrivileges.firstOrNull { cbPrilege -> cbPrilege.name==key }
        if(filteredPriceListObject!=null)
        {
            intValue = 1
        }else{
            val filteredOtherObject = aryOtherPrivileges?.firstOrNull { cbPrilege -> cbPrilege.name==key }
            if(filteredOtherObject!=null)
            {
                intValue = 1
            }
        }
        return intValue
    }

    /**
     * Both caches are cleared first, so aryOtherPrivileges stays empty until
     * getPrivilegesForOtherRoles runs again. With no empRoleAssociation, aryPrivileges stays empty
     * and every getIntValueForKey check returns 0.
     */
    private fun calculatePrivileges() {
        aryPrivileges.clear()
        aryOtherPrivileges?.clear()
        this.empRoleAssociation?.let {
            val arrPrivilege = ArrayList<String>()
            it.privilegeList?.let { privilegeList -> arrPrivilege.addAll(privilegeList) }
            it.modulePrivilegeList?.let { modulePrivilegeList -> arrPrivilege.addAll(modulePrivilegeList) }
            val cbprivlegelist = CouchbaseDBHelper.getPrivilegesForPrivIDArray(arrPrivilege)
            aryPrivileges = cbprivlegelist
        }
    }

    /**
     * Signs out the current employee. Setting empRoleAssociation to null empties the report list,
     * and setting currentEmployee to null resets the cached ID and name to "" and resets the
     * service area. The logged-in list, the role lists and currentEmployeeRoleID are left as they
     * are.
     */
    fun removeCurrentEmployeeCache() {

        this.aryPrivileges.clear()
        this.aryOtherPrivileges?.clear()

        this.aryOtherRoles?.clear()
        this.empRoleAssociation = null
        this.selectedRole = null
        this.currentEmployee = null
        this.empCurrentClockInOut = null
    }

    /**
     * A null reportList leaves the list empty. Otherwise entries are ordered by sortingOrder,
     * highest first.
     */
    private fun getReportListByEmployee(empRoleAsso: CBEmpRoleAssociation) {
        aryReportAssocList.clear()
        empRoleAsso.reportList?.let {
            // Initialize the array list
            aryReportAssocList = CouchbaseDBHelper.getReportLayoutAssocationFromLayoutAssocIDList(it, MPLocationManager.locationID)
            // Sorting the emp report according to its order
            aryReportAssocList.sortByDescending { r -> r.sortingOrder }
        }
    }

    /**
     * Lists are emptied before being set to null, so any holder of an old reference also sees them
     * empty. currentEmployee, its cached ID and name, and aryPrivileges are not reset here.
     */
    fun clearCache() {
        this.employeeList?.clear()
        this.listOfPrivileges?.clear()
        this.employeeAssocList?.clear()
        this.aryOtherRoles?.clear()
        this.roleList?.clear()
        this.aryLogedInEmployee?.clear()
        this.aryReportAssocList.clear()
        this.aryOtherPrivileges?.clear()

        this.employeeList = null
        this.listOfPrivileges = null
        this.selectedEmployee = null
        this.employeeAssocList = null
        this.aryOtherRoles = null
        this.roleList = null
        this.aryLogedInEmployee = null
        this.selectedRole = null
        this.empRoleAssociation = null
        this.empCurrentClockInOut = null
        this.aryOtherPrivileges = null
    }

    fun getPrivilegeList(): ArrayList<CBPrivilege>?
    {
        return listOfPrivileges
    }

    fun getEmployeeObject():CBEmployee? {
        return currentEmployee
    }

    enum class MPClockInActionType {
        None,
        CLOCK_IN,
        CLOCK_OUT,
        BREAK_IN,
        BREAK_OUT
    }

}
