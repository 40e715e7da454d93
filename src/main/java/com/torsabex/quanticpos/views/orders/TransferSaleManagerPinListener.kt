package com.torsabex.quanticpos.views.orders

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation

/**
 * TransferSaleManagerPinListener: manager PIN listener used before transferring a sale.
 *
 *   - onAllowed: shows the bottom action bar and re-lays out the activity view
 *   - onNotAllowed: shows a permission toast and clears the transfer order selection
 */
class TransferSaleManagerPinListener(private val view: MPOrderListView) : ManagerPinListener {

    /**
     * Runs only after the manager PIN check passes, so the bottom bar stays hidden until access is
     * granted.
     */
    override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation) {
        view.vwBottomActionBar.show()
        // Called after the bar is shown, so the recalculated frame accounts for the now visible
        // bar.
        view.setFrameOfActivityView()
    }

    override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation) {
        QMessage.showToast(localizedString(R.string.you_dont_have_permission_to_give_access_of_this_process))
        // Dropping the selection leaves the transfer mode off when access is refused.
        view.searchView.setTransferOrderSelected(false)
    }
}
