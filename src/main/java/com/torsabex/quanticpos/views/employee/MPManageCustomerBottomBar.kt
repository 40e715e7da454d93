/*
 * Builds a bar of four customer-management tab buttons and tracks which one is selected.
 * Construction creates and styles the buttons and highlights index 0. The owner must set this
 * view's layoutParams and then call setFrameOfActivityView to place the buttons side by side.
 * getRequiredHeight gives a height for sizing the bar. A click reads the button's tag as its
 * index, restyles every button through refreshSelectedPosition, and reports the matching
 * MPCustomerManageTab to the listener held in listenerRef.
 */
package com.torsabex.quanticpos.views.employee

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import com.google.android.material.button.MaterialButton
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPCustomerManageTab
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.utils.MPTheme
import java.lang.ref.WeakReference

class MPManageCustomerBottomBar(private val ctx: Context, private val listener: EmployeeListener) :
    MPBaseView(ctx) {

    /**
     * Buttons in creation order, so each list index equals the button's tag; createBottomButtons
     * clears and refills this list.
     */
    private var aryBottomBtns: ArrayList<MaterialButton> = ArrayList()
    /**
     * When a tab is picked, the listener is reached only through this reference, so no call is
     * made once the referent has been collected.
     */
    private val listenerRef: WeakReference<EmployeeListener> = WeakReference(listener)
    /**
     * Labels by tab position; the loop in createBottomButtons covers indices 0 to 3 to match these
     * four entries, and their count drives the width maths.
     */
    private val arrayList = arrayListOf(
        localizedString(R.string.details),
        localizedString(R.string.notes),
        localizedString(R.string.pending_orders),
        localizedString(R.string.previous_orders)
    )

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        designActivityView()
    }

    private fun designActivityView() {
        setBackgroundColor(MPTheme.colorLightBG)
        createBottomButtons()
    }

    /**
     * Worked example with width 400, medium padding 10 and extra-small padding 5: content is 380,
     * three gaps leave 365, and each button is 91 after integer division. The buttons then start
     * at x 10, 106, 202 and 298. layoutParams must already be set, and buttons should be measured,
     * since their measuredHeight is reused.
     */
    fun setFrameOfActivityView() {
        val contentWidth = layoutParams.width - MPUtility.kDefaultMediumPadding() * 2
        val spaceWidth =
            contentWidth - MPUtility.kDefaultExtraSmallMediumPadding() * (arrayList.size - 1)
        val eachWidth = spaceWidth / arrayList.size
        var horizontalPadding = MPUtility.kDefaultMediumPadding()
        aryBottomBtns.forEachIndexed { _, button ->
            button.layoutParams = MPUtility.getConstraintLayoutParam(
                horizontalPadding,
                MPUtility.kDefaultExtraSmallMediumPadding(),
                eachWidth,
                button.measuredHeight
            ).apply {
                // The apply block runs after the params are built, so the current button keeps its
                // x and the next one starts one gap plus one width further right.
                horizontalPadding += MPUtility.kDefaultExtraSmallMediumPadding() + eachWidth
            }
        }
    }

    /**
     * Read while the buttons are built so their initial style matches; updated by
     * refreshSelectedPosition.
     */
    private var currentSelectedPosition = 0
    private fun createBottomButtons() {
        // Removing the previous buttons first keeps a rebuild from stacking duplicate views.
        aryBottomBtns.forEachIndexed { _, button ->
            removeView(button)
        }
        aryBottomBtns.clear()
        for (i in 0..3) {
            MaterialButton(ctx).apply {
                text = arrayList[i]
                setCustomTextSize(R.dimen._6ssp)
                typeface = MPTheme.regularFont
                setTextColor(MPTheme.whiteColor)
                isAllCaps = true
                setPadding(0, MPUtility.kDefaultMediumPadding(), 0, MPUtility.kDefaultMediumPadding())
                cornerRadius = customSizeDimens(R.dimen._2sdp).toInt()
                gravity = Gravity.CENTER
                // The click handler and refreshSelectedPosition parse this index back from the
                // tag.
                tag = i
                if (currentSelectedPosition == i) {
                    setTextColor(MPTheme.whiteColor)
                    backgroundTintList = ColorStateList.valueOf(MPTheme.primaryColor)
                } else {
                    setTextColor(MPTheme.primaryColor)
                    strokeColor = ColorStateList.valueOf(MPTheme.primaryColor)
                    strokeWidth = MPUtility.kDefaultBorderWidth().toInt()
                    backgroundTintList = ColorStateList.valueOf(MPTheme.whiteColor)
                }
                // Zeroing MaterialButton's default vertical insets lets the background fill the
                // button's full height.
                insetTop = 0
                insetBottom = 0
                addView(this)
                setOnClickListener {
                    val selectedPostion = tag.toString().toInt()
                    refreshSelectedPosition(selectedPostion)
                }
                aryBottomBtns.add(this)
            }
        }
    }

    /**
     * Restyles every button, then notifies the listener. A direct call to select a tab from code
     * also fires the listener.
     */
    fun refreshSelectedPosition(position: Int) {
        currentSelectedPosition = position
        aryBottomBtns.forEachIndexed { _, button ->
            if (button.tag.toString().toInt() == currentSelectedPosition) {
                val rectView = customSizeDimens(R.dimen._1sdp).toInt() / 2
                button.apply {
                    setTextColor(MPTheme.whiteColor)
                    backgroundTintList = ColorStateList.valueOf(MPTheme.primaryColor)
                }
            } else {
                button.apply {
                    setTextColor(MPTheme.primaryColor)
                    strokeColor = ColorStateList.valueOf(MPTheme.primaryColor)
                    strokeWidth = MPUtility.kDefaultBorderWidth().toInt()
                    backgroundTintList = ColorStateList.valueOf(MPTheme.whiteColor)
                }
            }
        }

        // Notify the listener of the tab matching the selected index
        listenerRef.get()?.onCustomerTabClicked(MPCustomerManageTab.values().first {
            // first throws NoSuchElementException when no tab has a rawValue equal to position.
            it.rawValue == position
        })
    }

    fun getRequiredHeight(): Int {
        val btn = aryBottomBtns.first()
        // measure(0, 0) passes UNSPECIFIED specs, so the result is the button's natural height.
        // first() would throw on an empty list, but init always creates the buttons.
        btn.measure(0, 0)
        return btn.measuredHeight
    }
}
