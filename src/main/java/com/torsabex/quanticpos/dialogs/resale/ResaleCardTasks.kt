package com.torsabex.quanticpos.dialogs.resale

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPSSOManager
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import com.torsabex.quanticpos.retrofit.MPApiHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * One page of the back office's saved cards for the search in param: the reply's "data" rows
 * (transaction details) go into the view's list.
 */
internal suspend fun fetchTransactionDetails(param: HashMap<String, Any?>, view: MPResaleCardDialogView) {
    val request = HashMap<String, Any>()
    param.forEach { (key, value) -> if (value != null) request[key] = value }
    val result = MPApiHelper.requestToFetchTransactionDetail(request, MPSSOManager.getCommonApiHeader())
    withContext(Dispatchers.Main) {
        QMessage.hideLoader()
        view.isLoading = false
        if (result is UseCaseResult.Success) {
            val rows = (result.data["data"] as? List<*>).orEmpty().mapNotNull { row ->
                @Suppress("UNCHECKED_CAST")
                (row as? Map<String, Any?>)?.let { CBTransactionDetail().getObjectFromDictonary(it) }
            }
            view.createModelList(ArrayList(rows))
        } else {
            QMessage.showToast(localizedString(R.string.unknown_error))
        }
    }
}

/** Continue waits again for the transaction to reach the local database; cancel gives up. */
internal fun validateRetryListener(view: MPResaleCardDialogView, transactionID: String) = object : CommonListeners {
    override fun onPositive() {
        view.transactionFetchRetryCount = 0
        QMessage.showLoader()
        view.doCodeToValidateAPISynching(transactionID)
    }
}

/** Yes uses the chosen saved card: once its transaction is in the local database it goes to the view's callback. */
internal fun confirmCardListener(view: MPResaleCardDialogView, model: MPResaleCardCell.MPResaleCardCellDM) = object : CommonListeners {
    override fun onPositive() {
        view.transactionFetchRetryCount = 0
        QMessage.showLoader()
        view.doCodeToValidateAPISynching(model.transactionID)
    }
}
