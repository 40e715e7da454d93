package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPaymentHelper2
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBCheck
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.retrofit.MPServiceRequest

// Builds Dejavoo gift card requests and sends reader prompts (tips, signature, user input, cart data)
// with their callbacks.
object MPDejavooHelper {

    //region ######################### Gift Card Transaction ###############################

    fun createDejavooGiftCardReissueRequest(paymentGateway: CBPaymentGateway?, model: MPAddItemModel, params: Map<String, Any?>): MPServiceRequest {
        // Reissue and Activate send model.amount rounded to two decimals, while Deactivate sends
        // no amount.
        return baseGiftRequest(paymentGateway, model, "spin/v2/Gift/Reissue") { map ->
            map["Amount"] = model.amount.roundTo2Decimal()
        }
    }

    fun createDejavooGiftCardActivateRequest(paymentGateway: CBPaymentGateway?, model: MPAddItemModel, params: Map<String, Any?>): MPServiceRequest {
        return baseGiftRequest(paymentGateway, model, "spin/v2/Gift/Activate") { map ->
            map["Amount"] = model.amount.roundTo2Decimal()
        }
    }

    /**
     * Both Deactivate overloads hit the same endpoint and differ only in the model type handed to
     * baseGiftRequest.
     */
    fun createDejavooGiftCardADectivateRequest(paymentGateway: CBPaymentGateway?, model: MPAddItemModel, params: Map<String, Any?>): MPServiceRequest {
        return baseGiftRequest(paymentGateway, model, "spin/v2/Gift/Deactivate")
    }

    fun createDejavooGiftCardADectivateRequest(paymentGateway: CBPaymentGateway?, model: MPTransactionObject, params: Map<String, Any?>): MPServiceRequest {
        return baseGiftRequest(paymentGateway, model, "spin/v2/Gift/Deactivate")
    }

    fun createDejavooGiftCardVoidRequest(paymentGateway: CBPaymentGateway?, model: MPTransactionObject, params: Map<String, Any?>): MPServiceRequest {
        // Void sends the transaction's current amount rather than an item amount.
        return baseGiftRequest(paymentGateway, model, "spin/v2/Gift/Void") {map ->
            map["Amount"] = model.currentAmount.roundTo2Decimal()
        }
    }

    //endregion

    //region ################ Cart Data on Device ################################
    fun showPreDefinedTipsPromptOnReader(gtWay: CBPaymentGateway, aryTips: ArrayList<String>, completion: (Any?, MPError?) -> Unit) {
        val params = HashMap<String, Any?>()
        // Each tip string becomes one choice on the reader, under the title "Tips".
        params["options"] = aryTips
        params["title"] = "Tips"
        val requestCreateTransaction: MPServiceRequest = createDejavooUserChoiceRequest(gtWay, params)
        val requestLogId = MPDeviceLogManager.createTransactionRequestLoging(gtWay, requestCreateTransaction)
        commonAPIPOSTRequestwithCallback(rqst = requestCreateTransaction) { response, error ->
            MPDeviceLogManager.createTransactionResponseLoging(response, requestLogId, null, error)

            if (error == null) {
                if (response is Map<*, *>) {
                    // The response is passed on only when the parsed status is exactly true. A
                    // false or null status becomes the parsed error, or a generic one when none
                    // was parsed. A non-map response is reported as an API error. The response is
                    // logged before completion runs.
                    val (status, parsedError) = isDejavooTransactionApproved(response)
                    if (status == true) {
                        completion(response, null)
                    } else if (parsedError != null) {
                        completion(null, parsedError)
                    } else {
                        completion(null, MPError("Parsed Error Response"))
                    } // End else.
                } else {
                    completion(null, MPError("Api Response Error."))
                } // End if.
            } else {
                completion(null, error)
            } // End if.
        }
    }


