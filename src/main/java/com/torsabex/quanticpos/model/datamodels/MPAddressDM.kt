/*
 * Holds one address as a data class; coordinates are stored as strings, and every field stays
 * mutable after construction.
 */
package com.torsabex.quanticpos.model.datamodels

import com.torsabex.quanticpos.helpers.MPUtility

/**
 * Generated equals, hashCode and copy include identifier, which defaults to MPUtility.uniqueUuid
 * when omitted.
 */
data class MPAddressDM(
    var address1: String?         = null,
    var address2: String?         = null,
    var state: String?            = null,
    var city: String?            = null,
    var zipcode: String?         = null,
    var type: String?            = null,
    var isDefault: Boolean       = false,
    var country: String?         = null,
    var latitude: String?        = null,
    var longitude: String?       = null,
    var addressID: String?       = null,
    var deliveryZoneID: String?  = null,
    var identifier: String = MPUtility.uniqueUuid)
