/*
 * Sends an integration event to the call function for its type and saves each request dictionary
 * that comes back to the database. Location, employee and cash operation events give back at most
 * one dictionary. Transaction and refund events give back a list, and each entry is saved on its
 * own. The saves happen first, and the upload is started after them for every type.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.MPIntegrationType
import com.torsabex.quanticpos.model.MPIntegrationModel

internal suspend fun MPIntegrationManager.callIntegrationAction(
    type: MPIntegrationType,
    obj: MPIntegrationModel
) {
    when (type) {
        MPIntegrationType.LOCATION_UPDATE -> {
            // A null result means nothing is saved for this event.
            val dictToSave = callLocationFunction(obj)
            if (dictToSave != null) {
                saveIntegrationRequestInDatabase(
                    dictToSave,
                    obj,
                    type
                )
            }
        }
        MPIntegrationType.EMPLOYEE_EVENT -> {
            val dictToSave = callEmployeeEvent(obj)
            if (dictToSave != null) {
                saveIntegrationRequestInDatabase(
                    dictToSave,
                    obj,
                    type
                )
            }
        }
        MPIntegrationType.CASH_OPERATION_EVENT -> {
            val dictToSave = callCashOperationEvent(obj)
            if (dictToSave != null) {
                saveIntegrationRequestInDatabase(
                    dictToSave,
                    obj,
                    type
                )
            }
        }
        // Refunds share the transaction path; a null or empty list saves nothing.
        MPIntegrationType.TRANSACTION_EVENT, MPIntegrationType.REFUND_TRANS_EVENT -> {
            val dictToSaveInCB = callTransactionEvent(obj)
            dictToSaveInCB?.forEach {
                saveIntegrationRequestInDatabase(
                    it,
                    obj,
                    type
                )
            }
        }
        else -> {

        }
    }


    // This runs for every type, even when nothing was saved or the type fell into the empty else
    // branch.
    startUploadingDTIQRequests()
}
