/*
 * Builds a reservation reminder from a location template and sends it to the customer's phone.
 * Steps run in order: prepareReminderSend on the main thread, placeholder filling, a phone check,
 * API setup, setReminderLoading, then the request. Only a successful response reaches
 * handleReminderResult, which receives the reservation ID in tempDict.
 */
package com.torsabex.quanticpos.views.reservations

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPCustomerManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.cbmodels.CBLocationDetail
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MPReservationFragmentView.sendReservationReminderMessage(
    locationDetail: CBLocationDetail,
    reservation: MPReservationListCell.MPReservationListCellDM?
) {

    withContext(Dispatchers.Main) {
        prepareReminderSend()
    }

    // Fall back to the default template when the configured message is blank
    val msgReservation = locationDetail.msgReservation
    // Only spaces are stripped, so a template of "   " falls back to the default, but one holding
    // only tabs or newlines is sent as is.
    val msgContent = if (msgReservation.replace(" ", "", true).isEmpty()) {
        "Hello {customerName}, you have table reserved for {locName} at {time} on {date}"
    } else {
        msgReservation
    }

    // Replace customer name
    val customerNameReplaced = msgContent.replace(
        "{customerName}",
        reservation?.custName?.takeIf { it.isNotEmpty() } ?: "Guest"
    )

    // Replace location name
    val locName = MPLocationManager.locationObject?.name ?: ""
    // The name comes from MPLocationManager, not from locationDetail, and a missing location
    // removes the placeholder.
    val locNameReplaced = customerNameReplaced.replace("{locName}", locName)

    // Generate time + date strings
    val reservDate = reservation?.reservDate
    val timeString: String
    var dateString = ""

    // A null or non-positive reservDate leaves both strings empty, so {time} and {date} are
    // removed from the message.
    if ((reservDate ?: 0.0) > 0.0) {
        val reservationDate = MPUtility.getDateFromTimeStamp((reservDate ?: 0.0).toLong())
            ?: Calendar.getInstance().time
        // hh is 12-hour with no AM or PM, so 14:05 is rendered as "02 : 05".
        timeString = MPUtility.getDateTimeByFormat(
            reservDate ?: Calendar.getInstance().timeInMillis.toDouble(), "hh : mm", null
        )
        dateString = MPUtility.getDateTimeByFormat(
            reservDate ?: Calendar.getInstance().timeInMillis.toDouble(), "dd MM yyyy", null
        )
    } else {
        timeString = ""
    }

    val timeAndDateReplaced = locNameReplaced
        .replace(
            "{time}", timeString
        )
        .replace(
            "{date}", dateString
        )

    // Replace table name
    val tableText = reservation?.tableNum?.let { " at table $it" }
    // If tableNum is null, {tableName} becomes empty text.
    val tableName = tableText ?: ""
    // The text carries a leading space, so tableNum 5 turns "reserved{tableName}" into "reserved
    // at table 5".
    val tableNameReplaced = timeAndDateReplaced.replace(
        "{tableName}", tableName
    )

    // Prepare message and customer phone
    val message = tableNameReplaced
    val phone = reservation?.custPhone

    // A missing phone ends the send here, after prepareReminderSend has already run, and makes no
    // network call.
    if (phone.isNullOrEmpty()) return

    val clsApiServiceModel = MPCustomerManager.requestToSendGenericMessage(message, phone)

    val tempDict =
        hashMapOf<String, Any?>("reservationID" to reservation?.reservationID)
    // The API helper is pointed at the URL from the service model before the request goes out.
    MPApiHelper.setApiService(
        RetrofitUtil.createBaseApiServiceWithoutEndSlash(
            clsApiServiceModel.serviceURl
        )
    )

    withContext(Dispatchers.Main) {
        setReminderLoading(reservation)
    }

    val response = MPApiHelper.requestToSendGenericMessage(clsApiServiceModel)

    // Any non-Success result ends here with no further UI call.
    if (response is UseCaseResult.Success) {
        withContext(Dispatchers.Main) {
            handleReminderResult(response, tempDict, reservation)
        }
    }
}
