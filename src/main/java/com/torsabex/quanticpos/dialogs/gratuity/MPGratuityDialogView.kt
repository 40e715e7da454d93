/*
 * Builds a scrolling gratuity dialog in which the user can enter a custom amount or a percentage,
 * pick one predefined gratuity, or remove gratuities already applied. Choices are sent to the
 * VoidCompListener as they happen. The caller loads data through createDiscountItemsFromArray and
 * addExistingDiscounts, then calls handleVisibility, then setFrameOfActivityView. That last method
 * places every child at explicit coordinates and builds the button views, using the running offset
 * currentY. The text watchers and onPreDefinedDiscountSelect share currentDiscPosition, and they
 * keep the two fields and the predefined selection mutually exclusive.
 */
package com.torsabex.quanticpos.dialogs.gratuity

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.ScrollView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.dialogs.voidcomp.VoidCompListener
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.cbmodels.CBPredefinedGratuity
import com.torsabex.quanticpos.model.datamodels.MPExistingGratuityItemDM
import com.torsabex.quanticpos.model.datamodels.MPPredefinedGratuityItemDM
import com.torsabex.quanticpos.utils.MPTheme

/**
 * The top bar sits directly in this view, and everything else lives in contentView inside a
 * ScrollView. No child positions itself; each gets an explicit left, top, width and height from
 * setFrameOfActivityView and the button builders.
 */
