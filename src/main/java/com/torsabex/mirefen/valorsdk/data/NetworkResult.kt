/*
 * Either Success with data or Error with optional code, message and cause; Nothing lets Error fit
 * any result type.
 */
package com.torsabex.mirefen.valorsdk.data

/**
 * 统一网络层结果包装
 */
sealed class NetworkResult<out T> {
    data class Success<T>(val data: T) : NetworkResult<T>()
    data class Error(val code: Int?, val message: String?, val cause: Throwable? = null) : NetworkResult<Nothing>()
}
