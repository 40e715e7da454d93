/*
 * A mutable holder for the state of one payment transaction: public properties with defaults that
 * payment code fills in and reads as the transaction moves on. It has no methods and checks
 * nothing, so callers decide when and in what order each value is set. A few extra properties such
 * as forBarTab, forHold, forceTip, tipAdjust, noTip and tipIncluded store nothing of their own.
 * They read and write another property, so setting either name changes the same value.
 * parentObject can point at another instance of this class, which links one transaction's state to
 * another's.
 */
package com.torsabex.quanticpos.model

import android.graphics.Bitmap

import com.torsabex.quanticpos.helpers.MPSyviviaSwiperType
import com.torsabex.quanticpos.helpers.MPPaidOrderStamp
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPRewardTransType
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.paymenthelpers.MPSyviviaCardData
import com.torsabex.quanticpos.model.cbmodels.CBBlobObject
import com.torsabex.quanticpos.model.cbmodels.CBCardDetail
import com.torsabex.quanticpos.model.cbmodels.CBCustomerDeposit
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBPayment
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.cbmodels.CBPredefinedReason
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import com.torsabex.quanticpos.model.cbmodels.CBTransactionReward
import com.torsabex.quanticpos.model.cbmodels.CBUserDefinedPayment

import java.util.HashMap

/**
 * New instances start with zero amounts, false flags, empty strings, NONE or SALE enums and null
 * references.
 */
