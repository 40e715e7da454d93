package com.torsabex.quanticpos.dialogs.managerpin

import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation

interface ManagerPinListener {
    fun onCloseDialog(){}
    fun onAllowed(empRoleAssociation: CBEmpRoleAssociation){}
    fun onAllowed(empRoleAssociation: CBEmpRoleAssociation, reason: String){}
    /**
     * This is the only member without a default body, so implementers must provide it.
     */
    fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation)
}
