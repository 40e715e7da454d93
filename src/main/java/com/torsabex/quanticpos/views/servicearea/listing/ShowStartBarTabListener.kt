/*
 * Finishes starting a bar tab once the ship dialog returns a selected-area model. With no existing
 * order, the view's current service area is copied into the model and a pre-order is created from
 * it. With an existing order, the tab and customer fields are written onto that order's document.
 * The order is then re-read from the database and replaces the current order before the app moves
 * to the order screen.
 */
package com.torsabex.quanticpos.views.servicearea.listing

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.dialogs.ship.ShipListener
import com.torsabex.quanticpos.helpers.MPServiceAreaType
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPServiceAreaManager
import com.torsabex.quanticpos.model.MPServiceAreaSelectedModel
import com.torsabex.quanticpos.model.cbmodels.CBOrder

class ShowStartBarTabListener(var order: CBOrder?,var view: MPServiceAreaOrderFragmentView) : ShipListener
{
    override fun didStartOrderCallBack(model: MPServiceAreaSelectedModel)
    {

        if(order == null)
        {
            model.serviceAreaID = view.serviceAreaID
            model.serviceAreaName = view.serviceAreaName
            // serviceAreaType is used as an index into the enum's declaration order, not matched
            // by rawValue. An index outside the entry range throws.
            model.serviceAreaType = MPServiceAreaType.values()[view.serviceAreaType]
            MPServiceAreaManager.createPreOrderAfterSelectingNewServiceArea(model)
        }
        else
        {
            val map = HashMap<String,Any?>()
            // The names are joined with one space and then trimmed, so first name "Ann" with an
            // empty last name gives "Ann".
            map.put("customerName",(model.firstName + " " + model.lastName).trim())
            map.put("customerID",model.customerID)
            map.put("tabName",model.barTabName)
            map.put("tabTransactionID",model.barTransDetailID)
            // tabAmountAdjusted is reset to 0 on every update.
            map.put("tabAmountAdjusted",0)
            CouchbaseDBHelper.updateSelectedKeysForOrderLevelDocument(order?.orderID ?: "", map)

            // The reload uses model.orderID together with order's locationID. Only a non-null
            // result is swapped in; a null result ends the method with nothing else done.
            val updatedOrder = CouchbaseDBHelper.getOrderByOrderID(model.orderID ?: "",order!!.locationID)
            updatedOrder?.let { unwrappedOrder ->

                MPAddOrderManager.removeCurrentOrder()
                MPAddOrderManager.setCurrentOrder(unwrappedOrder)
                MPServiceAreaManager.goToOrderScreenFromNewOrderStart()
            }

        }
    }
}
