/*
 * Builds and lays out the home screen's top bar: a menu button, a title and subtitle for the
 * current order or service area, a reference-number field, an optional item search box with camera
 * and search icons, an optional price-check toggle, and a right-aligned row of configurable icon
 * buttons. Construction creates and styles the children and registers a receiver for failed-print
 * updates. Positions are computed by hand in setFrameOfView, which needs layoutParams with width
 * and height already set and ends by rebuilding the right-hand buttons. refreshTopBar reads the
 * initiated order, sets the labels and re-runs that layout. Clicks go to the weakly held
 * HomeListener, and onDetachedFromWindow unregisters the receiver, cancels the scope and clears
 * pending handler work.
 */
package com.torsabex.quanticpos.views.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.ListPopupWindow
import androidx.core.content.ContextCompat
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonadapters.AdapterPopup
import com.torsabex.quanticpos.commonui.MPCommonEditText
import com.torsabex.quanticpos.helpers.HomeTopBarIcon
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.getPhoneWidth
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.invisible
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.lighterColor
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPCacheManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPItemManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPServiceAreaManager
import com.torsabex.quanticpos.printer.MPFailedPrintManager
import com.torsabex.quanticpos.utils.MPTheme
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The listener is held weakly, so every callback goes through listeners.get() and is skipped
 * without error once the listener has been collected.
 */