    private fun createDejavooUserChoiceRequest(paymentGate: CBPaymentGateway?, params:HashMap<String, Any?>): MPServiceRequest {
        val request = MPServiceRequest()
        val requestParams = HashMap<String, Any?>()
        // With no gateway the request is returned empty, without URL, params, timeout or headers.
        if (paymentGate == null) return request

        val baseUrl = paymentGate.gateWayURL.orEmpty()
        val fullBaseUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(baseUrl)
        val serial = paymentGate.serialNumber
        request.serviceURl = fullBaseUrl + "spin/v2/Common/"
        request.pathUrl = "UserChoice"
        // A missing gateway password is sent as an empty Authkey.
        requestParams["Authkey"] = paymentGate.gatewayPassword.orEmpty() as Any
        requestParams["CustomFields"] = hashMapOf<String, Any>()
        // The serial is sent as-is here, so a null serialNumber leaves Tpn null. The signature
        // request instead substitutes an empty string.
        requestParams["Tpn"] = serial

        (params["title"] as? String)?.let { requestParams["Title"] = it }
        (params["options"] as? ArrayList<*>)?.let { requestParams["ChoiceOptions"] = it }


        // IsvId is included only when the gateway has a non-empty value.
        if (!paymentGate.isvNumber.isNullOrEmpty())
            requestParams["IsvId"] = paymentGate.isvNumber!!

        request.requestParams = requestParams
        // The timeout falls back to 60 when the gateway sets none.
        request.timeoutInterval = paymentGate.requestTimeOut ?: 60
        request.requestHeaders = hashMapOf(
            "Accept" to "application/json"
        )
        return request
    }


    fun showSignaturePromptOnReader(gtWay: CBPaymentGateway, completion: (Any?, MPError?) -> Unit) {
        // GetSignature needs no prompt fields, so params stays empty.
        val params = HashMap<String, Any?>()
        val requestCreateTransaction: MPServiceRequest = createDejavooGetSignatureRequest(gtWay, params)
        val requestLogId = MPDeviceLogManager.createTransactionRequestLoging(gtWay, requestCreateTransaction)
        commonAPIPOSTRequestwithCallback(rqst = requestCreateTransaction) { response, error ->
            MPDeviceLogManager.createTransactionResponseLoging(response, requestLogId, null, error)

            if (error == null) {
                if (response is Map<*, *>) {
                    val (status, parsedError) = isDejavooTransactionApproved(response)
                    if (status == true) {
                        completion(response, null)
                    } else if (parsedError != null) {
                        completion(null, parsedError)
                    } else {
                        completion(null, MPError("Parsed Error Response"))
                    } // End else.
                } else {
                    completion(null, MPError("Api Response Error."))
                } // End if.
            } else {
                completion(null, error)
            } // End if.
        }
    }


    private fun createDejavooGetSignatureRequest(paymentGate: CBPaymentGateway?, params:HashMap<String, Any?>): MPServiceRequest {
        val request = MPServiceRequest()
        val requestParams = HashMap<String, Any?>()
        if (paymentGate == null) return request

        val baseUrl = paymentGate.gateWayURL.orEmpty()
        val fullBaseUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(baseUrl)
        val serial = paymentGate.serialNumber ?: ""
        request.serviceURl = fullBaseUrl + "spin/v2/Common/"
        request.pathUrl = "GetSignature"
        requestParams["Authkey"] = paymentGate.gatewayPassword.orEmpty()
        requestParams["CustomFields"] = hashMapOf<String, Any>()
        requestParams["Tpn"] = serial
        if (!paymentGate.isvNumber.isNullOrEmpty())
            requestParams["IsvId"] = paymentGate.isvNumber!!

        request.requestParams = requestParams
        request.timeoutInterval = paymentGate.requestTimeOut ?: 60
        request.requestHeaders = hashMapOf(
            "Accept" to "application/json"
        )
        return request
    }



    fun showUserInputFieldOnReader(gtWay: CBPaymentGateway, textTitle: String, inputType: MPAmountPadType, completion: (Any?, MPError?) -> Unit) {
        val requestCreateTransaction: MPServiceRequest = createDejavooInputFieldRequest(gtWay, textTitle, inputType)
        val requestLogId = MPDeviceLogManager.createTransactionRequestLoging(gtWay, requestCreateTransaction)
        commonAPIPOSTRequestwithCallback(rqst = requestCreateTransaction) { response, error ->
            MPDeviceLogManager.createTransactionResponseLoging(response, requestLogId, null, error)

            if (error == null) {
                if (response is Map<*, *>) {
                    val (status, parsedError) = isDejavooTransactionApproved(response)
                    if (status == true) {
                        completion(response, null)
                    } else if (parsedError != null) {
                        completion(null, parsedError)
                    } else {
                        completion(null, MPError("Parsed Error Response"))
                    } // End else.
                } else {
                    completion(null, MPError("Api Response Error."))
                } // End if.
            } else {
                completion(null, error)
            } // End if.
        }
    }

