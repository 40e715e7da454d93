/*
 * Renders one configuration setting as a row with a title and an editor picked by the setting's
 * value type: a switch, a checkbox, or a tappable text box used for text, number, dropdown, color
 * and time values. setDataForView reads the stored value from MPConfigurationManager, using the
 * setting type to decide which identifier argument to pass. It then shows the matching control and
 * wires listeners that write edits back through the terminal or service-area update calls.
 * setFrameOfActivityView sizes the visible control against the row's own layout width, so layout
 * params must be assigned before binding. The bound item is kept in currentObject, which the
 * shared text-box click handler reads when it is clicked.
 */
package com.torsabex.quanticpos.dialogs.configmodulebased

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.ListPopupWindow
import androidx.core.view.isVisible
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonadapters.AdapterPopup
import com.torsabex.quanticpos.commonui.MPSpinnerAdapter
import com.torsabex.quanticpos.commonui.MPSwitchCommon
import com.torsabex.quanticpos.helpers.MPConfigValueType
import com.torsabex.quanticpos.helpers.MPSettingType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.addSimpleBorder
import com.torsabex.quanticpos.helpers.addSimpleBorderWithRadius
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.managers.MPBatchCloseManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.utils.MPTheme

/**
 * Views are created once in init and reused across binds. Each setDataForView call changes
 * visibility, text and listeners instead of rebuilding children, so a branch that hides nothing
 * leaves the controls as the previous bind set them.
 */
class MPConfigModuleItemView(val ctx: Context) : MPBaseView(ctx) {
    lateinit var tvTitle: MaterialTextView

    /**
     * Shared by text, number, large text, dropdown, color and time values. Its text is the display
     * form, not always the stored value: a dropdown shows the entry key and a time shows the
     * parsed time.
     */
    private val tvInput: AppCompatTextView = AppCompatTextView(ctx)
    private val switchButton: MPSwitchCommon = MPSwitchCommon(ctx)
    private val cbOption: AppCompatCheckBox = AppCompatCheckBox(ctx)
    /**
     * Every value-type branch of setDataForView hides this spinner, but setFrameOfActivityView
     * still sizes it whenever it is visible.
     */
    private val spRole: AppCompatSpinner = AppCompatSpinner(ctx)

    /**
     * Null until the first setDataForView finishes. The write-back listeners take identifier and
     * configID from here, so they fall back to empty strings if they fire before any bind.
     */
    private var currentObject: MPConfigModuleDM? = null
    /**
     * Built in designActivityView and reattached on each text-type bind. It reads currentObject
     * when clicked, not when attached.
     */
    private var inputClickListener: View.OnClickListener? = null

    init {
        initializeAllView()
    }

    /**
     * tvTitle must be created before designActivityView runs, because that method styles the
     * lateinit property and reading it earlier would throw.
     */
    private fun initializeAllView() {
        tvTitle = MaterialTextView(ctx)
        addView(tvTitle)
        addView(tvInput)
        addView(switchButton)
        addView(cbOption)
        addView(spRole)

        designActivityView()

    }

    /**
     * Public and called from init. Calling it again rebuilds inputClickListener and reapplies the
     * styling and padding.
     */
    fun designActivityView() {
        tvTitle.setCustomTextSize(R.dimen._7ssp)
        tvTitle.setTextColor(MPTheme.darkColor)
        tvTitle.setTypeface(MPTheme.regularFont)

        switchButton.setShowIndicator(false)

        tvInput.setCustomTextSize(R.dimen._7ssp)
        tvInput.setTextColor(MPTheme.darkColor)
        tvInput.setTypeface(MPTheme.regularFont)
        tvInput.setGravity(Gravity.CENTER)
        tvInput.setPadding(MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultInternalSmallPadding())
        tvInput.addSimpleBorderWithRadius(MPTheme.borderGrayColor, MPTheme.whiteColor, MPUtility.kDefaultBorderWidth(), customSizeDimens(R.dimen._2sdp))

        spRole.addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, MPUtility.kDefaultBorderWidth(), radius = customSizeDimens(R.dimen._4sdp))

        cbOption.setCustomTextSize(R.dimen._7ssp)
        cbOption.setTextColor(MPTheme.highlightColor)

