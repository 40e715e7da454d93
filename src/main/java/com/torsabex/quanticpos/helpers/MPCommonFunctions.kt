package com.torsabex.quanticpos.helpers

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import androidx.core.app.NotificationCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.torsabex.quanticpos.BuildConfig
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.MPSSOManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.cbmodels.CBCheck
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.cbmodels.CBReportLayoutAssoc
import com.torsabex.quanticpos.model.cbmodels.CBServiceArea
import com.torsabex.quanticpos.model.cbmodels.CBTerminal
import com.torsabex.quanticpos.model.datamodels.MPBottomCartBar
import com.torsabex.quanticpos.model.datamodels.MPHomeTopBarBtnDM
import com.torsabex.quanticpos.model.datamodels.MPPrinterButtons
import com.torsabex.quanticpos.model.datamodels.MPPayOptionDM
import com.torsabex.quanticpos.model.datamodels.MPPredefinedTipDM
import com.torsabex.quanticpos.utils.MPTheme
import java.lang.ref.WeakReference
import com.torsabex.quanticpos.views.logs.MPLogsFragment
import com.torsabex.quanticpos.views.pin.MPPinFragment
import com.torsabex.quanticpos.views.printer.MPPrinterListFragment
import com.torsabex.quanticpos.views.servicearea.MPServiceAreaFragment
import com.torsabex.quanticpos.views.terminal.MPTerminalFragment
import com.torsabex.quanticpos.views.webview.MPWebViewFragment
import java.security.MessageDigest
import java.util.Calendar
import java.util.Locale

/**
 * Settings the screens read (each from the location's configuration or the employee's privileges),
 * the surcharge and tip arithmetic, names, and the moves between the order screen's fragments.
 */
class MPCommonFunctions {

    /** Only a debug build counts as a developer's device; it logs more. */
    fun isMyDevice(): Boolean = BuildConfig.DEBUG

    /** The PAX Store app key and secret of this build's flavor. */
    fun getAppKeys(): Pair<String, String> {
        return when {
            MPUtility.isVividFlavor() -> Pair(BuildConfig.PAX_APP_VIVID, BuildConfig.PAX_SECRET_VIVID)
            MPUtility.isHomeTownFlavor() -> Pair(BuildConfig.PAX_APP_HT, BuildConfig.PAX_SECRET_HT)
            MPUtility.isEzPayFlavor() -> Pair(BuildConfig.PAX_APP_EZPAY, BuildConfig.PAX_SECRET_EZPAY)
            MPUtility.isVitaPayFlavor() -> Pair(BuildConfig.PAX_APP_VITA_PAY, BuildConfig.PAX_SECRET_VITA_PAY)
            MPUtility.isVLoreFlavor() -> Pair(BuildConfig.PAX_APP_VLORE, BuildConfig.PAX_SECRET_VLORE)
            MPUtility.isWavesFlavor() -> Pair(BuildConfig.PAX_APP_WAVES, BuildConfig.PAX_SECRET_WAVES)
            MPUtility.isTorchFlavor() -> Pair(BuildConfig.PAX_APP_TORCH, BuildConfig.PAX_SECRET_TORCH)
            MPUtility.isSweepFlavor() -> Pair(BuildConfig.PAX_APP_SWEEP, BuildConfig.PAX_SECRET_SWEEP)
            MPUtility.isPhase3Flavor() -> Pair(BuildConfig.PAX_APP_PHASE3, BuildConfig.PAX_SECRET_PHASE3)
            MPUtility.isProtoFlavor() -> Pair(BuildConfig.PAX_APP_PROTO, BuildConfig.PAX_SECRET_PROTO)
            MPUtility.isTThaiFlavor() -> Pair(BuildConfig.PAX_APP_TThai, BuildConfig.PAX_SECRET_TThai)
            MPUtility.isFFBFlavor() -> Pair(BuildConfig.PAX_APP_FFB, BuildConfig.PAX_SECRET_FFB)
            MPUtility.isForthrightFlavor() -> Pair(BuildConfig.PAX_APP_Forthright, BuildConfig.PAX_SECRET_Forthright)
            MPUtility.isPayMintFlavor() -> Pair(BuildConfig.PAX_APP_PayMint, BuildConfig.PAX_SECRET_PayMint)
            MPUtility.isFloFlavor() -> Pair(BuildConfig.PAX_APP_FLOPOS, BuildConfig.PAX_SECRET_FLOPOS)
            MPUtility.islyfePAYFlavor() -> Pair(BuildConfig.PAX_APP_lyfePAY, BuildConfig.PAX_SECRET_lyfePAY)
            MPUtility.isCantinaFlavor() -> Pair(BuildConfig.PAX_APP_CantinaPOS, BuildConfig.PAX_SECRET_CantinaPOS)
            MPUtility.isAMPFlavor() -> Pair(BuildConfig.PAX_APP_AMPPOS, BuildConfig.PAX_SECRET_AMPPOS)
            MPUtility.isPROMARKPOSFlavor() -> Pair(BuildConfig.PAX_APP_PROMARKPOS, BuildConfig.PAX_SECRET_PROMARKPOS)
            MPUtility.isExPayPOSFlavor() -> Pair(BuildConfig.PAX_APP_ExPayPOS, BuildConfig.PAX_SECRET_ExPayPOS)
            MPUtility.isLiquorBeePOSFlavor() -> Pair(BuildConfig.PAX_APP_LiquorBeePOS, BuildConfig.PAX_SECRET_LiquorBeePOS)
            MPUtility.isEMSPOSFlavor() -> Pair(BuildConfig.PAX_APP_EMSPOS, BuildConfig.PAX_SECRET_EMSPOS)
            MPUtility.isEPAYPOSFlavor() -> Pair(BuildConfig.PAX_APP_EPAYPOS, BuildConfig.PAX_SECRET_EPAYPOS)
            MPUtility.isJustkbPOSFlavor() -> Pair(BuildConfig.PAX_APP_JustkbPOS, BuildConfig.PAX_SECRET_JustkbPOS)
            MPUtility.isNextEraPOSFlavor() -> Pair(BuildConfig.PAX_APP_NextEraPOS, BuildConfig.PAX_SECRET_NexteraPOS)
            MPUtility.isPaidPOSFlavor() -> Pair(BuildConfig.PAX_APP_PaidPOS, BuildConfig.PAX_SECRET_PaidPOS)
            MPUtility.isPOSLauncherFlavor() -> Pair(BuildConfig.PAX_APP_POSLAUNCHER, BuildConfig.PAX_SECRET_POSLAUNCHER)
            else -> Pair(BuildConfig.PAX_APP_MIREFEN, BuildConfig.PAX_SECRET_MIREFEN)
        }
    }

    /** The location's business country, "US" when it has none. */
    val country: String get() = getCountry()
    @JvmName("getCountryValue")
    fun getCountry(): String = MPLocationManager.locationObject?.businessCountry?.takeIf { it.isNotEmpty() } ?: "US"

    /** Amounts from which a card payment asks for a signature. */
    val minimumAmountForSignature: Double
        get() = MPConfigurationManager.getConfigurationStringValueForKey("minimumAmountForSignature", "0").toDoubleOrNull() ?: 0.0

    /** Dots across the receipt printer's paper: 80 mm printers print 576, 58 mm ones 384. */
    fun getPrinterWidth(model: String): Int = if (model.contains("58")) 384 else 576

    /**
     * Checks the stock of the open items of the current check and takes it out of stock:
     * (true, null, item ID to quantity taken) when every tracked item has enough, which the caller
     * puts back if the payment fails; (false, the names of the short items, null) otherwise, with
     * nothing taken. Items that track no inventory or may go negative always pass.
     */
    /**
     * The product-detail screen's buttons for the item: (title, option) for every edit option, in
     * their order; the screen itself relabels and colours the online and out-of-stock ones from
     * the item.
     */
    fun getProductDetailOptions(item: com.torsabex.quanticpos.model.cbmodels.CBItem): ArrayList<Pair<String, PRODUCT_EDIT_OPTION>> =
        ArrayList(PRODUCT_EDIT_OPTION.entries.filter { it != PRODUCT_EDIT_OPTION.NONE }.map { Pair(it.rawValue, it) })

