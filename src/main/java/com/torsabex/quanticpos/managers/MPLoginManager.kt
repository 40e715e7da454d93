/*
 * Drives sign-in, from the sign-in request through server choice and database connection to
 * picking the location and terminal, and it saves an encrypted copy of the login on the device.
 * Network and database work runs on one dedicated login thread, while dialogs and loader changes
 * are posted to the main thread. State shared across steps lives in this singleton: the
 * in-progress flag, the current login job, the navigation callback and the cached username and
 * password. Steps run in order: the sign-in request, then an optional server-choice dialog, then
 * credential validation and the database connection, then location lookup, then terminal
 * selection.
 */
package com.torsabex.quanticpos.managers

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.google.gson.reflect.TypeToken
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.LoginListener
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper8
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.helpers.MPDeviceLogAction
import com.torsabex.quanticpos.helpers.MPDeviceLogModule
import com.torsabex.quanticpos.helpers.MPDeviceLogType
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPGlobals
import com.torsabex.quanticpos.helpers.MPIntegrationType
import com.torsabex.quanticpos.helpers.MPReadWriteFile
import com.torsabex.quanticpos.helpers.MPSimpleCrypto
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.Prefs
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.cbmodels.CBLocation
import com.torsabex.quanticpos.model.cbmodels.CBSSOAuth
import java.util.concurrent.CancellationException
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * Singleton, so the flags, job and callback below are shared by every caller in the process.
 */
