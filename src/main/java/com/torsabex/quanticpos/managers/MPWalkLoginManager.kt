/*
 * Runs the Walk pay flow for the credit payment gateway. loginWalk stores an auth token in this
 * singleton, and checkBalanceOrCreateAccount, transferCashBox and fundCashBox only send a request
 * while that token is non-empty. Each request first checks the gateway settings, then shows a
 * loader on the main thread. It points the shared MPApiHelper.apiService at walkAPI and posts a
 * parameter map from an IO coroutine. A response counts as a success only when resultsCode is 1
 * and errorCode is 0. The phone number given to the balance check becomes the cash box that later
 * transfer and fund calls act on, so the expected order is login, then balance check, then
 * transfer or fund.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.LoginListener
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.MPWalkAction
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object MPWalkLoginManager {

    /**
     * Empty means not logged in. Only loginWalk sets it: to the returned authToken on success, and
     * back to empty on a rejected login or a request error. The other three methods send it as
     * authToken and show "Payment gateway is not setup." while it is empty.
     */
    private var walkAuthToken = ""

    /**
     * Written at the start of every checkBalanceOrCreateAccount call, before any check, so it
     * changes even when that call then stops. transferCashBox sends it as fromCashBox and
     * fundCashBox sends it as cashBox.
     */
    var currentPhoneNumber = ""

    /**
     * Logs in with the reseller credentials and keeps the returned token. completionHandler runs
     * on the main thread only after a successful login. On a rejected login or a request error it
     * is never called, and the token is cleared.
     */
    fun loginWalk(completionHandler: ()->Unit) {
        val creditGateway = MPPaymentGatewayManager.creditPaymentGateway

        val walkPayObject = creditGateway?.walkObject

        // Every Walk setting must be non-empty and enableWalkPay must be exactly 1, even though
        // login itself sends only userName, password and fundingAccount. If any check fails, a
        // snackbar is shown and no coroutine starts. The other methods repeat the same guard.
        if (creditGateway == null || creditGateway.enableWalkPay != 1 || walkPayObject == null ||
            walkPayObject.walkAPI.isNullOrEmpty() || walkPayObject.userName.isNullOrEmpty() ||
            walkPayObject.password.isNullOrEmpty() || walkPayObject.fundingAccount.isNullOrEmpty() ||
            walkPayObject.destinationAccount.isNullOrEmpty()) {
            QMessage.showSnackBar("Payment gateway is not setup.")
            return
        }
        // The scope is created here and no reference to it is kept, so callers cannot cancel the
        // request.
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                QMessage.showLoader("${localizedString(R.string.validating_credentials)}...")
            }

            // Replaces the shared service that every later MPApiHelper call uses. A '/' is
            // appended to walkAPI, so a walkAPI of "x" gives a base of "x/". The other Walk
            // methods rebuild it the same way before each request.
            MPApiHelper.apiService = RetrofitUtil.createBaseApiService("${creditGateway.walkObject?.walkAPI}/")

            val param: HashMap<String, Any?> = hashMapOf()
            // Login identifies the reseller by userName and the account by fundingAccount. The
            // stored password is sent only in this request; later requests send authToken in its
            // place.
            param["reseller"] = creditGateway.walkObject?.userName ?: ""
            param["password"] = creditGateway.walkObject?.password ?: ""
            param["account"] = creditGateway.walkObject?.fundingAccount ?: ""
            param["action"] = MPWalkAction.LOGIN.rawValue

            when (val result = MPApiHelper.checkWalkBalance(param)) {
                is UseCaseResult.Success -> {
                    val resultObject = result.data
                    // Numbers in the parsed map arrive as Double, so each code is cast and
                    // truncated; 1.0 becomes 1 and 0.0 becomes 0. Both keys must be present and
                    // non-null, or the branch counts as a failure.
                    if (resultObject.containsKey("resultsCode") && resultObject["resultsCode"] != null &&
                        (resultObject["resultsCode"] as Double).toInt() == 1 &&
                        resultObject.containsKey("errorCode") && resultObject["errorCode"] != null &&
                        (resultObject["errorCode"] as Double).toInt() == 0) {

                        // A missing or non-string authToken leaves the token empty. That blocks
                        // later calls the same way a failed login does, even though the server
                        // reported success.
                        walkAuthToken = if(resultObject.containsKey("authToken")) (resultObject["authToken"] as? String)?:"" else ""

                        withContext(Dispatchers.Main) {
                            QMessage.hideLoader()
                            completionHandler()
                        }
                    } else {
                        // A rejected login hides the loader but shows no message, and
                        // completionHandler is not called.
                        walkAuthToken = ""

                        CoroutineScope(Dispatchers.Main).launch {
                            QMessage.hideLoader()
                        }
                    }
                }
                is UseCaseResult.Error -> {
                    withContext(Dispatchers.Main) {
                        QMessage.hideLoader()
                        QMessage.showSnackBar(result.exception.message.toString())
                    }
                    walkAuthToken = ""
                }
                UseCaseResult.Empty -> {}
            }
        }
    }

    /**
     * Sends the phone number to the server with autoCreate set to "yes" and reports the balance
     * through callback.onWalkBalance. The "Checking balance..." loader is shown only when
     * showLoader is false. The loader is hidden on every Success and Error result either way.
     */
    fun checkBalanceOrCreateAccount(cellPhone: String, callback: LoginListener, showLoader: Boolean = false) {
        currentPhoneNumber = cellPhone

        val creditGateway = MPPaymentGatewayManager.creditPaymentGateway

        val walkPayObject = creditGateway?.walkObject

        // The token is checked before the gateway settings. An empty token therefore gives the
        // same "not setup" message as a bad configuration.
        if(walkAuthToken.isNotEmpty()) {
            if (creditGateway == null || creditGateway.enableWalkPay != 1 || walkPayObject == null ||
                walkPayObject.walkAPI.isNullOrEmpty() || walkPayObject.userName.isNullOrEmpty() ||
                walkPayObject.password.isNullOrEmpty() || walkPayObject.fundingAccount.isNullOrEmpty() ||
                walkPayObject.destinationAccount.isNullOrEmpty()) {
                QMessage.showSnackBar("Payment gateway is not setup.")
                return
            }

            CoroutineScope(Dispatchers.IO).launch {
                if(!showLoader) {
                    withContext(Dispatchers.Main) {
                        QMessage.showLoader("Checking balance...")
                    }
                }

                MPApiHelper.apiService = RetrofitUtil.createBaseApiService("${creditGateway.walkObject?.walkAPI}/")

                val param: HashMap<String, Any?> = hashMapOf()
                param["reseller"] = creditGateway.walkObject?.userName ?: ""
                // destinationAccount is sent as referralBox, next to the cellPhone being looked
                // up.
                param["referralBox"] = creditGateway.walkObject?.destinationAccount ?: ""
                param["autoCreate"] = "yes"
                param["cellPhone"] = cellPhone
                param["authToken"] = walkAuthToken
                param["action"] = MPWalkAction.CHECKCASHBOX.rawValue

                when (val result = MPApiHelper.loginWalk(param)) {
                    is UseCaseResult.Success -> {
                        val resultObject = result.data
                        if (resultObject.containsKey("resultsCode") && resultObject["resultsCode"] != null &&
                            (resultObject["resultsCode"] as Double).toInt() == 1 &&
                            resultObject.containsKey("errorCode") && resultObject["errorCode"] != null &&
                            (resultObject["errorCode"] as Double).toInt() == 0) {
                            withContext(Dispatchers.Main) {
                                // The balance is read through toString, so a value of 12.5 becomes
                                // "12.5" and then 12.5. A missing key gives the string "null",
                                // which does not parse, so the callback gets 0.00. The callback
                                // still fires in that case.
                                if(resultObject.containsKey("balance") && resultObject["balance"].toString()
                                        .toDoubleOrNull() != null) {
                                    callback.onWalkBalance(resultObject["balance"].toString().toDouble())
                                } else {
                                    callback.onWalkBalance(0.00)
                                }
                            }

                            withContext(Dispatchers.Main) {
                                QMessage.hideLoader()
                            }
                        } else {
                            // errorCode is read with a safe cast here. A missing or non-numeric
                            // code falls to the else branch, which shows the server's error text
                            // or "No response." Code 105 maps to "Invalid CashBox" and 108 to
                            // "Insufficient Balance".
                            CoroutineScope(Dispatchers.Main).launch {
                                QMessage.hideLoader()

                                when ((resultObject["errorCode"] as? Double)?.toInt()) {
                                    105 -> {
                                        QMessage.showSnackBar("Invalid CashBox")
                                    }
                                    108 -> {
                                        QMessage.showSnackBar("Insufficient Balance")
                                    }
                                    else -> {
                                        if (resultObject.containsKey("error") && resultObject["error"] != null) {
                                            val error = resultObject["error"] as String
                                            QMessage.showSnackBar(error)
                                        } else {
                                            QMessage.showSnackBar("No response.")
                                        }
                                    }
                                }
                            }
                        }
                    }
                    is UseCaseResult.Error -> {
                        withContext(Dispatchers.Main) {
                            QMessage.hideLoader()
                            QMessage.showSnackBar(result.exception.message.toString())
                        }
                    }
                    UseCaseResult.Empty -> {}
                }
            }
        } else {
            QMessage.showSnackBar("Payment gateway is not setup.")
        }
    }

    /**
     * Moves amount from the cash box in currentPhoneNumber to the gateway's destinationAccount. On
     * success the raw response map goes to callback.onWalkSale. Nothing is stored locally, unlike
     * in fundCashBox.
     */
    fun transferCashBox(amount: Double, callback: LoginListener) {
        val creditGateway = MPPaymentGatewayManager.creditPaymentGateway

        val walkPayObject = creditGateway?.walkObject

        if(walkAuthToken.isNotEmpty()) {
            if (creditGateway == null || creditGateway.enableWalkPay != 1 || walkPayObject == null ||
                walkPayObject.walkAPI.isNullOrEmpty() || walkPayObject.userName.isNullOrEmpty() ||
                walkPayObject.password.isNullOrEmpty() || walkPayObject.fundingAccount.isNullOrEmpty() ||
                walkPayObject.destinationAccount.isNullOrEmpty()) {
                QMessage.showSnackBar("Payment gateway is not setup.")
                return
            }

            CoroutineScope(Dispatchers.IO).launch {
                withContext(Dispatchers.Main) {
                    QMessage.showLoader("Please wait while paying...")
                }

                MPApiHelper.apiService = RetrofitUtil.createBaseApiService("${creditGateway.walkObject?.walkAPI}/")

                val param: HashMap<String, Any?> = hashMapOf()
                param["reseller"] = creditGateway.walkObject?.userName ?: ""
                param["fromCashBox"] = currentPhoneNumber
                param["toCashBox"] = creditGateway.walkObject?.destinationAccount ?: ""
                param["amount"] = amount
                // Each call generates a new referenceNo, so a repeated call is sent as a separate
                // transfer.
                param["referenceNo"] = MPUtility.generateRandomNo()
                param["description"] = "transfer funds"
                param["action"] = MPWalkAction.TRANSFERECASHBOX.rawValue
                param["authToken"] = walkAuthToken

                when (val result = MPApiHelper.loginWalk(param)) {
                    is UseCaseResult.Success -> {
                        val resultObject = result.data
                        withContext(Dispatchers.Main) {
                            // The whole result check runs on the main thread, so the callback and
                            // snackbars run there. The loader is hidden after either outcome.
                            if (resultObject.containsKey("resultsCode") && resultObject["resultsCode"] != null &&
                                (resultObject["resultsCode"] as Double).toInt() == 1 &&
                                resultObject.containsKey("errorCode") && resultObject["errorCode"] != null &&
                                (resultObject["errorCode"] as Double).toInt() == 0) {
                                callback.onWalkSale(resultObject)
                            } else {
                                // Unlike the balance check, a failed response with no errorCode
                                // shows no message. Only the loader is hidden.
                                if(resultObject.containsKey("errorCode") && resultObject["errorCode"] != null) {
                                    when ((resultObject["errorCode"] as Double).toInt()) {
                                        105 -> {
                                            QMessage.showSnackBar("Invalid CashBox")
                                        }
                                        108 -> {
                                            QMessage.showSnackBar("Insufficient Balance")
                                        }
                                        else -> {
                                            if (resultObject.containsKey("error") && resultObject["error"] != null) {
                                                val error = resultObject["error"] as String
                                                QMessage.showSnackBar(error)
                                            } else {
                                                QMessage.showSnackBar("No response.")
                                            }
                                        }
                                    }
                                }
                            }

                            QMessage.hideLoader()
                        }
                    }
                    is UseCaseResult.Error -> {
                        // A request error here only hides the loader; unlike loginWalk and the
                        // balance check, no message is shown.
                        QMessage.hideLoader()
                    }
                    UseCaseResult.Empty -> {}
                }
            }
        } else {
            QMessage.showSnackBar("Payment gateway is not setup.")
        }
    }

    /**
     * Adds amount to the cash box in currentPhoneNumber. On success it records a WALK_PAY payment
     * against the current order before calling callback.onWalkFund with the raw response map.
     */
    fun fundCashBox(amount: Double, callback: LoginListener) {
        val creditGateway = MPPaymentGatewayManager.creditPaymentGateway

        val walkPayObject = creditGateway?.walkObject

        if(walkAuthToken.isNotEmpty()) {
            if (creditGateway == null || creditGateway.enableWalkPay != 1 || walkPayObject == null ||
                walkPayObject.walkAPI.isNullOrEmpty() || walkPayObject.userName.isNullOrEmpty() ||
                walkPayObject.password.isNullOrEmpty() || walkPayObject.fundingAccount.isNullOrEmpty() ||
                walkPayObject.destinationAccount.isNullOrEmpty()) {
                QMessage.showSnackBar("Payment gateway is not setup.")
                return
            }

            CoroutineScope(Dispatchers.IO).launch {
                withContext(Dispatchers.Main) {
                    QMessage.showLoader("Funding balance...")
                }

                MPApiHelper.apiService = RetrofitUtil.createBaseApiService("${creditGateway.walkObject?.walkAPI}/")

                val param: HashMap<String, Any?> = hashMapOf()
                param["reseller"] = creditGateway.walkObject?.userName ?: ""
                param["cashBox"] = currentPhoneNumber
                param["amount"] = amount
                param["referenceNo"] = MPUtility.generateRandomNo()
                param["description"] = "funds"
                param["action"] = MPWalkAction.FUNDCASHBOX.rawValue
                param["authToken"] = walkAuthToken

                when (val result = MPApiHelper.loginWalk(param)) {
                    is UseCaseResult.Success -> {
                        val resultObject = result.data
                        withContext(Dispatchers.Main) {
                            if (resultObject.containsKey("resultsCode") && resultObject["resultsCode"] != null &&
                                (resultObject["resultsCode"] as Double).toInt() == 1 &&
                                resultObject.containsKey("errorCode") && resultObject["errorCode"] != null &&
                                (resultObject["errorCode"] as Double).toInt() == 0) {
                                // The transaction takes the current order, payment and check ID
                                // from MPAddOrderManager and MPPaymentManager as they stand when
                                // the response arrives. amount is used as both the current and the
                                // actual paid amount. parentObject is a new empty object.
                                // responseObject keeps the raw map, which is the form
                                // parseWalkResponse reads.
                                val transObject = MPTransactionObject().apply {
                                    currentOrder = MPAddOrderManager.currentOrder
                                    currentPayment = MPPaymentManager.paymentObject
                                    this.checkID = MPAddOrderManager.currentCheckID ?: ""
                                    currentAction = MPTransactionAction.PAYMENT
                                    transactionType = MPTransactionType.PAY
                                    paymentType = MPOrderPayType.WALK_PAY.rawValue
                                    gateway = MPPaymentGateway.WALKPAY
                                    currentAmount = amount
                                    actualPaidAmount = amount
                                    parentObject = MPTransactionObject()
                                    this.responseObject = resultObject
                                }

                                // The detail document must be created before the update below can
                                // run. If transactionDetail is still null after this call, the
                                // update is skipped and the callback still fires.
                                MPPaymentHelper.createTransactionDetailDocument(transObject)

                                transObject.transactionDetail?.apply { CouchbaseDBHelper.updateTransactionDetailDocument(this) }

                                callback.onWalkFund(resultObject)
                            } else {
                                if(resultObject.containsKey("errorCode") && resultObject["errorCode"] != null) {
                                    // Same error mapping as the transfer: 105 and 108 get fixed
                                    // messages, and other codes show the server's error text or
                                    // "No response."
                                    when ((resultObject["errorCode"] as Double).toInt()) {
                                        105 -> {
                                            QMessage.showSnackBar("Invalid CashBox")
                                        }
                                        108 -> {
                                            QMessage.showSnackBar("Insufficient Balance")
                                        }
                                        else -> {
                                            if (resultObject.containsKey("error") && resultObject["error"] != null) {
                                                val error = resultObject["error"] as String
                                                QMessage.showSnackBar(error)
                                            } else {
                                                QMessage.showSnackBar("No response.")
                                            }
                                        }
                                    }
                                }
                            }

                            QMessage.hideLoader()
                        }
                    }
                    is UseCaseResult.Error -> {
                        // As in the transfer, a request error only hides the loader, and no
                        // transaction is recorded.
                        QMessage.hideLoader()
                    }
                    UseCaseResult.Empty -> {}
                }
            }
        } else {
            QMessage.showSnackBar("Payment gateway is not setup.")
        }
    }

    /**
     * Fills the given detail from the Walk response stored on transObject and returns that same
     * instance. responseObject must be a HashMap holding the numeric codes as Double.
     */
    fun parseWalkResponse(detail: CBTransactionDetail, transObject: MPTransactionObject): CBTransactionDetail {
        val resultMap = transObject.responseObject as HashMap<String, Any?>

        // Numeric values arrive as Double; store the record number as a whole number
        detail.transactionRef = if (resultMap.containsKey("recordNo")) {
            // A recordNo of 123456.0 becomes "123456". A missing key or a non-Double value leaves
            // transactionRef as "".
            if ((resultMap["recordNo"] as? Double) != null) {
                (resultMap["recordNo"] as Double).toInt().toString()
            } else {
                ""
            }
        } else {
            ""
        }

        // resultsCode is cast without a check, so this expects it to be present. For a successful
        // response, 1.0 is stored as "1".
        detail.responseCode = (resultMap["resultsCode"] as Double).toInt().toString()

        return detail
    }
}
