/*
 * Builds a table activity log entry from a caller's field map and sends it as a CLICK entry for
 * the TABLE module with ACTIVITY_TRACKING action through MPDeviceLogManager. First it walks the
 * current stack to assemble a call trail. Then it rewrites the map in place: known keys move to
 * short keys, layout and styling keys are dropped, and long IDs are cut to their last six
 * characters. The trail is added under "srcF" before the map is handed on. Because the map itself
 * is changed, the caller sees the renamed and removed keys afterwards.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.MPDeviceLogAction
import com.torsabex.quanticpos.helpers.MPDeviceLogModule
import com.torsabex.quanticpos.helpers.MPDeviceLogType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.fromAnyToLong

@Suppress("UNCHECKED_CAST")
internal suspend fun createTableLogs(fields : java.util.HashMap<String, Any?>) {
    // Any exception, from the stack walk, a cast or the send, is swallowed, so the caller never
    // sees a failure and no entry is sent.
    try {
        // Grows as "proc(task)-" pieces, one per kept frame, from the innermost frame outward.
        var srcF : String = ""
        // Builds a short call trail from the current stack, skipping ignored classes and invoke frames
        Throwable().stackTrace
            .filter { e ->
                MPUtility.ignoredPrefixes.none { e.className.startsWith(it) }
            }
            .forEach {
                // The part before "$" drops generated suffixes, so a frame named "save$lambda"
                // counts as "save".
                val method = it.methodName?.substringBefore("$") ?: ""
                if (!method.contains("invoke")) {
                    var proc = method.replace("invoke", String())
                    var task = it.className?.substringAfterLast(".")
                    // A simple class name such as "MPTableManager" becomes "TableManager" before
                    // it is shortened.
                    if (task != null && task.startsWith("MP")) {
                        task = task.substringAfter("MP")
                    }
                    if (!task.isNullOrEmpty()) {
                        task = MPUtility.shortenReadable(task)
                    }
                    // Frames whose method name ends up empty add nothing to the trail.
                    if (proc.isNotEmpty()) {
                        proc = MPUtility.shortenReadable(proc, 8)
                    }
                    if (proc.isNotEmpty()) {
                        srcF += "$proc($task)-"
                    }
                }
            }

        srcF = srcF.replace("-invoke-","")
        // Each rename runs only when the old key holds a non-null value, so a key mapped to null
        // keeps its long name.
        if (fields["actionTime"] != null) {
            fields["at"] = (fields["actionTime"] as Any?).fromAnyToLong()
            fields.remove("actionTime")
        }
        if (fields["reservedAt"] != null) {
            fields["rAt"] = fields["reservedAt"]
            fields.remove("reservedAt")
        }
        if (fields["tableState"] != null) {
            fields["ts"] = fields["tableState"]
            fields.remove("tableState")
        }
        if (fields["guestCount"] != null) {
            fields["gCnt"] = fields["guestCount"]
            fields.remove("guestCount")
        }
        // A non-String customerID is left untouched under its long key; an empty string is
        // dropped, and any other string moves to "cID".
        val customerID = fields["customerID"] as? String
        if(customerID != null ){

            if(customerID.isEmpty()){
                fields.remove("customerID")
            }else{
                fields["cID"] = customerID
                fields.remove("customerID")
            }
        }

        if (fields["dateModified"] != null) {
            fields["dm"] = (fields["dateModified"] as Any).fromAnyToLong()
            fields.remove("dateModified")
        }
        if (fields["tableNum"] != null) {
            fields["tblN"] = fields["tableNum"]
            fields.remove("tableNum")
        }
        if (fields["tableLabel"] != null) {
            fields["tbLbl"] = fields["tableLabel"]
            fields.remove("tableLabel")
        }
        if (fields["isHavingTab"] != null) {
            fields["HvTb"] = fields["isHavingTab"]
            fields.remove("isHavingTab")
        }
        if (fields["isLocked"] != null) {
            fields["lck"] = fields["isLocked"]
            fields.remove("isLocked")
        }
        // The color, position and size keys in this run are dropped outright, not renamed.
        if (fields["colorBusy"] != null) {
            fields.remove("colorBusy")
        }
        if (fields["colorFree"] != null) {
            fields.remove("colorFree")
        }
        if (fields["colorAttention"] != null) {
            fields.remove("colorAttention")
        }
        if (fields["colorTransactionMode"] != null) {
            fields.remove("colorTransactionMode")
        }
        if (fields["colorSplit"] != null) {
            fields.remove("colorSplit")
        }
        if (fields["xPositon"] != null) {
            fields.remove("xPositon")
        }
        if (fields["yPosition"] != null) {
            fields.remove("yPosition")
        }
        if (fields["isForUpdate"] != null) {
            fields["isFUp"] = fields["isForUpdate"]
            fields.remove("isForUpdate")
        }
        if (fields["colorPrint"] != null) {
            fields["clrP"] = fields["colorPrint"]
            fields.remove("colorPrint")
        }
        if (fields["colorKitchenMode"] != null) {
            fields["clrKM"] = fields["colorKitchenMode"]
            fields.remove("colorKitchenMode")
        }
        if (fields["isForUpdate"] != null) {
            fields["clrKM"] = fields["isForUpdate"]
            fields.remove("isForUpdate")
        }
        if (fields["width"] != null) {
            fields.remove("width")
        }
        if (fields["height"] != null) {
            fields.remove("height")
        }
        if (fields["isAllSentToKitchen"] != null) {
            fields["alKtch"] = fields["isAllSentToKitchen"]
            fields.remove("isAllSentToKitchen")
        }
        // Only an ID longer than six characters moves: "abcdef123456" becomes "oID" = "123456". A
        // shorter orderID stays under its original key.
        val orderID = fields["orderID"] as? String
        if(orderID != null){
            if(orderID.length > 6){
                fields["oID"] = orderID.takeLast(6)
                fields.remove("orderID")
            }

        }
        // Unlike orderID, a short employeeID is removed completely rather than kept.
        val employeeID = fields["employeeID"] as? String
        if(employeeID != null){
            if(employeeID.length > 6){
                fields["eID"] = employeeID.takeLast(6)
                fields.remove("employeeID")
            }else{
                fields.remove("employeeID")
            }

        }
        val terminalID = fields["terminalID"] as? String
        if(terminalID != null){
            if(terminalID.length > 6){
                fields["tID"] = terminalID.takeLast(6)
                fields.remove("terminalID")
            }else{
                fields.remove("terminalID")
            }

        }
        // Handled like orderID: a layoutID of six characters or fewer stays as it is.
        val layoutID = fields["layoutID"] as? String
        if(layoutID != null){
            if(layoutID.length > 6){
                fields["lID"] = layoutID.takeLast(6)
                fields.remove("layoutID")
            }
        }
        if(fields["orderNumber"] != null){
            fields.remove("orderNumber")
        }
        if(fields["refNumber"] != null){
            fields.remove("refNumber")
        }
        if(fields["locationID"] != null){
            fields.remove("locationID")
        }
        if(fields["empName"]!= null){
            fields.remove("empName")
        }
        // Set after all renames, so it replaces any "srcF" value the caller passed in.
        fields["srcF"] = srcF
        MPDeviceLogManager.makeMQTTDeviceLogEntry(MPDeviceLogType.CLICK, MPDeviceLogModule.TABLE,MPDeviceLogAction.ACTIVITY_TRACKING, fields = fields)
    } catch (e: Exception) {
    }

}