class MPGratuityDialogView(
    var ctx: Context,
    var listener: VoidCompListener,
    private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : MPBaseView(ctx) {
    /**
     * The same width is passed for all four sides of every button border drawn here.
     */
    private val border: Int = MPUtility.kDefaultBorderWidth()

    private val reasonBtsList = ArrayList<MaterialTextView>()
    /**
     * Holds the container of each existing-gratuity row so that clearCustomBtns can later detach
     * it from contentView.
     */
    private val discountExitsBtnList = ArrayList<MPBaseView>()
    /**
     * Parallel to aryDisplayPreDiscount, so a button's index is also the index of the item it
     * represents.
     */
    private val preDiscountBtsList = ArrayList<MaterialTextView>()
    private val aryDisplayPreDiscount = ArrayList<MPPredefinedGratuityItemDM>()
    private val aryDisplayExistsDiscount = ArrayList<MPExistingGratuityItemDM>()
    private var currentPosition: Int = -1
    /**
     * Index of the highlighted predefined button, where -1 means none. It is read and reset by
     * both text watchers as well as by onPreDefinedDiscountSelect.
     */
    private var currentDiscPosition: Int = -1
    private lateinit var vwTopBar: MPCommonDialogTopBar

    private lateinit var scrollView: ScrollView
    private lateinit var contentView: MPBaseView

    lateinit var txtPriceGratuity: MPIconTextField
    lateinit var txtPercentGratuity: MPIconTextField

    lateinit var tvTitleExists: MaterialTextView
    lateinit var ivDollar: MaterialTextView
    lateinit var ivPercent: MaterialTextView
    lateinit var separator: View
    lateinit var tvOR: MaterialTextView
    /**
     * Running vertical offset. setFrameOfActivityView resets it, and it is advanced by every view
     * placed there and by both button builders, which continue from wherever it stands.
     */
    private var currentY = 0

    /**
     * Only the view tree and its styling are built here; no sizes are applied until
     * setFrameOfActivityView runs.
     */
    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
        addView(vwTopBar)

        contentView = MPBaseView(ctx)
        scrollView = ScrollView(ctx).apply {
            addView(contentView)
        }

        txtPriceGratuity = MPIconTextField(ctx)
        contentView.addView(txtPriceGratuity)
        txtPercentGratuity = MPIconTextField(ctx)
        contentView.addView(txtPercentGratuity)

        tvTitleExists = MaterialTextView(ctx)
        contentView.addView(tvTitleExists)

        ivDollar = MaterialTextView(ctx)
        contentView.addView(ivDollar)

        ivPercent = MaterialTextView(ctx)
        contentView.addView(ivPercent)

        separator = View(ctx)
        contentView.addView(separator)

        // tvOR is added after separator, so it is drawn on top of the line that
        // setFrameOfActivityView centres through it.
        tvOR = MaterialTextView(ctx)
        contentView.addView(tvOR)

        // Stretches contentView to at least the scroll view's height when the content is shorter.
        scrollView.isFillViewport = true
        addView(scrollView)

        designActivityView()
    }

    private fun designActivityView() {
        setBackgroundColor(MPTheme.whiteColor)

        vwTopBar.setTitleForHeader(localizedString(R.string.gratuity), localizedString(R.string.apply))
        txtPriceGratuity.setPlaceholderText(ctx.getString(R.string.gratuity))
        txtPriceGratuity.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(200))
        // The amount field allows a decimal point. The percent field below lacks the decimal flag,
        // so it accepts digits only.
        txtPriceGratuity.editText.inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER
        txtPercentGratuity.setPlaceholderText(ctx.getString(R.string.gratuity) + " %")
        txtPercentGratuity.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(200))
        txtPercentGratuity.editText.inputType = InputType.TYPE_CLASS_NUMBER
        ivDollar.text = MPLocationManager.currencySymbol
        ivDollar.setTextColor(MPTheme.darkColor)
        ivDollar.setCustomTextSize(R.dimen._9ssp)
        ivDollar.typeface = MPTheme.semiBoldFont
        // measure(0, 0) means unspecified in both directions, which gives the symbol's natural
        // size before any layout has happened.
        ivDollar.measure(0, 0)
        val minWidth = MPUtility.kDefaultInternalMediumPadding() + MPUtility.kDefaultExtraSmallPadding()
        // The amount text is pushed right so that it starts after the currency symbol overlaid at
        // its left edge. For example, a 20 px symbol with a 24 px minimum and 8 px small padding
        // adds 32 px of inset.
        val widthDollar = ivDollar.measuredWidth.coerceAtLeast(minWidth) + MPUtility.kDefaultInternalSmallPadding()
        txtPriceGratuity.editText.setPadding(
            txtPriceGratuity.editText.paddingLeft + widthDollar,
            txtPriceGratuity.editText.paddingTop,
            txtPriceGratuity.editText.paddingRight,
            txtPriceGratuity.editText.paddingBottom
        )
        // The "%" label is not measured, so the percent field gets only the fixed minimum inset.
        txtPercentGratuity.editText.setPadding(
            txtPercentGratuity.editText.paddingLeft + MPUtility.kDefaultInternalMediumPadding() + MPUtility.kDefaultExtraSmallPadding(),
            txtPercentGratuity.editText.paddingTop,
            txtPercentGratuity.editText.paddingRight,
            txtPercentGratuity.editText.paddingBottom
        )

        tvTitleExists.text = localizedString(R.string.existing_gratuity)
        tvTitleExists.setTextColor(MPTheme.darkColor)
        tvTitleExists.setCustomTextSize(R.dimen._9ssp)
        tvTitleExists.typeface = MPTheme.regularFont

        ivPercent.text = "%"
        ivPercent.setTextColor(MPTheme.darkColor)
        ivPercent.setCustomTextSize(R.dimen._10ssp)
        ivPercent.typeface = MPTheme.semiBoldFont
        separator.setBackgroundColor(MPTheme.borderGrayColor)
        tvOR.setCustomTextSize(R.dimen._9ssp)
        tvOR.text = localizedString(R.string.or)
        tvOR.setTextColor(MPTheme.whiteColor)
        tvOR.gravity = Gravity.CENTER
        tvOR.typeface = MPTheme.mediumFont
        tvOR.setPadding(
            MPUtility.kDefaultExtraSmallMediumPadding(),
            MPUtility.kDefaultExtraSmallMediumPadding(),
            MPUtility.kDefaultExtraSmallMediumPadding(),
            MPUtility.kDefaultExtraSmallMediumPadding()
        )
        // The measured width is reused later as both the width and the height of the badge, which
        // makes it square. setFrameOfActivityView does not measure it again.
        tvOR.measure(0, 0)
        addCornerRadius(tvOR, MPTheme.darkGrayColor2, tvOR.measuredWidth)

        contentView.setPadding(0, 0, 0, MPUtility.kDefaultInternalMediumPadding())
        this.isFocusable = true
        this.isFocusableInTouchMode = true

        // Amount and percentage are mutually exclusive; typing in one clears the other and any predefined selection
        txtPriceGratuity.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s?.isNotEmpty() == true) {
                    txtPercentGratuity.setText("")
                }
                // Setting -1 and then calling onPreDefinedDiscountSelect(-1) takes its -1 branch,
                // which dims every button without sending a second report.
                if (s?.isNotEmpty() == true && currentDiscPosition != -1) {
                    currentDiscPosition = -1
                    listener.onPreGratuitySelect(null)
                    onPreDefinedDiscountSelect(currentDiscPosition)
                }
            }
        })

        txtPercentGratuity.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s?.isNotEmpty() == true) {
                    txtPriceGratuity.setText("")
                }
                // As in the amount watcher, the listener is also sent null to
                // drop the predefined choice. Clearing txtPriceGratuity above sends "" to its
                // watcher, which ignores it, so the two watchers do not loop.
                if (s?.isNotEmpty() == true && currentDiscPosition != -1) {
                    currentDiscPosition = -1
                    listener.onPreGratuitySelect(null)
                    onPreDefinedDiscountSelect(currentDiscPosition)
                }
            }
        })
    }

    /**
     * The width and height are read from layoutParams, so the caller must assign layout params
     * with pixel sizes first. Each call adds new button views and refills the button lists. If
     * clearCustomBtns does not run first, the earlier views stay in contentView and can no longer
     * be reached through the lists.
     */
    fun setFrameOfActivityView() {
        val width = layoutParams.width
        val height = layoutParams.height

        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, vwTopBar.getRequiredHeight())
        vwTopBar.setFrameOfView()

        // The scroll view takes the full height left below the top bar.
        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(0, vwTopBar.getRequiredHeight(), width, height - vwTopBar.getRequiredHeight())
        // contentView is a child of a ScrollView, which is a FrameLayout, so it needs frame layout
        // params rather than constraint ones.
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height - vwTopBar.getRequiredHeight())

        currentY = MPUtility.kDefaultSidePadding()
        // The side padding is doubled and then taken off both edges. For example, a width of 600
        // with a side padding of 10 gives padding 20 and contentWidth 560.
        val padding = MPUtility.kDefaultLeftSidePadding() * 2
        val contentWidth = width - padding * 2

        // The title and rows for existing gratuities take space only when there are any.
        // createExistDiscButtons then places the rows from the current currentY.
        if (aryDisplayExistsDiscount.isNotEmpty()) {
            tvTitleExists.measure(0, 0)
            tvTitleExists.layoutParams = MPUtility.getConstraintLayoutParam(
                left = padding,
                top = currentY,
                width = contentWidth,
                height = tvTitleExists.measuredHeight
            )

            currentY += tvTitleExists.measuredHeight + MPUtility.kDefaultInternalSmallPadding()

            createExistDiscButtons()
        }

        txtPriceGratuity.measure(0, 0)
        txtPriceGratuity.layoutParams = MPUtility.getConstraintLayoutParam(
            left = padding,
            top = currentY,
            width = contentWidth,
            height = txtPriceGratuity.measuredHeight
        )
        txtPriceGratuity.setFrameOfView()

        currentY += txtPriceGratuity.measuredHeight + MPUtility.kDefaultInternalSmallPadding()

        ivDollar.measure(0, 0)
        // The currency symbol is overlaid on the amount field, centred vertically on it and inset
        // by the small padding from the field's left edge.
        ivDollar.layoutParams = MPUtility.getConstraintLayoutParam(
            left = padding + MPUtility.kDefaultInternalSmallPadding(),
            top = MPUtility.centerOriginByViewV(txtPriceGratuity, ivDollar),
            width = ivDollar.measuredWidth,
            height = ivDollar.measuredHeight
        )

        txtPercentGratuity.measure(0, 0)
        // The percent field is given extra height here, and the currentY advance below includes
        // that same extra.
        txtPercentGratuity.layoutParams = MPUtility.getConstraintLayoutParam(
            left = padding,
            top = currentY,
            width = contentWidth,
            height = txtPercentGratuity.measuredHeight + MPUtility.kDefaultInternalMediumPadding()
        )
        txtPercentGratuity.setFrameOfView()

        currentY += txtPercentGratuity.measuredHeight + MPUtility.kDefaultInternalMediumPadding()

        ivPercent.measure(0, 0)
        ivPercent.layoutParams = MPUtility.getConstraintLayoutParam(
            left = padding + MPUtility.kDefaultInternalSmallPadding(),
            top = MPUtility.centerOriginByViewV(txtPercentGratuity, ivPercent) + MPUtility.kDefaultInternalSmallPadding(),
            width = ivPercent.measuredWidth,
            height = ivPercent.measuredHeight
        )

        // The badge is positioned only when visible, so handleVisibility must run before this
        // method to decide whether the OR row takes space.
        if (tvOR.visibility == View.VISIBLE) {
            tvOR.layoutParams = MPUtility.getConstraintLayoutParam(
                left = MPUtility.centerOrigin(width, tvOR.measuredWidth),
                top = currentY,
                width = tvOR.measuredWidth,
                height = tvOR.measuredWidth
            )
            separator.layoutParams = MPUtility.getConstraintLayoutParam(
                left = 0,
                top = MPUtility.centerOriginByViewV(tvOR, separator),
                width = width,
                height = customSizeDimens(R.dimen._1sdp).toInt()
            )

            currentY += tvOR.measuredHeight + MPUtility.kDefaultInternalMediumPadding() + customSizeDimens(R.dimen._1sdp).toInt()
        }
        currentY += MPUtility.kDefaultInternalMediumPadding()

        // The predefined buttons come last, below the OR row.
        createPreDiscountButtons()
    }

    /**
     * A new view is created for each predefined item and added to contentView, and its index is
     * stored in its tag. The side padding here is doubled from kDefaultSidePadding, not from the
     * left-side padding that the fields use.
     */
    private fun createPreDiscountButtons() {
        preDiscountBtsList.clear()

        val width = layoutParams.width
        val padding = MPUtility.kDefaultSidePadding() * 2
        val contentWidth = width - (2 * padding)

        for (i in 0 until aryDisplayPreDiscount.size) {
            val preDiscountDM: MPPredefinedGratuityItemDM = aryDisplayPreDiscount[i]

            val tvPreDiscount = MaterialTextView(ctx)
            tvPreDiscount.text = preDiscountDM.name
            tvPreDiscount.typeface = MPTheme.regularFont
            tvPreDiscount.setCustomTextSize(R.dimen._8ssp)
            tvPreDiscount.setTextColor(MPTheme.darkColor)
            tvPreDiscount.setPadding(
                MPUtility.kDefaultInternalMediumPadding(),
                MPUtility.kDefaultInternalMediumPadding(),
                MPUtility.kDefaultInternalMediumPadding(),
                MPUtility.kDefaultInternalMediumPadding()
            )
            tvPreDiscount.addBorderWithBg(
                MPTheme.borderGrayColor, MPTheme.offWhiteColor,
                border, border, border, border
            )
            contentView.addView(tvPreDiscount)
            tvPreDiscount.measure(0, 0)
            tvPreDiscount.layoutParams = MPUtility.getConstraintLayoutParam(
                left = padding,
                top = currentY,
                width = contentWidth,
                height = tvPreDiscount.measuredHeight
            )
            tvPreDiscount.tag = i
            currentY += tvPreDiscount.measuredHeight + MPUtility.kDefaultInternalSmallPadding()

            tvPreDiscount.setOnClickListener {
                // The tag is parsed back to the index, and any text that is not an integer falls
                // back to index 0.
                onPreDefinedDiscountSelect(tvPreDiscount.tag.toString().toIntOrNull() ?: 0)
            }

            preDiscountBtsList.add(tvPreDiscount)
        }
    }

    /**
     * There are three cases. A new index highlights that button, dims the rest, clears both fields
     * and reports the item. An index of -1 dims every button and reports nothing. Tapping the
     * index already held by currentDiscPosition dims that button, clears the selection and
     * reports null.
     */
    private fun onPreDefinedDiscountSelect(position: Int) {
        // With no buttons built, every call is ignored, so the -1 and index branches never reach
        // the list.
        if (preDiscountBtsList.size > 0) {
            if (currentDiscPosition != position && position != -1) {
                // The selection is stored before the fields are cleared. Clearing sends empty text
                // to the watchers, which act only on non-empty text, so no null report follows.
                currentDiscPosition = position
                preDiscountBtsList[position].addBorderWithBg(
                    MPTheme.borderGrayColor, MPTheme.highlightColor,
                    border, border, border, border
                )
                preDiscountBtsList[position].setTextColor(MPTheme.whiteColor)
                for (i in 0 until preDiscountBtsList.size) {
                    if (position != i) {
                        preDiscountBtsList[i].addBorderWithBg(
                            MPTheme.borderGrayColor, MPTheme.offWhiteColor,
                            border, border, border, border
                        )
                        // Dimmed buttons take darkGrayColor, which differs from the darkColor they
                        // were created with, so they look different after any selection or reset.
                        preDiscountBtsList[i].setTextColor(MPTheme.darkGrayColor)
                    }
                }
                if (txtPriceGratuity.getText().isNotEmpty()) {
                    txtPriceGratuity.setText("")
                    txtPriceGratuity.clearFocus()
                }
                if (txtPercentGratuity.getText().isNotEmpty()) {
                    txtPercentGratuity.setText("")
                    txtPercentGratuity.clearFocus()
                }
                // The lists are parallel, so this is the item of the tapped button, as long as
                // aryDisplayPreDiscount has not been replaced since the buttons were built.
                listener.onPreGratuitySelect(aryDisplayPreDiscount[position])
            } else if (position == -1) {
                for (i in 0 until preDiscountBtsList.size) {
                    preDiscountBtsList[i].addBorderWithBg(
                        MPTheme.borderGrayColor, MPTheme.offWhiteColor,
                        border, border, border, border
                    )
                    preDiscountBtsList[i].setTextColor(MPTheme.darkGrayColor)
                }
            } else {
                // A second tap on the highlighted button toggles the selection off.
                currentDiscPosition = -1
                listener.onPreGratuitySelect(null)
                preDiscountBtsList[position].addBorderWithBg(
                    MPTheme.borderGrayColor, MPTheme.offWhiteColor,
                    border, border, border, border
                )
                preDiscountBtsList[position].setTextColor(MPTheme.darkGrayColor)
            }
        }
    }

    /**
     * The previous items are replaced by new models that copy only the ID and label, and a null
     * label becomes an empty name. No buttons are built here; that waits for
     * setFrameOfActivityView.
     */
    fun createDiscountItemsFromArray(aryDiscounts: ArrayList<CBPredefinedGratuity>) {
        aryDisplayPreDiscount.clear()
        for (discDetails: CBPredefinedGratuity in aryDiscounts) {
            val preDiscountDM = MPPredefinedGratuityItemDM()
            preDiscountDM.id = discDetails.gratuityID
            preDiscountDM.name = discDetails.gratuityLabel ?: ""
            aryDisplayPreDiscount.add(preDiscountDM)
        }
    }

    /**
     * Each entry is given a display name. A type of "PCT" shows the value followed by
     * "%", and "AMT" shows the currency symbol followed by the amount. The type is compared
     * case-insensitively, and any other type gives an empty name. onRemoveGratuity later receives
     * the items passed in.
     */
    fun addExistingDiscounts(aryGratuity: ArrayList<MPExistingGratuityItemDM>) {
        aryDisplayExistsDiscount.clear()
        for (discDetails: MPExistingGratuityItemDM in aryGratuity) {
            // The models are not copied, so setName changes the caller's own objects as well.
            val exitsDiscountDM = discDetails

            exitsDiscountDM.setName(
                when {
                    // Because of toUpper, a type such as "pct" or "Pct" also takes this branch.
                    discDetails.gratuityType.toUpper() == "PCT" -> {
                        "${roundTo2Decimal(discDetails.gratuityVal)}%"
                    }

                    discDetails.gratuityType.toUpper() == "AMT" -> {
                        "${MPLocationManager.currencySymbol}${roundTo2Decimal(discDetails.gratuityAmount)}"
                    }

                    else -> {
                        ""
                    }
                }
            )
            aryDisplayExistsDiscount.add(exitsDiscountDM)
        }
    }

    /**
     * Each row is a container with the gratuity name at the left and a localized remove label at
     * its right edge. Rows stack downward from currentY.
     */
    private fun createExistDiscButtons() {
        discountExitsBtnList.clear()

        val width = layoutParams.width
        val padding = MPUtility.kDefaultLeftSidePadding() * 2
        val contentWidth = width - (2 * padding)

        for (i in 0 until aryDisplayExistsDiscount.size) {
            val existingDiscountDM: MPExistingGratuityItemDM = aryDisplayExistsDiscount[i]

            val tvDiscount = MaterialTextView(ctx)
            val tvDeleteIc = MaterialTextView(ctx)
            val layoutBg = MPBaseView(ctx)
            tvDiscount.text = existingDiscountDM.name
            tvDiscount.typeface = MPTheme.mediumFont
            tvDiscount.setCustomTextSize(R.dimen._8ssp)
            tvDiscount.setTextColor(MPTheme.redColor)
            tvDiscount.setPadding(0, MPUtility.kDefaultInternalSmallPadding(), 0, MPUtility.kDefaultInternalSmallPadding())

            tvDeleteIc.text = localizedString(R.string.remove)
            tvDeleteIc.setCustomTextSize(R.dimen._8ssp)
            tvDeleteIc.typeface = MPTheme.semiBoldFont
            tvDeleteIc.setTextColor(MPTheme.redColor)

            layoutBg.addBorderWithBg(
                MPTheme.lightRedColor, MPTheme.lightRedColor,
                border, border, border, border
            )

            layoutBg.addView(tvDiscount)
            layoutBg.addView(tvDeleteIc)
            contentView.addView(layoutBg)
            layoutBg.layoutParams = MPUtility.getConstraintLayoutParam(
                left = padding,
                top = currentY,
                width = contentWidth
            )

            tvDiscount.measure(0, 0)
            tvDiscount.layoutParams = MPUtility.getConstraintLayoutParam(
                left = MPUtility.kDefaultInternalSmallPadding(),
                top = 0,
                width = contentWidth,
                height = tvDiscount.measuredHeight
            )

            tvDeleteIc.measure(0, 0)
            tvDeleteIc.layoutParams = MPUtility.getConstraintLayoutParam(
                left = contentWidth - tvDeleteIc.measuredWidth - MPUtility.kDefaultInternalSmallPadding(),
                top = MPUtility.centerOriginByViewV(tvDiscount, tvDeleteIc),
                width = tvDeleteIc.measuredWidth,
                height = tvDeleteIc.measuredHeight
            )

            layoutBg.tag = i
            // The row is measured with its width capped at contentWidth and its height unbounded,
            // so its natural height can advance currentY before any layout pass.
            layoutBg.measure(
                MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            )
            currentY += layoutBg.measuredHeight + MPUtility.kDefaultInternalSmallPadding()

            tvDeleteIc.setOnClickListener {
                // The click reads the list at tap time through the captured index, so whatever
                // aryDisplayExistsDiscount holds at that index when tapped is reported.
                listener.onRemoveGratuity(aryDisplayExistsDiscount[i])
            }

            discountExitsBtnList.add(layoutBg)
        }
        // Adds an extra gap after the last row, before the amount field.
        currentY += MPUtility.kDefaultMediumPadding()
    }

    /**
     * The OR badge and separator appear only when there are predefined items, and the title only
     * when there are existing gratuities. Call this after loading data and before
     * setFrameOfActivityView.
     */
    fun handleVisibility() {
        if (aryDisplayPreDiscount.isNotEmpty()) {
            tvOR.show()
            separator.show()
        } else {
            tvOR.hide()
            separator.hide()
        }
        if (aryDisplayExistsDiscount.isNotEmpty()) {
            tvTitleExists.show()
        } else {
            tvTitleExists.hide()
        }
    }

    /**
     * Only views are removed from contentView; the lists and loaded data stay as they are until
     * the next setFrameOfActivityView rebuilds them.
     */
    fun clearCustomBtns() {
        if (preDiscountBtsList.isNotEmpty()) {
            for (btn in preDiscountBtsList) {
                contentView.removeView(btn)
            }
        }

        if (discountExitsBtnList.isNotEmpty()) {
            for (btn in discountExitsBtnList) {
                contentView.removeView(btn)
            }
        }

        if (reasonBtsList.isNotEmpty()) {
            for (btn in reasonBtsList) {
                contentView.removeView(btn)
            }
        }
    }

    fun getSelectedReasonPosition(): Int {
        return currentPosition
    }

    /**
     * Returns the raw text of the amount field only; the percent field is not read.
     */
    fun getReasonTxt(): String {
        return txtPriceGratuity.getText()
    }
}