    /**
     * Only the NUMBER input type adds a "Type" field to the request.
     */
    private fun createDejavooInputFieldRequest(paymentGate: CBPaymentGateway?, title: String, inputType: MPAmountPadType): MPServiceRequest {
        val request = MPServiceRequest()
        val requestParams = HashMap<String, Any?>()
        if (paymentGate == null) return request

        val baseUrl = paymentGate.gateWayURL
        val fullBaseUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(baseUrl)
        val serial = paymentGate.serialNumber
        request.serviceURl = fullBaseUrl + "spin/v2/Common/"
        // The input field uses the same UserChoice path as the choice prompt. It sends a Title
        // and, for numbers, a Type, but never ChoiceOptions.
        request.pathUrl = "UserChoice"
        requestParams["Authkey"] = paymentGate.gatewayPassword.orEmpty()
        requestParams["CustomFields"] = hashMapOf<String, Any>()
        requestParams["Tpn"] = serial
        requestParams["Title"] = title

        when (inputType) {
            MPAmountPadType.NUMBER -> {
                requestParams["Type"] =  "Number"
            }
            else -> {}
        }

        if (!paymentGate.isvNumber.isNullOrEmpty())
            requestParams["IsvId"] = paymentGate.isvNumber!!

        request.requestParams = requestParams
        request.timeoutInterval = paymentGate.requestTimeOut ?: 60
        request.requestHeaders = hashMapOf(
            "Accept" to "application/json"
        )
        return request
    }


