package com.torsabex.quanticpos.utils

/**
 * The callbacks of the app's background work: POSLinkCreatorWrapper hands the created PosLink back
 * through [FinishInMainThreadCallback].
 */
object AppThreadPool {
    interface FinishInMainThreadCallback<T> {
        fun onFinish(result: T)
    }
}
