/*
 * Builds a screen that lets this terminal act as a TCP socket server, shows the device IP as text
 * and as a QR code, and lists the sockets currently connected. Views are created and styled once
 * in the constructor, but they are only positioned when setFrameOfActivityView runs, which needs
 * this view's layoutParams to already carry pixel width and height. refreshData syncs the switch
 * with the terminal's stored server IP, lays the screen out again, and schedules a rebuild of the
 * connection list on the main thread. The adapter reads the shared aryConnectedClient list, which
 * refreshAllSockets clears and refills in place. onDestroyView cancels the pending refresh and
 * releases the listener, adapter, bitmap and data.
 */
package com.torsabex.quanticpos.views.cds

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.cds.MPCDSManager
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.commonui.MPSwitchCommon
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultBorderWidth
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultExtraSmallMediumPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultExtraSmallPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultInternalMediumPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultInternalSmallPadding
import com.torsabex.quanticpos.helpers.Prefs
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.managers.MPDeviceSettingManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.socket.tcpsocket.MPTCPSocketManger
import com.torsabex.quanticpos.utils.CryptoUtils
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.cds.MPTCPSocketClientCell.MPTCPSocketClientCellDM

/**
 * The top bar gets topBarListener, so the hosting screen handles its icon taps.
 */
