/*
 * Builds the card-style dialog for adding a printer: it lays out name, group, brand, model, drawer
 * and connection rows for one CBPeripheral, checks the user's choices and writes them back into
 * that same peripheral object. Construction builds the view tree, styles it and fills the
 * spinners; the host must give the card explicit layout params and then call
 * setFrameOfActivityView, which places every child by absolute coordinates and is called again
 * whenever a row appears or disappears. Group rows come in through updateGroups and addGroup,
 * which keep groupList and printersGroup aligned. Selecting a brand on a USB peripheral swaps the
 * model input between a spinner and a free-text field, and validateFields runs the checks in order
 * before handing the filled peripheral to listeners.onSaveNewPeripheral.
 */
package com.torsabex.quanticpos.dialogs.printer.add

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.hardware.usb.UsbManager
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.MPPrinterListener
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.commonui.MPSpinnerAdapter
import com.torsabex.quanticpos.commonui.MPSwitchCommon
import com.torsabex.quanticpos.commonui.SpinnerView
import com.torsabex.quanticpos.helpers.MPPrinterType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.NetworkType
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.managers.MPCacheManager
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.model.cbmodels.CBPeripheralGroup
import com.torsabex.quanticpos.utils.MPTheme
import kotlin.math.roundToInt

/**
 * Dialog card that edits cbPeripheral in place; listeners receives the add-group click and the
 * finished peripheral, and listenersTopBar is passed straight to the top bar.
 */
@SuppressLint("SetTextI18n")
class MPAddPrinterDialogView(private val cbPeripheral: CBPeripheral, private val ctx: Context, private val listeners: MPPrinterListener, private val listenersTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener) : CardView(ctx) {
    /**
     * Header bar; its requiredHeight is the vertical offset for the scroll view, so the content
     * area is the card height minus that value.
     */
    private lateinit var vwTopBar: MPCommonDialogTopBar

    // Views
    private lateinit var txtPrinterName: MPIconTextField
    /**
     * Name field for the first cash drawer; it is always laid out, whether or not the drawer
     * switch is on.
     */
    private lateinit var txtDrawerName: MPIconTextField
    /**
     * Name field for the second cash drawer; its visibility follows switchSecDrawer, and a hidden
     * field takes no row in setFrameOfActivityView.
     */
    private lateinit var txtSecDrawerName: MPIconTextField
    /**
     * Icon-font text views that draw a down arrow over the right edge of the brand, type and group
     * spinners; they are created here rather than in initializeAllView so they exist before init
     * runs.
     */
    private val ivDownArrowBrand = MaterialTextView(ctx)
    private val ivDownArrowType = MaterialTextView(ctx)
    private val ivDownArrowName = MaterialTextView(ctx)
    /**
     * Model field; it shows the fixed model for non-USB printers and takes typed input for USB
     * brands that have no model list.
     */
    private lateinit var tvModel: MPIconTextField
    private lateinit var tvNetworkType: MaterialTextView
    private lateinit var tvMacAddress: MaterialTextView
    private lateinit var tvEnableDrawer: MaterialTextView
    private lateinit var tvEnableSecDrawer: MaterialTextView
    private lateinit var btnAddGroup: MaterialButton
    /**
     * Printer type choice; its row number decides the timeouts in validateFields.
     */
    private lateinit var spPrinterType: AppCompatSpinner
    /**
     * USB model choice; it stays hidden until selectUSBModel finds a brand with its own model
     * list.
     */
    private lateinit var spUSBPrinterModel: AppCompatSpinner
    /**
     * Nullable, but initializeAllView always assigns it before designActivityView and
     * setUpSpinners read it.
     */
    private var spPrinterBrand: AppCompatSpinner? = null
    private lateinit var spGroupName: AppCompatSpinner
    private lateinit var switchDrawer: MPSwitchCommon
    private lateinit var switchSecDrawer: MPSwitchCommon
    private lateinit var scrollView: ScrollView
    private lateinit var contentView: MPBaseView
    /**
     * Spinner rows for groups: row 0 is a placeholder, so row n corresponds to printersGroup[n -
     * 1].
     */
    private val groupList = ArrayList<String>()
    /**
     * Group objects in the same order as groupList minus its placeholder; the group listener and
     * addGroup both depend on this offset of one.
     */
    private val printersGroup = ArrayList<CBPeripheralGroup>()

    // State
    private var groupID = ""
    /**
     * Backing lists for the type, brand and USB model spinners; validateFields reads the chosen
     * row's text from them by index.
     */
    private val printerTypeList = ArrayList<String>()
    private val printerBrandList = ArrayList<String>()
    private val printerUSBModelList = ArrayList<String>()
    /**
     * Border width shared by every bordered spinner and info row.
     */
    private val border = MPUtility.kDefaultBorderWidth()

    /**
     * Root container holding the top bar and the scroll view; it is the only direct child of the
     * card.
     */
    private val contentViewMain = MPBaseView(ctx)

    /**
     * Vendor id used both to find an attached device in saveLyntekUsbIdentity and as the LYNTEK
     * entry in knownPrinters, so the two stay in step.
     */
    private val lyntekUsbVendorId = 0x0FE6

    /**
     * Property initializers run in declaration order, so every field declared above this block is
     * ready when setup starts, while knownPrinters below is initialized only after setup returns;
     * setup never touches it.
     */
    init {
        initializeAllView()
    }

