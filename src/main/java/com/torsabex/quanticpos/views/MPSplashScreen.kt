/*
 * Entry activity that finishes at once when it is launched by a USB attach intent or as a
 * duplicate that is not the task root. Otherwise it sets the app locale, starts the order screen
 * with a login screen type extra, and finishes itself.
 */
package com.torsabex.quanticpos.views

import android.content.Intent
import android.hardware.usb.UsbManager
import android.os.Bundle
import android.os.Process

import androidx.appcompat.app.AppCompatActivity

import com.torsabex.quanticpos.localization.LocaleHelper

class MPSplashScreen : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Kotlin's equals on a nullable string returns false when the intent has no action, so a
        // normal launch carries on.
        val usbAttached = intent?.action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED, false)
        if (usbAttached) {
            finish()
            return
        }
        if (!isTaskRoot) {
            // Not the task root: finish this duplicate instance and return.
            finish()
            return
        }
        setLanguage()
        val bundle = Bundle()
        bundle.putString("screen_type", "login_screen")
        val mainScreenIntent = Intent(
            this,
            MPOrderScreen::class.java
        ).putExtras(bundle)
        startActivity(mainScreenIntent)
        finish()
    }

    private fun setLanguage() {
        // Any stored language other than "es" falls back to English.
        if (LocaleHelper.getLanguage(this) == "es") {
            LocaleHelper.setLocale(this, "es")
        }else{
            LocaleHelper.setLocale(this, "en")
        }
    }

    // Kills the app process after a short delay.
    private fun killApp() {
        Thread {
            Thread.sleep(100)
            Process.killProcess(Process.myPid())
            System.exit(0)
        }.start()
    }



}
