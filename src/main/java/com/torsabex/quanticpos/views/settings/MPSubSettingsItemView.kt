/*
 * Renders one settings row: a title, an optional description and one control chosen by the bound
 * setting's type and value type. That control is a switch, a checkmark, a tappable value box, a
 * dropdown box, or a selected-name label with an arrow. The constructor builds and styles every
 * child once. setDataForView then shows or hides children, wires their listeners and lays them out
 * by hand from the row's layout width, and only after that stores the item that the value box's
 * click handler reads. Edits go back through the weakly held SettingsListener as onSettingUpdate,
 * while non-CONFIG rows report onSettingButtonClicked on whole-row taps.
 */
package com.torsabex.quanticpos.views.settings

import android.content.Context
import android.text.InputType
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.ListPopupWindow
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonadapters.AdapterPopup
import com.torsabex.quanticpos.commonui.MPCheckMarkView
import com.torsabex.quanticpos.commonui.MPCheckMarkViewListner
import com.torsabex.quanticpos.commonui.MPSwitchCommon
import com.torsabex.quanticpos.dialogs.configmodulebased.MPConfigModuleDM
import com.torsabex.quanticpos.helpers.MPConfigValueType
import com.torsabex.quanticpos.helpers.MPSettingType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.addSimpleBorder
import com.torsabex.quanticpos.helpers.addSimpleBorderWithRadius
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.getOnlyNumericDigits
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.managers.MPBatchCloseManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPServiceAreaManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.datamodels.MPSettingsConfigDM
import com.torsabex.quanticpos.utils.MPTheme
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

/**
 * The row must already have layoutParams with a concrete pixel width before setDataForView runs,
 * because setFrameOfActivityView reads layoutParams.width directly for every position it computes.
 */
class MPSubSettingsItemView(val ctx: Context, val listener: SettingsListener) : MPBaseView(ctx) {

    //======================================================================================================================================
    //region Variables =====================================================================================================================
    //======================================================================================================================================

    private val listenerRef = WeakReference(listener)

    /**
     * Every child is created in initializeAllView, which init calls, so these are all assigned
     * before any other method can run.
     */
    private lateinit var tvTitle: AppCompatTextView
    private lateinit var tvDesc: AppCompatTextView
    private lateinit var tvInput: AppCompatTextView
    private lateinit var cbOption: MPCheckMarkView
    private lateinit var switchButton: MPSwitchCommon
    private lateinit var tvSelected: AppCompatTextView
    private lateinit var ivRightIcon: AppCompatTextView
    private lateinit var spRole: AppCompatTextView

    /**
     * Stays null until setDataForView finishes, so a tap on the value box before binding matches
     * no branch in its handler and does nothing.
     */
    private var itemDM: MPSettingsConfigDM? = null

    //endregion ============================================================================================================================

    //======================================================================================================================================
    //region Constructor ===================================================================================================================
    //======================================================================================================================================

    init {
        // Children are added in this order, so where their frames overlap, later ones draw above
        // earlier ones.
        initializeAllView()
    }

    //endregion ============================================================================================================================

    //======================================================================================================================================
    //region Custom Methods ================================================================================================================
    //======================================================================================================================================

    private fun initializeAllView() {
        tvTitle = AppCompatTextView(ctx)
        addView(tvTitle)

        tvDesc = AppCompatTextView(ctx)
        addView(tvDesc)

        tvInput = AppCompatTextView(ctx)
        addView(tvInput)

        tvSelected = AppCompatTextView(ctx)
        addView(tvSelected)

        ivRightIcon = AppCompatTextView(ctx)
        addView(ivRightIcon)

        switchButton = MPSwitchCommon(ctx)
        addView(switchButton)

        cbOption = MPCheckMarkView(ctx)
        addView(cbOption)

        spRole = AppCompatTextView(ctx)
        addView(spRole)

        // Styling runs straight after creation so that every child has its fonts, colours and
        // borders before any data is bound.
        designActivityView()
    }

