/*
 * Pairs name and role strings, both empty by default, with employee, role association and job role
 * objects that stay null until assigned.
 */
package com.torsabex.quanticpos.model.datamodels

import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.model.cbmodels.CBEmployee
import com.torsabex.quanticpos.model.cbmodels.CBJobRole

class MPSelectEmployeeListDM {
    var name = ""
    var role = ""
    var employeeRoleAsso: CBEmpRoleAssociation? = null
    var employeeJobRole: CBJobRole? = null
    var employee: CBEmployee? = null
}
