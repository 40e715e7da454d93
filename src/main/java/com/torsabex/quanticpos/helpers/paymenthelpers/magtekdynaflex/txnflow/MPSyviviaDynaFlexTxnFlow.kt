/*
 * Runs one card transaction on a Syvivia reader as a loop of steps. execute starts at
 * SUBSCRIBE_DEVICE, and each perform method returns the next Step; most of them suspend on
 * stepChannel until the device's OnEvent callback pushes a step with trySend. OnEvent also records
 * the latest event and its data, fills cardData and error, and drives the loader messages, with
 * handleTransactionStatus and handleNfcEvent handling status and NFC events. The flow ends in
 * EXIT_FLOW, which unsubscribes, cancels the channel and hands cardData and error to the
 * completion callback. parseTLVStrict and getDataFromEMVResponse decode hex or TLV reader output
 * into a map or into cardData.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.txnflow

import com.syvivia.mobile.android.mtusdk.DeviceType
import com.syvivia.mobile.android.mtusdk.EventType
import com.syvivia.mobile.android.mtusdk.IData
import com.syvivia.mobile.android.mtusdk.IDevice
import com.syvivia.mobile.android.mtusdk.IEventSubscriber
import com.syvivia.mobile.android.mtusdk.NFCEvent
import com.syvivia.mobile.android.mtusdk.NFCEventBuilder
import com.syvivia.mobile.android.mtusdk.PINDataBuilder
import com.syvivia.mobile.android.mtusdk.PINRequest
import com.syvivia.mobile.android.mtusdk.PaymentMethod
import com.syvivia.mobile.android.mtusdk.Transaction
import com.syvivia.mobile.android.mtusdk.TransactionBuilder
import com.syvivia.mobile.android.mtusdk.TransactionStatus
import com.syvivia.mobile.android.mtusdk.TransactionStatusBuilder
import com.torsabex.quanticpos.helpers.MPSyviviaEntryMethod
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.paymenthelpers.MPSyviviaCardData
import com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.steps.Step
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.utils.TLVParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel

/**
 * mNFCState is updated by handleNfcEvent and passed on to the NFC flow. transaction can be
 * replaced when the device starts a transaction itself.
 */