    fun designActivityView() {
        tvTitle.setCustomTextSize(R.dimen._7ssp)
        tvTitle.setTextColor(MPTheme.darkColor)
        tvTitle.typeface = MPTheme.regularFont

        tvDesc.setCustomTextSize(R.dimen._6ssp)
        tvDesc.setTextColor(MPTheme.grayColor)
        tvDesc.typeface = MPTheme.regularFont

        tvSelected.setCustomTextSize(R.dimen._7ssp)
        tvSelected.setTextColor(MPTheme.primaryColor)
        tvSelected.typeface = MPTheme.regularFont

        ivRightIcon.setCustomTextSize(R.dimen._10ssp)
        ivRightIcon.setTextColor(MPTheme.grayColor)
        ivRightIcon.typeface = MPTheme.fontIcon
        ivRightIcon.text = ctx.getString(R.string.icon_arrow_right)

        tvInput.setCustomTextSize(R.dimen._7ssp)
        tvInput.setTextColor(MPTheme.darkColor)
        tvInput.typeface = MPTheme.regularFont
        tvInput.gravity = Gravity.CENTER
        tvInput.setPadding(MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultInternalSmallPadding())

        spRole.setCustomTextSize(R.dimen._7ssp)
        spRole.setTextColor(MPTheme.darkColor)
        spRole.typeface = MPTheme.regularFont
        spRole.gravity = Gravity.CENTER
        spRole.setPadding(MPUtility.kDefaultInternalSmallPadding(), 0, MPUtility.kDefaultInternalSmallPadding(), 0)

        // Kept for the row's border, which is added at the end of this method.
        val defaultBorderWidth = MPUtility.kDefaultBorderWidth()

        tvInput.addSimpleBorderWithRadius(MPTheme.borderGrayColor, MPTheme.whiteColor, MPUtility.kDefaultBorderWidth(), customSizeDimens(R.dimen._3sdp))
        spRole.addSimpleBorderWithRadius(MPTheme.borderGrayColor, MPTheme.whiteColor, MPUtility.kDefaultBorderWidth(), customSizeDimens(R.dimen._3sdp))

        cbOption.setCheckBoxTextSize(R.dimen._7ssp)
        cbOption.setCheckBoxSize(R.dimen._10ssp)
        cbOption.setCheckBoxColor(MPTheme.primaryColor)
        cbOption.setCheckmarkTextColor(MPTheme.primaryColor)

        setPadding(0, 0, 0, MPUtility.kDefaultInternalSmallPadding())

        // One handler serves every value-box row and branches on itemDM at tap time, so it follows
        // whichever item was bound last. The type checks come first, so a SERVICE_AREA_BASED or
        // TERMINAL_BASED row opens its module dialog whatever its valueType is.
        tvInput.setOnClickListener {

            if (itemDM?.type == MPSettingType.SERVICE_AREA_BASED) {
                showServiceAreas()
            } else if (itemDM?.type == MPSettingType.TERMINAL_BASED) {
                showAllTerminals()
            } else if (itemDM?.type == MPSettingType.EMP_BASED) {
                // EMP_BASED rows ignore taps on the value box.
                return@setOnClickListener
            } else if (itemDM?.valueType == MPConfigValueType.TIMEPICKER.rawValue) {
                // The picked time is shown in the box and the callback's second value is what gets
                // reported. The batch close calendar is refreshed after the listener call.
                MPDialogManager.showTimePicker { time, value, _ ->
                    tvInput.text = time
                    listenerRef.get()?.onSettingUpdate(itemDM!!, value)
                    MPBatchCloseManager.setBatchCloseCalendar()
                }
            } else if (itemDM?.valueType == MPConfigValueType.COLORCODE.rawValue) {
                // The dialog opens seeded with the current value when it is a String and with null
                // otherwise. The chosen code is shown in its own colour and reported unchanged.
                MPDialogManager.showColorPickedDialog(itemDM?.value as? String) {
                    tvInput.text = it
                    tvInput.setTextColor(MPTheme.getParsedColor(it))
                    listenerRef.get()?.onSettingUpdate(itemDM!!, it)
                }
            } else if (itemDM?.valueType == MPConfigValueType.TEXT.rawValue || itemDM?.valueType == MPConfigValueType.NUMBER.rawValue || itemDM?.valueType == MPConfigValueType.LARGERTEXT.rawValue) {
                // Only the reportStartTime key gets a numeric keyboard; every other key, including
                // NUMBER-typed settings, uses plain text input.
                val inputType = if (itemDM?.key == "reportStartTime") InputType.TYPE_CLASS_NUMBER else InputType.TYPE_CLASS_TEXT
                // The current value is passed through toString, so a null value appears in the
                // dialog as the text null.
                MPDialogManager.showEnterTextDialog(inputType, localizedString(R.string.submit), "", (itemDM?.value).toString(), "", object : CommonListeners {
                    override fun onItemSelect(position: Int, text: String) {

                        if (itemDM?.key == "reportStartTime") {
                            // Both checks must pass: the filtered, trimmed text must be exactly
                            // six characters long, and the text must parse with the HHmmss
                            // pattern, as the prompt's own example 053000 does. On failure the
                            // error is shown and the method returns before the box or the setting
                            // changes.
                            if (getOnlyNumericDigits(text).trim().length != 6 || MPUtility.getDateByFormatStr(text, "HHmmss") == null)
                                return QMessage.showErrorMessagePrompt("${itemDM?.displayName ?: ""} should be in Hour Minutes Seconds format(HHMMSS) like 053000 for 5:30 AM.")
                        }

                        // Reached only after validation, or straight away for other keys, so the
                        // box text and the reported value are always the same string.
                        tvInput.text = text
                        listenerRef.get()?.onSettingUpdate(itemDM!!, text)
                    }
                })
            }

        }

        addSimpleBorder(MPTheme.borderGrayColor, 0, 0, 0, defaultBorderWidth)
    }

