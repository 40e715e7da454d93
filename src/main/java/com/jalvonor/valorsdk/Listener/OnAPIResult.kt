/*
 * Callback contract for an API call's success output, failure message or progress.
 */
package com.jalvonor.valorsdk.Listener

interface OnAPIResult {
    fun onSuccess(outputVo:Object?)
    fun onFailure(errorMessage:String)
    fun onProgress(progressMessage:String)


}
