/*
 * Callbacks for address dialog events; each method has an empty default body, so an implementer
 * overrides only the events it handles.
 */
package com.torsabex.quanticpos.dialogs.customer.addcustomeraddress

import com.torsabex.quanticpos.model.cbmodels.CBAddress

interface AddressListener {

    fun onGeoAddressSelect(placeID: String, fullAddress: String, addressType: Int) {}

    fun onAddressEntered(address: String, addressType: Int) {}

    fun onAddressAdded(cbAddress: CBAddress) {}

    fun onDeleteAddress(addressView: MPAddAddressDialogView) {}

    fun onCloseDialog() {}

    fun onAddressUpdated() {}

    fun onDefaultChecked(isChecked: Boolean, identifier: String) {}

}
