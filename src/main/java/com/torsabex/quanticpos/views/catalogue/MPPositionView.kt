/*
 * Builds a horizontally scrolling row of position buttons: a shared "S" followed by one "P" button
 * per guest of the order in progress. It also tracks which button is picked. The constructor
 * creates the scroll container; setFrameOfActivityView, which needs layoutParams already assigned,
 * then sizes it and builds the models and buttons once. Models in aryPosition and buttons in
 * positionBtns share the same index, which is also each button's tag, so a tap maps straight back
 * to its model. Tapping a button selects it and unhighlights the rest; tapping the selected one
 * clears the choice, and getSelectedPosition reports the result by id.
 */
package com.torsabex.quanticpos.views.catalogue

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.HorizontalScrollView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPCoursePositionType
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPItemManager
import com.torsabex.quanticpos.model.datamodels.MPCoursePositionDM
import com.torsabex.quanticpos.utils.MPTheme
import kotlin.math.max

class MPPositionView(private val ctx: Context) : MPBaseView(ctx), CatalogueListener {

    /**
     * Position models in display order; index i here matches positionBtns[i] and the button tag i,
     * which onPositionSelect relies on.
     */
    private val aryPosition = ArrayList<MPCoursePositionDM>()
    /**
     * The picked model, or null when nothing is selected; cleared by a second tap on the same
     * button and by resetPositions.
     */
    private var currentPosition: MPCoursePositionDM? = null
    private lateinit var scrollView: HorizontalScrollView
    private lateinit var contentView: MPBaseView
    /**
     * Also serves as the built flag: refreshPositions skips rebuilding while this list is
     * non-empty.
     */
    private val positionBtns = ArrayList<MaterialTextView>()

    /**
     * Runs on every construction, so each new instance also sets MPItemManager's top quantity to
     * 1.0 and clears its unit-per-case flag.
     */
    init {
        initializeAllView()
        MPItemManager.setTopQuantity(1.0)
        MPItemManager.setUnitPerCaseSelected(false)
    }

    private fun initializeAllView() {
        scrollView = HorizontalScrollView(ctx)
        this.addView(scrollView)
        contentView = MPBaseView(ctx)
        scrollView.addView(contentView)
        scrollView.setFillViewport(true)
        this.setBackgroundColor(MPTheme.whiteColor)
    }

