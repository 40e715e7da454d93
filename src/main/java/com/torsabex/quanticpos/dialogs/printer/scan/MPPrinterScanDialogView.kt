/*
 * Builds a printer-scan dialog card and places its parts by hand: a top bar, a row of
 * printer-model tabs, Wi-Fi and Bluetooth toggle buttons, a separator and a list of scan results.
 * The constructor creates and styles the views. setFrameOfActivityView then positions them from
 * the card's own layoutParams width and height, so those must already be set, and it also attaches
 * the list adapter. Tapping a tab or a connection button stores the chosen printer type or
 * connection mode and reports both through MPPrinterListener.onPrinterModelSelect. Scan results
 * reach the list through updateList, which fills currentList.
 */
package com.torsabex.quanticpos.dialogs.printer.scan

import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.MPPrinterListener
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPrinterPrintType
import com.torsabex.quanticpos.helpers.MPPrinterType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.NetworkType
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.model.datamodels.MPPrinterScanDM
import com.torsabex.quanticpos.utils.MPTheme
import kotlin.math.roundToInt

class MPPrinterScanDialogView(private val ctx: Context, private val listeners: MPPrinterListener) : CardView(ctx) {
    private val contentViewMain = MPBaseView(ctx=ctx)
    /**
     * Backing list for the scan adapter; setupRecyclerView hands it to MPAdapterPrinterScan, and
     * updateList appends to it.
     */
    private var currentList = arrayListOf<MPPrinterScanDM>()

