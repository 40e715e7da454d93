package com.torsabex.quanticpos.views

import android.content.Intent
import android.os.Looper
import com.torsabex.quanticpos.views.login.MPLoginFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A1: the launcher starts the splash screen, which opens the order screen on the login screen. */
@RunWith(RobolectricTestRunner::class)
class MPSplashScreenTest {

    @Test
    fun launcherOpensTheLoginScreen() {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val splash = Robolectric.buildActivity(MPSplashScreen::class.java, launch).setup().get()

        val next = shadowOf(splash).nextStartedActivity
        assertNotNull(next)
        assertEquals(MPOrderScreen::class.java.name, next.component?.className)
        assertEquals("login_screen", next.getStringExtra("screen_type"))
        assertTrue(splash.isFinishing)

        val orderScreen = Robolectric.buildActivity(MPOrderScreen::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(orderScreen.getVisibleFragment() is MPLoginFragment)
    }

    @Test
    fun usbAttachOpensNothing() {
        val attach = Intent(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_ATTACHED)
        val splash = Robolectric.buildActivity(MPSplashScreen::class.java, attach).setup().get()

        assertEquals(null, shadowOf(splash).nextStartedActivity)
        assertTrue(splash.isFinishing)
    }
}
