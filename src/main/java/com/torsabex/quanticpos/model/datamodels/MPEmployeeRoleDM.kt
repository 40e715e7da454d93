/*
 * Plain holder pairing a role's display name with its ID, both default empty.
 */
package com.torsabex.quanticpos.model.datamodels

class MPEmployeeRoleDM {
    var name = ""
    var roleID = ""
}
