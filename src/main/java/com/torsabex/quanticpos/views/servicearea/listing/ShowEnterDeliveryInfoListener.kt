/*
 * Takes the delivery details gathered by a ship dialog and turns a quick-serve order into a
 * delivery order. The callback first stores the chosen date and customer on the shared popup data
 * model. It then builds a selected-area model from three sources: the service area, the address
 * (city, state, street, zone) and the popup model (phone, address ID, zip code, order ID). Finally
 * it passes that model to the view.
 */
package com.torsabex.quanticpos.views.servicearea.listing

import com.torsabex.quanticpos.dialogs.ship.ShipListener
import com.torsabex.quanticpos.helpers.MPServiceAreaType
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.model.MPDeliveryEnterInfoPopupDM
import com.torsabex.quanticpos.model.MPServiceAreaSelectedModel
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.model.cbmodels.CBServiceArea
import com.torsabex.quanticpos.model.datamodels.MPAddressDM

class ShowEnterDeliveryInfoListener(val dm: MPDeliveryEnterInfoPopupDM,val serviceArea: CBServiceArea,val view: MPServiceAreaOrderFragmentView) : ShipListener
{
    override fun onCreateDeliveryOrder(cbCustomer: CBCustomer?, address: MPAddressDM, deliveryDate: Double, isCustomerAlreadyExists: Boolean)
    {
        // The date is saved on dm first, so the deliveryDate later copied from dm equals this
        // argument.
        dm.deliveryDate = deliveryDate
        dm.customerObj = cbCustomer

        val model = MPServiceAreaSelectedModel()
        model.serviceAreaID = serviceArea.serviceAreaID
        // Maps the stored raw type onto the enum by rawValue; a value carried by no entry falls
        // back to NONE.
        model.serviceAreaType = MPServiceAreaType.values().find { it.rawValue == serviceArea.serviceAreaType} ?: MPServiceAreaType.NONE

        model.revCenterID = ""
        // With a null customer, both names become empty strings and customerID below stays null.
        model.firstName = cbCustomer?.firstName ?: ""
        model.lastName = cbCustomer?.lastName ?: ""
        model.city = address.city
        model.state = address.state
        model.landmark = dm.landMark
        model.street = address.address1
        model.deliveryZoneID = address.deliveryZoneID
        model.custAlreadyExist = isCustomerAlreadyExists
        model.customerID = cbCustomer?.customerID
        model.phoneNum = dm.phoneNumber
        model.addressID = dm.addressID
        model.zipCode = dm.zipCode
        model.orderID = dm.orderID
        model.deliveryDate = dm.deliveryDate
        model.serviceAreaName = formatName(serviceArea.name)
        view.changeQuickServeOrderToDeliveryOrder(model)
    }
}
