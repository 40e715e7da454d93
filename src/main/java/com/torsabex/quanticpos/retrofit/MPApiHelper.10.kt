package com.torsabex.quanticpos.retrofit

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPSSOManager

// Suspend functions that call the backend API through Retrofit and wrap each outcome in a UseCaseResult.
object MPApiHelper{

        /**
         * Created once when the object is first used and shared by every call below.
         */
        private var apiService = RetrofitUtil.createBaseApiService()

        /**
         * The only call here that builds its own headers, taken from MPSSOManager at call time;
         * the other calls use the headers carried in the request.
         */
        suspend fun requestToGetTransDetailListFromParamDict(request:HashMap<String, String>):UseCaseResult<HashMap<String, Any>?> {
            try {
                val mRequest = apiService.requestToGetTransDetailListFromParamDict(
                    headerMap = MPSSOManager.getCommonApiHeader(),
                    postBodyDict=request)
                // await() suspends until the response arrives. Any exception it throws is caught
                // below and returned as Error, so callers never see a throw. Success data may
                // still be null.
                return UseCaseResult.Success(data = mRequest.await())
            } catch (e: Exception) {
                return UseCaseResult.Error(exception = e)
            }
        }

        /**
         * Arguments go to the service positionally, header first and then request; swapping them
         * would send the body as headers. Either may be null.
         */
        suspend fun requestToFetchTransactionDetail(
            request: HashMap<String, Any>?,
            header:HashMap<String, Any>?): UseCaseResult<HashMap<String, Any>?> {
            try {
                val mRequest = apiService.requestToFetchTransactionDetail(
                    header, request
                )
                return UseCaseResult.Success(data = mRequest.await())
            } catch (e: Exception) {
                return UseCaseResult.Error(exception = e)
            }
        }

        /**
         * Sends the map as the only argument, with no headers or path. The reply is read as a
         * String, not a map.
         */
        suspend fun getIPFromPaxReader(request:HashMap<String, Any>):UseCaseResult<String?> {
            try {
                val mRequest = apiService.getIPFromPaxReader(
                    request
                )
                return UseCaseResult.Success(data = mRequest.await())
            } catch (e: Exception) {
                return UseCaseResult.Error(exception = e)
            }
        }

        /**
         * pathUrl is passed as urlParam, so it fills a URL path segment rather than the body.
         */
        suspend fun requestToGetMqttCredentials(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>?> {
            try {
                val mRequest = apiService.requestToGetMqttCredentials(
                    headerMap = request.requestHeaders,
                    postBodyDict=request.requestParams,
                    urlParam =request.pathUrl
                )
                return UseCaseResult.Success(data = mRequest.await())
            } catch (e: Exception) {
                return UseCaseResult.Error(exception = e)
            }
        }

        suspend fun requestToTipAdjustMQTT(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>?> {
            try {
                val mRequest = apiService.requestToTipAdjustMQTT(
                    headerMap = request.requestHeaders,
                    postBodyDict=request.requestParams,
                    urlParam =request.pathUrl
                )
                return UseCaseResult.Success(data = mRequest.await())
            } catch (e: Exception) {
                return UseCaseResult.Error(exception = e)
            }
        }

        suspend fun notifyCustomer(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>?> {
            try {
                val mRequest = apiService.notifycustomer(
                    headerMap = request.requestHeaders,
                    postBodyDict=request.requestParams)
                return UseCaseResult.Success(data = mRequest.await())
            } catch (e: Exception) {
                return UseCaseResult.Error(exception = e)
            }
        }

        suspend fun requestToSendGenericMessage(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>?> {
            try {
                val mRequest = apiService.requestToSendGenericMessage(
                    headerMap = request.requestHeaders,
                    postBodyDict=request.requestParams)
                return UseCaseResult.Success(data = mRequest.await())
            } catch (e: Exception) {
                return UseCaseResult.Error(exception = e)
            }
        }

        suspend fun requestToSendOrderCompleteMessage(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>?> {
            try {
                val mRequest = apiService.requestToSendOrderCompleteMessage(
                    headerMap = request.requestHeaders,
                    postBodyDict=request.requestParams)
                return UseCaseResult.Success(data = mRequest.await())
            } catch (e: Exception) {
                return UseCaseResult.Error(exception = e)
            }
        }

        /**
         * Only headers are sent; requestParams and pathUrl are ignored.
         */
        suspend fun connectPayBalance(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>?> {
            try {
                val mRequest = apiService.connectPayBalance(
                    headerMap = request.requestHeaders
                )
                return UseCaseResult.Success(data = mRequest.await())
            } catch (e: Exception) {
                return UseCaseResult.Error(exception = e)
            }
        }

        suspend fun connectPayRedeem(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>?> {
            try {
                val mRequest = apiService.connectPayRedeem(
                    headerMap = request.requestHeaders,
                    postBodyDict=request.requestParams
                )
                return UseCaseResult.Success(data = mRequest.await())
            } catch (e: Exception) {
                return UseCaseResult.Error(exception = e)
            }
        }

}
