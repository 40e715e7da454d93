package com.torsabex.quanticpos.views.cashmanagement

import android.content.Intent
import android.os.Looper
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import backoffice.BackOffice
import com.couchbase.lite.CouchbaseLite
import com.couchbase.lite.MutableDocument
import com.epson.epos2.printer.Printer
import com.google.gson.Gson
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.helpers.MPPaymentCreditEntryType
import com.torsabex.quanticpos.helpers.Prefs
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPExecutionManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.managers.MPSSOManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.cbmodels.CBSSOAuth
import com.torsabex.quanticpos.sidenavigation.MPSideMenuView
import com.torsabex.quanticpos.views.MPOrderScreen
import com.torsabex.quanticpos.views.pin.MPPinFragment
import com.torsabex.quanticpos.views.servicearea.HarborFloor
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The till at the front counter on the back office's seed (stubs/backoffice/seed.json): the merchant's login, its
 * synced database and terminal term-1, then the PIN screen where [signIn] enters 1111 (Alex, manager) as a user does.
 * Each sign-in starts from what the app holds after a fresh start, whatever an earlier test left in its objects.
 */
class HarborTill(seed: String = "stubs/backoffice/seed.json") {
    val office = BackOffice(0, seed)
    lateinit var screen: MPOrderScreen

    /**
     * [edits] are what the back office would set up before this sign-in: each document's fields, merged into the
     * synced copy or stored as a new document. A null [pin] stops on the PIN screen.
     */
    fun signIn(vararg edits: Pair<String, Map<String, Any>>, pin: String? = "1111"): HarborTill {
        office.start()
        // An order, clock-in or preferences an earlier test left in the app's objects are none of this till's.
        MPAddOrderManager.removeCurrentOrder(true)
        MPAddOrderManager.clearPreOrder()
        MPAddOrderManager.currentServiceArea = null
        MPEmployeeManager.empCurrentClockInOut = null
        MPPaymentManager.creditCardEntryType = MPPaymentCreditEntryType.NONE
        Prefs::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        HarborFloor.freshAnimationClock()
        CouchbaseLite.init(ApplicationProvider.getApplicationContext())
        MPSSOManager.setSSOObject(account(office, "owner@harborcafe.example"))
        CouchbaseHelper.connectToCouchDB("owner@harborcafe.example", "Harbor#2024", office.baseURL().replace("http", "ws") + "/harborcafe", 1)
        val deadline = System.currentTimeMillis() + 30_000
        while ((CouchbaseDBHelper.getEmployeeForLocationByPin("loc-harbor-1", "1111") == null ||
                CouchbaseDBHelper.getAllTerminalsForLocationID("loc-harbor-1").none { it.terminalID == "term-1" }) &&
            System.currentTimeMillis() < deadline) Thread.sleep(100)
        val db = CouchbaseHelper.getCouchbaseDatabase()!!
        edits.forEach { (id, fields) -> db.save((db.getDocument(id)?.toMutable() ?: MutableDocument(id)).setData(
            (db.getDocument(id)?.toMap() ?: emptyMap()) + fields)) }
        MPExecutionManager.refreshLocationAndTerminalDoc()
        MPConfigurationManager.refreshAllConfigurations()
        MPTerminalManager.setTerminalObject(CouchbaseDBHelper.getAllTerminalsForLocationID("loc-harbor-1").first { it.terminalID == "term-1" })
        val intent = Intent(ApplicationProvider.getApplicationContext(), MPOrderScreen::class.java).putExtra("screen_type", "pin_screen")
        screen = Robolectric.buildActivity(MPOrderScreen::class.java, intent).setup().get()
        await { screen.getVisibleFragment() is MPPinFragment }
        pin?.forEach { tap(it.toString()) }
        return this
    }

    fun stop() {
        // A dialog left showing would stop the app from showing another of its kind in the next test.
        dialogs().forEach { it.dismiss() }
        MPAddOrderManager.removeCurrentOrder()
        CouchbaseHelper.stopReplicator(true)
        CouchbaseHelper.deinitLocalDB(true)
        office.stop()
    }

