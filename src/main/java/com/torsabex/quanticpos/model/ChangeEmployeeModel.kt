/*
 * Mutable holder pairing an employee with a job role, plus a visibility flag that starts false.
 */
package com.torsabex.quanticpos.model

import com.torsabex.quanticpos.model.cbmodels.CBEmployee
import com.torsabex.quanticpos.model.cbmodels.CBJobRole

class ChangeEmployeeModel {
    var employee : CBEmployee? = null
    var role : CBJobRole? = null
    var isVisible : Boolean? = false

}
