/*
 * Describes a receipt's printable data; every field except locale is a reassignable var, and items
 * is a mutable list that can also be edited in place.
 */
package com.mirefen.pos.printer.data

import java.util.Locale

data class ReceiptWithData(
    val locale: Locale,
    var storeName: String = "",
    var storeAddress: String = "",
    var items: MutableList<ReceiptItem> = mutableListOf(),
    var subtotal: Double = 0.0,
    var tax: Double = 0.0,
    var total: Double = 0.0,
    var footerMessage: String = "",
    var qrData: String? = null
) {
    data class ReceiptItem(var name: String, var quantity: Int, var price: Double)
}
