/*
 * Gates a user-defined payment behind a manager PIN check. On confirmation it opens the PIN pad
 * with a fixed key. An approved PIN runs the payment with the context and payment given at
 * construction. A refused PIN only shows a toast.
 */
package com.torsabex.quanticpos.managers

import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.model.cbmodels.CBUserDefinedPayment

class UserDefinedPaymentListener(
    private val ctx: Context,
    private val userDefined: CBUserDefinedPayment
) : CommonListeners {
    override fun onPositive() {
        // The key and the type value are fixed here, unlike the scenario listener, which reads
        // them from caller-supplied references.
        MPDialogManager.showManagerPinPadDialog("applyUserDefinedPayment", 1, object : ManagerPinListener {
            override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation) {
                MPPaymentManager.doCodeToPerformUserDefinedPayment(ctx, userDefined)
            }

            override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation) {
                QMessage.showToast(localizedString(R.string.you_dont_have_permission_to_give_access_of_this_process))
            }
        })
    }
}
