/*
 * Application class that sets up the app's libraries at launch, holds process-wide state in its
 * companion object, and locks the app to the PIN screen when it comes back to the foreground.
 * onCreate runs the setup in a fixed order, publishes the instance as globalContext, and registers
 * itself with ProcessLifecycleOwner. The onStart and onStop callbacks then share
 * isAppWentInBackground and the static flags to decide whether moveToPinScreenIfAppIsInBackGround
 * runs. The PAX communication settings are kept in commSetting. They are built once at launch and
 * can be rebuilt later from a gateway record.
 */
package com.torsabex.quanticpos.helpers

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.RemoteException

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import com.couchbase.lite.CouchbaseLite
import com.bellera.app.top.utility.MyApplication
import com.google.firebase.FirebaseApp
import com.torsabex.quanticpos.callbacks.ContextProvider
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.elo.MPEloHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager
import com.torsabex.quanticpos.managers.MPCacheManager
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDocLockManager
import com.torsabex.quanticpos.managers.MPExecutionManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.socketmanager.MPCBSocketManager
import com.torsabex.quanticpos.managers.socketmanager.MPCallerIdSocketManager
import com.torsabex.quanticpos.managers.socketmanager.MPSocketManger
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.socket.socketconn.MQTTConnection
import com.torsabex.quanticpos.utils.MPActivityLifecycleCallbacks
import com.torsabex.quanticpos.views.MPOrderScreen
import com.torsabex.quanticpos.views.home.MPOrderFragment
import com.torsabex.quanticpos.views.pin.MPPinFragment
import com.pax.market.android.app.sdk.BaseApiService
import com.pax.market.android.app.sdk.StoreSdk
import com.pax.poslink.CommSetting
import com.pax.poslink.POSLinkAndroid
import com.pax.poslink.usb.UsbUtil

class MPGlobalCache : MyApplication(), ContextProvider, DefaultLifecycleObserver {
    /**
     * Set in onStop only when no PAX transaction is running, and cleared just before the PIN
     * redirect in onStart.
     */
    private var isAppWentInBackground: Boolean = false
    /**
     * Registered in onCreate; getCurrentActivity reads the activity it records.
     */
    val mpActivityLifecycleCallbacks: MPActivityLifecycleCallbacks = MPActivityLifecycleCallbacks()

    var msgHandler: MQTTConnection? = null
    var mpSocketManger: MPSocketManger? = null
    var mpCallerIdSocketManger: MPCallerIdSocketManager? = null

    /**
     * A constant true, returned by the callback passed to initInquirer.
     */
    private val isReadyToUpdate: Boolean = true

