/*
 * Applies the result of a reminder send to the reservation list. When the numeric status is 1, it
 * marks every list entry whose reservation ID matches as notified, clears its loading flag and
 * increments its reminder count. It then redraws the adapter and writes isNotified and the new
 * count to the stored reservation document. Any other numeric status goes to onReminderNotSent on
 * the main thread, and a response with no numeric status changes nothing.
 */
package com.torsabex.quanticpos.views.reservations

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MPReservationFragmentView.handleReminderResult(
    response: UseCaseResult.Success<HashMap<String, Any>>,
    tempDict: HashMap<String, Any?>,
    reservation: MPReservationListCell.MPReservationListCellDM?
) {
    val resultData = response.data

    if (resultData.containsKey("status") && resultData["status"].fromAnyToDouble() != null) {
        // The status is truncated by toInt, so 1.0 or 1.9 both count as success.
        if (resultData["status"].fromAnyToDouble()?.toInt() == 1) {
            val reservationId = tempDict["reservationID"] as? String

            if (reservationId != null) {
                // If several sections hold the same reservation ID, each is incremented and this
                // keeps the last one's count. A null count starts at 0, so the first reminder
                // stores 1.
                var numOfReminderSent = 0
                for (section in aryReservations) {
                    if (section.aryReservations?.reservationID == reservationId) {
                        section.aryReservations?.isNotified = 1
                        section.aryReservations?.messageLoading = false
                        section.aryReservations?.numOfReminderSent = (
                                section.aryReservations?.numOfReminderSent ?: 0
                                ) + 1
                        numOfReminderSent = section.aryReservations?.numOfReminderSent ?: 0
                    }
                }

                (rvItems.adapter as? MPReservationFragmentView.MPReservationListAdapter)?.notifyDataSetChanged()

                // Persist updated notification status
                val updatedData = hashMapOf<String, Any?>(
                    "isNotified" to 1,
                    "numOfReminderSent" to numOfReminderSent
                )
                // Skipped when tempDict has no String reservationID, so neither the list nor the
                // document changes in that case.
                CouchbaseDBHelper.updateReservationDocumentPartialData(
                    reservationId,
                    updatedData
                )
            }
        } else {
            withContext(Dispatchers.Main) {
                onReminderNotSent(reservation, resultData)
            }
        }
    }
}
