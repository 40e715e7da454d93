/*
 * Builds a dialog view where staff enter a call-in customer name and, for types other than dining,
 * pick a service area from a grid of buttons. The constructor creates the top bar, the text field
 * and a horizontal scroll view that holds the buttons. The caller then runs getServiceArea, which
 * fills in the name from any order already started, builds the options and lays everything out. A
 * button tap reports the typed text with the chosen area through setDidUpdateCallback. For dining,
 * the top bar's save reports the text with a null area instead.
 */
package com.torsabex.quanticpos.dialogs.customer.callinname

import android.content.Context
import android.content.res.ColorStateList
import android.view.inputmethod.EditorInfo
import android.widget.HorizontalScrollView
import com.google.android.material.button.MaterialButton
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPServiceAreaType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPServiceAreaManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.cbmodels.CBServiceArea
import com.torsabex.quanticpos.utils.MPTheme

class MPCallInNameDialogView(
    private val ctx: Context,
    private val defaultSAType: MPServiceAreaType,
    private val setDidUpdateCallback: (text: String, serviceArea: CBServiceArea?) -> Unit,
    private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : MPBaseView(ctx) {

    /**
     * Buttons in the same order as aryServiceArea; createSplitOptions rebuilds this list, and
     * setFrameOfActivityView places its buttons.
     */
    private var aryOptions = ArrayList<MaterialButton>()

    private lateinit var vwTopBar: MPCommonDialogTopBar
    private lateinit var txtCallinName: MPIconTextField
    private lateinit var scrollView: HorizontalScrollView
    private lateinit var contentView: MPBaseView

    var aryServiceArea = arrayListOf<CBServiceArea>()
    var dictServiceAreaView = hashMapOf<String, MaterialButton>()

    /**
     * Starts as the first service area of the default type (set in createSplitOptions), then
     * becomes whichever button was last tapped.
     */
    private var currentServiceArea: CBServiceArea? = null

    init {
        initializeAllView()
    }

    /** [initializeAllView] method is used to initialize all view*/
    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
        addView(vwTopBar)

        txtCallinName = MPIconTextField(ctx)
        addView(txtCallinName)

        contentView = MPBaseView(ctx)
        // Buttons are added to contentView rather than to this view, so they scroll inside
        // scrollView, and isFillViewport stretches the content to the viewport's width.
        scrollView = HorizontalScrollView(ctx).apply { addView(contentView) }
        scrollView.isFillViewport = true
        addView(scrollView)

        designActivityView()
    }

    /** [designActivityView] method is used to design activity view*/
    private fun designActivityView() {
        setBackgroundColor(MPTheme.whiteColor)

        vwTopBar.setTitleForHeader(localizedString(R.string.enter_call_in_name))

        txtCallinName.setPlaceholderText(localizedString(R.string.enter_customer_name))
        txtCallinName.editText.run {
            setSingleLine(true)
            maxLines = 1
            imeOptions = EditorInfo.IME_ACTION_DONE
        }
        isFocusable = true
        isFocusableInTouchMode = true
    }

    fun setFrameOfActivityView() {
        // Width and height come from this view's own layoutParams, so they must be assigned before
        // this is called.
        with(layoutParams) {

            val hMargin = 0

            //region Frame of TopBar
            vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(
                hMargin,
                hMargin,
                width,
                vwTopBar.requiredHeight
            )
            vwTopBar.setFrameOfView()
            //endregion Frame of TopBar

            //region Frame of TextField
            val textFieldOriginX = MPUtility.kDefaultInternalMediumPadding() * 2
            var textFieldOriginY = vwTopBar.requiredHeight + MPUtility.kDefaultMediumPadding()
            // Subtracts the same margin on both sides, matching textFieldOriginX, so the field
            // sits centred.
            val textFieldWidth =
                width - (MPUtility.kDefaultInternalMediumPadding() * 2) - (MPUtility.kDefaultInternalMediumPadding() * 2)
            // Measuring with 0 as both specs means UNSPECIFIED, so measuredHeight is the field's
            // natural height.
            txtCallinName.measure(hMargin, hMargin)
            txtCallinName.layoutParams = MPUtility.getConstraintLayoutParam(
                textFieldOriginX,
                textFieldOriginY,
                textFieldWidth,
                txtCallinName.measuredHeight
            )

            txtCallinName.setFrameOfView()
            textFieldOriginY += txtCallinName.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
            //endregion Frame of TextField

            //region Frame of Service area scroll view
            val buttonHeight = if (aryOptions.isNotEmpty()) {
                aryOptions[0].run {
                    measure(hMargin, hMargin)
                    measuredHeight
                }
            } else {
                customSizeDimens(R.dimen._35sdp).toInt()
            }
            scrollView.layoutParams = MPUtility.getConstraintLayoutParam(
                hMargin,
                textFieldOriginY,
                width,
                height
            )
            contentView.layoutParams = MPUtility.getFrameLayoutParam(
                hMargin,
                hMargin,
                width,
                height
            )

            //endregion Frame of Service area scroll view

            //region Frame of Service area options
            val buttonWidth = customSizeDimens(R.dimen._75sdp).toInt()
            // A row holds at most three buttons, so this is the width count of one full row.
            val tempCount = if (aryOptions.size < 3) aryOptions.size else 3

            // Counts gaps only between buttons. Example: buttonWidth 150 and padding 8 with three
            // buttons gives 3*150 + 3*8 - 8 = 466.
            val optionContentWidth: Int =
                (buttonWidth * tempCount) + (MPUtility.kDefaultInternalSmallPadding() * tempCount - MPUtility.kDefaultInternalSmallPadding())
            // Each row starts at the x that MPUtility.centerOrigin returns for the full-row width.
            // A shorter last row therefore starts at the same x as the full rows.
            var x = MPUtility.centerOrigin(width, optionContentWidth)
            var y = hMargin

            // Three options per row, each row centered horizontally
            aryOptions.forEachIndexed { index: Int, materialButton: MaterialButton ->
                materialButton.measure(hMargin, hMargin)
                materialButton.layoutParams = MPUtility.getConstraintLayoutParam(
                    x,
                    y,
                    buttonWidth,
                    buttonHeight
                )
                x += MPUtility.kDefaultInternalSmallPadding() + buttonWidth
                val tempIndex = index + 1
                // Example: index 2 gives tempIndex 3, so x resets and y moves down by buttonHeight
                // plus padding. Buttons 0–2 fill row one and buttons 3–5 fill row two.
                if (tempIndex % 3 == 0) {
                    x = MPUtility.centerOrigin(width, optionContentWidth)
                    y += MPUtility.kDefaultInternalSmallPadding() + buttonHeight
                }
            }
            //endregion Frame of Service area options
        }
    }

    /** [createSplitOptions] method is used to create split options*/
    private fun createSplitOptions() {
        // Removes the previous buttons from the content view so a rebuild does not stack new
        // buttons on top of old ones.
        aryOptions.forEach { contentView.removeView(it) }
        aryOptions.clear()

        // Searches every known service area, not only the filtered aryServiceArea.
        currentServiceArea =
            MPServiceAreaManager.allServiceArea?.firstOrNull { it.serviceAreaType == defaultSAType.rawValue }

        // Selected buttons get a primary background with white text (next list), and unselected
        // buttons get the reverse.
        val buttonStateList = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_selected),
                intArrayOf(-android.R.attr.state_selected)
            ),
            intArrayOf(
                MPTheme.primaryColor,
                MPTheme.whiteColor
            )
        )

        val buttonTextColorStateList = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_selected),
                intArrayOf(-android.R.attr.state_selected)
            ),
            intArrayOf(
                MPTheme.whiteColor,
                MPTheme.primaryColor
            )
        )

        aryServiceArea.forEach { serviceArea: CBServiceArea ->
            val button = MaterialButton(ctx).apply {
                backgroundTintList = buttonStateList
                setTextColor(buttonTextColorStateList)
                typeface = MPTheme.regularFont
                setCustomTextSize(this, R.dimen._7ssp)
                insetBottom = 0
                insetTop = 0
                cornerRadius = customSizeDimens(R.dimen._1sdp).toInt()
                setPadding(
                    0,
                    MPUtility.kDefaultInternalSmallPadding(),
                    0,
                    MPUtility.kDefaultInternalSmallPadding()
                )
            }

            with(button) {
                text = serviceArea.name.formatName()
                // Selection is set only here, from the type match; the click handler leaves
                // isSelected unchanged.
                isSelected = serviceArea.serviceAreaType == defaultSAType.rawValue
                setOnClickListener {
                    currentServiceArea = serviceArea
                    // Reads the field's text at tap time, so the callback gets whatever has been
                    // typed so far.
                    setDidUpdateCallback.invoke(
                        txtCallinName.text,
                        currentServiceArea
                    )
                }
                contentView.addView(this)
            }
            aryOptions.add(button)
        }
    }

    /** [getServiceArea] method is used to load the call-in name and service area options*/
    fun getServiceArea() {
        // A null customerName on the started order leaves the field empty.
        MPAddOrderManager.getAnyInitiatedOrder()?.let {
            txtCallinName.setText(MPAddOrderManager.getAnyInitiatedOrder()!!.customerName ?: "")
        }

        // Dining builds no buttons and gives the top bar a done action handled by
        // clickDelegateTopViewSave. Every other type filters for QUICK_SERVE areas, whatever
        // defaultSAType is.
        if (defaultSAType == MPServiceAreaType.DINING) {
            vwTopBar.setTitleForHeader(
                localizedString(R.string.enter_call_in_name),
                localizedString(R.string.done)
            )
        } else {
            getServiceAreaForType(MPServiceAreaType.QUICK_SERVE.rawValue)
        }
        // Runs after the buttons exist, so the layout can read the first button's height.
        setFrameOfActivityView()
    }

    /** [getServiceAreaForType] method is used to get service area for type
     * @param [serviceType] service area type; matching call-in enabled service areas are added to [aryServiceArea]*/
    private fun getServiceAreaForType(serviceType: Int) {

        // Stays 0 when there is no terminal object, which means no filtering by terminal.
        var isTerminalEneable = 0
        var configTerminalID = ""

        MPTerminalManager.getTerminalObject()?.let {
            configTerminalID = it.terminalID
            isTerminalEneable =
                MPConfigurationManager.getConfigurationIntValueForKey(
                    "enableTerminalBasedServiceArea",
                    0,
                    it.terminalID,
                    "",
                    ""
                )
        }

        MPServiceAreaManager.allServiceArea?.let { aryServicetype ->
            if (!aryServicetype.isNullOrEmpty()) {
                aryServicetype.forEach {
                    // An area needs a matching type and callInEnable 1. With the flag at 0 every
                    // such area is added. With the flag at 1 only areas whose terminalIDList
                    // contains this terminal's ID are added. Any other flag value adds nothing.
                    if ((it.serviceAreaType == serviceType && it.callInEnable == 1) && isTerminalEneable == 0) {
                        aryServiceArea.add(it)
                    } else if (!it.terminalIDList.isNullOrEmpty() && isTerminalEneable == 1 && (it.serviceAreaType == serviceType && it.callInEnable == 1)) {
                        if (it.terminalIDList!!.contains(configTerminalID))
                            aryServiceArea.add(it)
                    }
                }
            }
        }
        // Runs even when nothing matched, which still clears old buttons and resets
        // currentServiceArea.
        createSplitOptions()
    }

    /** [clickDelegateTopViewSave] method handles the save click of the top bar */
    fun clickDelegateTopViewSave() {
        // Outside dining, save sends nothing from here; the area and text are reported only when a
        // button is tapped.
        if (defaultSAType == MPServiceAreaType.DINING) {
            setDidUpdateCallback.invoke(txtCallinName.text, null)
        }
    }
}
