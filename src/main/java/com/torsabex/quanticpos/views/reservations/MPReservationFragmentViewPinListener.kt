/*
 * Responds to the manager-PIN check for adding or editing a reservation. When the check allows it,
 * the view opens its add/edit flow for the stored reservation, which may be null; otherwise a
 * localized no-permission toast is shown. The employee-role argument is ignored in both cases.
 */
package com.torsabex.quanticpos.views.reservations

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.model.cbmodels.CBReservation

internal class MPReservationFragmentViewPinListener(private val view: MPReservationFragmentView, private val reservation: CBReservation?) : ManagerPinListener {


    override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation?) {
        view.clickToAddEditReservation(reservation)
    }

    override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation?) {
        QMessage.showToast(R.string.you_dont_have_permission_to_provide_add_edit_reservation_access.localizedString())
    }
}
