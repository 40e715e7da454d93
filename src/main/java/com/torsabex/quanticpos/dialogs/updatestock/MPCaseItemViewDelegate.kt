/*
 * Click callbacks for a case item's parts: each gets a nullable model, and the UPC callback also
 * receives the item view itself.
 */
package com.torsabex.quanticpos.dialogs.updatestock

interface MPCaseItemViewDelegate {
    fun clickToCaseItemMarkParent(model: MPCaseItemView.MPCaseItemViewDM?)
    fun clickToCaseItemRatio(model: MPCaseItemView.MPCaseItemViewDM?)
    fun clickToCaseItemUPC(vw: MPCaseItemView, model: MPCaseItemView.MPCaseItemViewDM?)
    fun clickToCaseItemQuantity(model: MPCaseItemView.MPCaseItemViewDM?)

}
