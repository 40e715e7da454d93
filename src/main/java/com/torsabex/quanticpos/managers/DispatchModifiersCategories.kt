/*
 * Switches to the main dispatcher and calls the completion handler there with both lists exactly
 * as given. The suspend call returns only after the handler has finished.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.cbmodels.CBItemModAssociation
import com.torsabex.quanticpos.model.datamodels.MPModifierGroupDM
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun dispatchModifiersCategories(
    arrayDM: ArrayList<MPModifierGroupDM>,
    cbModArray: ArrayList<CBItemModAssociation>,
    completionHandler: (
        arrayDM: ArrayList<MPModifierGroupDM>,
        cbModArray: ArrayList<CBItemModAssociation>
    ) -> Unit
) = withContext(Dispatchers.Main) {
    completionHandler(arrayDM, cbModArray)
}