        // Branches on currentObject's value type at click time. Time values open a picker,
        // text-like and color values open an editor given the stored string, and every other type
        // falls to the empty branch.
        inputClickListener = View.OnClickListener {
            val valueType = currentObject?.configDM?.valueType
            val type = currentObject?.configDM?.type
            if (valueType == MPConfigValueType.TIMEPICKER.rawValue) {
                // The picker callback supplies a display string and a separate batchCloseTime
                // value. tvInput shows the display string, and only batchCloseTime is persisted.
                MPDialogManager.showTimePicker { dateText, batchCloseTime, date ->
                    tvInput.text = dateText

                    when (currentObject?.configDM?.type) {
                        MPSettingType.TERMINAL_BASED -> MPConfigurationManager.updateTerminalConfiguration(currentObject?.identifier ?: "", currentObject?.configDM?.configID ?: "", batchCloseTime)
                        MPSettingType.SERVICE_AREA_BASED -> MPConfigurationManager.updateServiceAreaConfiguration(currentObject?.identifier ?: "", currentObject?.configDM?.configID ?: "", batchCloseTime)
                        else -> {}
                    }

                    // Runs after the configuration update and for every setting type, including
                    // types that skip the update, so any time pick triggers it.
                    MPBatchCloseManager.setBatchCloseCalendar()
                }
            } else {
                // The stored value is re-read on each click instead of taken from tvInput, so the
                // dialog starts from persisted data even when the displayed text is a formatted
                // form.
                val key = currentObject?.configDM?.key ?: ""
                val identifier = currentObject?.identifier ?: ""
                // Terminal-based settings pass the identifier positionally, service-area ones as
                // terminalIdentifier and employee ones as employeeIdentifier. Any other type
                // yields an empty string, and every lookup passes "" as its default value
                // argument.
                val oldValue = when (type) {
                    MPSettingType.TERMINAL_BASED -> MPConfigurationManager.getConfigurationStringValueForKey(key, "", identifier)
                    MPSettingType.SERVICE_AREA_BASED -> MPConfigurationManager.getConfigurationStringValueForKey(key, "", terminalIdentifier = identifier)
                    MPSettingType.EMP_BASED -> MPConfigurationManager.getConfigurationStringValueForKey(key, "", employeeIdentifier = identifier)
                    else -> ""
                }
                when (valueType) {
                    MPConfigValueType.TEXT.rawValue, MPConfigValueType.NUMBER.rawValue, MPConfigValueType.LARGERTEXT.rawValue -> {
                        // Employee-based settings are read above, but this listener writes only
                        // for terminal and service-area types. For any other type the text changes
                        // but nothing is stored.
                        MPDialogManager.showEnterTextDialog(1, "SUBMIT", "", oldValue, "", object : CommonListeners {
                            override fun onItemSelect(position: Int, data: String) {
                                tvInput.text = data
                                when (currentObject?.configDM?.type) {
                                    MPSettingType.TERMINAL_BASED -> MPConfigurationManager.updateTerminalConfiguration(currentObject?.identifier ?: "", currentObject?.configDM?.configID ?: "", data)
                                    MPSettingType.SERVICE_AREA_BASED -> MPConfigurationManager.updateServiceAreaConfiguration(currentObject?.identifier ?: "", currentObject?.configDM?.configID ?: "", data)
                                    else -> {}
                                }
                            }
                        })
                    }

                    MPConfigValueType.COLORCODE.rawValue -> {
                        MPDialogManager.showColorPickedDialog(oldValue) {
                            tvInput.text = it
                            // The entered code is parsed into the text color so the row previews
                            // the chosen color. The bind step does the same for stored colors.
                            tvInput.setTextColor(MPTheme.getParsedColor(it))
                            when (currentObject?.configDM?.type) {
                                MPSettingType.TERMINAL_BASED -> MPConfigurationManager.updateTerminalConfiguration(currentObject?.identifier ?: "", currentObject?.configDM?.configID ?: "", it)
                                MPSettingType.SERVICE_AREA_BASED -> MPConfigurationManager.updateServiceAreaConfiguration(currentObject?.identifier ?: "", currentObject?.configDM?.configID ?: "", it)
                                else -> {}
                            }
                        }
                    }

                    else -> {}
                }

            }
        }
        // Attached here so a handler exists from construction. setDataForView reattaches it for
        // every type that is neither switch nor checkbox.
        tvInput.setOnClickListener(inputClickListener)
        this.setPadding(MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultMediumPadding())
        this.addSimpleBorder(MPTheme.borderGrayColor, 0, 0, 0, MPUtility.kDefaultBorderWidth())
    }

    /**
     * Lays out the row from its own layoutParams.width, so layoutParams must be set before this
     * runs. spWidth ends as the width of the last visible control in check order, and the title
     * gets what remains. Example: with a 1000 px row, tvInput visible and a 10 px medium padding,
     * spWidth is 350. tvInput gets 1000 - 350 - 20 = 630 as its first argument and 350 as its
     * third, and the title gets 1000 - 30 - 350 = 620 as its third.
     */
    fun setFrameOfActivityView() {
        var spWidth = 0
        val tvInputWidth = this.layoutParams.width

        if (tvInput.isVisible) {
            // tvInput takes a fixed 35% share of the row, while the switch and checkbox below use
            // their measured natural size.
            spWidth = (tvInputWidth * 0.35).toInt()
            tvInput.layoutParams = MPUtility.getConstraintLayoutParam(((tvInputWidth.toDouble() - spWidth.toDouble()).toInt()) - (MPUtility.kDefaultMediumPadding() * 2), 0, spWidth)
        }
        if (switchButton.isVisible) {
            // measure(0, 0) passes UNSPECIFIED specs, so measuredWidth and measuredHeight are the
            // control's unconstrained preferred size.
            switchButton.measure(0, 0)
            spWidth = switchButton.measuredWidth
            val height = switchButton.measuredHeight
            switchButton.layoutParams = MPUtility.getConstraintLayoutParam(((tvInputWidth.toDouble() - spWidth.toDouble()).toInt()) - (MPUtility.kDefaultMediumPadding() * 2), 0, spWidth, height)

        }
        if (cbOption.isVisible) {
            cbOption.measure(0, 0)
            spWidth = cbOption.measuredWidth
            val height = cbOption.measuredHeight
            cbOption.layoutParams = MPUtility.getConstraintLayoutParam(((tvInputWidth.toDouble() - spWidth.toDouble()).toInt()) - (MPUtility.kDefaultMediumPadding() * 2), 0, spWidth, height)
        }
        if (spRole.isVisible) {
            spRole.measure(0, 0)
            // The spinner takes 38% of the row. Its height adds twice the _2sdp dimension to the
            // measured height, so a measured 40 with a 3 px _2sdp gives 46.
            spWidth = (tvInputWidth * 0.38).toInt()
            val height = (spRole.measuredHeight) + ((customSizeDimens(R.dimen._2sdp).toInt()) * 2)
            spRole.layoutParams = MPUtility.getConstraintLayoutParam(((tvInputWidth.toDouble() - spWidth.toDouble()).toInt()) - (MPUtility.kDefaultMediumPadding() * 2), 0, spWidth, height)
            (spRole.adapter as? MPSpinnerAdapter)?.notifyDataSetChanged()
        }

        tvTitle.measure(0, 0)
        tvTitle.invalidate()
        // The title width subtracts three paddings and the control width. If no control is
        // visible, spWidth stays 0 and the title takes the row width minus three paddings.
        tvTitle.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, tvInputWidth - (MPUtility.kDefaultMediumPadding() * 3) - spWidth)

    }

    /**
     * Binding runs in a set order: the value and listeners first, then setFrameOfActivityView
     * sizes against the new visibility, then currentObject is replaced.
     */
    fun setDataForView(item: MPConfigModuleDM) {
        tvTitle.text = item.name
        val valueType = item.configDM?.valueType
        if (valueType == MPConfigValueType.BOOL.rawValue) {
            var isChecked = false
            when (item.configDM?.type) {
                MPSettingType.TERMINAL_BASED -> {
                    val key = item.configDM?.key ?: ""
                    // BOOL and CHECKBOX values are stored as integers where only 1 means on. A
                    // missing value reads as the 0 default and shows unchecked.
                    isChecked = MPConfigurationManager.getConfigurationIntValueForKey(key, 0, item.identifier) == 1
                }

                MPSettingType.SERVICE_AREA_BASED -> {
                    val key = item.configDM?.key ?: ""
                    isChecked = MPConfigurationManager.getConfigurationIntValueForKey(key, 0, terminalIdentifier = item.identifier) == 1
                }

                MPSettingType.EMP_BASED -> {
                    val key = item.configDM?.key ?: ""
                    isChecked = MPConfigurationManager.getConfigurationIntValueForKey(key, 0, employeeIdentifier = item.identifier) == 1
                }

                else -> {}
            }

            switchButton.tag = "0"
            // The listener is cleared before isChecked is set. This keeps the restored state from
            // firing a write-back through the previous item's listener.
            switchButton.setOnCheckedChangeListener(null)
            switchButton.isChecked = isChecked
            // The type branch uses the captured item, while identifier and configID come from
            // currentObject, which is set at the end of this method. The new state is written as
            // "1" or "0".
            switchButton.setOnCheckedChangeListener { _, isChecked1 ->
                when (item.configDM?.type) {
                    MPSettingType.TERMINAL_BASED -> MPConfigurationManager.updateTerminalConfiguration(currentObject?.identifier ?: "", currentObject?.configDM?.configID ?: "", if (isChecked1) "1" else "0")
                    MPSettingType.SERVICE_AREA_BASED -> MPConfigurationManager.updateServiceAreaConfiguration(currentObject?.identifier ?: "", currentObject?.configDM?.configID ?: "", if (isChecked1) "1" else "0")
                    else -> {}
                }

            }

            switchButton.show()

            cbOption.hide()
            tvInput.hide()
            spRole.hide()
        } else if (valueType == MPConfigValueType.CHECKBOX.rawValue) {
            var isChecked = false
            cbOption.tag = "0"
            // Cleared before isChecked is set for the same reason as the switch. Until the delayed
            // block runs, toggles are not written because no listener is attached.
            cbOption.setOnCheckedChangeListener(null)
            when (item.configDM?.type) {
                MPSettingType.TERMINAL_BASED -> {
                    val key = item.configDM?.key ?: ""
                    isChecked = MPConfigurationManager.getConfigurationIntValueForKey(key, 0, item.identifier) == 1
                }

                MPSettingType.SERVICE_AREA_BASED -> {
                    val key = item.configDM?.key ?: ""
                    isChecked = MPConfigurationManager.getConfigurationIntValueForKey(key, 0, terminalIdentifier = item.identifier) == 1
                }

                MPSettingType.EMP_BASED -> {
                    val key = item.configDM?.key ?: ""
                    isChecked = MPConfigurationManager.getConfigurationIntValueForKey(key, 0, employeeIdentifier = item.identifier) == 1
                }

                else -> {}
            }

            cbOption.isChecked = isChecked

            // The listener is attached after a delay; the tag "1" marks it as armed
            cbOption.postDelayed({
                // Writes the new state as "1" or "0" only once the tag is "1", using the same
                // terminal and service-area split as the switch.
                cbOption.setOnCheckedChangeListener { _, isChecked1 ->
                    if (cbOption.tag == "1") {
                        when (item.configDM?.type) {
                            MPSettingType.TERMINAL_BASED -> MPConfigurationManager.updateTerminalConfiguration(currentObject?.identifier ?: "", currentObject?.configDM?.configID ?: "", if (isChecked1) "1" else "0")
                            MPSettingType.SERVICE_AREA_BASED -> MPConfigurationManager.updateServiceAreaConfiguration(currentObject?.identifier ?: "", currentObject?.configDM?.configID ?: "", if (isChecked1) "1" else "0")
                            else -> {}
                        }
                    }
                }
                cbOption.tag = "1"
            }, 310)


            cbOption.show()

            switchButton.hide()
            tvInput.hide()
            spRole.hide()
        } else {
            // Text-like values are read as strings with an empty default, routed to the same
            // identifier arguments as the boolean branches.
            val key = item.configDM?.key ?: ""
            val value = when (item.configDM?.type) {
                MPSettingType.TERMINAL_BASED -> {
                    MPConfigurationManager.getConfigurationStringValueForKey(key, "", item.identifier)
                }

                MPSettingType.SERVICE_AREA_BASED -> {
                    MPConfigurationManager.getConfigurationStringValueForKey(key, "", terminalIdentifier = item.identifier)
                }

                MPSettingType.EMP_BASED -> {
                    MPConfigurationManager.getConfigurationStringValueForKey(key, "", employeeIdentifier = item.identifier)
                }

                else -> {
                    ""
                }
            }
            // Reattached on every bind that is neither switch nor checkbox, so a reused row gets
            // the shared handler. The dropdown branch then also calls setClickWithDebounce on the
            // same view.
            tvInput.setOnClickListener(inputClickListener)
            when (valueType) {
                MPConfigValueType.TEXT.rawValue, MPConfigValueType.NUMBER.rawValue, MPConfigValueType.LARGERTEXT.rawValue -> {
                    tvInput.text = value
                    cbOption.hide()
                    tvInput.show()
                    tvInput.setTextColor(MPTheme.darkColor)
                    switchButton.hide()
                    spRole.hide()
                }

                MPConfigValueType.DROPDOWN.rawValue -> {
                    // With a null or empty list, the text and click handling are left unchanged,
                    // but tvInput is still shown.
                    if (!item.configDM?.dropDownList.isNullOrEmpty()) {
                        // Maps the stored value back to its label. Example: if the list has an
                        // entry with value "2" and key "Two" and the stored value is "2", the row
                        // shows "Two". No match leaves the text null, so it displays as empty.
                        val dList = item.configDM?.dropDownList?.firstOrNull { it.value == value }
                        tvInput.text = dList?.key
                        tvInput.setClickWithDebounce {
                            val popupWindow = ListPopupWindow(ctx)
                            // Popup items are the entry keys in list order, with null keys shown
                            // as empty strings, so a clicked position indexes the same
                            // dropDownList.
                            val popAdapter = AdapterPopup(item.configDM?.dropDownList!!.map {
                                it.key ?: ""
                            }.toTypedArray())
                            popupWindow.setAdapter(popAdapter)
                            popupWindow.setAnchorView(tvInput)
                            popupWindow.setVerticalOffset(-10)
                            // The width is read at click time, so the popup matches tvInput's
                            // measured width after layout.
                            popupWindow.setWidth(tvInput.measuredWidth)
                            popupWindow.setDropDownGravity(Gravity.START)
                            popupWindow.setOnItemClickListener { _, _, position, _ ->
                                if (!item.configDM?.dropDownList.isNullOrEmpty()) {
                                    // Shows the entry's key but persists its value, the reverse of
                                    // the lookup done at bind.
                                    tvInput.text = item.configDM?.dropDownList!![position].key
                                    when (item.configDM?.type) {
                                        MPSettingType.TERMINAL_BASED -> MPConfigurationManager.updateTerminalConfiguration(currentObject?.identifier ?: "", currentObject?.configDM?.configID ?: "", item.configDM?.dropDownList!![position].value)
                                        MPSettingType.SERVICE_AREA_BASED -> MPConfigurationManager.updateServiceAreaConfiguration(currentObject?.identifier ?: "", currentObject?.configDM?.configID ?: "", item.configDM?.dropDownList!![position].value)
                                        else -> {}
                                    }

                                }
                                popupWindow.dismiss()

                            }
                            popupWindow.show()
                        }
                    }
                    tvInput.setTextColor(MPTheme.darkColor)
                    tvInput.show()
                    cbOption.hide()
                    switchButton.hide()
                    spRole.hide()
                }


                MPConfigValueType.COLORCODE.rawValue -> {
                    tvInput.text = value
                    tvInput.setTextColor(MPTheme.getParsedColor(value))
                    cbOption.hide()
                    tvInput.show()
                    switchButton.hide()
                    spRole.hide()
                }

                MPConfigValueType.TIMEPICKER.rawValue -> {
                    // The raw stored value is converted by MPUtility.parseBatchCloseTime for
                    // display and is not shown itself.
                    tvInput.text = MPUtility.parseBatchCloseTime(value)
                    cbOption.hide()
                    switchButton.hide()
                    spRole.hide()
                    tvInput.setTextColor(MPTheme.darkColor)
                    tvInput.show()
                }

                else -> {}
            }
        }
        // Runs after the visibility changes above, since the sizing depends on which controls are
        // visible.
        setFrameOfActivityView()
        // Set last, so until this line the listeners and the click handler still refer to the
        // previously bound item.
        currentObject = item
    }


}
