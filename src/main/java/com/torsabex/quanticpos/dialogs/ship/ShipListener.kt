/*
 * Declares the events a ship dialog view sends to its host: delivery, takeout and bar-tab orders,
 * customer lookup and edits, reorders and closing. Every method has an empty default body, so an
 * implementer overrides only the events it handles.
 */
package com.torsabex.quanticpos.dialogs.ship

import com.torsabex.quanticpos.model.MPServiceAreaSelectedModel
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.datamodels.MPAddressDM

interface ShipListener {
    /**
     * ValidateFieldsListener forwards its field map here once the out-of-range delivery check
     * passes.
     */
    fun onCreateDeliveryOrder(map: HashMap<String, Any?>) {}
    fun onCreateDeliveryOrder(
        cbCustomer: CBCustomer?,
        address: MPAddressDM,
        deliveryDate: Double,
        isCustomerAlreadyExists: Boolean
    ) {
    }

    fun onCreateTakeoutOrder(cbCustomer: CBCustomer?, currentModel: MPServiceAreaSelectedModel) {}
    fun onShowDateTimePicker() {}
    fun onPhoneEntered(phone: String) {}
    fun onRemoveCustomer() {}
    fun onUpdateCustomer(cbCustomer: CBCustomer) {}
    fun onStartBarTabOrderWithCard() {}
    fun onStartBarTabOrder(tabName: String) {}
    fun clickToPreviousOrderReorderButton(order: CBOrder?) {}
    fun onCloseDialog() {}
    fun didStartOrderCallBack(model: MPServiceAreaSelectedModel) {}
}
