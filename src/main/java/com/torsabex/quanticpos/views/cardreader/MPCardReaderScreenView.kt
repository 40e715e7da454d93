/*
 * Builds the card reader settings screen for the credit payment gateway and keeps it in step with
 * the stored gateway record and the reader connection. Construction creates every row and styles
 * it hidden. refreshData then reads the credit gateway from MPPaymentGatewayManager and picks a
 * setUIFor method by gateway name and terminal type, which fills and shows the rows that gateway
 * needs. It finishes with setFrameOfActivityView, which positions rows by their visibility using
 * this view's own layoutParams, so the parent must set those first. Handlers write changed fields
 * through CouchbaseDBHelper or MPPaymentGatewayManager, most then calling
 * refreshAllPaymentGateway, and start reader, pairing or socket-server work through the helper
 * managers. Connection results arrive through changeConnectionStatus,
 * onDeviceConnectionStateChanged and the pairing callback, which recolour the status badge and lay
 * the view out again.
 */
package com.torsabex.quanticpos.views.cardreader

import android.content.Context
import android.content.res.ColorStateList
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ScrollView
import androidx.activity.result.ActivityResultCaller
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.syvivia.mobile.android.mtlib.MTConnectionState
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.cds.MPCDSManager
import com.torsabex.quanticpos.commonui.MPCommonEditText
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.commonui.MPSwitchCommon
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.dialogs.editsmalltext.MPEditSmallTextDialogView
import com.torsabex.quanticpos.helpers.MPCCGatewayTerminalType
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPSyviviaSwiperType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPPaymentGatewayNetworkType
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.Prefs
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCircleView
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.toCapsWords
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.helpers.trimBitmap
import com.torsabex.quanticpos.helpers.paymenthelpers.MPSyviviaManager
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPositiveWeblinkHelper
import com.torsabex.quanticpos.managers.MPDeviceSettingManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.socket.tcpsocket.MPTCPSocketManger
import com.torsabex.quanticpos.utils.CryptoUtils
import com.torsabex.quanticpos.utils.MPTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * MPCardReaderScreenView: UI view for managing and configuring card readers.
 * Handles all reader settings, display of reader info, status, button interactions,
 * IP address fetching/scanning, Bluetooth device selection, and state for
 * communication with payment gateway drivers.
 *
 * Notable features:
 * - Displays and updates connection status based on reader type.
 * - Handles button actions (connect/disconnect, pair, retrieve IP, scan, config).
 * - Leverages helper classes/services for scanning (Bluetooth, QR), validation, and status updates.
 *
 * @param ctx The Android Context.
 * @param listner Listener for communication back to the parent activity.
 * @param topBarListener Callback for header (top bar) actions (menu/cross, etc.).
 * @param isDialog Indicates if this view is shown as a dialog (affects header button icons).
 * @param activityResultCaller ActivityResultCaller passed to the Syvivia scan dialog.
 */
