/*
 * Builds a navigation drawer panel entirely in code: a background view holds a content container
 * with a menu list, plus a back icon, a submenu title and a separator that form a header shown
 * only inside a submenu. getNavigationList builds the top-level entries from configuration,
 * employee settings, privileges and payment gateways, and caches them in parentArray. currentList
 * holds whichever entries the list is showing, and it is the list the adapter is given.
 * Construction builds the views and loads the top level, but nothing is positioned until
 * setFrameOfView runs after the view has DrawerLayout layout params. updateNavigationMenu swaps in
 * a submenu with a header, and the back icon or the title returns to the top level through
 * refreshData.
 */
package com.torsabex.quanticpos.sidenavigation

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import androidx.core.view.isVisible
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.DrawerMenuListener
import com.torsabex.quanticpos.commonui.FontFitTextView
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.MPScreenType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.paymenthelpers.MPConnectPayHelper
import com.torsabex.quanticpos.managers.MPCacheManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.MPSSOManager
import com.torsabex.quanticpos.utils.MPTheme

/**
 * listener is passed unchanged to the single MPNavigationAdapter that setRecyclerView creates.
 */
class MPSideMenuView(
    private val ctx: Context,
    private val listener: DrawerMenuListener
) : NavigationView(ctx) {
    /**
     * Root child of the drawer. It carries the side-menu background colour and is sized to the
     * drawer's width and height in setFrameOfView.
     */
    private val vwBG = MPBaseView(ctx)
    /**
     * Container inside vwBG for the list and the header views. Each child gets its x, y, width and
     * height through MPUtility.getConstraintLayoutParam with values computed in setFrameOfView.
     */
    private val navContentView = MPBaseView(ctx)
    /**
     * lateinit because it is created inside initializeAllViews; setDataForView and every later
     * method assume that has already run.
     */
    private lateinit var rvSideMenu: RecyclerView
    private val tvBackIcon = MaterialTextView(ctx)
    private val tvSubMenuTitle = FontFitTextView(ctx)
    private val vwSeparator = MPBaseView(ctx)

    /**
     * Menu levels. getNavigationList fills it with the top-level list and keeps it cached until
     * asked to reset, and callers read the last level.
     */
    private val parentArray = arrayListOf<ArrayList<ModelMenu>>()
    /**
     * Entries currently shown. The adapter is constructed with this list once, so each update
     * clears and refills it in place instead of assigning a new list.
     */
    private val currentList = arrayListOf<ModelMenu>()

    /**
     * getNavigationList already runs during this step, so the managers and configuration it reads
     * must be ready when the view is constructed.
     */
    init {
        initializeAllViews()
        designScreenUI()
    }

    /**
     * Builds the hierarchy this, then vwBG, then navContentView holding the list, back icon, title
     * and separator. It is meant to run once from init; a second call would add vwBG and the
     * header views again while they already have a parent, which ViewGroup rejects with an
     * IllegalStateException.
     */
    fun initializeAllViews() {
        addView(vwBG)
        rvSideMenu = RecyclerView(ctx)
        navContentView.addView(rvSideMenu)
        navContentView.addView(tvBackIcon)
        navContentView.addView(tvSubMenuTitle)
        navContentView.addView(vwSeparator)
        vwBG.addView(navContentView)
        setDataForView()
    }

    /**
     * Styles the header and seeds currentList with the last cached level. The text colour is dark
     * when MPUtility.isEPAYPOSFlavor() is true and white otherwise, and it is applied to both
     * header views.
     */
    private fun setDataForView() {
        val textColor =
            if (MPUtility.isEPAYPOSFlavor()) MPTheme.darkColor else MPTheme.whiteColor
        rvSideMenu.apply {
            setClipToPadding(false)
            layoutManager = LinearLayoutManager(ctx)
        }
        currentList.clear()
        // last() would throw on an empty parentArray, but getNavigationList always adds mainList
        // before it returns, so at least one level exists.
        currentList.addAll(getNavigationList().last())
        //tvBackIcon
        tvBackIcon.apply {
            setTextColor(textColor)
            setTypeface(MPTheme.fontIcon)
            setCustomTextSize(R.dimen._10ssp)
            text = ctx.getString(R.string.icon_back)
            // Hidden by default; only the branch below or updateNavigationMenu makes the header
            // visible.
            hide()
        }
        //tvSubMenuTitle
        tvSubMenuTitle.apply {
            setTextColor(textColor)
            typeface = MPTheme.mediumFont
            setCustomTextSize(R.dimen._10ssp)
            gravity = Gravity.CENTER_VERTICAL
            ellipsize = TextUtils.TruncateAt.END
            // The fully qualified call is the top-level helper of that name, not the view
            // extension used above. Its result is truncated with toInt() for the default text
            // size.
            setDefaultTextSize(com.torsabex.quanticpos.helpers.setCustomTextSize(R.dimen._9ssp).toInt())
        }
        // Header visibility follows the number of cached levels. With more than one level, the
        // title shows the name of the first entry of the deepest level.
        if (getNavigationList().size > 1) {
            tvSubMenuTitle.text = getNavigationList().lastOrNull()?.firstOrNull()?.menuName
            vwSeparator.show()
            tvSubMenuTitle.show()
            tvBackIcon.show()
        } else {
            vwSeparator.hide()
            tvSubMenuTitle.hide()
            tvBackIcon.hide()
        }
        vwSeparator.setBackgroundColor(MPTheme.darkColor)

        // Both header views lead back to the top level, so a tap on either the arrow or the title
        // works.
        tvBackIcon.setOnClickListener {
            onBackNavigationMenu()
        }
        tvSubMenuTitle.setOnClickListener {
            onBackNavigationMenu()
        }
    }

    /**
     * Returns the panel to the top level. The header is hidden, then currentList is refilled from
     * the cached level when that level has entries; an empty level leaves the list empty. A
     * possible one-time rebuild and a new layout follow. The header must be hidden first, because
     * setFrameOfView reads tvSubMenuTitle's visibility to decide where the list starts.
     */
    fun refreshData() {
        tvSubMenuTitle.hide()
        tvBackIcon.hide()
        vwSeparator.hide()
        currentList.clear()
        getNavigationList().lastOrNull()?.let {
            if (it.isNotEmpty()) {
                currentList.addAll(it)
            }
        }
        refreshSideMenu()
        setFrameOfView()
    }

    fun designScreenUI() {
        // Colors set to View
        vwBG.setBackgroundColor(MPTheme.sideMenuColor)
    }

    /**
     * Lays out every child by hand from the drawer's layout params, so it must run after this view
     * has DrawerLayout.LayoutParams; with other params or none, width and height fall back to 0.
     * Example with padding 8, a back icon of 20x20 and a title 30 high: yOrigin starts at 8 and
     * becomes 16 with the header. The title sits at x 8+20+8=36 with width parentWidth-36. yOrigin
     * then grows to 16+30=46, separator padding is added, and the list gets the remaining
     * parentHeight-yOrigin.
     */
    fun setFrameOfView() {
        val lp = this.layoutParams
        val parentLp = lp as? DrawerLayout.LayoutParams
        val parentWidth = (parentLp?.width ?: 0)
        val parentHeight = (parentLp?.height ?: 0)
        // Pins the drawer to the start edge by changing the existing params object in place.
        parentLp?.gravity = Gravity.START

        // Set Main Container View
        vwBG.layoutParams =
            MPUtility.getFrameLayoutParam(
                0,
                0,
                parentWidth ,
                parentHeight
            )
        navContentView.layoutParams =
            MPUtility.getConstraintLayoutParam(
                0,
                0,
                parentWidth ,
                parentHeight
            )
        // Without the header, the list starts one small padding below the top.
        var yOrigin = MPUtility.kDefaultInternalSmallPadding()
        if (tvSubMenuTitle.isVisible) {
            yOrigin += MPUtility.kDefaultInternalSmallPadding()
            // A measure spec of 0 is UNSPECIFIED with size 0, so this measures the icon's natural
            // size, which is needed to place the title to its right.
            tvBackIcon.measure(0, 0)
            val subMenuXOrigin =
                MPUtility.kDefaultInternalSmallPadding() + tvBackIcon.measuredWidth + MPUtility.kDefaultInternalSmallPadding()
            tvSubMenuTitle.measure(0, 0)
            tvSubMenuTitle.layoutParams =
                MPUtility.getConstraintLayoutParam(
                    subMenuXOrigin,
                    yOrigin, parentWidth - subMenuXOrigin,
                    tvSubMenuTitle.measuredHeight
                )
            // The icon is centred vertically on the title row, using MPUtility.centerOrigin of the
            // two measured heights.
            tvBackIcon.layoutParams =
                MPUtility.getConstraintLayoutParam(
                    MPUtility.kDefaultInternalSmallPadding(),
                    yOrigin + MPUtility.centerOrigin(
                        tvSubMenuTitle.measuredHeight, tvBackIcon.measuredHeight
                    ),
                    tvBackIcon.measuredWidth,
                    tvBackIcon.measuredHeight
                )
            // The header row is as tall as its taller view.
            yOrigin += maxOf(tvBackIcon.measuredHeight, tvSubMenuTitle.measuredHeight)
            if (vwSeparator.isVisible) {
                yOrigin += MPUtility.kDefaultExtraSmallMediumPadding()
                // The separator is 1sdp tall and placed at yOrigin; only kDefaultExtraSmallPadding
                // is added after it, not its own height.
                vwSeparator.layoutParams =
                    MPUtility.getConstraintLayoutParam(
                        0,
                        yOrigin,
                        parentWidth,
                        customSizeDimens(R.dimen._1sdp).toInt()
                    )
                yOrigin += MPUtility.kDefaultExtraSmallPadding()
            }
        }
        // The list fills all the space below the header, down to the drawer's height.
        rvSideMenu.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            yOrigin,
            parentWidth,
            parentHeight - yOrigin
        )
        // The adapter is first created here, so the list shows nothing and setCurrentType does
        // nothing until the first layout.
        setRecyclerView()
    }

    /**
     * The first call builds MPNavigationAdapter with currentList and the listener. Later calls
     * pass no new data and only call notifyDataSetChanged.
     */
    private fun setRecyclerView() {
        rvSideMenu.apply {
            if (adapter == null) {
                adapter = MPNavigationAdapter(
                    currentList,
                    listener

                )
            } else {
                (adapter as? MPNavigationAdapter)?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Runs only while MPCacheManager.isSideMenuRefreshed is false. It sets the flag, rebuilds the
     * top level with getNavigationList(true), reloads currentList and asks MPConfigurationManager
     * to refresh all configurations. The code here only ever sets the flag to true, so another
     * rebuild needs the flag cleared elsewhere.
     */
    private fun refreshSideMenu() {
        if (!MPCacheManager.isSideMenuRefreshed) {
            MPCacheManager.isSideMenuRefreshed = true
            currentList.clear()
            getNavigationList(true).lastOrNull()?.let { list ->
                if (list.isNotEmpty()) {
                    currentList.addAll(list)
                }
            }
            MPConfigurationManager.refreshAllConfigurations()
            setRecyclerView()
        }
    }

    /**
     * Shows a submenu. The header gets the given title, and all three header views are made
     * visible before setFrameOfView, which then reserves room for the header above the list.
     * currentList is replaced by the given items while parentArray is left alone, so going back
     * reloads the cached top level.
     */
    fun updateNavigationMenu(list: ArrayList<ModelMenu>, title: String) {
        tvSubMenuTitle.text = title
        tvSubMenuTitle.show()
        tvBackIcon.show()
        vwSeparator.show()
        currentList.clear()
        currentList.addAll(list)
        setFrameOfView()
    }

    /**
     * Builds the top-level menu only when parentArray is empty or isReset is true; otherwise it
     * returns the cached levels, so setting changes appear only after a reset. Entries are added
     * in a fixed order. Six always appear: Service Area, Orders, Transfer Sale, Coupon, Cash
     * Management and Settings. Configuration keys default to 0 and enable their entry only at 1,
     * while the employee hide keys show their entry when they are 0.
     */
    private fun getNavigationList(isReset: Boolean = false): ArrayList<ArrayList<ModelMenu>> {
        if (isReset) parentArray.clear()
        if (parentArray.size == 0) {
            val mainList = ArrayList<ModelMenu>()
            // Tips need enableTipSection to be exactly 1; any other value hides the entry.
            val isTipsAvail = MPCommonFunctions.enableTipSection == 1
            //Home
            val isHomeEnabled = MPConfigurationManager.getConfigurationIntValueForKey("enableHomeInLeftMenu", 0)
            if (isHomeEnabled == 1) {
                mainList.add(ModelMenu(localizedString(R.string.home), localizedString(R.string.icon_home), MPScreenType.HOME))
            }
            //service Area
            mainList.add(ModelMenu(localizedString(R.string.service_area), localizedString(R.string.icon_service_area), MPScreenType.SERVICE_AREA))

            //for Customer
            if (MPEmployeeManager.getIntValueForKey("hideCustomerOnLeftMenu") == 0) {
                mainList.add(
                    ModelMenu(
                        localizedString(R.string.customer),
                        localizedString(R.string.icon_user),
                        MPScreenType.CUSTOMERS
                    )
                )
            }

            //for Transaction
            mainList.add(
                ModelMenu(
                    localizedString(R.string.orders),
                    localizedString(R.string.icon_order),
                    MPScreenType.TRANSACTIONS
                )
            )
            //for Tips
            if (isTipsAvail) {
                mainList.add(
                    ModelMenu(
                        localizedString(R.string.tips),
                        localizedString(R.string.icon_tip),
                        MPScreenType.TIPS,
                        "disableTipSectionForEmp",
                        0
                    )
                )
            }
            // transfer sale
            mainList.add(
                ModelMenu(
                    localizedString(R.string.transfer_sale),
                    "\ue939",
                    MPScreenType.TRANSFER_SALE
                )
            )
            //Reservation
            if (MPCommonFunctions.enableTableReservations == 1) {
                mainList.add(
                    ModelMenu(
                        localizedString(R.string.reservations),
                        localizedString(R.string.icon_order_table),
                        MPScreenType.RESERVATION
                    )
                )
            }
            //Coupon code
            mainList.add(
                ModelMenu(
                    localizedString(R.string.coupon),
                    localizedString(R.string.icon_coupon_code),
                    MPScreenType.COUPON
                )
            )
            //for Delivery
            val showOnlineDelivery =
                MPConfigurationManager.getConfigurationIntValueForKey("showAssignDeliverySection", 0)
            if (showOnlineDelivery == 1) {
                mainList.add(
                    ModelMenu(
                        localizedString(R.string.delivery_order),
                        localizedString(R.string.icon_delivery_side_menu),
                        MPScreenType.DELIVERY
                    )
                )
            }
            val isEnableInventory =
                MPConfigurationManager.getConfigurationIntValueForKey("showInventoryInSideMenu", 0)
            if (isEnableInventory == 1) {
                mainList.add(
                    ModelMenu(
                        localizedString(R.string.inventory),
                        localizedString(R.string.icon_order_table),
                        MPScreenType.INVENTORY
                    )
                )
            }
            //for Reports
            if (MPEmployeeManager.getIntValueForKey("hideReportsOnLeftMenu") == 0) {
                // Adds one submenu entry per report association, each opening WEBREPORT with its
                // reportLayoutAssocID. The Reports entry is still added when this list is empty.
                val reportList = arrayListOf<ModelMenu>()
                for (report in MPEmployeeManager.aryReportAssocList) {
                    reportList.add(
                        ModelMenu(
                            report.reportLabel,
                            localizedString(R.string.icon_reports),
                            MPScreenType.WEBREPORT,
                            sectionName = localizedString(R.string.reports),
                            reportAssocId = report.reportLayoutAssocID
                        )
                    )
                }
                mainList.add(
                    ModelMenu(
                        localizedString(R.string.reports),
                        localizedString(R.string.icon_reports),
                        MPScreenType.REPORTS, subMenuList = reportList
                    )
                )
            }
            //for Hardware
            if (MPEmployeeManager.getIntValueForKey("hideHardwareOnLeftMenu") == 0)
                mainList.add(
                    ModelMenu(
                        localizedString(R.string.hardware),
                        localizedString(R.string.icon_hardware),
                        MPScreenType.HARDWARE,
                        "enableHardwareSection",
                        1,
                        subMenuList = getHardwareList()
                    )
                )
            // With safe deposit access, Cash Management opens a two-entry submenu of Drawer and
            // Safe Deposit. Otherwise it is a plain entry with the same title and icon.
            if (MPEmployeeManager.getIntValueForKey("enableSafeDepositAccess") == 1) {
                val subMenuList = arrayListOf<ModelMenu>()
                subMenuList.add(
                    ModelMenu(
                        localizedString(R.string.drawer),
                        screenType = MPScreenType.DRAWER,
                        sectionName = localizedString(R.string.cash_management)
                    )
                )
                subMenuList.add(
                    ModelMenu(
                        localizedString(R.string.safe_deposit),
                        screenType = MPScreenType.SafeDeposit,
                        sectionName = localizedString(R.string.cash_management)
                    )
                )
                mainList.add(
                    ModelMenu(
                        title = localizedString(R.string.cash_management),
                        icon = MPCommonFunctions.currencyPayIcon,
                        screenType = MPScreenType.CASH_MANAGEMENT,
                        subMenuList = subMenuList
                    )
                )
            } else {
                mainList.add(
                    ModelMenu(
                        title = localizedString(R.string.cash_management),
                        icon = MPCommonFunctions.currencyPayIcon,
                        screenType = MPScreenType.CASH_MANAGEMENT
                    )
                )
            }
            val isEnablegiftCardInSideMenu =
                MPConfigurationManager.getConfigurationIntValueForKey("showGiftCardBalanceInSideMenu", 0)
            val currentGateway =
                MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.METISGIFT)
            // Gift card balance needs both a METISGIFT gateway and the
            // showGiftCardBalanceInSideMenu flag at 1.
            currentGateway?.let {
                if (isEnablegiftCardInSideMenu == 1) {
                    mainList.add(
                        ModelMenu(
                            localizedString(R.string.giftcard_balance),
                            localizedString(R.string.icon_gift_card),
                            MPScreenType.GIFT_CARD_BALANCE
                        )
                    )
                }
            }

            val currentConnectPayGateway =
                MPPaymentGatewayManager.getCurrentConnectPayGatewayByType()
            // Shown whenever a ConnectPay gateway is returned. It is labelled with
            // MPConnectPayHelper.connectPayName and opens STUDENT_ID.
            currentConnectPayGateway?.let {
                mainList.add(
                    ModelMenu(
                        MPConnectPayHelper.connectPayName,
                        localizedString(R.string.icon_credit_card),
                        MPScreenType.STUDENT_ID
                    )
                )
            }
            mainList.add(
                ModelMenu(
                    localizedString(R.string.settings),
                    localizedString(R.string.icon_support),
                    MPScreenType.SETTINGS, preferenceValue = 1
                )
            )
            if (MPEmployeeManager.getIntValueForKey("hidePosOperationsOnLeftMenu") == 0)
                mainList.add(
                    ModelMenu(
                        localizedString(R.string.pos_operations),
                        localizedString(R.string.icon_pos_operations),
                        MPScreenType.POS_OPERATIONS,
                        subMenuList = getPOSOperationList()
                    )
                )
            // Employees appears only when the showEmployeeList privilege exists and its value is
            // 1; a missing privilege hides the entry.
            val privilegeObject = MPEmployeeManager.findPrivilege("showEmployeeList")
            privilegeObject?.let {
                if (it.value == 1) {
                    mainList.add(
                        ModelMenu(
                            localizedString(R.string.employee),
                            localizedString(R.string.icon_user),
                            MPScreenType.EMPLOYEES
                        )
                    )
                }
            }
            if (MPCommonFunctions.showTableWaitingInSideMenu == 1) {
                mainList.add(
                    ModelMenu(
                        localizedString(R.string.wait_list),
                        "\uea60",
                        MPScreenType.WaitList
                    )
                )
            }
            val canShowPortal = MPEmployeeManager.findPrivilege("enablePortalInPOS")
            if (canShowPortal != null && canShowPortal.value == 1) {
                mainList.add(
                    ModelMenu(
                        localizedString(R.string.portal),
                        MPCommonFunctions.currencyPayIcon,
                        MPScreenType.PORTAl
                    )
                )
            }
            // After a build, parentArray holds exactly one level, mainList.
            parentArray.clear()
            parentArray.add(mainList)
        }
        return parentArray
    }

    /**
     * Printers and CDS are always present. Card Reader depends on enableCardReaderOption, and Cash
     * Drawer on MPUtility.isRunningOnESeries() or enableDirectCashDrawer. Every entry carries the
     * Hardware section name.
     */
    private fun getHardwareList(): ArrayList<ModelMenu> {
        val subMenuList = arrayListOf<ModelMenu>()
        subMenuList.add(
            ModelMenu(
                localizedString(R.string.printers),
                localizedString(R.string.icon_printer),
                MPScreenType.PRINTER,
                sectionName = localizedString(R.string.hardware)
            )
        )
        val isCardReaderEnable =
            MPConfigurationManager.getConfigurationIntValueForKey("enableCardReaderOption", 0)
        if (isCardReaderEnable == 1) {
            subMenuList.add(
                ModelMenu(
                    localizedString(R.string.card_reader),
                    screenType = MPScreenType.CARD_READER, sectionName = localizedString(R.string.hardware)
                )
            )
        }
        subMenuList.add(
            ModelMenu(
                localizedString(R.string.cds),
                screenType = MPScreenType.CDS, sectionName = localizedString(R.string.hardware)
            )
        )
        val isDirectCashDrawerEnable = MPConfigurationManager.getConfigurationIntValueForKey("enableDirectCashDrawer", 0) == 1
        if (MPUtility.isRunningOnESeries() || isDirectCashDrawerEnable) {
            subMenuList.add(
                ModelMenu(
                    localizedString(R.string.cash_drawer),
                    localizedString(R.string.icon_cash_drawer),
                    MPScreenType.CASHDRAWER,
                    sectionName = localizedString(R.string.hardware)

                )
            )
        }

        return subMenuList
    }

    /**
     * Five entries are added unconditionally. Logging needs MPCacheManager.cbSyncLog to be
     * non-null or MPUtility.isRunningOnInternalPax() to be true. Sync Server needs a localSyncURL
     * on MPSSOManager.ssoAuthObject.
     */
    private fun getPOSOperationList(): ArrayList<ModelMenu> {
        val subMenuList = arrayListOf<ModelMenu>()
        subMenuList.add(
            ModelMenu(
                localizedString(R.string.batch_operations),
                localizedString(R.string.icon_batch),
                MPScreenType.BATCH_OPERATIONS,
                sectionName = localizedString(R.string.pos_operations)
            )
        )
        subMenuList.add(
            ModelMenu(
                localizedString(R.string.change_terminal),
                screenType = MPScreenType.CHANGE_TERMINAL,
                sectionName = localizedString(R.string.pos_operations)
            )
        )

        subMenuList.add(
            ModelMenu(
                localizedString(R.string.add_item),
                localizedString(R.string.icon_add_item),
                MPScreenType.AddItem,
                sectionName = localizedString(R.string.pos_operations)

            )
        )
        subMenuList.add(
            ModelMenu(
                localizedString(R.string.reset_order_num),
                screenType = MPScreenType.RESET_ORDER_NUM,
                sectionName = localizedString(R.string.pos_operations)
            )
        )
        subMenuList.add(
            ModelMenu(
                "Upload Logs",
                screenType = MPScreenType.LOG_UPLOAD,
                sectionName = localizedString(R.string.pos_operations)
            )
        )
        if (MPCacheManager.cbSyncLog != null || MPUtility.isRunningOnInternalPax()) {
            subMenuList.add(
                ModelMenu(
                    localizedString(R.string.logging),
                    screenType = MPScreenType.LOGGING,
                    sectionName = localizedString(R.string.pos_operations)
                )
            )
        }
        if (MPSSOManager.ssoAuthObject?.localSyncURL != null) {
            subMenuList.add(
                ModelMenu(
                    localizedString(R.string.sync_server),
                    screenType = MPScreenType.SYNC_SERVER ,
                    sectionName = localizedString(R.string.pos_operations)
                )
            )
        }
        return subMenuList
    }


    /**
     * Passes the active screen to the adapter. Before the first setRecyclerView there is no
     * adapter, and the call does nothing.
     */
    fun setCurrentType(type: MPScreenType) {
        (rvSideMenu.adapter as? MPNavigationAdapter)?.setCurrentType(type)
    }

    /**
     * Removes the last entry of currentList but never brings it below one entry; a list with one
     * entry or none is left as it is.
     */
    private fun removeNavSubList() {
        if (currentList.size > 1) {
            currentList.removeAt(currentList.size - 1)
        }
    }

    /**
     * refreshData runs last and refills currentList from the cached top level, so the menu ends at
     * the top level whatever removeNavSubList removed. The hides here repeat what refreshData also
     * does.
     */
    private fun onBackNavigationMenu() {
        removeNavSubList()
        tvSubMenuTitle.hide()
        tvBackIcon.hide()
        vwSeparator.hide()
        refreshData()
    }

}