    fun showCartDataOnReader(gtWay: CBPaymentGateway, check: CBCheck, completion: (Any?, MPError?) -> Unit) {
        // A check with no cart list returns here without building a request, and completion is not
        // invoked.
        val cartList = check.cartList ?: return

        val cartData = HashMap<String, Any?>()
        val items = ArrayList<HashMap<String, Any?>>()
        cartList.forEach { cart ->
            val cartItem = HashMap<String, Any?>()
            cartItem["Name"] = cart.name
            // "Price" carries the line subtotal, while "UnitPrice" carries the single item price.
            cartItem["Price"] = cart.subTotal
            cartItem["UnitPrice"] = cart.itemPrice
            cartItem["Quantity"] = cart.quantity

            //Let's add Moidifier
            val cartModifiers = cart.modifierList
            if (cartModifiers != null && cartModifiers.size > 0) {
                val modifiers = ArrayList<HashMap<String, Any?>>()
                cartModifiers.forEach { association ->
                    val parent = association.parent
                    if (parent.isNotEmpty()) {
                        // A modifier parent must split on ":" into exactly four parts. Index 0 is
                        // ignored, 1 is the name, 2 the quantity and 3 the price, all kept as
                        // strings. For example, "x:Cheese:2:0.50" gives name Cheese, quantity 2
                        // and price 0.50.
                        val arrSubOrder = parent.split(":")
                        if (arrSubOrder.size == 4) {
                            val modName = arrSubOrder[1]
                            val modPrice = arrSubOrder[3]
                            val modQuantity = arrSubOrder[2]
                            association.extraFields?.let { extraFields ->
                                val fieldsInfo = MPCommonFunctions.parsePlainTextIntoDictonary(extraFields, "##")
                                // The modifier is placed only when its extra fields carry a
                                // non-empty groupName. Modifiers without extra fields are skipped.
                                if (fieldsInfo.isNotEmpty() && fieldsInfo["groupName"] != null) {
                                    val groupName: String = fieldsInfo["groupName"] ?: ""
                                    if (groupName.isNotEmpty()){
                                        // Groups are matched by exact equality between their
                                        // "Name" entry and groupName.
                                        val idxGroup = modifiers.indexOfFirst { it["Name"] as? String == groupName }
                                        if (idxGroup >= 0 ){
                                            (modifiers[idxGroup]["Options"] as? MutableList<Any?>)?.toMutableList()?.let { arrOptions ->
                                                val sConnotaion = mutableMapOf<String, Any>()
                                                sConnotaion["Name"] = modName
                                                sConnotaion["Price"] = modPrice
                                                sConnotaion["Quantity"] = modQuantity
                                                arrOptions.add(sConnotaion)
                                                modifiers[idxGroup]["Options"] = arrOptions
                                            }
                                        }
                                    } // End if.
                                } // End if.
                            }
                        } // End if.
                    } // End if.
                }

                // "Modifiers" is added only when at least one group was collected, so items
                // without one omit the key.
                if (modifiers.size > 0)
                    cartItem["Modifiers"] = modifiers
            } // End if.
            items.add(cartItem)
        }

        cartData["Items"] = items
        //============================Show Totals =================================================================
        val total = ArrayList<HashMap<String, Any?>>()
        total.add(hashMapOf("Name" to "Subtotal", "Value" to check.subTotal))
        // The discount row appears only for a positive totalDiscount. The row order stays
        // Subtotal, Discounts, Taxes, Total.
        if (check.totalDiscount  != null && check.totalDiscount!! > 0)
            total.add(hashMapOf("Name" to "Discounts", "Value" to check.totalDiscount!!))

        total.add(hashMapOf("Name" to "Taxes", "Value" to check.tax))
        total.add(hashMapOf("Name" to "Total", "Value" to check.total))
        // "CashPrices" holds the unsurcharged amounts. Surcharged amounts go under "Amounts"
        // below.
        cartData["CashPrices"] = total
        //=========================================================================================================


        //============================Show Creit Surcharge =================================================================
        //Add the surcharged amounts when consumer choice and credit surcharge are enabled
        val rv = MPCommonFunctions
        // Surcharged amounts are sent only when consumer choice is on, the credit surcharge flag
        // is exactly 1, and the gateway has a surCharge value.
        if (rv.enableConsumerChoice && rv.enableCreditSurcharge == 1) {
            val creditSurchage = gtWay.surCharge
            if (creditSurchage != null) {
                val aryAmount = ArrayList<HashMap<String, Any?>>()
                // Each value is the amount plus its own surcharge. If the surcharge on 10.00 comes
                // to 0.30, the shown subtotal is 10.30.
                val surchargeSubTotal = MPPaymentHelper2.calculateSurchargeForAmount(check.subTotal, creditSurchage) + check.subTotal
                val surchargeTax = MPPaymentHelper2.calculateSurchargeForAmount(check.tax, creditSurchage) + check.tax
                val surchargeTotal = MPPaymentHelper2.calculateSurchargeForAmount(check.total, creditSurchage) + check.total

                aryAmount.add(hashMapOf("Name" to "Subtotal", "Value" to surchargeSubTotal))
                if (check.totalDiscount != null && check.totalDiscount!! > 0)
                    // The discount is shown at its plain value, without a surcharge.
                    aryAmount.add(hashMapOf("Name" to "Discounts", "Value" to check.totalDiscount!!))

                aryAmount.add(hashMapOf("Name" to "Taxes", "Value" to surchargeTax))
                aryAmount.add(hashMapOf("Name" to "Total", "Value" to surchargeTotal))
                cartData["Amounts"] = aryAmount
            } // End if.
        } // End if.

        //=========================================================================================================

        var params = mutableMapOf<String, Any?>()
        params["cartData"] = cartData
        val requestCreateTransaction: MPServiceRequest =createDejavooShowCartRequest(gtWay, params)
        val requestLogId = MPDeviceLogManager.createTransactionRequestLoging(gtWay, requestCreateTransaction)
        commonAPIPOSTRequestwithCallback(rqst = requestCreateTransaction) { response, error ->
            MPDeviceLogManager.createTransactionResponseLoging(response, requestLogId, null, error)
            if (error == null) {
                if (response is Map<*, *>) {
                    val (status, parsedError) = isDejavooTransactionApproved(response)
                    if (status == true) {
                        completion(response, null)
                    } else if (parsedError != null) {
                        completion(null, parsedError)
                    } else {
                        completion(null, MPError("Parsed Error Response"))
                    } // End else.
                } else {
                    completion(null, MPError("Api Response Error."))
                } // End if.
            } else {
                completion(null, error)
            } // End if.
        }
    }

    //endregion
}
