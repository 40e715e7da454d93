package com.torsabex.quanticpos.views

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.doOnLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.bellera.app.invokeiposgo.launcher.IntentApplication
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseScreen
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.DrawerMenuListener
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPScreenType
import com.torsabex.quanticpos.helpers.MPSettingType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.managers.ConfirmLogsUploadListener
import com.torsabex.quanticpos.managers.MPCacheManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPExecutionManager
import com.torsabex.quanticpos.managers.MPSSOManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.scanner.MPExternalScannerManager
import com.torsabex.quanticpos.sidenavigation.MPSideMenuView
import com.torsabex.quanticpos.sidenavigation.ModelMenu
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.additem.MPAddItemFragment
import com.torsabex.quanticpos.views.batch.MPBatchFragment
import com.torsabex.quanticpos.views.cardreader.MPCardReaderFragment
import com.torsabex.quanticpos.views.cashmanagement.MPCashManagementFragment
import com.torsabex.quanticpos.views.cashmanagement.cashdrawerlist.MPCashDrawerListFragment
import com.torsabex.quanticpos.views.cashmanagement.safedeposit.MPSafeDepositFragment
import com.torsabex.quanticpos.views.cds.MPCDSFragment
import com.torsabex.quanticpos.views.coupon.MPCouponFragment
import com.torsabex.quanticpos.views.customers.MPCustomerFragment
import com.torsabex.quanticpos.views.delivery.MPDeliveryFragment
import com.torsabex.quanticpos.views.employee.MPEmployeeFragment
import com.torsabex.quanticpos.views.giftcard.MPGiftCardFragment
import com.torsabex.quanticpos.views.inventory.MPInventoryFragment
import com.torsabex.quanticpos.views.login.MPLoginFragment
import com.torsabex.quanticpos.views.logs.MPLogsFragment
import com.torsabex.quanticpos.views.orders.MPOrderListFragment
import com.torsabex.quanticpos.views.home.MPOrderFragment
import com.torsabex.quanticpos.views.pin.MPPinFragment
import com.torsabex.quanticpos.views.portal.MPPortalFragment
import com.torsabex.quanticpos.views.printer.MPPrinterListFragment
import com.torsabex.quanticpos.views.reports.MPWebReportsFragment
import com.torsabex.quanticpos.views.reservations.MPReservationFragment
import com.torsabex.quanticpos.views.servicearea.MPServiceAreaFragment
import com.torsabex.quanticpos.views.settings.MPSettingsFragment
import com.torsabex.quanticpos.views.studentid.MPStudentIDFragment
import com.torsabex.quanticpos.views.syncserver.MPSyncServerFragment
import com.torsabex.quanticpos.views.tips.MPTipFragment
import com.torsabex.quanticpos.views.transfersale.MPTransferSaleFragment
import com.torsabex.quanticpos.views.waitlist.MPWaitListFragment
import com.zebra.scannercontrol.CommandPacket

/**
 * The app's single activity. MPSplashScreen starts it with a "screen_type" extra; it shows that
 * screen in MPOrderScreenView's fragment container and every later screen replaces the fragment
 * there (kept on the back stack under the fragment's class name). The side menu sits in a drawer
 * on the left; its entries map to the screens below. It also holds what the screens share: the
 * external barcode scanner, the online-order notice, the customer display and the Dejavoo app
 * launcher.
 */
class MPOrderScreen : MPBaseScreen(), DrawerMenuListener {

    private lateinit var drawerLayout: DrawerLayout
    private lateinit var orderScreenView: MPOrderScreenView
    private var sideMenuView: MPSideMenuView? = null

    /** The search field of the screen on show, set by the view that shows one. */
    var searchTxt: EditText? = null

