/*
 * Sets the loading flag on each list entry whose reservation ID matches, then redraws the whole
 * list; onReminderNotSent clears the same flag.
 */
package com.torsabex.quanticpos.views.reservations

suspend fun MPReservationFragmentView.setReminderLoading(reservation: MPReservationListCell.MPReservationListCellDM?) {
    for (it in aryReservations) {
        val cDM = it
        if (cDM.aryReservations?.reservationID == reservation?.reservationID) {
            cDM.aryReservations?.messageLoading = true
        }
    }
    (rvItems.adapter as? MPReservationFragmentView.MPReservationListAdapter)?.notifyDataSetChanged()
}
