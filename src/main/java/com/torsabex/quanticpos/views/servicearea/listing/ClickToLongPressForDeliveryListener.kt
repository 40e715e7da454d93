/*
 * Reacts to the item chosen from a selection list for one delivery order, branching on the item's
 * identifier. The ready and completed choices each report a status to the order stream and then
 * ask the view to refresh. The transfer choice hands the order to the view, but only when the
 * order is not invoiced.
 */
package com.torsabex.quanticpos.views.servicearea.listing

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPIntegrationManager
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.datamodels.MPMultiSelectDM

class ClickToLongPressForDeliveryListener(var order: CBOrder, var view : MPServiceAreaOrderFragmentView): CommonListeners
{
    override fun onSingleItemSelect(model: MPMultiSelectDM)
    {
        // An identifier that matches none of the branches below does nothing, and no refresh
        // happens.
        when(model.identifier)
        {
            "readyfordelivery" ->
            {
                order.let { unwrappedOrder ->

                    val map:HashMap<String,Int> = hashMapOf()
                    map.put("isDelivered",2)

                    // Writes isDelivered = 2 into the order-level document before asking the
                    // integration manager to send ready_for_pickup. The takeout listener sends the
                    // same status.
                    CouchbaseDBHelper.updateSelectedKeysForOrderLevelDocument(unwrappedOrder.orderID,map,false)

                    MPIntegrationManager.requestToUpdateOrderStatusForStream(
                        unwrappedOrder,
                        hashMapOf("status" to "ready_for_pickup")
                    )
                }

                view.refreshOrder()


            }

            "completed" ->
            {
                // Completed only reports status to the stream and writes no local document key,
                // unlike the ready branch.
                order.let { unwrappedOrder ->

                    MPIntegrationManager.requestToUpdateOrderStatusForStream(
                        unwrappedOrder,
                        hashMapOf("status" to "completed")
                    )
                }

                view.refreshOrder()

            }

            "transferorder" ->
            {
                // An invoiced order (isInvoiced == 1) cannot be transferred, so a toast is shown
                // and the method returns before the view is called.
                if(order.isInvoiced  == 1)
                {
                    QMessage.showToast(localizedString(R.string.invoiced_order_cannot_be_modified))
                    return
                }
                view.clickToChangeServiceAreaDelivery(order)
            }
        }
    }

}
