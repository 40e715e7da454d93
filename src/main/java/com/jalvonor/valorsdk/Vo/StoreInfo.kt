/*
 * Holds a store's profile as strings that default to empty; Gson maps the snake_case keys, while
 * Jackson ignores @SerializedName, matching property names and skipping unknown keys.
 */
package com.jalvonor.valorsdk.Vo

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.google.gson.annotations.SerializedName

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class StoreInfo : Serializable {
    @SerializedName("serial_no")
    var serialNo = ""
    @SerializedName("store_name")
    var storeName = ""
    @SerializedName("store_supervisor")
    var storeSupervisor = ""
    @SerializedName("store_email")
    var storeEmail = ""
    @SerializedName("store_phone")
    var storePhone = ""
    @SerializedName("store_address")
    var storeAddress = ""
    @SerializedName("store_zip")
    var storeZip = ""
    @SerializedName("store_city")
    var storeCity = ""
    @SerializedName("store_state")
    var storeState = ""
    /**
     * The JSON key "store_time" fills storeTimeZone.
     */
    @SerializedName("store_time")
    var storeTimeZone = ""
}
