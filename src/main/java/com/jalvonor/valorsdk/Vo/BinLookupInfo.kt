/*
 * Holds a card BIN lookup result; Jackson maps pan_number, card_brand and card_type to fields that
 * start as empty strings.
 */
package com.jalvonor.valorsdk.Vo

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

class BinLookupInfo : Serializable {

    constructor()

    @JsonProperty("pan_number")
    var cardBin: String? = ""

    @JsonProperty("card_brand")
    var cardBrand: String? = ""

    @JsonProperty("card_type")
    var cardType: String? = ""
}
