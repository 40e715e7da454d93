/*
 * Applies a course or position picked in the catalogue to an item, then runs the handler callback.
 * For a course, it changes the course of the item with this.id. For a position, it gets a check ID
 * from the position's list. If that check differs from the current one, it switches to that check
 * only to ask whether items may be added. If allowed, it moves the item, deletes the old check if
 * its cart is empty, makes the new check current and recalculates.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPCoursePositionType
import com.torsabex.quanticpos.helpers.MPOrderHelper2
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.datamodels.MPCoursePositionDM
import com.torsabex.quanticpos.views.catalogue.CatalogueListener

class CoursePositionEditListener : CatalogueListener {
    private val type : MPCoursePositionType
    private val id : String
    /**
     * Runs after every selection except a refused check change.
     */
    private val handler : () -> Unit

    constructor(type : MPCoursePositionType, handler : () -> Unit, id : String) {
        this.type = type
        this.id = id
        this.handler = handler
    }

    override fun onCoursePositionSelect(course: MPCoursePositionDM?, position: MPCoursePositionDM?) {
        if (this.type == MPCoursePositionType.COURSE) {
            // A null course changes nothing, but the handler still runs.
            course?.let { course ->
                MPItemManager.changeCourseFromCourseID(id = this.id, course = course)
            }
        } else if(this.type == MPCoursePositionType.POSITION) {
            position?.let {
                val newCheckID = MPOrderHelper2.getCheckIDToAddToCart(it.positionList)
                if (newCheckID.isNotEmpty() && newCheckID != MPAddOrderManager.getCurrentCheckID()) {
                    val currentCheckID = MPAddOrderManager.getCurrentCheckID()
                    // Switch to the target check temporarily to verify items may be added to it
                    MPAddOrderManager.setCurrentCheckID(newCheckID)
                    if(MPAddOrderManager.canAddItemInCheck()) {
                        // The original check stays current during the move and empty-cart cleanup;
                        // only afterwards does the new check become current.
                        MPAddOrderManager.setCurrentCheckID(currentCheckID)
                        MPItemManager.changePositionFromCourseID(id = it.id, item = it, uniqueID = newCheckID)
                        MPItemManager.deleteCheckIfCartIsEmpty(checkID = currentCheckID)
                        MPAddOrderManager.setCurrentCheckID(newCheckID)
                        MPAddOrderManager.refreshAllCalculation()
                    } else {
                        MPAddOrderManager.setCurrentCheckID(currentCheckID)
                        QMessage.showToast(localizedString(R.string.items_can_not_be_added_now))
                        // Returning here skips the handler.
                        return
                    }
                } else {
                    // An empty uniqueID is passed when no other check applies.
                    MPItemManager.changePositionFromCourseID(id = it.id, item = it, uniqueID = "")
                }
            }
        }

        handler.invoke()
    }
}
