package com.torsabex.quanticpos.retrofit

import com.torsabex.quanticpos.dialogs.doordashdeliverydetails.DeliveryDetailRequestRoutine
import com.torsabex.quanticpos.dialogs.doordashdeliverydetails.MPDoordashDeliveryDetailsDialogView

/** API requests that a window starts for itself; each runs its request routine. */
class MPAPIRequestHandler {

    /** The DoorDash delivery's details ([param]: apiUrl, apiKey, doorDashID) for the delivery details window. */
    suspend fun fetchDeliveryDetails(param: HashMap<String, Any>, view: MPDoordashDeliveryDetailsDialogView) =
        DeliveryDetailRequestRoutine(param, view).execute()
}
