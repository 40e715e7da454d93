package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPDocumentAppType
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.Prefs
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.getAmountDoubleDigitDecimal
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.launch
import retrofit2.HttpException

object MPPaidYetHelper {

    /**
     * Must be assigned before either launch below runs; reading it unassigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var threadPool : ExecutorCoroutineDispatcher


  private fun callPaidYetManualSaleRequest(payReqObj: MPPaymentRequestObject, transRequest: CBTransactionRequest, response:HashMap<String, Any>) {
      var mPayReqObj = payReqObj
    // Card data is copied only when all three fields are Strings; otherwise the request keeps its
    // existing token, last4 and card type, and tokenRequest is left unchanged.
    if (response["token"] is String && response["cc_last4"] is String && response["type"] is String)
    {
      mPayReqObj.token = response["token"]as String
      mPayReqObj.last4 = response["cc_last4"]as String
      // Keeps only the last four digits, e.g. "123456" becomes "3456".
      if (mPayReqObj.last4.length > 4)
      {
        mPayReqObj.last4 = mPayReqObj.last4.takeLast(4)
      }
      mPayReqObj.cardType = response["type"]as String
      mPayReqObj.tokenRequest = true
    }
    // The loader stays up across the token call and the sale, and is hidden in the callback on
    // both the success and the error path.
    QMessage.showLoader("${localizedString(R.string.processing_transaction)}...")
    startPaidyetTokenSaleRequest(mPayReqObj){   responseObject, error ->
      QMessage.hideLoader()

      //GO Forward...
      if (error == null && responseObject != null)
      {
        val objDict = HashMap<String, Any?>()
        objDict["apiResponse"] = responseObject
        objDict["requestModel"] = mPayReqObj

        createPaidYetTransactionDocument(objDict, "")
      }
      else{
        // An error without a displayMessage shows no toast.
        val errorMsg = error?.displayMessage
        if (errorMsg != null) {
          QMessage.showToast(errorMsg)
        }
      }

    }
  }


  private fun startPaidyetTokenSaleRequest(payReqObject: MPPaymentRequestObject, completion: (response: Any?, err: MPError?) -> Unit){
    // The sale is built only when the access-token call reports no error; otherwise completion
    // gets a null response and that error.
    getPaidYetAccessToken(payReqObject.gateway){   response, error ->
      if (error == null)
      {
        val request = createPaidYetTokenSaleRequest(payReqObject)
        val log = MPDeviceLogManager.createTransactionRequestLoging(payReqObject, request)
        val apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(request.serviceURl, request.timeoutInterval, request.timeoutInterval)
        MPApiHelper.setApiService(apiService)

        CoroutineScope(threadPool).launch {
          paidyetTokenSaleRequestBlock(request, log, completion)
        }
        // Leaves only this lambda, so the completion below is skipped.
        return@getPaidYetAccessToken
      }
      completion(null, error)
    }
  }


  /**
   * Reads messages.error[0].message from an HTTP error body, e.g.
   * {"messages":{"error":[{"message":"Declined"}]}} gives "Declined". A non-empty list without a
   * message gives "No Response Code"; anything else falls back to the exception message or "".
   */
  private fun parseExceptionMessage(result: Exception): String {

    var response : Map<String, Any?>? = null

    if (result is HttpException){
      response = MPUtility.getHashMapFromError(result)
    }
      if(response != null) {
        if (response["messages"] is Map<*,*>) {

          val err = (response["messages"] as Map<*, *>)["error"]

          if (err is ArrayList<*> && err.isNotEmpty()) {
            val msgError = (err as ArrayList<Map<String, Any?>>).firstOrNull()

            if(msgError != null){
              val msg = msgError["message"] as? String
              if(!msg.isNullOrEmpty()){
                MPError(msg)
                return msg
              }


            }
            return "No Response Code"
          }
        }
      }

      return  result.message ?: ""
}


  /**
   * With a null gateway this returns an empty request.
   */
  private fun createPaidYetTokenSaleRequest(payReq: MPPaymentRequestObject): MPServiceRequest {
    val serviceRequest = MPServiceRequest()
    val gateway = payReq.gateway
    gateway?.let {
      var baseURL = it.getGateWayURL() ?: ""
      // Online and web-charge apps send to the API URL when it is non-empty, otherwise to the
      // gateway URL; "v3/" is appended after a slash is ensured.
      val isWebApp = it.appType == MPDocumentAppType.ONLINE.rawValue || it.appType == MPDocumentAppType.CHARGE_WEB.rawValue
      val isOnlineTransaction = isWebApp && it.getApiURL().isNotEmpty()

      if (isOnlineTransaction){
        baseURL = it.getApiURL() ?: ""
      }


      serviceRequest?.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(baseURL) + "v3/"
      serviceRequest?.pathUrl = "transaction"
      val prefs = Prefs.getInstance(MPGlobalCache.getGlobalContext())
      val paidyetWebToken = prefs.getSomeHashMapValue("token_paidyet_web")
      val paidyetToken = prefs.getSomeHashMapValue("token_paidyet")


      val amount = payReq.amount

      val headers = HashMap<String, Any>()
      // Web apps use the web token when it holds a value, otherwise the device token
      when {
        // The web token wins for web apps; if neither stored token has a value, no Authorization
        // header is sent.
        isWebApp && paidyetWebToken != null && !(paidyetWebToken["token"] as? String).isNullOrEmpty() ->
            headers["Authorization"] = "Bearer ${paidyetWebToken["token"]}"
        paidyetToken != null && !(paidyetToken["token"] as? String).isNullOrEmpty() ->
            headers["Authorization"] = "Bearer ${paidyetToken["token"]}"
      }
      headers["Accept"] = "application/json"

      serviceRequest.requestHeaders =  headers


      val params = HashMap<String, Any>()

      val cardInfo = HashMap<String, Any?>()
      cardInfo["token"] = payReq.token
      cardInfo["last4"] = payReq.last4
      cardInfo["type"] = payReq.cardType

      params["credit_card"] = cardInfo
      params["amount"] = amount
      params["source"] = "api"
      params["send_receipt"] = false


      serviceRequest.requestParams = params

    }
    return serviceRequest
  }

