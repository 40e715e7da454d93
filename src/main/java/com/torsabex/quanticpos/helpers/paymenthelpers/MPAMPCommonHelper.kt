/*
 * Drives customer prompts and back-office calls on AMP payment terminals, choosing for each call
 * the helper that matches the gateway's ccTerminalType of WLAN, USB or CLOUD. For the cash/card
 * and tip prompts, an HTML page is built and stored in the request's htmlStr, a loader is shown
 * whose cancel clears the terminal screen, and the helper's capture-survey command returns the
 * customer's choice as a "Payload" string. That string is mapped to a button type or a tip amount.
 * The tip-and-signature flow chains the tip prompt with a signature capture, starting the second
 * only after the first has answered. Amounts are read from shared state in MPAddOrderManager and
 * MPPaymentManager when each prompt is built or answered, and every result arrives only by
 * callback.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.cds.MPCDSManager
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.dialogs.loader.MPLoaderView
import com.torsabex.quanticpos.helpers.MPCCGatewayTerminalType
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPaymentButtonType
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.MPPaymentHelper
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.cbmodels.CBPredefinedTips
import com.torsabex.quanticpos.views.MPOrderScreen
import com.torsabex.quanticpos.views.home.MPOrderFragment

/**
 * Holds no state of its own: each method reads shared managers, sets fields on the request object
 * it is given, and hands results back through callbacks on only the paths noted below.
 */
