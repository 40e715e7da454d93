/*
 * Callbacks for offline transactions: failure, update results, and progress and success, each with
 * total, uploaded and failed counts.
 */
package com.jalvonor.valorsdk.Listener

//defined the offline listener result
interface OnOfflineTxnListener {
    fun onSuccess(success_message:String?,totalTxn:Int,uploadSuccess:Int,uploadFail:Int)
    fun onFailure(errorMessage:String?,outputVo:Any?)
    fun onUpadteSuccess(outputVo:Any?)
    fun onUpadteFail(outputVo:Any?,errMsg:String)
    fun onProgress(progressMessage:String?,totalTxn:Int,uploadSuccess:Int,uploadFail:Int)
}
