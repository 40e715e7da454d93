/*
 * Clears the loading flag on each list entry whose reservation ID matches, redraws the whole list,
 * then shows the result's "msg" text as a toast when it is a string.
 */
package com.torsabex.quanticpos.views.reservations

import com.torsabex.quanticpos.helpers.QMessage

suspend fun MPReservationFragmentView.onReminderNotSent(
    reservation: MPReservationListCell.MPReservationListCellDM?,
    resultMap: HashMap<String, Any>
) {
    for (it in aryReservations) {
        val cDM = it
        // A null reservation also matches entries whose ID is null.
        if (cDM.aryReservations?.reservationID == reservation?.reservationID) {
            cDM.aryReservations?.messageLoading = false
        }
    }
    (rvItems.adapter as? MPReservationFragmentView.MPReservationListAdapter)?.notifyDataSetChanged()

    (resultMap["msg"] as? String)?.let {
        QMessage.showToast(it)
    }
}