    private lateinit var vwTopBar : MPPrinterScanTopBar
    private lateinit var btnWifi : MaterialButton
    private lateinit var btnBluetooth : MaterialButton
    private lateinit var rvList : RecyclerView
    /**
     * Starts as WIFI to match the Wi-Fi button's initial highlighted style; changed only through
     * updateConnectionBtnUi.
     */
    var currentConnectionMode : NetworkType = NetworkType.WIFI
    private var border = MPUtility.kDefaultBorderWidth()
    private var vwTopSeparator  = MPBaseView(ctx=ctx)
    /**
     * Reported with the connection mode when a connection button is tapped; stays EPSON until a
     * tab is clicked, whatever tab 0 holds.
     */
    private var currentPrinterSelected : MPPrinterType = MPPrinterType.EPSON
    /**
     * Copied from the clicked tab's data; stays NONE until a tab is clicked.
     */
    var currentDefaultPrintType : MPPrinterPrintType = MPPrinterPrintType.NONE
        private set

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        // Views are only added here; none has a position until setFrameOfActivityView assigns
        // layoutParams.
        vwTopBar = MPPrinterScanTopBar(ctx = ctx,listeners = listeners).also { contentViewMain.addView(it) }
        btnWifi = MaterialButton(ctx).also { contentViewMain.addView(it) }
        btnBluetooth = MaterialButton(ctx).also { contentViewMain.addView(it) }
        rvList = RecyclerView(ctx).also { contentViewMain.addView(it) }
        contentViewMain.addView(vwTopSeparator)
        contentViewMain.setBackgroundColor(MPTheme.whiteColor)
        this.addView(contentViewMain)
        // Styling runs after all views exist, because designActivityView dereferences the lateinit
        // fields.
        designActivityView()
        setCardBackgroundColor(MPTheme.whiteColor)
        radius = MPUtility.dialogCornerRadius
    }
    private fun designActivityView() {
        vwTopBar.setTitleForHeader(localizedString(R.string.scanning_printers)+"...")
         this.isFocusable=true
         this.isFocusableInTouchMode = true
        vwTopSeparator.setBackgroundColor(MPTheme.borderGrayColor2)
        btnWifi.apply {
            insetTop=0
            insetBottom=0
            text=localizedString(R.string.wifi)
            setCustomTextSize(R.dimen._7ssp)
            setTextColor(MPTheme.whiteColor)
            setBackgroundColor(MPTheme.primaryColor)
            typeface= MPTheme.regularFont
            cornerRadius=customSizeDimens(R.dimen._2sdp).toInt()
            setPadding(MPUtility.kDefaultExtraSmallMediumPadding(),MPUtility.kDefaultExtraSmallMediumPadding(),MPUtility.kDefaultExtraSmallMediumPadding(),MPUtility.kDefaultExtraSmallMediumPadding())
        }
        btnBluetooth.apply {
            insetTop=0
            insetBottom=0
            typeface= MPTheme.regularFont
            setCustomTextSize(R.dimen._7ssp)
            text=localizedString(R.string.bluetooth)
            setTextColor(MPTheme.primaryColor)
            setBackgroundColor(MPTheme.whiteColor)
            cornerRadius=customSizeDimens(R.dimen._2sdp).toInt()
            setPadding(MPUtility.kDefaultExtraSmallMediumPadding(),MPUtility.kDefaultExtraSmallMediumPadding(),MPUtility.kDefaultExtraSmallMediumPadding(),MPUtility.kDefaultExtraSmallMediumPadding())
        }
        // Both buttons route through updateConnectionBtnUi, which also notifies the listener.
        btnWifi.setOnClickListener {
            updateConnectionBtnUi(NetworkType.WIFI)
        }
        btnBluetooth.setOnClickListener {
            updateConnectionBtnUi(NetworkType.BLUETOOTH)
        }
    }

    fun setFrameOfActivityView(){
        // Reads the card's layoutParams, so it fails if they have not been set before this call.
        val cvW = layoutParams.width
        val cvH = layoutParams.height

        contentViewMain.layoutParams = MPUtility.getFrameLayoutParam(0,0,cvW,cvH)

        // Captured before the measure below; this value is the Y where the tab row is placed.
        val localY = vwTopBar.getRequiredHeight()
        // measure(0, 0) passes an UNSPECIFIED spec, so the view reports its natural size.
        vwTopBar.measure(0,0)
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0,0,cvW,vwTopBar.getRequiredHeight())
        vwTopBar.setFrameOfView()
        // Buttons start below the top bar, the tab row (0 when there are no tabs) and one medium
        // padding.
        val currentY = localY+createPayButtons() + MPUtility.kDefaultMediumPadding()
        // Two buttons share the width with three paddings, left, middle and right; e.g. cvW 600
        // and padding 16 give (600 - 48) / 2 = 276, so Wi-Fi spans 16..292 and Bluetooth 308..584.
        val wifiBtnW = (cvW - (3 * MPUtility.kDefaultMediumPadding())) / 2

        btnWifi.measure(0,0)
        btnWifi.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultMediumPadding(),currentY,wifiBtnW,btnWifi.measuredHeight)

        btnBluetooth.measure(0,0)
        btnBluetooth.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultMediumPadding()*2 + wifiBtnW,currentY,wifiBtnW,btnBluetooth.measuredHeight)

        // A one-border-width line sits one internal small padding below the buttons.
        vwTopSeparator.layoutParams = MPUtility.getConstraintLayoutParam(0,currentY+ btnWifi.measuredHeight + MPUtility.kDefaultInternalSmallPadding(),cvW, MPUtility.kDefaultBorderWidth())

        // The list starts just under the separator and takes all remaining card height.
        rvList.layoutParams = MPUtility.getConstraintLayoutParam(0,currentY+btnWifi.measuredHeight+ MPUtility.kDefaultBorderWidth() + MPUtility.kDefaultInternalSmallPadding(),
            cvW,cvH - (currentY+btnWifi.measuredHeight+ MPUtility.kDefaultBorderWidth() + MPUtility.kDefaultInternalSmallPadding()))
        // The adapter is attached only here, so updateList calls made earlier fill currentList
        // without notifying any adapter.
        setupRecyclerView()
    }

    /**
     * Adds one tab per printer button to the card's content and returns the tab row height, or 0
     * when there are no buttons.
     */
    private fun createPayButtons() : Int{
        // Always 0, so every tab gets zero top and bottom padding.
        val currentH = 0
        var currentW = 0
        val arrayButton= MPCommonFunctions().printerButtons

        if (arrayButton.isNotEmpty()){
            // Tab height is 8% of the card height, e.g. 500 gives 40.
            val cvH = (layoutParams.height * 0.08).roundToInt()
            val localHeight = vwTopBar.getRequiredHeight()
            // Equal-width tabs by integer division, e.g. 600 / 3 = 200 at X 0, 200, 400; any
            // remainder is left empty.
            val cvW  =layoutParams.width/ arrayButton.size
            arrayButton.forEachIndexed { index, data ->
                val tv = AppCompatTextView(ctx).also { contentViewMain.addView(it) }
                // A tab whose name matches the localized ca_printer string, ignoring case, gets
                // smaller text and padding and keeps its case.
                val isCustomTxt=data.name.equals(localizedString(R.string.ca_printer),true)

                val horizontalPadding = if (isCustomTxt)MPUtility.kDefaultExtraSmallPadding() else MPUtility.kDefaultInternalMediumPadding()
                tv.apply {
                    text = data.name
                    // The index tag lets the click handler find sibling tabs with findViewWithTag.
                    tag = index
                    isAllCaps=!isCustomTxt
                    gravity = Gravity.CENTER
                    setCustomTextSize(if (isCustomTxt) R.dimen._6ssp else R.dimen._7ssp)
                    isSingleLine =true
                    setTextColor(MPTheme.darkColor)
                    typeface = MPTheme.regularFont
                    setPadding(horizontalPadding, currentH, horizontalPadding, currentH)
                    // Tab 0 starts highlighted; with a single tab only this branch runs. The last
                    // tab has no top border; none has a right border, the next tab's left border
                    // serving instead.
                    when (index) {
                        0 -> {
                            addBorderWithBg(borderColor = MPTheme.borderGrayColor, bgColor = MPTheme.primaryColor, right = 0, left = border, top = border, bottom = border)
                            setTextColor(MPTheme.whiteColor)
                        }

                        arrayButton.size - 1 -> {
                            addBorderWithBg(borderColor = MPTheme.borderGrayColor, bgColor = MPTheme.whiteColor, right = 0, left = border, top = 0, bottom = border)
                            setTextColor(MPTheme.darkGrayColor)
                        }

                        else -> {
                            addBorderWithBg(borderColor = MPTheme.borderGrayColor, bgColor = MPTheme.whiteColor, right = 0, left = border, top = border, bottom = border)
                            setTextColor(MPTheme.darkGrayColor)
                        }
                    }

                    // Measured although its layoutParams are fixed to the computed tab size right
                    // after.
                    measure(0, 0)
                    layoutParams = MPUtility.getConstraintLayoutParam(currentW,localHeight,cvW,cvH)
                    currentW += cvW

                    // Once any tab is clicked, every tab gets borders on all four sides, replacing
                    // the initial per-index styling.
                    setOnClickListener { v ->
                        tv.addBorderWithBg(borderColor = MPTheme.borderGrayColor, bgColor = MPTheme.primaryColor, right = border, left = border, top = border, bottom = border)

                        tv.setTextColor(MPTheme.whiteColor)
                        arrayButton.forEachIndexed { innerIndex, _ ->
                            if ((v.tag !is Int || innerIndex != v.tag)) {
                                this@MPPrinterScanDialogView.findViewWithTag<AppCompatTextView>(innerIndex)?.addBorderWithBg(borderColor = MPTheme.borderGrayColor, bgColor = MPTheme.whiteColor, right = border, left = border, top = border, bottom = border)
                                this@MPPrinterScanDialogView.findViewWithTag<AppCompatTextView>(innerIndex)?.setTextColor(MPTheme.darkGrayColor)
                            }
                        }
                        currentPrinterSelected = data.type
                        currentDefaultPrintType = data.defaultPrintType
                        // Reports the new printer type with whichever connection mode is current.
                        listeners.onPrinterModelSelect(data.type,currentConnectionMode)
                    }
                }
            }
            return cvH
        }
        return 0
    }
    fun showHideProgressBar(isShow : Boolean){
        vwTopBar.showHideProgressBar(isShow)
    }

    /**
     * Stores the mode first, so the branches below and the listener call see the new value.
     */
    private fun updateConnectionBtnUi(mode : NetworkType){
        currentConnectionMode = mode
        if (mode == NetworkType.WIFI){
            btnWifi.setBackgroundColor(MPTheme.primaryColor)
            btnWifi.setTextColor(MPTheme.whiteColor)
            btnBluetooth.setBackgroundColor(MPTheme.whiteColor)
            btnBluetooth.setTextColor(MPTheme.primaryColor)
        }else if (currentConnectionMode == NetworkType.BLUETOOTH){
            btnBluetooth.setBackgroundColor(MPTheme.primaryColor)
            btnBluetooth.setTextColor(MPTheme.whiteColor)
            btnWifi.setBackgroundColor(MPTheme.whiteColor)
            btnWifi.setTextColor(MPTheme.primaryColor)
        }else{
            btnWifi.setBackgroundColor(MPTheme.whiteColor)
            btnWifi.setTextColor(MPTheme.primaryColor)
            btnBluetooth.setBackgroundColor(MPTheme.whiteColor)
            btnBluetooth.setTextColor(MPTheme.primaryColor)
        }
        // Reports the mode with the last clicked tab's type, or EPSON if no tab was clicked.
        listeners.onPrinterModelSelect(currentPrinterSelected,currentConnectionMode)
    }
    /**
     * Appends by default; pass isClear to replace the contents. Duplicates are not filtered.
     */
    fun updateList(list :ArrayList<MPPrinterScanDM>,isClear : Boolean = false){
        if (isClear){
            currentList.clear()
        }
        currentList.addAll(list)
        (rvList.adapter as? MPAdapterPrinterScan)?.notifyDataSetChanged()
    }
    private fun setupRecyclerView(){
        rvList.layoutManager = LinearLayoutManager(ctx)
        rvList.adapter = MPAdapterPrinterScan(currentList,listeners)
    }
}
