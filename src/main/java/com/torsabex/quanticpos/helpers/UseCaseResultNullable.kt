/*
 * Result wrapper whose Success data and Error exception may both be null. Because it is sealed, a
 * when over it can be exhaustive.
 */
package com.torsabex.quanticpos.helpers

sealed class UseCaseResultNullable<out T> {
    class Success<out T>(val data: T?) : UseCaseResultNullable<T>()
    class Error(val exception: Exception?) : UseCaseResultNullable<Nothing>()
    object Empty : UseCaseResultNullable<Nothing>()
}
