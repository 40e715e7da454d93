/*
 * Connects the app to a separate component service package and hands out the keyboard and
 * secondary-screen managers built on that service's binders. init stores the application context
 * and callback, checks version compatibility through Utils, then binds; the connection object
 * fills or clears iSDKBinder as the service comes and goes. The getters must be called only after
 * the callback reports success (code 0), because they return null until iSDKBinder is set. deInit
 * unbinds and drops every cached manager, binder and callback.
 */
package com.tordedex.component_client

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import com.tordedex.component.engine.IComponentEngine
import com.tordedex.component.engine.InitListener
import com.tordedex.component.keyboard.IKeyboard
import com.tordedex.component.secondaryScreen.ISecondaryScreen
import com.tordedex.component_client.keyboard.KeyboardManager
import com.tordedex.component_client.secondaryScreen.SecondaryScreenManager

object ComponentEngine : IComponentEngine {

    const val TAG = "ComponentEngine"

    /**
     * Application context kept for Utils, which reads it for the version, permission and binder
     * checks; null means init has not run or got a null argument.
     */
    var context: Context? = null

    /**
     * Set only in onServiceConnected and cleared on disconnect or deInit; Utils.verifyBinderStatus
     * treats null as "service not connected".
     */
    var iSDKBinder: IComponentEngineBinder? = null

    /**
     * Receives not only the connect result but also error codes raised later by Utils checks, such
     * as -10004 or -10011.
     */
    var initCallBack: InitListener? = null

    private var secondaryScreenManager: SecondaryScreenManager? = null
    private var keyboardManager: KeyboardManager? = null

    override fun init(application: Context?, callback: InitListener?) {
        Log.d(TAG, "SDK init+")
        if (application == null) {
            Log.e(TAG, "application is null.")
            // This failure goes straight to the callback argument, because initCallBack has not
            // been stored yet.
            callback?.onResult(-1, "application is null.")
            return
        }
        // Must be stored before the version check, since Utils.isVersionCompatible reads both
        // context and initCallBack.
        this.context = application.applicationContext
        this.initCallBack = callback

        // No callback here: on a mismatch Utils has already reported -10004 to initCallBack.
        if (!Utils.isVersionCompatible()) {
            return
        }

        val intent = Intent().apply {
            `package` = "com.tordedex.component_service"
            action = "com.tordedex.component_service.service"
            component = ComponentName("com.tordedex.component_service", "com.tordedex.component_service.ComponentService")
        }
        // The return value is ignored; success arrives later through
        // connection.onServiceConnected.
        application.bindService(intent, connection, Context.BIND_AUTO_CREATE)
    }

    override fun deInit() {
        Log.d(TAG, "SDK deInit-")
        unBindService()
    }

    private fun unBindService() {
        try {
            // Only the secondary screen manager is released before unbinding.
            secondaryScreenManager?.release()
            context?.unbindService(connection)
            // The managers hold the old service's binders: the next bind makes its own.
            secondaryScreenManager = null
            keyboardManager = null
            iSDKBinder = null
            initCallBack = null
        } catch (e: Exception) {
            Log.e(TAG, "SDK unBindService error: ${e.message}")
        }
    }

    override fun getSecondaryScreenManager(): ISecondaryScreen? {
        if (!Utils.isVersionCompatible()) {
            return null
        }
        if (!Utils.verifyBinderStatus()) {
            return null
        }
        // Built once per connection and then reused; a disconnect or deInit clears it so the next
        // call wraps the new binder.
        if (secondaryScreenManager == null) {
            // The non-null assertion depends on verifyBinderStatus having just confirmed
            // iSDKBinder is set.
            val viceScreenBinder = iSDKBinder!!.viceScreenBinder
            this.secondaryScreenManager = SecondaryScreenManager(viceScreenBinder)
        }
        return this.secondaryScreenManager
    }

    override fun getKeyboardManager(): IKeyboard? {
        if (!Utils.isVersionCompatible()) {
            return null
        }
        // The permission is checked before the binder, so a missing permission reports -10011 even
        // when the service is also down.
        if (!Utils.verifyPermission(context, Utils.ACCESS_KEYBOARD)) {
            return null
        }
        if (!Utils.verifyBinderStatus()) {
            return null
        }
        if (keyboardManager == null) {
            val keyboardBinder = iSDKBinder!!.keyboardBinder
            this.keyboardManager = KeyboardManager(keyboardBinder)
        }
        return keyboardManager
    }

    private val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            Log.d(TAG, "SDK connected.")
            // Wraps the raw binder in the AIDL proxy that the getters read their sub-binders from.
            iSDKBinder = IComponentEngineBinder.Stub.asInterface(binder)
            initCallBack?.onResult(0, "")
        }

        override fun onServiceDisconnected(name: ComponentName) {
            Log.e(TAG, "SDK disconnect.")
            // Cached managers hold binders from the lost connection, so they are dropped along
            // with iSDKBinder.
            secondaryScreenManager = null
            keyboardManager = null
            iSDKBinder = null
            initCallBack?.onResult(-1, "SDK disconnect.")
        }
    }
}
