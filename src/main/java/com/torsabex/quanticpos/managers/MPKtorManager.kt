/*
 * Runs HTTP calls described by an MPServiceRequest through one shared Ktor client on OkHttp: a GET
 * for balance and a PATCH for redemption. Both calls apply the request's single timeout to the
 * whole request, the connect phase and the socket phase, and copy its headers as strings. On
 * success the Ktor response is returned as is inside UseCaseResult.Success. Any other exception
 * except coroutine cancellation becomes a CustomError holding an MPError, whose message comes from
 * a retrofit HttpException body when one can be read.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.timeout
import io.ktor.client.request.get
import io.ktor.client.request.headers
import io.ktor.client.request.patch
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import kotlin.coroutines.cancellation.CancellationException
import retrofit2.HttpException

object MPKtorManager {
    /**
     * Built once and reused by both methods, so this configuration applies to every call.
     */
    private val client = HttpClient(OkHttp) {
        install(ContentNegotiation) {
            json(
                Json {
                    // Extra JSON fields are skipped instead of failing, and lenient parsing
                    // tolerates non-strict JSON.
                    ignoreUnknownKeys = true
                    prettyPrint = true
                    isLenient = true
                },
            )
        }
        install(Logging) {
            // BODY logs headers and bodies of every request and response.
            level = LogLevel.BODY
        }
        engine { config { followRedirects(true) } }
    }

    suspend fun fetchBalance(request: MPServiceRequest): UseCaseResult<Any> {
        return try {
            val response = client.get {
                url(request.serviceURl)
                // One value sets all three limits, so a timeoutInterval of 30000 gives each phase
                // 30 seconds.
                timeout {
                    requestTimeoutMillis = request.timeoutInterval
                    connectTimeoutMillis = request.timeoutInterval
                    socketTimeoutMillis = request.timeoutInterval
                }
                headers {
                    // Values go through toString(), so a header value of 5 is sent as "5".
                    request.requestHeaders.forEach { (key, value) -> append(key, value.toString()) }
                }
            }
            UseCaseResult.Success(response)
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Exception) {
            var mMessage = ""
            val retrofitException = if (ex is HttpException) {
                MPUtility.getHashMapFromError(ex)
            } else {
                null
            }
            // The exception message is used first, or "" if it has none. A non-empty string
            // "message" read from an HttpException then replaces it.
            if (ex.message != null) mMessage = ex.message.toString()
            if (retrofitException != null && retrofitException["message"] is String && (retrofitException["message"] as String).isNotEmpty()) {
                mMessage = retrofitException["message"] as String
            }
            val innerException = MPError(mMessage)
            // Here the raw exception is stored, while redeemRequest stores a map built from it.
            innerException.errorResponse = ex

            UseCaseResult.CustomError(innerException)
        }
    }

    suspend fun redeemRequest(request: MPServiceRequest): UseCaseResult<Any> {
        return try {
            // Execute the PATCH request
            val response = client.patch {
                url(request.serviceURl)
                timeout {
                    requestTimeoutMillis = request.timeoutInterval
                    connectTimeoutMillis = request.timeoutInterval
                    socketTimeoutMillis = request.timeoutInterval
                }
                headers {
                    request.requestHeaders.forEach { (key, value) -> append(key, value.toString()) }
                }
                // Apply request parameters
                setBody(request.requestParams)
            }
            UseCaseResult.Success(response)
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Exception) {
            // Handle errors
            val retrofitException = if (ex is HttpException) {
                MPUtility.getHashMapFromError(ex)
            } else {
                null
            }
            // This uses the same precedence as fetchBalance: a parsed non-empty message wins over
            // the exception text.
            var mMessage = ex.message ?: ""
            if (retrofitException != null && retrofitException["message"] is String && (retrofitException["message"] as String).isNotEmpty()) {
                mMessage = retrofitException["message"] as String
            }

            val errorResponse = MPUtility.convertToHashMap(ex)

            val error = MPError(mMessage).apply {
                this.errorResponse = errorResponse
            }
            UseCaseResult.CustomError(error)
        }
    }
}
