/*
 * Holds manually entered card fields as non-null strings that start empty, so unset fields
 * serialize as "" rather than null.
 */
package com.jalvonor.valorsdk.Vo

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

class ManualCardInfo : Serializable {
    @JsonProperty("pan")
    var pan: String = ""

    @JsonProperty("expiryDate")
    var expiryDate: String = ""

    @JsonProperty("cvv")
    var cvv: String = ""

    @JsonProperty("zipCode")
    var zipCode: String = ""

    @JsonProperty("address")
    var address: String = ""

}
