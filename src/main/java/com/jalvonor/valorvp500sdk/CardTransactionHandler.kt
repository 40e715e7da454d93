/*
 * Runs one card read for a payment through the EMV level-3 kernel and turns the outcome into a
 * filled CardInfo that goes to an OnCardReadListener. startTransaction builds the EMV terminal
 * data and a reader flag, shows the present-card dialog and calls performTransaction. The kernel
 * then calls back into the anonymous PaymentCallback, whose methods record card data, ask for
 * PINs, decide on retries and fallback, and report Success or Fail. Retries call startTransaction
 * again with a fresh CardDataParser, while cardInfo, fallbackCount and the pending flags stay on
 * the handler across those restarts. PIN entry is synchronous for the kernel: a callback creates a
 * BlockingLatch, shows a PIN dialog and blocks in await until pinListener stores a Packet and
 * signals.
 */
package com.jalvonor.valorvp500sdk

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.newland.nsdk.core.api.common.exception.NSDKException
import com.newland.nsdk.core.api.common.keymanager.DUKPTKey
import com.newland.nsdk.core.api.common.keymanager.KeyInfoID
import com.newland.nsdk.core.api.common.keymanager.KeyType
import com.newland.nsdk.core.api.common.keymanager.KeyUsage
import com.newland.nsdk.core.api.internal.cardreader.CardReader
import com.newland.nsdk.core.api.internal.crypto.Crypto
import com.newland.nsdk.core.api.internal.keymanager.KeyManager
import com.newland.nsdk.core.api.internal.pinentry.PINEntry
import com.newland.nsdk.core.internal.NSDKModuleManagerImpl
import com.newland.sdk.emvl3.api.common.util.BytesUtils
import com.newland.sdk.emvl3.api.common.util.LoggerUtils
import com.newland.sdk.emvl3.api.common.util.StringUtils
import com.newland.sdk.emvl3.api.internal.EmvL3
import com.newland.sdk.emvl3.internal.transaction.EmvL3Impl
import com.jalvonor.valorsdk.BasePresentation
import com.jalvonor.valorsdk.Constants.Paymentmode
import com.jalvonor.valorsdk.Listener.OnCardReadListener
import com.jalvonor.valorsdk.Listener.OnManualResult
import com.jalvonor.valorsdk.PresentCardDialog
import com.jalvonor.valorsdk.R
import com.jalvonor.valorsdk.ValorSDK
import com.jalvonor.valorsdk.Vo.CardInfo
import com.jalvonor.valorsdk.Vo.TransactionInfo
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date
import java.util.Locale

/**
 * Holds the state shared by startTransaction, the kernel callbacks and the dialog helpers. Nothing
 * in this class reassigns cardInfo, so one CardInfo collects data over every restart of a read.
 */
class CardTransactionHandler {
    /**
     * A new latch is created before each PIN dialog is shown. pinListener writes its Packet into
     * whichever latch is current and signals it, which releases the await in readInput or
     * showMessage. A listener callback that arrives while this is null throws.
     */
    var pinResult: BlockingLatch<Packet>? = null
    var cardInfo: CardInfo? = CardInfo()
    /**
     * Set by confirm, checkInput and showMessage when the read must be retried. hideProgress and
     * showMessage consume it and clear it before calling startTransaction again, and
     * startTransaction clears it too, so a restart never inherits the retry request of the read it
     * replaces.
     */
    var fallbackPending = false
    /**
     * When readInput finds this false for an offline PIN, it treats the request as a repeat after
     * a wrong PIN and shows the wrong-PIN warning. An online PIN request sets it first and so
     * always takes the plain prompt path, which clears it again. It also decides whether readInput
     * announces the card read for entry modes 5 and 6.
     */
    var pinRetryPending = false
    /**
     * Counts chip-read failures for the current card, starting at 1. confirm raises it.
     * hideProgress and showMessage compare it with transactionInfo.fallBackCount to decide on a
     * swipe-only restart (emvTransType 1). showMessage resets it to 1 once a read ends with no
     * retry pending.
     */
    var fallbackCount = 1

    /**
     * Must be a FragmentActivity for the single-display PIN dialog and the present-card dialog.
     * startTransaction skips the present-card dialog when it is not one, while readInput and
     * showMessage cast it directly and throw.
     */
    var context: Context? = null
    /**
     * Each startTransaction replaces this with a new parser. The kernel fills its cardData, which
     * the callbacks read. The cancel and release paths lock on whichever instance is current at
     * that moment.
     */
    var emvHelper: CardDataParser = CardDataParser()
    /**
     * A single dialog fragment reused across restarts; startTransaction shows it only when it is
     * not already added.
     */
    var presentation: PresentCardDialogFragment = PresentCardDialogFragment()
    /**
     * Set when readInput has already announced 'Card Read Ok' for entry modes 5 or 6, so
     * showMessage does not announce it a second time.
     */
    var cardReadOk = false
    /**
     * Kept in a field so dismissPinDialog can close it; dismissPinDialog first refreshes it from
     * the fragment manager by tag.
     */
    var pinDialog: PinPadViewFragment? = null

    /**
     * Connects the PIN dialogs back to the blocked caller: each method puts one Packet into
     * pinResult and signals it once. The codes used are 0 for PIN accepted, -1 for ended or
     * failed, -2 for wrong PIN and -3 for blocked. onStart passes on whatever Packet.create()
     * returns.
     */
    val pinListener: TransactionCallback = object : TransactionCallback {
        override fun onStart() {
            // onStart, onEnd and onMessage clear pinType before releasing the waiter; only onData
            // leaves pinType alone and records the PIN block data.
            cardInfo!!.pinType = 0
            pinResult!!.value = Packet.create()
            pinResult!!.signal()
        }

        override fun onEnd() {
            cardInfo!!.pinType = 0
            val packet: Packet = Packet()
            packet.code = -1
            pinResult!!.value = packet
            pinResult!!.signal()
        }

        // Turns the card's two-byte status response into a code: a first byte of 0x63 means the
        // PIN was not accepted, and any other first byte counts as success. Example: 63 C2 gives
        // -2, 63 C0 gives -3 and 90 00 gives 0, while a null or one-byte response gives -1 with no
        // payload. In every case the PIN block and KSN are stored and the signature flag is
        // cleared.
        override fun onData(pinBlock: String, pinKsn: String, response: ByteArray?) {
            val packet: Packet = Packet()
            if (response == null || response.size < 2) {
                packet.code = -1
            } else {
                if (response.get(0) == 0x63.toByte()) {
                    // 63 C0: no PIN tries left
                    if (response.get(1) == 0xC0.toByte()) {
                        packet.code = -3
                    } else {
                        packet.code = -2
                    }
                } else {
                    packet.code = 0
                }
                packet.payload = response
            }
            pinResult!!.value = packet
            cardInfo!!.isSignMandatory = false
            cardInfo!!.pinBlock = pinBlock
            cardInfo!!.pinBlocKsn = pinKsn
            pinResult!!.signal()
        }

        override fun onMessage(err: String) {
            cardInfo!!.pinType = 0
            val packet: Packet = Packet()
            packet.code = -1
            pinResult!!.value = packet
            pinResult!!.signal()
        }
    }