class MPCDSFragmentView(
    private val ctx: Context,
    private val topBarListener: MPCommonTopBar.MPCommonTopBarListener
) : MPBaseView(ctx) {

    /**
     * Assigned in initializeAllView before designActivityView and the layout code use it.
     */
    private lateinit var vwTopBar: MPCommonTopBar

    private var tvStartServer: MaterialTextView = MaterialTextView(ctx)
    private val switchBtn: MPSwitchCommon = MPSwitchCommon(ctx)
    private val switchBtnTxt: MaterialTextView = MaterialTextView(ctx)

    private var ivQrCode = AppCompatImageView(ctx)
    /**
     * This starting value is replaced in setFrameOfActivityView before any QR bitmap is generated,
     * so the bitmap and its square container share one size.
     */
    private var qrCodeSize = customSizeDimens(R.dimen._130sdp).toInt()
    private val tvIpScanLabel = MaterialTextView(ctx)
    /**
     * Holds the QR image and the IP text, which are positioned relative to it. Its visibility
     * decides whether the right column is laid out at all.
     */
    private var qtCodeView = MPBaseView(ctx)
    private var tvIpAddressQrCode = MaterialTextView(ctx)

    /**
     * Both borders are plain text views used only as thin coloured lines.
     */
    private var vwHorizontalBorder = MaterialTextView(ctx)
    private var vwVerticalBorder = MaterialTextView(ctx)

    /**
     * Created in designActivityView and nulled in onDestroyView. refreshAllSockets lists clients
     * only while it is non-null.
     */
    private var pref: Prefs? = null
    /**
     * Backing list of the adapter. It is cleared and refilled rather than replaced, so the adapter
     * keeps reading the same instance.
     */
    private var aryConnectedClient = ArrayList<MPTCPSocketClientCellDM>()
    private val rvConnection = RecyclerView(ctx)

    /**
     * Bound to the main looper, so the delayed socket refresh touches views on the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        initializeAllView()
    }

    /**
     * Children are added before styling, and styling comes before any layout pass.
     */
    private fun initializeAllView() {
        vwTopBar = MPCommonTopBar(ctx, topBarListener)
        addView(vwTopBar)

        addView(tvStartServer)
        addView(switchBtn)
        addView(switchBtnTxt)

        addView(vwHorizontalBorder)
        addView(vwVerticalBorder)

        qtCodeView.apply {

            addView(ivQrCode)
            addView(tvIpAddressQrCode)
        }
        addView(qtCodeView)
        addView(tvIpScanLabel)

        addView(rvConnection)

        setBackgroundColor(MPTheme.whiteColor)
        designActivityView()
    }

    private fun designActivityView() {
        pref = Prefs(ctx)
        vwTopBar.setTitleAndRightIconForHeader(
            localizedString(R.string.cds),
            localizedString(R.string.icon_lock)
        )
        vwTopBar.setLeftIcon(localizedString(R.string.icon_menu))
        MPEmployeeManager.getCurrentEmployee()?.let {
            // Trimming removes the trailing space when the last name is empty, so "Ann " becomes
            // "Ann" before formatting.
            vwTopBar.setSubtitleName(formatName("${it.firstName} ${it.lastName}".trim()))
        }

        switchBtn.showIndicator = false
        tvStartServer.apply {
            typeface = MPTheme.regularFont
            setTextColor(MPTheme.darkColor)
            setCustomTextSize(R.dimen._6ssp)
            text = localizedString(R.string.start_server)
        }

        tvIpScanLabel.apply {
            typeface = MPTheme.regularFont
            setTextColor(MPTheme.darkColor)
            setCustomTextSize(R.dimen._8ssp)
            text = localizedString(R.string.please_enter_or_scan_qr_code)
            setPadding(kDefaultInternalSmallPadding(), 0, kDefaultInternalSmallPadding(), 0)

        }

        tvIpAddressQrCode.apply {
            typeface = MPTheme.regularFont
            setTextColor(MPTheme.darkColor)
            setCustomTextSize(R.dimen._8ssp)
            text = "IP:" + MPDeviceSettingManager.getIPAddress()
            gravity = android.view.Gravity.CENTER
            setPadding(
                0,
                kDefaultInternalSmallPadding(),
                0,
                kDefaultInternalSmallPadding()
            )
        }

        qtCodeView.apply {
            setBackgroundColor(MPTheme.offWhiteColor)
            addBorderWithBg(
                MPTheme.borderGrayColor2,
                MPTheme.offWhiteColor,
                kDefaultBorderWidth(),
                kDefaultBorderWidth(),
                kDefaultBorderWidth(),
                kDefaultBorderWidth(),
            )
        }

        switchBtnTxt.apply {
            typeface = MPTheme.regularFont
            setTextColor(MPTheme.darkColor)
            setCustomTextSize(R.dimen._8ssp)
            // Placeholder only: setUIForAPIO replaces it with "IP:" plus the current device IP.
            text = localizedString(R.string.reader_ip) + ": "
        }

        // Stretches the bitmap to fill the area inside the border below the IP text.
        ivQrCode.scaleType = ImageView.ScaleType.FIT_XY

        vwVerticalBorder.setBackgroundColor(MPTheme.borderGrayColor2)
        vwHorizontalBorder.setBackgroundColor(MPTheme.borderGrayColor2)
    }

    /**
     * Reads this view's layoutParams width and height directly, so they must be real pixel sizes.
     * Children are placed from top to bottom with running origins. The left column takes 30
     * percent of the width: with a width of 1000, leftVwWidth is 300 and rightVwWidth is 700.
     */
    fun setFrameOfActivityView() {
        val viewWidth = layoutParams.width
        val viewHeight = layoutParams.height

        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(
            0, 0, viewWidth, vwTopBar.requiredHeight
        )
        vwTopBar.setFrameOfView()

        var originX = 0
        var originY = vwTopBar.requiredHeight

        val leftVwWidth = (viewWidth * 0.30).toInt()
        val rightVwWidth = viewWidth - leftVwWidth

        vwVerticalBorder.setLayoutParams(
            MPUtility.getConstraintLayoutParam(
                leftVwWidth, originY, kDefaultBorderWidth(), viewHeight
            )
        )

        originY += kDefaultExtraSmallMediumPadding()

        // measure(0, 0) uses unspecified specs, so measuredWidth is the switch's natural size,
        // which is needed to right-align it.
        switchBtn.measure(0, 0)
        // Right-aligned in the left column: with leftVwWidth 300, padding 8 and a switch 60 wide,
        // the switch starts at x 232.
        originX = leftVwWidth - kDefaultInternalSmallPadding() - switchBtn.measuredWidth
        switchBtn.setLayoutParams(
            MPUtility.getConstraintLayoutParam(
                originX, originY, switchBtn.measuredWidth, switchBtn.measuredHeight
            )
        )

        originY += switchBtn.measuredHeight + kDefaultExtraSmallPadding()
        tvStartServer.measure(0, 0)
        tvStartServer.setLayoutParams(
            MPUtility.getConstraintLayoutParam(
                leftVwWidth - tvStartServer.measuredWidth - kDefaultInternalSmallPadding(),
                originY,
                tvStartServer.measuredWidth,
                tvStartServer.measuredHeight
            )
        )

        // The label is centred vertically beside the switch and the start-server text
        originX = kDefaultInternalSmallPadding()
        // The height passed for centring runs from the bottom of the top bar to the bottom of the
        // start-server text.
        switchBtnTxt.measure(0, 0)
        switchBtnTxt.setLayoutParams(
            MPUtility.getConstraintLayoutParam(
                originX,
                vwTopBar.requiredHeight + MPUtility.centerOrigin(
                    originY - (vwTopBar.requiredHeight) + tvStartServer.measuredHeight,
                    switchBtnTxt.measuredHeight
                ),
                switchBtnTxt.measuredWidth,
                switchBtnTxt.measuredHeight
            )
        )

        originX = 0
        // The horizontal border closes off the left column's header block above the connection
        // list.
        originY += switchBtnTxt.measuredHeight + kDefaultExtraSmallPadding()
        vwHorizontalBorder.setLayoutParams(
            MPUtility.getConstraintLayoutParam(
                originX, originY, leftVwWidth, kDefaultBorderWidth()
            )
        )

        originY += kDefaultBorderWidth()
        // The list fills whatever height remains below the border: viewHeight minus originY.
        rvConnection.setLayoutParams(
            MPUtility.getConstraintLayoutParam(
                originX, originY, leftVwWidth, viewHeight - originY
            )
        )
        // Runs after the list has its layout params. The first call installs the adapter, and
        // later calls only notify it.
        setRecyclerView()

        // The right column starts again just under the top bar, at the vertical border.
        originX = leftVwWidth
        originY = vwTopBar.requiredHeight

        if (qtCodeView.visibility == VISIBLE) {

            originY += kDefaultInternalMediumPadding()
            tvIpScanLabel.measure(0, 0)
            tvIpScanLabel.layoutParams = MPUtility.getConstraintLayoutParam(
                originX + MPUtility.centerOrigin(
                    rightVwWidth,
                    tvIpScanLabel.measuredWidth
                ), originY, rightVwWidth
            )

            // The first measure gives the unwrapped width used for centring. This second pass caps
            // the width at rightVwWidth, so long text wraps inside the right column.
            tvIpScanLabel.measure(
                MeasureSpec.makeMeasureSpec(
                    rightVwWidth,
                    MeasureSpec.AT_MOST
                ), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            )

            // The QR container is 75 percent of the remaining height: with viewHeight 800 and
            // originY 120, it is (680 × 0.75) = 510 pixels square, centred in the right column and
            // in that remaining height.
            qrCodeSize = ((viewHeight - originY) * 0.75f).toInt()
            tvIpAddressQrCode.measure(0, 0)
            qtCodeView.setLayoutParams(
                MPUtility.getConstraintLayoutParam(
                    originX + MPUtility.centerOrigin(rightVwWidth, qrCodeSize),
                    originY + MPUtility.centerOrigin(
                        viewHeight - originY, qrCodeSize
                    ),
                    qrCodeSize,
                    qrCodeSize
                )
            )

            // The IP text spans the container's full width at its top.
            tvIpAddressQrCode.setLayoutParams(
                MPUtility.getConstraintLayoutParam(
                    0,
                    0,
                    qrCodeSize,
                    tvIpAddressQrCode.measuredHeight,
                )
            )
            // The image is inset by the border width on the left, right and bottom, and starts
            // below the IP text. With a size of 510, a border of 1 and text 40 high, it is 508
            // wide and 469 high.
            ivQrCode.setLayoutParams(
                MPUtility.getConstraintLayoutParam(
                    kDefaultBorderWidth(),
                    tvIpAddressQrCode.measuredHeight,
                    qrCodeSize - kDefaultBorderWidth() * 2,
                    qrCodeSize - tvIpAddressQrCode.measuredHeight - kDefaultBorderWidth()
                )
            )

            // Generated only after qrCodeSize is final, so the bitmap matches the container.
            setQrCodeForIP()

        }
    }

    /**
     * The switch is synced first, the layout pass runs at once, and the connection list is rebuilt
     * 1200 ms later on the main handler. onDestroyView removes that pending call.
     */
    fun refreshData() {
        setUIForAPIO()
        mainHandler.postDelayed({ refreshAllSockets() }, 1200)
        setFrameOfActivityView()
    }

    private fun setUIForAPIO() {

        // The switch is on only when this device's IP equals the server IP stored on the terminal.
        // With no terminal object, that IP is null.
        val myIP = MPDeviceSettingManager.getIPAddress()
        switchBtnTxt.setText("IP:" + myIP)
        switchBtnTxt.show()

        val terminalIP = MPTerminalManager.getTerminalObject()?.getSocketServerIP()

        switchBtn.setTag("0")
        // The handler is cleared before the state is set and attached again after, so setting it
        // calls no switchValueChanged and each refresh leaves exactly one listener.
        switchBtn.setOnCheckedChangeListener(null)
        switchBtn.isChecked = myIP == terminalIP
        setSwicthlistoiner()
    }

    /**
     * Public, so it can also be called directly. While pref is null the list is just emptied. When
     * the adapter does not exist yet, the safe cast skips the notify.
     */
    fun refreshAllSockets() {
        aryConnectedClient.clear()

        if (pref != null && pref?.TCPServerAddress != null) {
            val myIP = MPDeviceSettingManager.getIPAddress()
            MPTCPSocketManger.getAllSocketsList()?.forEach { client ->
                client?.let {
                    val dm = MPTCPSocketClientCellDM()
                    // A socket with no resolved address shows an empty client IP.
                    dm.clientIP = it.inetAddress?.hostAddress ?: ""
                    dm.myIP = myIP
                    dm.hostPort = it.localPort
                    dm.localPort = it.port
                    // A row stays listed after its socket closes, marked as not connected.
                    dm.connected = !it.isClosed
                    aryConnectedClient.add(dm)
                }
            }
        }
        // Reverses the rows relative to the order returned by getAllSocketsList.
        aryConnectedClient.reverse()
        ((rvConnection.adapter) as? MPSocketConnectionAdapter)?.notifyDataSetChanged()
    }

    /**
     * Forwards every user toggle to switchValueChanged with the new checked state.
     */
    private fun setSwicthlistoiner() {
        switchBtn.setOnCheckedChangeListener { _, isChecked ->
            switchValueChanged(isChecked)
        }
    }

    private fun setQrCodeForIP() {
        // The QR payload is the encrypted IP string, not the plain address.
        val qrText = CryptoUtils.encrypt(MPDeviceSettingManager.getIPAddress())
        val bitmap = MPCommonFunctions.createQRCode(
            qrText, qrCodeSize, qrCodeSize
        )
        ivQrCode.setImageBitmap(bitmap)
    }

    /**
     * Cancels the delayed refresh first, so no queued call can rebuild the list after teardown.
     * With pref null, any later refreshAllSockets call yields an empty list.
     */
    fun onDestroyView() {
        mainHandler.removeCallbacksAndMessages(null)

        switchBtn.setOnCheckedChangeListener(null)

        rvConnection.adapter = null
        rvConnection.clearOnScrollListeners()

        ivQrCode.setImageDrawable(null)

        aryConnectedClient.clear()

        pref = null
    }

    // Makes this terminal the socket server unless it already is; turning the switch off disables it
    private fun switchValueChanged(isOn: Boolean) {

        // The branches are checked in order. A missing or empty server IP, or one that differs
        // from the device IP, leads to a create call whatever isOn is. Only a server IP equal to
        // the device IP, combined with the switch being turned off, leads to a disable call.
        if (MPTerminalManager.getTerminalObject()?.getTerminalID().isNullOrEmpty()) {

        } else if (MPTerminalManager.getTerminalObject()?.getSocketServerIP()
                .isNullOrEmpty()
        ) {
            // The !! relies on the first branch having ruled out a null or empty terminal ID.
            MPCDSManager.createCurrentTerminalAsTCPSocketServer(
                MPTerminalManager.getTerminalObject()?.getTerminalID()!!
            )

        } else if (MPTerminalManager.getTerminalObject()?.getSocketServerIP() != MPDeviceSettingManager.getIPAddress()) {
            MPCDSManager.createCurrentTerminalAsTCPSocketServer(
                MPTerminalManager.getTerminalObject()?.getTerminalID()!!
            )
        } else if (MPTerminalManager.getTerminalObject()?.getSocketServerIP() == MPDeviceSettingManager.getIPAddress()) {
            if (!isOn) {
                MPCDSManager.disableCurrentTerminalAsTCPSocketServer(
                    MPTerminalManager.getTerminalObject()?.getTerminalID()!!
                )
            }
        }
    }

    private fun setRecyclerView() {
        if (rvConnection.adapter == null) {
            rvConnection.clipToPadding = false
            // Keeps the row cells' children from taking focus.
            rvConnection.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            rvConnection.layoutManager = LinearLayoutManager(ctx)
            rvConnection.adapter = MPSocketConnectionAdapter()
        } else {
            (rvConnection.adapter as? MPSocketConnectionAdapter)?.notifyDataSetChanged()
        }
    }

    /**
     * An inner class, so it reads the outer aryConnectedClient directly; changes appear after a
     * notify.
     */
    inner class MPSocketConnectionAdapter() :
        RecyclerView.Adapter<MPSocketConnectionAdapter.MyViewHolder>() {

        inner class MyViewHolder(val viewGrp: MPTCPSocketClientCell) :
            RecyclerView.ViewHolder(viewGrp) {
            var mainView: MPTCPSocketClientCell = viewGrp
            fun setDataForView(item: MPTCPSocketClientCellDM) {
                this.mainView.setDataForView(item)
            }

            fun setFrameOfView() {
                this.mainView.setLayoutParams()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val eachRowView = MPTCPSocketClientCell(parent.context)
            // Each row takes the RecyclerView's measured width, so it matches the left column.
            eachRowView.layoutParams =
                MPUtility.getConstraintLayoutParam(0, 0, parent.measuredWidth)
            return MyViewHolder(eachRowView)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val eachRow = aryConnectedClient[position]
            holder.setDataForView(eachRow)
            // Layout runs after binding, so the cell is sized with its new content.
            holder.setFrameOfView()
        }

        override fun getItemCount(): Int {
            return aryConnectedClient.size
        }
    }
}
