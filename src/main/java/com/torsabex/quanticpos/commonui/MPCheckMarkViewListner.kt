/*
 * Receives tap results from MPCheckMarkView; both callbacks default to doing nothing.
 */
package com.torsabex.quanticpos.commonui

interface MPCheckMarkViewListner {
    public fun clickToCheckMarkView(isCheck: Boolean) {}
    public fun clickToCheckMarkView(isCheck: Boolean, checkBox: MPCheckMarkView) {}
}
