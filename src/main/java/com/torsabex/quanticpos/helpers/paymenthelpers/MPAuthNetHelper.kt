package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest

import java.util.HashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object MPAuthNetHelper
{
    // Returns at once; the outcome arrives later through completion, on the main thread.
    fun requestToAuthNetVoidAuth(
        request: MPServiceRequest,
        reqLogObject: HashMap<String, Any>,
        model: MPTransactionObject,
        completion: (Any?, MPError?) -> Unit
    )
    {
        // The network call runs on the IO dispatcher, so the caller's thread never blocks.
        CoroutineScope(Dispatchers.IO).launch {
            when (val result  =  MPApiHelper.authNetTipRequest(request))
            {
                is UseCaseResult.Success ->
                {
                    // Handlers and completion run on Main, so callers may touch UI from the
                    // callback.
                    withContext(Dispatchers.Main)
                    {
                        handleAuthNetVoidSuccess(result, reqLogObject, model, completion)
                    }
                }

                is UseCaseResult.Error ->
                {
                    withContext(Dispatchers.Main)
                    {
                        handleAuthNetVoidError(result, reqLogObject, completion)
                    }
                }

                UseCaseResult.Empty ->
                {

                }
            }
        }
    }
}
