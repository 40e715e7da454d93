/*
 * Builds the login screen for the point-of-sale app: a root layout holding the login form and a
 * status bar. On the launcher flavor it also shows either a launch-code entry panel or a small
 * transparent corner button that brings that panel back. Login taps are validated by the form and
 * handed to MPLoginManager, which answers through the LoginListener callbacks; onLoginNavigate
 * then runs the force-update check, may ask for a merchant, and opens the PIN or terminal screen.
 * A launch code is posted on an IO coroutine, and a successful reply is stored in Prefs and swaps
 * the panel for the corner button. A broadcast receiver and a keyboard listener live from
 * onCreateView until onDestroyView.
 */
package com.torsabex.quanticpos.views.login

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.google.gson.internal.LinkedTreeMap
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseFragment
import com.torsabex.quanticpos.base.MPBaseScreen
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.callbacks.LoginListener
import com.torsabex.quanticpos.commonui.MPCommonStatusBarView
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.databinding.LayoutPosLauncherBinding
import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.Constants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.Prefs
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.helpers.hideKeyboard
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.paymenthelpers.MPDejavooHelper
import com.torsabex.quanticpos.managers.MPCacheManager
import com.torsabex.quanticpos.managers.MPDeviceSettingManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPExecutionManager
import com.torsabex.quanticpos.managers.MPForceUpdateManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPLoginManager
import com.torsabex.quanticpos.managers.MPMerchantManager
import com.torsabex.quanticpos.managers.MPSSOManager
import com.torsabex.quanticpos.model.cbmodels.CBLaunchInfo
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import com.torsabex.quanticpos.utils.keyboardvisiblity.KeyboardVisibilityEvent
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * Serves as the LoginListener for MPLoginManager: clickToLogin sets this fragment as the manager's
 * callback, and it is cleared again before navigating away or when the view is destroyed.
 */
class MPLoginFragment : MPBaseFragment(), LoginListener {

    /**
     * Root view returned from onCreateView; every other view here is added to it as a child and
     * sized by setFrameOfView.
     */
    override var mainLayout: MPBaseView? = null
    /**
     * Read with ?. by the receiver and keyboard callbacks, so events after onDestroyView nulls it
     * do nothing.
     */
    private var vwLogin: MPPOSLoginView? = null
    private var broadCastReceiver: BroadcastReceiver? = null
    /**
     * Non-null only while the launch-code panel is on screen; set in showLaunchView and cleared in
     * clickToPartnerLaunchSuccess.
     */
    private var viewBinding: LayoutPosLauncherBinding? = null
    /**
     * Transparent corner square used on the launcher flavor once launch info exists; the code flow
     * removes it whenever the panel is shown, so the two are not shown together.
     */
    private var hiddenBtn: MPBaseView? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Registered before vwLogin exists; a broadcast arriving this early hits vwLogin?. and is
        // ignored.
        registerReceiver()
        mainLayout = MPCommonUI.getFragmentActivityConstraintLayoutBackgroundView(requireActivity())
        mainLayout?.id = View.generateViewId()

        vwLogin = MPPOSLoginView(requireActivity(), this)
        mainLayout?.addView(vwLogin)

        vwStatus = MPCommonStatusBarView(requireActivity(),false, true)
        // With clipping off, children such as the status bar may draw outside their own bounds.
        mainLayout?.clipChildren = false
        mainLayout?.addView(vwStatus)

