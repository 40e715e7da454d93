package com.torsabex.quanticpos.views.login

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.WebView
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import backoffice.BackOffice
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.MPFlavour
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.Prefs
import com.torsabex.quanticpos.localization.LocaleHelper
import com.torsabex.quanticpos.managers.MPCacheManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPMerchantManager
import com.torsabex.quanticpos.managers.MPSSOManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import com.torsabex.quanticpos.views.MPOrderScreen
import com.torsabex.quanticpos.views.MPSplashScreen
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import com.torsabex.quanticpos.views.pin.MPPinFragment
import com.torsabex.quanticpos.views.terminal.MPTerminalFragment
import com.torsabex.quanticpos.views.webview.MPWebViewFragment
import java.time.Duration
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** From the launcher to the login screen, its languages, and the merchant login to the PIN screen. */
@RunWith(RobolectricTestRunner::class)
class MPLoginFragmentTest {

    companion object {
        private lateinit var office: BackOffice

        /** Starts the back office where the setting points, or on a free port that the setting then names. */
        @BeforeClass @JvmStatic
        fun startBackOffice() {
            val given = System.getProperty(RetrofitUtil.SSO_URL_PROPERTY)
            office = BackOffice(given?.let { java.net.URI(it).port } ?: 0, "stubs/backoffice/seed.json").apply { start() }
            if (given == null) System.setProperty(RetrofitUtil.SSO_URL_PROPERTY, office.baseURL() + "/apis/poslogin")
            // The setting is read once, when the app's first request is built: an earlier test may have read it before.
            RetrofitUtil.BASE_URL_SSO = System.getProperty(RetrofitUtil.SSO_URL_PROPERTY)
        }

        @AfterClass @JvmStatic
        fun stopBackOffice() = office.stop()
    }

    private lateinit var screen: MPOrderScreen

    @After
    fun closeDatabase() {
        // A dialog left open would keep the next test's dialog of its kind from showing (one at a time).
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        CouchbaseHelper.stopReplicator(true)
        CouchbaseHelper.deinitLocalDB(false)
    }