  private fun createPaidYetManualPaymentRequest(payReq: MPPaymentRequestObject, params: HashMap<String, Any?>): MPServiceRequest {
    val serviceRequest = MPServiceRequest()

    val requestParams = HashMap<String, Any>()
    val gateway = payReq.gateway
    gateway?.let {
      val apiKey = it.apiPublicKey
      var basePath = it.getGateWayURL()
      serviceRequest.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(basePath) + "rest/v2/mobile/" + "transactions" + "/sale"
      val amount = payReq.amount

      var surCharge = 0.0
      var tip = 0.0

      var surHeaderCharge = 0.0

      // Credit surcharge takes precedence; the processor surcharge applies only when that is off
      // and the reward is active.
      if (MPCommonFunctions.getEnableCreditSurcharge() == 1 && it.surCharge != null)
      {
          surCharge = payReq.surChargeAmount ?: 0.0
          tip = payReq.tipSurCharge ?: 0.0
          surHeaderCharge = surCharge + tip
          // Sent only when the surcharge itself is positive, though the fee also includes the tip
          // surcharge.
          if (surCharge > 0)
          {
            requestParams["service-fee"] = getAmountDoubleDigitDecimal(surHeaderCharge.roundTo2Decimal())
          }
      }
      else if (MPCommonFunctions.getEnableSurchargeOnProcessor() == 1 && it.rewardObject?.status == 1)
      {
          if (it.rewardObject?.valueType?.toUpper() == "AMT")
          {
            surCharge = (it.rewardObject?.value ?: 0.0).roundTo2Decimal()
          }
          else if (it.rewardObject?.valueType?.toUpper() == "PCT")
          {
            // PCT example: value 3 on amount 50 gives 1.50, and on pre-tip 10 gives 0.30, so the
            // fee is 1.80. AMT uses the flat value and leaves the tip surcharge at 0.
            surCharge = ((it.rewardObject?.value ?: 0.0) * amount / 100).roundTo2Decimal()
            tip = ((payReq.preTipAmount ?: 0.0) * (it.rewardObject?.value ?: 0.0) / 100).roundTo2Decimal()
          }
          // Overwrites the stored tip surcharge, including with 0 in the AMT case.
          payReq.tipSurCharge = tip
          surHeaderCharge = surCharge + tip
          if (surHeaderCharge > 0)
          {
            requestParams["service-fee"] = getAmountDoubleDigitDecimal(surHeaderCharge.roundTo2Decimal())
          }
      }
      val tipAmnt = payReq.preTipAmount
      if (!tipAmnt.isNilOrZero()){
        requestParams["tip-amount"] = getAmountDoubleDigitDecimal((tipAmnt ?: 0.0).roundTo2Decimal())
      }
      requestParams["amount"] = getAmountDoubleDigitDecimal(amount.roundTo2Decimal())
      requestParams["type"] = "sale"

      serviceRequest.requestParams = requestParams
      val headers = HashMap<String, Any>()
      headers["Api-key"] = apiKey
      headers["Accept"] = "application/json"

      serviceRequest.requestHeaders =  hashMapOf<String, Any>("Api-key" to apiKey as Any)

      (params["jwt"] as? String)?.let { jwt ->
        val mJwt = jwt
        headers["Mobilejwt"] = mJwt
      }

      // The final headers carry Api-key, Accept and, when params holds a String jwt, Mobilejwt.
      serviceRequest.requestHeaders =  headers
    }
    return serviceRequest
  }


  private fun startLocalReportForpayment(payReqObject: MPPaymentRequestObject, completion: (Any?, MPError?) -> Unit){
    // If any required field is empty, this returns without calling completion.
    if (payReqObject.orderID.length <= 0 || payReqObject.checkID.length <= 0 || payReqObject.transType.length <= 0 || payReqObject.locationID.length <= 0 || payReqObject.gateway?.name.isNullOrEmpty() || payReqObject.payType.length <= 0)
    {
      return
    }
    val gName = payReqObject.gateway?.name ?: ""
    val transRequest = CouchbaseDBHelper.getTransactionRequest(payReqObject.orderID, payReqObject.checkID, "pay", gName, 1, payReqObject.payType, payReqObject.locationID)
    transRequest?.let {
      // The reference number comes from the stored transaction request.
      payReqObject.refID  = it?.referenceNumber ?: ""
      val request = createPaidYetLocalReport(payReqObject)
      val log = MPDeviceLogManager.createTransactionRequestLoging(payReqObject, request)
      val apiService = RetrofitUtil.createUnformattedApiService(request.serviceURl, request.timeoutInterval, request.timeoutInterval)
      MPApiHelper.setApiService(apiService)
      CoroutineScope(threadPool).launch {
        paidyetLocalReportForpaymentBlock(request, transRequest, completion)
      }
      return
    }
    // Reached only when no matching stored transaction request exists.
    completion(null , MPError(localizedString(R.string.unknown_error)))
  }


  private fun startPaymentRequest(payReqObject: MPPaymentRequestObject, completion: (response: Any?, error:MPError?) -> Unit) {
    getPaidYetAccessToken(payReqObject.gateway) { response: Any?, error: MPError? ->
      startPaymentRequestResult(payReqObject, completion, response, error)
    }

  }
}
