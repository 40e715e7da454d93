package com.torsabex.quanticpos.views.servicearea

import android.content.Intent
import android.os.Looper
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.view.animation.AnimationUtils
import androidx.drawerlayout.widget.DrawerLayout
import androidx.test.core.app.ApplicationProvider
import com.couchbase.lite.CouchbaseLite
import com.torsabex.quanticpos.couchbase.CBQuery
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPServiceAreaManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.printer.MPFailedPrintManager
import com.torsabex.quanticpos.views.MPOrderScreen
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The location's floor as the back office's seed gives it (stubs/backoffice/seed.json), put into the app's database
 * the way replication writes documents: a counter (quick serve, terminal term-1's default), the dining room with
 * tables 1 and 2, and the bar. The order screen is opened as after the PIN.
 */
object HarborFloor {
    const val LOCATION = "loc-harbor-1"

    private var screen: MPOrderScreen? = null

    fun open() {
        freshAnimationClock()
        CouchbaseLite.init(ApplicationProvider.getApplicationContext())
        // No sync server listens on port 1, so the replicator stays offline and the data stays local.
        CouchbaseHelper.connectToCouchDB("owner@harborcafe.example", "secret", "ws://127.0.0.1:1/db", 1)
        area("sa-counter", "Counter", 5, 0)
        area("sa-dining", "Dining Room", 1, 1)
        area("sa-bar", "Bar", 3, 2, "term-2")
        table("tbl-1", "1", 40.0)
        table("tbl-2", "2", 220.0)
        CBQuery.save("terminal:term-1", mapOf("docType" to "terminal", "terminalID" to "term-1", "locationID" to LOCATION,
            "name" to "Front Counter", "defaultSAreaID" to "sa-counter", "status" to 1))
        MPLocationManager.locationID = LOCATION
        MPServiceAreaManager.allServiceArea = null
        MPServiceAreaManager.setLandingServiceArea(null)
        MPAddOrderManager.removeCurrentOrder(true)
        MPAddOrderManager.clearPreOrder()
        MPFailedPrintManager.clearPrints()
        MPTerminalManager.setTerminalObject(CouchbaseDBHelper.getTerminalForTerminalID("term-1", LOCATION)!!)
        MPConfigurationManager.refreshAllConfigurations()
    }

    fun close() {
        // A dialog left showing would stop the app from showing another of its kind in the next test.
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        CouchbaseHelper.stopReplicator(true)
        CouchbaseHelper.deinitLocalDB(true)
    }

    fun area(id: String, name: String, type: Int, order: Int, terminal: String = "term-1") = CBQuery.save("serviceArea:$id",
        mapOf("docType" to "serviceArea", "serviceAreaID" to id, "name" to name, "serviceAreaType" to type, "sortingOrder" to order,
            "locationID" to LOCATION, "terminalIDList" to listOf(terminal), "status" to 1))

    /** A location setting, as the back office's configuration document gives it. */
    fun setting(key: String, value: String) {
        CBQuery.save("configuration:$key", mapOf("docType" to "configuration", "configID" to key, "key" to key, "value" to value, "status" to 1))
        MPConfigurationManager.refreshAllConfigurations()
    }

    private fun table(id: String, num: String, x: Double) = CBQuery.save("tableLayout:$id", mapOf("docType" to "tableLayout",
        "layoutID" to id, "tableNum" to num, "serviceAreaID" to "sa-dining", "serviceAreaType" to 1, "layoutShape" to "rectangle",
        "fontIcon" to "25ad", "colorFree" to "#4CAF50", "colorBusy" to "#E53935", "xPositon" to x, "yPosition" to 40.0,
        "width" to 120.0, "height" to 120.0, "maxGuestCount" to 4, "tableState" to 1, "sortingOrder" to num.toInt(),
        "locationID" to LOCATION, "status" to 1))

    /** The order screen's activity, past the PIN screen. */
    fun orderScreen(): MPOrderScreen {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MPOrderScreen::class.java).putExtra("screen_type", "pin_screen")
        val screen = Robolectric.buildActivity(MPOrderScreen::class.java, intent).setup().get()
        this.screen = screen
        MPCommonFunctions.goToOrderScreen()
        idle()
        return screen
    }

    /** The side menu opened with its ☰ icon, and its entry [name] clicked, as the user does. */
    fun sideMenu(screen: MPOrderScreen, name: String) {
        click(screen.window.decorView, "☰")
        click(screen.window.decorView, name)
    }

    /**
     * The main thread keeps its animation clock from one test to the next (a ThreadLocal of AnimationUtils): a clock
     * locked at an earlier test's time would hold the drawer's slide still.
     */
    fun freshAnimationClock() =
        (AnimationUtils::class.java.getDeclaredField("sAnimationState").apply { isAccessible = true }.get(null) as ThreadLocal<*>).remove()

    /** Lets the main thread, the frames that move the side menu's drawer and the data layer's background work (real threads) finish. */
    fun idle() = repeat(10) {
        Thread.sleep(30)
        val drawer = screen?.window?.decorView?.let { find(it, DrawerLayout::class.java).firstOrNull() }
        Choreographer.getInstance().postFrameCallback { drawer?.computeScroll() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    fun <T : View> find(root: View, type: Class<T>): List<T> =
        listOfNotNull(type.takeIf { it.isInstance(root) }?.cast(root)) +
            if (root is ViewGroup) (0 until root.childCount).flatMap { find(root.getChildAt(it), type) } else emptyList()

    fun texts(root: View): List<String> = find(root, TextView::class.java).map { it.text.toString() }

    /** A click on the shown view (or its nearest clickable parent) that shows [text]; looks again for up to 20 s while it is on its way. */
    fun click(root: View, text: String) {
        val deadline = System.currentTimeMillis() + 20_000
        fun shown() = find(root, TextView::class.java).firstOrNull { it.text.toString() == text && it.isShown }
        while (shown() == null && System.currentTimeMillis() < deadline) idle()
        var view: View = shown() ?: throw AssertionError("no \"$text\" on screen: ${texts(root)}")
        while (!view.hasOnClickListeners() && view.parent is View) view = view.parent as View
        view.performClick()
        idle()
    }
}
