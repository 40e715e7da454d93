package com.torsabex.quanticpos.helpers

/**
 * Success requires non-null data. CustomError carries any payload, unlike Error.
 */
abstract class UseCaseResult<out T> {
    class Success<out T : Any>(val data: T) : UseCaseResult<T>()
    class Error(val exception: Exception, val errorModel: Map<String, Any?> = emptyMap()) : UseCaseResult<Nothing>()
    class CustomError(val error: Any) : UseCaseResult<Nothing>()
    object Empty : UseCaseResult<Nothing>()
}
