package com.torsabex.mirefen.valorsdk.model

/**
 * Outcome of an SDK call: the host's answer, or the error the server returned.
 */
sealed class ValorResult<out T> {
    data class Success<T>(val data: T) : ValorResult<T>()
    data class ServerError(val error: MPError) : ValorResult<Nothing>()
}
