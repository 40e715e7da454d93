/*
 * Plain constants for the course or position mode, with NONE.
 */
package com.torsabex.quanticpos.helpers

enum class MPCoursePositionType {
    NONE,
    COURSE,
    POSITION
}
