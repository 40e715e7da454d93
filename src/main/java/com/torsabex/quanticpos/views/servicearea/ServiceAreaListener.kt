/*
 * Service-area callbacks with empty default bodies, so implementers override only the events they
 * handle; MPServiceAreaBottomBar calls onServiceSelect on each tap.
 */
package com.torsabex.quanticpos.views.servicearea

import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.model.datamodels.MPServiceAreaDM

interface ServiceAreaListener {
    fun onBackButtonClicked() {}
    fun onInfoIconClicked() {}
    fun onRefreshClicked() {}
    fun onCashDrawerClicked(btn: MaterialTextView) {}
    fun onEditClicked(isEdit: Boolean) {}
    fun onAddServiceSelect(serviceArea: MPServiceAreaDM?) {}
    fun onServiceSelect(serviceArea: MPServiceAreaDM?) {}
}