class MPHomeTopBar(private val ctx: Context, private val listeners: WeakReference<HomeListener>) :
    MPBaseView(ctx) {
    private lateinit var btnMenu: AppCompatTextView
    private lateinit var lblTitle: AppCompatTextView
    private lateinit var lblSubTitle: AppCompatTextView
    private lateinit var ivNote: AppCompatTextView
    private lateinit var ivSearch: AppCompatTextView
    private lateinit var ivCamera: AppCompatTextView


    private lateinit var txtSearch: MPCommonEditText
    private lateinit var txtOrderSearch: MPCommonEditText
    /**
     * Kept invisible and used only as the anchor for the notification popup; createTopBarButtons
     * moves it under the notification button.
     */
    private lateinit var hiddenView: MPCommonEditText

    /**
     * Container for txtSearch, ivCamera and ivSearch, so the positions set for those three in
     * setFrameOfView are relative to this box, not to the bar.
     */
    private val txtSearchView: MPBaseView = MPBaseView(ctx)


    /**
     * Both price-check views are created up front but added as children only for location type 1;
     * otherwise they are hidden, which also makes setFrameOfView skip their layout.
     */
    private val btnPriceCheck: AppCompatTextView = AppCompatTextView(ctx)
    private val ivPriceCheck: AppCompatTextView = AppCompatTextView(ctx)

    /**
     * One entry per icon type, so notificationUpdated and refreshEditBtn can reach a specific
     * button and createTopBarButtons can remove the previous set before rebuilding.
     */
    private val aryBtns: HashMap<HomeTopBarIcon?, WeakReference<AppCompatTextView>> = HashMap()
    private var broadCastRec: BroadcastReceiver? = null
    /**
     * Main-dispatcher scope cancelled on detach; once cancelled, updates launched from the
     * receiver no longer run.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main + Job())
    private var popupMenuCategory: ListPopupWindow? = null
    /**
     * Flipped only by changePriceCheckStatus, which repaints the button at the same time, so state
     * and appearance stay in step.
     */
    private var isPriceCheckEnabled = false
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Read once at construction. When the config value is 1 the search box is shown from the start
     * and no SEARCH button is built in the right-hand row.
     */
    private val enableSearchOnOrderTop =
        MPConfigurationManager.getConfigurationIntValueForKey("showItemSearchOnOrderTop", 0) == 1

    /**
     * Views are built before the receiver is registered, so a broadcast can never reach
     * notificationUpdated before the fields it uses exist.
     */
    init {
        initializeAllViews(ctx)
        initBroadCastReceiver()
    }

    fun initializeAllViews(cntxt: Context) {
        // Set first because designScreenUI reads the background back as a ColorDrawable to colour
        // btnMenu.
        setBackgroundColor(MPTheme.primaryColor)
        btnMenu = AppCompatTextView(ctx)
        addView(btnMenu)
        lblTitle = AppCompatTextView(cntxt)
        addView(lblTitle)

        val locationObject = MPLocationManager.locationObject
        if(locationObject != null && locationObject.locationType == 1) {
            addView(btnPriceCheck)
            addView(ivPriceCheck)
        } else {
            btnPriceCheck.hide()
            ivPriceCheck.hide()
        }

        lblSubTitle = AppCompatTextView(cntxt)
        addView(lblSubTitle)
        txtOrderSearch = MPCommonEditText(ctx)
        hiddenView = MPCommonEditText(ctx)
        ivNote = AppCompatTextView(cntxt)
        addView(txtOrderSearch)
        addView(hiddenView)
        addView(ivNote)

        txtSearch = MPCommonEditText(ctx)
        // The search field and both icons go into txtSearchView, not into the bar, so the whole
        // search box can be shown or hidden as one view.
        txtSearchView.addView(txtSearch)
        ivCamera = AppCompatTextView(cntxt)
        txtSearchView.addView(ivCamera)
        ivSearch = AppCompatTextView(cntxt)
        txtSearchView.addView(ivSearch)
        addView(txtSearchView)

        // Styling and listeners only; no positions are set here, so setFrameOfView must run once
        // layoutParams are assigned.
        designScreenUI()
        setDataForView()
    }

    private fun initBroadCastReceiver() {
        // Listens only for the failed-print update action; each broadcast is handed to the
        // coroutine scope instead of touching views directly.
        broadCastRec = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                scope.launch {
                    notificationUpdated(intent)
                }
            }
        }

        val filter = IntentFilter()
        filter.addAction(MPFailedPrintManager.getFailedPrintUpdateNotification())
        // Both branches register as not exported; ContextCompat gives the same flag on API levels
        // below Tiramisu.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(broadCastRec!!, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            ContextCompat.registerReceiver(ctx, broadCastRec!!, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }
    }

    internal fun notificationUpdated(mData: Intent?) {
        // No-op when there is no NOTIFICATION button, for example before the first layout or when
        // the configured buttons omit it.
        aryBtns[HomeTopBarIcon.NOTIFICATION]?.get()?.setTextColor(
            MPTheme.getParsedColor("f1c40f")
        )

        // A null intent or a missing canPlayAudio extra counts as false, so the bar stays silent
        // and only the icon colour changes.
        if (mData?.getBooleanExtra("canPlayAudio", false) == true) {
            val toneGen =
                ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100)
            toneGen.startTone(94, 50)
            handler.postDelayed({ toneGen.release() }, 50)
        }
    }

    fun designScreenUI() {
        btnMenu.setTextColor(MPTheme.whiteColor)
        // Relies on initializeAllViews having set a plain colour background; any other drawable
        // type here would make the cast throw.
        btnMenu.setBackgroundColor((background as ColorDrawable).color)
        btnMenu.setTypeface(MPTheme.fontIcon)
        btnMenu.setCustomTextSize(R.dimen._10ssp)
        btnMenu.setPadding(
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding()
        )

        // Invisible rather than gone, so it still keeps its layout bounds and can act as the popup
        // anchor.
        hiddenView.invisible()

        ivCamera.setTextColor(MPTheme.darkColor)
        ivCamera.setTypeface(MPTheme.fontIcon)
        ivCamera.text = localizedString(R.string.icon_camera)
        ivCamera.setCustomTextSize(R.dimen._16ssp)

        ivSearch.setTextColor(MPTheme.darkGrayColor2)
        ivSearch.typeface = MPTheme.fontIcon
        ivSearch.text = localizedString(R.string.icon_search)
        ivSearch.setCustomTextSize(R.dimen._14ssp)

        ivNote.setTextColor(MPTheme.hintGrayColor)
        ivNote.typeface = MPTheme.fontIcon
        ivNote.text = localizedString(R.string.icon_edit)
        ivNote.setCustomTextSize(R.dimen._10ssp)
        // Measured now so its width can size the left padding of txtOrderSearch below; the icon is
        // drawn over the field's left edge and the padding keeps typed text clear of it.
        ivNote.measure(0, 0)

        txtSearch.background = null
        txtSearch.maxLines = 1
        txtSearch.setSingleLine(true)
        txtSearch.imeOptions = EditorInfo.IME_ACTION_DONE
        txtSearch.setPadding(0, 0, 0, 0)
        txtSearch.gravity = Gravity.CENTER_VERTICAL
        txtSearch.hint = localizedString(R.string.scan_or_search_item)
        txtSearch.setCustomTextSize(R.dimen._7ssp)
        txtSearch.typeface = MPTheme.regularFont
        txtSearch.setTextColor(MPTheme.darkColor)
        txtSearch.setHintTextColor(MPTheme.hintGrayColor)
        txtSearch.inputType = InputType.TYPE_CLASS_TEXT


        txtOrderSearch.background = null
        txtOrderSearch.maxLines = 1
        txtOrderSearch.setSingleLine(true)
        txtOrderSearch.setPadding(0, 0, 0, 0)
        txtOrderSearch.gravity = Gravity.CENTER_VERTICAL
        txtOrderSearch.hint = localizedString(R.string.ref) + "#"
        txtOrderSearch.setCustomTextSize(R.dimen._7ssp)
        txtOrderSearch.typeface = MPTheme.regularFont
        txtOrderSearch.setTextColor(MPTheme.darkColor)
        txtOrderSearch.setHintTextColor(MPTheme.hintGrayColor)
        txtOrderSearch.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        txtOrderSearch.setPadding(
            ivNote.measuredWidth + MPUtility.kDefaultExtraSmallMediumPadding() * 2,
            0,
            0,
            0
        )

        txtOrderSearch.addCornerRadius(MPTheme.whiteColor, R.dimen._1sdp.customSizeDimens())
        txtSearchView.addCornerRadius(MPTheme.whiteColor, R.dimen._1sdp.customSizeDimens())

        // Only the initial state; when no permanent search box is configured, the SEARCH button
        // toggles it later.
        if (enableSearchOnOrderTop) {
            txtSearchView.show()
        } else {
            txtSearchView.hide()
        }

        lblTitle.setTextColor(MPTheme.whiteColor)
        lblTitle.setTypeface(MPTheme.regularFont)
        lblTitle.ellipsize = TextUtils.TruncateAt.END
        lblTitle.setSingleLine(true)
        lblTitle.maxLines = 1
        lblTitle.setCustomTextSize(R.dimen._7ssp)

        btnPriceCheck.setTextColor(MPTheme.whiteColor)
        btnPriceCheck.typeface = MPTheme.fontIcon
        btnPriceCheck.text = localizedString(R.string.icon_search)
        btnPriceCheck.setCustomTextSize(R.dimen._12ssp)
        btnPriceCheck.gravity = Gravity.CENTER
        MPUtility.kDefaultBorderWidth().also { defBorder ->
            btnPriceCheck.addBorderWithBg(
                MPTheme.whiteColor,
                MPTheme.primaryColor,
                defBorder,
                defBorder,
                defBorder,
                defBorder,
                R.dimen._1sdp.customSizeDimens()
            )
        }
        // Each tap flips the price-check mode and swaps the button background; the state is read
        // back through getPriceCheckStatus.
        btnPriceCheck.setOnClickListener {
            changePriceCheckStatus()
        }

        ivPriceCheck.setTextColor(MPTheme.whiteColor)
        ivPriceCheck.typeface = MPTheme.regularFont
        // The currency symbol is drawn as a small label in the top-right corner of the price-check
        // button, placed in setFrameOfView.
        ivPriceCheck.text = MPLocationManager.currencySymbol
        ivPriceCheck.setCustomTextSize(R.dimen._5ssp)
        ivPriceCheck.gravity = Gravity.CENTER

        lblSubTitle.setTextColor(MPTheme.offWhiteColor)
        lblSubTitle.setTypeface(MPTheme.regularFont)
        lblSubTitle.setCustomTextSize(R.dimen._6ssp)
        lblSubTitle.ellipsize = TextUtils.TruncateAt.END
        lblSubTitle.maxLines = 1
        lblSubTitle.setSingleLine(true)
    }

    fun setDataForView() {
        btnMenu.text = ctx.getString(R.string.icon_menu)
        btnMenu.setOnClickListener {
            listeners.get()?.onSideMenuButtonClicked()
        }

        ivCamera.setOnClickListener {
            listeners.get()?.onCameraIconClicked()
        }
    }

    /**
     * Reads layoutParams.height directly, so layoutParams must be non-null. Horizontal sizes are
     * fractions of the phone width rather than of this view's own width.
     */
    fun setFrameOfView() {
        val pWidth = getPhoneWidth()
        val hght = this.layoutParams.height
        var orgX = 0
        var orgY: Int
        var wdth: Int
        var hw = 0
        val yOrg: Int
        var maxLblW = 0

        btnMenu.measure(0, 0)
        // The menu button sits at the far left, x 0, centred vertically in the bar.
        orgY = MPUtility.centerOrigin(hght, btnMenu.measuredHeight)
        wdth = btnMenu.measuredWidth
        btnMenu.layoutParams = MPUtility.getConstraintLayoutParam(orgX, orgY, wdth, btnMenu.measuredHeight)

        // twMin starts at 10% of the phone width; for a 1000 px wide phone that is 100 px, and it
        // later sets the minimum width of the label column.
        var twMin = (pWidth * 0.10).toInt()
        if (lblSubTitle.visibility == VISIBLE) {
            orgX =
                btnMenu.measuredWidth + MPUtility.kDefaultInternalSmallPadding() / 2
            // The title is capped at 12% of the phone width, 120 px on a 1000 px phone, or its
            // measured width if smaller.
            wdth = (pWidth * 0.12).toInt()
            maxLblW = wdth.coerceAtMost(lblTitle.measuredWidth)
            lblSubTitle.measure(0, 0)

            // With both labels shown they are stacked around the middle: title bottom at half
            // height, subtitle top at half height. For a 100 px bar and a 30 px title, the title
            // spans 20 to 50 and the subtitle starts at 50.
            yOrg = if (lblTitle.visibility == VISIBLE) {
                lblTitle.measure(0, 0)

                hw = hght / 2

                val mLblH = lblTitle.measuredHeight

                val xOrg = orgX
                val lblYOrg = hw - mLblH
                lblTitle.layoutParams = MPUtility.getConstraintLayoutParam(
                    xOrg,
                    lblYOrg,
                    maxLblW,
                    mLblH
                )


                hw
            } else {
                MPUtility.centerOrigin(hght, lblSubTitle.measuredHeight)
            }

            orgX =
                btnMenu.measuredWidth + MPUtility.kDefaultInternalSmallPadding() / 2
            wdth = twMin
            hw = lblSubTitle.measuredHeight

            val xOrg = orgX
            val lblYOrg = yOrg
            lblSubTitle.layoutParams = MPUtility.getConstraintLayoutParam(
                xOrg,
                lblYOrg,
                wdth,
                hw
            )


            // The label column becomes the wider of the subtitle width and the title width, which
            // decides where the reference field begins.
            twMin = twMin.coerceAtLeast(maxLblW)

        } else {
            // Without a subtitle only the title is laid out, centred vertically, and twMin keeps
            // its 10% value.
            orgX =
                btnMenu.measuredWidth + MPUtility.kDefaultInternalSmallPadding() / 2
            wdth = (pWidth * 0.12).toInt()
            maxLblW = wdth.coerceAtMost(lblTitle.measuredWidth)


            lblTitle.measure(0, 0)

            val lblTitleMesH = lblTitle.measuredHeight

            yOrg = MPUtility.centerOrigin(hght, lblTitle.measuredHeight)
            lblTitle.layoutParams = MPUtility.getConstraintLayoutParam(
                orgX,
                yOrg,
                maxLblW,
                lblTitleMesH
            )
        }

        //Setting TxtSearch Width
        val lesserTxtSearchWidth = (pWidth * 0.28).toInt()
        // The search box is 28% of the phone width, centred horizontally and then shifted right by
        // one small padding; on a 1000 px phone it is 280 px wide.
        val startXOftxtSearch =
            MPUtility.centerOrigin(pWidth, lesserTxtSearchWidth) + MPUtility.kDefaultInternalSmallPadding()

        // Box height is 82% of the bar, 82 px for a 100 px bar; the price-check button and the
        // reference field reuse this height.
        val txtSearchHW = (hght * 0.82).toInt()
        val txtSearchY = MPUtility.centerOrigin(hght, txtSearchHW)
        txtSearchView.layoutParams = MPUtility.getConstraintLayoutParam(
            startXOftxtSearch,
            txtSearchY,
            lesserTxtSearchWidth,
            txtSearchHW
        )

        if (btnPriceCheck.visibility == VISIBLE) {
            btnPriceCheck.measure(0, 0)
            // The price-check button is a square with side txtSearchHW, placed just right of the
            // search box with an extra small gap.
            val priceCheckButtonX =
                startXOftxtSearch + lesserTxtSearchWidth + MPUtility.kDefaultExtraSmallMediumPadding()

            val priceCheckButtonY = MPUtility.centerOrigin(hght, txtSearchHW)
            btnPriceCheck.layoutParams = MPUtility.getConstraintLayoutParam(
                priceCheckButtonX,
                priceCheckButtonY,
                txtSearchHW,
                txtSearchHW
            )

            ivPriceCheck.measure(0, 0)
            // The currency label is pinned to the button's top-right corner: x is the right edge
            // minus the label width minus 3sdp, and y is the top plus two border widths.
            ivPriceCheck.layoutParams = MPUtility.getConstraintLayoutParam(
                priceCheckButtonX + txtSearchHW - ivPriceCheck.measuredWidth - R.dimen._3sdp.customSizeDimens()
                    .toInt(),
                priceCheckButtonY + MPUtility.kDefaultBorderWidth() * 2,
                ivPriceCheck.measuredWidth,
                ivPriceCheck.measuredHeight
            )
        }

        ivSearch.measure(0, 0)
        val ivSearchY: Int = MPUtility.centerOrigin(txtSearchHW, ivSearch.measuredHeight)
        // Coordinates from here on are inside txtSearchView. In this call hw carries the icon
        // width and wdth its height.
        var xPos = MPUtility.kDefaultInternalSmallPadding()
        hw = ivSearch.measuredWidth
        wdth = ivSearch.measuredHeight

        ivSearch.layoutParams = MPUtility.getConstraintLayoutParam(
            xPos,
            ivSearchY,
            hw,
            wdth,
        )

        txtSearch.measure(0, 0)
        ivCamera.measure(0, 0)

        // The field takes what is left of the box. For example, 280 - 2 × 8 padding - 30 search
        // icon - 30 camera icon - 4 gap = 200 px. The camera width is subtracted even when the
        // camera is not visible.
        var newWidthTxtSearch =
            lesserTxtSearchWidth - MPUtility.kDefaultInternalSmallPadding() * 2 - ivSearch.measuredWidth
        newWidthTxtSearch +=
            -ivCamera.measuredWidth - MPUtility.kDefaultExtraSmallMediumPadding()

        // The field starts after the left padding, the search icon and an extra small gap, and
        // fills the box's full height from y 0.
        xPos =
            MPUtility.kDefaultInternalSmallPadding() + ivSearch.measuredWidth + MPUtility.kDefaultExtraSmallMediumPadding()
        orgY = 0
        wdth = newWidthTxtSearch
        hw = txtSearchHW

        txtSearch.layoutParams = MPUtility.getConstraintLayoutParam(
            xPos,
            orgY,
            wdth,
            hw,
        )

        // The camera is right-aligned inside the box, one small padding from its right edge, and
        // gets a position only when visible.
        if (ivCamera.visibility == VISIBLE) {
            xPos = lesserTxtSearchWidth - ivCamera.measuredWidth -
                    MPUtility.kDefaultInternalSmallPadding()

            orgY = MPUtility.centerOrigin(
                txtSearchHW, ivCamera.measuredHeight
            )

            wdth = ivCamera.measuredWidth
            hw = ivCamera.measuredHeight

            ivCamera.layoutParams = MPUtility.getConstraintLayoutParam(
                xPos,
                orgY,
                wdth,
                hw
            )
        }

        // Moves orgX from the label column's start to just past its width (the title width or
        // twMin, whichever is larger) plus one small padding; this is where the reference field
        // begins.
        orgX = (orgX + maxLblW.coerceAtLeast(twMin))
        orgX += MPUtility.kDefaultInternalSmallPadding()


        txtOrderSearch.measure(0, 0)
        // pWidth - orgX - (pWidth - startX) - padding reduces to startX - orgX - padding, so the
        // field ends one padding before the search box, whether the box is shown or not. With
        // startX 370, orgX 200 and padding 8, the width is 162.
        val lblSearchTitleX = pWidth - orgX -
                (pWidth - startXOftxtSearch) -
                MPUtility.kDefaultInternalSmallPadding()

        txtOrderSearch.layoutParams = MPUtility.getConstraintLayoutParam(
            orgX,
            MPUtility.centerOrigin(
                hght,
                txtSearchHW
            ),
            lblSearchTitleX,
            txtSearchHW
        )

        // The note icon sits an extra small padding inside the reference field's left edge, the
        // same offset used in the field's left padding.
        orgX = (orgX + MPUtility.kDefaultExtraSmallMediumPadding())

        ivNote.layoutParams = MPUtility.getConstraintLayoutParam(
            orgX,
            MPUtility.centerOrigin(hght, ivNote.measuredHeight),
            ivNote.measuredWidth,
            ivNote.measuredHeight
        )

        // Buttons are rebuilt on every layout pass, so any change that calls setFrameOfView also
        // recreates the right-hand row.
        createTopBarButtons()
    }

    /**
     * An empty string hides the matching label, and a hidden subtitle or title switches
     * setFrameOfView to a different branch. Layout only runs once layoutParams exist, so earlier
     * calls just store text and visibility.
     */
    private fun setTitleForHeader(title: String, subTitle: String) {
        var titleTxt = title
        var pubTitle = subTitle
        if (titleTxt.isNotEmpty()) {
            lblTitle.text = titleTxt
            lblTitle.show()
        } else {
            lblTitle.hide()
        }

        if (pubTitle.isNotEmpty()) {
            lblSubTitle.text = pubTitle
            lblSubTitle.show()
        } else {
            lblSubTitle.hide()
        }

        updateRefNum()

        if (layoutParams != null) {
            setFrameOfView()
        }
    }

    fun refreshTopBar() {
        val initOrder = MPAddOrderManager.getAnyInitiatedOrder()
        // Falls back to the default service area when the order manager has no current one; both
        // may be null, which leaves an empty title.
        val serOrArea = MPAddOrderManager.currentServiceArea ?: MPServiceAreaManager.defaultServiceArea

        val orderNumber = initOrder?.orderNumber
        // With no initiated order, or one with neither number nor table, only the uppercased area
        // name is shown and the subtitle is hidden.
        if (orderNumber.isNullOrEmpty() && initOrder?.tableNum.isNullOrEmpty()) {
            setTitleForHeader(serOrArea?.name?.toUpper() ?: "", "")
            return
        }

        var titleText = ""
        // A non-empty order number becomes the subtitle with a leading #, e.g. "123" gives "#123".
        val subTitleTxt = if (orderNumber.isNullOrEmpty()) "" else "#$orderNumber"
        val tableNum = initOrder?.tableNum
        if (!tableNum.isNullOrEmpty()) {
            titleText = localizedString(R.string.table) + " #" + tableNum
        }

        // The table label takes priority; the formatted area name is used only when no table
        // number is set.
        if (titleText.isEmpty()) {
            serOrArea?.name?.formatName()?.also { formatNameTitle -> titleText = formatNameTitle }
        }

        setTitleForHeader(titleText.toUpper(), subTitleTxt)
    }

    val requiredHeight: Int
        get() = MPUtility.getScreenTopBarHeight()

    private fun createTopBarButtons() {
        val width = this.layoutParams.width
        // MATCH_PARENT and WRAP_CONTENT are negative constants, so no buttons are built until an
        // exact width has been assigned.
        if (width < 0) return

        val aryBtnData = MPCommonFunctions().getHomeTopBarButtons()

        for (butt in aryBtns.values) {
            removeView(butt.get())
        }
        aryBtns.clear()


        if (aryBtnData.isNotEmpty()) {
            val hght = this.layoutParams.height
            // Buttons are placed right to left from the bar's width. With width 1000, a 16 px
            // margin and buttons 40 and 50 px wide, the first lands at x 944 and the second at
            // 878.
            var currentX = width

            val leftMargin =
                if (aryBtnData.size > 5) MPUtility.kDefaultInternalSmallPadding() else MPUtility.kDefaultMediumPadding()


            for (a in aryBtnData.indices) {
                // Skipped because the search box is already permanent, so a toggle button has
                // nothing to do.
                if(enableSearchOnOrderTop && aryBtnData[a].type.get() == HomeTopBarIcon.SEARCH) continue

                val dm = aryBtnData[a]
                val btn = AppCompatTextView(ctx)
                val weakBtns = WeakReference(btn)
                weakBtns.get()?.setCustomTextSize(dm.textFontSize)
                weakBtns.get()?.setTextColor(dm.iconColor)
                weakBtns.get()?.text = dm.icon
                weakBtns.get()?.gravity = Gravity.CENTER
                weakBtns.get()?.typeface = MPTheme.fontIcon
                weakBtns.get()?.measure(0, 0)
                currentX= currentX - (weakBtns.get()?.measuredWidth ?: 0) - leftMargin
                weakBtns.get()?.layoutParams = MPUtility.getConstraintLayoutParam(
                    currentX,
                    MPUtility.centerOrigin(hght, weakBtns.get()?.measuredHeight ?: 0),
                    weakBtns.get()?.measuredWidth ?: 0,
                    weakBtns.get()?.measuredHeight ?: 0
                )

                if(dm.type.get() == HomeTopBarIcon.NOTIFICATION) {
                    // The hidden anchor is moved to the notification button's x and given the
                    // popup's 75sdp width, so the popup opens from under this button.
                    hiddenView.tag = "1001"
                    val yOrg = MPUtility.centerOriginByViewV(weakBtns.get()!!, hiddenView)
                    val customNotifyWidth = R.dimen._75sdp.customSizeDimens().toInt()
                    hiddenView.layoutParams = MPUtility.getConstraintLayoutParam(
                        currentX,
                        yOrg,
                        customNotifyWidth, weakBtns.get()!!.measuredHeight)
                }

                weakBtns.get()?.setOnClickListener {
                    // Click dispatch by type. SEARCH toggles the box and re-lays out the bar,
                    // which rebuilds every button, this one included. EDIT flips the shared cache
                    // flag and recolours before telling the listener. Unlisted types do nothing.
                    when (dm.type.get()) {
                        HomeTopBarIcon.SEARCH -> {
                            if (txtSearchView.visibility != VISIBLE) {
                                txtSearchView.show()
                            } else {
                                txtSearchView.hide()
                            }
                            setFrameOfView()
                        }
                        HomeTopBarIcon.CASH_DRAWER -> {
                            listeners.get()?.onCashDrawerClicked(weakBtns.get()!!)
                        }
                        HomeTopBarIcon.EDIT -> {
                            MPCacheManager.editOrderScreen = !MPCacheManager.editOrderScreen
                            refreshEditBtn()
                            listeners.get()?.onEditBtnClicked()
                        }
                        HomeTopBarIcon.NOTIFICATION -> {
                            clickDelegateToNotification()
                        }
                        HomeTopBarIcon.SERVICE_AREA,
                        HomeTopBarIcon.PRINT_LAST_CHECK,
                        HomeTopBarIcon.PIN -> {
                            listeners.get()?.onTopBarButtonSelected(dm.type.get()!!)
                        }
                        else -> {}
                    }
                }

                aryBtns[dm.type.get()] = weakBtns
                addView(weakBtns.get())
            }

            // Run after the rebuild so the new EDIT button matches the current edit-mode flag.
            refreshEditBtn()
        }
    }

    private fun clickDelegateToNotification() {
        // The product modifier view is removed before the popup opens.
        MPItemManager.removeProductModifierView()

        popupMenuCategory = ListPopupWindow(ctx)
        if (popupMenuCategory!!.isShowing) popupMenuCategory!!.dismiss()

        // One row per failed print, or a single placeholder row when there are none; a missing
        // printer or printer name shows the literal fallback text instead.
        val aryValues = ArrayList<String>()
        val allFailedPrint = MPFailedPrintManager.getAllFailedPrint()
        if (allFailedPrint.isEmpty()) {
            aryValues.add(localizedString(R.string.nothing_to_see_here))
        } else {
            for (fp in allFailedPrint) {
                aryValues.add(
                    localizedString(R.string.print_to) + " " + (fp.printer?.peripheralName
                        ?: "0.0.0.0") + " " + localizedString(R.string.failed)
                )
            }
        }

        val adaptFilter = AdapterPopup(aryValues.toTypedArray())
        popupMenuCategory!!.setAdapter(adaptFilter)
        popupMenuCategory!!.anchorView = hiddenView
        popupMenuCategory!!.verticalOffset = 10
        popupMenuCategory!!.width = R.dimen._75sdp.customSizeDimens().toInt()
        popupMenuCategory!!.setDropDownGravity(Gravity.START)
        // Any row dismisses the popup and opens the same failed-print dialog; the row index is not
        // used.
        popupMenuCategory!!.setOnItemClickListener { _: AdapterView<*>?, _: View?, _: Int, _: Long ->
            popupMenuCategory?.dismiss()
            openFailedPrintListView()
        }
        // The popup is kept in a field so onDetachedFromWindow can dismiss it.
        popupMenuCategory!!.show()
    }

    private fun openFailedPrintListView() {
        MPDialogManager.showFailedPrintDialog { }
    }

    /**
     * Both getters expose the edit texts themselves, so the host can attach its own text and
     * action handling.
     */
    fun getSearchTxt(): MPCommonEditText {
        return txtSearch
    }

    fun getOrderSearchTxt(): MPCommonEditText {
        return txtOrderSearch
    }

    private fun refreshEditBtn() {
        // No-op when the configured buttons contain no EDIT type. Edit mode shows a green tone
        // that depends on the build flavor; otherwise the icon is white.
        val btnRef = aryBtns[HomeTopBarIcon.EDIT]
        btnRef?.get()?.setTextColor(
            if (MPCacheManager.editOrderScreen) {
                if (MPUtility.isNextEraPOSFlavor()) MPTheme.themeGreenColor else MPTheme.colorLightGreen
            } else {
                MPTheme.whiteColor
            }
        )
    }

    private fun updateRefNum() {
        val order = MPAddOrderManager.getAnyInitiatedOrder()
        val refNum = order?.refNumber
        // The hint shows the order's reference number after the prefix when there is one, and only
        // the prefix otherwise, including when no order is initiated.
        if (refNum.isNullOrEmpty()) {
            txtOrderSearch.hint = localizedString(R.string.ref) + "#"
        } else {
            txtOrderSearch.hint = localizedString(R.string.ref) + "#: $refNum"
        }
    }

    private fun changePriceCheckStatus() {
        isPriceCheckEnabled = !isPriceCheckEnabled
        val defBorder = MPUtility.kDefaultBorderWidth()
        // On shows a lighter shade of the primary colour and off restores the original background;
        // the border stays the same in both states.
        if(isPriceCheckEnabled) {
            btnPriceCheck.addBorderWithBg(
                MPTheme.whiteColor,
                MPTheme.primaryColor.lighterColor(0.3f),
                defBorder,
                defBorder,
                defBorder,
                defBorder,
                R.dimen._1sdp.customSizeDimens()
            )
        } else {
            btnPriceCheck.addBorderWithBg(
                MPTheme.whiteColor,
                MPTheme.primaryColor,
                defBorder,
                defBorder,
                defBorder,
                defBorder,
                R.dimen._1sdp.customSizeDimens()
            )
        }
    }

    fun getPriceCheckStatus(): Boolean {
        return isPriceCheckEnabled
    }

    /**
     * Flips only when price check is on, so repeated calls leave the mode off without toggling it
     * back on.
     */
    fun disablePriceCheckStatus() {
        if(isPriceCheckEnabled) {
            changePriceCheckStatus()
        }
    }

    override fun onDetachedFromWindow() {
        val receiver = broadCastRec
        if (receiver != null) {
            // Unregistering a receiver that is not registered throws, so the exception is
            // swallowed. Nulling the field stops a second detach from trying again.
            try {
                ctx.unregisterReceiver(receiver)
            } catch (ignored: Exception) {
            }
            broadCastRec = null
        }

        // Removes the dynamic buttons and drops their references so a later layout pass starts
        // from an empty map.
        for (aryBtn in aryBtns.values) {
            removeView(aryBtn.get())
        }
        aryBtns.clear()

        // A cancelled scope cannot be restarted, so receiver work launched after this never runs.
        this.scope.cancel()
        popupMenuCategory?.dismiss()
        popupMenuCategory = null

        // Clean up handler
        handler.removeCallbacksAndMessages(null)

        super.onDetachedFromWindow()
    }
}
