/*
 * Holds a card's detail, token, expiry date and holder name, each nullable.
 */
package com.torsabex.quanticpos.model

class MPCardDetails {

    var cardDetail: String? = null
    var token: String? = null
    var cardExpDate: String? = null
    var holderName: String? = null

}