    companion object {
        /**
         * Assigned in onCreate; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var globalContext: MPGlobalCache
            private set

        // Many callers read it through getGlobalContext().
        @JvmName("getGlobalContextValue")
        fun getGlobalContext(): MPGlobalCache = globalContext
        /**
         * True between onStart and onStop of the whole process.
         */
        var isAppInForeground: Boolean = false
        @JvmName("isAppInForegroundValue")
        fun isAppInForeground(): Boolean = isAppInForeground
        /**
         * Replaced on each setup call; the launch value is the one handed to POSLinkAndroid.init.
         */
        var commSetting: CommSetting? = null
        /**
         * Volatile so a write from another thread is seen by the next onStart.
         */
        @Volatile
        var renbeZaReturnPending = false
        @Volatile
        var renbeZaTransactionActive = false
        // Call forms of the two flags, for the Renbeza helper.
        @JvmName("setRenbeZaReturnPendingValue")
        fun setRenbeZaReturnPending(value: Boolean) { renbeZaReturnPending = value }
        @JvmName("setRenbeZaTransactionActiveValue")
        fun setRenbeZaTransactionActive(value: Boolean) { renbeZaTransactionActive = value }

        fun enableStrictMode() {

        }

        fun setupCommForPax() {
            commSetting = CommSetting()
            // Prefix checks ignore case. For example, a model starting with "im" gets AIDL, one
            // starting with "E" gets USB, and any other model falls back to TCP.
            when {
                Build.MODEL.startsWith("E", true) -> {
                    commSetting?.type = "USB"
                }
                Build.MODEL.startsWith("A", true) || Build.MODEL.startsWith("IM", true) -> {
                    commSetting?.type = "AIDL"
                }
                else -> {
                    commSetting?.type = "TCP"
                }
            }
            // Timeout is given in milliseconds as a string.
            commSetting?.timeOut = "60000"
            commSetting?.serialPort = "COM1"
            commSetting?.baudRate = "9600"
            commSetting?.destIP = "172.16.20.15"
            commSetting?.destPort = "10009"
            commSetting?.macAddr = ""
            commSetting?.isEnableProxy = false
        }

        fun showPhoneAccount() {
            val intent = Intent()
            intent.component = ComponentName(
                "com.android.server.telecom",
                "com.android.server.telecom.settings.EnableAccountPreferenceActivity"
            )
            // NEW_TASK is required because the activity is started from the application context,
            // not from an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            globalContext.startActivity(intent)
        }

        fun setupCommForExternalPax(gtw: CBPaymentGateway) {
            commSetting = CommSetting()
            if (gtw.ccTerminalType == MPCCGatewayTerminalType.USB.rawValue) {
                commSetting?.type = "USB"
            } else {
                commSetting?.type = "HTTP"
            }
            // Gateway timeout is in seconds; only values above 60 override the default
            val timeOut = if (!isNilOrZero(gtw.requestTimeOut) && (gtw.requestTimeOut ?: 0) > 60) gtw.requestTimeOut!! * 1000 else 60000
            commSetting?.timeOut = timeOut.toString()
            commSetting?.serialPort = "COM1"
            commSetting?.baudRate = "9600"
            // Empty IP or port fields in the gateway fall back to the fixed defaults.
            commSetting?.destIP = if (gtw.ccTerminalIP.isNotEmpty()) gtw.ccTerminalIP else "172.16.20.15"
            commSetting?.destPort = if (gtw.communicationPort.isNotEmpty()) gtw.communicationPort else "10009"
            commSetting?.macAddr = ""
            commSetting?.isEnableProxy = false

            if (gtw.ccTerminalType == MPCCGatewayTerminalType.USB.rawValue) {
                try {
                    if (UsbUtil.getDevice(globalContext) != null) {
                        UsbUtil.requestUSBPermissionIfNeed(globalContext)
                    } else {
                        UsbUtil.requestUSBPermissionIfNeed(globalContext)
                    }
                } catch (e: Exception) {

                }
            }
        }

        fun getCurrentActivity(): Activity? {
            // Returns null when no activity is recorded or its reference has been cleared.
            return globalContext.mpActivityLifecycleCallbacks.currentActivity?.get()
        }
    }

    override fun onCreate() {
        super<MyApplication>.onCreate()
        // globalContext must be set before the calls below, since the Firebase setup and
        // MPKeyChainHelper read it.
        CouchbaseLite.init(this)
        globalContext = this
        initPaxStoreSdk()
        // Observing the process lifecycle makes onStart and onStop fire when the whole app enters
        // or leaves the foreground, not on each activity change.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        MPEloHelper.initEloHelper()
        // Must come before POSLinkAndroid.init, which receives the commSetting built here.
        setupCommForPax()
        POSLinkAndroid.init(this, commSetting);
        firebaseCrashlytics()
        MPCBSocketManager.createDatabaseIfNotExist()
        registerActivityLifecycleCallbacks(mpActivityLifecycleCallbacks)
        MPLocationManager.doCodeToRefreshThemeFromLaunchInfo()
    }

    private fun firebaseCrashlytics() {
        // Firebase must be initialized before custom fields are set on it.
        FirebaseApp.initializeApp(globalContext)
        MPDeviceLogManager.setCustomFieldInFireBase()
    }

    private fun initPaxStoreSdk() {
        // The pair's first and second values are passed as the two key arguments to the store SDK.
        val appKeys = MPCommonFunctions().getAppKeys()
        StoreSdk.getInstance().init(
            applicationContext,
            appKeys.first,
            appKeys.second,
            object : BaseApiService.Callback {
                override fun initSuccess() {
                    initInquirer()
                }

                override fun initFailed(e: RemoteException) {
                    // On failure it only logs; initInquirer is not called.
                    showLogs("PAXSTORE", "Cannot get API URL from PAXSTORE, Please install PAXSTORE first.")
                }
            }
        )
    }

