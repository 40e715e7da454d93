/*
 * Callbacks for third-party delivery rows. Every method has an empty default body, so implementers
 * override only what they handle.
 */
package com.torsabex.quanticpos.views.delivery

import com.torsabex.quanticpos.model.cbmodels.CBOrder

interface ThirdPartyListener {
    fun onDetailsClick(details: Pair<CBOrder, MPThirdPartyDeliveryView.MPTPDDemoModel>) {

    }

    fun onTrackClick(track: Pair<CBOrder, MPThirdPartyDeliveryView.MPTPDDemoModel>) {

    }

    fun onPartenerClick(partener: HashMap<String, Any?>) {

    }

}
