/*
 * Holds optional card and cash sections and converts each one to and from a nested map through
 * Card and Cash.
 */
package com.torsabex.quanticpos.helpers.webhook

data class Display(var card: Card? = null, var cash: Cash? = null) {
    fun getObjectFromDictonary(dict: Map<String, Any?>): Display {
        // A section is set only when its value is a map, so a missing or malformed section keeps
        // the current value.
        if (dict["card"] is Map<*, *>) {
            val card = Card().getObjectFromDictonary(dict["card"] as Map<String, Any>)
            this.card = card
        }
        if (dict["cash"] is Map<*, *>) {
            val cash = Cash().getObjectFromDictonary(dict["cash"] as Map<String, Any>)
            this.cash = cash
        }

        return this
    }
    fun getHashMapFromObject(model: Display): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        // A missing section is written as the map of a default-constructed object, so both keys
        // are always present.
        dict["card"] = Card().getHashMapFromObject(model.card ?: Card())
        dict["cash"] = Cash().getHashMapFromObject(model.cash ?: Cash())
        return dict
    }
}
