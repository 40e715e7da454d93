package com.tordedex.component.secondaryScreen

/** Told, on the main thread, whether a view reached the secondary screen. */
interface IResultCallback {
    fun onSuccess()

    fun onFailure(code: Int, msg: String)
}
