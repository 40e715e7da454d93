/*
 * Wraps a request payload of any type under a single data field.
 */
package com.torsabex.mirefen.valorsdk.data

data class ApiRequest<T>(
    val data: T
)
