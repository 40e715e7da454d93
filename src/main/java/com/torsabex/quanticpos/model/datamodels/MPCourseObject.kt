/*
 * Holds a course's id, name and sorting order, defaulting to 0.
 */
package com.torsabex.quanticpos.model.datamodels

class MPCourseObject {
    var id: String = ""
    var name: String = ""
    var sortingOrder: Int = 0
}
