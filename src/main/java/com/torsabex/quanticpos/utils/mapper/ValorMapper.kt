/*
 * Maps the app's payment models onto the valorsdk request types. convertToSdkRequest copies its
 * fields one to one and uses the two helpers below for the gateway and entry type.
 */
package com.torsabex.quanticpos.utils.mapper

import com.torsabex.mirefen.valorsdk.model.EntryType
import com.torsabex.mirefen.valorsdk.model.Gateway
import com.torsabex.mirefen.valorsdk.model.PaymentRequestObject
import com.torsabex.quanticpos.helpers.MPPaymentCreditEntryType
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway

fun MPPaymentRequestObject.convertToSdkRequest(): PaymentRequestObject {
    // A null gateway maps to null rather than to a default Gateway. customFields are rebuilt
    // without null values, so {"a" to 1, "b" to null} becomes {"a"=1}, and a null map stays null.
    return PaymentRequestObject(
        gateway = gateway?.convertToSdkGateway(),
        refID = this.refID,
        amount = this.amount,
        preTipAmount = this.preTipAmount,
        tipSurCharge = this.tipSurCharge,
        surChargeAmount = this.surChargeAmount,
        token = this.token,
        isFromResale = this.isFromResale,
        entryType = this.entryType.convertToSdkEntryType(),
        payType = this.payType,
        transType = this.transType,
        customFields = this.customFields?.let { m -> HashMap<String, Any>().apply { m.forEach { (k, v) -> if (v != null) put(k, v) } } }
    )
}

/**
 * With a null receiver, every optional field becomes null and gateWayURL becomes an empty string.
 */
fun CBPaymentGateway?.convertToSdkGateway(): Gateway {
    return Gateway(
        gateWayURL = this?.gateWayURL ?: "",
        communicationPort = this?.communicationPort,
        apiSecretKey = this?.apiSecretKey,
        apiKey = this?.apiKey,
        apiPublicKey = this?.apiPublicKey,
        ccTerminalSN = this?.ccTerminalSN,
        serialNumber = this?.serialNumber,
        gatewayPassword = this?.gatewayPassword,
        hideCashCardPrompt = this?.hideCashCardPrompt
    )
}

fun MPPaymentCreditEntryType.convertToSdkEntryType(): EntryType {
    // Matches by constant name, and valueOf throws IllegalArgumentException if EntryType has no
    // constant with the same name.
    return EntryType.valueOf(this.name)
}
