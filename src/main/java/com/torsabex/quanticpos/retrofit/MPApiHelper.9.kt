package com.torsabex.quanticpos.retrofit

import com.torsabex.quanticpos.helpers.UseCaseResult

// Suspending CardConnect requests; each call awaits the API response and wraps
// the outcome, or any exception thrown, in a UseCaseResult.
class MPApiHelper {

    /**
     * One service instance is built once and shared by every MPApiHelper, so all calls here go
     * through the same base configuration.
     */
    companion object {
        private val apiService: ApiInterface = RetrofitUtil.createBaseApiService()
    }

    suspend fun cardConnectCancelBoltRequest(requestHeader:HashMap<String,Any>,request:HashMap<String,Any>):UseCaseResult<HashMap<String,Any?>>{
        return try{
            // await() suspends until the response arrives; any exception it throws is caught and
            // returned as Error instead of reaching the caller.
            UseCaseResult.Success(apiService.cardConnectCancelBoltRequest(requestHeader,request).await())
        }catch (e:Exception){
            UseCaseResult.Error(e)
        }
    }

    /**
     * Only the headers and params of the MPServiceRequest are sent; its pathUrl is not used for
     * this call.
     */
    suspend fun cardConnectEVMTransaction(request: MPServiceRequest):UseCaseResult<HashMap<String,Any?>>{
        return try{
            UseCaseResult.Success(apiService.cardConnectEVMTransaction(request.requestHeaders,request.requestParams).await())
        }catch (e:Exception){
            UseCaseResult.Error(e)
        }
    }

    /**
     * The path is passed on as given; nothing here checks it for empty or malformed input.
     */
    suspend fun cardConnectInquiryRequest(headerMap:HashMap<String,Any>,path:String):UseCaseResult<HashMap<String,Any?>>{
        return try{
            UseCaseResult.Success(apiService.cardConnectInquiryRequest(headerMap,path).await())
        }catch (e:Exception){
            UseCaseResult.Error(e)
        }
    }
    /**
     * The result is typed Any, unlike the map-typed calls, so callers must check its type before
     * reading fields.
     */
    suspend fun cardConnectCloseBatch(headerMap:HashMap<String,Any?>,path:String):UseCaseResult<Any>{
        return try{
            UseCaseResult.Success(apiService.cardConnectCloseBatch(headerMap,path).await())
        }catch (e:Exception){
            UseCaseResult.Error(e)
        }
    }
    suspend fun cardConnectBatchSattlement(headerMap:HashMap<String,Any?>,request:HashMap<String,Any?>):UseCaseResult<Any>{
        return try{
            UseCaseResult.Success(apiService.cardConnectBatchSattlement(headerMap,request).await())
        }catch (e:Exception){
            UseCaseResult.Error(e)
        }
    }

    suspend fun cardConnectRefundInCloseBatchRequest(request: MPServiceRequest):UseCaseResult<HashMap<String,Any?>>{
        return try{
            UseCaseResult.Success(apiService.cardConnectRefundInCloseBatchRequest(request.requestHeaders,request.requestParams).await())
        }catch (e:Exception){
            UseCaseResult.Error(e)
        }
    }
    suspend fun cardConnectEndSessionRequest(requestHeader:HashMap<String,Any>,request:HashMap<String,Any?>):UseCaseResult<HashMap<String,Any?>>{
        return try{
            UseCaseResult.Success(apiService.cardConnectEndSessionRequest(requestHeader,request).await())
        }catch (e:Exception){
            UseCaseResult.Error(e)
        }
    }
    /**
     * Unlike the other wrappers, this result map is typed with non-null values.
     */
    suspend fun cardConnectCaptureRequest(request: MPServiceRequest):UseCaseResult<HashMap<String,Any>>{
        return try{
            UseCaseResult.Success(apiService.cardConnectCaptureRequest(request.requestHeaders,request.requestParams,request.pathUrl).await())
        }catch (e:Exception){
            UseCaseResult.Error(e)
        }
    }

    suspend fun cardConnectRefundInOpenBatchRequest(request: MPServiceRequest):UseCaseResult<HashMap<String,Any?>>{
        return try{
            UseCaseResult.Success(apiService.cardConnectRefundInOpenBatchRequest(request.requestHeaders,request.requestParams,request.pathUrl).await())
        }catch (e:Exception){
            UseCaseResult.Error(e)
        }
    }
    suspend fun cardConnectVoidTransactionRequest(request: MPServiceRequest):UseCaseResult<HashMap<String,Any?>>{
        return try{
            UseCaseResult.Success(apiService.cardConnectVoidTransactionRequest(request.requestHeaders,request.requestParams,request.pathUrl).await())
        }catch (e:Exception){
            UseCaseResult.Error(e)
        }
    }
}
