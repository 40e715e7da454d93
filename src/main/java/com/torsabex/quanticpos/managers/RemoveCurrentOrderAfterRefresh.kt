package com.torsabex.quanticpos.managers

/** Discards the current order. */
fun removeCurrentOrderAfterRefresh() {
    MPAddOrderManager.removeCurrentOrder()
}