    /**
     * Builds one entry per service area, each with the area ID, its formatted name and the current
     * setting. A null area list gives an empty list, but the dialog still opens as long as an item
     * is bound.
     */
    private fun showServiceAreas() {
        val allServiceArea = MPServiceAreaManager.getAllServiceArea()
        val configModuleDMList = ArrayList<MPConfigModuleDM>()
        allServiceArea?.let { serviceAreaList ->
            for (serviceArea in serviceAreaList) {
                val configModuleDM = MPConfigModuleDM()
                configModuleDM.identifier = serviceArea.serviceAreaID
                configModuleDM.name = serviceArea.name.formatName()
                configModuleDM.configDM = this.itemDM
                configModuleDMList.add(configModuleDM)
            }
        }
        itemDM?.let {
            MPDialogManager.showConfigModuleSettingDialog(configModuleDMList, it, context)
        }
    }

    /**
     * Same construction as showServiceAreas, built from the terminal list using terminalID and
     * displayName.
     */
    private fun showAllTerminals() {
        val terminalList = MPTerminalManager.getTerminalList()
        val configModuleDMList = ArrayList<MPConfigModuleDM>()
        terminalList?.let { allTerminals ->
            for (terminal in allTerminals) {
                val configModuleDM = MPConfigModuleDM()
                configModuleDM.identifier = terminal.terminalID
                configModuleDM.name = terminal.displayName.formatName()
                configModuleDM.configDM = this.itemDM
                configModuleDMList.add(configModuleDM)
            }
        }
        itemDM?.let { MPDialogManager.showConfigModuleSettingDialog(configModuleDMList, it, context) }
    }

