package com.torsabex.quanticpos.helpers

/**
 * Success requires non-null data. CustomError carries any payload, unlike Error.
 */
abstract class UseCaseResult<out T> {
    class Success<out T : Any>(val data: T) : UseCaseResult<T>()
    class Error(val exception: Exception) : UseCaseResult<Nothing>() {
        /** The error body of an HTTP error as a map; empty for any other failure. */
        val errorModel: HashMap<String, Any?> by lazy { MPUtility.getHashMapFromError(exception) ?: hashMapOf() }
    }
    class CustomError(val error: Any) : UseCaseResult<Nothing>()
    object Empty : UseCaseResult<Nothing>()
}
