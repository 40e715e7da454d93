/*
 * Responds to the manager PIN result for adding an item. Approval passes the item, UPC-based
 * string and scanned modifier ID unchanged to performAddItemForUPCBased. Refusal shows a localized
 * permission toast.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.model.cbmodels.CBItem

class AddingItemManagerPinResultListener(
    private val itm: CBItem,
    private val upcBased: String,
    private val scannedModID: String
) : ManagerPinListener {
    /**
     * Neither outcome reads the role association argument.
     */
    override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation?) {
        MPItemManager.performAddItemForUPCBased(itm, upcBased, scannedModID)
    }

    override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation?) {
        QMessage.showToast(localizedString(R.string.you_dont_have_permission_to_add_item))
    }

}
