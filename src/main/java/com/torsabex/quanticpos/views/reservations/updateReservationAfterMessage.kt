/*
 * Clears the message-loading flag on the matching reservation rows and refreshes the list. It then
 * shows the reply's "msg" entry as a toast, but only when that entry is a String; an absent or
 * non-String value shows nothing.
 */
package com.torsabex.quanticpos.views.reservations

import com.torsabex.quanticpos.helpers.QMessage

internal fun updateReservationAfterMessage(view: MPReservationFragmentView, reservation: MPReservationListCell.MPReservationListCellDM?, resultMap: Map<String, Any?>) {
    var msg: String? = null
    view.aryReservations.forEach { section ->
        val dm = section as MPReservationListSection.MPReservationListSectionDM
        if (dm.aryReservations != null && dm.aryReservations?.reservationID == reservation?.reservationID)
            dm.aryReservations?.messageLoading = false
    }
    (view.rvItems.adapter as? MPReservationFragmentView.MPReservationListAdapter)?.notifyDataSetChanged()
    if (resultMap["msg"] is String)
        msg = resultMap["msg"] as String
    if (msg != null)
        QMessage.showToast(msg)
}
