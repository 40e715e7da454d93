/*
 * Converts a cart line item between snake_case key maps and a mutable data object. Nested
 * discounts, modifiers and display data are handed to DiscountItem, ModifierItem and Display, each
 * of which has the same pair of methods. Parsing fills an existing instance, and serializing
 * writes back under the keys parsing reads.
 */
package com.torsabex.quanticpos.helpers.webhook

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt

/**
 * Every field is nullable and defaults to null, so CartItem() gives an empty instance ready to be
 * filled by getObjectFromDictonary.
 */
data class CartItem (
	var cartID: String? = null,
	var categoryID: String? = null,
	var checkID: String? = null,
	var closeType: String? = null,
	var createdBy: String? = null,
	var createdAt: Double? = null,
	var discounts: List<DiscountItem>? = null,
	var discountAllowed: Int? = null,
	var cartStatus: Int? = null,
	var itemID: String? = null,
	var itemPrice: Double? = null,
	var itemType: Int? = null,
	var modifiers: List<ModifierItem>? = null,
	var name: String? = null,
	var note: String? = null,
	var quantity: Double? = null,
	var subtotal: Double? = null,
	var tax: Double? = null,
	var totalDiscount: Double? = null,
	var cardRatio: Double? = null,
	var display: Display? = null,
	var hhDiscount: Double? = null,
	var hhModDiscount: Double? = null
) {

	/**
	 * Fills this instance in place and returns it for chaining. A field changes only when its key
	 * yields a non-null value of the expected kind. A missing key, a null or a mistyped value
	 * leaves the current value, so calling it on a populated instance merges instead of resetting.
	 */
	fun getObjectFromDictonary(dict: Map<String, Any?>): CartItem {
		(dict["cart_id"] as? String)?.let { this.cartID = it }
		(dict["category_id"] as? String)?.let { this.categoryID = it }
		(dict["check_id"] as? String)?.let { this.checkID = it }
		(dict["close_type"] as? String)?.let { this.closeType = it }
		(dict["created_by"] as? String)?.let { this.createdBy = it }
		(dict["created_at"]).fromAnyToDouble()?.let { this.createdAt = it }
		(dict["hh_discount"]).fromAnyToDouble()?.let { this.hhDiscount = it }
		(dict["hh_mod_discount"]).fromAnyToDouble()?.let { this.hhModDiscount = it }
		(dict["discounts"] as? List<Map<String, Any?>>)?.let {
			// Each list element becomes a fresh DiscountItem, and the new list replaces any
			// earlier one instead of appending.
			this.discounts = it.map { e -> DiscountItem().getObjectFromDictonary(e) }
		}
		(dict["discount_allowed"]).fromAnyToInt()?.let { this.discountAllowed = it }
		(dict["cart_status"]).fromAnyToInt()?.let { this.cartStatus = it }
		(dict["item_id"] as? String)?.let { this.itemID = it }
		(dict["item_price"]).fromAnyToDouble()?.let { this.itemPrice = it }
		(dict["item_type"]).fromAnyToInt()?.let { this.itemType = it }
		(dict["modifiers"] as? List<Map<String, Any?>>)?.let {
			this.modifiers = it.map { e -> ModifierItem().getObjectFromDictonary(e) }
		}
		(dict["name"] as? String)?.let { this.name = it }
		(dict["note"] as? String)?.let { this.note = it }
		(dict["quantity"]).fromAnyToDouble()?.let { this.quantity = it }
		(dict["subtotal"]).fromAnyToDouble()?.let { this.subtotal = it }
		(dict["tax"]).fromAnyToDouble()?.let { this.tax = it }
		(dict["total_discount"]).fromAnyToDouble()?.let { this.totalDiscount = it }
		(dict["card_ratio"]).fromAnyToDouble()?.let { this.cardRatio = it }
		(dict["display"] as? Map<String, Any?>)?.let { this.display = Display().getObjectFromDictonary(it) }
		return this
	}

    /**
     * Reads only from model, not from this, so one instance can serialize another, as in
     * CartItem().getHashMapFromObject(item). Scalar keys are always present and hold null when the
     * field is null.
     */
    fun getHashMapFromObject(model: CartItem): HashMap<String, Any?> {
		val dict = hashMapOf<String, Any?>()

		dict["cart_id"] = model.cartID
		dict["category_id"] = model.categoryID
		dict["check_id"] = model.checkID
		dict["close_type"] = model.closeType
		dict["created_by"] = model.createdBy
		dict["created_at"] = model.createdAt
		// Unlike the scalars, the discounts and modifiers keys are left out entirely when their
		// list is null.
		if (model.discounts != null) {
			dict["discounts"] = model.discounts!!.map { DiscountItem().getHashMapFromObject(it) }
		}
		dict["discount_allowed"] = model.discountAllowed
		dict["cart_status"] = model.cartStatus
		dict["item_id"] = model.itemID
		dict["item_price"] = model.itemPrice
		dict["item_type"] = model.itemType
		if (model.modifiers != null) {
			dict["modifiers"] = model.modifiers!!.map { ModifierItem().getHashMapFromObject(it) }
		}
		dict["name"] = model.name
		dict["note"] = model.note
		dict["quantity"] = model.quantity
		dict["subtotal"] = model.subtotal
		dict["tax"] = model.tax
		dict["total_discount"] = model.totalDiscount
		dict["card_ratio"] = model.cardRatio
		dict["hh_discount"] = model.hhDiscount
		dict["hh_mod_discount"] = model.hhModDiscount
		// display is always written: a null display becomes the map of an empty Display().
		dict["display"] = Display().getHashMapFromObject(model.display ?: Display())

		return dict
	}
}