    /** Prefs.getInstance keeps the first context it is given: each test's application starts with its own. */
    @Before
    fun freshPrefs() {
        Prefs::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    private fun startLoginScreen(): MPPOSLoginView {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val splash = Robolectric.buildActivity(MPSplashScreen::class.java, launch).setup().get()
        screen = Robolectric.buildActivity(MPOrderScreen::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = screen.getVisibleFragment() as MPLoginFragment
        return views(fragment.requireView()).filterIsInstance<MPPOSLoginView>().single()
    }

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    private fun texts(root: View) = views(root).filterIsInstance<TextView>().map { it.text.toString() }

    /** Runs the main looper while the login's background steps go on, until [done] holds. */
    private fun <T> waitFor(done: () -> T?): T {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            done()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("not reached")
    }

    private fun dialog(name: String): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.javaClass.simpleName == name }

    /** Taps the view showing [text] (or the first of its parents that takes clicks) inside [root]; in the row showing [row] if given. */
    private fun tap(root: View, text: String, row: String? = null) {
        var scope: View? = root
        if (row != null) {
            scope = views(root).filterIsInstance<TextView>().first { it.text.toString() == row }
            while (text !in texts(scope!!)) scope = scope.parent as View
        }
        var v: View? = views(scope!!).filterIsInstance<TextView>().first { it.text.toString() == text }
        while (!v!!.hasOnClickListeners()) v = v.parent as View
        v.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps the language label and picks the entry at [position] in the list that drops down. */
    private fun pickLanguage(login: MPPOSLoginView, label: String, position: Int) {
        tap(login, label)
        val popup = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).latestPopupWindow
        val list = views(popup.contentView).filterIsInstance<ListView>().single()
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun logIn(login: MPPOSLoginView, email: String, password: String) {
        login.txtUserName.setText(email)
        login.txtPassword.setText(password)
        login.btnLogin.performClick()
    }

    private fun assertEnglish(login: MPPOSLoginView) {
        assertEquals("en", LocaleHelper.getLanguage(login.context))
        assertEquals("USERNAME / E-MAIL", login.txtUserName.getTextInputLayout().hint)
        assertEquals("PASSWORD", login.txtPassword.getTextInputLayout().hint)
        assertEquals("Login", login.btnLogin.text.toString())
        assertTrue(texts(login).containsAll(listOf("LOG IN", "Login with your details", "Remember Me", "English")))
    }

    private fun assertSpanish(login: MPPOSLoginView) {
        assertEquals("es", LocaleHelper.getLanguage(login.context))
        assertEquals("USUARIO / CORREO ELECTRÓNICO", login.txtUserName.getTextInputLayout().hint)
        assertEquals("CONTRASEÑA", login.txtPassword.getTextInputLayout().hint)
        assertEquals("Iniciar sesión", login.btnLogin.text.toString())
        assertTrue(texts(login).containsAll(listOf("INICIAR SESIÓN", "Inicie sesión con sus datos", "Recordarme", "Español")))
    }

    @Test
    fun startKeepsTheLanguageChosenBeforeAndTheLoginScreenSwitchesBetweenEnglishAndSpanish() {
        // Spanish was picked in an earlier run.
        LocaleHelper.setLocale(ApplicationProvider.getApplicationContext(), "es")
        val login = startLoginScreen()
        assertSpanish(login)
        pickLanguage(login, "Español", 0)
        assertEnglish(login)
        pickLanguage(login, "English", 1)
        assertSpanish(login)

        // Any other language starts in English.
        LocaleHelper.setLocale(ApplicationProvider.getApplicationContext(), "fr")
        assertEnglish(startLoginScreen())
    }

    /** Picks the bar's merchant in the merchant list that the location (multiMID) shows, and gives the merchants offered. */
    private fun pickMerchant(): List<String> {
        val merchants = waitFor { dialog("MPMultiMerchantDialog") }.window!!.decorView
        val offered = texts(merchants)
        tap(merchants, "Harbor Cafe Bar")
        tap(merchants, "Submit")
        return offered
    }

    private fun serverQuestions() = ShadowDialog.getShownDialogs().count { it.javaClass.simpleName == "MPCommonListDialog" }

    @Test
    fun merchantLogsInPicksServerMerchantAndTerminalAndReachesThePinScreenWithTheLocationReplicated() {
        LocaleHelper.setLocale(ApplicationProvider.getApplicationContext(), "en")
        logIn(startLoginScreen(), "owner@harborcafe.example", "Harbor#2024")
        // The account has a local sync address too, so the server is asked for.
        tap(waitFor { dialog("MPCommonListDialog") }.window!!.decorView, "Cloud")
        assertTrue(pickMerchant().containsAll(listOf("Harbor Cafe Kitchen", "Harbor Cafe Bar")))
        // Two POS terminals and none bound to this device: the terminal screen asks.
        // The list fills after the screen shows.
        val terminals = waitFor {
            (screen.getVisibleFragment() as? MPTerminalFragment)?.requireView()?.takeIf { texts(it).containsAll(listOf("Front Counter", "Bar")) }
        }
        tap(terminals, "Get access", row = "Bar")

        waitFor { screen.getVisibleFragment() as? MPPinFragment }
        assertEquals("Harbor Cafe", MPLocationManager.locationName)
        assertEquals("100202", MPMerchantManager.selectedMid)
        assertEquals("term-2", MPTerminalManager.getTerminalID())
        assertEquals("Sam", CouchbaseDBHelper.getEmployeeForLocationByPin("loc-harbor-1", "2222")?.firstName)

        // "Remember me" was ticked: the next start fills the login in. The account skips the wait for
        // syncing (bypassSyncing), so the kept account, server and the terminal bound to this device
        // are taken without asking.
        val again = startLoginScreen()
        assertEquals("owner@harborcafe.example", waitFor { again.txtUserName.getText().ifEmpty { null } })
        assertEquals("Harbor#2024", again.txtPassword.getText())
        val asked = serverQuestions()
        again.btnLogin.performClick()
        pickMerchant()
        waitFor { screen.getVisibleFragment() as? MPPinFragment }
        assertEquals(asked, serverQuestions())
    }

    @Test
    fun emptyFieldsAreRefusedAnUnreachableServerIsToldAndAWrongPasswordShowsTheServersMessage() {
        LocaleHelper.setLocale(ApplicationProvider.getApplicationContext(), "en")
        val login = startLoginScreen()
        logIn(login, "", "")
        assertEquals("Username", login.txtUserName.getTextInputLayout().error)
        logIn(login, "owner@harborcafe.example", "")
        assertEquals("Password", login.txtPassword.getTextInputLayout().error)

        office.stop()
        try {
            logIn(login, "owner@harborcafe.example", "Harbor#2024")
            waitFor { ShadowToast.getLatestToast()?.view?.takeIf { "Unable to login" in texts(it) } }
        } finally {
            office = BackOffice(java.net.URI(System.getProperty(RetrofitUtil.SSO_URL_PROPERTY)).port, "stubs/backoffice/seed.json").apply { start() }
        }

        logIn(login, "owner@harborcafe.example", "Harbor#2023")
        val message = waitFor { dialog("MPSMessageDialog") }
        assertTrue("Invalid email or password." in texts(message.window!!.decorView))
        assertTrue(screen.getVisibleFragment() is MPLoginFragment)
    }

    @Test
    fun launcherBuildTakesThePartnersLaunchCodeAndAnUnknownCodeIsRefused() {
        LocaleHelper.setLocale(ApplicationProvider.getApplicationContext(), "en")
        System.setProperty(MPUtility.FLAVOR_PROPERTY, MPFlavour.POSLauncher.rawValue)
        MPCacheManager.launchImages = null
        CBConstants.nodeSSOAPIURL = office.baseURL()
        try {
            startLoginScreen()
            val root = screen.getVisibleFragment()!!.requireView()
            val code = views(root).filterIsInstance<EditText>().single { it.id == R.id.etEnterCode }
            code.setText("111111")
            tap(root, "Submit")
            val refused = waitFor { dialog("MPSMessageDialog") }
            assertTrue("Seems like you're not registered in our system" in texts(refused.window!!.decorView))
            refused.dismiss()

            code.setText("482913")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            tap(root, "Submit")
            val kept = waitFor { Prefs.getInstance(screen).getPOSLaunchInfo()?.takeIf { it.partnerID != null } }
            assertEquals("partner-harbor", kept.partnerID)
            assertTrue(views(root).none { it.id == R.id.etEnterCode })
        } finally {
            System.clearProperty(MPUtility.FLAVOR_PROPERTY)
        }
    }

    /** Clicks the link [text] inside the login screen's terms line. */
    private fun clickLink(login: MPPOSLoginView, text: String) {
        val line = views(login).filterIsInstance<TextView>().single { text in it.text }
        val spans = (line.text as Spanned).getSpans(0, line.text.length, ClickableSpan::class.java)
        spans.single { (line.text as Spanned).getSpanStart(it) == line.text.indexOf(text) }.onClick(line)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun termsLinkOpensTheBackOfficesPageInTheAppAndALinkWithNoAddressDoesNothing() {
        LocaleHelper.setLocale(ApplicationProvider.getApplicationContext(), "en")
        System.setProperty("quanticpos.terms.url", office.baseURL() + "/pages/terms")
        try {
            val login = startLoginScreen()
            // No browser on the till: the page opens in the app's web view.
            shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).checkActivities(true)
            clickLink(login, "Privacy Policy")
            assertTrue(screen.getVisibleFragment() is MPLoginFragment)
            clickLink(login, "Terms and Conditions")
            val page = waitFor { (screen.getVisibleFragment() as? MPWebViewFragment)?.view }
            assertTrue("Terms and Conditions" in texts(page))
            assertEquals(office.baseURL() + "/pages/terms", shadowOf(views(page).filterIsInstance<WebView>().single()).lastLoadedUrl)
        } finally {
            System.clearProperty("quanticpos.terms.url")
        }
    }

    @Test
    fun anAccountNearItsExpiryIsWarnedAtTheLoginScreenUntilTheAlertIsClosed() {
        LocaleHelper.setLocale(ApplicationProvider.getApplicationContext(), "en")
        try {
            // The account logged in before this start.
            MPSSOManager.setSSOObject(HarborTill.account(office, "manager@harborcafe.example"))
            startLoginScreen()
            val alert = waitFor { dialog("MPAccountExpryAlertDialog") }
            val shown = texts(alert.window!!.decorView)
            assertTrue(shown.toString(), shown.any { it.startsWith("Your subscription is going to be expired in 2 days") })
            assertTrue("The plan ends soon: renew it from the portal." in shown)
            alert.findViewById<View>(R.id.tvCross).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // Closed, it stays away for the next hours.
            startLoginScreen()
            assertEquals(null, dialog("MPAccountExpryAlertDialog"))
        } finally {
            MPSSOManager.ssoAuthObject = null
        }
    }
}
