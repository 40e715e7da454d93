/*
 * Sets the message-loading flag on every section whose reservation ID matches the given one, then
 * refreshes the list adapter. updateReservationAfterMessage or finishConfirmedReservationMessage
 * later clears the flag.
 */
package com.torsabex.quanticpos.views.reservations

internal fun MPReservationFragmentView.updateConfirmedReservationList(reservation: MPReservationListCell.MPReservationListCellDM?) {
    val view = this
    view.aryReservations.forEach { section ->
        val dm = section as MPReservationListSection.MPReservationListSectionDM
        if (dm.aryReservations != null && dm.aryReservations?.reservationID == reservation?.reservationID)
            dm.aryReservations?.messageLoading = true
    }
    (view.rvItems.adapter as? MPReservationFragmentView.MPReservationListAdapter)?.notifyDataSetChanged()
}