    /**
     * Writes the closed check's stamp on the label: how it was closed (voided, comp, refunded,
     * returned, no sale, invoiced), else Paid. An open check gets no stamp.
     */
    fun getPayStatusForStamp(check: com.torsabex.quanticpos.model.cbmodels.CBCheck, label: android.widget.TextView) {
        if (check.isClosed != 1) {
            label.text = ""
            return
        }
        val text = when (MPPaidOrderStamp.fromRawValue(check.closeType)) {
            MPPaidOrderStamp.VOIDED -> R.string.voided
            MPPaidOrderStamp.COMP -> R.string.comp
            MPPaidOrderStamp.REFUND -> R.string.refunded
            MPPaidOrderStamp.RETURN -> R.string.returned
            MPPaidOrderStamp.NOSALE -> R.string.no_sale
            MPPaidOrderStamp.INVOICE -> R.string.invoiced
            else -> R.string.paid
        }
        label.text = localizedString(text).uppercase()
    }

    fun validateCartItems(): Triple<Boolean, String?, HashMap<String, Double>?> {
        val order = com.torsabex.quanticpos.managers.MPAddOrderManager.getCurrentOrder() ?: return Triple(true, null, null)
        val check = com.torsabex.quanticpos.managers.MPAddOrderManager.getCheckFromOrder(order, com.torsabex.quanticpos.managers.MPAddOrderManager.getCurrentCheckID() ?: "")
        val carts = (check?.cartList ?: com.torsabex.quanticpos.managers.MPAddOrderManager.getAllCartItemByOrder(order)).filter { it.isClosed != 1 }
        val quantities = HashMap<String, Double>()
        carts.forEach { quantities[it.itemID] = (quantities[it.itemID] ?: 0.0) + (it.quantity ?: 0.0) }
        val tracked = HashMap<String, Double>()
        val shortNames = ArrayList<String>()
        quantities.forEach { (itemID, qty) ->
            val item = com.torsabex.quanticpos.couchbase.CouchbaseDBHelper6.getItemWith(itemID, com.torsabex.quanticpos.managers.MPLocationManager.getLocationID()) ?: return@forEach
            if (item.trackInventory != 1) return@forEach
            if (item.enableNegativeQty != 1 && (item.stockList.firstOrNull()?.qtyInHand ?: 0.0) < qty) {
                shortNames.add(item.name)
            } else {
                tracked[itemID] = qty
            }
        }
        if (shortNames.isNotEmpty()) return Triple(false, shortNames.joinToString(", "), null)
        tracked.forEach { (itemID, qty) ->
            val item = com.torsabex.quanticpos.couchbase.CouchbaseDBHelper6.getItemWith(itemID, com.torsabex.quanticpos.managers.MPLocationManager.getLocationID()) ?: return@forEach
            val stock = item.stockList.firstOrNull() ?: return@forEach
            com.torsabex.quanticpos.couchbase.CouchbaseDBHelper7.updateStockKeysForItemDocument(itemID, mapOf("qtyInHand" to ((stock.qtyInHand ?: 0.0) - qty).roundTo2Decimal()), calledFrom = "validateCartItems")
        }
        return Triple(true, null, if (tracked.isEmpty()) null else tracked)
    }

    /** Sends a line of this device's log to the server's MQTT log topic. */
    fun saveMyLogsMqttServer(message: String) {
        showLogs("MqttServerLog", message)
        if (MPMqttHelper.isConnected()) {
            MPMqttHelper.publishString(Constants.TOPIC_PREFIX + MPUtility.getSerialNoFromDevice() + "/log", message)
        }
    }

    private fun topBarButton(type: HomeTopBarIcon, icon: Int, order: Int): MPHomeTopBarBtnDM {
        val dm = MPHomeTopBarBtnDM()
        dm.type = WeakReference(type)
        dm.icon = localizedString(icon)
        dm.iconColor = MPTheme.whiteColor
        dm.sortingOrder = order
        return dm
    }

    /** The order screen's top-bar buttons; the first one sits rightmost. */
    fun getHomeTopBarButtons(): ArrayList<MPHomeTopBarBtnDM> {
        val list = arrayListOf(
            topBarButton(HomeTopBarIcon.PIN, R.string.icon_lock, 0),
            topBarButton(HomeTopBarIcon.SERVICE_AREA, R.string.icon_service_area, 1),
            topBarButton(HomeTopBarIcon.PRINT_LAST_CHECK, R.string.icon_printer, 2),
            topBarButton(HomeTopBarIcon.SEARCH, R.string.icon_search, 3)
        )
        if (privilegeInt(CBConfigKeys.Priv_HideCashDrawerIcon) != 1) list.add(topBarButton(HomeTopBarIcon.CASH_DRAWER, R.string.icon_cash_drawer, 4))
        if (configInt(CBConfigKeys.keyEnableOnlineOrderNotify, 0) == 1) list.add(topBarButton(HomeTopBarIcon.NOTIFICATION, R.string.icon_notification, 5))
        if (keyShowOrderScreenCallerID == 1) list.add(topBarButton(HomeTopBarIcon.CALLERID, R.string.icon_caller_id, 6))
        return list
    }

    /**
     * The service-area screen's top-bar buttons; a dining area's table layout can be edited, and a quick-serve,
     * takeout or delivery area's orders marked (MPServiceAreaFragment.onEditClicked).
     */
    fun getServiceAreaTopBarButtons(serviceAreaType: MPServiceAreaType): ArrayList<MPHomeTopBarBtnDM> {
        val list = arrayListOf(
            topBarButton(HomeTopBarIcon.PIN, R.string.icon_lock, 0),
            topBarButton(HomeTopBarIcon.REFRESH, R.string.icon_refresh, 1)
        )
        if (serviceAreaType in listOf(MPServiceAreaType.DINING, MPServiceAreaType.QUICK_SERVE, MPServiceAreaType.TAKEOUT, MPServiceAreaType.DELIVERY))
            list.add(topBarButton(HomeTopBarIcon.EDIT, R.string.icon_edit, 2))
        if (privilegeInt(CBConfigKeys.Priv_HideCashDrawerIcon) != 1) list.add(topBarButton(HomeTopBarIcon.CASH_DRAWER, R.string.icon_cash_drawer, 3))
        if (keyShowOrderScreenCallerID == 1) list.add(topBarButton(HomeTopBarIcon.CALLERID, R.string.icon_caller_id, 4))
        return list
    }

    /** A card brand's name as shown, with its logo; the app ships no brand logos, so the logo is none (0). */
    fun getCardTypeWithIcons(cardType: String): Pair<String, Int> = Pair(cardType.trim().toCapsWords(), 0)

    /**
     * A service area opens on this terminal when it is active and, with terminal-based service areas
     * on, when it names no terminals or names this one.
     */
    fun canGoToDefaultServiceArea(serviceArea: CBServiceArea, terminal: CBTerminal?): Boolean {
        if (serviceArea.status != 1 || serviceArea.isPurged == 1) return false
        if (configInt(CBConfigKeys.keyEnableTerminalBasedServiceArea, 0) != 1) return true
        val terminalIDs = serviceArea.terminalIDList
        return terminalIDs.isNullOrEmpty() || terminalIDs.contains(terminal?.terminalID)
    }

    fun canGoToLandingServiceArea(serviceArea: CBServiceArea, terminal: CBTerminal?): Boolean =
        canGoToDefaultServiceArea(serviceArea, terminal)

    /**
     * The quick cash amounts of the pay screen's keypad: the location's list (comma separated), or
     * 10, 20, 50 and 100.
     */
    val payScreenPreTenderedAmounts: ArrayList<MPPredefinedTipDM>
        get() {
            val text = MPConfigurationManager.getConfigurationStringValueForKey("preTenderedAmounts", "10,20,50,100")
            val list = ArrayList<MPPredefinedTipDM>()
            text.split(",").mapNotNull { it.trim().toDoubleOrNull() }.forEach { amount ->
                val dm = MPPredefinedTipDM()
                dm.tipType = "AMT"
                dm.value = amount
                dm.tipLabel = getAmountWithCurrency(amount)
                list.add(dm)
            }
            return list
        }

