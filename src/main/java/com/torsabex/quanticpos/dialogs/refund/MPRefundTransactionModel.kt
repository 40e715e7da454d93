/*
 * Holds one transaction's data for refunding as private fields behind explicit get and set
 * methods, with no logic of its own. Every field starts as an empty string, 0, 0.0, a NONE enum
 * value or null. Each setter stores its argument unchanged, so nothing checks that amounts agree
 * or that IDs are present. Whoever fills the object must keep its values consistent.
 */
package com.torsabex.quanticpos.dialogs.refund

import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBPayment
import com.torsabex.quanticpos.model.cbmodels.CBPredefinedReason
import com.torsabex.quanticpos.model.cbmodels.CBUserDefinedPayment

class MPRefundTransactionModel {

    //
    // Data objects
    //

    private var transactionID: String = ""

    private var orderID: String = ""
    private var orderNum: String = ""
    private var refNum: String = ""

    /**
     * Both enum fields start at their NONE value, so a model that was never filled still returns a
     * non-null value.
     */
    private var payType: MPOrderPayType = MPOrderPayType.NONE
    private var userDefinePayID: String = ""
    private var ccDigit: String = ""

    /**
     * Stored as a Double; its unit is whatever the caller of setDateTime supplies.
     */
    private var dateTime: Double = 0.0

    /**
     * The five amounts are independent fields: refundableAmount is not computed here from
     * totalAmount, tipAmount or refundedAmount, so a caller that changes one must update the
     * others itself.
     */
    private var totalAmount: Double = 0.0
    private var tipAmount: Double = 0.0
    private var amount: Double = 0.0
    private var refundedAmount: Double = 0.0
    private var refundableAmount: Double = 0.0

    /**
     * These flags are kept as Int rather than Boolean and are exposed that way by their is… and
     * get… methods; they start at 0, and any Int is accepted.
     */
    private var isTipRefunded = 0
    private var isForDeposit = 0

    private var splitCount = 0
    private var isClosed: Int = 0
    private var isTipApplied: Int = 0
    private var batchClosed = 0
    private var tipTransactionID: String = ""

    private var gateWay: MPPaymentGateway = MPPaymentGateway.NONE

    /**
     * Object references are nullable and start as null; the getters pass null straight through, so
     * callers must handle it.
     */
    private var empManager: CBEmpRoleAssociation? = null
    private var reason: CBPredefinedReason? = null

    /**
     * The setters store a reference, not a copy, so changes made elsewhere to the CBPayment or
     * CBOrder show through this model.
     */
    private var currentPayment: CBPayment? = null
    private var currentOrder: CBOrder? = null

    private var userDefined: CBUserDefinedPayment? = null

    //
    // Getter Setter
    //

    fun getTransactionID(): String {
        return transactionID
    }

    fun setTransactionID(transactionID: String) {
        this.transactionID = transactionID
    }

    fun getOrderID(): String {
        return orderID
    }

    fun setOrderID(orderID: String) {
        this.orderID = orderID
    }

    fun getOrderNum(): String {
        return orderNum
    }

    fun setOrderNum(orderNum: String) {
        this.orderNum = orderNum
    }

    fun getRefNum(): String {
        return refNum
    }

    fun setRefNum(refNum: String) {
        this.refNum = refNum
    }

    fun getPayType(): MPOrderPayType {
        return payType
    }

    fun setPayType(payType: MPOrderPayType) {
        this.payType = payType
    }

    fun getUserDefinePayID(): String {
        return userDefinePayID
    }

    fun setUserDefinePayID(userDefinePayID: String) {
        this.userDefinePayID = userDefinePayID
    }

    fun getCcDigit(): String {
        return ccDigit
    }

    fun setCcDigit(ccDigit: String) {
        this.ccDigit = ccDigit
    }

    fun getDateTime(): Double {
        return dateTime
    }

    fun setDateTime(dateTime: Double) {
        this.dateTime = dateTime
    }

    fun getTotalAmount(): Double {
        return totalAmount
    }

    fun setTotalAmount(totalAmount: Double) {
        this.totalAmount = totalAmount
    }

    fun getAmount(): Double {
        return amount
    }

    fun setAmount(amount: Double) {
        this.amount = amount
    }

    fun getGateWay(): MPPaymentGateway {
        return gateWay
    }

    fun setGateWay(gateWay: MPPaymentGateway) {
        this.gateWay = gateWay
    }

    fun getCurrentPayment(): CBPayment? {
        return currentPayment
    }

    fun setCurrentPayment(currentPayment: CBPayment?) {
        this.currentPayment = currentPayment
    }

    fun getCurrentOrder(): CBOrder? {
        return currentOrder
    }

    fun setCurrentOrder(currentOrder: CBOrder?) {
        this.currentOrder = currentOrder
    }

    fun getRefundedAmount(): Double {
        return refundedAmount
    }

    fun setRefundedAmount(refundedAmount: Double) {
        this.refundedAmount = refundedAmount
    }

    fun getTipAmount(): Double {
        return tipAmount
    }

    fun setTipAmount(tipAmount: Double) {
        this.tipAmount = tipAmount
    }

    /**
     * Returns the raw Int. It shares its name with the private field, which Kotlin allows because
     * one is a function.
     */
    fun isTipRefunded(): Int {
        return isTipRefunded
    }

    fun setTipRefunded(tipRefunded: Int) {
        isTipRefunded = tipRefunded
    }

    fun getSplitCount(): Int {
        return splitCount
    }

    fun setSplitCount(splitCount: Int) {
        this.splitCount = splitCount
    }

    fun isClosed(): Int {
        return isClosed
    }

    fun setClosed(closed: Int) {
        isClosed = closed
    }

    fun getBatchClosed(): Int {
        return batchClosed
    }

    fun setBatchClosed(batchClosed: Int) {
        this.batchClosed = batchClosed
    }

    fun isTipApplied(): Int {
        return isTipApplied
    }

    fun setTipApplied(tipApplied: Int) {
        isTipApplied = tipApplied
    }

    fun getTipTransactionID(): String {
        return tipTransactionID
    }

    fun setTipTransactionID(tipTransactionID: String) {
        this.tipTransactionID = tipTransactionID
    }

    fun getEmpManager(): CBEmpRoleAssociation? {
        return empManager
    }

    fun setEmpManager(empManager: CBEmpRoleAssociation?) {
        this.empManager = empManager
    }

    fun getReason(): CBPredefinedReason? {
        return reason
    }

    fun setReason(reason: CBPredefinedReason?) {
        this.reason = reason
    }

    /**
     * Returns whatever was last set; a fresh model returns 0.0 even when totalAmount is set, since
     * nothing derives this value.
     */
    fun getRefundableAmount(): Double {
        return refundableAmount
    }

    fun setRefundableAmount(refundableAmount: Double) {
        this.refundableAmount = refundableAmount
    }

    fun getUserDefined(): CBUserDefinedPayment? {
        return userDefined
    }

    fun setUserDefined(userDefined: CBUserDefinedPayment?) {
        this.userDefined = userDefined
    }

    fun isForDeposit(): Int {
        return isForDeposit
    }

    /**
     * Like the other Int flag setters, stores the value with no range check.
     */
    fun setForDeposit(forDeposit: Int) {
        isForDeposit = forDeposit
    }

}
