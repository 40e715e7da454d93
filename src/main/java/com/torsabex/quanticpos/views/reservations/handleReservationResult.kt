/*
 * Handles the reply to a confirmed-reservation message request. A status that reads as 1 marks the
 * matching row as notified, clears its loading flag, refreshes the list adapter and writes
 * isNotified = 1 to that reservation's stored document. The row is found by the reservationID in
 * tempDict, not by the reservation argument. Any other numeric status passes the reply to
 * updateReservationAfterMessage on the main dispatcher. A missing or non-numeric status changes
 * nothing.
 */
package com.torsabex.quanticpos.views.reservations

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MPReservationFragmentView.finishConfirmedReservationMessage(
    result: UseCaseResult<HashMap<String, Any>>,
    tempDict: HashMap<String, Any?>,
    reservation: MPReservationListCell.MPReservationListCellDM?
) {
    val view = this
    // The cast assumes the caller passes only a Success result; any other result throws a
    // ClassCastException here.
    val dict = (result as UseCaseResult.Success).data
    if (dict.containsKey("status") && dict["status"].fromAnyToDouble()!= null) {
        val status = dict["status"].fromAnyToDouble()!!
        if (status.toInt() == 1) {
            //Reser.API Success
            val reservationID = tempDict["reservationID"] as? String
            if (reservationID != null) {
                view.aryReservations.forEach { section ->
                    val dm = section as MPReservationListSection.MPReservationListSectionDM
                    if (dm.aryReservations != null && dm.aryReservations?.reservationID == reservationID) {
                        dm.aryReservations?.notified = 1
                        dm.aryReservations?.messageLoading = false
                    }
                }
                (view.rvItems.adapter as? MPReservationFragmentView.MPReservationListAdapter)?.notifyDataSetChanged()
                val dict = hashMapOf<String, Any>("isNotified" to 1)
                CouchbaseDBHelper.updateReservationDocumentPartialData(reservationID, dict)
            }
        } else {
            //Show failed error message
            withContext(Dispatchers.Main) {
                updateReservationAfterMessage(view, reservation, dict)
            }
        }
    }
}