    /**
     * Builds the tree card > contentViewMain > (top bar, scroll view > contentView > all fields)
     * and then styles it; sizes and positions are left to setFrameOfActivityView.
     */
    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, listenersTopBar).also { contentViewMain.addView(it) }

        contentView = MPBaseView(ctx)
        scrollView = ScrollView(ctx).apply {
            addView(contentView)
        }

        txtPrinterName = MPIconTextField(ctx).also { contentView.addView(it) }
        txtDrawerName = MPIconTextField(ctx).also { contentView.addView(it) }
        txtSecDrawerName = MPIconTextField(ctx).also { contentView.addView(it) }
        tvModel = MPIconTextField(ctx).also { contentView.addView(it) }
        tvNetworkType = MaterialTextView(ctx).also { contentView.addView(it) }
        tvMacAddress = MaterialTextView(ctx).also { contentView.addView(it) }
        btnAddGroup = MaterialButton(ctx).also { contentView.addView(it) }
        tvEnableDrawer = MaterialTextView(ctx).also { contentView.addView(it) }
        tvEnableSecDrawer = MaterialTextView(ctx).also { contentView.addView(it) }
        switchDrawer = MPSwitchCommon(ctx).also { contentView.addView(it) }
        switchSecDrawer = MPSwitchCommon(ctx).also { contentView.addView(it) }
        spGroupName = AppCompatSpinner(ctx).also { contentView.addView(it) }
        // Each arrow is added after its spinner because later children draw on top; added earlier,
        // the spinner's background would cover the arrow.
        contentView.addView(ivDownArrowName)
        spPrinterType = AppCompatSpinner(ctx).also { contentView.addView(it) }
        spUSBPrinterModel = AppCompatSpinner(ctx).also { contentView.addView(it) }
        contentView.addView(ivDownArrowType)
        spPrinterBrand = AppCompatSpinner(ctx).also { contentView.addView(it) }
        contentView.addView(ivDownArrowBrand)

        // Lets contentView stretch to the viewport height when its rows are shorter than the
        // visible area.
        scrollView.isFillViewport = true
        contentViewMain.addView(scrollView)
        addView(contentViewMain)
        // Styling needs every view above to exist, and it also fills the spinners through
        // setUpSpinners.
        designActivityView()

        contentViewMain.setBackgroundColor(MPTheme.whiteColor)
        setCardBackgroundColor(MPTheme.whiteColor)
        radius = MPUtility.dialogCornerRadius

    }

    /**
     * Applies text, fonts, borders, input limits and initial visibility, hides rows that do not
     * apply to this peripheral's network type or brand, wires the drawer switch and add-group
     * button, and finally fills the spinners.
     */
    private fun designActivityView() {
        contentView.setBackgroundColor(MPTheme.whiteColor)
        vwTopBar.setTitleForHeader(ctx.getString(R.string.add_printer), localizedString(R.string.add))
        txtPrinterName.setPlaceholderText(ctx.getString(R.string.name)+"*")

        txtDrawerName.setPlaceholderText(localizedString(R.string.drawer_name))
        txtDrawerName.setTextSize(R.dimen._7ssp)
        txtDrawerName.textInputLayout.isErrorEnabled = true
        // Caps the drawer name at 50 characters; the printer name and model fields below get the
        // same limit.
        txtDrawerName.editText.filters = arrayOf(InputFilter.LengthFilter(50))
        txtDrawerName.setTextInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
        txtDrawerName.setText(localizedString(R.string.untitled))

        txtSecDrawerName.setPlaceholderText(localizedString(R.string.secondary_drawer_name))
        txtSecDrawerName.setTextSize(R.dimen._7ssp)
        txtSecDrawerName.textInputLayout.isErrorEnabled = true
        txtSecDrawerName.editText.filters = arrayOf(InputFilter.LengthFilter(50))
        txtSecDrawerName.setTextInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
        txtSecDrawerName.setText(localizedString(R.string.untitled))

        txtPrinterName.setTextSize(R.dimen._7ssp)
        tvModel.setTextSize(R.dimen._7ssp)
        tvModel.setPlaceholderText(ctx.getString(R.string.model))
        // For non-USB printers the model comes from the peripheral and is shown read-only; for USB
        // the field stays editable until a brand with a model list is chosen.
        if (cbPeripheral.networkType != NetworkType.USB.rawValue) {
            tvModel.setText(localizedString(R.string.model) + ": " + cbPeripheral.model)
            tvModel.editText.isEnabled = false
        }
        switchDrawer.setShowIndicator(false)
        switchSecDrawer.setShowIndicator(false)
        // Showing or hiding the second drawer name moves every row beneath it, so the whole layout
        // is recomputed at once.
        switchSecDrawer.setCheckedChangeListener { _, isChecked ->
            txtSecDrawerName.visibility = if (isChecked) View.VISIBLE else View.GONE
            setFrameOfActivityView()
        }
        // The second drawer name starts hidden unless the peripheral's brand equals the EPSON raw
        // value.
        if (cbPeripheral.brand != MPPrinterType.EPSON.rawValue) hide(txtSecDrawerName)
        txtPrinterName.textInputLayout.isErrorEnabled = true
        txtPrinterName.editText.filters = arrayOf(InputFilter.LengthFilter(50))
        tvModel.editText.filters = arrayOf(InputFilter.LengthFilter(50))
        txtPrinterName.setTextInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
        tvModel.setTextInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)

        tvNetworkType.setCustomTextSize(R.dimen._7ssp)
        tvNetworkType.setTextColor(MPTheme.darkColor)
        tvNetworkType.setTypeface(MPTheme.regularFont)
        tvNetworkType.setPadding(MPUtility.kDefaultMediumPadding(), 0, MPUtility.kDefaultMediumPadding(), 0)
        // Shows the network type string exactly as stored on the peripheral.
        tvNetworkType.setText(localizedString(R.string.network_type) + ": " + cbPeripheral.networkType)
        tvNetworkType.gravity = Gravity.CENTER_VERTICAL

        tvMacAddress.setCustomTextSize(R.dimen._7ssp)
        tvMacAddress.setTextColor(MPTheme.darkColor)
        tvMacAddress.setTypeface(MPTheme.regularFont)
        tvMacAddress.setPadding(MPUtility.kDefaultMediumPadding(), 0, MPUtility.kDefaultMediumPadding(), 0)
        tvMacAddress.setText(localizedString(R.string.ip_address) + ": " + cbPeripheral.ip)
        tvMacAddress.gravity = Gravity.CENTER_VERTICAL
        // USB printers have no IP row; setFrameOfActivityView checks this visibility and closes
        // the gap.
        if (cbPeripheral.networkType == NetworkType.USB.rawValue) hide(tvMacAddress)

        tvEnableDrawer.setCustomTextSize(R.dimen._7ssp)
        tvEnableDrawer.setTextColor(MPTheme.darkColor)
        tvEnableDrawer.setTypeface(MPTheme.regularFont)
        tvEnableDrawer.setText(localizedString(R.string.has_cash_drawer) + ":")
        tvEnableDrawer.gravity = Gravity.CENTER_VERTICAL
        tvEnableDrawer.setPadding(
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding()
        )

        tvEnableSecDrawer.setCustomTextSize(R.dimen._7ssp)
        tvEnableSecDrawer.setTextColor(MPTheme.darkColor)
        tvEnableSecDrawer.setTypeface(MPTheme.regularFont)
        tvEnableSecDrawer.setText(localizedString(R.string.has_second_cash_drawer) + ":")
        tvEnableSecDrawer.gravity = Gravity.CENTER_VERTICAL
        tvEnableSecDrawer.setPadding(
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding()
        )

        ivDownArrowName.typeface = MPTheme.fontIcon
        ivDownArrowName.setCustomTextSize(R.dimen._10ssp)
        ivDownArrowName.setTextColor(MPTheme.darkGrayColor2)
        ivDownArrowName.setText(localizedString(R.string.icon_arrow_down))

        ivDownArrowBrand.typeface = MPTheme.fontIcon
        ivDownArrowBrand.setCustomTextSize(R.dimen._8ssp)
        ivDownArrowBrand.setTextColor(MPTheme.darkGrayColor2)
        ivDownArrowBrand.setText(localizedString(R.string.icon_arrow_down))

        ivDownArrowType.typeface = MPTheme.fontIcon
        ivDownArrowType.setCustomTextSize(R.dimen._8ssp)
        ivDownArrowType.setTextColor(MPTheme.darkGrayColor2)
        ivDownArrowType.setText(localizedString(R.string.icon_arrow_down))

        // One corner radius is shared by all bordered rows so they match.
        val radius = customSizeDimens(R.dimen._2sdp)
        spGroupName.addBorderWithBg(
            MPTheme.darkGrayColor2, MPTheme.whiteColor, border, border, border, border, radius
        )
        spPrinterBrand?.addBorderWithBg(
            MPTheme.darkGrayColor2, MPTheme.whiteColor, border, border, border, border, radius
        )
        spPrinterType.addBorderWithBg(
            MPTheme.darkGrayColor2, MPTheme.whiteColor, border, border, border, border, radius
        )
        spUSBPrinterModel.addBorderWithBg(
            MPTheme.darkGrayColor2, MPTheme.whiteColor, border, border, border, border, radius
        )
        // Hidden at start; selectUSBModel shows it, and setFrameOfActivityView then puts it in the
        // model row instead of tvModel.
        hide(spUSBPrinterModel)
        tvNetworkType.addBorderWithBg(
            MPTheme.darkGrayColor2, MPTheme.whiteColor, border, border, border, border, radius
        )
        tvMacAddress.addBorderWithBg(
            MPTheme.darkGrayColor2, MPTheme.whiteColor, border, border, border, border, radius
        )
        tvEnableDrawer.addBorderWithBg(
            MPTheme.darkGrayColor2, MPTheme.whiteColor, border, border, border, border, radius
        )
        tvEnableSecDrawer.addBorderWithBg(
            MPTheme.darkGrayColor2, MPTheme.whiteColor, border, border, border, border, radius
        )

        btnAddGroup.backgroundTintList = ColorStateList.valueOf(MPTheme.primaryColor)
        btnAddGroup.setCustomTextSize(R.dimen._10ssp)
        // Zero insets make the button fill the full height it is given, matching the group spinner
        // beside it.
        btnAddGroup.insetTop = 0
        btnAddGroup.insetBottom = 0
        btnAddGroup.setTextColor(MPTheme.whiteColor)
        btnAddGroup.setTypeface(MPTheme.fontIcon)
        btnAddGroup.setPadding(MPUtility.kDefaultMediumPadding(), 0, MPUtility.kDefaultMediumPadding(), 0)
        // The icon font turns this resource string into a plus glyph.
        btnAddGroup.setText(resources.getString(R.string.icon_plus))
        btnAddGroup.gravity = Gravity.CENTER

        contentView.setPadding(
            0, 0, 0, MPUtility.kDefaultInternalSmallPadding()
        )

        isFocusable = true
        isFocusableInTouchMode = true
        // The dialog only forwards the click; the group list itself changes through updateGroups
        // or addGroup.
        btnAddGroup.setOnClickListener {
            listeners.onAddGroupClick()
        }

        // Runs last because its listeners and selectUSBModel act on views styled above.
        setUpSpinners()
    }

    /**
     * Places every child by absolute x/y in pixels. It reads the card's own layoutParams, so the
     * host must set them with explicit pixel sizes before the first call; the switch listener and
     * selectUSBModel call it again after visibility changes.
     */
    fun setFrameOfActivityView() {
        // The card size set by the host is the only input; every row width is derived from it.
        val screenWidth = this.layoutParams.width
        val screenHeight = this.layoutParams.height
        contentViewMain.layoutParams = MPUtility.getFrameLayoutParam(0, 0, screenWidth, screenHeight)
        // TOPBAR
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            0,
            screenWidth,
            vwTopBar.requiredHeight
        )
        vwTopBar.setFrameOfView()
        // SCROLLVIEW
        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            vwTopBar.requiredHeight,
            screenWidth,
            screenHeight - vwTopBar.requiredHeight
        )
        // CONTENT VIEW
        contentView.layoutParams = MPUtility.getFrameLayoutParam(
            0,
            0,
            screenWidth,
            screenHeight - vwTopBar.requiredHeight
        )

        // Both drawer name fields are measured up front because their measuredHeight is used below
        // without a fresh measure.
        txtDrawerName.measure(0, 0)
        txtSecDrawerName.measure(0, 0)

        var yPos = MPUtility.kDefaultMediumPadding()
        var xPos = MPUtility.kDefaultMediumPadding()
        // Full row width inside side padding; with a width of 1000 and a medium padding of 20 this
        // is 960.
        val txtPrinterNameWidth = screenWidth - MPUtility.kDefaultMediumPadding() * 2
        // PRINTER NAME
        txtPrinterName.measure(0, 0)
        txtPrinterName.layoutParams = MPUtility.getConstraintLayoutParam(
            xPos,
            yPos,
            txtPrinterNameWidth,
            txtPrinterName.measuredHeight
        )
        txtPrinterName.setFrameOfView()
        // Height shared by spinners, the button and info rows: the name field's measured height
        // minus one medium padding, e.g. 120 - 20 = 100.
        val commonViewHeight = txtPrinterName.measuredHeight - MPUtility.kDefaultMediumPadding()
        // GROUP NAME
        yPos += txtPrinterName.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        // The group spinner takes 80% of the row; with 960 that is 768 pixels.
        spGroupName.layoutParams = MPUtility.getConstraintLayoutParam(
            xPos,
            yPos,
            (txtPrinterNameWidth * .8).roundToInt(),
            commonViewHeight
        )
        ivDownArrowName.measure(0, 0)
        // Puts the arrow inside the spinner's right edge, one medium padding in from it.
        ivDownArrowName.layoutParams = MPUtility.getConstraintLayoutParam(
            xPos + ((txtPrinterNameWidth * .8).roundToInt()) - ivDownArrowName.measuredWidth - MPUtility.kDefaultMediumPadding(),
            yPos + MPUtility.centerOrigin(commonViewHeight, ivDownArrowName.measuredHeight),
            ivDownArrowName.measuredWidth,
            ivDownArrowName.measuredHeight
        )
        // Starts the add button just after the spinner: 20 + 768 + 10 = 798 with a small padding
        // of 10.
        xPos = MPUtility.kDefaultMediumPadding() + ((txtPrinterNameWidth * .8).roundToInt()) + MPUtility.kDefaultInternalSmallPadding()
        // ADD GROUP BUTTON
        btnAddGroup.measure(0, 0)
        // Width is 20% of the row minus the gap: 192 - 10 = 182, so the button ends at 798 + 182 =
        // 980, one padding inside the 1000 edge.
        btnAddGroup.layoutParams = MPUtility.getConstraintLayoutParam(
            xPos,
            yPos,
            (txtPrinterNameWidth * .2).roundToInt() - MPUtility.kDefaultInternalSmallPadding(),
            commonViewHeight
        )
        // BRAND TYPE
        xPos = MPUtility.kDefaultMediumPadding()
        yPos += MPUtility.kDefaultMediumPadding() + commonViewHeight
        // For USB the brand row sits above the model row, because the brand decides which model
        // input is shown.
        if (cbPeripheral.networkType == NetworkType.USB.rawValue) {
            spPrinterBrand?.layoutParams = MPUtility.getConstraintLayoutParam(
                xPos,
                yPos,
                txtPrinterNameWidth,
                commonViewHeight
            )
            ivDownArrowBrand.measure(0, 0)
            ivDownArrowBrand.layoutParams = MPUtility.getConstraintLayoutParam(
                screenWidth - ivDownArrowBrand.measuredWidth - MPUtility.kDefaultMediumPadding() * 2,
                yPos + MPUtility.centerOrigin(commonViewHeight, ivDownArrowBrand.measuredHeight),
                ivDownArrowBrand.measuredWidth,
                ivDownArrowBrand.measuredHeight
            )
            yPos += MPUtility.kDefaultMediumPadding() + commonViewHeight
        }
        // Exactly one of the model spinner or the model text field fills this row, chosen by the
        // spinner's visibility.
        if (spUSBPrinterModel.visibility == View.VISIBLE) {
            spUSBPrinterModel.layoutParams = MPUtility.getConstraintLayoutParam(
                xPos,
                yPos,
                txtPrinterNameWidth,
                commonViewHeight
            )
        } else {
            tvModel.measure(0, 0)
            tvModel.layoutParams = MPUtility.getConstraintLayoutParam(
                xPos,
                yPos,
                txtPrinterNameWidth,
                tvModel.measuredHeight
            )
            tvModel.setFrameOfView()
        }
        // ENABLE DRAWER
        yPos += MPUtility.kDefaultMediumPadding() + commonViewHeight
        // Each block below starts again from the left padding.
        xPos = MPUtility.kDefaultMediumPadding()
        switchDrawer.measure(0, 0)
        // Right-aligns the switch, inset by a medium plus a small padding.
        switchDrawer.layoutParams = MPUtility.getConstraintLayoutParam(
            screenWidth - switchDrawer.measuredWidth - MPUtility.kDefaultMediumPadding() - MPUtility.kDefaultInternalSmallPadding(),
            yPos,
            switchDrawer.measuredWidth,
            switchDrawer.measuredHeight
        )
        tvEnableDrawer.measure(0, 0)
        // The label spans the whole row and is vertically aligned to the switch; the switch was
        // added later, so it draws on top of the label's right end.
        tvEnableDrawer.layoutParams = MPUtility.getConstraintLayoutParam(
            xPos,
            MPUtility.centerOriginByViewV(switchDrawer, tvEnableDrawer),
            screenWidth - MPUtility.kDefaultMediumPadding() * 2,
            tvEnableDrawer.measuredHeight
        )
        // 1st CASH DRAWER NAME
        yPos += switchDrawer.measuredHeight + MPUtility.kDefaultMediumPadding() + MPUtility.kDefaultInternalSmallPadding()
        // Uses the height measured at the top of this method.
        txtDrawerName.layoutParams = MPUtility.getConstraintLayoutParam(
            xPos, yPos, txtPrinterNameWidth, txtDrawerName.measuredHeight
        )
        txtDrawerName.setFrameOfView()
        // 2nd CASH DRAWER NAME
        yPos += txtDrawerName.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        // The second drawer switch and its name field take rows only while the label is visible.
        if (tvEnableSecDrawer.visibility == View.VISIBLE) {
            switchSecDrawer.measure(0, 0)
            switchSecDrawer.layoutParams = MPUtility.getConstraintLayoutParam(
                screenWidth - switchSecDrawer.measuredWidth - MPUtility.kDefaultMediumPadding() - MPUtility.kDefaultInternalSmallPadding(),
                yPos,
                switchSecDrawer.measuredWidth,
                switchSecDrawer.measuredHeight
            )
            tvEnableSecDrawer.measure(0, 0)
            tvEnableSecDrawer.layoutParams = MPUtility.getConstraintLayoutParam(
                xPos,
                MPUtility.centerOriginByViewV(switchSecDrawer, tvEnableDrawer),
                screenWidth - MPUtility.kDefaultMediumPadding() * 2,
                tvEnableSecDrawer.measuredHeight
            )
            // yPos advances past the second switch whether or not the name field below is shown.
            yPos += switchSecDrawer.measuredHeight + MPUtility.kDefaultMediumPadding() + MPUtility.kDefaultInternalSmallPadding()
            // The name field's row is added only while switchSecDrawer keeps it visible.
            if (txtSecDrawerName.visibility == View.VISIBLE) {
                txtSecDrawerName.layoutParams = MPUtility.getConstraintLayoutParam(
                    xPos, yPos, txtPrinterNameWidth, txtSecDrawerName.measuredHeight
                )
                txtSecDrawerName.setFrameOfView()
                yPos += txtSecDrawerName.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
            }
        }
        // NETWORK TYPE
        tvNetworkType.measure(0, 0)
        // Read-only network type row, same height as the spinner rows.
        tvNetworkType.layoutParams = MPUtility.getConstraintLayoutParam(
            xPos, yPos, txtPrinterNameWidth, commonViewHeight
        )
        // IP ADDRESS
        yPos += MPUtility.kDefaultMediumPadding() + commonViewHeight
        // The IP row only takes space when visible, so USB layouts close the gap.
        if (tvMacAddress.visibility == View.VISIBLE) {
            tvMacAddress.measure(0, 0)
            tvMacAddress.layoutParams = MPUtility.getConstraintLayoutParam(
                xPos, yPos, txtPrinterNameWidth, commonViewHeight
            )
            yPos += MPUtility.kDefaultMediumPadding() + commonViewHeight
        }
        // PRINTER TYPE
        spPrinterType.layoutParams = MPUtility.getConstraintLayoutParam(
            xPos, yPos, txtPrinterNameWidth, commonViewHeight
        )
        // Arrow for the type spinner, placed one medium padding in from the content's right edge.
        ivDownArrowType.measure(0, 0)
        ivDownArrowType.layoutParams = MPUtility.getConstraintLayoutParam(
            screenWidth - ivDownArrowType.measuredWidth - MPUtility.kDefaultMediumPadding() * 2,
            yPos + MPUtility.centerOrigin(commonViewHeight, ivDownArrowType.measuredHeight),
            ivDownArrowType.measuredWidth,
            ivDownArrowType.measuredHeight
        )
        // BRAND TYPE
        yPos += MPUtility.kDefaultMediumPadding() + commonViewHeight
        // For non-USB printers the brand row goes last, below the type row; USB already placed it
        // near the top.
        if (cbPeripheral.networkType != NetworkType.USB.rawValue) {
            spPrinterBrand?.layoutParams = MPUtility.getConstraintLayoutParam(
                xPos,
                yPos,
                txtPrinterNameWidth,
                commonViewHeight
            )

            ivDownArrowBrand.measure(0, 0)
            ivDownArrowBrand.layoutParams = MPUtility.getConstraintLayoutParam(
                screenWidth - ivDownArrowBrand.measuredWidth - MPUtility.kDefaultMediumPadding() * 2,
                yPos + MPUtility.centerOrigin(commonViewHeight, ivDownArrowBrand.measuredHeight),
                ivDownArrowBrand.measuredWidth,
                ivDownArrowBrand.measuredHeight
            )
        }
    }


    /**
     * Checks inputs in a fixed order and stops at the first failure with a message; only when all
     * pass does it write the fields into cbPeripheral and call onSaveNewPeripheral. For USB the
     * order is group, brand, model, then type; otherwise group, type, then brand.
     */
    fun validateFields() {
        // Only the printer name uses an inline error; later checks use toasts and leave this error
        // cleared.
        if (txtPrinterName.getText().isEmpty()) {
            txtPrinterName.textInputLayout.error = localizedString(R.string.please_enter_printer_name)
            txtPrinterName.textInputLayout.requestFocus()
            return
        } else {
            txtPrinterName.textInputLayout.error = null
        }

        // selectedItem is compared to 0 and parsed as a row number throughout, so 0 means the
        // placeholder row is still chosen.
        if (spGroupName.selectedItem == 0) {
            QMessage.showToast(localizedString(R.string.please_select_printer_group))
            return
        } else if (cbPeripheral.networkType != NetworkType.USB.rawValue && spPrinterType.selectedItem == 0) {
            QMessage.showToast(localizedString(R.string.please_select_printer_type))
            return
        } else if ((spPrinterBrand?.selectedItem == 0)) {
            QMessage.showToast(localizedString(R.string.please_select_printer_brand))
            return
        } else if (cbPeripheral.networkType == NetworkType.USB.rawValue) {
            // For USB the model comes from the model spinner when it is shown, otherwise from the
            // typed text.
            if (spUSBPrinterModel.visibility == View.VISIBLE) {
                if (spUSBPrinterModel.selectedItem == 0) {
                    QMessage.showToast(ctx.getString(R.string.please_select_printer_model))
                    return
                } else {
                    // The chosen row's text is upper-cased and becomes the peripheral's model.
                    val brandAttributes = printerUSBModelList[spUSBPrinterModel.selectedItem.toString().toInt()]
                    cbPeripheral.model = brandAttributes.toUpper()
                }
            } else {
                if (tvModel.getText().isEmpty()) {
                    QMessage.showToast(localizedString(R.string.please_enter_printer_model))
                    return
                } else {
                    // Typed model text is stored as entered, without case changes.
                    cbPeripheral.model = tvModel.getText()
                }
            }
            if (spPrinterType.selectedItem == 0) {
                QMessage.showToast(ctx.getString(R.string.please_select_printer_type))
                return
            }
        }
        // set timeout
        val sendTimeout: Int =
            if (spPrinterType.selectedItem == 2) 60 * 1000 else 30 * 1000
        // Type row 2 gets longer timeouts: 60000 ms send and 20000 ms connect; every other row
        // gets 30000 ms and 3000 ms.
        val connectTimeout: Int = if (spPrinterType.selectedItem == 2) 20 * 1000 else 3 * 1000
        var brand = ""
        // Brand stays empty only when the placeholder row is chosen, which the check above has
        // already rejected.
        if (spPrinterBrand?.selectedItem != 0) {
            val brandAttributes = printerBrandList[spPrinterBrand!!.selectedItem.toString().toInt()]
            // The partner label is saved under the LYNTEK brand, so that printer is stored and
            // handled as LYNTEK.
            brand = if (brandAttributes.equals(localizedString(R.string.ca_printer), true)) {
                MPPrinterType.LYNTEK.rawValue.toUpper()
            } else {
                brandAttributes.toUpper()
            }
        }
        var type = ""
        // The type is stored as the row's text unchanged, which setUpSpinners later matches
        // case-insensitively to preselect it.
        if (spPrinterType.selectedItem != 0) {
            val brandAttributes = printerTypeList[spPrinterType.selectedItem.toString().toInt()]
            type = brandAttributes
        }
        // Turning the second drawer off also clears its name, so no stale name is saved.
        if (switchSecDrawer.isChecked) {
            cbPeripheral.enableSecondDrawer = 1
            cbPeripheral.secondDrawerName = txtSecDrawerName.getText()
        } else {
            cbPeripheral.enableSecondDrawer = 0
            cbPeripheral.secondDrawerName = null
        }
        // Each successful call with a switch on makes a fresh drawer id; calling twice gives
        // different ids.
        if (switchDrawer.isChecked) cbPeripheral.cashDrawerID = MPUtility.getUniqueUuid()
        if (switchSecDrawer.isChecked) cbPeripheral.secondCashDrawerID = MPUtility.getUniqueUuid()
        cbPeripheral.brand = brand
        cbPeripheral.type = type
        cbPeripheral.sendTimeOut = sendTimeout
        // Retry count is fixed at 10 for every printer added here.
        cbPeripheral.retryCount = 10
        cbPeripheral.connectTimeout = connectTimeout
        cbPeripheral.enableDrawer = if (switchDrawer.isChecked) 1 else 0
        cbPeripheral.drawerName = txtDrawerName.getText()
        cbPeripheral.peripheralType = "printer"
        cbPeripheral.peripheralName = txtPrinterName.getText()
        // Set by the group spinner listener or by addGroup; the group check above ensures a real
        // row was chosen.
        cbPeripheral.groupID = groupID
        // Matches both the LYNTEK row and the partner label, since both were saved under the
        // LYNTEK brand above.
        if (cbPeripheral.networkType == NetworkType.USB.rawValue && brand.equals(MPPrinterType.LYNTEK.rawValue, true)) saveLyntekUsbIdentity()

        // The same cbPeripheral passed to the constructor is handed back, now filled in.
        listeners.onSaveNewPeripheral(cbPeripheral)
    }

    /**
     * Fills the four spinners and attaches their listeners, then preselects brand and type from
     * the peripheral. It appends to the lists, so it is meant to run once, from
     * designActivityView.
     */
    private fun setUpSpinners() {
        // Placeholder row 0; the group listener and validateFields treat row 0 as no choice.
        groupList.add("Select Group Name")
        this.spGroupName.adapter = MPSpinnerAdapter(ctx, groupList, spGroupName)
        this.spGroupName.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The placeholder shows in hint gray and a real group in dark text; the row's text
                // view is reached by casting the row view and its first child.
                if (position == 0) {
                    ((view as? MPBaseView)?.getChildAt(0) as? SpinnerView)?.getChildAt(0).let {
                        if (it is AppCompatTextView) it.setTextColor(MPTheme.hintGrayColor)
                    }
                } else {
                    // Row n maps to printersGroup[n - 1] because of the placeholder at row 0.
                    groupID = printersGroup[position - 1].groupID
                    ((view as? MPBaseView)?.getChildAt(0) as? SpinnerView)?.getChildAt(0).let {
                        if (it is AppCompatTextView) it.setTextColor(MPTheme.darkColor)
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}

        }
        // Type rows come from a string array; row 0 is treated as no choice by the listener and by
        // validation.
        printerTypeList.addAll(ctx.resources.getStringArray(R.array.printer_type))
        this.spPrinterType.adapter = MPSpinnerAdapter(ctx, printerTypeList, spPrinterType)
        this.spPrinterType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                ((view as? MPBaseView)?.getChildAt(0) as? SpinnerView)?.getChildAt(0).let {
                    if (it is AppCompatTextView) it.setTextColor(if (position == 0) MPTheme.hintGrayColor else MPTheme.darkColor)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // Starts with the EPSON USB models; selectUSBModel replaces the list when another brand is
        // chosen.
        printerUSBModelList.addAll(ctx.resources.getStringArray(R.array.printer_epson_usb_model))
        this.spUSBPrinterModel.adapter = MPSpinnerAdapter(ctx, printerUSBModelList, spUSBPrinterModel)
        this.spUSBPrinterModel.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                ((view as? MPBaseView)?.getChildAt(0) as? SpinnerView)?.getChildAt(0).let {
                    if (it is AppCompatTextView) it.setTextColor(if (position == 0) MPTheme.hintGrayColor else MPTheme.darkColor)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // USB peripherals get the USB brand array; otherwise the array with or without STAR
        // depends on whether MPPrinterManager lists STAR as available.
        if (cbPeripheral.networkType == NetworkType.USB.rawValue) {
            printerBrandList.addAll(ctx.resources.getStringArray(R.array.printer_usb_brand))
        } else {
            if (MPPrinterManager.availablePrinterBrands.contains(MPPrinterType.STAR)) {
                printerBrandList.addAll(ctx.resources.getStringArray(R.array.printer_brand))
            } else {
                printerBrandList.addAll(ctx.resources.getStringArray(R.array.printer_brand_without_star))
            }
        }

        // This partner gets an extra brand entry, placed right after LYNTEK when present
        val isPartnerCa = MPCacheManager.launchObj?.partnerID?.equals("1b284978-919a-4171-8142-d75bb28a9e4f", true) == true
        // Adds the partner label only for the matching partner id from the cached launch object.
        if (isPartnerCa) {
            // Case-insensitive search; -1 when no LYNTEK row exists.
            val lyntekIndex = printerBrandList.indexOfFirst { it.equals(MPPrinterType.LYNTEK.rawValue, true) }
            val caLabel = localizedString(R.string.ca_printer)
            // Skips the insert when a row with this label is already present.
            if (!printerBrandList.any { it.equals(caLabel, true) }) {
                if (lyntekIndex >= 0) {
                    // Inserts right after LYNTEK, e.g. LYNTEK at row 2 puts the label at row 3 and
                    // moves later brands down one.
                    printerBrandList.add(lyntekIndex + 1, caLabel)
                } else {
                    printerBrandList.add(caLabel)
                }
            }
        }

        this.spPrinterBrand?.adapter = MPSpinnerAdapter(ctx, printerBrandList, spPrinterBrand!!)
        this.spPrinterBrand?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                if (position == 0) {
                    ((view as? MPBaseView)?.getChildAt(0) as? SpinnerView)?.getChildAt(0).let {
                        if (it is AppCompatTextView) it.setTextColor(MPTheme.hintGrayColor)
                    }
                } else {
                    ((view as? MPBaseView)?.getChildAt(0) as? SpinnerView)?.getChildAt(0).let {
                        if (it is AppCompatTextView) it.setTextColor(MPTheme.darkColor)
                    }
                }

                // Runs on every brand change, including the first selection the spinner reports,
                // so the model input always matches the brand.
                selectUSBModel(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // Preselects an existing brand; an index above 0 skips both a miss (-1) and the
        // placeholder row.
        if (cbPeripheral.brand.isNotEmpty()) {
            val selectedBrandIndex = printerBrandList.indexOfFirst { it.equals(cbPeripheral.brand, true) }
            if (selectedBrandIndex > 0) this.spPrinterBrand?.setSelection(selectedBrandIndex)
        }
        // Same preselection for the type, matched case-insensitively against the row text.
        if (cbPeripheral.type.isNotEmpty()) {
            val selectedTypeIndex = printerTypeList.indexOfFirst { it.equals(cbPeripheral.type, true) }
            if (selectedTypeIndex > 0) this.spPrinterType.setSelection(selectedTypeIndex)
        }
    }

    /**
     * For USB only, swaps the model input to fit the chosen brand row, then recomputes the layout;
     * non-USB peripherals are left untouched.
     */
    private fun selectUSBModel(pos: Int) {
        if(cbPeripheral.networkType == NetworkType.USB.rawValue) {
            // pos comes from the brand spinner, so it indexes printerBrandList directly.
            val brand = printerBrandList[pos]
            // Each listed brand refills the model list in place, which keeps the instance handed
            // to the adapter in setUpSpinners, hides the text field and shows the model spinner.
            if (pos != 0 && brand.equals("epson", true)) {
                hide(tvModel)
                printerUSBModelList.clear()
                printerUSBModelList.addAll(ctx.resources.getStringArray(R.array.printer_epson_usb_model))
                show(spUSBPrinterModel)
                (spUSBPrinterModel.adapter as? MPSpinnerAdapter)?.notifyDataSetChanged()
                tvModel.editText.isEnabled = false
            } else if (pos != 0 && brand.equals("snbc", true)) {
                hide(tvModel)
                printerUSBModelList.clear()
                printerUSBModelList.addAll(ctx.resources.getStringArray(R.array.printer_snbc_usb_model))
                show(spUSBPrinterModel)
                (spUSBPrinterModel.adapter as? MPSpinnerAdapter)?.notifyDataSetChanged()
                tvModel.editText.isEnabled = false
            } else if (pos != 0 && brand.equals("zebra", true)) {
                hide(tvModel)
                printerUSBModelList.clear()
                printerUSBModelList.addAll(ctx.resources.getStringArray(R.array.printer_zebra_usb_model))
                show(spUSBPrinterModel)
                (spUSBPrinterModel.adapter as? MPSpinnerAdapter)?.notifyDataSetChanged()
                tvModel.editText.isEnabled = false
            } else if (pos != 0 && brand.equals("lyntek", true)) {
                hide(tvModel)
                printerUSBModelList.clear()
                printerUSBModelList.addAll(ctx.resources.getStringArray(R.array.printer_lyntek_usb_model))
                show(spUSBPrinterModel)
                (spUSBPrinterModel.adapter as? MPSpinnerAdapter)?.notifyDataSetChanged()
                tvModel.editText.isEnabled = false
            } else if (pos != 0 && brand.equals(localizedString(R.string.ca_printer), true)) {
                hide(tvModel)
                printerUSBModelList.clear()
                printerUSBModelList.addAll(ctx.resources.getStringArray(R.array.printer_ca_usb_model))
                show(spUSBPrinterModel)
                (spUSBPrinterModel.adapter as? MPSpinnerAdapter)?.notifyDataSetChanged()
                tvModel.editText.isEnabled = false
            } else {
                show(tvModel)
                hide(spUSBPrinterModel)
                tvModel.editText.isEnabled = true
            }
            // Showing or hiding the model spinner changes which view fills the model row.
            setFrameOfActivityView()
        }
    }

    /**
     * Appends the given group names after the placeholder and the matching group objects in the
     * same order; both lists must have the same length and order for the group listener's index to
     * be right. Calling it again appends rather than replaces.
     */
    fun updateGroups(list: List<String?>, printersGroup: ArrayList<CBPeripheralGroup>) {
        // Null names become empty rows so positions still line up with printersGroup.
        groupList.addAll(list.map { it ?: "" })
        this.printersGroup.addAll(printersGroup)
        (spGroupName.adapter as? MPSpinnerAdapter)?.notifyDataSetChanged()
        (spPrinterType.adapter as? MPSpinnerAdapter)?.notifyDataSetChanged()
        (spPrinterBrand?.adapter as? MPSpinnerAdapter)?.notifyDataSetChanged()
        (spUSBPrinterModel.adapter as? MPSpinnerAdapter)?.notifyDataSetChanged()
    }

    /**
     * Puts a newly created group at the top of the list and selects it.
     */
    fun addGroup(groupName: CBPeripheralGroup) {
        // Row 1 is right after the placeholder, so its printersGroup index is 0, matching the
        // insert below.
        groupList.add(1, groupName.groupName.formatName())
        // Keeps the offset of one between groupList and printersGroup.
        printersGroup.add(0, groupName)
        // Row 1 may already be the selected row, and then the spinner reports no change.
        groupID = groupName.groupID
        spGroupName.setSelection(1)
        (spGroupName.adapter as? MPSpinnerAdapter)?.notifyDataSetChanged()
    }

    /**
     * Finds the attached USB device for a LYNTEK printer and stores its vendor and product ids on
     * the peripheral; if nothing matches, the stored ids stay as they were.
     */
    private fun saveLyntekUsbIdentity() {
        try {
            // Any exception from the USB service or device list is caught below, so saving goes on
            // without the ids.
            val manager = ctx.getSystemService(Context.USB_SERVICE) as UsbManager
            val devices = manager.deviceList?.values?.toList() ?: emptyList()
            // Prefer the stored vendor/product pair, otherwise any attached LYNTEK device
            val selectedDevice = devices.firstOrNull {
                // A device counts as a match only when both stored ids are present and equal to
                // its own.
                cbPeripheral.usbVendorId != null &&
                    cbPeripheral.usbProductId != null &&
                    it.vendorId == cbPeripheral.usbVendorId &&
                    it.productId == cbPeripheral.usbProductId
            } ?: devices.firstOrNull {
                // Fallback: the first attached device with the LYNTEK vendor id.
                it.vendorId == lyntekUsbVendorId
            }

            // Ids are written only after a device is found, so a partial write cannot happen.
            selectedDevice?.let {
                cbPeripheral.usbVendorId = it.vendorId
                cbPeripheral.usbProductId = it.productId
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Chooses an attached USB device that matches the peripheral and returns its entry from
     * knownPrinters; it returns null when there are no devices, no known match or any exception.
     */
    private fun getSelectedUsbPrinterInfo(): UsbPrinterInfo? {
        return try {
            val manager = ctx.getSystemService(Context.USB_SERVICE) as UsbManager
            val devices = manager.deviceList?.values?.toList() ?: emptyList()
            // A device matches when its device name equals the stored ip or model, or its product
            // or manufacturer name equals the model.
            val selectedDevice = devices.firstOrNull {
                it.deviceName == cbPeripheral.ip ||
                    it.deviceName == cbPeripheral.model ||
                    it.productName == cbPeripheral.model ||
                    it.manufacturerName == cbPeripheral.model
            } ?: devices.firstOrNull()

            // Falls back to the first attached device; the result is null if findPrinter knows
            // neither its vendor nor product.
            selectedDevice?.let { findPrinter(it.vendorId, it.productId) }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Each entry pairs a vendor id with a brand and model label; all use -1 as the product id, so
     * any product of that vendor matches.
     */
    private val knownPrinters = listOf(
        UsbPrinterInfo(0x04b8, -1, "EPSON", "EPSON USB Printer"),
        UsbPrinterInfo(0x0A5F, -1, "ZEBRA", "ZEBRA USB Printer"),
        UsbPrinterInfo(lyntekUsbVendorId, -1, "LYNTEK", "LYNTEK USB Printer"),
        UsbPrinterInfo(0x154F, -1, "SNBC", "SNBC USB Printer")
    )

    /**
     * Plain value record for one known printer entry; equality compares all four fields.
     */
    data class UsbPrinterInfo(val vendorId: Int, val productId: Int, val brand: String, val model: String)

    // A productId of -1 matches any product of the vendor
    fun findPrinter(vendorId: Int, productId: Int): UsbPrinterInfo? {
        // The first entry in list order wins, e.g. vendor 0x0A5F with any product id returns the
        // ZEBRA entry.
        return knownPrinters.find { it.vendorId == vendorId && (it.productId == productId || it.productId == -1) }
    }

    /**
     * Builds a short label such as "VID=0x0FE6, PID=0x04D2" for vendor 4070 and product 1234.
     */
    fun getDebugName(vendorId: Int, productId: Int): String {
        return "VID=${vendorId.toHexId()}, PID=${productId.toHexId()}"
    }

    /**
     * Formats as upper-case hex padded to four digits: 1234 becomes "4d2", then "4D2", then
     * "0x04D2".
     */
    private fun Int.toHexId(): String {
        return "0x" + this.toString(16).uppercase().padStart(4, '0')
    }
}
