package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper7
import com.torsabex.quanticpos.model.cbmodels.CBModifier
import com.torsabex.quanticpos.model.datamodels.MPModifierCollectionCellDM
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches modifiers for the given IDs at the current location and maps each to a collection cell
 * with its name, price and sorting order. It calls completionHandler on the main thread with the
 * cells and the source modifiers in matching order.
 */
suspend fun getModifierByIdList(
    idList: ArrayList<String>,
    completionHandler: (ArrayList<MPModifierCollectionCellDM>, ArrayList<CBModifier>) -> Unit
) {
    val onlyModifiers = CouchbaseDBHelper7.getModifierByIdList(idList,MPLocationManager.locationID)
    val modifierDataList = ArrayList<MPModifierCollectionCellDM>()
    onlyModifiers.forEach {
        var object1 = MPModifierCollectionCellDM()
        object1.name = it.name
        // A null price becomes 0.0.
        object1.price = it.price ?: 0.0
        // Every cell starts with forceCount 1.
        object1.forceCount = 1
        object1.sortingOrder = it.sortingOrder
        modifierDataList.add(object1)
    }   // each
    withContext(Dispatchers.Main) {
        completionHandler.invoke(modifierDataList, onlyModifiers)

    }
}