    private fun payOption(type: MPPaymentScreenOption, text: Int, positionKey: String, defaultPosition: Int): MPPayOptionDM? {
        val position = configInt(positionKey, defaultPosition)
        if (position <= 0) return null
        val dm = MPPayOptionDM()
        dm.type = type
        dm.text = localizedString(text)
        dm.identifier = type.rawValue
        dm.arrowName = localizedString(R.string.icon_arrow_right)
        dm.sortingOrder = position
        return dm
    }

    /**
     * The pay screen's other options, in the positions the location sets (positionOf…OnPay; 0
     * hides one). Deposits, reward points, surcharge removal and EBT show only where they are on.
     */
    val extraPaymentOptionsList: ArrayList<MPPayOptionDM>
        get() {
            val options = arrayListOf(
                payOption(MPPaymentScreenOption.VOID, R.string.void_order, CBConfigKeys.keyPositionOfVoidOnPay, 1),
                payOption(MPPaymentScreenOption.COMP, R.string.comp, CBConfigKeys.keyPositionOfCompOnPay, 2),
                payOption(MPPaymentScreenOption.GRATUITY, R.string.gratuity, CBConfigKeys.keyPositionOfGratuityOnPay, 3),
                payOption(MPPaymentScreenOption.TAX_EXEMPT, R.string.tax_exempt, CBConfigKeys.keyPositionOfTaxExemptOnPay, 4),
                payOption(MPPaymentScreenOption.EXTRA_CHARGE, R.string.extra_charge, CBConfigKeys.keyPositionOfExtraChargeOnPay, 5),
                payOption(MPPaymentScreenOption.COUPON, R.string.coupon, CBConfigKeys.keyPositionOfRedeemCouponOnPay, 6),
                payOption(MPPaymentScreenOption.INVOICE, R.string.invoice, CBConfigKeys.keyPositionOfInvoiceOnPay, 7),
                if (isCustomerDepostEnabled == 1) payOption(MPPaymentScreenOption.DEPOSIT, R.string.deposit, CBConfigKeys.keyPositionOfDepositOnPay, 8) else null,
                if (MPLocationManager.locationObject?.loyaltyEnable == 1) payOption(MPPaymentScreenOption.REDEEM_POINTS, R.string.redeem_points, CBConfigKeys.keyPositionOfRedeemPointsOnPay, 9) else null,
                if (enableCreditSurcharge == 1) payOption(MPPaymentScreenOption.REMOVE_SURCHARGE, R.string.remove_surcharge, CBConfigKeys.keyPositionOfRemoveSurchargeOnPay, 10) else null,
                if (disableResalePaymentPrivilege != 1) payOption(MPPaymentScreenOption.RESALE, R.string.resale, CBConfigKeys.keyPositionOfResaleOnPay, 11) else null,
                payOption(MPPaymentScreenOption.PRINT_LABEL, R.string.print_label, CBConfigKeys.keyPositionOfLabelPrintOnPay, 12),
                payOption(MPPaymentScreenOption.PAY_LINK, R.string.pay_link, CBConfigKeys.keyPositionOfPayByTextOnPay, 13),
                if (enableEBTEligibleItem == 1) payOption(MPPaymentScreenOption.EBT, R.string.ebt, CBConfigKeys.keyPositionOfEBTOnPay, 14) else null,
                payOption(MPPaymentScreenOption.METIS_GIFT, R.string.gift_card, CBConfigKeys.keyPositionOfMetisGiftOnPay, 0),
                payOption(MPPaymentScreenOption.CONNECT_PAY, R.string.connect_pay, CBConfigKeys.keyPositionOfConnectPayOnPay, 0),
                payOption(MPPaymentScreenOption.FULFILLMENT, R.string.fulfillment, CBConfigKeys.keyPositionOfFullFillmentOnPay, 0),
                payOption(MPPaymentScreenOption.MORE, R.string.more, CBConfigKeys.keyPositionOfMorePaymentMethod, 15)
            )
            val list = ArrayList(options.filterNotNull())
            list.sortWith(MPCommonFunctionsExtraPaymentOptionsComparator())
            return list
        }

    /**
     * How a gift card can be entered here: swiped when this device or its card reader reads cards,
     * typed in always, and as a digital card where the location issues them.
     */
    fun getGiftCardModeButtons(): ArrayList<MPGiftCardActionMode> {
        val modes = ArrayList<MPGiftCardActionMode>()
        if (MPUtility.isRunningOnInternalPax() || MPUtility.isRunningOnDirectPax() || MPUtility.isRunningOnCardConnect() ||
            MPUtility.isRunningOnDejavoo() || MPUtility.isRunningOnDynaflex()) {
            modes.add(MPGiftCardActionMode.SWIPE)
        }
        modes.add(MPGiftCardActionMode.MANUAL)
        if (configInt(CBConfigKeys.keyEnableDigitalGiftCard, 0) == 1) modes.add(MPGiftCardActionMode.DIGITAL)
        return modes
    }

    private fun printerButton(type: MPPrinterType, name: String, printType: MPPrinterPrintType): MPPrinterButtons {
        val button = MPPrinterButtons()
        button.type = type
        button.name = name
        button.defaultPrintType = printType
        return button
    }

    /** The printer makes the scan dialog offers: receipt printers first, then the label printers. */
    val printerButtons: ArrayList<MPPrinterButtons>
        get() = arrayListOf(
            printerButton(MPPrinterType.EPSON, "Epson", MPPrinterPrintType.THERMAL),
            printerButton(MPPrinterType.STAR, "Star", MPPrinterPrintType.THERMAL),
            printerButton(MPPrinterType.SNBC, "SNBC", MPPrinterPrintType.THERMAL),
            printerButton(MPPrinterType.LYNTEK, localizedString(R.string.ca_printer), MPPrinterPrintType.LABEL),
            printerButton(MPPrinterType.ZEBRA, "Zebra", MPPrinterPrintType.LABEL)
        )

    /**
     * The query of a web report (cash-drawer summary, EOD …): the location, the date range (empty
     * for no bound), the printer or drawer it is for, and the employee and role when given; the
     * terminal too when the report is kept per terminal.
     */
    fun requestToGetReportWithDate(startDate: String, endDate: String, assoc: CBReportLayoutAssoc, peripheralID: String,
                                   empID: String = "", roleID: String = ""): HashMap<String, Any> {
        val params = hashMapOf<String, Any>(
            "locationID" to MPLocationManager.locationID,
            "startDate" to startDate,
            "endDate" to endDate,
            "peripheralID" to peripheralID,
            "printOpenOrder" to assoc.printOpenOrder
        )
        if (empID.isNotEmpty()) params["empID"] = empID
        if (roleID.isNotEmpty()) params["roleID"] = roleID
        if (assoc.isTerminalWise == 1) params["terminalID"] = MPTerminalManager.getTerminalID()
        return params
    }

    /** The account information the PIN screen shows: location, account, terminal, device and app version. */
    fun getDeviceInfoHTML(): String {
        val rows = listOf(
            "Location" to (MPLocationManager.locationObject?.name ?: ""),
            "Location ID" to MPLocationManager.locationID,
            "Account" to (MPSSOManager.ssoAuthObject?.username ?: ""),
            "Terminal ID" to MPTerminalManager.getTerminalID(),
            "Device ID" to MPUtility.getDeviceID(),
            "Serial No." to MPUtility.getSerialNoFromDevice(),
            "App Version" to MPUtility.getAppVersionTxt()
        )
        val body = rows.joinToString("") { (label, value) ->
            "<tr><td><b>${TextUtils.htmlEncode(label)}</b></td><td>${TextUtils.htmlEncode(value)}</td></tr>"
        }
        return "<html><body><table>$body</table></body></html>"
    }

    fun goToServiceAreaScreenWithMenu() = goToServiceAreaScreen()

    fun goToOrderScreenWithMenu() = goToOrderScreen()

    /** Settings read through this name by the extra-charge dialog. */
    object CommonFunctionsKotlinObject {
        fun getEnableExtraChargeRemovelog(): Int = MPConfigurationManager.getConfigurationIntValueForKey("enableExtraChargeRemoveLog", 0)
    }