    /** Runs the main thread's work, and the frames that move the side menu's drawer, for a while. */
    fun idle() = repeat(5) {
        Thread.sleep(30)
        val drawer = if (::screen.isInitialized) screen.window.decorView.find(DrawerLayout::class.java) else null
        Choreographer.getInstance().postFrameCallback { drawer?.computeScroll() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    /** Lets background work (the back office's answers, the printer's thread) run until [done], for up to [seconds] s. */
    fun await(seconds: Int = 20, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + seconds * 1_000L
        while (!done() && System.currentTimeMillis() < deadline) { Thread.sleep(50); idle() }
    }

    /** Printing runs on the printer's own thread: waits until [count] jobs reached the printer. */
    fun awaitPrinted(count: Int) = await { Printer.SENT.size >= count }

    fun dialogs() = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /** The texts shown on the top dialog, or on the screen when none is open. */
    fun shown(): String = (dialogs().lastOrNull()?.window ?: screen.window).decorView.texts()

    /** Opens the side menu with its ☰ icon, then taps [names] one after the other (a submenu's entry after its parent). */
    fun sideMenu(vararg names: String) {
        tap("☰")
        names.forEach { name ->
            // An entry below the screen's edge is reached as a user does, by scrolling the menu down.
            if (screen.window.decorView.find(name) == null) screen.window.decorView.find(MPSideMenuView::class.java)?.let { menu ->
                HarborFloor.find(menu, RecyclerView::class.java).maxBy { it.adapter?.itemCount ?: 0 }.let { it.scrollToPosition(it.adapter!!.itemCount - 1) }
            }
            tap(name)
        }
    }

    /** Clicks what shows [text] (within [within], else the top dialog first), or the nearest parent that takes the click. */
    fun tap(text: String, within: View? = null, shownOnly: Boolean = true) {
        // What a tap opens may still be on its way from a background thread: look again for up to 20 s.
        val deadline = System.currentTimeMillis() + 20_000
        var view: View? = null
        while (view == null) {
            val roots = within?.let { listOf(it) } ?: (dialogs().reversed().map { it.window!!.decorView } + screen.window.decorView)
            view = roots.firstNotNullOfOrNull { it.find(text, shownOnly) }
            if (view == null && System.currentTimeMillis() > deadline) throw AssertionError("no \"$text\" on screen: ${shown()}")
            if (view == null) idle()
        }
        var target: View = view
        while (!target.hasOnClickListeners() && target.parent is View) target = target.parent as View
        target.performClick()
        idle()
    }

    /** The editable fields on the top dialog (or the screen), in the order they are laid out. */
    fun fields(): List<EditText> = (dialogs().lastOrNull()?.window ?: screen.window).decorView.fields()

    companion object {
        /** The account [email] (password Harbor#2024) as the back office's SSO login answers it. */
        fun account(office: BackOffice, email: String): CBSSOAuth {
            val login = URL(office.baseURL() + "/apis/poslogin/").openConnection() as HttpURLConnection
            login.requestMethod = "POST"
            login.doOutput = true
            login.setRequestProperty("Content-Type", "application/json")
            login.outputStream.use { it.write("""{"loginemailid":"$email","loginpassword":"Harbor#2024","regCode":"","bundleID":"b","appType":"pos"}""".toByteArray()) }
            @Suppress("UNCHECKED_CAST")
            val userData = Gson().fromJson(login.inputStream.reader(), Map::class.java)["userData"] as Map<String, Any>
            return CBSSOAuth().getObjectFromDictonary(userData)
        }

        /** The receipt printer's drawer, assigned to term-1. */
        val DRAWER = arrayOf("peripheral:per-receipt-1" to mapOf("cashDrawerID" to "cd-1"), "terminal:term-1" to mapOf("cashDrawerID" to "cd-1"))

        fun <T : View> View.find(type: Class<T>): T? = if (type.isInstance(this)) type.cast(this)
            else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(type) } }

        fun View.fields(): List<EditText> = if (this is EditText && isShown) listOf(this)
            else (this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).fields() } } ?: emptyList()

        fun View.find(text: String, shownOnly: Boolean = true): View? {
            if (this is TextView && this.text.lines().first() == text && (isShown || !shownOnly)) return this
            if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).find(text, shownOnly)?.let { return it }
            return null
        }

        fun View.texts(shownOnly: Boolean = true): String = when {
            this is TextView && (isShown || !shownOnly) -> text.toString() + "|"
            this is ViewGroup -> (0 until childCount).joinToString("") { getChildAt(it).texts(shownOnly) }
            else -> ""
        }
    }
}