    /** Launches the Dejavoo payment app; its answers come back through dejavooResult. */
    var intentApplication: IntentApplication? = null
    val dejavooResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            intentApplication?.handleResultCallBack(result)
        }

    private var externalScannerManager: MPExternalScannerManager? = null
    private var driverLicenseScanCallback: ((String) -> Unit)? = null

    /** The Zebra scanner SDK session (its handler shows the SNAPI pairing barcode); null while no Zebra scanner is connected. */
    var zebraInstance: CommandPacket? = null

    private var onlineOrderView: MPBaseView? = null
    private var onlineOrderViewNoButtons: MPBaseView? = null

    @get:JvmName("visibleFragmentValue")
    val visibleFragment: Fragment?
        get() = if (::orderScreenView.isInitialized)
            supportFragmentManager.findFragmentById(orderScreenView.getFragmentContainerID()) else null

    fun getVisibleFragment(): Fragment? = visibleFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before any view is built, because views read it when created.
        setTheme(R.style.Theme_MirefenPOS20)
        super.onCreate(savedInstanceState)
        setMainLayout(MPCommonUI.getActivityConstraintLayoutCommonBackgroundView(this))
        initializeAllView()
        setContentView(drawerLayout)
        intentApplication = IntentApplication(this)
        // A terminal without a scanner (or one the scanner library can't open) still shows its screens.
        externalScannerManager = try {
            MPExternalScannerManager(this) { code -> onBarcodeScanned(code) }
        } catch (e: Exception) {
            showLogs("MPOrderScreen", "external scanner: ${e.message}")
            null
        }
        if (savedInstanceState == null) {
            showScreenForType(intent?.extras?.getString("screen_type"))
        }
    }

    private fun initializeAllView() {
        val width = resources.displayMetrics.widthPixels
        val height = resources.displayMetrics.heightPixels
        drawerLayout = DrawerLayout(this)
        orderScreenView = MPOrderScreenView(this)
        getMainLayout()?.apply {
            addView(orderScreenView)
            setBackgroundColor(MPTheme.offWhiteColor)
            layoutParams = DrawerLayout.LayoutParams(width, height)
            drawerLayout.addView(this)
        }
        orderScreenView.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, height)
        orderScreenView.setFrameOfActivityView()
        // The menu opens only from the screens' menu button.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    /** The side menu is built the first time it opens: its entries follow the signed-in employee's rights. */
    private fun sideMenu(): MPSideMenuView {
        sideMenuView?.let { return it }
        val height = resources.displayMetrics.heightPixels
        return MPSideMenuView(this, this).also {
            it.layoutParams = DrawerLayout.LayoutParams(MPCommonFunctions.sideNavWidth, height).apply {
                gravity = Gravity.START
            }
            drawerLayout.addView(it)
            it.setFrameOfView()
            sideMenuView = it
        }
    }

    /** Shows the screen that the launching intent asked for; the login screen by default. */
    private fun showScreenForType(screenType: String?) {
        when (screenType) {
            "pin_screen" -> showFragment(MPPinFragment())
            else -> showFragment(MPLoginFragment())
        }
    }

    private fun showFragment(fragment: Fragment, bundle: Bundle? = null) {
        MPUtility.setCurrentBundle(bundle)
        fragment.arguments = bundle
        val name = fragment.javaClass.simpleName
        supportFragmentManager.beginTransaction()
            .replace(orderScreenView.getFragmentContainerID(), fragment, name)
            .addToBackStack(name)
            .commitAllowingStateLoss()
    }

    // Side menu

    /** The screens' menu button: opens the side menu, or closes it when it is open. */
    fun onSideMenuButtonClicked() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START)
        } else {
            val menu = sideMenu()
            menu.refreshData()
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            // A menu added just now is not laid out yet: the drawer opens once it is
            menu.doOnLayout { drawerLayout.openDrawer(Gravity.START) }
        }
    }

    /** Builds the side menu again from the current employee's rights and the settings. */
    fun refreshSideMenu() {
        MPCacheManager.isSideMenuRefreshed = false
        sideMenuView?.refreshData()
    }

    override fun onDrawerClicked() {
        closeSideMenu()
    }

    private fun closeSideMenu() {
        drawerLayout.closeDrawer(Gravity.START)
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    override fun onMenuItemClicked(menu: ModelMenu?) {
        val item = menu ?: return
        // An entry with a submenu opens it in place of the menu.
        if (!item.subMenu.isNullOrEmpty()) {
            sideMenuView?.updateNavigationMenu(item.subMenu, item.name ?: "")
            return
        }
        closeSideMenu()
        sideMenuView?.setCurrentType(item.type)
        when (item.type) {
            MPScreenType.HOME -> MPCommonFunctions.goToOrderScreen()
            MPScreenType.SERVICE_AREA -> showFragment(MPServiceAreaFragment())
            MPScreenType.CUSTOMERS -> showFragment(MPCustomerFragment())
            MPScreenType.TRANSACTIONS -> showFragment(MPOrderListFragment())
            MPScreenType.TIPS -> showFragment(MPTipFragment())
            MPScreenType.TRANSFER_SALE -> showFragment(MPTransferSaleFragment())
            MPScreenType.RESERVATION -> showFragment(MPReservationFragment())
            MPScreenType.COUPON -> showFragment(MPCouponFragment())
            MPScreenType.DELIVERY -> showFragment(MPDeliveryFragment())
            MPScreenType.INVENTORY -> showFragment(MPInventoryFragment())
            MPScreenType.WEBREPORT -> showFragment(MPWebReportsFragment(), Bundle().apply {
                putString("report_id", item.menuObject as? String ?: "")
            })
            MPScreenType.PRINTER -> showFragment(MPPrinterListFragment())
            MPScreenType.CARD_READER -> showFragment(MPCardReaderFragment())
            MPScreenType.CDS -> showFragment(MPCDSFragment())
            MPScreenType.CASHDRAWER -> showFragment(MPCashDrawerListFragment())
            MPScreenType.CASH_MANAGEMENT, MPScreenType.DRAWER -> showFragment(MPCashManagementFragment())
            MPScreenType.SafeDeposit -> showFragment(MPSafeDepositFragment())
            MPScreenType.GIFT_CARD_BALANCE -> showFragment(MPGiftCardFragment())
            MPScreenType.STUDENT_ID -> showFragment(MPStudentIDFragment())
            MPScreenType.SETTINGS -> showFragment(MPSettingsFragment())
            MPScreenType.BATCH_OPERATIONS -> showFragment(MPBatchFragment())
            MPScreenType.CHANGE_TERMINAL -> MPCommonFunctions.goToTerminalScreen(true)
            MPScreenType.AddItem -> showFragment(MPAddItemFragment())
            MPScreenType.LOGGING -> showFragment(MPLogsFragment())
            MPScreenType.LOG_UPLOAD -> MPDialogManager.showSmallConfirmationDialog(
                message = localizedString(R.string.upload_logs_message),
                title = localizedString(R.string.upload_logs),
                listeners = ConfirmLogsUploadListener()
            )
            MPScreenType.SYNC_SERVER -> showFragment(MPSyncServerFragment())
            MPScreenType.EMPLOYEES -> showFragment(MPEmployeeFragment())
            MPScreenType.WaitList -> showFragment(MPWaitListFragment())
            MPScreenType.PORTAl -> showFragment(MPPortalFragment())
            MPScreenType.RESET_ORDER_NUM -> MPSettingsFragment().onSettingButtonClicked(MPSettingType.RESETORDERNUM)
            else -> {}
        }
    }

    override fun onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            closeSideMenu()
            return
        }
        // The first screen stays: there is nothing under it but the launcher.
        if (supportFragmentManager.backStackEntryCount > 1) {
            supportFragmentManager.popBackStack()
        }
    }

    // Barcode scanners

    /** A scan goes to the driver-licence reader when one waits, else to the screen on show. */
    private fun onBarcodeScanned(code: String) {
        driverLicenseScanCallback?.let {
            it(code)
            return
        }
        if (getDisableBarCodeHandle()) return
        when (val fragment = visibleFragment) {
            is MPPinFragment -> fragment.barCodeScanResult(code)
            is MPOrderFragment -> fragment.barCodeScanResult(code)
            // A card reader typing its track (the MSR) swipes the gift card.
            is MPGiftCardFragment -> fragment.barCodeScanResult(code).also { fragment.onInputString(code) }
            is MPAddItemFragment -> fragment.barCodeScanResult(code)
            is MPInventoryFragment -> fragment.barCodeScanResult(code)
            is MPCardReaderFragment -> fragment.barCodeScanResult(code)
        }
    }

    /** Hands a key of an external scanner to its reader; true when the reader took it. */
    fun handleExternalScannerKeyEvent(event: KeyEvent): Boolean =
        externalScannerManager?.handleKeyEvent(event) ?: false

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Keys of the on-screen keyboard never come from a scanner.
        if (event.deviceId != KeyCharacterMap.VIRTUAL_KEYBOARD && handleExternalScannerKeyEvent(event)) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    fun startExternalDriverLicenseScanMode(callback: (String) -> Unit) {
        driverLicenseScanCallback = callback
        externalScannerManager?.startDriverLicenseScanMode()
    }

    fun stopExternalDriverLicenseScanMode() {
        driverLicenseScanCallback = null
        externalScannerManager?.stopDriverLicenseScanMode()
    }

    /** Connects again to a scanner that was plugged in (USB, HID or Bluetooth). */
    fun checkZebraScanner() {
        externalScannerManager?.refresh()
    }

    /** On resume: the location keeps order summaries (OS) while any of its terminals has them on. */
    fun loadOSOnResume() {
        MPSSOManager.doCodeToUpdateOrderSummaryFlag()
    }

    fun checkHoneWellScanner() {
        externalScannerManager?.refresh()
    }

    fun enableAMPBarCodeReceiver() {
        externalScannerManager?.refresh()
    }

    // Customer display

    fun showLogoOnCDS() {
        getCustomerDisplayView()?.setLogo()
    }

    fun removeSecondaryDisplay() {
        getCustomerDisplayView()?.dismiss()
        setCustomerDisplayView(null)
    }

    /** After the Renbeza app hands control back, the customer display is put back if it was taken off. */
    fun reattachSecondaryDisplayIfDisconnectedRenbeZa() {
        if (getCustomerDisplayView() == null) {
            MPExecutionManager.reattachSecondaryDisplay()
        }
    }

    // Online order notice

    fun isOnlineOrderViewVisible(): Boolean = onlineOrderView?.visibility == View.VISIBLE

    fun isOnlineOrderViewNoButtonsVisible(): Boolean = onlineOrderViewNoButtons?.visibility == View.VISIBLE

    /**
     * The notice of a new online order ([bundl] holds it under "cborder") with its accept button;
     * accepting stops the sound ([soundinAction]), marks the order as seen and logs it.
     */
    fun showOnlineNotification(bundl: HashMap<String, Any>, soundinAction: () -> Unit) {
        hideOnlineOrderNotification()
        val order = bundl["cborder"] as? CBOrder
        val view = buildOnlineOrderView(order, withButtons = true) {
            soundinAction()
            order?.let {
                CouchbaseDBHelper.updateSelectedKeysForOrderDocument(
                    hashMapOf(it.orderID to HashMap<String, Any?>().apply { put("isPOSNotified", 1) })
                )
                logOnlineOrder(it)
            }
            hideOnlineOrderNotification()
        }
        onlineOrderView = view
    }

    /** The same notice without buttons, for the PIN screen. */
    fun showOnlineNotificationWithoutButtons(bundl: HashMap<String, Any>) {
        hideOnlineOrderNotificationNoButtons()
        onlineOrderViewNoButtons = buildOnlineOrderView(bundl["cborder"] as? CBOrder, withButtons = false, onAccept = null)
    }

    fun hideOnlineOrderNotification() {
        onlineOrderView?.let { getMainLayout()?.removeView(it) }
        onlineOrderView = null
    }

    fun hideOnlineOrderNotificationNoButtons() {
        onlineOrderViewNoButtons?.let { getMainLayout()?.removeView(it) }
        onlineOrderViewNoButtons = null
    }

    private fun buildOnlineOrderView(order: CBOrder?, withButtons: Boolean, onAccept: (() -> Unit)?): MPBaseView {
        val width = resources.displayMetrics.widthPixels
        val padding = MPUtility.kDefaultMediumPadding()
        val viewWidth = (width * 0.4).toInt()
        val rowHeight = MPUtility.kDefaultButtonHeight()
        val container = MPBaseView(this).apply {
            setBackgroundColor(MPTheme.whiteColor)
            elevation = padding.toFloat()
        }
        val logo = AppCompatImageView(this)
        container.addView(logo)
        logo.layoutParams = MPUtility.getConstraintLayoutParam(padding, padding, rowHeight, rowHeight)
        Glide.with(this).asBitmap().load(MPLocationManager.getLocationObject()?.logo).into(MPOrderScreenOnlineLogoTarget(logo))
        val title = AppCompatTextView(this).apply {
            text = localizedString(R.string.new_online_order)
            setTextColor(MPTheme.blackColor2)
        }
        container.addView(title)
        title.layoutParams = MPUtility.getConstraintLayoutParam(padding * 2 + rowHeight, padding, viewWidth - rowHeight - padding * 3, rowHeight / 2)
        val detail = AppCompatTextView(this).apply {
            text = listOfNotNull(order?.orderNumber?.takeIf { it.isNotEmpty() }?.let { "#$it" }, order?.customerName)
                .joinToString("  ")
            setTextColor(MPTheme.blackColor2)
        }
        container.addView(detail)
        detail.layoutParams = MPUtility.getConstraintLayoutParam(padding * 2 + rowHeight, padding + rowHeight / 2, viewWidth - rowHeight - padding * 3, rowHeight / 2)
        var height = rowHeight + padding * 2
        if (withButtons && onAccept != null) {
            val accept = MaterialButton(this).apply {
                text = localizedString(R.string.accept)
                setOnClickListener { onAccept() }
            }
            container.addView(accept)
            accept.layoutParams = MPUtility.getConstraintLayoutParam(padding, height, viewWidth - padding * 2, rowHeight)
            height += rowHeight + padding
        }
        getMainLayout()?.addView(container)
        container.layoutParams = MPUtility.getConstraintLayoutParam(width - viewWidth - padding, MPUtility.getScreenStatusBarHeight() + padding, viewWidth, height)
        return container
    }

    override fun onDestroy() {
        externalScannerManager?.release()
        externalScannerManager = null
        super.onDestroy()
    }
}
