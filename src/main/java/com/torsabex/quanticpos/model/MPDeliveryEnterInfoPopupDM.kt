/*
 * Holds a delivery's customer, address, date, zone, order ID and option flags as mutable fields
 * with defaults: empty strings, zeros and false, and null where a value may be absent.
 */
package com.torsabex.quanticpos.model

import com.google.android.gms.maps.model.LatLng
import com.torsabex.quanticpos.model.cbmodels.CBCustomer

class MPDeliveryEnterInfoPopupDM {
    var phoneNumber               : String        = ""
    var firstName                 : String        = ""
    var lastName                  : String        = ""
    var street                    : String        = ""
    var addressLine2              : String        = ""
    var landMark                  : String        = ""
    var zipCode                   : String        = ""
    var city                      : String        = ""
    var state                     : String        = ""
    var businessName              : String        = ""
    var placeID                   : String        = ""
    var customerID                : String        = ""
    var addressID                 : String        = ""
    /**
     * Null by default, unlike the other IDs, which default to an empty string.
     */
    var deliveryZoneID            : String?       = null
    var deliveryDate              : Double        = 0.0
    /**
     * An unset location reads as latitude and longitude 0, 0, not null.
     */
    var coordinates               : LatLng        = LatLng(0.0, 0.0)
    var deliveryDateStr           : String        = ""
    var orderID                   : String        = ""
    /**
     * Nullable, so it has an unset state besides true and false.
     */
    var fromOrderScreen           : Boolean?      = null
    var customerAlreadyExist      : Boolean       = false
    var sendTextOnOrderComplete   : Boolean       = false
    var customerObj               : CBCustomer?   = null
}