object MPAMPCommonHelper {
    /**
     * Shows a pay-by cash-or-card page on the terminal and reports which button was pressed. The
     * callback runs at most once: CASH when the payload is exactly "cash", and CREDITCARD for any
     * other string. With a null payload it never runs, and on an error only a dialog is shown, so
     * the caller gets no answer. A terminal type other than WLAN, USB or CLOUD sets htmlStr and
     * does nothing else.
     */
    fun createCommonCashCardPromptForAMP(
        payRequestObject: MPPaymentRequestObject,
        callback: (MPPaymentButtonType) -> Unit
    ) {
        // The page must sit in htmlStr before the capture-survey command goes out, because the
        // same request object is passed to that command. The amounts on the page are fixed from
        // the check balance at this moment.
        val htmlData = createAMPCashCardHtmlData()
        payRequestObject.htmlStr = htmlData

        // WLAN terminals go through MPAMPAgentHelper for the loader cancel and for the survey
        // command.
        if (payRequestObject.gateway?.ccTerminalType == MPCCGatewayTerminalType.WLAN.rawValue) {


            // The label is appended to the loader text. The result is the please-select string, a
            // space, this label and "...".
            var terminalName = localizedString(R.string.terminal)

            if (MPPaymentGatewayManager.isTerminalTypeAPIO(null)) {
                terminalName = localizedString(R.string.terminal)
            }
            // The loader is shown before the survey command is sent. Cancelling it sends a
            // clear-screen command, and when that command answers, whatever the answer, the same
            // helper's stopCallingCaptureResult flag is set to true.
            QMessage.showLoader(localizedString(R.string.please_select_payment_option_on) + " " + terminalName + "...", object : MPLoaderView.LoaderListener {
                override fun onCancel() {
                    MPAMPAgentHelper.callClearScreenCommand(payRequestObject) { _, _ ->
                        MPAMPAgentHelper.stopCallingCaptureResult = true
                    }
                }
            })

            // The command answers with a map and an error, and only the map's "Payload" entry is
            // read. This method does not hide the loader; receivePaymentClickFromAMP hides it.
            MPAMPAgentHelper.callCaptureSurveyCommand(payRequestObject) { data, error ->

                if (error == null && data != null) {

                    val payLoad = data.get("Payload")

                    if (payLoad != null) {

                        // The cast throws if the payload is not a String. Only the exact value
                        // "cash" selects cash, so "card", an empty string or any other text is
                        // treated as card.
                        if (payLoad as String == "cash") {
                            callback(MPPaymentButtonType.CASH)
                        } else {
                            callback(MPPaymentButtonType.CREDITCARD)
                        }
                    }
                } else {
                    // On failure the callback is not called. The dialog uses the error's
                    // displayMessage, or a fixed text when there is no error object or it has no
                    // message.
                    MPDialogManager.showSmallMessageDialog(
                        message = error?.displayMessage ?: "Cash Card Response Failed"
                    )
                }
            }
        } else if (payRequestObject.gateway?.ccTerminalType == MPCCGatewayTerminalType.USB.rawValue) {
            // USB terminals take the same steps through MPAMPSerialHelper, and a cancel sets that
            // helper's own stopCallingCaptureResult flag.
            var terminalName = localizedString(R.string.terminal)

            if (MPPaymentGatewayManager.isTerminalTypeAPIO(null)) {
                terminalName = localizedString(R.string.terminal)
            }

            QMessage.showLoader(localizedString(R.string.please_select_payment_option_on) + " " + terminalName + "...", object : MPLoaderView.LoaderListener {
                override fun onCancel() {

                    MPAMPSerialHelper.callClearScreenCommand(payRequestObject) { _, _ ->
                        MPAMPSerialHelper.stopCallingCaptureResult = true
                    }
                }
            })

            // The payload is mapped exactly as in the WLAN branch: "cash" gives CASH and anything
            // else gives CREDITCARD.
            MPAMPSerialHelper.callCaptureSurveyCommand(payRequestObject) { data, error ->
                if (error == null && data != null) {
                    val payLoad = data.get("Payload")
                    if (payLoad != null) {
                        if (payLoad as String == "cash") {
                            callback(MPPaymentButtonType.CASH)
                        } else {
                            callback(MPPaymentButtonType.CREDITCARD)
                        }
                    }
                } else {
                    MPDialogManager.showSmallMessageDialog(
                        message = error?.displayMessage ?: "Cash Card Response Failed"
                    )
                }
            }
        } else if (payRequestObject.gateway?.ccTerminalType == MPCCGatewayTerminalType.CLOUD.rawValue) {
            // CLOUD terminals take the same steps through MPAMPHelper, with its own clear-screen
            // command and stopCallingCaptureResult flag.
            var terminalName = localizedString(R.string.terminal)

            if (MPPaymentGatewayManager.isTerminalTypeAPIO(null)) {
                terminalName = localizedString(R.string.terminal)
            }

            QMessage.showLoader(localizedString(R.string.please_select_payment_option_on) + " " + terminalName + "...", object : MPLoaderView.LoaderListener {
                override fun onCancel() {

                    MPAMPHelper.callClearScreenCommand(payRequestObject) { _, _ ->
                        MPAMPHelper.stopCallingCaptureResult = true
                    }
                }
            })

            MPAMPHelper.callCaptureSurveyCommand(payRequestObject) { data, error ->
                if (error == null && data != null) {
                    val payLoad = data.get("Payload")
                    if (payLoad != null) {
                        if (payLoad as String == "cash") {
                            callback(MPPaymentButtonType.CASH)
                        } else {
                            callback(MPPaymentButtonType.CREDITCARD)
                        }
                    }
                } else {
                    MPDialogManager.showSmallMessageDialog(
                        message = error?.displayMessage ?: "Cash Card Response Failed"
                    )
                }
            }
        }
    }
    /**
     * Shows a tip page on the terminal and reports the chosen tip amount. The predefined tips for
     * the current location are loaded once and used twice: first to build the page's radio
     * buttons, then to map the returned tip ID back to an amount. Whenever a payload arrives, the
     * callback gets true and the amount. With no payload it is not called, and on an error only a
     * dialog is shown.
     */
    fun createCommonPreTipRequestForAMP(
        payRequestObject: MPPaymentRequestObject,
        callback: (Boolean, Double) -> Unit
    ) {
        // The list may be null. In that case the page has no predefined buttons, and every payload
        // falls through to its converted numeric value.
        val predefinedTipsDataArray =
            CouchbaseDBHelper.getPredefinedTipsForLocation(MPLocationManager.locationID)

        // The total printed on the page is totalAmountForTip, which the caller must set first.
        // Percentage tips below are not computed from this total.
        val htmlData = createAMPTipRequestHtmlData(
            totalAmount = payRequestObject.totalAmountForTip,
            preDefinedTip = predefinedTipsDataArray
        )
        payRequestObject.htmlStr = htmlData

        // WLAN terminals use MPAMPAgentHelper for the survey command and for the clear-screen
        // command on cancel.
        if (payRequestObject.gateway?.ccTerminalType == MPCCGatewayTerminalType.WLAN.rawValue) {
            var terminalName = localizedString(R.string.terminal)

            if (MPPaymentGatewayManager.isTerminalTypeAPIO(null)) {
                terminalName = localizedString(R.string.terminal)
            }

            // The loader appears 100 ms later on the main thread, while the capture command below
            // is sent at once without waiting for it. Cancelling the loader clears the terminal
            // screen and then sets stopCallingCaptureResult.
            Handler(Looper.getMainLooper()).postDelayed({

                QMessage.showLoader(localizedString(R.string.processing_tip_on) + " " + terminalName, object : MPLoaderView.LoaderListener {
                    override fun onCancel() {

                        MPAMPAgentHelper.callClearScreenCommand(payRequestObject) { _, _ ->
                            MPAMPAgentHelper.stopCallingCaptureResult = true
                        }
                    }
                })
            }, 100)

            // Only the "Payload" entry of the answer map is used. The cast below throws if that
            // entry is not a String.
            MPAMPAgentHelper.callCaptureSurveyCommand(payRequestObject) { data, error ->
                if (error == null && data != null) {
                    val payLoad = data.get("Payload")
                    if (payLoad != null) {
                        // Payload is a predefined tip ID, a custom amount or "none"
                        val selectedTip = payLoad as String
                        var tipAmount = 0.0
                        // The tip starts as the payload converted to a number, or 0.0 when the
                        // conversion gives null. This value stands only when the payload matches
                        // no predefined tip ID, or when a match has no current check to price
                        // against.
                        tipAmount = selectedTip.fromAnyToDouble() ?: 0.0

                        // Tip IDs are compared with the payload as plain strings. If several tips
                        // share an ID, the first one is used.
                        val tempArray = predefinedTipsDataArray?.filter {
                            it.tipsID == selectedTip
                        }

                        if (tempArray?.isNotEmpty() == true) {

                            val tipDict = tempArray.firstOrNull()

                            var currentPayAmount: Double

                            // The base for a percentage tip is the amount at the top of the pay
                            // screen. When that amount is zero, negative or NaN, the check balance
                            // is used instead. Example: a top amount of 0.0 and a balance of 42.00
                            // give a base of 42.00.
                            currentPayAmount = MPPaymentManager.payScreenTopViewAmount
                            if (!(currentPayAmount > 0.0)) {
                                currentPayAmount = MPAddOrderManager.currentCheckBalance
                            }

                            // With no current check, the matched tip is ignored and the converted
                            // payload value is kept.
                            val newCalculationObj = MPAddOrderManager.currentCheck
                            newCalculationObj?.let {

                                // The percentage is applied to whatever
                                // getCalculatedAmountWithoutTax returns for the check and the pay
                                // amount, not to the total shown on the page.
                                val calculatedAmount =
                                    MPCommonFunctions.getCalculatedAmountWithoutTax(
                                        newCalculationObj,
                                        currentPayAmount
                                    )

                                // An AMT tip uses its value as a fixed amount, or 0.0 if the value
                                // is null. A PCT tip takes that percent of the base, rounded to
                                // two decimals. Example: a base of 50.00 and a value of 18 give
                                // 9.00. Any other type keeps the converted payload.
                                when (tipDict?.tipType) {
                                    "AMT" -> {
                                        tipAmount = tipDict?.value ?: 0.0
                                    }
                                    "PCT" -> {
                                        tipAmount = (calculatedAmount * (tipDict?.value
                                            ?: 0.0)) / 100
                                        tipAmount = tipAmount.roundTo2Decimal()
                                    }
                                    else -> {
                                    }
                                }
                            }
                        }
                        // The first argument is always true here. For "none" or a blank custom
                        // entry, the amount is whatever the conversion gave, or 0.0.
                        callback(true, tipAmount)
                    }
                } else {
                    // On failure the callback is not called, and the dialog falls back to a fixed
                    // text when the error has no message.
                    MPDialogManager.showSmallMessageDialog(
                        message = error?.displayMessage ?: "Tip Response Failed"
                    )
                }
            }
        } else if (payRequestObject.gateway?.ccTerminalType == MPCCGatewayTerminalType.USB.rawValue) {

            // USB terminals run the same flow through MPAMPSerialHelper. The loader delay, tip
            // matching and pricing are the same as in the WLAN branch.
            var terminalName = localizedString(R.string.terminal)

            if (MPPaymentGatewayManager.isTerminalTypeAPIO(null)) {
                terminalName = localizedString(R.string.terminal)
            }

            Handler(Looper.getMainLooper()).postDelayed({

                QMessage.showLoader(localizedString(R.string.processing_tip_on) + " " + terminalName, object : MPLoaderView.LoaderListener {
                    override fun onCancel() {
                        MPAMPSerialHelper.callClearScreenCommand(payRequestObject) { _, _ ->
                            MPAMPSerialHelper.stopCallingCaptureResult = true
                        }
                    }
                })
            }, 100)

            // The payload is matched and priced exactly as above: a predefined ID is priced by AMT
            // or PCT, and anything else keeps its converted value.
            MPAMPSerialHelper.callCaptureSurveyCommand(payRequestObject) { data, error ->

                if (error == null && data != null) {

                    val payLoad = data.get("Payload")
                    if (payLoad != null) {
                        // Payload is a predefined tip ID, a custom amount or "none"
                        val selectedTip = payLoad as String
                        var tipAmount = 0.0

                        tipAmount = selectedTip.fromAnyToDouble() ?: 0.0

                        val tempArray = predefinedTipsDataArray?.filter {
                            it.tipsID == selectedTip
                        }

                        if (tempArray?.isNotEmpty() == true) {

                            val tipDict = tempArray.firstOrNull()

                            // Same base rule: the top-of-screen amount if it is positive,
                            // otherwise the check balance.
                            var currentPayAmount = MPPaymentManager.payScreenTopViewAmount
                            if (!(currentPayAmount > 0.0)) {
                                currentPayAmount = MPAddOrderManager.currentCheckBalance
                            }

                            val newCalculationObj = MPAddOrderManager.currentCheck
                            newCalculationObj?.let {

                                val calculatedAmount =
                                    MPCommonFunctions.getCalculatedAmountWithoutTax(
                                        newCalculationObj,
                                        currentPayAmount
                                    )
                                when (tipDict?.tipType) {
                                    "AMT" -> {
                                        tipAmount = tipDict?.value ?: 0.0
                                    }
                                    "PCT" -> {
                                        // PCT example: a base of 45.50 and a value of 20 give 9.10
                                        // after rounding.
                                        var amount =
                                            (calculatedAmount * (tipDict?.value ?: 0.0)) / 100
                                        amount = amount.roundTo2Decimal()
                                        tipAmount = amount
                                    }
                                    else -> {

                                    }
                                }
                            }
                        }
                        callback(true, tipAmount)
                    }
                } else {
                    MPDialogManager.showSmallMessageDialog(
                        message = error?.displayMessage ?: "Tip Response Failed"
                    )
                }
            }
        } else if (payRequestObject.gateway?.ccTerminalType == MPCCGatewayTerminalType.CLOUD.rawValue) {

            // CLOUD terminals run the same flow through MPAMPHelper, including the 100 ms delayed
            // loader and its cancel handling.
            var terminalName = localizedString(R.string.terminal)

            if (MPPaymentGatewayManager.isTerminalTypeAPIO(null)) {
                terminalName = localizedString(R.string.terminal)
            }

            Handler(Looper.getMainLooper()).postDelayed({

                QMessage.showLoader(localizedString(R.string.processing_tip_on) + " " + terminalName, object : MPLoaderView.LoaderListener {
                    override fun onCancel() {
                        MPAMPHelper.callClearScreenCommand(payRequestObject) { _, _ ->
                            MPAMPHelper.stopCallingCaptureResult = true
                        }
                    }
                })
            }, 100)

            // The tip is resolved the same way as in the other two branches before the callback
            // receives true and the amount.
            MPAMPHelper.callCaptureSurveyCommand(payRequestObject) { data, error ->

                if (error == null && data != null) {

                    val payLoad = data.get("Payload")
                    if (payLoad != null) {
                        // Payload is a predefined tip ID, a custom amount or "none"
                        val selectedTip = payLoad as String
                        var tipAmount = 0.0

                        tipAmount = selectedTip.fromAnyToDouble() ?: 0.0

                        val tempArray = predefinedTipsDataArray?.filter {
                            it.tipsID == selectedTip
                        }

                        if (tempArray?.isNotEmpty() == true) {

                            val tipDict = tempArray.firstOrNull()

                            var currentPayAmount =
                                MPPaymentManager.payScreenTopViewAmount
                            if (!(currentPayAmount > 0.0)) {
                                currentPayAmount = MPAddOrderManager.currentCheckBalance
                            }

                            val newCalculationObj = MPAddOrderManager.currentCheck
                            newCalculationObj?.let {

                                val calculatedAmount =
                                    MPCommonFunctions.getCalculatedAmountWithoutTax(
                                        newCalculationObj,
                                        currentPayAmount
                                    )
                                // The same AMT/PCT choice applies. If the check is missing or the
                                // type is unknown, the converted payload stays as the tip.
                                when (tipDict?.tipType) {
                                    "AMT" -> {
                                        tipAmount = tipDict?.value ?: 0.0
                                    }
                                    "PCT" -> {
                                        var amount =
                                            (calculatedAmount * (tipDict?.value ?: 0.0)) / 100
                                        amount = amount.roundTo2Decimal()
                                        tipAmount = amount
                                    }
                                    else -> {

                                    }
                                }
                            }
                        }
                        callback(true, tipAmount)
                    }
                } else {
                    MPDialogManager.showSmallMessageDialog(
                        message = error?.displayMessage ?: "Tip Response Failed"
                    )
                }
            }
        }
    }
    /**
     * Runs the tip prompt and then, when enabled, a signature capture, and reports both results.
     * Signature capture is on unless the configuration key enableSignatureOnCDS holds a value
     * other than 1; the default is 1. Each time the callback runs it gets true, the tip amount
     * (null when no tip was prompted) and the signature text. The signature text is empty when
     * capture is off, failed or returned nothing.
     */
    fun createCommonTipSignaturePromptOnAMP(
        payRequestObject: MPPaymentRequestObject,
        model: MPTransactionObject,
        callback: (Boolean, Double?, String) -> Unit
    ) {
        var tipAmount: Double? = null
        val enableSignature =
            MPConfigurationManager.getConfigurationIntValueForKey(
                "enableSignatureOnCDS",
                1
            ) == 1
        var inNeedTipObj = model.transaction

        // For a tip-add transaction the tip belongs to its parent payment. The PAY transaction
        // whose ID equals parentTransactionID is therefore looked up. If the transaction list is
        // null, the tip-add transaction itself stays the target. If no PAY entry matches, the
        // target becomes null, and only the signature step can run.
        if (model.transaction?.transactionType == MPTransactionType.TIPADD.rawValue) {
            if (model.currentPayment?.transactionList != null) {
                inNeedTipObj = model.currentPayment?.transactionList?.firstOrNull {
                    it.transactionID == model.transaction!!.parentTransactionID &&
                            it.transactionType == MPTransactionType.PAY.rawValue

                }
            }
        }

        // The tip is prompted only when tipping on the signature pad is enabled and the
        // transaction has no tip yet. With no transaction to check, no tip is prompted.
        if (
            MPCommonFunctions.disableTipOnSignaturePad == 0 &&
            inNeedTipObj != null &&
            (MPPaymentManager.getTipTransactions(
                model.currentPayment?.transactionList,
                inNeedTipObj.transactionID
            ) == null)
        ) {
            // The tip page shows the paid amount of the transaction being tipped, or 0.0 when that
            // amount is missing. Example: a 25.00 payment shows a total of 25.00.
            payRequestObject.totalAmountForTip = inNeedTipObj.paidAmount ?: 0.0

            // The signature is requested only inside the tip answer, so the two pages never
            // overlap on the terminal. If the tip step never answers, the callback never runs
            // either.
            createCommonPreTipRequestForAMP(payRequestObject) { _, tipAmountResponse ->

                tipAmount = tipAmountResponse

                if (enableSignature) {
                    // The signature step's own success flag is dropped. A failed capture still
                    // reports true here, with an empty signature.
                    createCommonSignatureRequestForAMP(payRequestObject) { _, tipImage ->
                        callback(true, tipAmount, tipImage)
                    }
                } else {
                    callback(true, tipAmount, "")
                }
            }
        } else {
            // On this path tipAmount is still null, which tells the caller that no tip was asked
            // for.
            if (enableSignature) {
                // No Tip required to send only signature for AMP
                createCommonSignatureRequestForAMP(payRequestObject) { _, tipImage ->
                    callback(true, tipAmount, tipImage)
                }
            } else {
                callback(true, tipAmount, "")
            }
        }
    }
    /**
     * Sends the capture-signature command to the helper for the terminal type. The callback gets
     * true and the payload string when a payload arrives; an empty payload gives "". A null
     * payload gives false and "", and an error gives false and "" after a dialog. For a terminal
     * type outside the three, nothing is sent and the callback never runs.
     */
    private fun createCommonSignatureRequestForAMP(
        payRequestObject: MPPaymentRequestObject,
        callback: (Boolean, String) -> Unit
    ) {
        if (payRequestObject.gateway?.ccTerminalType == MPCCGatewayTerminalType.WLAN.rawValue) {

            // Three seconds after the command is sent, the customer display shows its processing
            // loader. The delay is not tied to the command's answer, so the loader is shown even
            // when the signature has already come back.
            Handler(Looper.getMainLooper()).postDelayed({

                MPCDSManager.showProcessingTipSignatureLoaderWithDelay()
            }, 3000)

            // Only the "Payload" entry is read, and the cast below throws if it is not a String.
            MPAMPAgentHelper.callCaptureSignatureCommand(payRequestObject) { data, error ->

                if (error == null && data != null) {
                    val payLoad = data.get("Payload")

                    if (payLoad != null) {
                        var tipSignature = ""
                        tipSignature = if ((payLoad as String).isNotEmpty()) payLoad else ""
                        callback(true, tipSignature)
                    } else {
                        callback(false, "")
                    }
                } else {
                    MPDialogManager.showSmallMessageDialog(
                        message = error?.displayMessage ?: "Tip Signature Failed"
                    )
                    callback(false, "")
                }
            }
        } else if (payRequestObject.gateway?.ccTerminalType == MPCCGatewayTerminalType.USB.rawValue) {
            // USB terminals capture the signature through MPAMPSerialHelper, with the same 3
            // second loader and the same callback results.
            Handler(Looper.getMainLooper()).postDelayed({
                MPCDSManager.showProcessingTipSignatureLoaderWithDelay()
            }, 3000)
            MPAMPSerialHelper.callCaptureSignatureCommand(payRequestObject) { data, error ->

                if (error == null && data != null) {
                    val payLoad = data.get("Payload")

                    if (payLoad != null) {
                        var tipSignature = ""
                        tipSignature = if ((payLoad as String).isNotEmpty()) payLoad else ""
                        callback(true, tipSignature)
                    } else {
                        callback(false, "")
                    }
                } else {
                    MPDialogManager.showSmallMessageDialog(
                        message = error?.displayMessage ?: "Tip Signature Failed"
                    )
                    callback(false, "")
                }
            }
        } else if (payRequestObject.gateway?.ccTerminalType == MPCCGatewayTerminalType.CLOUD.rawValue) {
            // CLOUD terminals capture the signature through MPAMPHelper, with the same 3 second
            // loader and the same callback results.
            Handler(Looper.getMainLooper()).postDelayed({
                MPCDSManager.showProcessingTipSignatureLoaderWithDelay()
            }, 3000)
            MPAMPHelper.callCaptureSignatureCommand(payRequestObject) { data, error ->

                if (error == null && data != null) {
                    val payLoad = data.get("Payload")

                    if (payLoad != null) {
                        var tipSignature = ""
                        tipSignature = if ((payLoad as String).isNotEmpty()) payLoad else ""
                        callback(true, tipSignature)
                    } else {
                        callback(false, "")
                    }
                } else {
                    MPDialogManager.showSmallMessageDialog(
                        message = error?.displayMessage ?: "Tip Signature Failed"
                    )
                    callback(false, "")
                }
            }
        }
    }
    /**
     * Turns a button choice from the terminal into an action on the order screen. The loader is
     * hidden first, even when the click is then dropped.
     */
    fun receivePaymentClickFromAMP(clickType: MPPaymentButtonType) {
        QMessage.hideLoader()

        // The click is acted on only when the top activity is MPOrderScreen and its visible
        // fragment is MPOrderFragment. Otherwise nothing else happens.
        val baseVc: MPOrderScreen? = MPUtility.topActivity as? MPOrderScreen
        var topVC: Fragment? = baseVc?.visibleFragment

        if (topVC is MPOrderFragment) {

            // The payment-screen check can also drop the click; when it returns false, no dialog
            // or payment flow starts.
            if (!MPAddOrderManager.shouldOpenPaymentScreen()) {
                return
            }

            // CASH only shows a message dialog built from the ok, payment method and pay-by-cash
            // strings, and it starts no payment. CREDITCARD and every other type start the credit
            // card flow, with false as the second argument.
            when (clickType) {
                MPPaymentButtonType.CASH -> {
                    MPDialogManager.showSmallMessageDialog(
                        localizedString(R.string.ok),
                        localizedString(R.string.payment_method),
                        localizedString(R.string.pay_by_cash)
                    )
                }
                MPPaymentButtonType.CREDITCARD -> {
                    MPPaymentManager.paymentTypeClickedWithType(
                        MPPaymentButtonType.CREDITCARD,
                        false
                    )
                }
                else -> {
                    MPPaymentManager.paymentTypeClickedWithType(
                        MPPaymentButtonType.CREDITCARD,
                        false
                    )
                }
            }
        }
    }
    /**
     * Builds the cash/card page. The two amounts come as a pair from getCashCardPriceForButtons
     * for the current check balance, cash first and card second, and each is formatted with the
     * currency. Each button's click script passes "cash" or "card" to ECRConnect.submitSurvey.
     * That word comes back as the payload read by createCommonCashCardPromptForAMP.
     */
    private fun createAMPCashCardHtmlData(): String {
        val cashCardAmountTuple =
            MPPaymentHelper.getCashCardPriceForButtons(MPAddOrderManager.currentCheckBalance)
        val cashAmount: Double = cashCardAmountTuple.first
        val cardAmount: Double = cashCardAmountTuple.second

        val cashStr = cashAmount.getAmountWithCurrency()
        val cardStr = cardAmount.getAmountWithCurrency()

        // The formatted amounts are spliced into the fixed markup right after each button's label
        // span, so the page shows each label with its own price.
        val cashCardHtmlStr =
            "<!DOCTYPE html> <html> <head> <title>:: Cash Card Prompt :: </title> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"> <style type=\"text/css\"> *, *::before, *::after { box-sizing: border-box; } @import url('https://fonts.googleapis.com/css2?family=Montserrat:wght@300;400;500&display=swap'); .dual-pricing-box {  background: #eff5f6;  height: 100vh;  min-height: 100%;  display: flex;  align-items: center;  margin: auto;  font-family: 'Montserrat', sans-serif;  font-weight: 500;  text-align: center;}.dual-pricing-box h2 {  padding: 0px 0 20px 0;  margin: 0px;}.dual-pricing-box .btn-n {  display: block;  border-radius: 10px;  font-size: 35px;  margin: 10px;  color: white;  text-decoration: none;  padding: 15% 10%;  max-height: 300px;}.dual-pricing-box .btn-n span {  font-size: 32px;  display: block;  position: relative;  top: -20px;}.dual-pricing-box .cash-btn {  background: #00a843;}.dual-pricing-box .card-btn {  background: #003a67;}.dual-price-buttons {  display: block;  width:100%;  padding: 0 20px;}.heading-page {    position: absolute;    top: 25px;    width: 100%;    text-align: center;} </style> </head> <body> <div id=\"react-root\"><div class=\"page-loading\"><div class=\"loading-animation\"><div class=\"bounce bounce1\"></div><div class=\"bounce bounce2\"></div><div class=\"bounce bounce3\"></div></div></div></div><div class=\"dual-pricing-box\"><div class=\"heading-page\">  <h2>Pay By</h2></div><div class=\"dual-price-buttons\"><a href=\"#\" id='cash' class=\"cash-btn btn-n\">  <span class=\"material-symbols-outlined\">  Cash  </span>" +
                cashStr +
                "</a>\n<a href=\"#\" id='card' class=\"card-btn btn-n\">  <span class=\"material-symbols-outlined\">Card</span>" +
                cardStr +
                "</a></div></div></body> <script> const btnCard = document.querySelector('#card'); btnCard.addEventListener(\"click\", () => { ECRConnect.submitSurvey(\"card\"); }); const btnCash = document.querySelector('#cash'); btnCash.addEventListener(\"click\", () => { ECRConnect.submitSurvey(\"cash\"); }); </script> </html> "

        return cashCardHtmlStr
    }
    /**
     * Builds the tip page. Predefined tips with isCustom equal to 1 are left out, and each
     * remaining tip becomes a radio button labelled with its tipLabel. Apply submits the checked
     * radio's id, or the typed number when Custom is checked, and No Tip submits "none". These
     * strings are what createCommonPreTipRequestForAMP matches and converts.
     */
    private fun createAMPTipRequestHtmlData(
        totalAmount: Double,
        preDefinedTip: ArrayList<CBPredefinedTips>?
    ): String {
        var predefineRadioButton = ""
        // A null list gives a null filter result, so forEach is skipped and only the Custom and No
        // Tip choices remain.
        val globalFilter = preDefinedTip?.filter {
            it.isCustom != 1
        }
        globalFilter?.forEach {
            // Each entry closes its own list item and opens the next, because the template opens
            // the first item before this text is inserted. The radio id is the tipsID, which comes
            // back as the payload and is matched against the predefined tips.
            predefineRadioButton += "<input type=\"radio\" id=\"${it.tipsID}\" name=\"amount\" /><label for=\"${it.tipsID}\">${it.tipLabel}</label> </div> </li> <li> <div class=\"switch-field\"> "
        }

        // The formatted total is used only as text on the page and feeds no computed amount.
        val totalAmount = totalAmount.getAmountWithCurrency()
        val htmlStr =
            "<!DOCTYPE html> <html> <head> <title>:: Tip Prompt :: </title> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"> <style type=\"text/css\"> *, *::before, *::after { box-sizing: border-box; } @import url('https://fonts.googleapis.com/css2?family=Montserrat:wght@300;400;500&display=swap'); .tip-container { -webkit-box-shadow: 0px 0px 19px 0px rgba(0,0,0,0.13); -moz-box-shadow: 0px 0px 19px 0px rgba(0,0,0,0.13); box-shadow: 0px 0px 19px 0px rgba(0,0,0,0.13); background: white; border-radius: 12px; margin:12px,12px,12px,12px auto; max-width: 1200px; } .tip-container h2 { font-family: 'Montserrat', sans-serif; font-weight: 500; border-bottom: 2px solid #D4D4D4; padding: 20px 20px 18px 25px; text-align: center; margin: 0px; } ul.pre-define-tips li.custom-tip { width: 100%; } ul.pre-define-tips li.custom-tip .switch-field { width: 100%; } .switch-field input[type=\"radio\"] { position: absolute !important; clip: rect(0, 0, 0, 0); height: 1px; width: 1px; border: 0; overflow: hidden; } .switch-field label { display: block; border-radius: 10px; border: 2px solid #D4D4D4; font-weight: 500; text-align: center; font-size: 18px; padding: 15px 25px; color: #1f4c79; text-decoration: none; } .switch-field input[type=\"radio\"]:checked+label { opacity: 1; color: #ffffff; background-color: #1F4C79; border-color: #1f4c79; } ul.pre-define-tips { display: block; padding: 0px; margin:0px; list-style: none; text-align: left; font-family: 'Montserrat', sans-serif; } ul.pre-define-tips li { display: inline-block; padding: 3px; width: 19%; } .tip-container-body { padding: 55px 25px; } .custom-tip input[type=number] { border-radius: 10px; border: 2px solid #D4D4D4; font-weight: 500; font-size: 18px; padding: 15px 25px; color: #1f4c79; text-decoration: none; font-family: 'Montserrat', sans-serif; } .custom-tip input[type=number]::placeholder { color: #1f4c79; } .custom-tip input[type=number]:focus { border: 2px solid #1f4c79; } button.tip-apply-btn { display: block; border-radius: 10px; border: 2px solid #C9362F; font-weight: 500; font-size: 20px; padding: 20px 35px; min-width: 160px; color:#fff; background: #C9362F; text-decoration: none; cursor: pointer; font-family: 'Montserrat', sans-serif; display: inline-block; margin: 0 0 15px 0; letter-spacing: 0.8px; margin-right: 10px; } button.tip-apply-btn.no-tip-btn { border: 2px solid #C9362F; background: white; color: #C9362F; } button.tip-apply-btn:hover, button.tip-apply-btn:focus { opacity: 0.7; } .tip-modal-footer { text-align: right; padding: 20px 20px 10px 20px; border-top: 2px solid #D4D4D4; } ul.pre-define-tips li.no-tip { width: 30%; } @media only screen and (max-width: 600px) { .tip-container-body { padding: 35px 15px 10px 15px; } ul.pre-define-tips li { width: 49%; } button.tip-apply-btn { padding: 20px 25px; width: 100%; } } .switch-field.custom-tip { position: relative; } .switch-field.custom-tip input[type=\"radio\"]:checked+label+input[type=\"number\"] { background: white; display: block; margin-top: 5px; width:100%; } .switch-field.custom-tip input[type=\"number\"] { display: none; }.total-amount { background: #f4f4f4; padding: 22px; text-align: center; position: relative; margin:5px;  top: -35px; font-size: 26px; margin-bottom: -10px; border-radius: 10px; font-family: 'Montserrat', sans-serif; }.total-amount span { display: block; } span.total-label { font-size: 16px; } </style> </head> <body> <div class=\"tip-container\"> <h2>Select Tip</h2> <div class=\"tip-container-body\"> <div class=\"total-amount\"><span class=\"amount-p\">" +
                totalAmount +
                "</span><span class=\"total-label\">Total</span></div><ul class=\"pre-define-tips\"> <li> <div class=\"switch-field\"> " +
                predefineRadioButton +
                "<li class=\"custom-tip\"><div class=\"switch-field custom-tip\"><input type=\"radio\" id=\"custom\" name=\"amount\" /><label for=\"custom\">Custom</label> <input type=\"number\" id=\"otherAmount\" name=\"numAmount\" /> </div> </li> <li> </li> </ul> </div> <div class=\"tip-modal-footer\"> <button type=\"button\" class=\"tip-apply-btn no-tip-btn\" id='noTip'>No Tip</button> <button type=\"button\" class=\"tip-apply-btn\" id='apply'>Apply Tip</button> </div> </div> </body> <script> const radioButtons = document.querySelectorAll('input[name=\"amount\"]'); const btn = document.querySelector('#apply'); btn.addEventListener(\"click\", () => { let selectedSize; for (const radioButton of radioButtons) { if (radioButton.checked) { selectedSize = radioButton.id; break; } } if (selectedSize === \"custom\") { ECRConnect.submitSurvey(document.getElementById('otherAmount').value); } else { ECRConnect.submitSurvey(selectedSize); } }); const nobtn = document.querySelector('#noTip'); nobtn.addEventListener(\"click\", () => { ECRConnect.submitSurvey(\"none\"); }); </script> </html> "

        return htmlStr
    }
    /**
     * Fetches batch details through the helper for the gateway's terminal type: WLAN, USB or
     * CLOUD. The response and error are forwarded unchanged. For any other terminal type no helper
     * is called, and completion never runs.
     */
    fun doCodeToGetAllBatchDetail(
        gateway: CBPaymentGateway,
        completion: (Any?, MPError?) -> Unit
    ) {
        val payRequest = MPPaymentRequestObject()
        payRequest.gateway = gateway
        // The type check reads the gateway through this request object, which also gets a fresh
        // refID.
        payRequest.refID = MPUtility.uniqueUuid

        if (payRequest.gateway?.ccTerminalType == MPCCGatewayTerminalType.WLAN.rawValue) {
            MPAMPAgentHelper.doCodeToGetAllBatchDetail(gateway) { response, error ->
                completion(response, error)
            }
        } else if (payRequest.gateway?.ccTerminalType == MPCCGatewayTerminalType.USB.rawValue) {
            MPAMPSerialHelper.doCodeToGetAllBatchDetail(gateway) { response, error ->
                completion(response, error)
            }
        } else if (payRequest.gateway?.ccTerminalType == MPCCGatewayTerminalType.CLOUD.rawValue) {
            MPAMPHelper.doCodeToGetAllBatchDetail(gateway) { response, error ->
                completion(response, error)
            }
        }
    }
    /**
     * Fetches open pre-auth details through the helper for the gateway's terminal type and
     * forwards the helper's response and error unchanged. For an unknown terminal type no helper
     * is called, and completion never runs.
     */
    fun doCodeToGetAllOpenPreAuthDetail(
        gateway: CBPaymentGateway,
        completion: (Any?, MPError?) -> Unit
    ) {
        val payRequest = MPPaymentRequestObject()
        payRequest.gateway = gateway
        payRequest.refID = MPUtility.uniqueUuid

        if (payRequest.gateway?.ccTerminalType == MPCCGatewayTerminalType.WLAN.rawValue) {
            MPAMPAgentHelper.doCodeToGetAllOpenPreAuthDetail(gateway) { response, error ->
                completion(response, error)
            }
        } else if (payRequest.gateway?.ccTerminalType == MPCCGatewayTerminalType.USB.rawValue) {
            MPAMPSerialHelper.doCodeToGetAllOpenPreAuthDetail(gateway) { response, error ->
                completion(response, error)
            }
        } else if (payRequest.gateway?.ccTerminalType == MPCCGatewayTerminalType.CLOUD.rawValue) {
            MPAMPHelper.doCodeToGetAllOpenPreAuthDetail(gateway) { response, error ->
                completion(response, error)
            }
        }
    }
    /**
     * Captures a transaction, choosing the helper by the terminal type of the model's gtWayObject.
     * On success, completion gets the response and a null error. On failure, only a dialog is
     * shown and completion is not called, so a caller waiting on it gets no answer.
     */
    fun doCodeToCaptureTransaction(
        model: MPTransactionObject,
        completion: (Any?, MPError?) -> Unit
    ) {

        if (model.gtWayObject?.ccTerminalType == MPCCGatewayTerminalType.WLAN.rawValue) {
            MPAMPAgentHelper.doCodeToCreateCaptureTransaction(model) { dataDict, error ->
                if (error == null && dataDict != null) {
                    completion(dataDict, null)
                } else {
                    MPDialogManager.showSmallMessageDialog(
                        message = error?.displayMessage ?: "Failed"
                    )
                }
            }
        } else if (model.gtWayObject?.ccTerminalType == MPCCGatewayTerminalType.USB.rawValue) {
            MPAMPAgentHelper.doCodeToCreateCaptureTransaction(model) { dataDict, error ->
                if (error == null && dataDict != null) {
                    completion(dataDict, null)
                } else {
                    MPDialogManager.showSmallMessageDialog(
                        message = error?.displayMessage ?: "Failed"
                    )
                }
            }
        } else if (model.gtWayObject?.ccTerminalType == MPCCGatewayTerminalType.CLOUD.rawValue) {
            // CLOUD terminals use the cloud capture call of MPAMPHelper, with the same success and
            // failure handling.
            MPAMPHelper.doCodeToCreateAMPCloudCaptureTransaction(model) { dataDict, error ->
                if (error == null && dataDict != null) {
                    completion(dataDict, null)
                } else {
                    MPDialogManager.showSmallMessageDialog(
                        message = error?.displayMessage ?: "Failed"
                    )
                }
            }
        }
    }
    /**
     * Voids a transaction, choosing the helper by the terminal type of the model's gtWayObject.
     * Completion runs only on success, with the response and a null error. On failure a dialog is
     * shown instead, and for an unknown terminal type nothing runs.
     */
    fun doCodeToVoidTransaction(model: MPTransactionObject, completion: (Any?, MPError?) -> Unit) {

        if (model.gtWayObject?.ccTerminalType == MPCCGatewayTerminalType.WLAN.rawValue) {
            MPAMPAgentHelper.doCodeToVoidATransaction(model) { dataDict, error ->
                if (error == null && dataDict != null) {
                    completion(dataDict, null)
                } else {
                    MPDialogManager.showSmallMessageDialog(
                        message = error?.displayMessage ?: "Failed"
                    )
                }
            }
        } else if (model.gtWayObject?.ccTerminalType == MPCCGatewayTerminalType.USB.rawValue) {
            MPAMPAgentHelper.doCodeToVoidATransaction(model) { dataDict, error ->
                if (error == null && dataDict != null) {
                    completion(dataDict, null)
                } else {
                    MPDialogManager.showSmallMessageDialog(
                        message = error?.displayMessage ?: "Failed"
                    )
                }
            }
        } else if (model.gtWayObject?.ccTerminalType == MPCCGatewayTerminalType.CLOUD.rawValue) {
            // CLOUD terminals use the cloud void call of MPAMPHelper. On failure the dialog falls
            // back to "Failed" when the error has no message.
            MPAMPHelper.doCodeToAMPCloudVoidATransaction(model) { dataDict, error ->
                if (error == null && dataDict != null) {
                    completion(dataDict, null)
                } else {
                    MPDialogManager.showSmallMessageDialog(
                        message = error?.displayMessage ?: "Failed"
                    )
                }
            }
        }
    }
}
