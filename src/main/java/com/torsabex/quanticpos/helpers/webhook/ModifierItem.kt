/*
 * Converts a modifier between an order-webhook map and typed fields, using the
 * OrderWebhookConstants keys in both directions. Parsing fills the receiver in place and returns
 * it, so a call can be chained as ModifierItem().getObjectFromDictonary(map). Serializing reads
 * the model passed in, not the receiver.
 */
package com.torsabex.quanticpos.helpers.webhook

import com.torsabex.quanticpos.helpers.fromAnyToDouble

data class ModifierItem(
     var id: String? = null,
     var name: String? = null,
     var quantity: Double? = null,
     var price: Double? = null,
     var display:Display? = null,
     var hhModDiscount: Double? = null
){

    /**
     * Only keys that are present with a usable type overwrite a field. Missing or mismatched keys
     * keep the current value, so calling this on an existing object merges the map into it instead
     * of resetting it.
     */
    fun   getObjectFromDictonary(dict: Map<String, Any?>): ModifierItem {
        if(dict != null ) {
            dict?.let { it ->
                var obj : ModifierItem? = this
                var value = it[OrderWebhookConstants.ID] as? String?
                value?.let {
                    obj?.id = it
                }

                value = it[OrderWebhookConstants.NAME] as? String?
                value?.let {
                    obj?.name = it
                }
                var dval = it[OrderWebhookConstants.QUANTITY].fromAnyToDouble()
                dval?.let {
                    obj?.quantity = it
                }

                dval = it[OrderWebhookConstants.PRICE].fromAnyToDouble()
                dval?.let {
                    obj?.price = it
                }
                // Generics are erased, so this cast accepts any Map. A nested map replaces display
                // with a fresh Display parsed from it.
                var pres = it[OrderWebhookConstants.DISPLAY] as? Map<String,Any>?
                pres?.let {
                        obj?.display = Display().getObjectFromDictonary(it)
                    }

                dval = it[OrderWebhookConstants.HH_MODDISCOUNT].fromAnyToDouble()
                dval?.let {
                    obj?.hhModDiscount = it
                }
            }
        }
        return this
    }
    fun getHashMapFromObject(model:ModifierItem):HashMap<String,Any?>{
        var dict = HashMap<String,Any?>()
        dict[OrderWebhookConstants.ID] = model.id
        dict[OrderWebhookConstants.NAME] = model.name
        dict[OrderWebhookConstants.QUANTITY] = model.quantity
        dict[OrderWebhookConstants.PRICE] = model.price
        // Every key is written even when its field is null. A null display is not stored as null;
        // a default Display() is serialized in its place.
        dict[OrderWebhookConstants.DISPLAY] = Display().getHashMapFromObject(model.display ?: Display())
        dict[OrderWebhookConstants.HH_MODDISCOUNT] = model.hhModDiscount
        return dict
    }

}