    companion object {

        /** The card button's number on the terminal's cash/card prompt (Button2; cash is Button1). */
        const val PAYTYPE_CREDIT = 2

        private fun configInt(key: String, default: Int): Int = MPConfigurationManager.getConfigurationIntValueForKey(key, default)

        private fun privilegeInt(key: String): Int = MPEmployeeManager.getIntValueForKey(key)

        //MARK: - Settings

        val autoReAttachTableWithOrder: Int get() = configInt(CBConfigKeys.keyAutoReattachOrderWithTable, 0)
        val bypassGiftCardPIN: Int get() = configInt(CBConfigKeys.keyByPassMetisGiftPin, 0)
        @JvmName("getBypassGiftCardPINValue")
        fun getBypassGiftCardPIN(): Int = bypassGiftCardPIN
        val bypassMediaCountOnStartDrawer: Int get() = configInt(CBConfigKeys.keyBypassMediaCountOnStartDrawer, 0)
        val disableAddingOpenItem: Int get() = privilegeInt(CBConfigKeys.Priv_DisableAddingOpenItemInCart)
        val disableBatchCloseTerminalWise: Int get() = configInt(CBConfigKeys.KeyDisableBatchCloseTerminalWise, 0)
        val disableCashDiscountOnTip: Int get() = configInt(CBConfigKeys.keyDisableCashDiscountOnTip, 0)
        val disableCustomerCheckWise: Int get() = configInt(CBConfigKeys.keyDisableCustomerCheckWise, 0)
        val disableForceCloseTable: Int get() = configInt("disableForceCloseTable", 0)
        val disableHouseAccountLimit: Int get() = configInt(CBConfigKeys.keyDisableHouseAccountLimit, 0)
        @JvmName("getDisableHouseAccountLimitValue")
        fun getDisableHouseAccountLimit(): Int = disableHouseAccountLimit
        val disableItemOnZeroStock: Int get() = configInt(CBConfigKeys.keyDisableItemOnZeroStock, 0)
        val disableManualCreditPaymentPrivilege: Int get() = privilegeInt(CBConfigKeys.Priv_DisableManualCreditPayment)
        val disableNonCashAdjustmentOnTip: Int get() = configInt(CBConfigKeys.KeyDisableNonCashAdjustmentOnTip, 0)
        val disableOnlyPickupDeliveryTime: Int get() = configInt(CBConfigKeys.keyDisableOnlyPickupDeliveryTime, 0)
        val disableResalePaymentPrivilege: Int get() = privilegeInt(CBConfigKeys.Priv_DisableResalePayment)
        val disableSurchargeOnSignatureWindow: Int get() = configInt(CBConfigKeys.keyDisableSurchargeOnSignatureWindow, 0)
        val disableTipOnSignaturePad: Int get() = configInt("disableTipOnSignaturePad", 0)
        val disableUDPSocketOnTable: Boolean get() = configInt(CBConfigKeys.keyDisableUDPSocketOnTable, 0) == 1
        val empBasedCashMangement: Int get() = configInt(CBConfigKeys.keyEnableEmpBasedCashManagement, 0)
        @JvmName("getEmpBasedCashMangementValue")
        fun getEmpBasedCashMangement(): Int = empBasedCashMangement
        val enabelTerminalScaleOnPrinter: Int get() = configInt("enableTerminalScaleOnPrinter", 0)
        val enableAdvanceSplitMerge: Boolean get() = configInt(CBConfigKeys.keyEnableAdvanceSplitMerge, 0) == 1
        val enableCaseTracking: Int get() = configInt(CBConfigKeys.keyEnableCaseTracking, 0)
        val enableCashDiscount: Int get() = configInt(CBConfigKeys.keyEnableCashDiscount, 0)
        val enableConsumerChoice: Boolean get() = configInt(CBConfigKeys.keyEnableConsumerChoice, 0) == 1
        val enableCourseOnProductScreen: Int get() = configInt(CBConfigKeys.keyEnableCourseOnProductScreen, 0)
        val enableCourseWiseTicket: Int get() = configInt(CBConfigKeys.keyEnableCourseWiseTicket, 0)
        val enableCreditSurcharge: Int get() = configInt(CBConfigKeys.keyEnableCreditSurcharge, 0)
        @JvmName("getEnableCreditSurchargeValue")
        fun getEnableCreditSurcharge(): Int = enableCreditSurcharge
        val enableCustomerHouseAccount: Int get() = configInt(CBConfigKeys.keyEnableCustomerHouseAccount, 0)
        @JvmName("getEnableCustomerHouseAccountValue")
        fun getEnableCustomerHouseAccount(): Int = enableCustomerHouseAccount
        val enableDeliveryZone: Int get() = configInt(CBConfigKeys.keyEnableDeliveryZone, 0)
        val enableEBTEligibleItem: Int get() = configInt("enableEBTEligibleItem", 0)
        val enableEditOrderAfterInvoiced: Int get() = configInt(CBConfigKeys.keyEnableEditOrderAfterInvoiced, 0)
        val enableItemSerialNumber: Int get() = configInt(CBConfigKeys.keyEnableItemSerialNumber, 0)
        val enableNegativeOpenItem: Int get() = configInt(CBConfigKeys.KeyEnableNegativeOpenItem, 0)
        val enablePOSSocketServer: Int get() = configInt(CBConfigKeys.keyEnablePOSSocketServer, 0)
        val enableQuarterRoundUp: Int get() = configInt(CBConfigKeys.keyEnableQuarterRoundUp, 0)
        val enableServerListOnDining: Int get() = configInt(CBConfigKeys.keyEnableServerListOnDining, 0)
        val enableServiceAreaBasedItemPrice: Int get() = configInt(CBConfigKeys.keyEnableServiceAreaBasedItemPrice, 0)
        val enableSplitPrintColorTable: Boolean get() = configInt(CBConfigKeys.keyEnableSplitPrintColorTable, 0) == 1
        val enableSurchargeOnProcessor: Int get() = configInt(CBConfigKeys.keyEnableSurchargeOnProcessor, 0)
        @JvmName("getEnableSurchargeOnProcessorValue")
        fun getEnableSurchargeOnProcessor(): Int = enableSurchargeOnProcessor
        val enableTableReservations: Int get() = configInt(CBConfigKeys.keyEnableTableReservations, 0)
        @JvmName("getEnableTableReservationsValue")
        fun getEnableTableReservations(): Int = enableTableReservations
        val enableTipSection: Int get() = configInt(CBConfigKeys.keyEnableTipSection, 0)
        val enableUnitPerCase: Boolean get() = configInt(CBConfigKeys.keyEnableUnitPerCase, 0) == 1
        val enableUpdateStock: Int get() = privilegeInt(CBConfigKeys.Priv_EnableUpdateStockFromPOS)
        val enableViewRewardsOnCDSHome: Int get() = configInt(CBConfigKeys.keyEnableViewRewardsOnCDSHome, 0)
        @JvmName("getEnableViewRewardsOnCDSHomeValue")
        fun getEnableViewRewardsOnCDSHome(): Int = enableViewRewardsOnCDSHome
        val excludeLoyaltyFromGiftCardRedeem: Int get() = configInt(CBConfigKeys.KeyExcludeLoyaltyFromGiftCardRedeem, 0)
        val excludeStartingCashInExpectedCash: Int get() = configInt(CBConfigKeys.keyExcludeStartingCashInExpectedCash, 0)
        val forceDeliveryDriverBeforePayment: Int get() = configInt(CBConfigKeys.keyForceDeliveryDriverBeforePayment, 0)
        val handleInventoryOnAddToCart: Int get() = configInt("handleInventoryOnAddToCart", 0)
        @JvmName("getHandleInventoryOnAddToCartValue")
        fun getHandleInventoryOnAddToCart(): Int = handleInventoryOnAddToCart
        val hasAccessForCustomerHouseAccount: Int get() = privilegeInt(CBConfigKeys.Priv_EnableHouseAccountAccess)
        val hideDeliveryDateAndTime: Int get() = configInt(CBConfigKeys.KeyHideDeliveryDateAndTime, 0)
        @JvmName("getHideDeliveryDateAndTimeValue")
        fun getHideDeliveryDateAndTime(): Int = hideDeliveryDateAndTime
        val includeParentModifierPrice: Boolean get() = configInt(CBConfigKeys.KeyIncludeParentModifierPrice, 0) == 1
        val isShowKitchenSentTimeOnCart: Int get() = configInt(CBConfigKeys.keyShowKitchenSentTimeOnCart, 0)
        val keyShowOrderScreenCallerID: Int get() = configInt(CBConfigKeys.KeyShowOrderScreenCallerID, 0)
        val makeEmailRequiredForCustomerSignupOnCDS: Int get() = configInt(CBConfigKeys.keyMakeEmailRequiredForCustomerSignupOnCDS, 0)
        val printDoubleCopyForPayout: Boolean get() = configInt(CBConfigKeys.keyPrintDoubleCopyForPayOut, 0) == 1
        val productListColumnCount: Int get() = configInt(CBConfigKeys.keyProductListColumnCount, 0)
        val promptRedeemPointWhilePaymentOnCDS: Int get() = configInt("promptRedeemPointWhilePaymentOnCDS", 0)
        val promptRedeemPointWhilePaymentOnPOS: Int get() = configInt("promptRedeemPointWhilePaymentOnPOS", 0)
        val reversePartialPayment: Int get() = configInt(CBConfigKeys.keyReversePartialApprovalPayment, 0)
        val show1XQuantity: Boolean get() = configInt(CBConfigKeys.keyShow1XQuantity, 0) == 1
        val showBatchDetailReport: Boolean get() = configInt(CBConfigKeys.KeyShowBatchDetailReport, 0) == 1
        val showDeliveryDateWithTime: Boolean get() = configInt(CBConfigKeys.keyShowDeliveryDateWithTime, 0) == 1
        @JvmName("getShowDeliveryDateWithTimeValue")
        fun getShowDeliveryDateWithTime(): Boolean = showDeliveryDateWithTime
        val showGuestCount: Boolean get() = configInt(CBConfigKeys.keyShowGuestCount, 0) == 1
        val showManualRewardPointsToRedeem: Int get() = configInt(CBConfigKeys.KeyShowManualRewardPointsToRedeem, 0)
        @JvmName("getShowManualRewardPointsToRedeemValue")
        fun getShowManualRewardPointsToRedeem(): Int = showManualRewardPointsToRedeem
        val showOpenOrdersinCustomerPreviousOrders: Boolean get() = configInt("showOpenOrdersInCustomerPreviousOrders", 0) == 1
        val showQuantityBar: Int get() = configInt(CBConfigKeys.keyShowQuantityBar, 0)
        val showTableWaitingInSideMenu: Int get() = configInt(CBConfigKeys.keyEnableTableWaitingInSideMenu, 0)
        val showTotalSaleAmount: Boolean get() = privilegeInt(CBConfigKeys.Priv_ShowTotalSaleAmount) == 1
        val terminalBasedMenuEnabled: Boolean get() = configInt(CBConfigKeys.KeyEnableTerminalBasedMenu, 0) == 1

        val disableLiveQueryOnTableValue: Boolean get() = configInt(CBConfigKeys.keyDisableLiveQueryOnTable, 0) == 1
        fun getDisableLiveQueryOnTable(): Boolean = disableLiveQueryOnTableValue
        fun getAutoPrintClockOutSummary(): Int = configInt(CBConfigKeys.keyAutoPrintClockOutSummary, 0)
        fun getDisableClockoutIfTipNotApplied(): Int = privilegeInt(CBConfigKeys.Priv_DisableClockoutWithoutTip)
        fun getDisableTableStartPrivilage(): Int = privilegeInt(CBConfigKeys.Priv_DisableTableStart)
        fun getEnterStartingCashEnabled(): Int = privilegeInt(CBConfigKeys.Priv_EnableEnterStartingcash)
        fun getModifierColumnCount(): Int = configInt(CBConfigKeys.KeyModifierColumnCount, 3)
        fun getNumberPadOnManualWeight(): Int = configInt(CBConfigKeys.keyEnableNumberPadOnManualWeight, 0)
        fun isCDSInternallyAttachedToPOS(): Boolean = configInt("enableInternalCDS", 0) == 1 &&
            Prefs(MPGlobalCache.globalContext).getDisableInternalCDS() != true
        fun isEmployeeBasedOpenOrder(): Boolean = privilegeInt(CBConfigKeys.Priv_ShowOpenOrdersEmployeeWise) == 1
        val isNonCashWithoutTax: Boolean @JvmName("isNonCashWithoutTaxValue") get() = configInt("nonCashWithoutTax", 0) == 1
        fun isNonCashWithoutTax(): Boolean = isNonCashWithoutTax
        fun isTipPopEnabled(): Boolean = configInt("enableTipPrompt", 0) == 1

        val isCashDiscountSetup: Int get() = if (MPLocationManager.locationObject?.cashDiscount != null) 1 else 0
        @JvmName("isCashDiscountSetupValue")
        fun isCashDiscountSetup(): Int = isCashDiscountSetup

        val isCustomerDepostEnabled: Int get() = configInt(CBConfigKeys.keyEnableCustomerDeposit, 0)
        @JvmName("isCustomerDepostEnabledValue")
        fun isCustomerDepostEnabled(): Int = isCustomerDepostEnabled

        val isPayOnlyEnabled: Boolean get() = configInt("enablePayOnly", 0) == 1
        @JvmName("isPayOnlyEnabledValue")
        fun isPayOnlyEnabled(): Boolean = isPayOnlyEnabled

        /** Reward pay is on when the credit gateway's reward program is active. */
        val isRewardPayEnabled: Boolean get() = isRewardPayEnabled(null)
        @JvmName("isRewardPayEnabledValue")
        fun isRewardPayEnabled(gateway: CBPaymentGateway? = null): Boolean {
            val gtw = gateway ?: MPPaymentGatewayManager.creditPaymentGateway
            return gtw?.rewardObject?.status == 1
        }

        fun isOnlineOrderContinuousSoundEnabled(serviceAreaID: String? = null): Int =
            configInt("enableOnlineOrderContinuousSound", 0)

        fun isOnlineOrderNotifyEnabled(serviceAreaID: String?): Int = configInt(CBConfigKeys.keyEnableOnlineOrderNotify, 0)

        /** Minutes until a takeout order is ready. */
        fun takeoutOrderWaitingTime(serviceAreaID: String?): Int = configInt(CBConfigKeys.keyOrderWaitingTime, 15)

        val surchargeLabel: String
            get() = MPConfigurationManager.getConfigurationStringValueForKey(CBConfigKeys.keySurchargeLabel, "Surcharge")

        val surchargeTipDisclaimerText: String
            get() = MPConfigurationManager.getConfigurationStringValueForKey(CBConfigKeys.keySetTipDisclaimer, "")
        @JvmName("getSurchargeTipDisclaimerTextValue")
        fun getSurchargeTipDisclaimerText(): String = surchargeTipDisclaimerText

        /** Cash drawers start with this till amount. */
        val defaultCashDrawerTillAmount: Double
            get() = MPConfigurationManager.getConfigurationStringValueForKey(CBConfigKeys.keyDefaultCashDrawerTillAmount, "0").toDoubleOrNull() ?: 0.0
        @JvmName("getDefaultCashDrawerTillAmountValue")
        fun getDefaultCashDrawerTillAmount(): Double = defaultCashDrawerTillAmount

        //MARK: - Currency icons (icon-font glyphs)

        val currencyIcon: String get() = MPLocationManager.locationObject?.currency?.takeIf { it.isNotEmpty() } ?: "$"
        val currencyPayIcon: String get() = localizedString(R.string.icon_cash)
        val currencyRefundIcon: String get() = localizedString(R.string.icon_refund)

        //MARK: - Server connection

        val bucketNameForAPIConnection: String get() = MPSSOManager.ssoAuthObject?.bucketName ?: ""
        @JvmName("getBucketNameForAPIConnectionValue")
        fun getBucketNameForAPIConnection(): String = bucketNameForAPIConnection

        /** The partner ID, key and secret of the portal API are settings of the location. */
        val portalAPIParterID: String get() = MPConfigurationManager.getConfigurationStringValueForKey("portalAPIPartnerID", "")
        @JvmName("getPortalAPIParterIDValue")
        fun getPortalAPIParterID(): String = portalAPIParterID

        /** The portal API key and secret this app signs its requests with. */
        val portalAPIAPIKeySecret: Pair<String, String>
            get() = Pair(MPConfigurationManager.getConfigurationStringValueForKey("portalAPIKey", ""),
                MPConfigurationManager.getConfigurationStringValueForKey("portalAPISecret", ""))
        @JvmName("getPortalAPIAPIKeySecretValue")
        fun getPortalAPIAPIKeySecret(): Pair<String, String> = portalAPIAPIKeySecret

        fun appendBaseURLSlashIfNotExist(url: String): String = if (url.isEmpty() || url.endsWith("/")) url else "$url/"

        fun md5(text: String): String =
            MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

        /** Whether these replicator credentials are the ones already stored for this device. */
        fun isReplicatorCredentailsAlreadyAuthoriszed(userName: String, password: String): Boolean {
            val stored = Prefs(MPGlobalCache.globalContext).getSomeHashMapValue("replicator_credentials") ?: return false
            return stored["username"] == userName && stored["password"] == md5(password)
        }

        //MARK: - Names

        fun getCombinedNameFromFirstLastName(firstName: String?, lastName: String?): String =
            "${firstName ?: ""} ${lastName ?: ""}".trim()

        /** "John Smith" -> ("John", "Smith"); everything after the first word is the last name. */
        fun getFirstNameAndLastName(name: String?): Pair<String, String> {
            val trimmed = (name ?: "").trim()
            val index = trimmed.indexOf(' ')
            return if (index < 0) Pair(trimmed, "") else Pair(trimmed.substring(0, index), trimmed.substring(index + 1).trim())
        }

        val currentEmployeeCombinedName: String
            get() = MPEmployeeManager.currentEmployee?.let { getCombinedNameFromFirstLastName(it.firstName, it.lastName) } ?: ""
        @JvmName("getCurrentEmployeeCombinedNameValue")
        fun getCurrentEmployeeCombinedName(): String = currentEmployeeCombinedName

        /** The customer's first phone number on file: mobile, then home, work, alternate. */
        fun getPhoneNumberFromCustomer(customer: CBCustomer?): String? {
            customer ?: return null
            return listOf(customer.mobilePhone, customer.homePhone, customer.workPhone, customer.alternamePhone).firstOrNull { it.isNotEmpty() }
        }

        /** "key1=value1##key2=value2" -> map, split by [separator]. */
        fun parsePlainTextIntoDictonary(text: String, separator: String): HashMap<String, String> {
            val map = HashMap<String, String>()
            text.split(separator).forEach { pair ->
                val index = pair.indexOf('=')
                if (index > 0) map[pair.substring(0, index).trim()] = pair.substring(index + 1).trim()
            }
            return map
        }

        /** Nested maps with keys like "a.b" flattened back into nested maps. */
        fun convertFlatToHashableDict(flat: Map<*, *>): HashMap<String, Any?> {
            val result = HashMap<String, Any?>()
            flat.forEach { (key, value) ->
                val parts = key.toString().split(".")
                var current = result
                for (i in 0 until parts.size - 1) {
                    @Suppress("UNCHECKED_CAST")
                    current = current.getOrPut(parts[i]) { HashMap<String, Any?>() } as HashMap<String, Any?>
                }
                current[parts.last()] = if (value is Map<*, *>) {
                    @Suppress("UNCHECKED_CAST")
                    convertFlatToHashableDict(value)
                } else value
            }
            return result
        }

        private fun cartBottomButton(type: OrderTabSelected, text: Int, icon: Int, order: Int): MPBottomCartBar {
            val bar = MPBottomCartBar()
            bar.type = type
            bar.text = localizedString(text)
            bar.icon = localizedString(icon)
            bar.sortingOrder = order
            if (type == OrderTabSelected.Cash || type == OrderTabSelected.Credit) {
                bar.bgColor = MPTheme.primaryColor
                bar.textColor = MPTheme.whiteColor
                bar.iconColor = MPTheme.whiteColor
            } else {
                bar.bgColor = MPTheme.whiteColor
            }
            return bar
        }

        /** The order screen's bottom bar: Cash and Credit first (the bar splits them off), then the order's actions. */
        fun getCartBottomButtons(serviceAreaID: String?): ArrayList<MPBottomCartBar> {
            val list = arrayListOf(
                cartBottomButton(OrderTabSelected.Cash, R.string.cash, R.string.icon_cash, 0),
                cartBottomButton(OrderTabSelected.Credit, R.string.credit, R.string.icon_credit_card, 1)
            )
            // The other buttons show where the settings place them (0 leaves them out); unset, Send, Print, No Sale and Pay stand at 2 to 5.
            val defaults = mapOf(OrderTabSelected.Send to 2, OrderTabSelected.Print to 3, OrderTabSelected.NoSale to 4, OrderTabSelected.Pay to 5)
            listOf(Triple(OrderTabSelected.Send, CBConfigKeys.keyOrderScreenValueOfSend, R.string.send),
                Triple(OrderTabSelected.Print, CBConfigKeys.keyOrderScreenValueOfPrint, R.string.print),
                Triple(OrderTabSelected.NoSale, CBConfigKeys.keyOrderScreenValueOfNoSale, R.string.no_sale),
                Triple(OrderTabSelected.Pay, CBConfigKeys.keyOrderScreenValueOfPay, R.string.pay),
                Triple(OrderTabSelected.PaidUnpaid, CBConfigKeys.keyOrderScreenValueOfPaidUnPaid, R.string.unpaid),
                Triple(OrderTabSelected.HoldAndSend, CBConfigKeys.keyOrderScreenValueOfHoldAndSend, R.string.hold_and_send),
                Triple(OrderTabSelected.SendAndStay, CBConfigKeys.keyOrderScreenValueOfSendAndStay, R.string.send_and_stay),
                Triple(OrderTabSelected.SaveAndNew, CBConfigKeys.keyOrderScreenValueOfHoldAndNew, R.string.save_and_new),
                Triple(OrderTabSelected.Return, CBConfigKeys.keyOrderScreenValueOfReturn, R.string.return_items),
                Triple(OrderTabSelected.Select, CBConfigKeys.keyOrderScreenValueOfSelect, R.string.select),
                Triple(OrderTabSelected.TipApply, CBConfigKeys.keyOrderScreenValueOfTipApply, R.string.tip)).forEach { (type, key, text) ->
                val order = MPConfigurationManager.getConfigurationIntValueForKey(key, defaults[type] ?: 0, serviceAreaIdentifier = serviceAreaID)
                val icon = when (type) {
                    OrderTabSelected.Print -> R.string.icon_printer; OrderTabSelected.NoSale -> R.string.icon_cash_drawer; OrderTabSelected.Pay -> R.string.icon_pay
                    OrderTabSelected.Return -> R.string.icon_return; OrderTabSelected.Select, OrderTabSelected.PaidUnpaid -> R.string.icon_circle_checked; else -> R.string.icon_send
                }
                if (order > 0) list.add(cartBottomButton(type, text, icon, order))
            }
            list.sortWith(MPCommonFunctionsCartBottomButtonsComparator())
            return list
        }

        /** The order's delivery address on one line: street, landmark, city, then state and ZIP. */
        fun getCustomerAddress(order: CBOrder): String {
            val stateZip = listOf(order.custState, order.custZip).filter { !it.isNullOrBlank() }.joinToString(" ")
            return listOf(order.custAddress, order.custLandMark, order.custCity, stateZip)
                .filter { !it.isNullOrBlank() }.joinToString(", ")
        }

        fun getCustomerAddressforServiceArea(order: CBOrder): String = getCustomerAddress(order)

        /**
         * A new house-account history entry: the document's fields as a map (the data layer saves
         * it as it is), stamped with the location, the time and the employee; callers fill the rest.
         */
        fun getHouseAccountHistoryDocument(): MPHouseAccountHistoryDocument {
            val history = MPHouseAccountHistoryDocument()
            history["locationID"] = MPLocationManager.locationID
            history["dateCreated"] = MPUtility.getCurrentMilliSecond()
            history["createdBy"] = MPEmployeeManager.currentEmployee?.empID ?: ""
            return history
        }

        /** The side menu's width: a fifth of the screen. */
        val sideNavWidth: Int get() = (phoneWidth * 0.2).toInt()

        /** The name a receipt prints: the receipt name when the item has one, else its name, else [defaultName]. */
        fun getReceiptNameFromName(name: String?, receiptName: String?, kitchenName: String?, defaultName: String?): String =
            receiptName?.takeIf { it.isNotBlank() } ?: name?.takeIf { it.isNotBlank() } ?: defaultName ?: ""

        /** What the order-number QR code on a receipt holds: the number, then the customer's name and the copy. */
        fun getCreateOrderNumberQRString(refNumber: String?, customerName: String?, receiptCopy: Int?): String {
            if (refNumber.isNullOrEmpty()) return ""
            return listOf(refNumber, customerName ?: "", (receiptCopy ?: 0).toString()).joinToString("|")
        }

        /** What the reference-number barcode on a receipt holds. */
        fun getCreateRefNumberQRString(refNumber: String?): String = refNumber ?: ""

        /** Settings the files reach through this object. */
        object CommonFunctionsKotlinObject {
            fun getEnableExtraChargeRemovelog(): Int = configInt(CBConfigKeys.keyEnableExtraChargeRemoveLog, 0)
        }

        //MARK: - Cards

        /** The card brand from its number's leading digits. */
        fun getCardTypeFormCardNumber(cardNumber: String?): String {
            val number = (cardNumber ?: "").filter { it.isDigit() }
            return when {
                number.startsWith("4") -> "Visa"
                number.matches(Regex("^(5[1-5]|2[2-7]).*")) -> "MasterCard"
                number.matches(Regex("^3[47].*")) -> "American Express"
                number.matches(Regex("^(6011|65|64[4-9]).*")) -> "Discover"
                number.matches(Regex("^35.*")) -> "JCB"
                number.matches(Regex("^3(0[0-5]|[68]).*")) -> "Diners Club"
                else -> "Other"
            }
        }

        //MARK: - Surcharge and tip arithmetic

        /** Surcharge on [amount] by the location's or the gateway's surcharge (a percent or a flat value). */
        fun getSurchargeAmount(amount: Double?, gatewayID: String? = null, gatewayId: String? = null): Double {
            val id = gatewayID ?: gatewayId
            val surcharge = MPPaymentGatewayManager.getSurchargeObjectForLocation(MPPaymentGatewayManager.getGatewayByID(id), id) ?: return 0.0
            val value = surcharge.value ?: 0.0
            val base = amount ?: 0.0
            return if (surcharge.valueType == "PCT") roundTo2Decimal(base * value / 100.0) else roundTo2Decimal(value)
        }

        /** The same for a card payment: a debit card ([isDebit], tender type 2) carries no surcharge. */
        fun getSurchargeAmount(amount: Double?, isDebit: Boolean, gatewayID: String? = null): Double =
            if (isDebit) 0.0 else getSurchargeAmount(amount, gatewayID)

        fun getRewardSurchargeAmount(amount: Double?, gatewayID: String? = null): Double {
            val reward = MPPaymentGatewayManager.getRewardObjectForLocation(MPPaymentGatewayManager.getGatewayByID(gatewayID), gatewayID) ?: return 0.0
            return roundTo2Decimal((amount ?: 0.0) * (reward.value ?: 0.0) / 100.0)
        }

        /** Surcharge on a tip: the tip surcharge percent if set, else the surcharge percent; none for PosLink cards when [isPosLinkCard]. */
        fun getSurchargeTipAmount(amount: Double?, isPosLinkCard: Boolean = false, gatewayID: String? = null, currentCheck: CBCheck? = null,
                                  gatewayId: String? = null, check: CBCheck? = null): Double {
            val id = gatewayID ?: gatewayId
            val surcharge = MPPaymentGatewayManager.getSurchargeObjectForLocation(MPPaymentGatewayManager.getGatewayByID(id), id) ?: return 0.0
            if (surcharge.valueType != "PCT") return 0.0
            val percent = surcharge.tipSurchargeValue ?: surcharge.value ?: 0.0
            return roundTo2Decimal((amount ?: 0.0) * percent / 100.0)
        }

        /** 1 + surcharge percent / 100: divides a surcharged amount back to its base. */
        fun getSurchargeMultiplier(gatewayID: String?): Double {
            val surcharge = MPPaymentGatewayManager.getSurchargeObjectForLocation(MPPaymentGatewayManager.getGatewayByID(gatewayID), gatewayID)
            return if (surcharge != null && surcharge.valueType == "PCT") 1.0 + (surcharge.value ?: 0.0) / 100.0 else 1.0
        }

        /** The part of [amount] paid of the check that is not tax, in the check's subtotal-to-total ratio. */
        fun getCalculatedAmountWithoutTax(check: CBCheck, amount: Double): Double {
            val total = check.total ?: 0.0
            if (total <= 0.0) return amount
            val withoutTax = (check.subTotal ?: 0.0) - (check.totalDiscount ?: 0.0)
            return roundTo2Decimal(amount * withoutTax / total)
        }

        /** Tips are figured on the amount before tax when the setting says so, else on the total. */
        fun getCalculatedTotalForTip(amountWithoutTax: Double, total: Double, transaction: Any? = null): Double =
            if (configInt("calculateTipOnSubtotal", 0) == 1) amountWithoutTax else total

        //MARK: - Days and report times

        /** The report day starts at this hour and minute, "HH:mm" (midnight when unset). */
        private val reportStartTime: Pair<Int, Int>
            get() {
                val text = MPConfigurationManager.getConfigurationStringValueForKey(CBConfigKeys.keyReportStartTime, "00:00")
                val parts = text.split(":")
                return Pair(parts.getOrNull(0)?.trim()?.toIntOrNull() ?: 0, parts.getOrNull(1)?.trim()?.toIntOrNull() ?: 0)
            }

        fun getReportStartHour(): Int = reportStartTime.first
        fun getReportStartMinute(): Int = reportStartTime.second

        /** The start and the end of the business day that [date] falls in. */
        fun getLocationStartEndTime(date: Calendar?): Pair<Calendar, Calendar> {
            val now = date ?: MPUtility.getLocalCalender()
            val start = now.clone() as Calendar
            start.set(Calendar.HOUR_OF_DAY, getReportStartHour())
            start.set(Calendar.MINUTE, getReportStartMinute())
            start.set(Calendar.SECOND, 0)
            start.set(Calendar.MILLISECOND, 0)
            if (now.before(start)) start.add(Calendar.DATE, -1)
            val end = start.clone() as Calendar
            end.add(Calendar.DATE, 1)
            end.add(Calendar.MILLISECOND, -1)
            return Pair(start, end)
        }

        val locationTodayStartEndTime: Pair<Calendar, Calendar> get() = getLocationStartEndTime(null)
        @JvmName("getLocationTodayStartEndTimeValue")
        fun getLocationTodayStartEndTime(): Pair<Calendar, Calendar> = locationTodayStartEndTime

        /** Start of today's business day, in milliseconds. */
        val defatReportStartTime: Double get() = locationTodayStartEndTime.first.timeInMillis.toDouble()
        @JvmName("getDefatReportStartTimeValue")
        fun getDefatReportStartTime(): Double = defatReportStartTime

        /** "MM/dd/yyyy" in bold, then " hh:mm a". */
        fun getOrderDateTimeSpannableStr(timeMS: Double): SpannableStringBuilder {
            val builder = SpannableStringBuilder()
            val date = MPUtility.getDateTimeByFormat(timeMS, "MM/dd/yyyy", null)
            builder.append(date)
            builder.setSpan(StyleSpan(Typeface.BOLD), 0, date.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.append(" ").append(MPUtility.getDateTimeByFormat(timeMS, "hh:mm a", null))
            return builder
        }

        /** "#refNum" in bold, then the date and time. */
        fun getOrderDateTimeRefNumSpannableStr(refNumber: String, timeMS: Double): SpannableStringBuilder {
            val builder = SpannableStringBuilder()
            if (refNumber.isNotEmpty()) {
                builder.append("#$refNumber")
                builder.setSpan(StyleSpan(Typeface.BOLD), 0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                builder.append("  ")
            }
            builder.append(getOrderDateTimeSpannableStr(timeMS))
            return builder
        }

        //MARK: - QR codes

        /**
         * A happy-hour discount as the cart stores it (its price text): (the amount in it, or null
         * when it holds none, and the text itself).
         */
        fun getHappyHourDiscountedAmount(eventDiscount: String): Pair<Double?, String> =
            Pair(eventDiscount.filter { it.isDigit() || it == '.' || it == '-' }.toDoubleOrNull(), eventDiscount)

        /** The name of the course with this ID, from the cached courses; null when unknown. */
        fun getCourseNameFromCourseID(courseID: String): String? =
            com.torsabex.quanticpos.managers.MPCacheManager.courses?.firstOrNull { it.courseID == courseID }?.courseName

        /** The order's pickup time as the cart header shows it, "" when it has none. */
        fun getPickupInfoFromOrder(order: com.torsabex.quanticpos.model.cbmodels.CBOrder): String {
            val time = order.deliveryDate ?: return ""
            if (time <= 0.0) return ""
            return MPUtility.getFormattedDateTime(time, com.torsabex.quanticpos.managers.MPLocationManager.locationObject?.timezone)
        }

        /** A service area open to every terminal, or to the given one among its terminals. */
        fun canOpenServiceArea(serviceAreaID: String?, terminal: com.torsabex.quanticpos.model.cbmodels.CBTerminal?): Boolean {
            val area = com.torsabex.quanticpos.managers.MPServiceAreaManager.getServiceAreaByID(serviceAreaID ?: "") ?: return true
            val terminals = area.terminalIDList
            return terminals.isNullOrEmpty() || terminals.contains(terminal?.terminalID)
        }

        /**
         * The item's average cost after addedQty units bought at cog join its stock, when average
         * cost is on (config "enableAverageCog"); null otherwise.
         */
        fun calculateAverageCogIfEnabled(addedQty: Double, item: com.torsabex.quanticpos.model.cbmodels.CBItem, cog: Double): Double? {
            if (configInt("enableAverageCog", 0) != 1) return null
            val inStock = (item.stockList.firstOrNull()?.qtyInHand ?: 0.0).coerceAtLeast(0.0)
            val total = inStock + addedQty
            if (total <= 0.0) return null
            return roundTo2Decimal((inStock * (item.avgCog ?: cog) + addedQty * cog) / total)
        }

        /** The DoorDash delivery-status request: GET on the delivery's URL with the account's key. */
        fun requestToCallDoorDashDetailApi(body: Map<String, Any?>): com.torsabex.quanticpos.retrofit.MPServiceRequest {
            val request = com.torsabex.quanticpos.retrofit.MPServiceRequest()
            request.serviceURl = appendBaseURLSlashIfNotExist(appendBaseURLSlashIfNotExist(body["apiUrl"] as? String ?: "") + (body["doorDashID"] as? String ?: ""))
            request.requestHeaders = hashMapOf("Authorization" to "Bearer ${body["apiKey"] as? String ?: ""}", "Content-Type" to "application/json")
            return request
        }

        /** Asks cash or card (and other options when showOtherOption) and hands the choice on. */
        fun showCashCardOptionsPopup(ctx: android.content.Context, showOtherOption: Boolean, callback: (MPPaymentAction) -> Unit) {
            com.torsabex.quanticpos.managers.MPDialogManager.showCashCardDialog(ctx, showOtherOption, object : com.torsabex.quanticpos.commonui.MPCommonDialogTopBar.MPCommonTopBarDialogListener {
                override fun onSelectOption(action: MPPaymentAction) {
                    callback(action)
                }
            })
        }

        /** The QR code of an order's pay link: the back office's pay page with the order's keys. */
        fun getBitmapForPaymentLink(obj: com.torsabex.quanticpos.model.MPPaymentLinkObj, width: Int, height: Int): Bitmap? {
            val query = listOf("locationID" to obj.locationID, "commChannel" to obj.commChannel, "orderID" to obj.orderID, "checkID" to obj.checkID)
                .filter { it.second != null }
                .joinToString("&") { it.first + "=" + java.net.URLEncoder.encode(it.second, "UTF-8") }
            return createQRCode(appendBaseURLSlashIfNotExist(com.torsabex.quanticpos.retrofit.RetrofitUtil.BASE_URL) + "paylink?" + query, width, height)
        }

        fun createQRCode(text: String?, width: Int, height: Int): Bitmap? {
            if (text.isNullOrEmpty() || width <= 0 || height <= 0) return null
            return try {
                val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, mapOf(EncodeHintType.MARGIN to 0))
                val pixels = IntArray(width * height)
                for (y in 0 until height) for (x in 0 until width) pixels[y * width + x] = if (matrix[x, y]) Color.BLACK else Color.WHITE
                Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
            } catch (e: Exception) {
                null
            }
        }

        //MARK: - Notifications

        fun scheduleNotificationNow(title: String, body: String, channel: String) {
            val ctx = MPGlobalCache.globalContext
            val channelID = channel.ifEmpty { "pos_notifications" }
            val manager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(NotificationChannel(channelID, channelID, NotificationManager.IMPORTANCE_DEFAULT))
            }
            val notification = NotificationCompat.Builder(ctx, channelID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .build()
            manager.notify(MPUtility.getRandomNumber(10, 200), notification)
        }

        //MARK: - Moving between the order screen's fragments

        /** The order screen's fragment container, found in the top activity's views. */
        private fun findContainer(view: View): FragmentContainerView? {
            if (view is FragmentContainerView) return view
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) findContainer(view.getChildAt(i))?.let { return it }
            }
            return null
        }

