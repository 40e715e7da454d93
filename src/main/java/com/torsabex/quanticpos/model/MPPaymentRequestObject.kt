/*
 * Carries every input a payment request may need, as one mutable holder with no logic of its own.
 * Every field is a public var with a default (0, 0.0, empty string, false or null), so each caller
 * sets only what its flow reads. Two Boolean properties, tabInitializeRequest and noTip, keep no
 * state of their own and read and write isTabInitializeRequest and isNoTip. Nothing checks that
 * fields agree with each other, such as amount against orderAmount or gateway against gatewayID.
 */
package com.torsabex.quanticpos.model

import android.content.Context
import com.torsabex.quanticpos.helpers.MPSyviviaSwiperType
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentCreditEntryType
import com.torsabex.quanticpos.helpers.MPSaleScreenAction
import com.torsabex.quanticpos.helpers.paymenthelpers.MPSyviviaCardData
import com.torsabex.quanticpos.model.cbmodels.CBCardDetail
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBPayment
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import com.torsabex.quanticpos.model.cbmodels.CBUserDefinedPayment

class MPPaymentRequestObject {

    var actualBalanceamount: Double = 0.0
    var actualPaidAmount: Double = 0.0
    var addDelayInTransactionRequest: Boolean = false
    var allowCharityRoundUp: Boolean = false
    var amount: Double = 0.0
    var authCode: String? = null
    var cashChange: Double = 0.0
    /**
     * Nullable amounts like this one, surChargeAmount, tenderedAmount, tipSurCharge, userTendered
     * and preTipAmount let null mean "not set", which readers must tell apart from 0.0; the
     * non-null Double fields can't express that.
     */
    var charityRoundUp: Double? = null
    var charitySurcharge: Double? = null
    var currentBalAmount: Double = 0.0
    var customFields: HashMap<String, Any?>? = null
    var disableManual: Boolean = false
    var enableOnlyManual: Boolean = false
    var fetchTransaction: Boolean = false
    var fromLocalReport: Boolean = false
    var gateway: CBPaymentGateway? = null
    /**
     * Typed Any?, so any reader has to cast it to whatever type its writer stored.
     */
    var hashMapRequest: Any? = null
    var htmlStr: String? = null
    var isCardPresent: Boolean = false
    var isForceTip: Boolean = false
    var isFromTipAdjustAfterPayment: Boolean = false
    var isTabInitializeRequest: Boolean = false
    var tabInitializeRequest: Boolean
        @JvmName("tabInitializeRequestValue") get() = isTabInitializeRequest
        @JvmName("setTabInitializeRequestValue") set(value) { isTabInitializeRequest = value }
    var isTerminalSame: Boolean = false
    var lastRecordNumber: Int = 0
    var modelObject: MPTransactionObject? = null
    var orderAmount: Double = 0.0
    var orderDict: HashMap<String, Any?>? = null
    var surChargeAmount: Double? = null
    var tenderedAmount: Double? = null
    var tipSurCharge: Double? = null
    var totalAmountForTip: Double = 0.0
    var userDefined: CBUserDefinedPayment? = null
    var refNumber = ""
    var checkNumber = ""
    var orderID = ""
    var ecrRefNo = ""
    var ampCommandID = ""
    /**
     * Starts at 1, unlike the other numeric fields, which start at zero.
     */
    var tenderType: Int = 1
    var payType = ""
    /**
     * Together with currentAction below, an untouched request defaults to a credit-card sale.
     */
    var payTypeOrder: MPOrderPayType = MPOrderPayType.CREDIT_CARD
    var transDetail: CBTransactionDetail? = null
    var originalTransID = ""
    var gatewayType: String = ""
    var gatewayID: String = ""
    var ctx: Context? = null
    var trans: CBTransaction? = null
    var currentAction: MPSaleScreenAction = MPSaleScreenAction.SALE
    var cbCardDetail: CBCardDetail? = null
    var payment: CBPayment? = null
    var order: CBOrder? = null
    var sessionKey: String = ""
    var processorName: String = ""
    var token: String = ""
    var last4: String = ""
    var isDebitSelected: Boolean = false
    var originalAmount: Double = 0.0
    var expDate: String = ""
    var orgRefNum: String = ""
    var isFromResale: Boolean = false
    var syviViaData: MPSyviviaCardData? = null
    var isForTab: Boolean = false
    var currency: String = ""
    var cardHolderName: String = ""
    var transType: String = ""
    /**
     * The only Boolean here that starts true, so a surcharge applies unless a caller clears it.
     */
    var applySurcharge: Boolean = true
    var refID: String = ""
    var checkID: String = ""
    var locationID: String = ""
    var entryType: MPPaymentCreditEntryType = MPPaymentCreditEntryType.NONE
    var transDate: String = ""
    var cardType: String = ""

    var maskedTrack: String? = null
    var syviviaSwiperType: MPSyviviaSwiperType? = null
    var userTendered: Double? = null
    var preTipAmount: Double? = null
    var isNoTip = false
    /** isNoTip under the name the tip listeners use. */
    var noTip: Boolean
        @JvmName("noTipValue") get() = isNoTip
        /**
         * Renamed for the same setter-name clash as tabInitializeRequest, here with isNoTip's
         * setNoTip.
         */
        @JvmName("setNoTipValue") set(value) { isNoTip = value }
    /**
     * An Int, not a Boolean, so any value other than 0 is possible.
     */
    var removeSurcharge = 0

    var isTokenRequest: Boolean = false
    var olderTipExists: Boolean = false
}
