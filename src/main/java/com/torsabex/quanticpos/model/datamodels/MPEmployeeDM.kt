/*
 * Data class for one employee, so equality and copy cover all ten properties.
 */
package com.torsabex.quanticpos.model.datamodels

import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation

data class MPEmployeeDM(

        var firstName: String? = "",
        var lastName: String? = "",
        var pin: String? = "",
        var name: String? = "",
        var employeeID: String? = "",
        var roleName: String? = "",
        var roleID: String? = "",
        var isVisible: Boolean? = false,
        var roles: ArrayList<String>? = arrayListOf(),
        var rolesAssociations: ArrayList<CBEmpRoleAssociation>? = arrayListOf()

)
