/*
 * Sends the SSO login request and reports the result on the main thread. It first replaces the
 * service shared through MPApiHelper with one built for the SSO base URL, then sends the body map
 * and headers. A response with status 1 gets appAuthData copied into userData, which then goes to
 * the listener. Any other status shows the server message or a fallback. Both success and error
 * results clear MPLoginManager.callingLoginApi, and runInBg suppresses the loader and dialog
 * handling.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.LoginListener
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.LoginResponse
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun requestToCallSsoApi(
    map: HashMap<String, String>, headerMap: HashMap<String, Any>,
    callbackLogin: LoginListener?, runInBg: Boolean
) {
    // The SSO login goes through its own base URL
    MPApiHelper.apiService = RetrofitUtil.createBaseApiService(RetrofitUtil.BASE_URL_SSO)
    val result = MPApiHelper.loginSSOAuth(
        map,
        headerMap
    )
    when (result) {
        is UseCaseResult.Success<*> -> {
            // Switches to the main thread because the callback, loader and dialog touch UI.
            withContext(Dispatchers.Main) {
                MPLoginManager.callingLoginApi = false
                // appAuth is set before the callback so the listener receives userData with it
                // already attached.
                if ((result as UseCaseResult.Success<LoginResponse>).data.status == 1) {
                    (result as UseCaseResult.Success<LoginResponse>).data.userData?.appAuth =
                        (result as UseCaseResult.Success<LoginResponse>).data.appAuthData
                    callbackLogin?.onSSOLogin((result as UseCaseResult.Success<LoginResponse>).data.userData)
                } else {
                    if (!runInBg) {
                        QMessage.hideLoader()
                    }
                    // A null or empty msg falls back to the fixed text "Unable to login".
                    val message = if ((result as UseCaseResult.Success<LoginResponse>).data.msg.isNullOrEmpty()) {
                        "Unable to login"
                    } else {
                        (result as UseCaseResult.Success<LoginResponse>).data.msg
                    }
                    if (!runInBg) {
                        MPDialogManager.showSmallMessageDialog(message = message)
                    }
                }
            }
        }
        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                if (!runInBg) {
                    // Only foreground attempts drop the pending login callback.
                    MPLoginManager.callback = null
                }
                MPLoginManager.callingLoginApi = false
                if (!runInBg) {
                    QMessage.hideLoader()
                }
                // Unlike the loader, the toast is shown even when runInBg is true.
                QMessage.showToast(localizedString(R.string.unable_to_login))
            }
        }
        else -> {}
    }
}
