/*
 * Fetches delivery tracking details for the delivery details dialog. It builds a request from the
 * given parameters, points the API helper at that request's service URL and shows the loader. It
 * then sends the call to a success or error update on the main thread.
 */
package com.torsabex.quanticpos.dialogs.doordashdeliverydetails

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeliveryDetailRequestRoutine(
    private val param: HashMap<String, Any>,
    private val view: MPDoordashDeliveryDetailsDialogView
) {

    suspend fun execute() {
        val request = MPCommonFunctions.requestToCallDoorDashDetailApi(param)
        // The service is replaced before the command call, so that call goes to this request's
        // service URL.
        MPApiHelper.setApiService(RetrofitUtil.createBaseApiService(request.serviceURl))
        QMessage.showLoader(localizedString(R.string.loading) + "...")
        when (val result = MPApiHelper.createTrackThirdPartyDeliveryCommand(request)) {
            is UseCaseResult.Success -> withContext(Dispatchers.Main) {
                DeliveryDetailSuccessUpdate(result, view).execute()
            }
            is UseCaseResult.Empty -> withContext(Dispatchers.Main) {
                DeliveryDetailErrorUpdate().execute()
            }
            is UseCaseResult.Error -> withContext(Dispatchers.Main) {
                DeliveryDetailErrorUpdate().execute()
            }
        }
    }

}
