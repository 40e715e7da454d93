package com.jalvonor.valorsdk.Listener

//Peform the transaction listener result to get the success and failer message
interface OnPerformTxnListener {
    fun onSuccess(outputVo:Any?)
    /**
     * onFailure also passes the output object, which may be null, and an integer status.
     */
    fun onFailure(errorMessage:String?,outputVo:Any?,status:Int)
    fun onProgress(progressMessage:String?)
}