class MPSyviviaDynaFlexTxnFlow (
    var transaction: Transaction?,
    val device: IDevice?,
    private var mNFCState: NFCState
) : IEventSubscriber {

    /**
     * OnEvent compares these case-insensitively against DisplayMessage text. TIMEOUT and Failed
     * end the flow with an error, Thank you ends it without one, and Welcome is the only one
     * neither acted on nor shown.
     */
    companion object {
        const val TIMEOUT_MSG = "TIMEOUT"
        const val SYVIVIA_FAILED_MSG = "Failed"
        const val SYVIVIA_THANK_YOU_MSG = "Thank you"
        const val SYVIVIA_WELCOME_MSG = "Welcome"
    }

    private val tag = this::class.java.simpleName
    /**
     * This is a rendezvous channel. A trySend from OnEvent only delivers while a perform method is
     * suspended in receive, so a step sent when nothing is waiting is dropped, not queued.
     */
    private val stepChannel = Channel<Step>()
    private var fallbackManager: FallbackManager? = null
    var completion: ((MPSyviviaCardData?, MPError?) -> Unit)? = null
    /**
     * EXIT_FLOW sets this, and the main-thread loader coroutines check it so they don't show or
     * hide a loader after the flow has finished.
     */
    private var isFlowCompleted: Boolean = false
    /**
     * Holds the last event and its data from OnEvent; the fallback manager and the NFC flow read
     * them when their step runs.
     */
    private var mEventType: EventType? = null
    private var readerData: IData? = null
    /**
     * These are handed to completion. Terminal failure statuses set cardData to null and error to
     * a message.
     */
    private var cardData: MPSyviviaCardData? = null
    private var error: MPError? = null

    suspend fun execute(completion: (MPSyviviaCardData?, MPError?) -> Unit) {
        this.completion = completion
        // Every run starts by subscribing, which always leads to START_TRANSACTION. A null step
        // ends the loop.
        var nextStep: Step? = Step.SUBSCRIBE_DEVICE
        while (nextStep != null) {
            showLogs("dynsaFlexTxnFlowSteps", nextStep.name)
            nextStep = when (nextStep) {
                Step.START_TRANSACTION -> performStartTransaction()
                Step.SUBSCRIBE_DEVICE -> performSubscribeDevice()
                Step.FALLBACK -> performFallback()
                Step.REQUEST_PIN -> performRequestPin()
                Step.REQUEST_SIGNATURE -> performRequestSignature()
                Step.NFC -> performNfc()
                // EXIT_FLOW is the only branch here that calls completion. It unsubscribes so
                // later events stop reaching this instance, and cancelling the channel makes any
                // further trySend fail.
                Step.EXIT_FLOW -> {
                    isFlowCompleted = true
                    device?.unsubscribeAll(this@MPSyviviaDynaFlexTxnFlow)
                    stepChannel.cancel()
                    completion(cardData, error)
                    null
                }
                else -> null
            }
        }
    }

    private suspend fun performStartTransaction(): Step {
        // A new card record is made on every start, including restarts from fallback, so data from
        // an earlier attempt is dropped.
        cardData = MPSyviviaCardData()
        cardData?.entryMethod = "emv"
        device?.let {

            // The result of startTransaction is only logged; the method waits on the channel
            // whether or not the transaction started.
            if(it.startTransaction(transaction)) {
                showLogs(tag, "[Transaction Started]")
            }
        }

        return stepChannel.receive()
    }

    private fun performSubscribeDevice(): Step {
        // Unsubscribing first keeps this instance registered only once, even if an earlier run
        // left it subscribed.
        device?.unsubscribeAll(this@MPSyviviaDynaFlexTxnFlow)
        device?.subscribeAll(this)
        return Step.START_TRANSACTION
    }

    private suspend fun performRequestPin(): Step {
        device?.let { mDevice ->
            if (mDevice.connectionInfo.deviceType == DeviceType.MMS) {
                val request = PINRequest()
                request.pinMode = (-1).toByte()
                request.format = 0.toByte()

                val result = mDevice.requestPIN(request)
                if (!result) {
                    showLogs(tag, "REQUEST PIN NOT SUPPORTED")
                }
            }
        }

        return stepChannel.receive()
    }

    private suspend fun performRequestSignature(): Step {
        // After asking for a signature, the method waits for OnEvent to supply the next step.
        device?.requestSignature()
        return stepChannel.receive()
    }

    private fun performNfc(): Step {
        // The NFC flow gets the last event, its data and the same completion. Without a completion
        // it is skipped, and the loop goes to EXIT_FLOW either way.
        completion?.let {
            MPSyviviaDynaFlexNFCFlow(device, mNFCState).execute(
                mEventType, readerData, it
            )
        }
        return Step.EXIT_FLOW
    }

    private suspend fun performFallback(): Step {
        // A local rendezvous channel carries the step chosen by a fallback callback back to this
        // suspended method. It is cancelled once one step has been received.
        val continuation = Channel<Step>()

        fallbackManager = transaction?.let {
            // Each adapter callback except signature capture changes the transaction's payment
            // methods before asking for START_TRANSACTION.
            FallbackManager(object : IFallbackAdapter {
                override fun onUseChipReader() {
                    handleFallback("USE CHIP READER") {
                        // The flags follow the MSR, Contact, Contactless order used in onTryAgain.
                        // Magstripe is off, contact is on, contactless keeps its previous setting
                        // and the fourth flag is off.
                        it.setPaymentMethods(
                            TransactionBuilder.GetPaymentMethods(
                                false,
                                true, it.PaymentMethods()?.contains(PaymentMethod.Contactless) == true, false
                            )
                        )
                        continuation.trySend(Step.START_TRANSACTION)
                    }
                }

                override fun onUseMSR() {
                    handleFallback("USE MAGSTRIPE") {
                        // Only the first flag (MSR in the onTryAgain order) is on, so the
                        // restarted transaction accepts magstripe alone.
                        it.setPaymentMethods(
                            TransactionBuilder.GetPaymentMethods(
                                true,
                                false, false, false
                            )
                        )
                        it.setPreventMSRSignatureForCardWithICC(
                            false
                        )
                        continuation.trySend(Step.START_TRANSACTION)
                    }
                }

                override fun onTryAgain() {
                    handleFallback("TRY AGAIN") { tx ->
                        val keys = listOf(
                            PaymentMethod.MSR,
                            PaymentMethod.Contact,
                            PaymentMethod.Contactless
                        ).associateWith { method ->
                            tx.PaymentMethods()?.contains(method) == true
                        }
                        // The current set is rebuilt as it stands, apart from the fourth flag. For
                        // example, a transaction allowing MSR and Contactless gives (true, false,
                        // true, false), and the fourth flag is always reset to false.
                        tx.setPaymentMethods(
                            TransactionBuilder.GetPaymentMethods(
                                keys[PaymentMethod.MSR] == true,
                                keys[PaymentMethod.Contact] == true,
                                keys[PaymentMethod.Contactless] == true,
                                false
                            )
                        )
                        continuation.trySend(Step.START_TRANSACTION)
                    }
                }

                override fun onSignatureCaptureRequested() {
                    // This is sent at once, with no 3 s delay and no change to payment methods.
                    continuation.trySend(Step.REQUEST_SIGNATURE)
                }
            }, it)
        }

        // The manager uses the last event and its data to decide which adapter callback to invoke.
        fallbackManager?.onEvent(this.mEventType, this.readerData)
        val result = continuation.receive()
        continuation.cancel()
        return result
    }

    private fun handleFallback(message: String, action: suspend (Transaction) -> Unit) {
        showLogs(tag, "Display Message: $message")

        CoroutineScope(Dispatchers.Default).launch {
            // The action runs 3 s later on a background coroutine, and the caller returns
            // immediately; each action restarts the transaction only after its change.
            delay(3000)
            // The transaction is read when the delay ends, so a replacement made by
            // TransactionStartedFromDevice in the meantime is the one that gets changed.
            transaction?.let {
                action(it)
            }
        }
    }

    /**
     * The device calls this for each subscribed event. It never suspends, and it reaches the
     * waiting loop only through trySend.
     */
    override fun OnEvent(eventType: EventType?, data: IData?) {
        mEventType = eventType
        readerData = data

        showLogs("dynaflexEvents", eventType?.name ?: "")
        val eventData = data?.StringValue() ?: ""
        showLogs("dynaflexEventsData", eventData)

        when (eventType) {
            EventType.TransactionStatus -> handleTransactionStatus(data)
            EventType.DeviceNotification -> {
                val notification = data?.StringValue()
                showLogs(tag, "[Notification]\n${notification}")
            }

            EventType.OperationStatus -> {
                val resultData = data?.StringValue()
                // The match is case-sensitive: only lowercase "failed" in the text ends the flow,
                // with the whole text as the error.
                if (resultData?.contains("failed") == true) {
                    error = MPError(resultData ?: "")
                    stepChannel.trySend(Step.EXIT_FLOW)
                }
            }

            EventType.DisplayMessage -> {
                data?.StringValue()?.let { result ->
                    if (result.length > 1) {
                        val sanitizedMessage = result.replace('\u0000', '\n').replace('\n', '\n')
                        showLogs(tag, "[DisplayMessage] : $sanitizedMessage")
                        val msg = sanitizedMessage

                        if (msg.equals(
                                SYVIVIA_THANK_YOU_MSG,
                                ignoreCase = true
                            )
                        ) {
                            // Thank you ends the flow with no error, so completion gets whatever
                            // cardData holds at that point.
                            stepChannel.trySend(Step.EXIT_FLOW)
                        } else if (msg.equals("remove card", true)) {
                            // Loader calls are posted to the main thread and skipped if EXIT_FLOW
                            // has already run.
                            MainScope().launch {
                                if (!isFlowCompleted) {
                                    QMessage.hideLoader()
                                }
                            }
                        } else if (msg.equals(TIMEOUT_MSG, true)) {
                            error = MPError(msg)
                            stepChannel.trySend(Step.EXIT_FLOW)
                        } else if (msg.equals(SYVIVIA_FAILED_MSG, true)) {
                            error = MPError(msg)
                            stepChannel.trySend(Step.EXIT_FLOW)
                        } else if (!msg.equals(SYVIVIA_WELCOME_MSG, true)) {
                            // Any other message except Welcome is shown as the loader text.
                            MainScope().launch {
                                if (!isFlowCompleted) {
                                    QMessage.showLoader(sanitizedMessage)
                                }
                            }
                        }
                    }
                }
            }

            EventType.InputRequest,
            EventType.EnhancedInputRequest -> {
                showLogs(tag, "[$eventType]")
            }

            EventType.AuthorizationRequest -> {
                // The raw authorization request bytes are stored as a hex string in arqc. Once it
                // is set, CardRemoved or QuickChipDeferred can end the flow.
                val getTLVData = MTParser.getHexString(data?.ByteArray())
                cardData?.arqc = getTLVData

                // Entry method falls back to EMV only when it is null or empty.
                if (cardData?.entryMethod.isNullOrEmpty()) {
                    cardData?.entryMethod = MPSyviviaEntryMethod.EMV.rawValue
                }
            }

            EventType.CardData,
            EventType.PINData -> {
                // Card data and PIN data both go through the PIN builder, and data must be
                // non-null or !! throws. A non-null result asks the loop for REQUEST_PIN.
                val pinData = PINDataBuilder.GetPINData(
                    device?.connectionInfo?.deviceType,
                    data!!.ByteArray()
                )
                pinData?.let {
                    stepChannel.trySend(Step.REQUEST_PIN)
                }
            }

            EventType.NFCEvent -> handleNfcEvent(data)

            EventType.NFCData,
            EventType.NFCResponse,
            EventType.NFCAPDUResponse -> {
                // Any NFC data or response hands control to the NFC flow through the NFC step.
                stepChannel.trySend(Step.NFC)
            }

            else -> {

            }
        }
    }

    private fun handleTransactionStatus(data: IData?) {
        // data must be non-null; otherwise !! throws inside the device callback.
        val status = TransactionStatusBuilder.GetStatusCode(data!!.StringValue())

        showLogs("transactionStatus", status.name)
        when (status) {
            TransactionStatus.CardSwiped -> {
                cardData?.entryMethod = MPSyviviaEntryMethod.SWIPE.rawValue
            }

            TransactionStatus.CardInserted -> {
                cardData?.entryMethod = MPSyviviaEntryMethod.EMV.rawValue
            }
            TransactionStatus.CardRemoved,
            TransactionStatus.QuickChipDeferred -> {
                // Card removal or a deferred quick chip ends the flow only once an ARQC has been
                // captured. Before that, these statuses are ignored.
                if (!cardData?.arqc.isNullOrBlank()) {
                    stepChannel.trySend(Step.EXIT_FLOW)

                }
            }

            TransactionStatus.TransactionFailed -> {
                // Failure, cancel and timeout all clear cardData, so completion receives null card
                // data together with an error.
                cardData = null
                error = MPError("Transaction Failed")
                stepChannel.trySend(Step.EXIT_FLOW)
            }

            TransactionStatus.SignatureCaptureRequested -> {
                // A signature request ends the flow with no error and whatever card data has been
                // gathered so far.
                stepChannel.trySend(Step.EXIT_FLOW)

            }

            TransactionStatus.TransactionCancelled,
            TransactionStatus.HostCancelled -> {
                cardData = null
                error = MPError("Transaction Cancelled")
                stepChannel.trySend(Step.EXIT_FLOW)
            }

            TransactionStatus.TimedOut -> {
                cardData = null
                error = MPError("Timeout")
                stepChannel.trySend(Step.EXIT_FLOW)
            }

            TransactionStatus.TransactionStartedFromDevice -> {
                // A transaction begun on the device replaces the stored one with a fresh,
                // non-quick-chip Transaction, and later fallback actions modify that one.
                val transaction = Transaction()
                transaction.setQuickChip(false)

                this.transaction = transaction
                showLogs(tag, "[TRANSACTION STARTED FROM DEVICE]")
            }

            TransactionStatus.TransactionStartedFromDeviceQuickChip -> {
                showLogs(tag, "[TRANSACTION STARTED FROM DEVICE (QUICK_CHIP)]")
            }

            TransactionStatus.TransactionCancelledFromDevice -> {
                showLogs(tag, "[TRANSACTION CANCELLED FROM DEVICE]")
            }

            else -> {

            }
        }
    }

    private fun handleNfcEvent(data: IData?) {
        val event = NFCEventBuilder.GetEventValue(data!!.StringValue())

        // Mifare tag types map to their detected states, read and authentication failures return
        // to READY and TagRemoved maps to NONE. Any other event keeps the current state.
        mNFCState = when (event) {
            NFCEvent.TagRemoved -> NFCState.NONE
            NFCEvent.NFCMifareUltralight -> NFCState.TAG_DETECTED
            NFCEvent.MifareClassic1K -> NFCState.CLASSIC_1K_DETECTED
            NFCEvent.MifareClassic4K -> NFCState.CLASSIC_4K_DETECTED
            NFCEvent.MifareDESFire -> NFCState.DESFIRE_DETECTED
            NFCEvent.Failed,
            NFCEvent.IOFailed,
            NFCEvent.AuthenticationFailed -> NFCState.READY

            else -> mNFCState
        }

        val msg = "[NFCEvent: ${event.name}]"
        if (event == NFCEvent.AuthenticationFailed) {
            // For authentication failures, the event detail is logged as the block.
            val block = NFCEventBuilder.GetDetail(data.StringValue())
            showLogs(tag, "$msg, Block(0x$block)")
        } else {
            showLogs(tag, msg)
        }
    }

    /**
     * Parses a hex string of TLV items into a flat map from tag to value hex. Example:
     * 9F0206000000001000 gives tag 9F02, length 06 and value 000000001000. A later duplicate tag
     * overwrites an earlier one, and constructed values are kept as hex, not parsed further.
     */
    fun parseTLVStrict(hex: String): Map<String, String> {
        val tlvMap = mutableMapOf<String, String>()
        var index = 0
        val length = hex.length

        // At least four hex digits, one tag byte and one length byte, must remain. A single odd
        // trailing digit is never read.
        while (index + 4 <= length) {
            try {
                // Parse Tag
                val tag = hex.substring(index, index + 2)
                index += 2

                // Two-byte tags
                val fullTag = when (tag.uppercase()) {
                    "9F", "DF", "F9", "FA", "F8", "F0", "F1" -> {
                        // Truncated input stops parsing and returns the items read so far.
                        if (index + 2 > length) break
                        val nextByte = hex.substring(index, index + 2)
                        index += 2
                        tag + nextByte
                    }
                    else -> tag
                }

                // Parse Length
                if (index + 2 > length) break
                val lengthHex = hex.substring(index, index + 2)
                index += 2
                var dataLength = Integer.parseInt(lengthHex, 16)

                // Long form: the low bits give the number of following length bytes
                if (dataLength > 127) {
                    // Example: 70 81 C8 gives length byte 0x81 = 129, so one length byte follows,
                    // C8 = 200, and the value is 400 hex digits. A length byte of 0x80 leaves an
                    // empty length string, whose parse throws and ends the loop.
                    val lengthBytes = dataLength - 128
                    if (index + lengthBytes * 2 > length) break
                    val longLengthHex = hex.substring(index, index + lengthBytes * 2)
                    index += lengthBytes * 2
                    dataLength = Integer.parseInt(longLengthHex, 16)
                }

                // Parse Value
                if (index + dataLength * 2 > length) break
                val value = hex.substring(index, index + dataLength * 2)
                tlvMap[fullTag] = value
                index += dataLength * 2

            } catch (e: Exception) {
                println("Error near index $index: ${e.message}")
                break
            }
        }
        return tlvMap
    }

    /**
     * Strips the first and last byte of the reader response, stores the rest as hex in
     * encryptedTrack1 and copies the fields TLVParser finds into cardData. A non-null array
     * shorter than two bytes makes copyOfRange throw.
     */
    fun getDataFromEMVResponse(data: ByteArray?) {
        val hexString = TLVParser.getHexString(
            data?.copyOfRange(
                1,
                data.size - 1
            )
        )
        cardData?.encryptedTrack1 = hexString
        cardData?.entryMethod = MPSyviviaEntryMethod.EMV.rawValue

       val emvTagsData = TLVParser.parseTLVData(
            TLVParser.getByteArrayFromHexString(hexString),
            true,
            ""
        )

        // Nothing is copied if parsing yields no list.
        emvTagsData?.let { tlvList ->
            val cardName = TLVParser.getTagValue(tlvList, "TLV_CARDNAME")
            cardName?.let {
                cardData?.cardName = it
            }

            // The fallback tags 5F20, 5F24 and 9F12 are used only when the field is an empty
            // string; a null field stays null.
            if (cardData?.cardName?.isEmpty() == true) {
                TLVParser.getTagValue(tlvList, "5F20")?.let { cardName ->
                    cardData?.cardName = cardName
                }
            }

            val last4 = TLVParser.getTagValue(tlvList, "TLV_CARDLAST4")
            last4?.let {
                cardData?.cardLast4 = it
            }

            val expDate = TLVParser.getTagValue(tlvList, "TLV_CARDEXPDATE")
            expDate?.let {
                cardData?.cardExpDate = it
            }

            if (cardData?.cardExpDate?.isEmpty() == true) {
                TLVParser.getTagValue(tlvList, "5F24")?.let { expDate ->
                    cardData?.cardExpDate = expDate
                }
            }

            val typeName = TLVParser.getTagValue(tlvList, "TLV_CFGCARDNAME")
            typeName?.let {
                cardData?.cardTypeName = it
            }

            // The encryption type is taken from DFDF57 whenever that tag is present.
            TLVParser.getTagValue(tlvList, "DFDF57")?.let { encryptionType ->
                cardData?.encryptionType = encryptionType
            }

            if (cardData?.cardTypeName?.isEmpty() == true) {
                TLVParser.getTagValue(tlvList, "9F12")?.let { typeName ->
                    cardData?.cardTypeName = typeName
                }
            }
        }
    }
}
