/*
 * Reacts to the item chosen from a selection list for one takeout order, branching on the item's
 * identifier. The ready and completed choices report a stream status and then refresh the view.
 * The transfer choice passes the order to the view's takeout area change unless the order is
 * invoiced.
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

class ClickToLongPressForTakeoutListener(var order: CBOrder, var view : MPServiceAreaOrderFragmentView): CommonListeners
{
    override fun onSingleItemSelect(model: MPMultiSelectDM)
    {
        // Identifiers other than the three handled here fall through silently.
        when(model.identifier)
        {
            "readyforpickup" ->
            {
                order.let { unwrappedOrder ->

                    val map:HashMap<String,Int> = hashMapOf()
                    map.put("isPickedUp",2)
                    // Stores isPickedUp = 2 on the order-level document; the stream is then told
                    // ready_for_pickup, the same status the delivery listener sends.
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
                // Unlike the ready branch, completing only notifies the stream and leaves the
                // local document untouched.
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
                // isInvoiced == 1 blocks the transfer: a toast is shown and the view is never
                // asked to change the service area.
                if(order.isInvoiced  == 1)
                {
                    QMessage.showToast(localizedString(R.string.invoiced_order_cannot_be_modified))
                    return
                }
                view.clickToChangeServiceAreaTakeOut(order)
            }
        }
    }

}
