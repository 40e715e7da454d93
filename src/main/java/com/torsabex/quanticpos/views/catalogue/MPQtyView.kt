/*
 * A horizontal quantity picker: an optional CASE toggle, a "qty" label, a row of numbered buttons
 * that fills the leftover width, and a plus icon that opens a numeric entry dialog. The chosen
 * quantity and case mode live in the shared MPItemManager.topQuantity and unitPerCaseSelected, not
 * in the view. Positions are computed by hand from this view's layoutParams in
 * setFrameOfActivityView, which then rebuilds the numbered buttons through createQtyButtons. A
 * numbered selection and a dialog amount exclude each other: addNewQty clears the selection before
 * the dialog, and selectQty hides any dialog amount.
 */
package com.torsabex.quanticpos.views.catalogue

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.addSimpleBorder
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPItemManager
import com.torsabex.quanticpos.utils.MPTheme
import kotlin.math.max

class MPQtyView(
    private val ctx: Context,
    private val listeners: CatalogueListener,
) : MPBaseView(ctx), CatalogueListener {

    private val tvCaseButton = MaterialTextView(ctx)
    private val tvQtyTxt = MaterialTextView(ctx)
    /**
     * Shows an icon glyph through MPTheme.fontIcon rather than an image.
     */
    private val ivPlusIcon = MaterialTextView(ctx)
    /**
     * Shows the dialog-entered amount and stays hidden until one is entered.
     */
    private val tvPlusAmt = MaterialTextView(ctx)

    private lateinit var rvItems: RecyclerView
    /**
     * Width of each numbered button: 15sdp plus an even share of the leftover space, recomputed on
     * every rebuild.
     */
    private var fieldsW = 0
    /**
     * Background containers of the numbered buttons in order; index i stands for quantity i + 1.
     */
    private val btnList = ArrayList<MPBaseView>()
    /**
     * Index of the highlighted numbered button, or -1 when none; it survives rebuilds so
     * createQtyButtons can redraw the highlight.
     */
    private var currentSelectedPosition = -1
    /**
     * View height cached at the last rebuild; selectQty uses it for the highlight shape.
     */
    private var fullhight = 0

    /**
     * Resets the shared MPItemManager quantity state whenever a new view is created, before the
     * case button is first drawn from it.
     */
    init {
        MPItemManager.topQuantity = 1.0
        MPItemManager.unitPerCaseSelected = false
        this.initializeAllView()
    }

    /**
     * Children are attached before styling; positions are left to setFrameOfActivityView because
     * they need this view's layoutParams.
     */
    private fun initializeAllView() {
        rvItems = RecyclerView(ctx)
        this.addView(rvItems)
        this.addView(tvCaseButton)
        this.addView(tvQtyTxt)
        this.addView(tvPlusAmt)
        this.addView(ivPlusIcon)
        this.designActivityView()
    }

    private fun designActivityView() {
        this.addBorderWithBg(
            MPTheme.borderGrayColor2,
            MPTheme.whiteColor,
            0, 0, 0,
            customSizeDimens(R.dimen._1sdp).toInt() / 2,
            0
        )


        tvCaseButton.apply {
            this.typeface = MPTheme.mediumFont
            this.text = "CASE"
            this.setCustomTextSize(R.dimen._6ssp)
            this.gravity = Gravity.CENTER
            this.setTextColor(MPTheme.darkColor)
            this.minHeight = customSizeDimens(R.dimen._18sdp).toInt()
            this.minimumHeight = customSizeDimens(R.dimen._18sdp).toInt()
            this.setPadding(
                customSizeDimens(R.dimen._8sdp).toInt(),
                customSizeDimens(R.dimen._2sdp).toInt(),
                customSizeDimens(R.dimen._8sdp).toInt(),
                customSizeDimens(R.dimen._2sdp).toInt()
            )
            // Flips only the shared case flag and restyles the button; topQuantity is left as it
            // is.
            this.setClickWithDebounce {
                MPItemManager.unitPerCaseSelected = !MPItemManager.unitPerCaseSelected
                this@MPQtyView.updateLeftButtonUI()
            }
        }


        tvQtyTxt.apply {
            this.typeface = MPTheme.regularFont
            this.text = localizedString(R.string.qty)
            this.setCustomTextSize(R.dimen._6ssp)
            this.setTextColor(MPTheme.darkColor)
            this.setPadding(
                MPUtility.kDefaultExtraSmallMediumPadding(),
                0,
                MPUtility.kDefaultExtraSmallMediumPadding(),
                0
            )
        }

        tvPlusAmt.apply {
            this.typeface = MPTheme.regularFont
            this.text = ""
            this.setCustomTextSize(R.dimen._6ssp)
            this.setTextColor(MPTheme.whiteColor)
            this.setBackgroundColor(MPTheme.secondaryColor)
            this.gravity = Gravity.CENTER
            this.ellipsize = TextUtils.TruncateAt.END
            this.isSingleLine = true
            this.maxLines = 1
            this.setPadding(
                MPUtility.kDefaultExtraSmallPadding(),
                0,
                MPUtility.kDefaultExtraSmallPadding(),
                0
            )
            // While hidden, setFrameOfActivityView gives it no position and no width.
            this.hide()
        }

        tvQtyTxt.gravity = Gravity.CENTER
        // measure(0, 0) is an UNSPECIFIED spec, so measuredWidth becomes the label's natural
        // width, which the layout code reads later.
        tvQtyTxt.measure(0, 0)

        tvQtyTxt.addSimpleBorder(
            MPTheme.borderGrayColor2, 0, 0,
            (customSizeDimens(R.dimen._1sdp) / 2).toInt(),
            (customSizeDimens(R.dimen._1sdp) / 2).toInt(), 0
        )

        ivPlusIcon.apply {
            this.typeface = MPTheme.fontIcon
            this.text = localizedString(R.string.icon_plus2)
            this.setCustomTextSize(R.dimen._8ssp)
            this.gravity = Gravity.CENTER
            this.setTextColor(MPTheme.darkColor)
            this.setPadding(
                MPUtility.kDefaultExtraSmallPadding(),
                0,
                MPUtility.kDefaultExtraSmallPadding(),
                0
            )
        }

        // Both the amount and the icon open the same dialog, so tapping a shown amount lets it be
        // entered again.
        tvPlusAmt.setOnClickListener {
            this.addNewQty()
        }

        ivPlusIcon.setOnClickListener {
            this.addNewQty()
        }

        // Draws the case button from the state reset in init, then setCaseButtonVisible may force
        // case mode off and lays out only if layoutParams already exist.
        this.updateLeftButtonUI()
        this.setCaseButtonVisible()
    }

    private fun setCaseButtonVisible() {

        tvCaseButton.visibility =
            if (MPCommonFunctions.enableUnitPerCase) {
                View.VISIBLE
            } else {
                View.GONE
            }

        // A hidden case button must not leave case mode switched on.
        if (!MPCommonFunctions.enableUnitPerCase) {
            MPItemManager.unitPerCaseSelected = false
            updateLeftButtonUI()
        }

        // setFrameOfActivityView reads layoutParams width and height, so layout waits until they
        // are assigned.
        this.layoutParams?.let {
            this.setFrameOfActivityView()
        }
    }


    private fun updateLeftButtonUI() {

        val adj = customSizeDimens(R.dimen._50sdp)

        // Cleared first so the new border drawable replaces the previous one.
        tvCaseButton.background = null

        // Selected: filled secondary color with white text; unselected: white fill with dark text.
        if (MPItemManager.unitPerCaseSelected) {
            tvCaseButton.setTextColor(MPTheme.whiteColor)
            tvCaseButton.addBorderWithBg(
                MPTheme.secondaryColor,
                MPTheme.secondaryColor,
                0, 0, 0, 0,
                adj
            )
        } else {
            tvCaseButton.setTextColor(MPTheme.darkColor)
            tvCaseButton.addBorderWithBg(
                MPTheme.secondaryColor,
                MPTheme.whiteColor,
                1, 1, 1, 1,
                adj
            )
        }


    }

    private fun addNewQty() {
        // Resets the number selection, case mode and quantity to 1 first, so the dialog amount
        // becomes the only quantity.
        this.clearQty()
        MPDialogManager.showAmountEnterDialog(
            localizedString(R.string.enter_quantity),
            object : AmountListener {
                override fun onAmountEnter(amount: Int) {
                    ivPlusIcon.show()
                    tvPlusAmt.visibility = View.VISIBLE
                    tvPlusAmt.text = amount.toString()
                    ivPlusIcon.setTextColor(MPTheme.whiteColor)
                    ivPlusIcon.setBackgroundColor(MPTheme.secondaryColor)
                    // Stores the entered amount as topQuantity, then relays out because the
                    // visible amount takes width from the numbered buttons.
                    updateQty(amount)
                    setFrameOfActivityView()
                }
            },
            MPAmountPadType.NUMBER
        )
    }

    /**
     * Lays out left to right: the case button at a 3sdp inset, 15sdp tall and centred vertically,
     * then the label; from the right edge the amount, then the plus icon. The rest goes to the
     * numbered buttons. Example: width 300, case button 40 + 3 gives posX 43, label 30, icon 20,
     * amount hidden, so 300 - 43 - 30 - 20 = 207 is left.
     */
    fun setFrameOfActivityView() {
        val viewFullWidth = this@MPQtyView.layoutParams.width
        val viewFullHieght = this@MPQtyView.layoutParams.height


        var posX = 0
        if (tvCaseButton.visibility == View.VISIBLE) {

            tvCaseButton.measure(0, 0)
            val height = customSizeDimens(R.dimen._15sdp).toInt()
            val start = customSizeDimens(R.dimen._3sdp).toInt()
            tvCaseButton.layoutParams = MPUtility.getConstraintLayoutParam(
                start,
                MPUtility.centerOrigin(viewFullHieght, height),
                tvCaseButton.measuredWidth,
                height
            )

            posX += (tvCaseButton.measuredWidth + start)
        } else {
            // Zero-size params keep the hidden button from taking space, and posX stays 0.
            tvCaseButton.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, 0, 0)
        }


        tvQtyTxt.measure(0, 0)
        tvQtyTxt.layoutParams = MPUtility.getConstraintLayoutParam(
            posX, (customSizeDimens(R.dimen._1sdp) / 2).toInt(),
            tvQtyTxt.measuredWidth, (viewFullHieght - (customSizeDimens(R.dimen._1sdp) / 2).toInt())
        )

        ivPlusIcon.measure(0, 0)
        tvPlusAmt.measure(0, 0)

        // Amount width is the smaller of 20sdp and its natural width; longer text is cut off with
        // an ellipsis. Example: if 20sdp is 40 px and the text measures 55, it gets 40 px.
        var maxAllowedWidth = customSizeDimens(R.dimen._20sdp).toInt()
        maxAllowedWidth = if (maxAllowedWidth > tvPlusAmt.measuredWidth) {
            tvPlusAmt.measuredWidth
        } else {
            maxAllowedWidth
        }

        // The entered amount and the plus icon are aligned to the right edge
        var plusIconEnd = viewFullWidth
        if (tvPlusAmt.visibility == View.VISIBLE) {
            plusIconEnd = viewFullWidth - maxAllowedWidth
            tvPlusAmt.layoutParams = MPUtility.getConstraintLayoutParam(
                plusIconEnd, 0,
                maxAllowedWidth, viewFullHieght
            )
        }

        ivPlusIcon.layoutParams =
            MPUtility.getConstraintLayoutParam(
                plusIconEnd - ivPlusIcon.measuredWidth, 0,
                ivPlusIcon.measuredWidth, viewFullHieght
            )

        var newAvailableWidth =
            viewFullWidth - posX - tvQtyTxt.measuredWidth - ivPlusIcon.measuredWidth
        if (tvPlusAmt.visibility == View.VISIBLE) {
            newAvailableWidth -= maxAllowedWidth
        }
        // posX, the case button's width plus its inset, becomes the second argument.
        createQtyButtons(newAvailableWidth, posX)
    }

    /**
     * Drops the previous buttons and fits as many 15sdp-wide buttons as the width allows,
     * spreading the remainder across them. Example: 207 px at 30 px each gives 6 buttons,
     * remainder 27, each grows by 27 / 6 = 4 to 34, and 3 px stay unused. A width below one button
     * makes the loop range empty, so no buttons are made.
     */
    private fun createQtyButtons(newAvailableWidth: Int, caseButtonMeasuredWidth: Int) {
        btnList.forEach {
            this.removeView(it)
        }

        btnList.clear()

        fullhight = layoutParams.height

        this.fieldsW = customSizeDimens(R.dimen._15sdp).toInt()
        val totalItem = newAvailableWidth / fieldsW

        // Buttons start right after the label.
        var posX = caseButtonMeasuredWidth + tvQtyTxt.measuredWidth
        val remmWidth = newAvailableWidth - (fieldsW * totalItem)
        if (remmWidth > 0 && totalItem > 0) {
            this.fieldsW += (remmWidth / totalItem)
        }


        for (i in 0..totalItem - 1) {
            // Each button is a transparent container fieldsW wide and full height, holding a
            // square text view centred in it.
            val bgView = MPBaseView(ctx)

            val textV = MaterialTextView(ctx).apply {
                this.text = "${i + 1}"
                this.setCustomTextSize(R.dimen._7ssp)
                this.gravity = Gravity.CENTER
                this.typeface = MPTheme.regularFont
                bgView.setBackgroundColor(Color.TRANSPARENT)
                this@MPQtyView.addView(bgView)

                this.measure(0, 0)
                bgView.layoutParams =
                    MPUtility.getConstraintLayoutParam(
                        posX, 0,
                        fieldsW, fullhight
                    )
                // The square's side is the larger of the text's measured width and height, so the
                // number fits either way.
                var minToScreen =
                    this.measuredHeight
                minToScreen = if (this.measuredHeight < this.measuredWidth) {
                    this.measuredWidth
                } else {
                    minToScreen
                }
                this.layoutParams =
                    MPUtility.getConstraintLayoutParam(
                        MPUtility.centerOrigin(fieldsW, minToScreen), MPUtility.centerOrigin(
                            fullhight, minToScreen
                        ), minToScreen, minToScreen
                    )

                // Redraws the highlight of a selection made before this rebuild.
                if (currentSelectedPosition == i) {
                    bgView.addBorderWithBg(
                        MPTheme.secondaryColor,
                        MPTheme.secondaryColor,
                        0, 0, 0, 0,
                        max(fullhight, fieldsW).toFloat()
                    )
                    this.setTextColor(MPTheme.whiteColor)
                } else {
                    bgView.background = null
                    this.setTextColor(MPTheme.darkColor)
                }

                bgView.addView(this)

                posX += fieldsW

                // The button passes its index, and selectQty turns it into quantity i + 1.
                this.setClickWithDebounce {
                    selectQty(i)
                }

                btnList.add(bgView)
            }
        }
    }

    /**
     * -1 only clears the selection. A new index selects it and sets topQuantity to i + 1; tapping
     * the selected index again deselects it and resets topQuantity to 1. In every case the other
     * buttons are unhighlighted, the dialog amount is hidden and the strip is rebuilt.
     */
    private fun selectQty(i: Int) {

        if (i != -1) {
            // i must be a valid index of the current btnList.
            val orderHistoryLayout = btnList[i]
            val textV = orderHistoryLayout.getChildAt(0) as? MaterialTextView
            if (currentSelectedPosition != i) {
                currentSelectedPosition = i

                textV?.tag = 1
                orderHistoryLayout.addBorderWithBg(
                    MPTheme.secondaryColor,
                    MPTheme.secondaryColor,
                    0, 0, 0, 0,
                    max(fullhight, fieldsW).toFloat()
                )
                textV?.setTextColor(MPTheme.whiteColor)
                updateQty(currentSelectedPosition + 1)

            } else {
                currentSelectedPosition = -1
                updateQty(1)
                textV?.tag = 0
                orderHistoryLayout.background = null
                textV?.setTextColor(MPTheme.darkColor)
            }
        } else {
            currentSelectedPosition = i
        }


        btnList.forEachIndexed { index2, frameLayout ->
            if (index2 != i) {
                val frameLayout2 = btnList[index2]
                val tv = btnList[index2].getChildAt(0) as? MaterialTextView
                frameLayout2.background = null
                frameLayout2.tag = 0
                tv?.setTextColor(MPTheme.darkColor)
            }
        }


        // Picking a number discards any dialog amount; the relayout gives its freed width back to
        // the numbered buttons.
        clearPlusQty()
        this.setFrameOfActivityView()
    }

    private fun updateQty(i: Int) {
        MPItemManager.topQuantity = i.toDouble()
    }

    /**
     * Returns null when nothing was chosen and the quantity is the default. Example: button index
     * 2 gives 3; a dialog amount of 5 with no selection gives 5 because it is above 1; a dialog
     * amount of 1 gives null.
     */
    fun getCurrentSelectedQuantity(): Int? {
        return if (currentSelectedPosition != -1 || MPItemManager.topQuantity.toInt() > 1) {
            MPItemManager.topQuantity.toInt()
        } else {
            null
        }
    }

    /**
     * Hides the dialog amount, resets the shared state, restyles the case button, then
     * selectQty(-1) unhighlights every button and relays out.
     */
    fun clearQty() {
        this.clearPlusQty()
        MPItemManager.topQuantity = 1.0
        MPItemManager.unitPerCaseSelected = false
        this.updateLeftButtonUI()
        this.selectQty(-1)
    }

    /**
     * Resets only the plus visuals; callers set topQuantity themselves.
     */
    private fun clearPlusQty() {
        ivPlusIcon.setTextColor(MPTheme.darkColor)
        ivPlusIcon.background = null
        tvPlusAmt.hide()
    }


}
