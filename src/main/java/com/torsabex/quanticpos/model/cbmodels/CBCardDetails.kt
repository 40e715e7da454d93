/*
 * Holds a card's number, type and entry method and converts them to and from a map keyed by the
 * property names.
 */
package com.torsabex.quanticpos.model.cbmodels

data class CBCardDetails(
        var cardNumber      : String  = "",
        var cardType        : String = "",
        var entryMethod     : String? = null
) {

    /**
     * Only String values overwrite fields, so a null entryMethod in the map keeps the previous
     * value.
     */
    fun getObjectFromDictionary(dict : Map<String,Any?>): CBCardDetails {
        dict.let {
            it["cardNumber"].let { cardNumber = it as? String ?: return@let }
            it["cardType"].let { cardType = it as? String ?: return@let }
            it["entryMethod"].let { entryMethod = it as? String ?: return@let }
        }
        return this
    }

    fun getHashMapFromObject(model : CBCardDetails) : HashMap<String,Any?> {

        var dict = HashMap<String,Any?>()

        dict["cardNumber"] = model.cardNumber
        dict["cardType"] = model.cardType
        dict["entryMethod"] = model.entryMethod

        return dict
    }




}
