/*
 * Plain mutable holder that pairs display name and role strings with an employee, role association
 * and job role, each nullable and null by default.
 */
package com.torsabex.quanticpos.model.datamodels

import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.model.cbmodels.CBEmployee
import com.torsabex.quanticpos.model.cbmodels.CBJobRole

class DMChangeServer
{
    var name              = ""
    var role              = ""
    var employee          : CBEmployee?                 = null
    var employeeRoleAsso  : CBEmpRoleAssociation?       = null
    var employeeJobRole   : CBJobRole?                  = null
}