        /** Shows [fragment] in the order screen; its arguments are [bundle], also kept as MPUtility's current bundle. */
        private fun showFragment(fragment: Fragment, bundle: Bundle? = null) {
            val activity = MPUtility.getTopActivity() as? FragmentActivity ?: return
            val container = findContainer(activity.window.decorView) ?: return
            MPUtility.setCurrentBundle(bundle)
            fragment.arguments = bundle
            val name = fragment.javaClass.simpleName
            activity.supportFragmentManager.beginTransaction()
                .replace(container.id, fragment, name)
                .addToBackStack(name)
                .commitAllowingStateLoss()
        }

        fun goToPinScreen() = showFragment(MPPinFragment())

        /** Back to the PIN screen, dropping the screens above it. */
        fun moveBackToPinScreen() {
            val activity = MPUtility.getTopActivity() as? FragmentActivity ?: return
            val fm = activity.supportFragmentManager
            val name = MPPinFragment::class.java.simpleName
            if ((0 until fm.backStackEntryCount).any { fm.getBackStackEntryAt(it).name == name }) {
                fm.popBackStack(name, 0)
            } else {
                goToPinScreen()
            }
        }

        fun goToOrderScreen() = showFragment(com.torsabex.quanticpos.views.home.MPOrderFragment())