    /**
     * Sends responseEvent(1, null) to the kernel and releases the parser while holding that
     * parser's lock, so releaseEmvHelper cannot run on the same parser at the same time.
     * terminateTransaction repeats these steps.
     */
    fun cancelEmv() {
        synchronized(this.emvHelper) {
            val emvL3: EmvL3 =
                EmvManager.getInstance().getEmvL3()
            (emvL3 as EmvL3Impl).responseEvent(1, null as ByteArray?)
            this.emvHelper.release()
        }
    }

    /**
     * Acts only while the dialog is showing. A normal dismiss is used when the fragment is
     * attached and its state is not yet saved. Otherwise the fragment is removed with
     * commitAllowingStateLoss, which does not throw after the activity has saved its state. Any
     * exception is printed and swallowed.
     */
    fun dismissPresentation() {
        try {
            if (this.presentation.getDialog() != null && this.presentation.getDialog()!!.isShowing()) {
                val added: Boolean = this.presentation.isAdded()
                if (added && !this.presentation.isStateSaved()) {
                    this.presentation.dismiss()
                } else {
                    this.presentation.getParentFragmentManager().beginTransaction()
                        .remove(this.presentation).commitAllowingStateLoss()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Looks up the PIN fragment by the tag 'PinViewFragment' before dismissing, so the field
     * points at the instance the fragment manager actually holds. If none is found, the field
     * becomes null and nothing is dismissed. If the context is not a FragmentActivity, the failed
     * cast is caught and the old field value stays in use.
     */
    fun dismissPinDialog() {
        try {
            this.pinDialog =
                (this.context as FragmentActivity).supportFragmentManager.findFragmentByTag("PinViewFragment") as? PinPadViewFragment
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            if (pinDialog != null && pinDialog!!.dialog != null && pinDialog!!.dialog!!.isShowing) {
                // Follows the same dismiss-or-remove rule as dismissPresentation.
                if (pinDialog!!.isAdded && !pinDialog!!.isStateSaved) {
                    pinDialog!!.dismiss()
                } else {
                    pinDialog!!.parentFragmentManager.beginTransaction().remove(pinDialog!!)
                        .commitAllowingStateLoss()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Posts showPinDialog to the UI thread of ValorSDK.context, which must be an Activity. The
     * call returns at once, so callers wait on pinResult rather than on this method.
     */
    fun promptPin(transactionInfo: TransactionInfo, pinType: Int, pan: String, callback: TransactionCallback) {
        val msg = "Prompting PIN"
        (ValorSDK.context!! as Activity).runOnUiThread {
            showPinDialog(
                this,
                msg,
                transactionInfo,
                pinType,
                pan,
                callback
            )
        }
    }

    /**
     * Tears down every screen of the read: the second-display presentations when dual display is
     * on, then the PIN fragment, then the present-card dialog. Each step swallows its own
     * exceptions, so a failure in one does not stop the others.
     */
    fun closeAllDialogs() {
        DecimalFormat("#,##0.00")
        try {
            if (ValorSDK.IS_DUAL_DISPLAY) {
                BasePresentation.removeAllPresentations(
                    ValorSDK.context
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        dismissPinDialog()
        dismissPresentation()
    }

    /**
     * The failure paths of the callbacks end here. Dialogs are closed, and the custom layout ids
     * and UI listeners on ValorSDK are reset to 0 and null, before Fail is reported. The success
     * path in showMessage performs the same reset before Success.
     */
    fun failTransaction(msg: String, listener: OnCardReadListener) {
        closeAllDialogs()
        DecimalFormat("#,##0.00")
        try {
            ValorSDK.merchantFaceLay = 0
            ValorSDK.customerFaceLay = 0
            ValorSDK.pinpadLay = 0
            ValorSDK.merchantUIListener = null
            ValorSDK.customerUIListener = null
            ValorSDK.pinpadUIListener = null
        } catch (e: Exception) {
            AppLogger().logDebug("initializeCustomLayout", e.toString())
        }
        listener.Fail(msg)
    }

    /**
     * Shows the manual card-entry dialog, passing the TransactionInfo under the key 'Obj' and
     * sending the result to onManualResult; context must be a FragmentActivity. showMessage takes
     * this route when the payment method is MANUAL_CP or MANUAL_CNP.
     */
    fun startManualTransaction(context: Context, transactionInfo: TransactionInfo, onManualResult: OnManualResult) {
        val man = ManualEntryFragment()
        man.listener = onManualResult
        val b = Bundle()
        b.putSerializable("Obj", transactionInfo)
        man.arguments = b
        val manager = (context as FragmentActivity).supportFragmentManager
        man.show(manager, "ViewFragment")
        Log.d("StratTran", "ManualTransaction: 1")
    }

    /**
     * Cancels a running read from outside the kernel callbacks. It sends the kernel response event
     * and releases the parser under the parser lock, then closes all dialogs, then closes the
     * manual-entry dialog if one is showing under 'ManualViewFragment'. Returns 1 when these steps
     * run and 0 only if the kernel or lock part throws. A missing manual fragment throws inside
     * the inner try and still yields 1.
     */
    fun terminateTransaction(context: Context): Int {
        try {
            AppLogger().logDebug("TerminateTransaction", "TerminateTransaction Calling")
            synchronized(this.emvHelper) {
                val emvL3: EmvL3 =
                    EmvManager.getInstance().getEmvL3()
                (emvL3 as EmvL3Impl).responseEvent(1, null as ByteArray?)
                this.emvHelper.release()
            }
            closeAllDialogs()
            try {
                val fragment =
                    (context as FragmentActivity).supportFragmentManager.findFragmentByTag("ManualViewFragment") as? ManualEntryFragment
                if (fragment!!.dialog != null) {
                    if (fragment.dialog!!.isShowing) {
                        fragment.dialog!!.onBackPressed()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return 1
        } catch (e: Exception) {
            AppLogger().logDebug("StratTran", "TerminateTransaction $e")
        }
        return 0
    }

    /**
     * Used when hideProgress switches to a swipe-only restart. On the UI thread it hides the
     * insert and tap layouts and, on dual display, plays the swipe-only video.
     */
    fun showSwipeOnlyPrompt() {
        (ValorSDK.context!! as Activity).runOnUiThread {
            hideCardViews(this)
        }
    }

    /**
     * Starts or restarts a card read. emvTransType chooses the reader interfaces through its low
     * four bits, and the value 1 alone is treated as swipe-only. transactionInfo supplies amounts,
     * modes and limits, and listener receives every warning and the final result. The result
     * arrives through the PaymentCallback built here, which can call this method again to retry.
     */
    fun startTransaction(emvTransType: Int, transactionInfo: TransactionInfo, listener: OnCardReadListener) {
        val dateTime = Date()
        var readerFlags = 0
        fallbackPending = false
        SimpleDateFormat("yyyy/MM/dd").format(dateTime)
        SimpleDateFormat("HH:mm:ss").format(dateTime)

        AppLogger().logDebug("StratTran", "emv test start =========================================>")
        emvHelper = CardDataParser()
        DecimalFormat("#,##0.00")
        // Left-pads the amount to 12 digits, but toLong below drops the zeros again; the fixed
        // width that reaches the kernel comes from the %012d format used for tag 9F02. Example:
        // 1234 becomes "000000001234", then 1234 again, then the six bytes 00 00 00 00 12 34.
        var amount: String = transactionInfo.amount.toString()
        if (amount.length < 12) {
            for (i in 0 until 12 - amount.length) {
                amount = "0$amount"
            }
        }

        DecimalFormat("#,##0.00")
        var cashBackAmount: String = transactionInfo.cashBackAmount.toString()
        if (cashBackAmount.length < 12) {
            for (i in 0 until 12 - cashBackAmount.length) {
                cashBackAmount = "0$cashBackAmount"
            }
        }
        AppLogger().logDebug("StratTran", "emv test start =========================================>getTranCode" + transactionInfo.tranMode)
        val transactionType: Int

        // Maps the transaction code to the EMV transaction type sent in tag 9C. Sale, pre-auth and
        // ticket give 0x00, or 0x09 when there is cashback; a return gives 0x20; both balance
        // enquiries give 0x30; anything else falls back to 0x00.
        if (transactionInfo.tranCode == TransactionConstants.sale) {
            if (transactionInfo.cashBackAmount > 0) transactionType = 0x09 else transactionType = 0x00
        } else if (transactionInfo.tranCode == TransactionConstants.preAuth) {
            if (transactionInfo.cashBackAmount > 0) transactionType = 0x09 else transactionType = 0x00
        } else if (transactionInfo.tranCode == TransactionConstants.ticket) {
            if (transactionInfo.cashBackAmount > 0) transactionType = 0x09 else transactionType = 0x00
        } else if (transactionInfo.tranCode == TransactionConstants.returnTxn) {
            transactionType = 0x20
        } else if (transactionInfo.tranCode == TransactionConstants.balanceEnquiry || transactionInfo.tranCode == TransactionConstants.ebtBalance) {
            transactionType = 0x30
        } else {
            transactionType = 0x00
        }

        // setFinished receives swipeOnly. When launchParams.finished ends up true, tag 1F8125 is
        // added to the terminal data below.
        val swipeOnly = emvTransType == 1
        val amountValue = amount.toLong()
        val cashBackValue = cashBackAmount.toLong()

        val launchParams = EmvLaunchParams()
        launchParams.emvTransactionType = emvTransType
        launchParams.amount = amountValue
        launchParams.otherAmount = cashBackValue
        // forceOnline is always false here, so tag 1F8126 below carries 00.
        launchParams.forceOnline = false
        launchParams.entryMode = transactionType
        EmvLaunchParams.setFinished(launchParams, swipeOnly)

        emvHelper.release()
        // The kernel-facing callbacks for this read. They capture the emvTransType,
        // transactionInfo and listener of this call, so each restart creates a new set with the
        // arguments it was given.
        val callback = object : PaymentCallback {

            // Ends a read that produced no result. If a retry is pending, the read restarts:
            // swipe-only (type 1) once fallback is allowed and fallbackCount exceeds
            // fallBackCount, otherwise with the same interfaces. Example with fallBackCount 2:
            // after the second chip failure confirm has raised fallbackCount to 3, and 3 >= 2 + 1,
            // so the swipe prompt is shown and type 1 is used. With no retry pending, the read
            // fails as cancelled.
            override fun hideProgress() {
                if (fallbackPending) {
                    fallbackPending = false
                    val nextTransType: Int

                    if (transactionInfo.allowFallback == 1) {
                        if (fallbackCount >= transactionInfo.fallBackCount + 1) {
                            showSwipeOnlyPrompt()
                            nextTransType = 1
                        } else {
                            nextTransType = emvTransType
                        }
                    } else {
                        nextTransType = emvTransType
                    }

                    // The restart builds a new parser, new launch parameters and a new callback
                    // set, while cardInfo and fallbackCount carry over.
                    startTransaction(nextTransType, transactionInfo, listener)
                } else {
                    failTransaction("Trancation Cancelled", listener)
                }
            }

            // Called when the kernel asks for cardholder input; the kernel continues with the
            // Packet returned. It returns Packet.create() without prompting for entry mode 3, or
            // when disablePin is 1, which also marks bypass and signature. Otherwise it shows a
            // PIN dialog, or the PIN screen on the second display, and blocks until pinListener
            // signals.
            override fun readInput(isOnlinePin: Boolean, pinTryCount: Int): Packet {
                listener.OnNotification("", 0)
                AppLogger().logDebug("Valutimeout", "  pinTryCount $pinTryCount")
                val posEntryMode = cardInfo!!.posEntryMode
                when (posEntryMode) {
                    // For entry modes 5 and 6 on a follow-up attempt, the card read is announced
                    // here and cardReadOk is set, which stops showMessage from announcing it
                    // again.
                    5, 6 -> if (pinRetryPending) {
                        cardReadOk = true
                        if (ValorSDK.IS_DUAL_DISPLAY == true) {
                            BasePresentation.removeAllPresentations(context)
                        }
                        listener.OnWarning("Card Read Ok")
                    }
                    else -> {}
                }

                if (posEntryMode != 3) {
                    // The PAN is taken from the tag-0 value of the parsed card data only when
                    // checkInput has not already supplied one.
                    if (StringUtils.isEmpty(cardInfo!!.pan)) {
                        val cardData: EmvSearchCallback = emvHelper.cardData
                        val panBytes: ByteArray? = cardData.tagData.getTagValue(0)
                        cardInfo!!.pan = if (panBytes == null) null else String(panBytes)
                    }

                    if (transactionInfo.disablePin == 1) {
                        cardInfo!!.pinBypass = true
                        cardInfo!!.isSignMandatory = true
                        return Packet.create()
                    }
                }

                if (posEntryMode == 3) {
                    return Packet.create()
                } else {
                    cardInfo!!.isSignMandatory = false
                    transactionInfo.pinByPass
                    // pinType is 1 for an online PIN and 2 for an offline PIN, and the PIN
                    // fragment receives it under 'PinType'.
                    cardInfo!!.pinType = if (isOnlinePin) 1 else 2
                    val pinArgs = Bundle()
                    pinArgs.putString("amount", transactionInfo.amount.toString())
                    pinArgs.putInt("Processor", transactionInfo.processorIndex)
                    pinArgs.putInt("PinTimeout", transactionInfo.pinInputTimeout)

                    // Bypass is always offered for credit, follows transactionInfo.pinByPass for
                    // debit and is never offered for other modes. TotalAmt holds amount unless
                    // totalamount is positive, in which case totalamount replaces it.
                    if (transactionInfo.tranMode == TransactionConstants.credit) {
                        pinArgs.putInt("AllowBypass", 1)
                    } else if (transactionInfo.tranMode == TransactionConstants.debit) {
                        pinArgs.putInt("AllowBypass", transactionInfo.pinByPass)
                    } else {
                        pinArgs.putInt("AllowBypass", 0)
                    }

                    pinArgs.putString("Pan", cardInfo!!.pan)
                    pinArgs.putInt("PinType", cardInfo!!.pinType)
                    pinArgs.putInt("TotalAmt", transactionInfo.amount)
                    if (transactionInfo.totalamount > 0) {
                        pinArgs.putInt("TotalAmt", transactionInfo.totalamount)
                    }

                    // The latch must exist before the dialog can deliver a result, because
                    // pinListener dereferences pinResult.
                    pinResult = BlockingLatch<Packet>()
                    // An online request sets the flag first, so it always skips the retry branch
                    // below and reaches the plain prompt, which clears the flag again.
                    if (isOnlinePin && pinRetryPending == false) {
                        pinRetryPending = true
                    }

                    // Retry branch, reached for an offline PIN while no retry is pending. It warns
                    // of a wrong PIN, naming the last attempt when pinTryCount is 1, and on a
                    // single display closes the present-card dialog. It then prompts, waits and
                    // returns the result without changing pinRetryPending.
                    if (pinRetryPending == false) {
                        val warning: String =
                            if (pinTryCount == 1) "Wrong Pin<br> Please Try Again !!!<br> Last Pin Attempt" else "Wrong Pin<br> Please Try Again !!!"
                        listener.OnNotification("", 0)
                        listener.OnWarning(warning)
                        cardInfo!!.pinType = if (!isOnlinePin) 2 else 1
                        // A single display shows the PinPadViewFragment under the tag that
                        // dismissPinDialog searches for; dual display goes through promptPin to
                        // the second screen and PinpadDialog.
                        if (ValorSDK.IS_DUAL_DISPLAY == false) {
                            dismissPresentation()
                            pinDialog = PinPadViewFragment(pinListener)
                            pinDialog!!.setArguments(pinArgs)
                            val fragmentManager = (context as FragmentActivity).supportFragmentManager
                            pinDialog!!.show(fragmentManager, "PinViewFragment")
                        } else {
                            promptPin(
                                transactionInfo,
                                cardInfo!!.pinType,
                                cardInfo!!.pan!!,
                                pinListener
                            )
                        }

                        // Blocks this callback until one of the pinListener methods signals. A
                        // code of -3 also raises the blocked warning before the dialog is closed
                        // and the Packet is handed back to the kernel.
                        pinResult!!.await()
                        if (pinResult!!.value!!.code == -3) {
                            listener.OnWarning("PIN Blocked !!!")
                        }

                        dismissPinDialog()
                        return pinResult!!.value!!
                    }

                    // Plain prompt path: clearing the flag means the next offline request is
                    // treated as a retry; only a result with code 1 sets it again.
                    pinRetryPending = false
                    if (ValorSDK.IS_DUAL_DISPLAY == false) {
                        pinDialog = PinPadViewFragment(pinListener)
                        pinDialog!!.setArguments(pinArgs)
                        val fragmentManager = (context as FragmentActivity).supportFragmentManager
                        pinDialog!!.show(fragmentManager, "PinViewFragment")
                    } else {
                        promptPin(
                            transactionInfo,
                            cardInfo!!.pinType,
                            cardInfo!!.pan!!,
                            pinListener
                        )
                    }

                    pinResult!!.await()
                    if (pinResult!!.value!!.code == 1) {
                        pinRetryPending = true
                    }

                    if (pinResult!!.value!!.code == -3) {
                        listener.OnWarning("PIN Blocked !!!")
                    }

                    dismissPinDialog()
                    return pinResult!!.value!!
                }
            }

            // Decides whether the kernel may continue once the card is presented. It returns false
            // in three cases: a chip card was swiped; a chip read failed below the limit, which
            // raises the counter and asks for re-insertion; or a chip read failed at the limit,
            // which asks for a swipe and sets isFallback when allowFallback is 1. Each case sets
            // fallbackPending except at the limit without fallback. Example with fallBackCount 1:
            // the first failure finds 1 >= 1 and goes straight to the swipe request.
            override fun confirm(chipReadFailed: Boolean, chipCardSwiped: Boolean): Boolean {
                if (chipCardSwiped) {
                    fallbackPending = true
                    listener.OnWarning("Please Use Chip Card")
                    return false
                } else if (chipReadFailed) {
                    val maxFallbackCount = transactionInfo.fallBackCount
                    if (fallbackCount >= maxFallbackCount) {
                        if (transactionInfo.allowFallback == 1) {
                            fallbackCount++
                            cardInfo!!.isFallback = true
                            if (ValorSDK.IS_DUAL_DISPLAY == true) {
                                // On dual display the same message also appears on the second
                                // screen's dialog, followed by its video.
                                PresentCardDialog.current.showInfoOnUiThread("Please Swipe The Card...!!!")
                            }
                            listener.OnWarning("Please Swipe The Card...!!!")
                            if (ValorSDK.IS_DUAL_DISPLAY == true) {
                                PresentCardDialog.current.showVideoOnUiThread()
                            }
                            fallbackPending = true
                            return false
                        } else {
                            if (ValorSDK.IS_DUAL_DISPLAY == true) {
                                PresentCardDialog.current.showInfoOnUiThread("Fallback Not Support !!!")
                            }
                            listener.OnWarning("Fallback Not Support !!!")
                            if (ValorSDK.IS_DUAL_DISPLAY == true) {
                                PresentCardDialog.current.showVideoOnUiThread()
                            }
                            fallbackPending = false
                            return false
                        }
                    } else {
                        fallbackCount++
                        if (ValorSDK.IS_DUAL_DISPLAY == true) {
                            PresentCardDialog.current
                                .showInfoOnUiThread("Chip Read Failed \n Re-Insert Card...!!!")
                        }
                        listener.OnWarning("Chip Read Failed \n Re-Insert Card...!!!")
                        if (ValorSDK.IS_DUAL_DISPLAY == true) {
                            PresentCardDialog.current.showVideoOnUiThread()
                        }
                        fallbackPending = true
                        return false
                    }
                }
                return true
            }

            // Copies what the reader found into cardInfo. It returns false only when an
            // entry-mode-3 read carries no track 2, which also asks for a new swipe and marks a
            // retry. The entry mode is taken from the card data only while cardInfo still holds 0,
            // so an earlier mode stays until showDone overwrites it.
            override fun checkInput(pan: String?): Boolean {
                val cardData: EmvSearchCallback = emvHelper.cardData
                if (cardInfo!!.posEntryMode == 0) {
                    cardInfo!!.posEntryMode = cardData.posEntryMode
                }
                if (cardInfo!!.posEntryMode == 3) {
                    cardInfo!!.isSignMandatory = true
                }
                if (cardData.posEntryMode == 3) {
                    val track2: String? = cardData.track2
                    if (StringUtils.isEmpty(track2)) {
                        listener.OnNotification("", 0)
                        listener.OnWarning("Swipe Card Again...!!!")
                        cardInfo!!.isSignMandatory = false
                        fallbackPending = true
                        return false
                    }
                }
                // Track 1 and the cardholder name both come from the tag-0x1 value. The name is
                // the second '^'-separated field, so 'A^B^C' gives 'B', and a value without '^' is
                // used whole.
                val track1Bytes: ByteArray? = cardData.tagData.getTagValue(0x1)
                cardInfo!!.track1 = if (track1Bytes == null) null else String(track1Bytes)
                cardInfo!!.track2 = cardData.track2
                // Expiry and service code are copied only for credit and debit; showMessage relies
                // on them for entry mode 3 in those modes.
                if (transactionInfo.tranMode == TransactionConstants.credit || transactionInfo.tranMode == TransactionConstants.debit) {
                    cardInfo!!.expiryDate = cardData.expiryDate
                    val serviceCodeBytes: ByteArray? = cardData.tagData.getTagValue(0x7)
                    cardInfo!!.serviceCode = if (serviceCodeBytes == null) null else String(serviceCodeBytes)
                }
                // The pan argument replaces any PAN set earlier, even with null.
                cardInfo!!.pan = pan
                DecimalFormat("#,##0.00")
                val nameBytes: ByteArray? = cardData.tagData.getTagValue(0x1)
                var nameOnCard: String? =
                    if (nameBytes == null) null else String(nameBytes)
                if (nameOnCard != null) {
                    try {
                        nameOnCard.contains("^")
                        val nameParts: Array<String> = nameOnCard.split("\\^".toRegex()).toTypedArray()
                        if (nameParts.size > 1) {
                            nameOnCard = nameParts.get(1)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                cardInfo!!.cardHolderName = nameOnCard
                return true
            }

            // Passes the candidate application names to the listener and returns its Int answer to
            // the kernel unchanged; a null array or a null name throws.
            override fun showMenu(appNames: Array<String?>?): Int {
                val appList: MutableList<String> = ArrayList()
                for (appName in appNames!!) {
                    appList.add(appName!!)
                }
                return listener.onAppSelection(appList)
            }

            // Every text from the kernel is shown as a warning and then restarts the read: with
            // type 3 for the tap-failed message and type 7 for anything else. As reader flags, 3
            // keeps bits 0x01 and 0x02, and 7 adds 0x04.
            override fun showText(message: String) {
                listener.OnNotification("", 0)
                listener.OnWarning(message)
                if (message.contains("Tap Failed..!<br>Try Insert/Swipe Card")) {
                    startTransaction(3, transactionInfo, listener)
                } else {
                    startTransaction(7, transactionInfo, listener)
                }
            }

            // Overwrites the entry mode with the one the parser now reports. Mode 3 requires a
            // signature, and mode 4 gets a processing notice.
            override fun showDone() {
                val cardData: EmvSearchCallback = emvHelper.cardData
                cardInfo!!.posEntryMode = cardData.posEntryMode

                if (cardInfo!!.posEntryMode == 3) {
                    cardInfo!!.isSignMandatory = true
                } else if (cardInfo!!.posEntryMode == 4) {
                    listener.OnNotification(
                        "Processing Transaction\n Please Wait...",
                        1
                    )
                }
            }

            override fun showFinish() {
                listener.Onprocess("Processing Reading \nPlease Wait...")
            }

            override fun dismiss() {
                listener.OnNotification("", 0)
                listener.OnWarning("Please see phone")
            }

            override fun showInsertCard() {
            }

            override fun onCancel() {
            }

            // The final result of a read. Manual payment methods skip all card handling and open
            // manual entry. Otherwise the order is: announce the read for modes 5 and 6; turn
            // error -501 into a retry; restart if a retry is pending; reset fallbackCount; run the
            // checks and any PIN prompt for entry mode 3; close the dialogs; then either finish
            // the card data and report Success, or release the parser and report Fail.
            override fun showMessage(success: Boolean, message: String, errorCode: Int) {
                if (transactionInfo.iPaymentMethod != Paymentmode().MANUAL_CP
                    && transactionInfo.iPaymentMethod != Paymentmode().MANUAL_CNP
                ) {
                    val cardReader =
                        NSDKModuleManagerImpl.getInstance().getModule("CARD_READER") as CardReader
                    if (cardInfo!!.posEntryMode == 6 || cardInfo!!.posEntryMode == 5) {
                        if (cardReadOk == false) {
                            if (ValorSDK.IS_DUAL_DISPLAY == true) {
                                BasePresentation.removeAllPresentations(context)
                            }
                            listener.OnWarning("Card Read Ok")
                        }
                    }

                    // Here swipe-only is chosen once fallbackCount reaches fallBackCount itself,
                    // whereas hideProgress waits until it exceeds fallBackCount.
                    if (!success && errorCode == -501) {
                        listener.OnNotification("", 0)
                        listener.OnWarning("Read Failed \n Please Try Again")
                        fallbackPending = true
                    }

                    // A restart for a pending retry returns without reporting anything; the
                    // listener hears from the next read instead.
                    if (fallbackPending) {
                        fallbackPending = false
                        if (transactionInfo.allowFallback == 1 && fallbackCount >= transactionInfo.fallBackCount) {
                            startTransaction(1, transactionInfo, listener)
                        } else {
                            startTransaction(emvTransType, transactionInfo, listener)
                        }
                        return
                    }

                    // Reached only when no retry is pending, so the counter starts again at 1 for
                    // the next card.
                    fallbackCount = 1
                    if (success) {
                        if (transactionInfo.tranMode == TransactionConstants.credit || transactionInfo.tranMode == TransactionConstants.debit) {
                            // For mode 3 in credit or debit, the expiry copied by checkInput is
                            // checked. An expired card releases the parser and fails before any
                            // PIN is asked.
                            if (cardInfo!!.posEntryMode == 3) {
                                if (ApplicationUtil().validateCustomExpiry(cardInfo!!.expiryDate) == false) {
                                    releaseEmvHelper(this@CardTransactionHandler)
                                    failTransaction("Card<br> Expired...!!!", listener)
                                    return
                                }
                            }
                        }

                        // Entry mode 3: credit and debit always require a signature, and also ask
                        // for a PIN when disablePin is 0, the service code's third character is 0,
                        // 5, 6 or 7, and pinRequired is 1. EBT food and cash always ask for a PIN.
                        // serviceCode must be non-null with at least three characters here.
                        // Example: '206' with pinRequired 1 asks for a PIN, while '201' does not.
                        if (transactionInfo.tranMode == TransactionConstants.credit || transactionInfo.tranMode == TransactionConstants.debit || transactionInfo.tranMode == TransactionConstants.ebtFood || transactionInfo.tranMode == TransactionConstants.ebtCash) {
                            if (cardInfo!!.posEntryMode == 3) {
                                var isCardPreset = false
                                if (transactionInfo.tranMode == TransactionConstants.credit || transactionInfo.tranMode == TransactionConstants.debit) {
                                    cardInfo!!.isSignMandatory = true
                                    if (transactionInfo.disablePin == 0) {
                                        // third digit of the service code: PIN requirement
                                        val serviceDigit = cardInfo!!.serviceCode!!.substring(2, 3)
                                        when (serviceDigit) {
                                            "0", "5", "6", "7" -> {
                                                if (transactionInfo.pinRequired == 1) {
                                                    isCardPreset = true
                                                } else {
                                                    cardInfo!!.isSignMandatory = true
                                                }
                                            }
                                        }
                                    }
                                }

                                if (transactionInfo.tranMode == TransactionConstants.ebtFood || transactionInfo.tranMode == TransactionConstants.ebtCash) {
                                    isCardPreset = true
                                }

                                if (isCardPreset) {
                                    val pinArgs = Bundle()
                                    pinArgs.putString("amount", transactionInfo.amount.toString())
                                    pinArgs.putInt("Processor", transactionInfo.processorIndex)
                                    pinArgs.putInt("PinTimeout", transactionInfo.pinInputTimeout)
                                    if (transactionInfo.tranMode == TransactionConstants.credit) {
                                        pinArgs.putInt("AllowBypass", 1)
                                    } else if (transactionInfo.tranMode == TransactionConstants.debit) {
                                        pinArgs.putInt("AllowBypass", transactionInfo.pinByPass)
                                    } else {
                                        pinArgs.putInt("AllowBypass", 0)
                                    }
                                    pinArgs.putString("Pan", cardInfo!!.pan)
                                    pinArgs.putInt("PinType", 1)
                                    pinArgs.putInt("TotalAmt", transactionInfo.amount)
                                    if (transactionInfo.totalamount > 0) {
                                        pinArgs.putInt("TotalAmt", transactionInfo.totalamount)
                                    }
                                    // Unlike readInput, this prompt acts only on -1, failing the
                                    // read as a user cancel; any other code lets the read continue
                                    // with whatever onData stored.
                                    pinResult = BlockingLatch<Packet>()

                                    if (ValorSDK.IS_DUAL_DISPLAY == false) {
                                        pinDialog = PinPadViewFragment(pinListener)
                                        pinDialog!!.setArguments(pinArgs)
                                        val fragmentManager =
                                            (context as FragmentActivity).supportFragmentManager
                                        pinDialog!!.show(fragmentManager, "PinViewFragment")
                                    } else {
                                        promptPin(transactionInfo, 1, cardInfo!!.pan!!, pinListener)
                                    }

                                    pinResult!!.await()
                                    dismissPinDialog()
                                    if (pinResult!!.value!!.code == -1) {
                                        failTransaction("User Cancel...!!!", listener)
                                        return
                                    }
                                }
                            }
                        }
                    }

                    // All dialogs are closed before the result handling, so Success or Fail
                    // reaches the listener after the screens are gone.
                    closeAllDialogs()

                    if (success) {
                        val posEntryMode = cardInfo!!.posEntryMode
                        if (posEntryMode == 4 || posEntryMode == 5 || posEntryMode == 6) {
                            // Entry modes 4, 5 and 6 need fillCardInfo to succeed. When it returns
                            // false, errmsg becomes the failure text, so it must be non-null then.
                            // A PIN bypass on modes 5 or 6 turns into a required signature.
                            if (!emvHelper.fillCardInfo(cardInfo!!, transactionInfo.processorIndex)) {
                                releaseEmvHelper(this@CardTransactionHandler)
                                failTransaction(cardInfo!!.errmsg!!, listener)
                                return
                            }
                            if (cardInfo!!.pinBypass) {
                                if (posEntryMode == 5 || posEntryMode == 6) {
                                    cardInfo!!.isSignMandatory = true
                                }
                            }
                        }

                        if (posEntryMode == 4) {
                            // second GENERATE AC for the chip card
                            val gacCallback = TransactionLogger(this@CardTransactionHandler)
                            if (!StringUtils.isEmpty(null)) {
                                val tlvs = TlvUtil.parse(BytesUtils.hexToBytes(null))
                                val issuerData = TlvUtil.TlvBuilder()
                                for (tlv in tlvs) {
                                    val tag = tlv.tag
                                    if (tag == 0x71 || tag == 0x72 || tag == 0x89 || tag == 0x8A || tag == 0x91) {
                                        issuerData.append(tag, tlv.value)
                                    }
                                }
                                BytesUtils.bcdToString(issuerData.toByteArray())
                            }
                            // Uses the current parser's data source, the same EmvL3 instance and a
                            // TransactionLogger for this handler. Modes 5 and 6 have no such step
                            // and release the parser at once.
                            val gacProcessor = emvHelper.dataSource
                            LoggerUtils.i("[NSDK EmvProcessor]-- Sencond Gac.")
                            val gacBuilder = TlvUtil.TlvBuilder()
                            gacBuilder.append(0x8A, "Z3".toByteArray())
                            val gacParams = HexUtil.bytesToHex(gacBuilder.toByteArray())
                            gacProcessor.logger.logInfo(
                                "BEmvProcessor",
                                "readCard",
                                String.format("[NSDK EmvProcessor]-- Gac params: " + gacParams)
                            )
                            val gacEmvL3: EmvL3 = EmvManager.getInstance().getEmvL3()
                            (gacEmvL3 as EmvL3Impl).completeTransaction(
                                false,
                                null,
                                SecondGacListener(gacProcessor, gacEmvL3, gacCallback)
                            )
                        } else if (posEntryMode == 5 || posEntryMode == 6) {
                            releaseEmvHelper(this@CardTransactionHandler)
                        }

                        // track2 must be non-null here. Padding example: 37 bytes leave 37 % 8 =
                        // 5, so three 0xFF bytes are added to reach 40; 40 bytes give padLength 8,
                        // which adds nothing.
                        if (cardInfo!!.track2!!.length > 0) {
                            // track 2 as hex of its characters, padded with 0xFF to whole 8-byte blocks
                            DecimalFormat("#,##0.00")
                            val track2: String = cardInfo!!.track2!!
                            val track2Chars: CharArray = track2.toCharArray()
                            val hexBuilder = StringBuilder()
                            // Each character becomes the hex of its character code, so '=' gives
                            // '3d' and '5' gives '35'.
                            for (ch in track2Chars) {
                                hexBuilder.append(Integer.toHexString(ch.code))
                            }
                            var clearData: ByteArray = HexUtil2.decodeHex(hexBuilder.toString())!!
                            val padLength = 8 - clearData.size % 8
                            if (padLength < 8) {
                                val padding = ByteArray(padLength)
                                Arrays.fill(padding, 0xFF.toByte())
                                val padded = ByteArray(clearData.size + padLength)
                                System.arraycopy(clearData, 0, padded, 0, clearData.size)
                                System.arraycopy(padding, 0, padded, clearData.size, padLength)
                                clearData = padded
                            }
                            var trackOut: String
                            try {
                                AppLogger().logDebug("Clear data ", "len " + clearData.size)
                                // If encryption throws, track2 ends up as an empty string instead
                                // of keeping the clear track.
                                val encryptedData: ByteArray = PinpadEncryptor().encryptData(clearData)!!
                                trackOut = ApplicationUtil().bytesToHex(encryptedData)
                                AppLogger().logDebug("Encrypt track2out = ", trackOut)
                            } catch (e: Exception) {
                                AppLogger().logDebug("EncTrack2", e.toString())
                                trackOut = ""
                            }
                            cardInfo!!.track2 = trackOut
                            val m_keyManager: KeyManager =
                                ServiceHelper.getInstance().getModuleManager().getModule("KEY_MANAGER") as KeyManager
                            val note: PINEntry =
                                ServiceHelper.getInstance().getModuleManager().getModule("PIN_ENTRY") as PINEntry
                            val crypto: Crypto =
                                ServiceHelper.getInstance().getModuleManager().getModule("CRYPTO") as Crypto
                            // The KSN of the DUKPT key with id 98 is read from the key manager and
                            // stored as hex beside the encrypted track. If reading fails, ksn is
                            // null, the !! below throws, the exception is logged and track2Ksn
                            // stays unset.
                            val dukkey = DUKPTKey()
                            var ksn: ByteArray?
                            try {
                                dukkey.setKeyID(98.toByte())
                                dukkey.setKeyType(KeyType.DES)
                                dukkey.setKeyUsage(KeyUsage.DUKPT)
                                ksn = m_keyManager.getKeyInfo(KeyInfoID.KSN, dukkey)
                                PinpadManager.logger.logInfo(
                                    "BPinpad",
                                    "getKsn",
                                    String.format(
                                        "[NSDK InternalPinpad]--get ksn(master key index = %d):%s",
                                        98,
                                        BytesUtils.bcdToString(ksn)
                                    )
                                )
                            } catch (e: NSDKException) {
                                PinpadManager.logger.logInfo(
                                    "BPinpad",
                                    "getKsn",
                                    String.format("[NSDK InternalPinpad]--get ksn failed.")
                                )
                                ksn = null
                            }
                            try {
                                cardInfo!!.track2Ksn = ApplicationUtil().bytesToHex(ksn!!)
                                AppLogger().logDebug("StratTran", "track2Ksn " + cardInfo!!.track2Ksn)
                            } catch (se: java.lang.Exception) {
                                AppLogger().logDebug("StratTran", "track2Ksn Expection $se")
                            }
                        }

                        // Masks only PANs longer than 12 characters. Example: a 16-digit PAN gives
                        // maskEnd 12 and maskLength 6, so '1234567890123456' becomes
                        // '123456******3456'. For shorter PANs, maskedPan is left as it was.
                        try {
                            if (cardInfo!!.pan != null && cardInfo!!.pan!!.length > 12) {
                                // keep the first six and the last four digits
                                DecimalFormat("#,##0.00")
                                var maskString: String? = cardInfo!!.pan
                                var maskEnd = cardInfo!!.pan!!.length - 4
                                if (maskString != null) {
                                    try {
                                        if (maskString != "") {
                                            if (maskEnd > maskString.length) {
                                                maskEnd = maskString.length
                                            }
                                            if (6 <= maskEnd) {
                                                val maskLength = maskEnd - 6
                                                if (maskLength != 0) {
                                                    val mask = StringBuilder(maskLength)
                                                    for (i in 0 until maskLength) {
                                                        mask.append('*')
                                                    }
                                                    val start1 = maskString.substring(0, 6)
                                                    val mask1 = mask.toString()
                                                    val end1 = maskString.substring(maskLength + 6)
                                                    maskString = start1 + mask1 + end1
                                                }
                                            } else {
                                                maskString = ""
                                            }
                                        } else {
                                            maskString = ""
                                        }
                                    } catch (e: java.lang.Exception) {
                                        maskString = ""
                                    }
                                } else {
                                    maskString = ""
                                }
                                cardInfo!!.maskedPan = maskString
                            }
                        } catch (se: java.lang.Exception) {
                            AppLogger().logDebug("StratTran", "maskedPan Expection $se")
                        }
                        try {
                            // The clear PAN is blanked before Success, while maskedPan keeps the
                            // masked form.
                            cardInfo!!.pan = ""
                        } catch (se: java.lang.Exception) {
                            AppLogger().logDebug("StratTran", "cardInfo Data $se")
                        }
                        DecimalFormat("#,##0.00")
                        try {
                            ValorSDK.merchantFaceLay = 0
                            ValorSDK.customerFaceLay = 0
                            ValorSDK.pinpadLay = 0
                            ValorSDK.merchantUIListener = null
                            ValorSDK.customerUIListener = null
                            ValorSDK.pinpadUIListener = null
                        } catch (e: Exception) {
                            AppLogger().logDebug("initializeCustomLayout", e.toString())
                        }
                        listener.Success(cardInfo!!)
                    } else {
                        // Failures release the parser first, then map -503 to a read timeout and
                        // -502 to a cancel; any other code reports the kernel's own message.
                        releaseEmvHelper(this@CardTransactionHandler)
                        if (errorCode == -503) {
                            failTransaction("Card Read Timeout", listener)
                            return
                        }
                        if (errorCode == -502) {
                            failTransaction("Transaction Cancelled", listener)
                            return
                        }
                        failTransaction(message, listener)
                    }
                    return
                }
                // Manual payment methods open manual entry with a ManualCardResultHandler and
                // dismiss the present-card dialog.
                val manualResult = ManualCardResultHandler(transactionInfo, listener)
                startManualTransaction(ValorSDK.context!!, transactionInfo, manualResult)
                presentation.dismiss()
            }
        }
        val processor = emvHelper.dataSource
        processor.logger.logInfo(
            "BEmvProcessor",
            "readCard",
            String.format(
                "[NSDK EmvProcessor]-- Start to read card[%s].",
                launchParams
            )
        )
        // terminal data for the read
        val trb = TlvUtil.TlvBuilder()
        // 9F02 carries the amount as 12 digits packed into six bytes, and 9C carries the type
        // chosen above. Only type 0x09 also sends the cashback in 9F03, in the same format.
        trb.append(0x9F02, HexUtil.hexToBytes(String.format(Locale.getDefault(), "%012d", launchParams.amount)))
        when (launchParams.entryMode) {
            0x00 -> {
                trb.append(0x9C, byteArrayOf(0x00))
            }
            0x09 -> {
                val amt = String.format(Locale.getDefault(), "%012d", launchParams.otherAmount)
                trb.append(0x9C, byteArrayOf(9))
                trb.append(0x9F03, HexUtil.hexToBytes(amt))
            }
            0x20 -> {
                trb.append(0x9C, byteArrayOf(0x20))
            }
            0x30 -> {
                trb.append(0x9C, byteArrayOf(0x30))
            }
            else -> {
                return
            }
        }
        // Date as yyMMdd and time as HHmmss, each packed into three bytes and read from the device
        // clock.
        trb.append(0x9A, HexUtil.hexToBytes(
            SimpleDateFormat("yyMMdd", Locale.getDefault()).format(Date())
        ))
        trb.append(0x9F21, HexUtil.hexToBytes(
            SimpleDateFormat("HHmmss", Locale.getDefault()).format(Date())
        ))
        if (launchParams.forceOnline) {
            trb.append(0x1F8126, byteArrayOf(0x01))
        } else {
            trb.append(0x1F8126, byteArrayOf(0x00))
        }
        trb.append(0x1F8122, byteArrayOf(0x00.toByte(), 0x9F.toByte(), 0x00.toByte()))
        trb.append(0x1F8127, byteArrayOf(0x01))
        trb.append(0x1F8164, byteArrayOf(0xC0.toByte()))
        if (launchParams.finished) {
            trb.append(0x1F8125, byteArrayOf(0x01))
        }

        val tlvData = trb.toByteArray()
        val l: EmvL3 =
            EmvManager.getInstance().getEmvL3()

        // reader mode flags from the transaction type bits
        val transType = launchParams.emvTransactionType
        // The resulting flag equals the low four bits of emvTransType: 7 gives 0x07, 3 gives 0x03
        // and 1 gives 0x01, and higher bits are dropped.
        if (transType and 0x08 != 0) {
            readerFlags = 0x08
        }
        if (transType and 0x01 != 0) {
            readerFlags = readerFlags or 0x01
        }
        if (transType and 0x02 != 0) {
            readerFlags = readerFlags or 0x02
        }
        val flag: Byte = (if (transType and 0x04 != 0) readerFlags or 0x04 else readerFlags).toByte()
        val timeout = transactionInfo.cardReadTimeout
        // The present-card screen shows while the reader waits; its buttons cancel the read or turn it to manual entry.
        (context as? FragmentActivity)?.let { activity ->
            presentation.resultListener = PresentCardResultListener(transactionInfo, this, activity)
            presentation.cardReadListener = listener
            presentation.arguments = Bundle().apply { putInt("tranMode", transactionInfo.tranMode); putSerializable("Obj", transactionInfo) }
            // Skipped when the dialog is already added, so a restart reuses the dialog already on
            // screen.
            if (!presentation.isAdded) presentation.show(activity.supportFragmentManager, "PresentCardFragment")
        }
        // EmvProcessor receives the data source, the kernel, the parser, the transaction and the
        // PaymentCallback above, and performTransaction reports to it.
        val empProcessorCallback = EmvProcessor(processor, l, emvHelper, transactionInfo, callback)
        (l as EmvL3Impl).performTransaction(flag, timeout, tlvData, empProcessorCallback)
    }

    companion object {

        /**
         * Releases under the same lock as cancelEmv and terminateTransaction. showMessage calls it
         * on every failure and right after entry modes 5 and 6.
         */
        fun releaseEmvHelper(handler: CardTransactionHandler) {
            synchronized(handler.emvHelper) {
                handler.emvHelper.release()
            }
        }

        /**
         * Hides the shared insert and tap layouts of PresentCardDialogFragment. On dual display it
         * plays the swipe-only video both on the handler's dialog and on the second screen.
         */
        private fun hideCardViews(handler: CardTransactionHandler) {
            val p = handler.presentation
            try {
                PresentCardDialogFragment.insetCardLayout?.visibility = View.INVISIBLE
                PresentCardDialogFragment.tapCardLayout?.visibility = View.INVISIBLE
                if (ValorSDK.IS_DUAL_DISPLAY) {
                    p.playVideo("android.resource://${ValorSDK.context!!.packageName}/${R.raw.ebt_swipe_only}")
                    PresentCardDialog.current.playVideo("android.resource://${ValorSDK.context!!.packageName}/${R.raw.ebt_swipe_only}")
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * Prepares the second-screen view for PIN entry, then always shows PinpadDialog. On dual
         * display, a custom pinpad layout id replaces the default view, and the inflated root is
         * passed to pinpadUIListener. If inflation fails or no id is set, the default view shows
         * msg, a Cancel button and the PIN video.
         */
        private fun showPinDialog(
            handler: CardTransactionHandler,
            msg: String,
            transactionInfo: TransactionInfo,
            pinType: Int,
            pan: String,
            pinListener: TransactionCallback
        ) {
            val p = handler.presentation
            try {
                if (ValorSDK.IS_DUAL_DISPLAY) {
                    p.displayBinding = p.mFragmentPresentCardViewBinding.layoutDisplay2
                    if (ValorSDK.pinpadLay > 0) {
                        try {
                            p.mFragmentPresentCardViewBinding.customLay.removeAllViews()
                            p.mFragmentPresentCardViewBinding.customLay.addView(LayoutInflater.from(p.context).inflate(ValorSDK.pinpadLay, null))
                            p.mFragmentPresentCardViewBinding.defaultLay.visibility = View.GONE
                            p.mFragmentPresentCardViewBinding.customLay.visibility = View.VISIBLE
                            if (ValorSDK.pinpadUIListener != null)
                                ValorSDK.pinpadUIListener!!.onPinpadUIUpdate(p.mFragmentPresentCardViewBinding.root)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            p.displayBinding!!.root.visibility = View.VISIBLE
                            p.displayBinding!!.dashLyt.visibility = View.GONE
                            p.displayBinding!!.btnNo.visibility = View.VISIBLE
                            p.displayBinding!!.tvDesc.text = msg
                            p.displayBinding!!.btnNoTxt.text = "Cancel"
                            p.displayBinding!!.btnYes.visibility = View.GONE
                            p.playVideo("android.resource://" + ValorSDK.context!!.packageName + "/" + R.raw.enter_pin)
                        }

                    } else {
                        p.displayBinding!!.root.visibility = View.VISIBLE
                        p.displayBinding!!.dashLyt.visibility = View.GONE
                        p.displayBinding!!.btnNo.visibility = View.VISIBLE
                        p.displayBinding!!.tvDesc.text = msg
                        p.displayBinding!!.btnNoTxt.text = "Cancel"
                        p.displayBinding!!.btnYes.visibility = View.GONE
                        p.playVideo("android.resource://" + ValorSDK.context!!.packageName + "/" + R.raw.enter_pin)
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            PinpadDialog(ValorSDK.context!!, transactionInfo, pinType, pan, pinListener).show()
        }
    }
}
