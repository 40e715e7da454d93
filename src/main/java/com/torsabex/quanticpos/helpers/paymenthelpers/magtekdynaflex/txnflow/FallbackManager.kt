/*
 * Turns reader SDK events into user prompts during a card payment. onEvent reads transaction
 * status codes and authorization requests, updates the chip and MSR flags and a chip failure
 * counter, and picks a PendingStep. Each chosen step goes through dispatchCallback. That method
 * either holds the step in pendingSteps while a card is inserted, or launches a coroutine on
 * coroutineScope that waits and then calls the matching IFallbackAdapter method. A CardRemoved
 * status releases the held steps. Only handleAuthorizationRequest sets the chip and MSR flags, so
 * an authorization request must arrive before a completion status for the chip-reader prompt to
 * fire.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.txnflow

import com.syvivia.mobile.android.mtusdk.EventType
import com.syvivia.mobile.android.mtusdk.IData
import com.syvivia.mobile.android.mtusdk.ITransaction
import com.syvivia.mobile.android.mtusdk.TransactionStatus
import com.syvivia.mobile.android.mtusdk.TransactionStatusBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

open class FallbackManager(
    private var fallbackAdapter: IFallbackAdapter?,
    transaction: ITransaction,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) {
    var transaction: ITransaction = transaction

    private var mChipDetected = false
    private var mMSRDetected = false
    private var mChipFailureCount = 0

    private var mFallbackToMSR = false
    private var mCardInserted = false

    /**
     * Steps wait here while a card is inserted. Because this is a set, a step queued twice is sent
     * only once. Steps are released in the order they were first added.
     */
    private val pendingSteps = mutableSetOf<PendingStep>()

    init {
        reset()
    }

    /**
     * Clears the flags, the failure count and the queued steps. Coroutines already launched by
     * launchDelayedCallback are not cancelled and still call the adapter.
     */
    protected fun reset() {
        mCardInserted = false
        mMSRDetected = false
        mChipDetected = false
        mChipFailureCount = 0
        mFallbackToMSR = false
        pendingSteps.clear()
    }

    /**
     * Strips a two-byte big-endian length header. For input 00 05 followed by data, msgLen is 5
     * and bytes 2 through 6 are returned. Null input, or input of at most two bytes, yields null.
     */
    private fun getTLVPayload(data: ByteArray?): ByteArray? {
        if (data == null || data.size <= 2) {
            return null
        }
        val msgLen = data[0].toUByte()
            .toInt() shl 8 or data[1].toUByte().toInt() // Message Length = first two bytes of message
        return data.copyOfRange(2, msgLen + 2) // Message Data
    }

    /**
     * delay suspends without blocking the scope's thread. The returned Job is not kept, so these
     * sends cannot be cancelled from this class.
     */
    private fun launchDelayedCallback(delayMillis: Long = 3000, callback: () -> Unit) {
        coroutineScope.launch {
            delay(delayMillis)
            callback()
        }
    }

    /**
     * Maps each step to one adapter method. With a null adapter the step is dropped without any
     * effect.
     */
    private fun sendCallback(step: PendingStep) {
        when (step) {
            PendingStep.USE_CHIP_READER -> {
                fallbackAdapter?.onUseChipReader()
            }
            PendingStep.USE_MSR -> {
                fallbackAdapter?.onUseMSR()
            }
            PendingStep.TRY_AGAIN -> {
                fallbackAdapter?.onTryAgain()
            }
            PendingStep.SIGNATURE_CAPTURE -> {
                fallbackAdapter?.onSignatureCaptureRequested()
            }
        }
    }

    // While a card is inserted, steps are queued until it is removed
    private fun dispatchCallback(step: PendingStep, delayMillis: Long = 3000) {
        if (mCardInserted) {
            pendingSteps.add(step)
        } else {
            launchDelayedCallback(delayMillis) {
                sendCallback(step)
            }
        }
    }

    /**
     * Asks for the chip reader again only when the authorization set both flags and fewer than
     * three technical fallbacks have happened. Clearing the flags stops a later completion status
     * from repeating the prompt.
     */
    private fun processTransactionCompleted() {
        if (mChipDetected && mMSRDetected) {
            if (mChipFailureCount < 3) {
                mChipDetected = false
                mMSRDetected = false
                dispatchCallback(PendingStep.USE_CHIP_READER)
            }
        }
    }

    /**
     * Reached both for a declined or failed transaction and for the third technical fallback.
     */
    private fun startOnUseMSR() {
        mFallbackToMSR = true
        dispatchCallback(PendingStep.USE_MSR)
    }

    fun onEvent(eventType: EventType?, data: IData?) {
        when (eventType) {
            EventType.TransactionStatus -> {
                // data must be non-null for status events; the status code is decoded from its
                // string value.
                val status = TransactionStatusBuilder.GetStatusCode(data!!.StringValue())

                when (status) {
                    TransactionStatus.CardInserted -> {
                        // From here on, dispatched steps wait in pendingSteps until CardRemoved
                        // arrives.
                        mCardInserted = true
                    }
                    TransactionStatus.CardRemoved -> {
                        handleCardRemoved()
                    }
                    TransactionStatus.TransactionNotAccepted,
                    TransactionStatus.TransactionFailed -> {
                        startOnUseMSR()
                    }
                    TransactionStatus.TransactionApproved, TransactionStatus.TransactionCompleted,
                    TransactionStatus.QuickChipDeferred -> {
                        processTransactionCompleted()
                    }
                    TransactionStatus.TechnicalFallback -> {
                        // The first and second fallbacks give TRY_AGAIN. The third and any later
                        // one switch to MSR, because a count of 3 fails the < 3 test.
                        mChipFailureCount++
                        if (mChipFailureCount < 3) {
                            dispatchCallback(PendingStep.TRY_AGAIN)
                        } else {
                            startOnUseMSR()
                        }
                    }
                    TransactionStatus.SignatureCaptureRequested -> {
                        // Uses a one-second delay. If a card is inserted, the step is queued
                        // instead and later released with the default three seconds.
                        dispatchCallback(PendingStep.SIGNATURE_CAPTURE, 1000)
                    }
                    else -> {}
                }
            }
            EventType.AuthorizationRequest -> {
                handleAuthorizationRequest(data)
            }
            else -> {}
        }
    }

    /**
     * The flag is cleared before the loop, so each dispatchCallback launches a delayed send
     * instead of adding to the set being iterated. The set is cleared only after the loop.
     */
    private fun handleCardRemoved() {
        mCardInserted = false

        pendingSteps.forEach { pendingStep ->
            dispatchCallback(pendingStep)
        }

        pendingSteps.clear()
    }

    private fun handleAuthorizationRequest(data: IData?) {
        // Requests whose data has fewer than three bytes are ignored.
        val payload = getTLVPayload(data?.ByteArray()) ?: return

        val tlvData = MTParser.parseTLV(payload)

        // First byte of tag DFDF52 sets the chip / MSR detection flags
        val studentSourceId: ByteArray? = MTParser.getTagByteArrayValue(tlvData, "DFDF52")
        if (studentSourceId != null && studentSourceId.isNotEmpty()) {
            // Values 5 and 6 set the chip flag and clear the MSR flag. Value 7 sets both. Any
            // other value leaves the flags unchanged.
            when (studentSourceId[0].toInt().toChar()) {
                '\u0005',
                '\u0006'
                -> {
                    mChipDetected = true
                    mMSRDetected = false
                }
                '\u0007'
                -> {
                    mChipDetected = true
                    mMSRDetected = true
                }
                else -> {}
            }
        }
    }

    /**
     * Each step maps to exactly one IFallbackAdapter method in sendCallback.
     */
    enum class PendingStep {
        USE_CHIP_READER, USE_MSR, TRY_AGAIN, SIGNATURE_CAPTURE
    }
}