public class MPTransactionObject {
    public var totalTransAmount : Double = 0.0
    public var applySurcharge : Boolean = false
    public var ignoreOrderSummary : Boolean = false
    public var transaction : CBTransaction? = null
    public var customTrans : CBTransaction? = null
    public var transactionDetail : CBTransactionDetail? = null
    /**
     * Enum fields such as this one, gateway, currentAction and orderCloseType start at NONE, so a
     * fresh object has a type, gateway and action that are not unset but say nothing.
     */
    public var transactionType : MPTransactionType = MPTransactionType.NONE
    public var paymentType : String = ""
    public var gateway : MPPaymentGateway = MPPaymentGateway.NONE
    public var gtWayObject : CBPaymentGateway? = null
    public var isForBarTab : Boolean = false
    /**
     * Kotlin names the setter of isForBarTab setForBarTab, which is also the default setter name
     * for forBarTab. Without these JvmName annotations the two would clash on the JVM. Both names
     * read and write isForBarTab.
     */
    public var forBarTab : Boolean
        @JvmName("forBarTabValue") get() = isForBarTab
        @JvmName("setForBarTabValue") set(value) { isForBarTab = value }
    public var isForDeposit : Int = 0
    public var isForHold : Int = 0
    // The name the PAX authorization sets it by.
    public var forHold : Int
        /**
         * forHold reads and writes isForHold, so a value set by either name shows up under both,
         * for example 1 set here makes isForHold 1.
         */
        @JvmName("forHoldValue") get() = isForHold
        @JvmName("forHoldValueSet") set(value) { isForHold = value }
    /**
     * The type allows null but the field starts at 0.0, so a null here only comes from a caller
     * setting it.
     */
    public var tenderedAmount : Double? = 0.0
    public var totalTipAmount : Double = 0.0
    public var actualPaidAmount : Double = 0.0
    public var isForReturn : Boolean = false
    public var parentRefundedAmount : Double = 0.0
    public var refundedAmount : Double = 0.0
    public var isForSettle : Boolean = false
    public var isForceTip : Boolean = false
    /**
     * The renames here avoid the same setter clash with isForceTip, whose setter is also named
     * setForceTip.
     */
    public var forceTip : Boolean
        @JvmName("forceTipValue") get() = isForceTip
        @JvmName("setForceTipValue") set(value) { isForceTip = value }
    public var transType : MPRewardTransType = MPRewardTransType.SALE
    public var isTipAdjust : Boolean = false
    /**
     * Same reason as forceTip: isTipAdjust's setter is already named setTipAdjust.
     */
    public var tipAdjust : Boolean
        @JvmName("tipAdjustValue") get() = isTipAdjust
        @JvmName("setTipAdjustValue") set(value) { isTipAdjust = value }
    public var isFromTipAdjust : Boolean = false
    public var isFromResale : Boolean = false
    public var shouldReturnAfterRefund : Boolean = false
    public var shouldCloseAfterRefund : Boolean = false
    public var currentOrder : CBOrder? = null
    public var currentPayment : CBPayment? = null
    public var currentAmount : Double = 0.0
    public var currentAmountOriginal : Double = 0.0
    public var tabAmount : Double = 0.0
    public var actualBalanceAmount : Double = 0.0
    public var isBlindRefund : Boolean = false
    public var lastRecordNumber : Int = 0
    public var refundReason : CBPredefinedReason? = null
    public var cashChange : Double = 0.0
    public var batchStatus : Boolean = false
    public var currentAction : MPTransactionAction = MPTransactionAction.NONE
    public var tipApplied : Boolean = false
    public var isNoTip : Boolean = false
    /** isNoTip under the name the payment helpers use. */
    public var noTip : Boolean
        @JvmName("noTipValue") get() = isNoTip
        @JvmName("setNoTipValue") set(value) { isNoTip = value }
    /** isTipIncluded under the name the payment helpers set it by. */
    public var tipIncluded : Int?
        @JvmName("tipIncludedValue") get() = isTipIncluded
        /**
         * A null passes through to isTipIncluded unchanged, because the getter and setter keep no
         * value of their own.
         */
        @JvmName("tipIncludedValueSet") set(value) { isTipIncluded = value }
    public var checkID : String = ""
    public var merchantID : String = ""
    public var cardHolderName : String = ""
    public var signatureObj : CBBlobObject? = null
    public var signatureData : String? = null
    public var signatureBitmap : Bitmap? = null
    public var cardDetail : CBCardDetail? = null
    public var orderCloseType : MPPaidOrderStamp = MPPaidOrderStamp.NONE
    public var entryMethod : String = ""
    public var entryModeBitmap : String = ""
    public var isSelfOrderPayment: Int? = null
    public var originalTransDID : String = ""
    public var customerDeposit : CBCustomerDeposit? = null
    public var ccTerminalModel : String = ""
    public var ccTerminalType : String = ""
    public var ampCommandID : String = ""
    public var refID : String = ""
    public var referenceNumber : String = ""
    /**
     * This field and requestObject and responseObject are typed Any?, so readers must cast them to
     * whatever type the code that set them used.
     */
    public var authResponse : Any? = null
    /**
     * Null means no linked object. Chasing this link reaches further MPTransactionObject
     * instances, and nothing here limits how deep the chain goes.
     */
    public var parentObject : MPTransactionObject? = null
    public var requestObject : Any? = null
    public var responseObject : Any? = null
    /**
     * This group of nullable amounts, through adjustingAmount, starts at null, so "not set" can be
     * told apart from a real 0.0. The Double fields above cannot show this, because they start at
     * 0.0.
     */
    public var origTransAmnt : Double? = null
    public var preTipAmount : Double? = null
    public var tipAppliedAmount : Double? = null
    public var preSurcharge : Double? = null
    public var charitySurcharge : Double? = null
    public var preTipSurcharge : Double? = null
    public var charityRoundUp : Double? = null
    public var tipCashCharge : Double? = null
    public var cashRounding : Double? = null
    public var empManager : CBEmpRoleAssociation? = null
    public var adjustingAmount : Double? = null
    public var isCharityRoundUpAllowed : Boolean = false
    public var syviviaSwiperType : MPSyviviaSwiperType? = null
    public var syviviaData : MPSyviviaCardData? = null
    public var showCheckClosed : Int? = null
    public var forceCloseOrder : Boolean = false
    public var forceStopCashDrawer : Boolean = false
    /**
     * Both maps start as null, so a caller must create one before adding entries to it.
     */
    public var customFields : HashMap<String, Any>? = null
    public var extaFields : HashMap<String, Any>? = null
    public var rewardObj: CBTransactionReward? = null
    public var userDefinedPayment: CBUserDefinedPayment? = null
    public var tenderType: Int? = null
    public var isInvoiced: Int? = null
    public var doorDashID: String? = null
    public var isOrderingApp: Int? = null
    public var isTipIncluded: Int? = null
    public var ecrRefNumber: String? = null
    public var gatewayID: String? = null
}
