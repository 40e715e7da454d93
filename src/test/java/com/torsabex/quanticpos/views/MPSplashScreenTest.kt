package com.torsabex.quanticpos.views

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.torsabex.quanticpos.views.login.MPLoginFragment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The launcher starts the splash screen, which opens the order screen on the login screen. Each screen
 * that starts is printed and drawn to target/screens (the README's start command).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
class MPSplashScreenTest {

    @Test
    fun launcherOpensTheLoginScreen() {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val splash = Robolectric.buildActivity(MPSplashScreen::class.java, launch).setup().get()
        show(splash)

        val next = shadowOf(splash).nextStartedActivity
        assertNotNull(next)
        assertEquals(MPOrderScreen::class.java.name, next.component?.className)
        assertEquals("login_screen", next.getStringExtra("screen_type"))
        assertTrue(splash.isFinishing)

        val orderScreen = Robolectric.buildActivity(MPOrderScreen::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        show(orderScreen, orderScreen.getVisibleFragment())
        assertTrue(orderScreen.getVisibleFragment() is MPLoginFragment)
        // The terms sentence reads once, over two lines that each fit the panel.
        val terms = visible(orderScreen.window.decorView).filterIsInstance<TextView>().filter { "agree" in it.text || "Terms" in it.text }
        assertEquals(listOf("By logging in you agree to the", "Terms and Conditions and the Privacy Policy"), terms.map { it.text.toString().trim() })
        assertTrue(terms.all { it.left >= 0 && it.right <= (it.parent as View).width })

        // A user picks Spanish from the login screen's language list, and English again.
        pickLanguage(orderScreen, "English", 1)
        show(orderScreen, orderScreen.getVisibleFragment(), "es")
        assertTrue("Iniciar sesión" in texts(orderScreen.window.decorView))
        pickLanguage(orderScreen, "Español", 0)
    }

    @Test
    fun usbAttachOpensNothing() {
        val attach = Intent(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_ATTACHED)
        val splash = Robolectric.buildActivity(MPSplashScreen::class.java, attach).setup().get()

        assertEquals(null, shadowOf(splash).nextStartedActivity)
        assertTrue(splash.isFinishing)
    }

    /** Taps the language label and picks the entry at [position] in the list that drops down. */
    private fun pickLanguage(activity: Activity, label: String, position: Int) {
        var tapped: View = visible(activity.window.decorView).filterIsInstance<TextView>().first { it.text.toString() == label }
        while (!tapped.hasOnClickListeners()) tapped = tapped.parent as View
        tapped.performClick()
        val list = visible(shadowOf(activity.application).latestPopupWindow.contentView).filterIsInstance<ListView>().single()
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Prints the activity, its fragment and the texts and hints of its visible views, and draws it to target/screens. */
    private fun show(activity: Activity, fragment: Any? = null, suffix: String? = null) {
        val decor = activity.window.decorView
        val name = listOfNotNull(activity.javaClass.simpleName, fragment?.javaClass?.simpleName, suffix).joinToString("-")
        println("== ${activity.javaClass.name}" + (fragment?.let { ", fragment ${it.javaClass.name}" } ?: ""))
        texts(decor).forEach { println("   $it") }
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val png = File("target/screens/$name.png").apply { parentFile.mkdirs() }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   (${png.path})")
    }

    private fun visible(view: View): List<View> = if (view.visibility != View.VISIBLE) emptyList() else
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { visible(group.getChildAt(it)) } } ?: emptyList())

    private fun texts(root: View) = visible(root).filterIsInstance<TextView>()
        .flatMap { listOfNotNull(it.text.toString().ifEmpty { null }, it.hint?.let { hint -> "[$hint]" }) }
}