    /**
     * Reads this view's layoutParams width and height, so they must be set before calling. Both
     * inner views get the full width but requiredHeight as their height. Repeated calls rebuild
     * nothing unless resetPositions ran first.
     */
    fun setFrameOfActivityView() {
        val width = layoutParams.width
        val height = layoutParams.height
        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, requiredHeight)
        contentView.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, requiredHeight)
        refreshPositions()
    }

    /**
     * Fixed strip height taken from the _15sdp dimension, independent of layoutParams.
     */
    val requiredHeight: Int
        get() = customSizeDimens(R.dimen._15sdp).toInt()

    /**
     * Always starts with "S". With an order in progress it adds P1..Pn for n guests, so 3 guests
     * give S, P1, P2, P3, while a null or zero guest count leaves only S. Without any order it
     * adds a single P1.
     */
    private fun createAllPositions() {
        aryPosition.clear()
        var dm = MPCoursePositionDM().apply {
            type = MPCoursePositionType.POSITION
            name = "S"
            id = "S"
            isSelected = false
        }
        aryPosition.add(dm)
        val order = MPAddOrderManager.anyInitiatedOrder
        if (order != null) {
            val guest = order.guest ?: 0
            if (guest > 0) {
                for (i in 0 until guest) {
                    dm = MPCoursePositionDM().apply {
                        type = MPCoursePositionType.POSITION
                        name = "P" + (i + 1)
                        id = "P" + (i + 1)
                        isSelected = false
                    }
                    aryPosition.add(dm)
                }
            }
        } else {
            dm = MPCoursePositionDM().apply {
                type = MPCoursePositionType.POSITION
                name = "P1"
                id = "P1"
                isSelected = false
            }
            aryPosition.add(dm)
        }
    }

    /**
     * Does nothing when there are no models, leaving any earlier buttons in place.
     */
    private fun createPositionView() {
        val heightParent = layoutParams.height
        // Minimum button side: the parent height minus the _3sdp dimension.
        val height = layoutParams.height - customSizeDimens(R.dimen._3sdp).toInt()
        if (aryPosition.isNotEmpty()) {
            contentView.removeAllViews()
            positionBtns.clear()
            var x = MPUtility.kDefaultExtraSmallPadding()
            val borderWidth = MPUtility.kDefaultBorderWidth()
            for (i in aryPosition.indices) {
                val dm = aryPosition[i]
                val txtPosition = MaterialTextView(ctx)
                txtPosition.typeface = MPTheme.regularFont
                txtPosition.setText(dm.name)
                txtPosition.gravity = Gravity.CENTER
                txtPosition.tag = i
                dm.position = i
                txtPosition.setCustomTextSize(R.dimen._7ssp)
                contentView.addView(txtPosition)

                // Measures the label with no size limit so a long name can widen its button.
                txtPosition.measure(
                    View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED
                )
                // Square side: with height 40, text width 28 and padding 4 the button is 44 by 44;
                // a 50-wide label gives 54 by 54.
                val btnWidth = max(txtPosition.measuredWidth, height) + MPUtility.kDefaultExtraSmallPadding()
                // Buttons are laid out left to right from x, each positioned vertically with
                // centerOrigin against the full parent height.
                txtPosition.layoutParams = MPUtility.getConstraintLayoutParam(x, MPUtility.centerOrigin(heightParent, btnWidth),btnWidth, btnWidth)
                // The next button starts after this one plus a _2sdp gap.
                x += btnWidth + customSizeDimens(R.dimen._2sdp).toInt()

                // Unselected models get a white fill with dark text, selected ones a primary fill
                // with white text, matching the styling onPositionSelect applies.
                if (!dm.isSelected) {
                    addBorderWithBg(
                        txtPosition, MPTheme.whiteColor, MPTheme.whiteColor,
                        borderWidth, borderWidth, borderWidth, borderWidth, btnWidth.toFloat()
                    )
                    txtPosition.setTextColor(MPTheme.darkColor)
                } else {
                    addBorderWithBg(
                        txtPosition, MPTheme.primaryColor, MPTheme.primaryColor,
                        borderWidth, borderWidth, borderWidth, borderWidth, btnWidth.toFloat()
                    )
                    txtPosition.setTextColor(MPTheme.whiteColor)
                }
                txtPosition.setOnClickListener {
                    // The tag holds the index; a missing tag falls back to index 0.
                    val tag = txtPosition.tag as? Int ?: 0
                    onPositionSelect(tag)
                }
                positionBtns.add(txtPosition)
            }
        }
    }

    /**
     * Toggles selection by index. A different index repaints every button so only the tapped one
     * is highlighted, then makes its model current with positionList holding just its name.
     * Tapping the current index again repaints it white and clears the selection. Repaint widths
     * are recomputed from measuredWidth rather than read from the laid-out buttons.
     */
    private fun onPositionSelect(position: Int) {
        val borderWidth = MPUtility.kDefaultBorderWidth()
        val height = layoutParams.height - customSizeDimens(R.dimen._2sdp).toInt() * 2
        // Needs built buttons; with none, a tap on an index other than the current one changes
        // nothing.
        if (positionBtns.size > 0 && currentPosition?.position != position) {
            for (i in positionBtns.indices) {
                val btnWidth = (max(positionBtns[i].measuredWidth, height) + MPUtility.kDefaultExtraSmallPadding()).coerceAtLeast(height)
                if (currentPosition?.position == position) {
                    addBorderWithBg(
                        positionBtns[position], MPTheme.whiteColor, MPTheme.whiteColor,
                        borderWidth, borderWidth, borderWidth, borderWidth, btnWidth.toFloat()
                    )
                    positionBtns[position].setTextColor(MPTheme.darkColor)
                } else {
                    if (i == position) {
                        addBorderWithBg(
                            positionBtns[position], MPTheme.primaryColor, MPTheme.primaryColor,
                            borderWidth, borderWidth, borderWidth, borderWidth, btnWidth.toFloat()
                        )
                        positionBtns[position].setTextColor(MPTheme.whiteColor)
                    } else {
                        addBorderWithBg(
                            positionBtns[i], MPTheme.whiteColor, MPTheme.whiteColor,
                            borderWidth, borderWidth, borderWidth, borderWidth, btnWidth.toFloat()
                        )
                        positionBtns[i].setTextColor(MPTheme.darkColor)
                    }
                }
            }
            currentPosition = aryPosition[position]
            val model = aryPosition[position]
            // Reuses an existing list instead of replacing it, and after the add below it holds
            // exactly one name.
            if (currentPosition?.positionList != null) {
                currentPosition?.positionList?.clear()
            } else {
                currentPosition?.positionList = ArrayList()
            }
            currentPosition?.positionList?.add(model.name)
        } else if (currentPosition?.position == position) {
            val btnWidth = (max(positionBtns[position].measuredWidth, height) + MPUtility.kDefaultExtraSmallPadding()).coerceAtLeast(height)

            addBorderWithBg(
                positionBtns[position], MPTheme.whiteColor, MPTheme.whiteColor,
                borderWidth, borderWidth, borderWidth, borderWidth, btnWidth.toFloat()
            )
            positionBtns[position].setTextColor(MPTheme.darkColor)
            currentPosition = null
        }
    }

    /**
     * Detaches click listeners and drops all buttons, models and the selection. The next
     * setFrameOfActivityView then builds a fresh set from the current order's guest count.
     */
    fun resetPositions() {
        for (btn in positionBtns) {
            btn.setOnClickListener(null)
        }
        positionBtns.clear()
        contentView.removeAllViews()
        aryPosition.clear()
        currentPosition = null
    }

    /**
     * Builds only once; call resetPositions to force a rebuild.
     */
    private fun refreshPositions() {
        if (positionBtns.isNotEmpty()) {
            return
        }
        createAllPositions()
        createPositionView()
    }

    /**
     * Returns the selected id, such as "S" or "P2", or null when nothing is selected.
     */
    fun getSelectedPosition(): String? {
        return currentPosition?.id
    }
}
