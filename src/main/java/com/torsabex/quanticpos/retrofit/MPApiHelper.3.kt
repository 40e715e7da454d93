package com.torsabex.quanticpos.retrofit

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.paymenthelpers.MPSyviViaHelper
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway

/**
 * Builds MPServiceRequest objects for Magensa gateway calls and wraps the suspend API calls in
 * UseCaseResult. Each builder returns a new MPServiceRequest. When the gateway is null, its fields
 * keep their defaults, so callers must check them before sending.
 */
class MPApiHelper {

    companion object {
        /**
         * Created once and shared by every MPApiHelper instance.
         */
        private var apiService: ApiInterface = RetrofitUtil.createBaseApiService()
    }

    fun magensaFirstDataIncrementalAuthRequest(rqst: MPTransactionObject): MPServiceRequest {
        val request = MPServiceRequest()
        // gtWay is unused. The block only makes the fill depend on gtWayObject being non-null.
        // Only serviceURl is set here, so pathUrl keeps its default.
        rqst.gtWayObject?.let { gtWay ->
            request.serviceURl = "ProcessToken"
            request.aryParams = MPSyviViaHelper.magensaFirstDataIncrementalJsonRequest(rqst)
        }
        return request
    }


    suspend fun magensaRequest(request: ArrayList<HashMap<String, Any>>, endPoint: String) : UseCaseResult<String> {
        // Any exception from the call or from await() is returned as UseCaseResult.Error, so
        // callers branch on the result instead of catching.
        return try {
            val result = apiService.magensaRequest(request, endPoint).await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun magensaRequestDynaflex(request: HashMap<String, Any>, endPoint: String) : UseCaseResult<String> {
        return try {
            // Same call name as magensaRequest, but the body is a single map rather than a list of
            // maps.
            val result = apiService.magensaRequest(request, endPoint).await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }


    fun magensaFenterioSaleEMVRequest(rqst: MPPaymentRequestObject): MPServiceRequest {
        val request = MPServiceRequest()
        rqst.gateway?.let { gtWay ->
            request.pathUrl = "ProcessData"
            request.serviceURl = gtWay.gateWayURL
            request.aryParams = MPSyviViaHelper.magensaFenterioSaleJsonEMVRequest(rqst)
        }
        return request
    }

    fun magensaFenterioSaleSwipeRequest(rqst: MPPaymentRequestObject): MPServiceRequest {
        val request = MPServiceRequest()
        rqst.gateway?.let { gtWay ->
            request.pathUrl = "ProcessCardSwipe"
            request.serviceURl = gtWay.gateWayURL
            request.aryParams = MPSyviViaHelper.magensaFenterioSaleJsonSwipeRequest(rqst)
        }
        return request
    }

    fun magensaFenterioRefundRequest(rqst: MPTransactionObject): MPServiceRequest {
        val request = MPServiceRequest()
        rqst.gtWayObject?.let { gtWay ->
            request.pathUrl = "ProcessToken"
            request.serviceURl = gtWay.gateWayURL
            request.aryParams = MPSyviViaHelper.magensaFenterioRefundRequest(rqst)
        }
        return request
    }

    fun magensaTSYSSaleEMVRequest(rqst: MPPaymentRequestObject): MPServiceRequest {
        val request = MPServiceRequest()
        rqst.gateway?.let { gtWay ->
            request.pathUrl = "ProcessData"
            request.serviceURl = gtWay.gateWayURL
            request.aryParams = MPSyviViaHelper.magensaTSYSAuthJsonEMVRequest(rqst)
        }
        return request
    }

    fun magensaTSYSSaleSwipeRequest(rqst: MPPaymentRequestObject): MPServiceRequest {
        val request = MPServiceRequest()
        rqst.gateway?.let { gtWay ->
            request.pathUrl = "ProcessCardSwipe"
            request.serviceURl = gtWay.gateWayURL
            request.aryParams = MPSyviViaHelper.magensaTSYSAuthJsonSwipeRequest(rqst)
        }
        return request
    }

    fun magensaTSYSIncrementalAuthRequest(rqst: MPTransactionObject): MPServiceRequest {
        val request = MPServiceRequest()
        rqst.gtWayObject?.let { gtWay ->
            request.pathUrl = "ProcessReferenceID"
            request.serviceURl = gtWay.gateWayURL
            request.aryParams = MPSyviViaHelper.magensaTsysIncrementalJsonRequest(rqst)
        }
        return request
    }

    fun magensaTSYSTokenResaleRequest(rqst: MPPaymentRequestObject): MPServiceRequest {
        val request = MPServiceRequest()
        rqst.gateway?.let { gtWay ->
            request.pathUrl = "ProcessToken"
            request.serviceURl = gtWay.gateWayURL
            request.aryParams = MPSyviViaHelper.magensaTsysTokenResaleJsonRequest(rqst)
        }
        return request
    }

    fun magensaTSYSCaptureRequest(rqst: MPTransactionObject): MPServiceRequest {
        val request = MPServiceRequest()
        rqst.gtWayObject?.let { gtWay ->
            request.pathUrl = "ProcessReferenceID"
            request.serviceURl = gtWay.gateWayURL
            request.aryParams = MPSyviViaHelper.magensaTsysCaptureJsonRequest(rqst)
        }
        return request
    }

    /**
     * The caller supplies a prebuilt body, which is sent as given rather than rebuilt from a
     * transaction. With a null gateway the body is dropped and an unfilled request is returned.
     */
    fun magensaTSYSCaptureRequest(gateway: CBPaymentGateway?, body: ArrayList<HashMap<String, Any>>): MPServiceRequest {
        val request = MPServiceRequest()
        gateway?.let {
            request.pathUrl = "ProcessReferenceID"
            request.serviceURl = it.gateWayURL
            request.aryParams = body
        }
        return request
    }

    fun magensaTSYSRefundRequest(rqst: MPTransactionObject): MPServiceRequest {
        val request = MPServiceRequest()
        rqst.gtWayObject?.let { gtWay ->
            request.pathUrl = "ProcessReferenceID"
            request.serviceURl = gtWay.gateWayURL
            request.aryParams = MPSyviViaHelper.magensaTsysRefundJsonRequest(rqst)
        }
        return request
    }

    fun magensaTSYSVoidRequest(rqst: MPTransactionObject): MPServiceRequest {
        val request = MPServiceRequest()
        rqst.gtWayObject?.let { gtWay ->
            request.pathUrl = "ProcessReferenceID"
            request.serviceURl = gtWay.gateWayURL
            request.aryParams = MPSyviViaHelper.magensaTsysVoidJsonRequest(rqst)
        }
        return request
    }

    fun magensaFirstDataAuthEMVRequest(rqst: MPPaymentRequestObject): MPServiceRequest {
        val request = MPServiceRequest()
        rqst.gateway?.let { gtWay ->
            request.pathUrl = "ProcessData"
            request.serviceURl = gtWay.gateWayURL
            request.aryParams = MPSyviViaHelper.magensaFirstDataAuthJsonEMVRequest(rqst)
        }
        return request
    }

    fun magensaFirstDataAuthSwipeRequest(rqst: MPPaymentRequestObject): MPServiceRequest {
        val request = MPServiceRequest()
        rqst.gateway?.let { gtWay ->
            request.pathUrl = "ProcessCardSwipe"
            request.serviceURl = gtWay.gateWayURL
            request.aryParams = MPSyviViaHelper.magensaFirstDataAuthJsonSwipeRequest(rqst)
        }
        return request
    }

    fun magensaFirstDataRefundRequest(rqst: MPTransactionObject): MPServiceRequest {
        val request = MPServiceRequest()
        rqst.gtWayObject?.let { gtWay ->
            request.pathUrl = "ProcessToken"
            request.serviceURl = gtWay.gateWayURL
            request.aryParams = MPSyviViaHelper.magensaFirstDataRefundJsonRequest(rqst)
        }
        return request
    }

    fun magensaFirstDataCaptureRequest(rqst: MPTransactionObject): MPServiceRequest {
        val request = MPServiceRequest()
        rqst.gtWayObject?.let { gtWay ->
            request.pathUrl = "ProcessToken"
            request.serviceURl = gtWay.gateWayURL
            request.aryParams = MPSyviViaHelper.magensaFirstDataCaptureJsonRequest(rqst)
        }
        return request
    }

    fun magensaFirstDataVoidRequest(rqst: MPTransactionObject): MPServiceRequest {
        val request = MPServiceRequest()
        rqst.gtWayObject?.let { gtWay ->
            request.pathUrl = "ProcessToken"
            request.serviceURl = gtWay.gateWayURL
            request.aryParams = MPSyviViaHelper.magensaFirstDataVoidJsonRequest(rqst)
        }
        return request
    }




    // The interface's first parameter is left at its default value.
    suspend fun createAMPPrintRequest(request: HashMap<String, Any>) : UseCaseResult<HashMap<String, Any>> {
        return try {
            val result = apiService.createAMPPrintRequest(request = request).await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun createAMPCloudPreAuthRequest(
        request: HashMap<String, Any>,
        path: String
    ): UseCaseResult<HashMap<String, Any>> {
        return try {
            // Named arguments keep this call correct whatever order the interface declares path
            // and request in.
            val result = apiService.createAMPCloudPreAuthRequest(path = path, request = request).await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun createAMPCloudTipAdjustRequest(
        request: HashMap<String, Any>,
        path: String
    ): UseCaseResult<HashMap<String, Any>> {
        return try {
            val result = apiService.createAMPCloudTipAdjustRequest(path = path, request = request).await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }
}