        // measuredWidth and measuredHeight read 0 until the root has been measured, so the sizes
        // set here depend on a later setFrameOfView call, such as the one in onRefreshUI.
        setFrameOfView()
        showLaunchView()
        observeKeyboard()
        // mainLayout was assigned just above, so the assertion holds at this point.
        return mainLayout!!
    }


    /**
     * Shows the code-entry panel when no launch images are cached and the corner button when they
     * are; on other flavors nothing is added.
     */
    private fun showLaunchView() {
        if (MPUtility.isPOSLauncherFlavor() && MPCacheManager.launchImages == null) {
            viewBinding = LayoutPosLauncherBinding.inflate(LayoutInflater.from(requireContext()))
            if (viewBinding != null) {
                mainLayout?.addView(viewBinding?.root)
                initViews()
                // Taking the corner button away keeps it from sitting under the panel when the
                // panel is reopened from that button's click.
                mainLayout?.removeView(hiddenBtn)
                hiddenBtn = null
                setFrameOfView()
            }
        } else if (MPUtility.isPOSLauncherFlavor()) {
            showHiddenButton()
            setFrameOfView()
        }
    }

    /**
     * Each call creates and adds a new view; its callers are the cached-images branch of
     * showLaunchView and clickToPartnerLaunchSuccess.
     */
    private fun showHiddenButton() {
        hiddenBtn = MPBaseView(requireContext()).apply {
            setBackgroundColor(Color.TRANSPARENT)
            setOnClickListener {
                // Clearing both cached values makes the following showLaunchView take its first
                // branch, so a tap reopens the code-entry panel.
                MPCacheManager.launchImages = null
                MPCacheManager.launchObj = null
                showLaunchView()
            }
        }
        mainLayout?.addView(hiddenBtn)
    }

    /**
     * Places every child from 0,0: the status bar full width at status-bar height, the form and
     * launch panel over the whole root, and the corner button as a _20sdp square.
     */
    private fun setFrameOfView() {
        val width = mainLayout?.measuredWidth ?: 0
        val height = mainLayout?.measuredHeight ?: 0
        vwStatus?.layoutParams = MPUtility.getConstraintLayoutParam(0,0,width, MPUtility.getScreenStatusBarHeight())
        vwStatus?.setFrameOfView()

        vwLogin?.layoutParams = MPUtility.getConstraintLayoutParam(0,0,width,height)
        vwLogin?.setFrameOfView()

        viewBinding?.root?.layoutParams = MPUtility.getConstraintLayoutParam(0,0,width,height)
        hiddenBtn?.let {
            val hiddenBtnHeightWidth = customSizeDimens(R.dimen._20sdp).toInt()
            // Using the x, y, width, height order of the calls above: with a root 1200 px high and
            // a 40 px square, the top is 1160, so the button ends at the bottom-left corner.
            it.layoutParams = MPUtility.getConstraintLayoutParam(0,height - hiddenBtnHeightWidth, hiddenBtnHeightWidth,hiddenBtnHeightWidth)
        }
    }

    override fun clickToLogin() {
        // Nothing happens unless the form accepts the entered username and password.
        if (vwLogin?.validateLoginCredentials(vwLogin?.txtUserName?.text, vwLogin?.txtPassword?.text) == true) {
            requireActivity().hideKeyboard()
            // Resets the manager's in-progress flag, registers this fragment for its callbacks and
            // clears stored credentials, then starts the SSO flow with the typed values and the
            // save-checkbox state.
            MPLoginManager.callingLoginApi = false
            MPLoginManager.callback = WeakReference(this).get()
            MPLoginManager.setUsernamePasswordInLocal(null, null)
            MPLoginManager.doCodeToProceedForSSO(vwLogin?.txtUserName?.text, vwLogin?.txtPassword?.text, vwLogin?.checkMarkSave?.isChecked)
        }
    }

    /**
     * Any broadcast with the PAX_PARAMS_RECEIVER action makes the login form reload its
     * credentials.
     */
    private fun registerReceiver() {
        broadCastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                vwLogin?.updateCredentials()
            }
        }
        val intentFilter: IntentFilter = IntentFilter("PAX_PARAMS_RECEIVER")

        // From API 33, a receiver for non-system broadcasts must declare its export state;
        // RECEIVER_EXPORTED lets other apps deliver this action.
        if (Build.VERSION.SDK_INT >= 33) { // API level 33 and above
            requireActivity().registerReceiver(broadCastReceiver, intentFilter, Context.RECEIVER_EXPORTED)

        } else { // or lower than 33
            requireActivity().registerReceiver(broadCastReceiver, intentFilter)
        }
    }

    /**
     * Fires the login button's click listener, so the Enter key takes the same path as a tap.
     */
    fun onEnterKeyPress() {
        vwLogin?.btnLogin?.callOnClick()
    }

    fun onRestart() {
        MPExecutionManager.removeBatchLiveQuery()
    }

    override fun onResume() {
        super.onResume()
        // Runs on each return to this screen, so cached data is cleared and the account-expiry
        // check repeats every time.
        MPCacheManager.clearCacheData()
        MPDejavooHelper.setTerminalState(false)
        validateAccountSuspendAlert()
        (requireActivity() as? MPBaseScreen)?.customerDisplayView?.hideAuthPanel()
    }

    private fun validateAccountSuspendAlert() {
        if (MPSSOManager.isApplicationAuthenticationGoingToBeExpired()) {
            val suspendAlertTime = Prefs.getInstance(requireContext()).getSomeLongValue("accountExpiredAlert")
            // The stored accountExpiredAlert value works as a snooze time: with a stored 5000 and
            // a current 3000 the alert is skipped, while at 6000 the dialog is shown.
            if (suspendAlertTime > MPUtility.currentMilliSecond.toLong()) {
                return
            }
            MPDialogManager.showAccountExpAlertDialog()
        }
    }

    /**
     * LoginListener callback; navigation continues only when the build passes the force-update
     * check for the login screen.
     */
    override fun onLoginNavigate(navigateForm: Int) {
        MPForceUpdateManager.validateBuild(
            MPForceUpdateManager.ScreenSource.LOGIN,
        ) { isUpdateValid ->
            if (!isUpdateValid) return@validateBuild
            continueLoginNavigation(navigateForm)
        }
    }

    /**
     * When the location has multiMID 1 and local merchants exist, navigation waits until a row is
     * picked in the dialog, whose row and data are not used here; a null or empty list navigates
     * at once.
     */
    private fun continueLoginNavigation(navigateForm: Int) {
        val locationObj = MPLocationManager.getLocationObject()
        if (locationObj?.multiMID == 1) {
            val merchantList = MPMerchantManager.getLocalMerchantList()
            if (merchantList != null && merchantList.isNotEmpty()) {
                MPDialogManager.showMerchantListDialog(requireActivity(),object : CommonListeners{
                    override fun onItemSelect(selectedRow: Int, data: String) {
                        navigateToNextScreen(navigateForm)
                    }
                })

                return
            }
        }
        navigateToNextScreen(navigateForm)
    }

    /**
     * navigateForm 1 opens the PIN screen and 2 the terminal screen, while any other value only
     * clears the callback; runOnUiThread puts the screen change on the main thread, whatever
     * thread called in.
     */
    private fun navigateToNextScreen(navigateForm: Int){
        MPLoginManager.callback = null
        requireActivity().runOnUiThread {
            if (navigateForm == 1) {
                MPCommonFunctions.goToPinScreen()
            }

            if (navigateForm == 2) {
                MPCommonFunctions.goToTerminalScreen(false)
            }
        }
    }

    private fun initViews() {
        // Prefills the code field with the last stored launch code, if one exists, and routes the
        // enter button through setClickWithDebounce.
        viewBinding?.let { binding ->
            val launchDetails = Prefs.getInstance(MPGlobalCache.globalContext).getPOSLaunchInfo()
            if (!launchDetails?.launchCode.isNullOrEmpty()) {
                binding.etEnterCode.setText(launchDetails?.launchCode)
            }

            binding.btnEnterCode.setClickWithDebounce {
                clickToEnterLaunchCode()
            }
        }
    }

    /**
     * An empty or missing code shows a toast instead of sending a request.
     */
    private fun clickToEnterLaunchCode() {
        viewBinding?.let { binding ->
            if (!binding.etEnterCode.text.isNullOrEmpty()) {
                requestToVerifyLaunchCode(binding.etEnterCode.text.toString())
            } else {
                QMessage.showToast(localizedString(R.string.please_enter_code_to_continue))
            }
        }
    }

    private fun requestToVerifyLaunchCode(code: String) {
        // Launched in the view lifecycle scope, so destroying the view cancels the call; each
        // result branch switches to Main before touching UI and hides the loader.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            QMessage.showLoader(localizedString(R.string.processing) + "...")
            val request = requestToNodeLaunchInfo(code)
            // Swaps the shared MPApiHelper.apiService for one built on this request's URL, so the
            // call below goes to the partner-launch endpoint.
            MPApiHelper.apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(request.serviceURl)
            when(val response = MPApiHelper.requestToPartnerLaunch(request)) {
                is UseCaseResult.Success -> {
                    withContext(Dispatchers.Main) {
                        val dictResponse = response.data

                        // Success needs status 1 and an object under data, which Gson parses into
                        // a LinkedTreeMap; for example, status 1 with a data object stores the
                        // launch info, while status 0 with message x shows x.
                        if (fromAnyToInt(dictResponse["status"]) == 1 && dictResponse["data"] is LinkedTreeMap<*, *>) {
                            clickToPartnerLaunchSuccess((CBLaunchInfo()).getObjectFromDictonary(dictResponse["data"] as Map<String, Any>))
                            QMessage.hideLoader()

                        } else {
                            // A missing or non-string message falls back to a generic prompt.
                            val message = dictResponse["message"] as? String ?: ""

                            if (!message.isNullOrEmpty()) {
                                QMessage.showErrorMessagePrompt(message)
                            } else {
                                QMessage.showErrorMessagePrompt("Api not handled.")
                            }

                            QMessage.hideLoader()
                        }
                    }
                }
                is UseCaseResult.Error -> {

                    withContext(Dispatchers.Main) {
                        var isPopUpErrorAlert = false
                        QMessage.hideLoader()
                        var errorMessage = ""
                        val th = response.exception
                        // HTTP 422 gets a localized not-registered message shown as a prompt;
                        // other errors fall through to the response body or the exception text.
                        if (th is HttpException && th.code() == 422) {
                            errorMessage =  localizedString(R.string.seems_like_your_not_registered_in_our_system)
                            isPopUpErrorAlert = true

                        }
                        if (errorMessage.isEmpty()) {
                            var responseString = if (th is HttpException) {
                                // For HTTP errors the error body is read into a map so its message
                                // field can be used.
                                MPUtility.getHashMapFromError(th)
                            } else {
                                null
                            }
                            // The exception text is the fallback and is shown as a toast, unless
                            // the body supplies a non-empty message, which replaces it and
                            // switches to a prompt.
                            errorMessage = if (errorMessage.isEmpty()) th.message ?: "" else errorMessage

                            responseString?.let { it1 ->
                                if (it1.containsKey("message")) {
                                    it1["message"]?.let {
                                        if (it is String) {
                                            if (it.isNotEmpty()) {
                                                isPopUpErrorAlert = true
                                                errorMessage = it
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Example: a network error with no message ends as a Failed toast, while a
                        // 500 whose body has message Server down shows that text as a prompt.
                        errorMessage = if (errorMessage.isEmpty()) "Failed" else errorMessage
                        if (isPopUpErrorAlert) {
                            QMessage.showErrorMessagePrompt(errorMessage)
                        } else {
                            QMessage.showToast(errorMessage)
                        }
                    }
                }
                is UseCaseResult.CustomError -> withContext(Dispatchers.Main) { QMessage.hideLoader() }
                // Like CustomError above, Empty only hides the loader and shows nothing to the
                // user.
                UseCaseResult.Empty -> withContext(Dispatchers.Main) { QMessage.hideLoader() }
            }
        }
    }

    /**
     * Stores the launch info, which initViews reads later to prefill the code, swaps the code
     * panel for the corner button, then has MPLocationManager refresh from the launch info.
     */
    fun clickToPartnerLaunchSuccess(model: CBLaunchInfo) {
        Prefs.getInstance(MPGlobalCache.globalContext).storePOSLaunchInfo(model)
        mainLayout?.removeView(viewBinding?.root)
        viewBinding = null
        showHiddenButton()
        MPLocationManager.doCodeToRefreshThemeFromLaunchInfo()
    }

    /**
     * The body carries the code plus device identifiers and the app type, and the token header
     * comes from Constants.
     */
    private fun requestToNodeLaunchInfo(code: String): MPServiceRequest {
        val request = MPServiceRequest()
        // The slash helper makes a base ending in x or in x/ both become
        // x/api/auth/partner-launch.
        request.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(CBConstants.nodeSSOAPIURL) + "api/auth/partner-launch"
        val dict: HashMap<String, Any> = hashMapOf()
        dict["code"] = code
        dict["bundleID"] = MPDeviceSettingManager.getDeviceBundleID()
        dict["ssid"] = MPDeviceSettingManager.getDeviceSSID()
        dict["appType"] = MPUtility.getAndroidAppType()
        dict["deviceID"] = MPDeviceSettingManager.getInstalltionID()
        dict["deviceName"] = MPDeviceSettingManager.getDeviceName()
        dict["publicIP"] = MPDeviceSettingManager.getIPAddress()
        request.requestParams = dict
        request.requestHeaders = hashMapOf("token" to Constants.TOKEN)
        return request
    }

    /**
     * The default scroll height is read once, when the listener is set, and is reused on every
     * close event.
     */
    private fun observeKeyboard(){
        val scrlHeightDef = vwLogin?.scrlVw?.measuredHeight
            KeyboardVisibilityEvent.setEventListener(
                requireActivity()) { isOpen ->
                    val loginView = vwLogin ?: return@setEventListener
                    // Events are ignored once the form is gone or while the fragment is not
                    // visible.
                    if (!this@MPLoginFragment.isVisible) return@setEventListener

                    val scrollParam = vwLogin?.scrlVw?.layoutParams
                    if (isOpen) {
                        // The height computed from the login view is assigned straight to the
                        // scroll view while the keyboard is open.
                        val loginViewHeight = MPUtility.getKeyPadHeight(loginView)
                        scrollParam?.height = loginViewHeight
                        vwLogin?.scrlVw?.layoutParams = scrollParam
                    } else {
                        // stuff to do when keyboard is closed
                        scrollParam?.height = scrlHeightDef ?: 0
                        // On close only the height field is changed; setFrameOfView then lays the
                        // form out again.
                        vwLogin?.setFrameOfView()
                    }

            }
    }

    /**
     * Redesigns the status bar and form, then recomputes every frame from the root's current
     * measured size.
     */
    override fun onRefreshUI() {
        vwStatus?.designScreenUI()
        vwLogin?.designScreenUI()
        setFrameOfView()
    }

    /**
     * Clears the manager callback and cancels its job so no login result reaches a destroyed view,
     * then drops the keyboard listener and the receiver.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mainLayout?.removeAllViews()
        mainLayout = null
        MPLoginManager.callback = null
        MPLoginManager.cancelJob()

        vwLogin?.prefs = null
        vwLogin = null
        KeyboardVisibilityEvent.unregisterListener()
        // Unregisters from the same activity used in registerReceiver, which runs in every
        // onCreateView, so each view creation is paired with one removal.
        broadCastReceiver?.let {
            requireActivity().unregisterReceiver(it)
        }

    }

    private fun startTimerService() {
    }

}