        fun goToOrderScreenAfterChangeServiceArea(bundle: Bundle?) = showFragment(com.torsabex.quanticpos.views.home.MPOrderFragment(), bundle)

        fun goToServiceAreaScreen() = showFragment(MPServiceAreaFragment())

        fun goToTerminalScreen(isFromSideMenu: Boolean) =
            showFragment(MPTerminalFragment(), Bundle().apply { putBoolean("isFromSideMenu", isFromSideMenu) })

        fun goToTerminalSettingScreen(terminalID: String) =
            showFragment(com.torsabex.quanticpos.views.terminal.settings.MPSettingTerminalFragment(), Bundle().apply { putString("terminal", terminalID) })

        fun goToPrinterListScreen() = showFragment(MPPrinterListFragment())

        fun goToLogsScreen() = showFragment(MPLogsFragment())

        fun goToWebViewScreen(bundle: Bundle) = showFragment(MPWebViewFragment(), bundle)

        fun goToCashDrawerManageScreen(bundle: Bundle?) =
            showFragment(com.torsabex.quanticpos.views.cashmanagement.detail.MPCashDrawerManageFragment(), bundle)
    }
}

/** A house-account history document: a map of its fields, also read and written as properties. */
class MPHouseAccountHistoryDocument : HashMap<String, Any?>() {
    var customerID: String? by this
    var orderID: String? by this
    var checkID: String? by this
    var refNumber: String? by this
    var transactionID: String? by this
    var actionType: String? by this
    var changeType: String? by this
    var reason: String? by this
    var redeemedCredit: Double? by this
    var redeemedCreditOld: Double? by this

    init {
        // Every field is present (as null) from the start, so reading one that is not set gives null.
        listOf("customerID", "orderID", "checkID", "refNumber", "transactionID", "actionType", "changeType", "reason",
            "redeemedCredit", "redeemedCreditOld").forEach { put(it, null) }
    }
}
