/*
 * Describes a selectable course position in a cart; type starts as NONE, position at -1,
 * positionList null.
 */
package com.torsabex.quanticpos.model.datamodels

import com.torsabex.quanticpos.helpers.MPCoursePositionType

import java.util.ArrayList

class MPCoursePositionDM {
    var id: String = ""
    var name: String = ""
    var cartID: String = ""
    var isSelected: Boolean = false
    var type: MPCoursePositionType = MPCoursePositionType.NONE
    var position: Int = -1
    var positionList: ArrayList<String>? = null
}
