/*
 * Plain holder for one address; coordinates are kept as strings, and every field defaults to
 * empty.
 */
package com.torsabex.quanticpos.model.datamodels

class MPGeoAddressDM {
    var placeID = ""
    var addressLine1 = ""
    var addressLine2 = ""
    var city = ""
    var state = ""
    var country = ""
    var zipCode = ""
    var fullAddress = ""
    var subLocality = ""
    var latitude = ""
    var longitude = ""
}