object MPLoginManager {
    private const val FILE_LOGIN = "login_data"
    /**
     * A single-thread executor runs login tasks one at a time, in the order they were submitted,
     * on a thread named for easy spotting in thread dumps.
     */
    val threadLoginPool: ExecutorCoroutineDispatcher = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "my-login-background-thread")
    }.asCoroutineDispatcher()
    /**
     * SupervisorJob keeps one failed login coroutine from cancelling the others started in this
     * scope.
     */
    internal val loginScope = CoroutineScope(SupervisorJob() + threadLoginPool)
    /**
     * Held only in memory, and cleared to null at the start of callLoginApiAndSync.
     */
    private var localUserName: String? = null
    private var localPassword: String? = null
    /**
     * Receives onLoginNavigate(1) once a terminal is selected and onLoginNavigate(2) when several
     * POS terminals need a manual choice; both are sent only when runInBg is false.
     */
    var callback: LoginListener? = null
    /**
     * Guards requestToCallSSOApi against starting a second request; cancelJob and
     * locationValidationFollowUp set it back to false.
     */
    var callingLoginApi = false

    fun setUsernamePasswordInLocal(username: String?, password: String?) {
        localUserName = username
        localPassword = password
    }

    fun getLocalUsernamePassword(): Pair<String?, String?> {
        return Pair(localUserName, localPassword)
    }

    fun doCodeToProceedForSSO(email: String?, password: String?, storeCreds: Boolean? = false) {
        // Runs on the login thread, so callers on the main thread return at once.
        loginScope.launch { proceedForSSO(email, password, storeCreds) }
    }

    fun doCodeWhenNewUserIsLogginIn() {

        // Wipes the integration database so nothing left by the previous user carries over.
        MPIntegrationManager.deleteDatabase()

    }

    fun requestToCallSSOApi(email: String, password: String, regCode: String?, runInBg: Boolean, callbackLogin: LoginListener? = null) {
        // A call made while a request is already in flight is dropped silently, with no callback.
        if (!callingLoginApi) {
            callingLoginApi = true

            val params = HashMap<String, Any>()
            params["loginemailid"] = email
            params["loginpassword"] = password
            params["regCode"] = regCode ?: ""
            params["bundleID"] = MPDeviceSettingManager.deviceBundleID

            params["appType"] = MPUtility.androidAppType

            val headers = hashMapOf("datetime" to MPSSOManager.getSsoDateCreated(email, password))

            // Stops any still-active earlier login job before the new one is stored in loginJob.
            cancelJob()
            // Runs on the same single login thread, but in its own scope rather than as a child of
            // loginScope.
            loginJob = CoroutineScope(threadLoginPool).launch {
                // Every parameter value is turned into a String, so an empty regCode goes out as
                // "".
                requestToCallSsoApi(HashMap(params.mapValues { it.value.toString() }), HashMap<String, Any>(headers), callbackLogin, runInBg)
            }
        }
    }

    private var loginJob: Job? = null

    fun cancelJob() {
        try {
            if (loginJob != null && loginJob?.isActive == true) {
                callingLoginApi = false
                loginJob?.cancel()
            }
        } catch (e: CancellationException) { }
    }

    internal fun callLoginApiAndSync(email: String, password: String, regCode: String?, storeCreds: Boolean, runInBg: Boolean = false, isAlreadyLoggedIn: Boolean = false) {
        // Clearing the cached pair first means a failed attempt cannot leave the previous user's
        // credentials behind.
        MPLoginManager.setUsernamePasswordInLocal(null, null)

        if (!runInBg) QMessage.showLoader("${localizedString(R.string.validating_credentials)}...")

        // The listener carries the flags this call received, so later steps can tell a background
        // re-login from one on screen.
        requestToCallSSOApi(email, password, regCode, runInBg, CallLoginApiAndSyncListener(runInBg, email, password, storeCreds, isAlreadyLoggedIn))
    }

    fun showChooseServerPopup(userData: CBSSOAuth?, email: String, password: String, storeCreds: Boolean, runInBg: Boolean, isAlreadyLoggedIn: Boolean) {
        val syncURL = userData?.syncURL.orEmpty()
        val localSyncURL = userData?.localSyncURL.orEmpty()

        // A blank local URL skips the dialog and goes straight to dbType 1. If the cloud URL is
        // also empty, nothing happens and the loader stays visible.
        if (localSyncURL.trim().isEmpty()) {
            if (syncURL.isNotEmpty()) validateLoginCredentails(userData, email, password, 1, storeCreds, runInBg, isAlreadyLoggedIn)
        } else {
            // Posted to the main looper because this may be called from the login thread, and
            // dialogs must be shown on the UI thread.
            Handler(Looper.getMainLooper()).post {
                QMessage.hideLoader()

                MPUtility.getTopActivity()?.let {
                    MPDialogManager.showCommonListDialog(arrayListOf(
                        localizedString(R.string.cloud),
                        localizedString(R.string.local),
                        localizedString(R.string.hybrid)), localizedString(R.string.select_server), it, ChooseServerPopupListener(userData, email, password, storeCreds, runInBg, isAlreadyLoggedIn))
                }
            }
        }
    }

    internal fun validateLoginCredentails(userData: CBSSOAuth?, email: String, password: String, dbType: Int, storeCreds: Boolean, runInBg: Boolean, isAlreadyLoggedIn: Boolean) {
        // If the subscription has expired, the database is left untouched; a background SSO
        // refresh starts and the user sees the expiry message.
        if (MPSSOManager.isApplicationAuthenticationExpired()) {
            MPSSOManager.requestToCallSSOApiInBackground()

            QMessage.hideLoader()
            MPDialogManager.showSmallMessageDialog(null, null, localizedString(R.string.your_subscription_has_expired), null, null)

        } else {
            // dbType 1 stops the replicator, 2 de-initialises the local DB, and 3 does both. Any
            // other value touches neither.
            when (dbType) {
                1 -> CouchbaseHelper.stopReplicator(true)
                2 -> CouchbaseHelper.deinitLocalDB(true)
                3 -> {
                    CouchbaseHelper.stopReplicator(true)
                    CouchbaseHelper.deinitLocalDB(true)
                }
            }

            if (!runInBg) {
                QMessage.changeLoaderMessage("${localizedString(R.string.validating_credentials)}...")
                // The handler is registered before the connection is launched below, so it is
                // already in place when that work runs.
                CouchbaseHelper.setCompletionHandler(LoginCompletionListener(isAlreadyLoggedIn, userData, storeCreds, email, password, dbType, runInBg))
            } else {
                // In background mode the handler is cleared, so the UI follow-up from an earlier
                // login cannot fire.
                CouchbaseHelper.setCompletionHandler(null)
            }

            // The connection runs on the login thread after the teardown above has finished.
            loginScope.launch { connectCouchbase(email, password, userData, dbType, runInBg) }
        }
    }

    fun getLocationDocumentToValidate(emailID: String, runInBg: Boolean = false) {
        val list = CouchbaseDBHelper.getLocationDocumentFromEmailID(emailID)

        // Zero matches shows an error, and exactly one match sets up the location. Two or more
        // matches fall through with no setup and no message.
        when (list.size) {
            0 -> MPDialogManager.showSmallMessageDialog(null, null, "We're sorry, it looks like you're not registered with the current location. Please contact Customer Support (555-010-0100) for more details", null, null)
            1 -> {
                val firstObj = list.first()
                // The backup is taken before any global location state changes.
                saveLocationDocCopy(firstObj)
                MPLocationManager.locationID = firstObj.locationID
                MPLocationManager.locationName = firstObj.name
                MPLocationManager.commChannel = firstObj.commChannel
                MPLocationManager.currencySymbol = firstObj.currency
                MPLocationManager.locationObject = firstObj

                val logDict = hashMapOf("name" to firstObj.name, "locationID" to firstObj.locationID)
                MPDeviceLogManager.makeMQTTDeviceLogEntry(MPDeviceLogType.LOCATION_REGISTER, MPDeviceLogModule.DOC_ENTRY, MPDeviceLogAction.LOCATION_CREATE, null, null, null, logDict, null)

                MPLocationManager.setTimezoneFromLocation()

                val locationDetail = CouchbaseDBHelper.getLocationDetailByID(firstObj.locationID)
                MPLocationManager.locationDetail = locationDetail

                if (firstObj.multiMID == 1) {
                    // multi-merchant
                    MPMerchantManager.getMerchantList()
                }

                MPMerchantManager.removeLogo()

                // With no addressID, locationAddress keeps whatever value it already had.
                if (firstObj.addressID.isNullOrEmpty().not()) {
                    val locationAddress = CouchbaseDBHelper.getLocationAddressFromAddressID(firstObj.locationID, firstObj.addressID ?: "")
                    MPLocationManager.locationAddress = locationAddress
                }

                MPSSOManager.getCredInfoData()
                // Terminal selection runs here, before the integration refresh, so callback
                // navigation can happen before the integration update is sent.
                getTerminalByInstallationIDForPOS(runInBg)

                MPIntegrationManager.refreshIntegrationSupport()

                if (MPIntegrationManager.integrationEnabled) {
                    val model = MPIntegrationManager.initCommonIntegrationModel()
                    model.locObject = firstObj
                    model.locAddress = MPLocationManager.locationAddress
                    MPIntegrationManager.callIntegrationAction(MPIntegrationType.LOCATION_UPDATE, model)
                }
            }
        }

        // Runs on the main thread whatever the match count was, so the loader closes and the
        // in-progress flag clears even when no location matched.
        CoroutineScope(Dispatchers.Main).launch {
            locationValidationFollowUp()
        }
    }

    private fun saveLocationDocCopy(location: CBLocation) {
        // The backup ID is the location ID plus "_backup". For example, "L1" is looked up as
        // "L1_backup".
        val copyLocation = CouchbaseDBHelper8.getLocationCOPYDocumentFromLocID("${location.locationID}_backup")

        // Only the first backup is kept, so later logins never overwrite it.
        if (copyLocation == null) {
            // only save a backup if the copy doc does not exist yet

            // round-trip through a HashMap to get a detached copy of the location
            val locHashMap = CBLocation().getHashMapFromObject(location)
            // Working on a rebuilt object keeps the ID and status changes below away from the live
            // location used afterwards.
            val obj = CBLocation().getObjectFromDictonary(locHashMap)
            obj.locationID = "${obj.locationID}_backup" // the backup doc id ends with "_backup"
            // Status 0 keeps the backup apart from the live location document.
            obj.status = 0

            CouchbaseDBHelper8.createCopyLocationDocument(obj)
        }
    }

    fun getTerminalByInstallationIDForPOS(runInBg: Boolean = false) {
        val allTerminals = CouchbaseDBHelper.getAllTerminalsForLocationID(MPLocationManager.locationID)

        // Only terminals whose terminalType matches the POS app type can be selected, while
        // allTerminalList keeps every type.
        val terminalWithTypePOS = allTerminals.filter { it.terminalType == MPUtility.posAppType }.toList()
        val installtionID = MPDeviceSettingManager.installtionID
        val terminalHavingInstallationID = terminalWithTypePOS.firstOrNull { it.deviceInstallationID == installtionID }

        // terminalList must be set before updateAndSelectTerminal, because that method looks up
        // the chosen ID in this list.
        MPTerminalManager.terminalList = ArrayList(terminalWithTypePOS)
        MPTerminalManager.allTerminalList = allTerminals

        // For example, with three POS terminals and none bound to this installation, the user is
        // sent to choose one in foreground mode; in background mode nothing is picked.
        if (terminalHavingInstallationID != null) {
            // register the POS terminal already linked to this installation
            updateAndSelectTerminal(terminalHavingInstallationID.terminalID, runInBg)
        } else {
            if (terminalWithTypePOS.size > 1) {
                if (!runInBg) callback?.onLoginNavigate(2)
            } else if (terminalWithTypePOS.size == 1) {
                updateAndSelectTerminal(terminalWithTypePOS.first().terminalID, runInBg) // register the only POS terminal directly
            } else {
                QMessage.showToast("No terminal found")
            }
        }
    }

    fun updateAndSelectTerminal(terminalID: String, runInBg: Boolean = false) {
        // An ID missing from terminalList skips registration and navigation, but the build-info
        // update below still runs.
        val selectedTerminal = MPTerminalManager.terminalList?.firstOrNull { it.terminalID == terminalID }

        if (selectedTerminal != null) {
            CouchbaseDBHelper.updateInstallationIdForTerminal(selectedTerminal.terminalID, null)

            val dict = hashMapOf("displayName" to selectedTerminal.displayName, "terminalID" to selectedTerminal.terminalID)
            MPDeviceLogManager.makeMQTTDeviceLogEntry(MPDeviceLogType.TERMINAL_REGISTER, MPDeviceLogModule.DOC_ENTRY, MPDeviceLogAction.TERMINAL_CREATE, null, null, null, dict, null)

            MPTerminalManager.setTerminalObject(selectedTerminal)

            if (!runInBg) callback?.onLoginNavigate(1)
        }

        // Launched on the main thread whether or not a terminal matched.
        CoroutineScope(Dispatchers.Main).launch {
            updateAndSelectTerminalAsync()
        }
    }