class MPCardReaderScreenView(
    private val ctx: Context,
    private val listner: MPCardReaderListener,
    private val topBarListener: MPCommonTopBar.MPCommonTopBarListener,
    private val isDialog: Boolean = false,
    private val activityResultCaller: ActivityResultCaller? = null
) : MPBaseView(ctx) {
    /**
     * Created in initializeAllView with topBarListener, so header actions go straight to the
     * caller. setFrameOfActivityView sizes it to the parent width and uses its required height as
     * the top edge of the scroll area.
     */
    private lateinit var vwTopBar: MPCommonTopBar
    /**
     * Created in designActivityView and set back to null by onDestroyView. updateIP reads it with
     * a safe call, so after teardown it skips the saved TCP client addresses instead of failing.
     */
    private var pref: Prefs? = null
    private var tvNameTxt = MaterialTextView(ctx)
    private var tvSerialNumTxt = MaterialTextView(ctx)
    private var tvIpAddressTxt = MaterialTextView(ctx)
    private var txtModelValue = MaterialTextView(ctx)
    private var tvModelTxt = MaterialTextView(ctx)
    private var tvProcessorTxt = MaterialTextView(ctx)
    private var tvProcessorValue = MaterialTextView(ctx)
    private var tvDeviceTypeTxt = MaterialTextView(ctx)
    private var tvDeviceTypeValue = MaterialTextView(ctx)
    private var tvNetworkTypeTxt = MaterialTextView(ctx)
    private var tvNetworkTypeValue = MaterialTextView(ctx)
    private var tvDeviceNameTxt = MaterialTextView(ctx)
    private var tvDeviceNameValue = MaterialTextView(ctx)
    /**
     * Serial number entry. fetchIPFromReader looks up the reader IP from its text.
     * doCodeToClickOnSave writes it to serialNumber only when it is non-empty and differs from the
     * stored value. setUIForWeblink disables it.
     */
    private var txtSerialNumValue = MPIconTextField(ctx)
    /**
     * Reader IP entry. The setUIFor methods fill it from ccTerminalIP, and updateIP and
     * fetchIPFromReader overwrite it. doCodeToClickOnSave reads it and does nothing while it is
     * empty.
     */
    private var txtIpAddressValue = MPCommonEditText(ctx)
    private var tvIpAddressQrCode = MaterialTextView(ctx)
    private val btnSave = MaterialTextView(ctx)
    private val btnRetrieve = MaterialTextView(ctx)
    /**
     * Shown only by setUIForAPIO. Its checked state starts from
     * MPTCPSocketManger.isSocketServerRunning, and user changes go to switchValueChanged.
     * changeConnectionStatus detaches its listener while it checks it from code.
     */
    private val switchBtn = MPSwitchCommon(ctx)
    private val switchBtnTxt = MaterialTextView(ctx)
    /**
     * Status badge. Its text and fill colour are switched together by setButtonConnected,
     * setButtonDisConnected, changeConnectionStatus and the pairing callback: red for
     * disconnected, green for connected or paired.
     */
    private val tvConnectionStatus = MaterialTextView(ctx)
    private var ivQrCode = AppCompatImageView(ctx)
    /**
     * Side length in pixels of both the generated QR bitmap and qtCodeView's width. qtCodeView's
     * height is this value plus the measured height of the IP label drawn across its top.
     */
    private val qrCodeSize = customSizeDimens(R.dimen._112sdp).toInt()
    private val scrollView = ScrollView(ctx)
    /**
     * Holds every row and is the single child of scrollView, so rows past the visible height can
     * be scrolled into view.
     */
    private val contentView = MPBaseView(ctx)
    private val tvIpScanLabel = MaterialTextView(ctx)

    /**
     * Container for the QR image and the device IP label. Its visibility gates the QR block at the
     * end of setFrameOfActivityView, and only setQrCodeForIP shows it.
     */
    private var qtCodeView = MPBaseView(ctx)
    private var tvConnectionTxt = MaterialTextView(ctx)
    /**
     * An icon-font text view rather than an image. Tapping it rewrites the stored network type to
     * Bluetooth through clickDelegateToBlueTooth.
     */
    private var ivBluetoothLogo = MaterialTextView(ctx)
    private var ivWifiLogo = MaterialTextView(ctx)
    private var ivUsbLogo = MaterialTextView(ctx)
    /**
     * Its label and action depend on the gateway. clickToButtonConnect connects a MAGENSA reader
     * or opens the camera scan for POSITIVEWEBLINK, and setUIForWeblink relabels it as the scan
     * action.
     */
    private var btnConnect = MaterialButton(ctx)
    private var btnDisconnect = MaterialButton(ctx)
    /**
     * Main-looper handler used for every delayed post in the class: the status refresh,
     * re-attaching the switch listener, and the paired callback. onDestroyView removes all its
     * pending messages so none runs after teardown.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Runs after all the property initializers above it, so every child view and mainHandler
     * already exist when the views are added and styled.
     */
    init {
        initializeAllView()
    }

    /** Adds and wires all child views; sets the overall view background. */
    private fun initializeAllView() {
        // The top bar is added directly to this view, not to contentView, so it stays fixed while
        // the rows scroll beneath it.
        vwTopBar = MPCommonTopBar(ctx, topBarListener)
        addView(vwTopBar)
        // The order of these calls sets drawing order only. Positions come later from
        // setFrameOfActivityView, which gives each child an x, y, width and height through
        // MPUtility.
        contentView.addView(tvNameTxt)
        contentView.addView(tvSerialNumTxt)
        contentView.addView(tvIpAddressTxt)
        contentView.addView(txtSerialNumValue)
        contentView.addView(txtIpAddressValue)
        contentView.addView(tvProcessorTxt)
        contentView.addView(tvProcessorValue)
        contentView.addView(tvDeviceTypeTxt)
        contentView.addView(tvDeviceTypeValue)
        contentView.addView(tvDeviceNameTxt)
        contentView.addView(tvDeviceNameValue)
        contentView.addView(tvNetworkTypeTxt)
        contentView.addView(tvNetworkTypeValue)
        contentView.addView(tvModelTxt)
        contentView.addView(txtModelValue)
        contentView.addView(tvConnectionTxt)
        contentView.addView(ivBluetoothLogo)
        contentView.addView(ivWifiLogo)
        contentView.addView(ivUsbLogo)
        contentView.addView(btnConnect)
        contentView.addView(btnDisconnect)
        contentView.addView(btnSave)
        contentView.addView(btnRetrieve)
        contentView.addView(switchBtn)
        contentView.addView(switchBtnTxt)
        contentView.addView(tvConnectionStatus)
        // The IP label and QR image live inside qtCodeView, so their layout params are relative to
        // that container rather than to contentView.
        qtCodeView.addView(ivQrCode)
        qtCodeView.addView(tvIpAddressQrCode)
        contentView.addView(qtCodeView)
        contentView.addView(tvIpScanLabel)
        scrollView.addView(contentView)
        addView(scrollView)
        this.setBackgroundColor(MPTheme.whiteColor)
        designActivityView()
    }

    /**
     * Styles all views and sets up default state, including:
     * - Header/menu icons for dialog vs non-dialog
     * - Current user name in header
     * - Font, color, size, and layout for all text fields and buttons
     * - Attaches initial event listeners and visibility
     */
    private fun designActivityView() {
        // Lets contentView stretch to at least the scroll area's height when its rows are shorter
        // than the viewport.
        scrollView.isFillViewport = true
        pref = Prefs(ctx)
        //REGION =====> HEADER DESIGN ELEMENTS
        vwTopBar.setTitleForHeader(localizedString(R.string.card_reader))
        // Dialog use shows a cross in the left header slot and screen use shows a menu icon; the
        // tap itself goes to topBarListener either way.
        if (isDialog) {
            vwTopBar.setLeftIcon(localizedString(R.string.icon_cross))
        } else {
            vwTopBar.setLeftIcon(localizedString(R.string.icon_menu))
        }
        // Skipped when no employee is signed in. First and last name are joined and trimmed, so a
        // missing part leaves no stray space, then formatted.
        MPEmployeeManager.currentEmployee?.let {
            vwTopBar.setSubtitleName(
                (it.firstName + " " + it.lastName).trim().formatName()
            )
        }
        // Every row below starts hidden. refreshData and its setUIFor methods show the rows the
        // current gateway needs, and setFrameOfActivityView places rows according to their
        // visibility.
        switchBtn.setShowIndicator(false)
        switchBtn.hide()
        // ENDREGION

        //REGION =====> TEXTVIEWS DESIGN ELEMENTS
        tvNameTxt.typeface = MPTheme.mediumFont
        tvNameTxt.setTextColor(MPTheme.darkColor)
        tvNameTxt.setCustomTextSize(R.dimen._9ssp)
        tvNameTxt.hide()
        tvIpScanLabel.typeface = MPTheme.regularFont
        tvIpScanLabel.setTextColor(MPTheme.darkGrayColor)
        tvIpScanLabel.setCustomTextSize(R.dimen._8ssp)
        tvIpScanLabel.text = localizedString(R.string.please_enter_or_scan_qr_code)
        tvIpScanLabel.hide()

        tvIpAddressQrCode.typeface = MPTheme.regularFont
        tvIpAddressQrCode.setTextColor(MPTheme.darkGrayColor)
        tvIpAddressQrCode.setCustomTextSize(R.dimen._8ssp)
        // The device's own IP is read once here; setUIForAPIO later puts the same text on
        // switchBtnTxt.
        tvIpAddressQrCode.text = "IP:${MPDeviceSettingManager.getIPAddress()}"
        tvIpAddressQrCode.gravity = Gravity.CENTER
        tvIpAddressQrCode.setPadding(
            0,
            MPUtility.kDefaultInternalSmallPadding(),
            0,
            MPUtility.kDefaultInternalSmallPadding()
        )
        tvIpAddressQrCode.addBorderWithBg(
            MPTheme.borderGrayColor2,
            MPTheme.offWhiteColor,
            MPUtility.kDefaultBorderWidth(),
            MPUtility.kDefaultBorderWidth(),
            MPUtility.kDefaultBorderWidth(),
            MPUtility.kDefaultBorderWidth()
        )

        txtIpAddressValue.typeface = MPTheme.regularFont
        txtIpAddressValue.setCustomTextSize(R.dimen._7ssp)
        txtIpAddressValue.setTextColor(MPTheme.darkColor)

        tvModelTxt.typeface = MPTheme.regularFont
        tvModelTxt.setTextColor(MPTheme.darkGrayColor2)
        tvModelTxt.setCustomTextSize(R.dimen._7ssp)
        tvModelTxt.text = localizedString(R.string.model)
        tvModelTxt.setPadding(0, 0, 0, MPUtility.kDefaultInternalSmallPadding())
        tvModelTxt.addBorderWithBg(
            MPTheme.borderGrayColor2,
            MPTheme.whiteColor,
            0,
            0,
            0,
            MPUtility.kDefaultBorderWidth()
        )
        tvModelTxt.hide()

        tvProcessorTxt.typeface = MPTheme.regularFont
        tvProcessorTxt.setTextColor(MPTheme.darkGrayColor2)
        tvProcessorTxt.setCustomTextSize(R.dimen._7ssp)
        tvProcessorTxt.text = localizedString(R.string.processor)
        tvProcessorTxt.setPadding(0, 0, 0, MPUtility.kDefaultInternalSmallPadding())
        tvProcessorTxt.addBorderWithBg(
            MPTheme.borderGrayColor2,
            MPTheme.whiteColor,
            0,
            0,
            0,
            MPUtility.kDefaultBorderWidth()
        )
        tvProcessorTxt.hide()

        tvProcessorValue.typeface = MPTheme.regularFont
        tvProcessorValue.setTextColor(MPTheme.darkGrayColor2)
        tvProcessorValue.setCustomTextSize(R.dimen._7ssp)
        tvProcessorValue.text = ""
        tvProcessorValue.hide()

        tvDeviceTypeTxt.typeface = MPTheme.regularFont
        tvDeviceTypeTxt.setTextColor(MPTheme.darkGrayColor2)
        tvDeviceTypeTxt.setCustomTextSize(R.dimen._7ssp)
        tvDeviceTypeTxt.text = localizedString(R.string.device_type)
        tvDeviceTypeTxt.setPadding(0, 0, 0, MPUtility.kDefaultInternalSmallPadding())
        tvDeviceTypeTxt.addBorderWithBg(
            MPTheme.borderGrayColor2,
            MPTheme.whiteColor,
            0,
            0,
            0,
            MPUtility.kDefaultBorderWidth()
        )
        tvDeviceTypeTxt.hide()

        tvDeviceTypeValue.typeface = MPTheme.regularFont
        tvDeviceTypeValue.setTextColor(MPTheme.darkGrayColor2)
        tvDeviceTypeValue.setCustomTextSize(R.dimen._7ssp)
        tvDeviceTypeValue.text = ""
        tvDeviceTypeValue.hide()

        tvDeviceNameTxt.typeface = MPTheme.regularFont
        tvDeviceNameTxt.setTextColor(MPTheme.darkGrayColor2)
        tvDeviceNameTxt.setCustomTextSize(R.dimen._7ssp)
        tvDeviceNameTxt.text = localizedString(R.string.device_name)
        tvDeviceNameTxt.setPadding(0, 0, 0, MPUtility.kDefaultInternalSmallPadding())
        tvDeviceNameTxt.addBorderWithBg(
            MPTheme.borderGrayColor2,
            MPTheme.whiteColor,
            0,
            0,
            0,
            MPUtility.kDefaultBorderWidth()
        )
        tvDeviceNameTxt.hide()

        tvDeviceNameValue.typeface = MPTheme.regularFont
        tvDeviceNameValue.setTextColor(MPTheme.darkGrayColor2)
        tvDeviceNameValue.setCustomTextSize(R.dimen._7ssp)
        tvDeviceNameValue.text = ""
        tvDeviceNameValue.hide()

        tvNetworkTypeTxt.typeface = MPTheme.regularFont
        tvNetworkTypeTxt.setTextColor(MPTheme.darkGrayColor2)
        tvNetworkTypeTxt.setCustomTextSize(R.dimen._7ssp)
        tvNetworkTypeTxt.text = localizedString(R.string.network_type)
        tvNetworkTypeTxt.setPadding(0, 0, 0, MPUtility.kDefaultInternalSmallPadding())
        tvNetworkTypeTxt.addBorderWithBg(
            MPTheme.borderGrayColor2,
            MPTheme.whiteColor,
            0,
            0,
            0,
            MPUtility.kDefaultBorderWidth()
        )
        tvNetworkTypeTxt.hide()

        tvNetworkTypeValue.typeface = MPTheme.regularFont
        tvNetworkTypeValue.setTextColor(MPTheme.darkGrayColor2)
        tvNetworkTypeValue.setCustomTextSize(R.dimen._7ssp)
        tvNetworkTypeValue.text = ""
        tvNetworkTypeValue.hide()

        tvConnectionTxt.typeface = MPTheme.regularFont
        tvConnectionTxt.setTextColor(MPTheme.darkGrayColor2)
        tvConnectionTxt.setCustomTextSize(R.dimen._7ssp)
        tvConnectionTxt.text = localizedString(R.string.connection)
        tvConnectionTxt.setPadding(0, 0, 0, MPUtility.kDefaultInternalSmallPadding())
        tvConnectionTxt.addBorderWithBg(
            MPTheme.borderGrayColor2,
            MPTheme.whiteColor,
            0,
            0,
            0,
            MPUtility.kDefaultBorderWidth()
        )
        tvConnectionTxt.hide()

        ivBluetoothLogo.text = localizedString(R.string.icon_bluetooth)
        ivBluetoothLogo.setTextColor(MPTheme.blueColor2)
        ivBluetoothLogo.setCustomTextSize(R.dimen._10ssp)
        ivBluetoothLogo.typeface = MPTheme.fontIcon
        // Any tap rewrites networkType to BLUETOOTH for the credit gateway, whatever the gateway
        // name; only EDYNAMO and TDYNAMO models are also reconnected.
        ivBluetoothLogo.setOnClickListener {
            clickDelegateToBlueTooth()
        }
        ivBluetoothLogo.hide()

        ivWifiLogo.text = localizedString(R.string.icon_wifi)
        ivWifiLogo.setTextColor(MPTheme.whiteColor)
        ivWifiLogo.setCustomTextSize(R.dimen._7ssp)
        ivWifiLogo.typeface = MPTheme.fontIcon
        ivWifiLogo.setPadding(
            MPUtility.kDefaultExtraSmallPadding(),
            MPUtility.kDefaultExtraSmallPadding(),
            MPUtility.kDefaultExtraSmallPadding(),
            MPUtility.kDefaultExtraSmallPadding()
        )
        ivWifiLogo.measure(0, 0)
        ivWifiLogo.setCircleView(MPTheme.darkGrayColor2, MPTheme.primaryColor)
        // Any tap rewrites networkType to WIFI for the credit gateway, redraws, and reconnects
        // EDYNAMO and TDYNAMO models.
        ivWifiLogo.setOnClickListener {
            clickDelegateToWifi()
        }
        ivWifiLogo.hide()

        ivUsbLogo.text = localizedString(R.string.icon_usb)
        ivUsbLogo.setTextColor(MPTheme.blackColor2)
        ivUsbLogo.setCustomTextSize(R.dimen._10ssp)
        ivUsbLogo.typeface = MPTheme.fontIcon
        ivUsbLogo.setPadding(
            MPUtility.kDefaultExtraSmallPadding(),
            MPUtility.kDefaultExtraSmallPadding(),
            MPUtility.kDefaultExtraSmallPadding(),
            MPUtility.kDefaultExtraSmallPadding()
        )
        ivUsbLogo.measure(0, 0)
        ivUsbLogo.setOnClickListener {
            clickDelegateToWifi()
        }
        ivUsbLogo.hide()

        qtCodeView.setBackgroundColor(MPTheme.offWhiteColor)
        qtCodeView.addBorderWithBg(
            MPTheme.borderGrayColor2,
            MPTheme.whiteColor,
            MPUtility.kDefaultBorderWidth(),
            MPUtility.kDefaultBorderWidth(),
            MPUtility.kDefaultBorderWidth(),
            MPUtility.kDefaultBorderWidth()
        )
        qtCodeView.hide()

        tvConnectionStatus.typeface = MPTheme.regularFont
        tvConnectionStatus.setTextColor(MPTheme.whiteColor)
        tvConnectionStatus.setCustomTextSize(R.dimen._7ssp)
        // Starts as Disconnected with a red fill. addBorderWithBg is reapplied with the new colour
        // each time the status text changes.
        tvConnectionStatus.text = localizedString(R.string.disconnected)
        tvConnectionStatus.setPadding(
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultExtraSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultExtraSmallPadding(),
        )
        tvConnectionStatus.addBorderWithBg(MPTheme.redColor, MPTheme.redColor, cornerRadius = customSizeDimens(R.dimen._2sdp))
        tvConnectionStatus.hide()

        tvSerialNumTxt.typeface = MPTheme.regularFont
        tvSerialNumTxt.setTextColor(MPTheme.darkGrayColor2)
        tvSerialNumTxt.setCustomTextSize(R.dimen._7ssp)
        tvSerialNumTxt.text = "${localizedString(R.string.serial_no)}:"
        tvSerialNumTxt.setPadding(0, 0, 0, MPUtility.kDefaultInternalSmallPadding())
        tvSerialNumTxt.addBorderWithBg(
            MPTheme.borderGrayColor2,
            MPTheme.whiteColor,
            0,
            0,
            0,
            MPUtility.kDefaultBorderWidth()
        )
        tvSerialNumTxt.hide()

        tvIpAddressTxt.typeface = MPTheme.regularFont
        tvIpAddressTxt.setTextColor(MPTheme.darkGrayColor2)
        tvIpAddressTxt.setCustomTextSize(R.dimen._7ssp)
        tvIpAddressTxt.text = localizedString(R.string.ip_address)
        tvIpAddressTxt.setPadding(0, 0, 0, MPUtility.kDefaultInternalSmallPadding())
        tvIpAddressTxt.addBorderWithBg(
            MPTheme.borderGrayColor2,
            MPTheme.whiteColor,
            0,
            0,
            0,
            MPUtility.kDefaultBorderWidth()
        )
        tvIpAddressTxt.hide()

        btnConnect.typeface = MPTheme.regularFont
        btnConnect.setTextColor(MPTheme.whiteColor)
        btnConnect.setCustomTextSize(R.dimen._7ssp)
        btnConnect.text = localizedString(R.string.connect)
        btnConnect.isAllCaps = false
        btnConnect.gravity = Gravity.CENTER
        btnConnect.insetBottom = 0
        btnConnect.insetTop = 0
        btnConnect.setPadding(
            0,
            MPUtility.kDefaultInternalSmallPadding(),
            0,
            MPUtility.kDefaultInternalSmallPadding()
        )
        btnConnect.backgroundTintList = ColorStateList.valueOf(MPTheme.grayColor)
        btnConnect.setClickWithDebounce {
            clickToButtonConnect()
        }
        btnConnect.hide()

        btnDisconnect.typeface = MPTheme.regularFont
        btnDisconnect.setTextColor(MPTheme.whiteColor)
        btnDisconnect.setCustomTextSize(R.dimen._7ssp)
        btnDisconnect.text = localizedString(R.string.disconnect)
        btnDisconnect.isAllCaps = false
        btnDisconnect.gravity = Gravity.CENTER
        btnDisconnect.insetBottom = 0
        btnDisconnect.insetTop = 0
        btnDisconnect.setPadding(
            0,
            MPUtility.kDefaultInternalSmallPadding(),
            0,
            MPUtility.kDefaultInternalSmallPadding()
        )
        btnDisconnect.backgroundTintList = ColorStateList.valueOf(MPTheme.primaryColor)
        btnDisconnect.setOnClickListener {
            clickToButtonDisConnect()
        }
        btnDisconnect.hide()

        switchBtnTxt.typeface = MPTheme.regularFont
        switchBtnTxt.setTextColor(MPTheme.darkColor)
        switchBtnTxt.setCustomTextSize(R.dimen._8ssp)
        switchBtnTxt.text = "${localizedString(R.string.reader_ip)}: "
        switchBtnTxt.hide()

        txtModelValue.typeface = MPTheme.regularFont
        txtModelValue.setTextColor(MPTheme.darkGrayColor2)
        txtModelValue.setCustomTextSize(R.dimen._7ssp)
        txtModelValue.text = ""
        txtModelValue.hide()

        txtIpAddressValue.hide()

        // Numeric keyboard with the decimal flag; the field's text is still read as a string by
        // fetchIPFromReader and doCodeToClickOnSave.
        txtSerialNumValue.setTextInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        txtSerialNumValue.hideFloatingLabel()
        txtSerialNumValue.editText.background = null
        txtSerialNumValue.hide()

        btnSave.text = localizedString(R.string.save)
        btnSave.typeface = MPTheme.regularFont
        btnSave.setTextColor(MPTheme.whiteColor)
        btnSave.setCustomTextSize(R.dimen._7ssp)
        btnSave.setBackgroundColor(MPTheme.primaryColor)
        btnSave.isAllCaps = false
        btnSave.gravity = Gravity.CENTER
        btnSave.setPadding(
            MPUtility.kDefaultInternalMediumPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalMediumPadding(),
            MPUtility.kDefaultInternalSmallPadding()
        )
        btnSave.addBorderWithBg(MPTheme.primaryColor, MPTheme.primaryColor, cornerRadius = customSizeDimens(R.dimen._2ssp))
        btnSave.hide()
        btnSave.setOnClickListener {
            doCodeToClickOnSave()
        }

        btnRetrieve.text = localizedString(R.string.retrieve)
        btnRetrieve.typeface = MPTheme.regularFont
        btnRetrieve.setCustomTextSize(R.dimen._7ssp)
        btnRetrieve.setTextColor(MPTheme.whiteColor)
        btnRetrieve.isAllCaps = false
        btnRetrieve.gravity = Gravity.CENTER
        btnRetrieve.isAllCaps = false
        btnRetrieve.setBackgroundColor(MPTheme.primaryColor)
        btnRetrieve.setPadding(
            MPUtility.kDefaultInternalMediumPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalMediumPadding(),
            MPUtility.kDefaultInternalSmallPadding()
        )
        btnRetrieve.addBorderWithBg(MPTheme.primaryColor, MPTheme.primaryColor, cornerRadius = customSizeDimens(R.dimen._2ssp))
        // Retrieve looks up the reader IP from the serial number. Of the setUIFor methods, only
        // setUIForDirectPax shows it.
        btnRetrieve.setOnClickListener {
            fetchIPFromReader()
        }
        btnRetrieve.hide()

        ivQrCode.scaleType = ImageView.ScaleType.FIT_XY
        // ENDREGION
        contentView.setPadding(0, 0, 0, MPUtility.kDefaultInternalMediumPadding())

    }

    /**
     * Looks up the credit gateway twice, once for its type enum and once for the stored object. A
     * null object fails the terminal-type check, so no dialog opens.
     */
    private fun doCodeOnClickOfBluetooth() {
        val currentGatewayType =
            MPPaymentGatewayManager.getCurrentGatewayTypeByType(MPPaymentGatewayType.CREDIT)
        val gatewayObject =
            MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)

        when (currentGatewayType) {
            MPPaymentGateway.MAGENSA -> {
                // Only Magensa with a Syvivia terminal type opens the scan dialog. All other
                // gateways ignore the click.
                if (gatewayObject?.ccTerminalType == MPCCGatewayTerminalType.SYVIVIA.rawValue) {
                    openSyviviaScanDialog()
                }
            }

            else -> {

            }
        }
    }

    /**
     * Opens the scan dialog and, once a device is picked, stores its address on the credit gateway
     * and connects it. The address is written to both the object found by type and the one found
     * by gatewayID, persisted as a single partial update, and then refreshAllPaymentGateway
     * reloads the cache. A null result from either lookup stops the flow before anything is saved.
     */
    private fun openSyviviaScanDialog() {
        MPDialogManager.showSyviviaScanDialog(activityResultCaller) { device ->
            val gatewayObject =
                MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
            if (gatewayObject != null) {
                // The scanned device address is stored in ccTerminalIP. For Syvivia readers this
                // field holds the Bluetooth address used to connect.
                gatewayObject.ccTerminalIP = device.address
                val gatewayObjectByID =
                    MPPaymentGatewayManager.getCurrentGatewayByID(gatewayObject.gatewayID)
                if (gatewayObjectByID != null) {
                    gatewayObjectByID.ccTerminalIP = gatewayObject.ccTerminalIP

                    CouchbaseDBHelper.updatePartialFieldInPaymentGateway(
                        gatewayObjectByID.gatewayID,
                        hashMapOf(
                            "ccTerminalIP" to (gatewayObjectByID.ccTerminalIP)
                        )
                    )
                    MPPaymentGatewayManager.refreshAllPaymentGateway()

                    // Only a gateway named MAGENSA goes on to connect. DYNAFLEX, matched ignoring
                    // case, hands the scanned device object to setup, while other models reconnect
                    // by the saved address.
                    if (gatewayObject.name == MPPaymentGateway.MAGENSA.rawValue) {
                        if (gatewayObjectByID.ccTerminalModel.equals("DYNAFLEX", true)) {
                            tvDeviceNameValue.text = device.device?.deviceInfo?.name ?: ""
                            // USB support is read from the scanned device's capabilities. The USB
                            // icon is only shown here, never hidden, when the device reports it.
                            val isUsb =
                                device.device?.capabilities != null && device.device!!.capabilities.USB()
                            if (isUsb) {
                                ivUsbLogo.show()
                            }
                            MPSyviviaManager.setupDeviceWithBlueToothDynaflex(
                                MPSyviviaManager.getSwipeTypeFromTerminalModel(
                                    gatewayObject.ccTerminalModel
                                ), device.device
                            )
                        } else {
                            // For models other than DYNAFLEX, the current connection is dropped
                            // first. Setup then uses the swiper type for the stored model,
                            // followed by a connect to the saved address; an empty address skips
                            // all three steps.
                            if (gatewayObjectByID.ccTerminalIP.isNotEmpty()) {
                                clickToDisconnectMagensaReader()
                                MPSyviviaManager.setupDeviceWithBlueTooth(
                                    MPSyviviaManager.getSwipeTypeFromTerminalModel(
                                        gatewayObject.ccTerminalModel
                                    )
                                )
                                MPSyviviaManager.connectDeviceWithBlueTooth(
                                    gatewayObjectByID.ccTerminalIP
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Lays out all subviews in the content and top bar for main presentation.
     * Calculates coordinates for the controls that are currently visible.
     */
    fun setFrameOfActivityView() {
        //REGION =====> TOP BAR LAYOUT SETUP
        val parentWidth = layoutParams.width
        // Reads this view's own layoutParams width and height, so it must run after the parent has
        // set them; changeConnectionStatus checks for null params before calling it.
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            0,
            parentWidth,
            vwTopBar.getRequiredHeight()
        )
        vwTopBar.setFrameOfView()
        // ENDREGION
        val top = vwTopBar.getRequiredHeight()
        // The scroll area fills the height below the top bar; its content is given the parent
        // width for width and height.
        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(0, top, parentWidth, layoutParams.height - top)
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, parentWidth, parentWidth)

        // Column metrics: labels start at a quarter of the width, values take 30% of it
        var top1 = MPUtility.kDefaultSidePadding()
        // Worked example for a 1000 px parent: labelWidth is 250, left1 = 1000 - 750 = 250 (left1
        // always equals labelWidth), and valueWidth is 300. Every value column therefore starts at
        // x = 1000 - 300 - 250 = 450 and ends at 750.
        val labelWidth = (parentWidth.toDouble() * 0.25).toInt()
        val left1 = parentWidth - (parentWidth - labelWidth)
        val valueWidth = (parentWidth.toDouble() * 0.3).toInt()
        // Labels get spanW as their width: four side paddings plus valueWidth. With the 1000 px
        // example and a 10 px padding that is 340, reaching x = 590, so a label's box overlaps its
        // value's column.
        val spanW = MPUtility.kDefaultSidePadding() * 4 + valueWidth

        // Top status
        if (tvConnectionStatus.visibility == View.VISIBLE) {
            // The badge pins top1 to the medium padding and is right-aligned two side paddings in
            // from the edge. top1 is not advanced here, so a visible switch row starts on the same
            // line.
            top1 = MPUtility.kDefaultInternalMediumPadding()
            tvConnectionStatus.measure(0, 0)
            tvConnectionStatus.layoutParams = MPUtility.getConstraintLayoutParam(
                parentWidth - tvConnectionStatus.measuredWidth - MPUtility.kDefaultSidePadding() * 2,
                top1,
                tvConnectionStatus.measuredWidth,
                tvConnectionStatus.measuredHeight,
            )
        }

        // Switch
        if (switchBtn.visibility == View.VISIBLE) {
            switchBtnTxt.measure(0, 0)
            // The label ends just left of the centre line and the switch starts at it, vertically
            // centred on the label. The row advances by the taller of the two plus medium padding.
            val centerX = parentWidth / 2
            switchBtnTxt.layoutParams = MPUtility.getConstraintLayoutParam(
                centerX - switchBtnTxt.measuredWidth - MPUtility.kDefaultExtraSmallPadding(),
                top1,
                switchBtnTxt.measuredWidth,
                switchBtnTxt.measuredHeight
            )
            switchBtn.measure(0, 0)
            switchBtn.layoutParams = MPUtility.getConstraintLayoutParam(
                centerX,
                MPUtility.centerOriginByViewV(switchBtnTxt, switchBtn),
                switchBtn.measuredWidth,
                switchBtn.measuredHeight
            )
            top1 += switchBtn.measuredHeight.coerceAtLeast(switchBtnTxt.measuredHeight) + MPUtility.kDefaultInternalMediumPadding()
        }

        // Name
        if (tvNameTxt.visibility == View.VISIBLE) {
            // Each labelled row from here puts its label at labelWidth and its value at x =
            // parentWidth - valueWidth - left1. It then advances top1 by the label height plus
            // small padding, so a taller value does not push the next row down.
            tvNameTxt.measure(0, 0)
            tvNameTxt.layoutParams = MPUtility.getConstraintLayoutParam(
                labelWidth,
                top1,
                spanW,
                tvNameTxt.measuredHeight
            )
            top1 += tvNameTxt.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        }

        // Processor
        if (tvProcessorTxt.visibility == View.VISIBLE) {
            tvProcessorTxt.measure(0, 0)
            tvProcessorTxt.layoutParams = MPUtility.getConstraintLayoutParam(
                labelWidth,
                top1,
                spanW,
                tvProcessorTxt.measuredHeight
            )
            tvProcessorValue.measure(0, 0)
            tvProcessorValue.layoutParams = MPUtility.getConstraintLayoutParam(
                parentWidth - valueWidth - left1,
                top1,
                valueWidth,
                tvProcessorValue.measuredHeight
            )
            top1 += tvProcessorTxt.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        }

        // Model
        if (tvModelTxt.visibility == View.VISIBLE) {
            tvModelTxt.measure(0, 0)
            tvModelTxt.layoutParams = MPUtility.getConstraintLayoutParam(
                labelWidth,
                top1,
                spanW,
                tvModelTxt.measuredHeight
            )
            txtModelValue.measure(0, 0)
            txtModelValue.layoutParams = MPUtility.getConstraintLayoutParam(
                parentWidth - valueWidth - left1,
                top1,
                valueWidth,
                txtModelValue.measuredHeight
            )
            top1 += tvModelTxt.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        }

        // Device Type
        if (tvDeviceTypeTxt.visibility == View.VISIBLE) {
            tvDeviceTypeTxt.measure(0, 0)
            tvDeviceTypeTxt.layoutParams = MPUtility.getConstraintLayoutParam(
                labelWidth,
                top1,
                spanW,
                tvDeviceTypeTxt.measuredHeight
            )
            tvDeviceTypeValue.measure(0, 0)
            tvDeviceTypeValue.layoutParams = MPUtility.getConstraintLayoutParam(
                parentWidth - valueWidth - left1,
                top1,
                valueWidth,
                tvDeviceTypeValue.measuredHeight
            )
            top1 += tvDeviceTypeTxt.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        }

        // Device Name
        if (tvDeviceNameTxt.visibility == View.VISIBLE) {
            tvDeviceNameTxt.measure(0, 0)
            tvDeviceNameTxt.layoutParams = MPUtility.getConstraintLayoutParam(
                labelWidth,
                top1,
                spanW,
                tvDeviceNameTxt.measuredHeight
            )
            tvDeviceNameValue.measure(0, 0)
            tvDeviceNameValue.layoutParams = MPUtility.getConstraintLayoutParam(
                parentWidth - valueWidth - left1,
                top1,
                valueWidth,
                tvDeviceNameValue.measuredHeight
            )
            top1 += tvDeviceNameTxt.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        }

        // Network Type
        if (tvNetworkTypeTxt.visibility == View.VISIBLE) {
            tvNetworkTypeTxt.measure(0, 0)
            tvNetworkTypeTxt.layoutParams = MPUtility.getConstraintLayoutParam(
                labelWidth,
                top1,
                spanW,
                tvNetworkTypeTxt.measuredHeight
            )
            tvNetworkTypeValue.measure(0, 0)
            tvNetworkTypeValue.layoutParams = MPUtility.getConstraintLayoutParam(
                parentWidth - valueWidth - left1,
                top1,
                valueWidth,
                tvNetworkTypeValue.measuredHeight
            )
            top1 += tvNetworkTypeTxt.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        }

        // Connection Icons
        if (tvConnectionTxt.visibility == View.VISIBLE) {
            tvConnectionTxt.measure(0, 0)
            tvConnectionTxt.layoutParams = MPUtility.getConstraintLayoutParam(
                labelWidth,
                top1,
                spanW,
                tvConnectionTxt.measuredHeight
            )
            // Bluetooth and USB icons share one row in the value column, with USB to the right and
            // centred vertically on Bluetooth. top1 advances by the tallest of the label and both
            // icons.
            ivBluetoothLogo.measure(0, 0)
            ivBluetoothLogo.layoutParams = MPUtility.getConstraintLayoutParam(
                parentWidth - valueWidth - left1,
                top1,
                ivBluetoothLogo.measuredWidth,
                ivBluetoothLogo.measuredHeight
            )
            ivUsbLogo.measure(0, 0)
            ivUsbLogo.layoutParams = MPUtility.getConstraintLayoutParam(
                parentWidth - valueWidth - left1 + ivBluetoothLogo.measuredWidth + MPUtility.kDefaultExtraSmallPadding(),
                MPUtility.centerOriginByViewV(ivBluetoothLogo, ivUsbLogo),
                ivUsbLogo.measuredWidth,
                ivUsbLogo.measuredHeight,
            )
            top1 += tvConnectionTxt.measuredHeight.coerceAtLeast(
                ivUsbLogo.measuredHeight.coerceAtLeast(
                    ivBluetoothLogo.measuredHeight
                )
            ) + MPUtility.kDefaultInternalSmallPadding()
            // The Wi-Fi icon goes on a second row below, shifted right by its own width plus small
            // padding. top1 then advances again by the tallest of the label, Wi-Fi and Bluetooth.
            ivWifiLogo.measure(0, 0)
            ivWifiLogo.layoutParams = MPUtility.getConstraintLayoutParam(
                parentWidth - valueWidth - left1 + ivWifiLogo.measuredWidth + MPUtility.kDefaultInternalSmallPadding(),
                top1,
                ivWifiLogo.measuredWidth,
                ivWifiLogo.measuredHeight,
            )
            top1 += tvConnectionTxt.measuredHeight.coerceAtLeast(
                ivWifiLogo.measuredHeight.coerceAtLeast(
                    ivBluetoothLogo.measuredHeight
                )
            ) + MPUtility.kDefaultInternalSmallPadding()
        }

        // On a Positive Weblink device the serial and IP rows get extra space above them.
        if (MPUtility.isRunningOnPositiveWeblink) {
            top1 += MPUtility.kDefaultInternalMediumPadding()
        }
        if (tvSerialNumTxt.visibility == View.VISIBLE) {
            tvSerialNumTxt.measure(0, 0)
            // The serial label is placed small padding lower than its field. Retrieve sits just
            // past the value column's right edge: 750 plus small padding in the 1000 px example.
            tvSerialNumTxt.layoutParams = MPUtility.getConstraintLayoutParam(
                labelWidth,
                top1 + MPUtility.kDefaultInternalSmallPadding(),
                spanW,
                tvSerialNumTxt.measuredHeight
            )
            txtSerialNumValue.measure(0, 0)
            txtSerialNumValue.layoutParams = MPUtility.getConstraintLayoutParam(
                parentWidth - valueWidth - left1,
                top1,
                valueWidth,
                txtSerialNumValue.measuredHeight
            )
            txtSerialNumValue.setFrameOfView()
            btnRetrieve.measure(0, 0)
            btnRetrieve.layoutParams = MPUtility.getConstraintLayoutParam(
                parentWidth - valueWidth - left1 + valueWidth + MPUtility.kDefaultInternalSmallPadding(),
                top1,
                btnRetrieve.measuredWidth,
                btnRetrieve.measuredHeight
            )
            top1 += txtSerialNumValue.measuredHeight.coerceAtLeast(btnRetrieve.measuredHeight) + MPUtility.kDefaultInternalSmallPadding()
        }

        // IP inputs
        if (tvIpAddressTxt.visibility == View.VISIBLE) {
            tvIpAddressTxt.measure(0, 0)
            tvIpAddressTxt.layoutParams = MPUtility.getConstraintLayoutParam(
                labelWidth,
                top1 + MPUtility.kDefaultInternalSmallPadding(),
                spanW,
                tvIpAddressTxt.measuredHeight
            )
            txtIpAddressValue.measure(0, 0)
            // The IP field is one side padding narrower than the value column, while Save takes
            // the same x as Retrieve, just past the column's full width.
            txtIpAddressValue.layoutParams = MPUtility.getConstraintLayoutParam(
                parentWidth - valueWidth - left1,
                top1,
                valueWidth - MPUtility.kDefaultSidePadding(),
                txtIpAddressValue.measuredHeight
            )
            btnSave.measure(0, 0)
            btnSave.layoutParams = MPUtility.getConstraintLayoutParam(
                parentWidth - valueWidth - left1 + valueWidth + MPUtility.kDefaultInternalSmallPadding(),
                top1,
                btnSave.measuredWidth,
                btnSave.measuredHeight
            )
            top1 += txtIpAddressValue.measuredHeight.coerceAtLeast(btnSave.measuredHeight) + MPUtility.kDefaultInternalMediumPadding()
        }

        // Outside Positive Weblink, the two buttons split the value column, each valueWidth / 2
        // plus small padding wide. In the 1000 px example Disconnect sits at x = 450 and Connect
        // at 450 + 150 + 2 small paddings. top1 is not advanced after this row.
        if (btnDisconnect.visibility == View.VISIBLE && !MPUtility.isRunningOnPositiveWeblink) {
            btnDisconnect.measure(0, 0)
            btnDisconnect.layoutParams = MPUtility.getConstraintLayoutParam(
                parentWidth - valueWidth - left1,
                top1,
                valueWidth / 2 + MPUtility.kDefaultInternalSmallPadding(),
                btnDisconnect.measuredHeight
            )
            btnConnect.measure(0, 0)
            btnConnect.layoutParams = MPUtility.getConstraintLayoutParam(
                parentWidth - valueWidth - left1 + valueWidth / 2 + MPUtility.kDefaultInternalSmallPadding() + MPUtility.kDefaultInternalSmallPadding(),
                top1,
                valueWidth / 2 + MPUtility.kDefaultInternalSmallPadding(),
                btnConnect.measuredHeight
            )
        } else if (btnConnect.visibility == View.VISIBLE && MPUtility.isRunningOnPositiveWeblink) {
            // On Positive Weblink, both buttons take the wider of the two measured widths and are
            // centred as a pair. For example, widths 120 and 180 give 180 each and a centring
            // total of 360 plus medium padding. This branch needs btnConnect to be visible.
            top1 += MPUtility.kDefaultInternalMediumPadding()
            btnDisconnect.measure(0, 0)
            btnConnect.measure(0, 0)
            val width = btnDisconnect.measuredWidth.coerceAtLeast(btnConnect.measuredWidth)
            val totalWidth = width + width + MPUtility.kDefaultInternalMediumPadding()
            val centerX = MPUtility.centerOrigin(parentWidth, totalWidth)
            btnDisconnect.layoutParams = MPUtility.getConstraintLayoutParam(
                centerX,
                top1,
                width,
                btnDisconnect.measuredHeight
            )
            btnConnect.layoutParams = MPUtility.getConstraintLayoutParam(
                centerX + width + MPUtility.kDefaultInternalSmallPadding(),
                top1,
                width,
                btnConnect.measuredHeight
            )
        }

        // QR code and scan prompt layout
        if (qtCodeView.visibility == View.VISIBLE) {
            // The scan prompt is centred above the QR box. The box is qrCodeSize wide and
            // qrCodeSize plus the IP label height tall, with the label across its top.
            tvIpScanLabel.measure(0, 0)
            tvIpScanLabel.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.centerOrigin(parentWidth, tvIpScanLabel.measuredWidth),
                top1,
                tvIpScanLabel.measuredWidth,
                tvIpScanLabel.measuredHeight
            )
            top1 += MPUtility.kDefaultInternalSmallPadding() + tvIpScanLabel.measuredHeight
            tvIpAddressQrCode.measure(0, 0)
            qtCodeView.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.centerOrigin(parentWidth, qrCodeSize),
                top1,
                qrCodeSize,
                qrCodeSize + tvIpAddressQrCode.measuredHeight
            )
            tvIpAddressQrCode.layoutParams = MPUtility.getConstraintLayoutParam(
                0,
                0,
                qrCodeSize,
                tvIpAddressQrCode.measuredHeight
            )
            // The QR image side is qrCodeSize minus two medium paddings, for example 224 - 2 × 16
            // = 192. It is centred horizontally and placed below the IP label using the same
            // centring offset.
            val centerOrigin = qrCodeSize - MPUtility.kDefaultMediumPadding() * 2
            ivQrCode.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.centerOrigin(qrCodeSize, centerOrigin),
                tvIpAddressQrCode.measuredHeight + MPUtility.centerOrigin(qrCodeSize, centerOrigin),
                centerOrigin,
                centerOrigin
            )
        }
    }

    /**
     * Handles Save button click.
     * Saves the updated reader/IP/serial to Couchbase and updates payment gateway cache.
     */
    private fun doCodeToClickOnSave() {
        // Nothing is saved while the IP field is empty, even if the serial number changed.
        if (txtIpAddressValue.text.isNullOrEmpty()) {
            return
        }
        val gatewayObject = MPPaymentGatewayManager.getCreditPaymentGateway()
        if (gatewayObject != null) {

            // The IP is saved through MPPaymentGatewayManager, while the serial number goes
            // straight to CouchbaseDBHelper as a partial update. refreshAllPaymentGateway runs
            // after both so the cache sees the new values.
            MPPaymentGatewayManager.updateCCTerminalIDInPaymentGateway(
                txtIpAddressValue.text?.toString() ?: "",
                gatewayObject.gatewayID
            )
            // The serial is written only when it is non-empty and differs from the stored value,
            // so clearing the field never erases a saved serial.
            if (txtSerialNumValue.text.isNotEmpty() && txtSerialNumValue.text != gatewayObject.serialNumber) {
                CouchbaseDBHelper.updatePartialFieldInPaymentGateway(
                    gatewayObject.gatewayID,
                    hashMapOf(
                        "serialNumber" to txtSerialNumValue.text
                    )
                )
            }
            MPPaymentGatewayManager.refreshAllPaymentGateway()
            // The toast appears only when a credit gateway exists; without one, the IP check
            // passes but nothing is saved or shown.
            QMessage.showToast("Saved")
        }
    }

    /**
     * Switches network type (and UI) to WiFi for the card reader, updating Couchbase.
     * Also reconnects Magensa device if necessary for supported terminal models.
     */
    private fun clickDelegateToWifi() {
        // The network type is set on both the object found by type and the one found by gatewayID
        // before it is persisted, so both in-memory copies match the database before
        // refreshAllPaymentGateway runs.
        val gatewayObject =
            MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        if (gatewayObject != null) {
            // The object from the type lookup is changed in place even if the ID lookup then
            // returns null, in which case nothing is persisted.
            gatewayObject.networkType = MPPaymentGatewayNetworkType.WIFI.rawValue
            val gatewayObjectByID = MPPaymentGatewayManager.getCurrentGatewayByID(gatewayObject.gatewayID)
            if (gatewayObjectByID != null) {
                gatewayObjectByID.networkType = gatewayObject.networkType
                CouchbaseDBHelper.updatePartialFieldInPaymentGateway(
                    gatewayObjectByID.gatewayID,
                    hashMapOf(
                        "networkType" to (gatewayObjectByID.networkType ?: "")
                    )
                )
                // refreshData redraws with the new type before any reconnect, so the network label
                // updates whatever the reconnect does.
                MPPaymentGatewayManager.refreshAllPaymentGateway()
                refreshData()
                // Only EDYNAMO and TDYNAMO models are reconnected. The stored model is compared
                // case-insensitively with the model name MPSyviviaManager gives for each swiper
                // type, and disconnect always runs before connect.
                if (gatewayObject.name == MPPaymentGateway.MAGENSA.rawValue) {
                    if (gatewayObject.ccTerminalModel.toLower() == MPSyviviaManager.getTerminalModelFromSwiperType(
                            MPSyviviaSwiperType.EDYNAMO
                        ).toLower() || gatewayObject.ccTerminalModel.toLower() == MPSyviviaManager.getTerminalModelFromSwiperType(
                            MPSyviviaSwiperType.TDYNAMO
                        ).toLower()
                    ) {
                        clickToDisconnectMagensaReader()
                        clickToConnectMagensaReader()
                    }
                }
            }
        }
    }

    /**
     * Switches network type (and UI) to Bluetooth for the card reader, updating Couchbase.
     * Also handles reconnection for supported terminal types.
     */
    private fun clickDelegateToBlueTooth() {
        // Mirrors clickDelegateToWifi with BLUETOOTH as the stored type. The same two lookups,
        // partial update, cache refresh, redraw and EDYNAMO/TDYNAMO reconnect follow in the same
        // order.
        val gatewayObject =
            MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        if (gatewayObject != null) {
            gatewayObject.networkType = MPPaymentGatewayNetworkType.BLUETOOTH.rawValue
            val gatewayObjectByID = MPPaymentGatewayManager.getCurrentGatewayByID(gatewayObject.gatewayID)
            if (gatewayObjectByID != null) {
                gatewayObjectByID.networkType = gatewayObject.networkType
                CouchbaseDBHelper.updatePartialFieldInPaymentGateway(
                    gatewayObjectByID.gatewayID,
                    hashMapOf(
                        "networkType" to (gatewayObjectByID.networkType ?: "")
                    )
                )
                MPPaymentGatewayManager.refreshAllPaymentGateway()
                refreshData()
                if (gatewayObject.name == MPPaymentGateway.MAGENSA.rawValue) {
                    if (gatewayObject.ccTerminalModel.toLower() == MPSyviviaManager.getTerminalModelFromSwiperType(
                            MPSyviviaSwiperType.EDYNAMO
                        ).toLower() || gatewayObject.ccTerminalModel.toLower() == MPSyviviaManager.getTerminalModelFromSwiperType(
                            MPSyviviaSwiperType.TDYNAMO
                        ).toLower()
                    ) {
                        clickToDisconnectMagensaReader()
                        clickToConnectMagensaReader()
                    }
                }
            }
        }
    }

    /**
     * Handles Connect button click depending on payment terminal type.
     * Connects a Magensa reader or scans a Positive Weblink app.
     */
    private fun clickToButtonConnect() {
        val currentGatewayType =
            MPPaymentGatewayManager.getCurrentGatewayTypeByType(MPPaymentGatewayType.CREDIT)
        when (currentGatewayType) {
            // These gateway types have no connect action here; only MAGENSA and POSITIVEWEBLINK do
            // anything.
            MPPaymentGateway.HEARTLAND, MPPaymentGateway.DIRECT_PAX, MPPaymentGateway.CARDCONNECT, MPPaymentGateway.FENTERIO -> {

            }

            MPPaymentGateway.MAGENSA -> {
                clickToConnectMagensaReader()
            }

            MPPaymentGateway.POSITIVEWEBLINK -> {
                clickToScanPositiveApp()
            }

            else -> {}
        }
    }

    /**
     * Handles Disconnect button click: on Positive Weblink asks for a pairing code,
     * for Magensa disconnects the reader.
     */
    private fun clickToButtonDisConnect() {
        // On Positive Weblink devices the Disconnect button becomes the pairing-code entry,
        // whatever the gateway type.
        if (MPUtility.isRunningOnPositiveWeblink) {
            MPEditSmallTextDialogView.MPEditTextObject().let {
                it.inputType = InputType.TYPE_CLASS_TEXT
                it.hint = localizedString(R.string.pairing_code)
                it.title = localizedString(R.string.enter_pairing_code)
                MPDialogManager.showEditSmallTextDialog(it, object : CommonListeners {
                    override fun onItemSelect(position: Int, text: String) {
                        // The credit gateway is looked up when the code is entered, not when the
                        // dialog opened; without one, the code is dropped.
                        val gatewayObject = MPPaymentGatewayManager.getCreditPaymentGateway()
                        if (gatewayObject != null) {
                            val map: HashMap<String, Any?> = hashMapOf()
                            map["serialNumber"] = gatewayObject.serialNumber
                            // The address is the stored reader IP with port 8080 appended, so
                            // validatePairResult splits it back into IP and port. The serial comes
                            // from the stored gateway, not from user input.
                            map["address"] = "${gatewayObject.ccTerminalIP}:8080"
                            map["pairCode"] = text
                            validatePairResult(map)
                        }
                    }
                })
            }
        } else {
            val currentGatewayType =
                MPPaymentGatewayManager.getCurrentGatewayTypeByType(MPPaymentGatewayType.CREDIT)
            when (currentGatewayType) {
                // As with connect, only MAGENSA has a disconnect action here.
                MPPaymentGateway.HEARTLAND, MPPaymentGateway.DIRECT_PAX, MPPaymentGateway.CARDCONNECT, MPPaymentGateway.FENTERIO -> {

                }

                MPPaymentGateway.MAGENSA -> {
                    clickToDisconnectMagensaReader()
                }

                else -> {}
            }
        }
    }

    /** Updates status UI (for Magensa reader) to 'Connected'. */
    internal fun setButtonConnected() {
        // The view is laid out again afterwards because the badge is measured and right-aligned,
        // and its width changes with the text.
        tvConnectionStatus.addBorderWithBg(
            MPTheme.colorMediumLightGreen,
            MPTheme.colorMediumLightGreen,
            cornerRadius = customSizeDimens(R.dimen._2sdp)
        )
        tvConnectionStatus.text = localizedString(R.string.connected)
        setFrameOfActivityView()
    }

    /** Updates status UI (for Magensa reader) to 'Disconnected'. */
    internal fun setButtonDisConnected() {
        // The text is set before the red fill, the reverse of setButtonConnected; both end with a
        // fresh layout for the new badge width.
        tvConnectionStatus.text = localizedString(R.string.disconnected)
        tvConnectionStatus.addBorderWithBg(MPTheme.redColor, MPTheme.redColor, cornerRadius = customSizeDimens(R.dimen._2sdp))
        setFrameOfActivityView()
    }

    /**
     * Starts the connect process for the Magensa card reader,
     * over Bluetooth or USB as configured.
     */
    private fun clickToConnectMagensaReader() {
        val gatewayObject =
            MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        if (gatewayObject != null) {
            // The listener is notified before the model check, so it is called even when the model
            // matches no branch or the attempt ends at a message.
            listner.observeSyviviaConnection()
            if (gatewayObject.ccTerminalModel.toLower() == MPSyviviaManager.getTerminalModelFromSwiperType(
                    MPSyviviaSwiperType.DYNAFLEX
                ).toLower()
            ) {
                // DYNAFLEX over Bluetooth needs a device already flagged as connected by
                // MPSyviviaManager; otherwise the scan dialog opens. Any other network type asks
                // for a hardware refresh instead.
                if (gatewayObject.networkType == MPPaymentGatewayNetworkType.BLUETOOTH.rawValue) {
                    if (MPSyviviaManager.getDynaflexDeviceConnected()) {
                        MPSyviviaManager.setupDeviceWithBlueToothDynaflex(
                            MPSyviviaManager.getSwipeTypeFromTerminalModel(
                                gatewayObject.ccTerminalModel
                            ), null
                        )
                        // Here the Dynaflex setup gets null instead of a device object, unlike the
                        // post-scan path, and the connect uses the saved ccTerminalIP.
                        MPSyviviaManager.connectDeviceWithBlueTooth(gatewayObject.ccTerminalIP)
                    } else {
                        QMessage.showToast("Please scan the reader first.")
                        showScanMagensaReaderView()
                    }
                } else {
                    // The hardware refresh reports through a callback. Only a false result shows a
                    // message; a true result shows nothing here.
                    MPSyviviaManager.refreshConnectedHardwareDynaflex(ctx) {
                        if (!it) {
                            QMessage.showToast("Please connect device with terminal to connect.")
                        }
                    }
                }
            } else if (gatewayObject.ccTerminalModel.toLower() == MPSyviviaManager.getTerminalModelFromSwiperType(
                    MPSyviviaSwiperType.EDYNAMO
                ).toLower() || gatewayObject.ccTerminalModel.toLower() == MPSyviviaManager.getTerminalModelFromSwiperType(
                    MPSyviviaSwiperType.TDYNAMO
                ).toLower()
            ) {
                if (gatewayObject.networkType == MPPaymentGatewayNetworkType.BLUETOOTH.rawValue) {
                    // EDYNAMO and TDYNAMO over Bluetooth need both the connected flag and a
                    // non-empty saved address; otherwise the scan dialog opens.
                    if (MPSyviviaManager.getDeviceConnected() && gatewayObject.ccTerminalIP.isNotEmpty()) {
                        MPSyviviaManager.setupDeviceWithBlueTooth(
                            MPSyviviaManager.getSwipeTypeFromTerminalModel(
                                gatewayObject.ccTerminalModel
                            )
                        )
                        MPSyviviaManager.connectDeviceWithBlueTooth(gatewayObject.ccTerminalIP)
                    } else {
                        QMessage.showToast("Please scan the reader first.")
                        showScanMagensaReaderView()
                    }
                } else {
                    MPSyviviaManager.refreshConnectedHardware(false) {
                        if (!it) {
                            QMessage.showToast("Please connect device with terminal to connect.")
                        }
                    }
                }
            } else if (gatewayObject.ccTerminalModel.toLower() == MPSyviviaManager.getTerminalModelFromSwiperType(
                    MPSyviviaSwiperType.IDYNAMO
                ).toLower() || gatewayObject.ccTerminalModel.toLower() == MPSyviviaManager.getTerminalModelFromSwiperType(
                    MPSyviviaSwiperType.IDYNAMO6
                ).toLower()
            ) {
                // IDYNAMO and IDYNAMO6 only get a message dialog, never a connect call. Models
                // that match none of the three groups do nothing.
                if (gatewayObject.networkType == MPPaymentGatewayNetworkType.BLUETOOTH.rawValue) {
                    MPDialogManager.showSmallMessageDialog(title = "Bluetooth connection is not supported for this model.")
                } else {
                    MPDialogManager.showSmallMessageDialog(title = "Please connect device with terminal to connect.")
                }
            }
        }
    }

    /**
     * Opens the camera scan dialog to scan a Positive Weblink reader.
     */
    private fun clickToScanPositiveApp() {
        // The scanned text is handed unchanged to validateScanResult, which expects a JSON object.
        MPDialogManager.showCameraScanDialog(ctx, { item ->
            validateScanResult(item)
        }, null)
    }

    /**
     * Processes the result from a Positive Weblink QR scan; updates reader and token fields if valid.
     * Also initiates the pairing process with the weblink app.
     */
    fun validateScanResult(result: String) {
        // The scanned text must parse to a map holding serialNumber, address and pairCode. When
        // convertJsonStringToHashMap returns null, the scan is ignored.
        val map = MPUtility.convertJsonStringToHashMap(result)
        if (map != null) {
            validatePairResult(map)
        }
    }

    /**
     * Validates pairing code result from Weblink and updates device/gateway in Couchbase and UI.
     * Initiates callback when pairing is complete.
     */
    private fun validatePairResult(result: Map<String, Any?>) {
        val gatewayObject = MPPaymentGatewayManager.getCreditPaymentGateway()
        if (gatewayObject != null) {
            val serialNumber = result["serialNumber"] as? String
            val address = result["address"] as? String
            val pairCode = result["pairCode"] as? String
            // All three keys must be non-empty strings. A missing key or a non-string value makes
            // the safe cast yield null, and the method returns without saving.
            if (serialNumber.isNullOrEmpty() || address.isNullOrEmpty() || pairCode.isNullOrEmpty()) {
                return
            }
            val arrComponent = address.split(":")
            var ip = gatewayObject.ccTerminalIP
            var port = gatewayObject.communicationPort
            if (arrComponent.size > 1) {
                ip = arrComponent[0]
                port = arrComponent[1]
            }
            // Serial, IP and port are saved before the pair request is sent, so they stay stored
            // even if pairing never completes.
            CouchbaseDBHelper.updatePartialFieldInPaymentGateway(
                gatewayObject.gatewayID, hashMapOf(
                    "serialNumber" to serialNumber,
                    "ccTerminalIP" to ip,
                    "communicationPort" to port
                )
            )
            MPPaymentGatewayManager.refreshAllPaymentGateway()
            // On success, the returned authToken is saved as readerToken. The badge then turns
            // green with the Paired text, the Weblink rows are redrawn and laid out, and the
            // listener is notified.
            MPPositiveWeblinkHelper.sendPairRequest(pairCode) {
                val token = it["authToken"] as String
                CouchbaseDBHelper.updatePartialFieldInPaymentGateway(
                    gatewayObject.gatewayID, hashMapOf(
                        "readerToken" to token
                    )
                )
                MPPaymentGatewayManager.refreshAllPaymentGateway()
                tvConnectionStatus.addBorderWithBg(
                    MPTheme.colorMediumLightGreen,
                    MPTheme.colorMediumLightGreen,
                    cornerRadius = customSizeDimens(R.dimen._2sdp)
                )
                tvConnectionStatus.text = localizedString(R.string.paired)
                tvConnectionStatus.show()
                setUIForWeblink(gatewayObject)
                setFrameOfActivityView()
                // The listener is told 1000 ms after the badge changes; onDestroyView removes this
                // post if it runs first.
                mainHandler.postDelayed({
                    listner.onDevicePairedOrConnected()
                }, 1000)
            }
        }
    }

    /** Opens the Syvivia device scanning dialog for Bluetooth Magensa readers. */
    private fun showScanMagensaReaderView() {
        openSyviviaScanDialog()
    }

    /**
     * Disconnects the Magensa/Syvivia card reader based on terminal type.
     * For Dynaflex also clears the device name field.
     */
    private fun clickToDisconnectMagensaReader() {
        val gatewayObject =
            MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        if (gatewayObject != null) {
            // DYNAFLEX disconnects through its own call and clears the shown device name. IDYNAMO
            // and IDYNAMO6 return without disconnecting, and every other model uses the general
            // disconnect.
            if (gatewayObject.ccTerminalModel.toLower() == MPSyviviaManager.getTerminalModelFromSwiperType(
                    MPSyviviaSwiperType.DYNAFLEX
                ).toLower()
            ) {
                MPSyviviaManager.disconnectDynaflexDevice()
                tvDeviceNameValue.text = ""
            } else if (gatewayObject.ccTerminalModel.toLower() == MPSyviviaManager.getTerminalModelFromSwiperType(
                    MPSyviviaSwiperType.IDYNAMO
                ).toLower() || gatewayObject.ccTerminalModel.toLower() == MPSyviviaManager.getTerminalModelFromSwiperType(
                    MPSyviviaSwiperType.IDYNAMO6
                ).toLower()
            ) {
                return
            } else {
                MPSyviviaManager.disconnectDevice()
            }
        }
    }

    /**
     * Refreshes the UI for the currently selected/configured reader.
     * Delegates to type-specific setup methods for layout and value assignments.
     */
    fun refreshData() {
        // Rows are only ever shown by these methods (setUIForWeblink and setUIForSyvivia also hide
        // a few), so rows shown by an earlier call stay visible. Layout still runs when no credit
        // gateway exists.
        val gatewayObject = MPPaymentGatewayManager.getCreditPaymentGateway()
        if (gatewayObject != null) {
            when (gatewayObject.name) {
                MPPaymentGateway.DIRECT_PAX.rawValue -> {
                    setUIForDirectPax(gatewayObject)
                }
                MPPaymentGateway.PAX.rawValue -> {
                    // PAX updates the UI only for terminal type APIO; any other PAX terminal type
                    // leaves the rows as they are.
                    if (gatewayObject.ccTerminalType == MPCCGatewayTerminalType.APIO.rawValue) {
                        setUIForAPIO(gatewayObject)
                    }
                }
                MPPaymentGateway.AMP.rawValue -> {
                    // AMP with WLAN gets the agent rows and AMP with APIO gets the socket-server
                    // rows; other AMP terminal types show nothing new.
                    when (gatewayObject.ccTerminalType) {
                        MPCCGatewayTerminalType.WLAN.rawValue -> {
                            setUIForAMPAgent(gatewayObject)
                        }
                        MPCCGatewayTerminalType.APIO.rawValue -> {
                            setUIForAPIO(gatewayObject)
                        }
                    }
                }

                MPPaymentGateway.AMP.rawValue -> {
                    when (gatewayObject.ccTerminalType) {
                        MPCCGatewayTerminalType.APIO.rawValue -> {
                            setUIForAPIO(gatewayObject)
                        }
                    }
                }
                // MAGENSA is drawn only for terminal type SYVIVIA.
                MPPaymentGateway.MAGENSA.rawValue -> {
                    when (gatewayObject.ccTerminalType) {
                        MPCCGatewayTerminalType.SYVIVIA.rawValue -> {
                            setUIForSyvivia(gatewayObject)
                        }
                    }
                }

                MPPaymentGateway.POSITIVEWEBLINK.rawValue -> {
                    setUIForWeblink(gatewayObject)
                }
            }
        }
        setFrameOfActivityView()
    }

    /** Sets the UI for Direct Pax card reader devices. */
    private fun setUIForDirectPax(gatewayObject: CBPaymentGateway) {
        // Direct PAX shows name, model, the serial with Retrieve, and the IP with Save, so the IP
        // can be looked up from the serial.
        txtModelValue.text = gatewayObject.ccTerminalModel
        txtSerialNumValue.setText(gatewayObject.serialNumber)
        txtIpAddressValue.setText(gatewayObject.ccTerminalIP)
        tvNameTxt.text = gatewayObject.name.toCapsWords()
        tvNameTxt.show()
        tvModelTxt.show()
        txtModelValue.show()
        tvIpAddressTxt.show()
        txtIpAddressValue.show()
        btnSave.show()
        btnRetrieve.show()
        txtSerialNumValue.show()
        tvSerialNumTxt.show()
    }

    /** Sets the UI for AMP Agent device. */
    private fun setUIForAMPAgent(gatewayObject: CBPaymentGateway) {
        // Same rows as DIRECT_PAX except the Retrieve button, so the IP can only be typed or
        // loaded from the stored value.
        txtModelValue.text = gatewayObject.ccTerminalModel
        txtSerialNumValue.setText(gatewayObject.serialNumber)
        txtIpAddressValue.setText(gatewayObject.ccTerminalIP)
        tvNameTxt.text = gatewayObject.name.toCapsWords()
        tvNameTxt.show()
        tvModelTxt.show()
        txtModelValue.show()
        tvIpAddressTxt.show()
        txtIpAddressValue.show()
        btnSave.show()
        txtSerialNumValue.show()
        tvSerialNumTxt.show()
    }

    /** Sets the UI for APIO card reader and shows the device IP with its QR code. */
    private fun setUIForAPIO(gatewayObject: CBPaymentGateway) {
        // The switch starts from whether this device runs the socket server, the badge follows
        // MPTCPSocketManger.isApioConncted, and the QR code carries this device's encrypted IP.
        switchBtn.show()
        switchBtnTxt.text = "IP:${MPDeviceSettingManager.getIPAddress()}"
        switchBtnTxt.show()
        // isChecked is assigned before this method attaches the listener. On the first call no
        // listener exists yet, so the initial state does not reach switchValueChanged.
        switchBtn.isChecked = MPTCPSocketManger.isSocketServerRunning
        // changeConnectionStatus applies its change after a 100 ms delay, so the badge keeps its
        // earlier text until then.
        changeConnectionStatus(MPTCPSocketManger.isApioConncted)
        tvConnectionStatus.show()
        setSwicthlistoiner()
        tvIpAddressTxt.text = localizedString(R.string.reader_ip) + ":"
        tvIpAddressTxt.setTextColor(MPTheme.darkColor)
        tvIpAddressTxt.typeface = MPTheme.mediumFont
        setQrCodeForIP()
        tvIpAddressTxt.show()
        // ccTerminalIP fills the IP field now; updateIP may replace it once a client connects.
        txtIpAddressValue.setText(gatewayObject.ccTerminalIP)
        txtIpAddressValue.show()
        btnSave.show()
    }

    /** Sets the UI for Weblink/pairing terminal. */
    private fun setUIForWeblink(gatewayObject: CBPaymentGateway) {
        // Weblink hides the socket switch and shows serial and IP with Save. The serial field is
        // disabled, and its value is written by validatePairResult.
        switchBtn.hide()
        switchBtnTxt.hide()
        tvIpAddressTxt.text = localizedString(R.string.reader_ip) + ":"
        tvIpAddressTxt.setTextColor(MPTheme.darkColor)
        tvSerialNumTxt.setTextColor(MPTheme.darkColor)
        tvIpAddressTxt.typeface = MPTheme.mediumFont
        tvSerialNumTxt.typeface = MPTheme.mediumFont
        txtSerialNumValue.setText(gatewayObject.serialNumber)
        tvIpAddressTxt.show()
        txtSerialNumValue.show()
        txtSerialNumValue.isEnabled = false
        tvSerialNumTxt.show()
        txtIpAddressValue.setText(gatewayObject.ccTerminalIP)
        txtIpAddressValue.show()
        tvConnectionStatus.setPadding(
            MPUtility.kDefaultInternalMediumPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalMediumPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
        )
        btnSave.show()
        btnConnect.backgroundTintList = ColorStateList.valueOf(MPTheme.primaryColor)
        btnDisconnect.backgroundTintList = ColorStateList.valueOf(MPTheme.primaryColor)
        // Connect becomes the camera-scan action and Disconnect the pairing-code entry.
        // clickToButtonConnect routes by gateway type and clickToButtonDisConnect by
        // isRunningOnPositiveWeblink.
        btnConnect.text = localizedString(R.string.scan_device)
        btnDisconnect.setPadding(
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding()
        )
        btnConnect.setPadding(
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding()
        )
        btnConnect.show()
        btnDisconnect.text = "Enter Pairing Code"
        btnDisconnect.show()
    }

    /** Sets the UI for Magensa card reader and related status elements. */
    private fun setUIForSyvivia(gatewayObject: CBPaymentGateway) {
        tvNameTxt.text = gatewayObject.name.toCapsWords()
        tvNameTxt.show()
        tvConnectionStatus.show()
        tvProcessorValue.text = gatewayObject.processor
        tvProcessorTxt.show()
        tvProcessorValue.show()
        // The device type row shows the stored terminal type string in upper case.
        tvDeviceTypeValue.text = gatewayObject.ccTerminalType.toUpper()
        tvDeviceTypeTxt.show()
        tvDeviceTypeValue.show()
        tvDeviceNameValue.text = ""
        tvDeviceNameTxt.show()
        tvDeviceNameValue.show()
        // Models containing Dynaflex, in any case, always show BLUETOOTH/USB. Other models show
        // the stored networkType in upper case, and blank text when it is null.
        tvNetworkTypeValue.text = if (
            gatewayObject.ccTerminalModel.contains("Dynaflex", true)
        ) {
            "BLUETOOTH/USB"
        } else {
            gatewayObject.networkType?.toUpper()
        }
        tvNetworkTypeTxt.show()
        tvNetworkTypeValue.show()
        txtModelValue.text = gatewayObject.ccTerminalModel.toUpper()
        // Wi-Fi and Bluetooth icons show by default and USB is hidden; a DYNAFLEX model swaps
        // Wi-Fi for USB below.
        ivWifiLogo.show()
        ivUsbLogo.hide()
        ivBluetoothLogo.show()
        tvModelTxt.show()
        txtModelValue.show()
        tvConnectionTxt.show()
        btnConnect.show()
        btnDisconnect.show()
        if (gatewayObject.ccTerminalModel.equals("DYNAFLEX", true)) {
            ivWifiLogo.hide()
            ivUsbLogo.show()
        }
        // When MPSyviviaManager already reports a connection, the badge turns green right away,
        // and a DYNAFLEX model also fills in the device name.
        if (MPSyviviaManager.getDeviceConnected()) {
            if (gatewayObject.ccTerminalModel.equals("DYNAFLEX", true)) {
                tvDeviceNameValue.text = MPSyviviaManager.getDeviceName()
            }
            setButtonConnected()
        }
    }

    /** Sets up the toggle switch listener for APIO reader status. */
    private fun setSwicthlistoiner() {
        // The listener forwards only the new checked value; the CompoundButton argument is not
        // used.
        switchBtn.setOnCheckedChangeListener { compoundButton: CompoundButton, b: Boolean ->
            switchValueChanged(b)
        }
    }

    /**
     * Updates connection status UI for card readers.
     */
    fun changeConnectionStatus(isConnected: Boolean) {
        // The update runs 100 ms later on the main looper, so callers on any thread can use this
        // method.
        mainHandler.postDelayed({
            if (isConnected) {
                tvConnectionStatus.text = localizedString(R.string.connected)
                tvConnectionStatus.addBorderWithBg(
                    MPTheme.colorMediumLightGreen,
                    MPTheme.colorMediumLightGreen,
                    cornerRadius = customSizeDimens(R.dimen._2sdp)
                )
                // On connect, saved client IPs are checked first, then the switch is forced on if
                // it is off. The listener is removed before setting isChecked so
                // switchValueChanged does not run, and re-attached after 501 ms.
                updateIP()
                if (!switchBtn.isChecked) {
                    switchBtn.setOnCheckedChangeListener(null)
                    switchBtn.isChecked = true
                    mainHandler.postDelayed({
                        setSwicthlistoiner()
                    }, 501)
                }
            } else {
                tvConnectionStatus.text = localizedString(R.string.disconnected)
                tvConnectionStatus.addBorderWithBg(
                    MPTheme.redColor,
                    MPTheme.redColor,
                    cornerRadius = customSizeDimens(R.dimen._2sdp)
                )
            }
            // Layout is skipped until the parent has set layoutParams, since
            // setFrameOfActivityView reads their width and height.
            if (this.layoutParams != null) {
                setFrameOfActivityView()
            }
        }, 100)
    }

    /**
     * Shows and stores the IP of each saved TCP client whose socket is still open.
     */
    private fun updateIP() {
        // Returns early without a credit gateway. Each saved address whose socket exists and is
        // open is shown and stored. With several open sockets each overwrites the previous, so the
        // field ends with whichever the loop visits last.
        val gatewayObject = MPPaymentGatewayManager.getCreditPaymentGateway() ?: return
        val hashMapAddress = pref?.getTCPServerAddress()
        if (hashMapAddress != null) {
            for (entry in hashMapAddress.entries) {
                val ip = entry.key
                // The socket map is fetched again for each address; a null map skips that address.
                val socketMap = MPTCPSocketManger.getSocket()
                if (socketMap != null) {
                    val socket = socketMap[ip]
                    if (socket != null && !socket.isClosed) {
                        txtIpAddressValue.setText(ip)
                        MPPaymentGatewayManager.updateCCTerminalIDInPaymentGateway(
                            ip,
                            gatewayObject.gatewayID
                        )
                    }
                }
            }
        }
    }

    /**
     * Generates and sets a QR code of the encrypted device IP address in the reader info view.
     */
    private fun setQrCodeForIP() {
        tvIpScanLabel.show()
        // The device IP is encrypted before encoding, so the QR holds ciphertext rather than the
        // plain IP shown in the label. A null result from createQRCode clears the image.
        val encrypted = CryptoUtils.encrypt(MPDeviceSettingManager.getIPAddress())
        val qrCode = MPCommonFunctions.createQRCode(encrypted, qrCodeSize, qrCodeSize)?.trimBitmap(-1)
        ivQrCode.setImageBitmap(qrCode)
        ivQrCode.show()
        qtCodeView.show()
    }

    /**
     * Fetches the IP of a PAX reader based on its serial number and stores it.
     */
    private fun fetchIPFromReader() {
        // Nothing happens while the serial field is empty. The returned IP fills the field and is
        // stored; if no credit gateway exists by then, an empty gateway ID is passed.
        if (txtSerialNumValue.text.isNotEmpty()) {
            MPPaxHelperManager.getIPFromSerialNumber(txtSerialNumValue.text) {
                txtIpAddressValue.setText(it)
                MPPaymentGatewayManager.updateCCTerminalIDInPaymentGateway(
                    it,
                    MPPaymentGatewayManager.getCreditPaymentGateway()?.gatewayID ?: "")
            }
        }
    }

    /**
     * Receives reader connection states and applies them on the main dispatcher. Only Connected
     * and Disconnected change the badge; every other state, and null, is ignored.
     */
    fun onDeviceConnectionStateChanged(deviceState: MTConnectionState?) {
        CoroutineScope(Dispatchers.Main).launch {
            when (deviceState) {
                MTConnectionState.Connected -> setButtonConnected()
                MTConnectionState.Disconnected -> setButtonDisConnected()
                else -> {}
            }
        }
    }

    /**
     * Clears listeners, the QR bitmap, pref and every pending post on mainHandler. Call it when
     * the view leaves the screen so no delayed status update or paired callback runs afterwards.
     */
    fun onDestroyView(){
        pref = null
        switchBtn.setOnCheckedChangeListener(null)
        ivBluetoothLogo.setOnClickListener(null)
        ivWifiLogo.setOnClickListener(null)
        ivUsbLogo.setOnClickListener(null)
        btnDisconnect.setOnClickListener(null)
        btnSave.setOnClickListener(null)
        btnRetrieve.setOnClickListener(null)
        btnConnect.setOnClickListener(null)
        ivQrCode.setImageDrawable(null)
        removeCallbacks(null)
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Handles the switch for APIO server mode and manages socket server creation or teardown.
     */
    private fun switchValueChanged(isOn: Boolean) {
        // Does nothing without a current terminal ID. If socketServerIP is empty or belongs to
        // another device, this terminal is made the server whatever isOn is. If it already equals
        // this device's IP, only switching off has an effect, disabling the server; switching on
        // does nothing.
        val activeTerminalObject = MPTerminalManager.getTerminalObject()
        if (!activeTerminalObject?.terminalID.isNullOrEmpty()) {
            val terminalObject = MPTerminalManager.getTerminalObject()!!
            if (!terminalObject.socketServerIP.isNullOrEmpty()) {
                if (terminalObject.socketServerIP != MPDeviceSettingManager.getIPAddress()) {
                    MPCDSManager.createCurrentTerminalAsTCPSocketServer(
                        MPTerminalManager.getTerminalObject()?.terminalID!!
                    )
                } else {
                    if (!isOn) {
                        MPCDSManager.disableCurrentTerminalAsTCPSocketServer(
                            MPTerminalManager.getTerminalObject()?.terminalID!!
                        )
                    }
                }
            } else {
                MPCDSManager.createCurrentTerminalAsTCPSocketServer(
                    MPTerminalManager.getTerminalObject()?.terminalID!!
                )
            }
        }
    }

    /**
     * onDevicePairedOrConnected has a default empty body, so implementers only need
     * observeSyviviaConnection.
     */
    interface MPCardReaderListener {
        // Called when connection to Syvivia reader is observed
        fun observeSyviviaConnection()
        // Called when a device is paired or connected
        fun onDevicePairedOrConnected() {}
    }
}
