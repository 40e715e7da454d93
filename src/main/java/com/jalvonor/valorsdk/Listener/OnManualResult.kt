package com.jalvonor.valorsdk.Listener

import com.jalvonor.valorsdk.Vo.ManualCardInfo

//created the manual entry result
interface OnManualResult {
    /**
     * onSuccess receives a non-null ManualCardInfo, and onFailure only text.
     */
    fun onSuccess(outpuVO:ManualCardInfo)
    fun onFailure(errorMessage:String)
}