/*===============================================================================================================*/
/* MARK:- Read Cred Manager */
/*===============================================================================================================*/

    /* getLoginCredentials():
    Retrieves the login data saved in the FILE_LOGIN file on the device, decrypts it and returns it as a HashMap, or null on failure
    */
    val loginCredentials: HashMap<String, String>? @JvmName("loginCredentialsValue") get() = getLoginCredentials()

    /**
     * Any failure, such as a missing file, failed decryption or bad JSON, returns null instead of
     * throwing.
     */
    fun getLoginCredentials(): HashMap<String, String>? {
        return try {
            val data = MPReadWriteFile.readFileAsString(MPGlobalCache.globalContext, FILE_LOGIN)
            val plain = MPSimpleCrypto.decryptIt(data)
            val resultType = object : TypeToken<HashMap<String, String>>() {}.type
            MPGlobals.mpJsonParser.fromJson<HashMap<String, String>>(plain, resultType)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Only the email and password go into the encrypted file. The server type is saved separately
     * in Prefs.
     */
    internal fun storeLoginCredentials(username: String?, password: String?, serverType: Int?) {
        val loginData = HashMap<String, String?>()
        loginData["loginemailid"] = username
        loginData["loginpassword"] = password
        Prefs.getInstance(MPGlobalCache.globalContext).setServerType(serverType)
        val data = MPGlobals.mpJsonParser.toJson(loginData)
        val encrypt = MPSimpleCrypto.encryptIt(data!!)

        // Overwrites any login previously saved in the same file.
        MPReadWriteFile.writeStringAsFile(MPGlobalCache.globalContext, encrypt.toString(), FILE_LOGIN)
    }

    fun saveParameterCredentials(datalist: List<Map<String, Any?>>?) {
        var mobileNumber = ""
        var pin = ""

        // Each entry is checked by its label. Non-string or empty values are ignored, and if a
        // label repeats, the last non-empty value wins.
        datalist?.forEach { hashMap ->
            val label = hashMap["label"]
            val value = hashMap["value"]

            if (label == "sys.cap.username") (value as? String)?.takeIf { it.isNotEmpty() }?.let { mobileNumber = it }
            if (label == "sys.cap.password") (value as? String)?.takeIf { it.isNotEmpty() }?.let { pin = it }
        }

        // Both values must be present; a username without a PIN saves nothing.
        if (mobileNumber.isNotEmpty() && pin.isNotEmpty()) {
            // The file write and broadcast run off the caller's thread, on the login thread.
            loginScope.launch { saveParameterCredentialsAsync(mobileNumber, pin)}
        }
    }

    /** After the location check: the login's loader closes; the screens that follow come from onLoginNavigate. */
    private fun locationValidationFollowUp() {
        // Allows the next requestToCallSSOApi call to go through.
        callingLoginApi = false
        QMessage.hideLoader()
    }

    /** The chosen terminal gets this device's build and device details. */
    private fun updateAndSelectTerminalAsync() {
        MPTerminalManager.updateBuildInfoInTerminal()
    }

    /**
     * The login that the terminal's parameters (PAX Store) carry is stored as the saved login and
     * the login screen is told to show it.
     */
    private fun saveParameterCredentialsAsync(username: String, password: String) {
        val prefs = Prefs(MPGlobalCache.globalContext)
        prefs.setCredStored(true)
        // If no server type has been saved yet, 1 is used.
        storeLoginCredentials(username, password, prefs.serverType ?: 1)
        // setPackage limits delivery to receivers in this app.
        MPGlobalCache.globalContext.sendBroadcast(Intent("PAX_PARAMS_RECEIVER").setPackage(MPGlobalCache.globalContext.packageName))
    }
}