    fun initInquirer() {
        StoreSdk.getInstance().initInquirer { isReadyToUpdate }
    }

    override fun onStart(owner: LifecycleOwner) {
        isAppInForeground = true
        // The flag is read and cleared in one step, so a return from RenbeZa skips the PIN lock
        // exactly once.
        val wasRenbeZaReturn = renbeZaReturnPending
        renbeZaReturnPending = false
        isAppWentInBackground = true
        CouchbaseHelper.callToStartReplicatorWhenAppBG()
        MPEloHelper.eloHelperInstance?.connectEloPrinter()
        // The PIN lock is skipped on a RenbeZa return, while the PAX scanner is open, or during a
        // PAX transaction.
        if (!wasRenbeZaReturn && !MPCacheManager.isPaxScannerOpened && isAppWentInBackground && !MPPaxHelperManager.isInTransactionMode()) {
            isAppWentInBackground = false
            moveToPinScreenIfAppIsInBackGround()
        }
        // The scanner flag is cleared after the check, so only this one foreground return skips
        // the lock.
        if (MPCacheManager.isPaxScannerOpened) {
            MPCacheManager.isPaxScannerOpened = false
        }
        MPDeviceLogManager.makeMQTTDeviceLogEntry(MPDeviceLogType.DEVICE_CYCLE, MPDeviceLogModule.DEVICE_STATE, MPDeviceLogAction.DEVICE_ACTIVE)
    }

    override fun onStop(owner: LifecycleOwner) {
        isAppInForeground = false
        // Temporary order locks held by this terminal are released each time the app leaves the
        // foreground.
        MPDocLockManager.releaseAllTemporaryOrderLockOnThisTerminal()
        MPEloHelper.eloHelperInstance?.disconnectEloPrinter()
        if (!MPPaxHelperManager.isInTransactionMode()) {
            isAppWentInBackground = true
        }
        MPDeviceLogManager.makeMQTTDeviceLogEntry(MPDeviceLogType.DEVICE_CYCLE, MPDeviceLogModule.DEVICE_STATE, MPDeviceLogAction.DEVICE_BACKGROUND)
    }

    fun moveToPinScreenIfAppIsInBackGround() {
        // Posted to the main looper, so the check runs after the current lifecycle dispatch has
        // finished.
        Handler(Looper.getMainLooper()).post {
            val topActivity = MPUtility.getTopActivity()
            if (topActivity != null) {
                if (!topActivity.isFinishing) {
                    // Acts only on a live MPOrderScreen; other activities are left alone.
                    if (topActivity is MPOrderScreen) {
                        val visibleFragment = topActivity.getVisibleFragment()
                        if (visibleFragment is MPOrderFragment) {
                            topActivity.sendBroadcast(Intent("move_pin_screen"))
                            MPExecutionManager.moveFromOrderScreenWithType(MPOrderScreenMovingOutType.LOCK_ICON)
                        } else if (visibleFragment !is MPPinFragment) {
                            if (isFragmentExistsInBAckStack(
                                    topActivity.supportFragmentManager,
                                    MPPinFragment::class.java.simpleName
                                )
                            ) {
                                moveToPinWithDelay(topActivity)

                            }
                        }
                    }
                }
            }
        }
    }

    private fun moveToPinWithDelay(activity: Activity) {
        // The broadcast goes out after 100 ms and goToPinScreen follows 800 ms later, about 900 ms
        // after the call.
        Handler(Looper.getMainLooper()).postDelayed({
            activity.sendBroadcast(Intent("move_pin_screen"))
            Handler(Looper.getMainLooper()).postDelayed({
                MPCommonFunctions.goToPinScreen()
            }, 800)
        }, 100)

    }

    private fun isFragmentExistsInBAckStack(fm: FragmentManager, name: String): Boolean {
        // Linear scan by entry name, so PIN entries must have been added with the class's simple
        // name; an empty back stack returns false.
        for (i in 0 until fm.backStackEntryCount) {
            if (name == fm.getBackStackEntryAt(i).name) {
                return true
            }
        }
        return false
    }
}
