/*
 * Requests a DTIQ access token and stores the resulting session. The shared API service is rebuilt
 * from the request's URL, and the token call runs on the IO dispatcher. On success, the response
 * map gets an expiryTimeStamp and is handed to setSessionInformation on the Main dispatcher. On
 * error, the session is set to null. An Empty result leaves the session as it was.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MPIntegrationManager.getAccessTokenFromDTIQ(
    request: MPServiceRequest,
    requstedTimeStamp: Double
) {
    withContext(Dispatchers.IO) {
        // The same timeoutInterval is passed for all three timeout arguments of the service
        // builder.
        MPApiHelper.setApiService(
            RetrofitUtil.createBaseApiServiceWithoutEndSlash(
                request.serviceURl,
                request.timeoutInterval,
                request.timeoutInterval,
                request.timeoutInterval
            )
        )

        when (val result = MPApiHelper.requestToGenerateDTIQToken(request)) {
            is UseCaseResult.Success -> {
                withContext(Dispatchers.Main) {
                    (result.data as HashMap<String, Any>).let {
                        // The request time is stored first as a fallback, so if expires_in cannot
                        // be read as an Int the expiry equals the request time. For example, a
                        // request time of 5000 with expires_in 60 gives 5000 + 60000 = 65000.
                        it["expiryTimeStamp"] = requstedTimeStamp
                        // expires_in is given in seconds, the timestamp in milliseconds
                        (it["expires_in"]).fromAnyToInt()?.let {
                            (it as Int).let {
                                it * 1000
                            }.let {
                                requstedTimeStamp.plus(it)
                            }.let {
                                it
                            }.toDouble()
                        }?.let {

                            it.let {
                                it
                            }.let { it ->
                                it
                            }.let {
                                // result.data is the same map as the outer it, so this overwrites
                                // the fallback before setSessionInformation receives the map.
                                result.data["expiryTimeStamp"] = it
                            }
                        }
                        setSessionInformation(it)
                    }
                }
            }

            is UseCaseResult.Error -> {
                withContext(Dispatchers.Main) {
                    // Only the Error case clears the session.
                    setSessionInformation(null)
                }
            }

            is UseCaseResult.Empty -> {
            }
        }
    }
}
