/*
 * Reads an item's modifier associations and builds one named modifier-group model for each. It
 * hands both lists to the handler on the main thread.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper7
import com.torsabex.quanticpos.model.cbmodels.CBItemModAssociation
import com.torsabex.quanticpos.model.datamodels.MPModifierGroupDM

suspend fun loadModifiersCategories(
    itemID: String,
    completionHandler: (
        arrayDM: ArrayList<MPModifierGroupDM>,
        cbModArray: ArrayList<CBItemModAssociation>
    ) -> Unit
) {
    val cbModArray = CouchbaseDBHelper7.getCBItemModAssociations(itemID)
    val arrayDM = ArrayList<MPModifierGroupDM>()

    // Models keep the association order, so the same index matches in both lists. An empty result
    // still reaches the handler.
    for (cbMod in cbModArray) {
        val dm = MPModifierGroupDM()
        dm.name = cbMod.groupName
        dm.id = cbMod.modGroupID
        arrayDM.add(dm)
    }

    dispatchModifiersCategories(arrayDM, cbModArray, completionHandler)
}
