/*
 * Fills a reservation confirmation template with the customer, location, time, date and table,
 * then sends it to the customer's phone. The confirmed list is updated on the main thread before
 * the request, and only a successful result is passed to finishConfirmedReservationMessage.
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

suspend fun MPReservationFragmentView.sendConfirmedReservationMessage(
    reservation: MPReservationListCell.MPReservationListCellDM?,
    locObject: CBLocationDetail
) {
    withContext(Dispatchers.Main) {
    }

    var msg = locObject.msgReservation
    // Fall back to the default template when the location's template is blank
    if (msg.replace(" ", "", true).isNullOrEmpty())
        msg =
            "Hello {customerName}, your reservation is confirmed in {locName} at {time} on {date}, we are waiting to serve you{tableName}."

    var customerName = reservation?.custName
    // Covers both a null reservation and an empty name.
    if (customerName.isNullOrEmpty())
        customerName = "Guest"

    msg = msg.replace("{customerName}", customerName)

    // The location name comes from MPLocationManager, not from locObject.
    msg = msg.replace("{locName}", MPLocationManager.locationObject?.name ?: "")

    var reservationTime = ""
    var reservationDate = ""
    // A missing or non-positive timestamp replaces {time} and {date} with empty text.
    if ((reservation?.reservDate ?: 0.0) > 0.0) {
        MPUtility.getDateFromTimeStamp((reservation?.reservDate ?: 0.0).toLong())
            ?: Calendar.getInstance().time
        reservationTime = MPUtility.getDateTimeByFormat(
            reservation?.reservDate
                ?: Calendar.getInstance().timeInMillis.toDouble(), "hh : mm", null
        )
        reservationDate = MPUtility.getDateTimeByFormat(
            reservation?.reservDate
                ?: Calendar.getInstance().timeInMillis.toDouble(), "dd MM yyyy", null
        )
    }
    msg = msg.replace("{time}", reservationTime)

    msg = msg.replace("{date}", reservationDate)

    var tableString = ""

    if (reservation?.tableNum != null) {
        // The leading space lets the default template read "serve you at table 5." and shrink to
        // "serve you." when there is no table.
        tableString = " at table ${reservation.tableNum}"
    }
    msg = msg.replace("{tableName}", tableString)

    val customerPhone = reservation?.custPhone
    // Without a phone nothing is sent and the list is not updated.
    if (customerPhone.isNullOrEmpty()) return

    val params = MPCustomerManager.requestToSendGenericMessage(msg, customerPhone)

    val bundle = hashMapOf<String, Any?>()
    bundle["reservationID"] = reservation?.reservationID

    // Replaces the shared API service, so later calls through MPApiHelper use this base URL.
    MPApiHelper.apiService =
        RetrofitUtil.createBaseApiServiceWithoutEndSlash(params.serviceURl)

    withContext(Dispatchers.Main) {
        updateConfirmedReservationList(reservation)
    }

    val apiResult = MPApiHelper.requestToSendGenericMessage(params)

    // A result that is not a success gets no further handling here.
    if (apiResult is UseCaseResult.Success) {
        withContext(Dispatchers.Main) {
            finishConfirmedReservationMessage(
                apiResult,
                bundle,
                reservation
            )
        }
    }
}
