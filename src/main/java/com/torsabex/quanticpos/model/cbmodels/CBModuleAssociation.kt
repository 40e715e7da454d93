/*
 * Holds one location's module association record and converts it to and from a string-keyed map.
 * getObjectFromDictonary overwrites this instance's fields from a map and returns the same
 * instance. Any key that is absent or of the wrong type leaves the current value in place.
 * getHashMapFromObject writes the same keys back out and turns each nested CBAssociatedModule into
 * its own map.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

/**
 * The commChannel default is read from MPLocationManager each time an instance is built without
 * that argument.
 */
data class CBModuleAssociation(
        var locModuleAssocID : String  = "",
        var commChannel : String = MPLocationManager.commChannel,
        var dateCreated : Double? = 0.0,
        var dateModified : Double? = null,
        var docType : String = CBModelObjects.CB_DocType_Loc_Module_Association,
        var locationID : String = "",
        var moduleList : ArrayList<String>? = null,
        var configList : ArrayList<String>? = null,
        var associatedModules : ArrayList<CBAssociatedModule>? = null,
        var setupModule : ArrayList<CBAssociatedModule>? = null
)
{
    fun getObjectFromDictonary(dict: Map<String, Any>): CBModuleAssociation {
        dict.let {
            // A missing or non-String value makes the as? cast yield null, so the elvis keeps the
            // field's current value.
            locModuleAssocID = (it["locModuleAssocID"] as? String).let { it1 ->
                it1
            } ?: locModuleAssocID
            commChannel = (it["commChannel"] as? String).let { it1 ->
                it1
            } ?: commChannel
            // A null from fromAnyToDouble keeps the previous date.
            dateCreated = fromAnyToDouble(it["dateCreated"].let { it2 ->
                it2
            }) ?: dateCreated
            dateModified = fromAnyToDouble(it["dateModified"].let { it2 ->
                it2
            }) ?: dateModified
            docType = (it["docType"] as? String).let { it1 ->
                it1
            } ?: docType
            locationID = (it["locationID"] as? String).let { it1 ->
                it1
            } ?: locationID
            // Because of type erasure, this cast checks only that the value is an ArrayList, not
            // that its elements are Strings.
            moduleList = (it["moduleList"] as? ArrayList<String>).let { it1 ->
                it1
            } ?: moduleList
            configList = (it["configList"] as? ArrayList<String>).let { it1 ->
                it1
            } ?: configList
            (it["associatedModules"] as? ArrayList<Any>)?.let { assmodlist ->
                associatedModules = arrayListOf()
                // The field was just replaced by an empty list, so entries from an earlier call
                // are dropped rather than merged.
                for (asm in assmodlist) {
                    // Every entry must be a map; any other value throws ClassCastException.
                    asm as Map<String,Any?>
                    // An entry whose conversion returns null is skipped.
                    CBAssociatedModule().getObjectFromDictonary(asm)?.let { associatedModules?.add(it) }
                }
            }
            (it["setupModule"] as? ArrayList<Any>)?.let { assmodlist ->
                setupModule = arrayListOf()
                // setupModule is refilled the same way as associatedModules.
                for (asm in assmodlist) {
                    asm as Map<String,Any?>
                    CBAssociatedModule().getObjectFromDictonary(asm)?.let { setupModule?.add(it) }
                }
            }
        }
        return this
    }

    /**
     * Reads from the model argument, not from this; the plain lists are put into the map as they
     * are.
     */
    fun getHashMapFromObject(model: CBModuleAssociation): HashMap<String, Any?> {
        return hashMapOf(
            "locModuleAssocID" to model.locModuleAssocID,
            "commChannel" to model.commChannel,
            "dateCreated" to model.dateCreated,
            "dateModified" to model.dateModified,
            "docType" to model.docType,
            "locationID" to model.locationID,
            "moduleList" to model.moduleList,
            "configList" to model.configList,
            "associatedModules" to if(model.associatedModules?.isNotEmpty() == true) {
                // This runs only when the list has entries; a null or empty list is written as
                // null. For example, associatedModules = [] becomes null, and reading that map
                // back leaves the field at its previous value.
                var rtn = arrayListOf<Any?>()
                model.associatedModules?.let {
                    for (ent in it) {
                        rtn.add(
                            CBAssociatedModule().getHashMapFromObject(
                                ent
                            )
                        )
                    }
                }
                rtn
            } else null,
            "setupModule" to if(model.setupModule?.isNotEmpty() == true) {
                // Same null-for-empty rule as associatedModules.
                var rtn = arrayListOf<Any?>()
                model.setupModule?.let {
                    for (ent in it) {
                        rtn.add(
                            CBAssociatedModule().getHashMapFromObject(
                                ent
                            )
                        )
                    }
                }
                rtn
            } else  null
        )
    }
}