    /**
     * Positions children by hand from layoutParams.width, so it must run after visibilities are
     * set, as setDataForView does. Widths leave room for the right-hand control: with viewW 1000,
     * medium padding 20 and a visible switch 100 wide, switchX is 880 and the description width is
     * 840; with no control it is 960.
     */
    fun setFrameOfActivityView() {
        val viewW = this.layoutParams.width
        // measure(0, 0) passes UNSPECIFIED specs in both directions, which gives each view its
        // natural single-pass size.
        tvTitle.measure(0, 0)
        tvDesc.measure(0, 0)
        tvTitle.invalidate()
        tvDesc.invalidate()

        val meduimPadding = MPUtility.kDefaultMediumPadding()
        // The title gets 70% of the row width, for example 700 of 1000, whether or not a
        // right-hand control is shown.
        val titleWidth = (viewW * 0.70).roundToInt()

        tvTitle.layoutParams = MPUtility.getConstraintLayoutParam(meduimPadding, MPUtility.kDefaultInternalSmallPadding(), titleWidth)
        tvTitle.invalidate()

        switchButton.measure(0, 0)
        switchButton.invalidate()
        var switchX = 0

        // The switch takes priority over the checkmark. The checkmark's slot uses its
        // requiredHeight as its horizontal extent.
        if (switchButton.visibility == View.VISIBLE) {
            switchX = viewW - switchButton.measuredWidth - meduimPadding
        } else if (cbOption.visibility == View.VISIBLE) {
            switchX = viewW - cbOption.requiredHeight - meduimPadding
        }

        if (switchButton.visibility == View.VISIBLE) {
            switchButton.layoutParams = MPUtility.getConstraintLayoutParam(switchX, MPUtility.kDefaultInternalSmallPadding(), switchButton.measuredWidth, switchButton.measuredHeight)
        }

        if (cbOption.visibility == View.VISIBLE) {
            // The checkmark's own setFrameOfView is called after its new layout params are set.
            cbOption.measure(0, 0)
            cbOption.layoutParams = MPUtility.getConstraintLayoutParam(switchX, MPUtility.kDefaultInternalSmallPadding(), cbOption.measuredWidth, cbOption.requiredHeight)
            cbOption.setFrameOfView()
        }

        val requiredWidth: Int
        if (switchButton.visibility == View.VISIBLE) {
            requiredWidth = switchX - (meduimPadding * 2)
        } else if (cbOption.visibility == View.VISIBLE) {
            requiredWidth = switchX - (meduimPadding * 2)
        } else {
            requiredWidth = viewW - (meduimPadding * 2)
        }

        // Measuring the title again with AT_MOST titleWidth lets a long title wrap, so lastY
        // starts from the wrapped height and not from the single-line height taken earlier.
        tvTitle.measure(View.MeasureSpec.makeMeasureSpec(titleWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        var lastY = tvTitle.measuredHeight

        if (tvDesc.visibility == View.VISIBLE) {
            // Two small paddings separate the title from the description, and one more follows the
            // description.
            lastY += MPUtility.kDefaultInternalSmallPadding() + MPUtility.kDefaultInternalSmallPadding()
            tvDesc.layoutParams = MPUtility.getConstraintLayoutParam(meduimPadding, lastY, requiredWidth)
            tvDesc.measure(View.MeasureSpec.makeMeasureSpec(requiredWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            lastY += tvDesc.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        }

        if (tvInput.visibility == View.VISIBLE) {
            // The value box and the dropdown box both start at lastY and span the row minus both
            // paddings; setDataForView never leaves both visible at once.
            tvInput.layoutParams = MPUtility.getConstraintLayoutParam(meduimPadding, lastY, viewW - (meduimPadding * 2))
        }

        if (spRole.visibility == View.VISIBLE) {
            spRole.measure(0, 0)
            spRole.invalidate()
            // The dropdown box has a fixed height of _30sdp.
            spRole.layoutParams = MPUtility.getConstraintLayoutParam(meduimPadding, lastY, viewW - (meduimPadding * 2), customSizeDimens(R.dimen._30sdp).toInt())
        }

        if (tvSelected.visibility == View.VISIBLE) {
            // The arrow sits against the right padding and the selected label sits to its left.
            // With viewW 1000, padding 20, an arrow 30 wide and a label 200 wide, iconX is 950 and
            // the label starts at 730.
            ivRightIcon.measure(0, 0)

            var lastSelectedX = viewW - ivRightIcon.measuredWidth - meduimPadding
            val iconX = viewW - ivRightIcon.measuredWidth - meduimPadding

            ivRightIcon.layoutParams = MPUtility.getConstraintLayoutParam(iconX, MPUtility.kDefaultMediumPadding(), ivRightIcon.measuredWidth)

            tvSelected.measure(0, 0)
            lastSelectedX = lastSelectedX - tvSelected.measuredWidth - MPUtility.kDefaultMediumPadding()

            tvSelected.layoutParams = MPUtility.getConstraintLayoutParam(lastSelectedX, MPUtility.kDefaultInternalSmallPadding(), tvSelected.measuredWidth)
        }
    }

    /**
     * Controls are chosen by type, and for CONFIG rows by valueType, and each branch hides the
     * controls it does not use. tvSelected and the arrow are hidden in the CONFIG branch and left
     * untouched in the service area and terminal branches.
     */
    fun setDataForView(item: MPSettingsConfigDM) {

        if (item.type == MPSettingType.SERVICE_AREA_BASED) {
            tvInput.text = (item.value).toString()
            cbOption.hide()
            tvInput.show()
            tvInput.setTextColor(MPTheme.redColor)
            switchButton.hide()
            spRole.hide()
        } else if (item.type == MPSettingType.TERMINAL_BASED) {
            tvInput.text = (item.value).toString()
            cbOption.hide()
            tvInput.show()
            tvInput.setTextColor(MPTheme.redColor)
            switchButton.hide()
            spRole.hide()
        } else if (item.type == MPSettingType.CONFIG) {
            if (item.valueType == MPConfigValueType.BOOL.rawValue) {
                // The listener is removed and the tag set to 0 while isChecked is loaded, so
                // binding reports nothing. Only an Int value of 1 counts as on; any other value or
                // type is off.
                switchButton.tag = "0"
                switchButton.setOnCheckedChangeListener(null)
                switchButton.isChecked = (item.value as? Int) == 1
                switchButton.tag = "1"

                // After binding, each user toggle reports "1" or "0" as a string for this item.
                switchButton.setOnCheckedChangeListener { _, _ ->
                    if (switchButton.tag != "0") {
                        listenerRef.get()?.onSettingUpdate(item, if (switchButton.isChecked) "1" else "0")
                    }
                }

                switchButton.show()
                cbOption.hide()
                tvInput.hide()
                spRole.hide()
            } else if (item.valueType == MPConfigValueType.CHECKBOX.rawValue) {
                // The checkmark has no listener for 310 ms after binding, so taps in that window
                // are not reported. After that the tag is 1, and each tap reports "1" or "0".
                cbOption.tag = "0"
                cbOption.setCheckmarkLister(null)
                cbOption.setChecked((item.value as? Int) == 1)

                cbOption.postDelayed({
                    cbOption.setCheckmarkLister(object : MPCheckMarkViewListner {
                        override fun clickToCheckMarkView(isCheck: Boolean) {
                            if (cbOption.tag == "1") {
                                listenerRef.get()?.onSettingUpdate(item, if (isCheck) "1" else "0")
                            }
                        }
                    })

                    cbOption.tag = "1"
                }, 310)

                cbOption.show()
                switchButton.hide()
                tvInput.hide()
                spRole.hide()
            } else if (item.valueType == MPConfigValueType.TEXT.rawValue || item.valueType == MPConfigValueType.NUMBER.rawValue || item.valueType == MPConfigValueType.LARGERTEXT.rawValue) {
                tvInput.text = (item.value).toString()
                cbOption.hide()
                tvInput.show()
                tvInput.setTextColor(MPTheme.darkColor)
                switchButton.hide()
                spRole.hide()
            } else if (item.valueType == MPConfigValueType.TIMEPICKER.rawValue) {
                // A missing or non-String value is passed to parseBatchCloseTime as an empty
                // string.
                tvInput.text = MPUtility.parseBatchCloseTime(item.value as? String ?: "")
                cbOption.hide()
                switchButton.hide()
                spRole.hide()
                tvInput.setTextColor(MPTheme.darkColor)
                tvInput.show()
            } else if (item.valueType == MPConfigValueType.COLORCODE.rawValue) {
                tvInput.text = (item.value as? String) ?: ""
                // The text colour is parsed from the same string that is shown, which is empty
                // when the value is missing or not a String.
                tvInput.setTextColor(MPTheme.getParsedColor((item.value as? String) ?: ""))
                cbOption.hide()
                switchButton.hide()
                spRole.hide()
                tvInput.show()
            } else if (item.valueType == MPConfigValueType.DROPDOWN.rawValue) {
                // With a null or empty dropDownList, spRole is still shown but gets no text and no
                // click handler.
                item.dropDownList?.let { dropDownList ->
                    if (dropDownList.isNotEmpty()) {
                        // The label is the key of the first option whose value equals the item's
                        // value as a string. With no match the text is set to null, and the box
                        // shows empty.
                        val option = dropDownList.firstOrNull {
                            it.value == item.value.toString()
                        }
                        spRole.text = option?.key

                        // The popup is rebuilt on every debounced tap from the option keys, in
                        // list order.
                        spRole.setClickWithDebounce {

                            val items = dropDownList.map { it.key }.toTypedArray()
                            val adapter = AdapterPopup(items)

                            val listPopupWindow = ListPopupWindow(ctx)
                            listPopupWindow.setAdapter(adapter)
                            listPopupWindow.anchorView = spRole
                            // A negative vertical offset of 20 pixels pulls the popup up toward
                            // its anchor.
                            listPopupWindow.verticalOffset = -20

                            // The popup is as wide as the row minus two medium paddings and one
                            // extra-small-medium padding.
                            listPopupWindow.width = layoutParams.width - (MPUtility.kDefaultMediumPadding() * 2) - MPUtility.kDefaultExtraSmallMediumPadding()
                            listPopupWindow.setDropDownGravity(Gravity.START)

                            listPopupWindow.setOnItemClickListener { _, _, position, _ ->
                                listPopupWindow.dismiss()

                                // Selection goes ahead only when the bound item's list is
                                // non-empty. position indexes the captured dropDownList the popup
                                // was built from, so it lines up with the tapped key.
                                itemDM?.dropDownList?.let { list ->

                                    if (list.isNotEmpty()) {

                                        if (spRole.tag == "0") {
                                            return@setOnItemClickListener
                                        }

                                        // The chosen key is shown and its value is reported for
                                        // itemDM.
                                        val selectedDM = dropDownList[position]
                                        spRole.text = selectedDM.key

                                        listenerRef.get()?.onSettingUpdate(itemDM!!, selectedDM.value)
                                    }

                                }
                            }
                            listPopupWindow.show()
                        }
                    }
                }
                tvInput.hide()
                cbOption.hide()
                switchButton.hide()
                spRole.show()

            }
            // CONFIG rows never show the selected label or the arrow.
            tvSelected.hide()
            ivRightIcon.hide()
        } else {
            // Any other type is a navigation row: it shows the selected name with an arrow, and
            // the whole row reports taps through the listener set below.
            cbOption.hide()
            tvInput.hide()
            spRole.hide()
            switchButton.hide()
            tvSelected.text = item.selectedName
            tvSelected.show()
            ivRightIcon.show()
        }

        tvTitle.text = item.displayName
        // An empty description hides tvDesc, so layout skips its spacing and the value control
        // moves up under the title.
        if (item.desc.isNotEmpty()) {
            tvDesc.text = item.desc
            tvDesc.show()
        } else {
            tvDesc.hide()
        }

        // Only non-CONFIG rows get a row click listener here; CONFIG rows are edited through their
        // own controls.
        if (item.type != MPSettingType.CONFIG) setOnClickListener {
            listenerRef.get()?.onSettingButtonClicked(item.type)
        }

        // Layout runs once visibilities are final. itemDM is assigned only afterwards, so the
        // value-box handler sees the new item only after this method returns.
        setFrameOfActivityView()
        this.itemDM = item

    }

    //endregion ============================================================================================================================
}
