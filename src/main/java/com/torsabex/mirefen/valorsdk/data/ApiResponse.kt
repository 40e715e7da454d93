/*
 * Response envelope pairing a typed payload with a status and an optional message.
 */
package com.torsabex.mirefen.valorsdk.data

data class ApiResponse<T>(
    val data: T,
    val status: Int,
    val message: String? = null
)
