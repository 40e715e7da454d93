/*
 * Converts a customer record between a map with snake_case keys and this mutable data class, in
 * both directions. getObjectFromDictonary fills the receiver in place, passes the nested address
 * map to Address, and returns the receiver; getHashMapFromObject reads from its argument, not from
 * the receiver.
 */
package com.torsabex.quanticpos.helpers.webhook

data class Customer(
    var id: String? = null,
    var name: String? = null,
    var phoneNumber: String? = null,
    var email: String? = null,
    var addressID: String? = null,
    var address: Address? = null
) {
    fun getObjectFromDictonary(dict: Map<String, Any?>): Customer {
        // A key that is missing or holds a non-String value leaves its field unchanged, so a
        // partial map overwrites only what it carries.
        if (dict["id"] is String) {
            this.id = dict["id"] as String?
        }
        if (dict["name"] is String) {
            this.name = dict["name"] as String?
        }
        if (dict["phone_number"] is String) {
            this.phoneNumber = dict["phone_number"] as String?
        }
        if (dict["email"] is String) {
            this.email = dict["email"] as String?
        }
        if (dict["address_id"] is String) {
            this.addressID = dict["address_id"] as String?
        }
        if (dict["address"] is Map<*, *>) {
            val address = Address().getObjectFromDictonary(dict["address"] as Map<String, Any>)
            this.address = address
        }
        return this
    }

    fun getHashMapFromObject(model: Customer): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["id"] = model.id
        dict["name"] = model.name
        dict["phone_number"] = model.phoneNumber
        dict["email"] = model.email
        dict["address_id"] = model.addressID
        // Unlike the scalar keys, which are written even when null, the address key is left out
        // when there is no address.
        model.address?.let { dict["address"] = Address().getHashMapFromObject(it) }
        return dict
    }
}
