package com.torsabex.quanticpos.views.login

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.torsabex.quanticpos.localization.LocaleHelper
import com.torsabex.quanticpos.views.MPOrderScreen
import com.torsabex.quanticpos.views.MPSplashScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A1, A10: from the launcher to the login screen, whose texts follow the language picked there. */
@RunWith(RobolectricTestRunner::class)
class MPLoginFragmentTest {

    private fun startLoginScreen(): MPPOSLoginView {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val splash = Robolectric.buildActivity(MPSplashScreen::class.java, launch).setup().get()
        val screen = Robolectric.buildActivity(MPOrderScreen::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = screen.getVisibleFragment() as MPLoginFragment
        return views(fragment.requireView()).filterIsInstance<MPPOSLoginView>().single()
    }

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    private fun texts(login: MPPOSLoginView) = views(login).filterIsInstance<TextView>().map { it.text.toString() }

    /** Taps the language label and picks the entry at [position] in the list that drops down. */
    private fun pickLanguage(login: MPPOSLoginView, label: String, position: Int) {
        views(login).filterIsInstance<TextView>().single { it.text.toString() == label }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val popup = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).latestPopupWindow
        val list = views(popup.contentView).filterIsInstance<ListView>().single()
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun loginScreenShowsItsFieldsAndSwitchesBetweenEnglishAndSpanish() {
        LocaleHelper.setLocale(ApplicationProvider.getApplicationContext(), "en")
        val login = startLoginScreen()
        assertEquals("USERNAME / E-MAIL", login.txtUserName.getTextInputLayout().hint)
        assertEquals("PASSWORD", login.txtPassword.getTextInputLayout().hint)
        assertEquals("Login", login.btnLogin.text.toString())
        assertTrue(texts(login).containsAll(listOf("LOG IN", "Login with your details", "English")))

        pickLanguage(login, "English", 1)
        assertEquals("es", LocaleHelper.getLanguage(login.context))
        assertEquals("USUARIO / CORREO ELECTRÓNICO", login.txtUserName.getTextInputLayout().hint)
        assertEquals("CONTRASEÑA", login.txtPassword.getTextInputLayout().hint)
        assertEquals("Iniciar sesión", login.btnLogin.text.toString())
        assertTrue(texts(login).containsAll(listOf("INICIAR SESIÓN", "Inicie sesión con sus datos", "Español")))

        pickLanguage(login, "Español", 0)
        assertEquals("en", LocaleHelper.getLanguage(login.context))
        assertEquals("Login", login.btnLogin.text.toString())
        assertTrue(texts(login).containsAll(listOf("LOG IN", "Login with your details", "English")))
    }
}
