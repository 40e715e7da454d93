/*
 * Builds a horizontally scrolling row of tab buttons for managing a customer, one for each
 * localized title from getTabsList, with a sixth deposits tab only when the deposit setting
 * returns 1. Construction fills the title list, nests contentView inside scrollView and creates
 * the buttons; the owner must then give the bar explicit layoutParams and call
 * setFrameOfActivityView to place them. A tap reads the button's tag back as its index, restyles
 * every button through refreshSelectedPosition and reports the matching MPCustomerManageTab to the
 * listener held by weak reference. currentSelectedPosition is the state shared by button creation
 * and refresh.
 */
package com.torsabex.quanticpos.views.customers

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.widget.HorizontalScrollView
import com.google.android.material.button.MaterialButton
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPCustomerManageTab
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme
import java.lang.ref.WeakReference

class MPManageCustomerBottomBar(private val ctx: Context, private val listener: CustomerListener) : MPBaseView(ctx)
{
    /**
     * Index of the highlighted tab; it starts at 0, so the first tab is drawn selected when the
     * buttons are first created.
     */
    private var currentSelectedPosition = 0
    /**
     * Buttons in tab order; setFrameOfActivityView positions them and refreshSelectedPosition
     * restyles them, so this list has to match the buttons added to contentView.
     */
    private var aryBottomBtns = ArrayList<MaterialButton>()

    private var arrayList = ArrayList<String>()
    private val scrollView = HorizontalScrollView(ctx)
    private val contentView = MPBaseView(ctx)
    private val listenerRef: WeakReference<CustomerListener> = WeakReference(listener)

    init
    {
        arrayList = getTabsList()
        initializeAllView()
    }

    private fun initializeAllView()
    {
        scrollView.addView(contentView)
        addView(scrollView)
        designActivityView()
    }

    private fun designActivityView()
    {
        setBackgroundColor(MPTheme.colorLightBG)
        createBottomButtons()
    }

    fun setFrameOfActivityView()
    {
        // Reads explicit pixel sizes from layoutParams, so the owner must assign real width and
        // height values before calling.
        val fullWidth = this.layoutParams.width
        val fullHeight = this.layoutParams.height

        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, fullWidth, fullHeight)
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, fullWidth, fullHeight)

        // Four buttons fit in the visible width; any further ones are reached by scrolling
        val availableWidth = fullWidth - (MPUtility.kDefaultMediumPadding() * 2) - (MPUtility.kDefaultExtraSmallMediumPadding() * (4 - 1))
        // Example: a fullWidth of 1000 with medium padding 20 and gap 10 leaves 1000 - 40 - 30 =
        // 930, so each button is 232 wide, with integer division dropping the remainder.
        val kButtonWidth = availableWidth / 4

        // Each button starts one width plus one gap to the right of the last; with the numbers
        // above they start at 20, 262, 504 and 746, and a sixth deposits tab starts at 1230.
        var fromLeft = MPUtility.kDefaultMediumPadding()
        for (button in aryBottomBtns)
        {
            // Measuring with unspecified specs gives the button's natural height, which is kept
            // while the width is forced to kButtonWidth.
            button.measure(0, 0)
            button.layoutParams = MPUtility.getConstraintLayoutParam(fromLeft, MPUtility.kDefaultExtraSmallMediumPadding(), kButtonWidth, button.measuredHeight)
            fromLeft += MPUtility.kDefaultExtraSmallMediumPadding() + kButtonWidth
        }
    }

    private fun createBottomButtons()
    {
        // Earlier buttons are removed first so that a repeat call does not leave duplicates in
        // contentView.
        for (aView in aryBottomBtns)
        {
            contentView.removeView(aView)
        }
        aryBottomBtns.clear()

        val length = arrayList.size
        for (i in 0 until length)
        {
            val aButton = MaterialButton(ctx)
            aButton.text = arrayList[i]
            aButton.setCustomTextSize(R.dimen._6ssp)
            aButton.typeface = MPTheme.regularFont
            aButton.setTextColor(MPTheme.whiteColor)
            aButton.isAllCaps = true
            aButton.setPadding(0, MPUtility.kDefaultMediumPadding(), 0, MPUtility.kDefaultMediumPadding())
            aButton.cornerRadius = customSizeDimens(R.dimen._2sdp).toInt()
            aButton.gravity = Gravity.CENTER
            // The list index is stored as the tag so the click handler and refreshSelectedPosition
            // can recover the position without searching the list.
            aButton.tag = i
            if (currentSelectedPosition == i)
            {
                aButton.setTextColor(MPTheme.whiteColor)
                aButton.backgroundTintList = ColorStateList.valueOf(MPTheme.primaryColor)
            }
            else
            {
                aButton.setTextColor(MPTheme.primaryColor)
                aButton.strokeColor = ColorStateList.valueOf(MPTheme.primaryColor)
                aButton.strokeWidth = MPUtility.kDefaultBorderWidth()
                aButton.backgroundTintList = ColorStateList.valueOf(MPTheme.whiteColor)
            }
            // Clearing MaterialButton's default top and bottom insets keeps extra blank space out
            // of the measured height used for layout.
            aButton.insetTop = 0
            aButton.insetBottom = 0
            contentView.addView(aButton)
            aButton.setOnClickListener {
                refreshSelectedPosition(aButton.tag.toString().toInt())
            }
            aryBottomBtns.add(aButton)
        }
    }

    /**
     * Gives the filled primary style to the button whose tag equals position and the outlined
     * white style to the rest, then notifies the listener. It runs on every tap, including a tap
     * on the tab that is already selected, and the owner can also call it.
     */
    fun refreshSelectedPosition(position: Int)
    {
        currentSelectedPosition = position
        for (anyButton in aryBottomBtns)
        {
            val tag = anyButton.tag.toString().toInt()
            if (tag == currentSelectedPosition)
            {
                val internalSize = (customSizeDimens(R.dimen._1sdp).toInt()) / 2
                anyButton.setTextColor(MPTheme.whiteColor)

                anyButton.backgroundTintList = ColorStateList.valueOf(MPTheme.primaryColor)
            }
            else
            {
                anyButton.setTextColor(MPTheme.primaryColor)
                anyButton.strokeColor = ColorStateList.valueOf(MPTheme.primaryColor)
                anyButton.strokeWidth = MPUtility.kDefaultBorderWidth()
                anyButton.backgroundTintList = ColorStateList.valueOf(MPTheme.whiteColor)
            }
        }
        val listener = listenerRef.get()
        // Notify the listener of the tab matching the selected position
        listener?.onCustomerTabClicked(MPCustomerManageTab.values().first { it.rawValue == position })
    }

    /**
     * The JVM name keeps this property's getter from sharing the signature of the
     * getRequiredHeight function below.
     */
    val requiredHeight: Int @JvmName("requiredHeightValue") get() = getRequiredHeight()

    /**
     * Returns the natural height of the first button; getTabsList always supplies at least five
     * titles, so first() finds a button once construction is done.
     */
    fun getRequiredHeight() : Int{
        val firstBtn = aryBottomBtns.first()
        firstBtn.measure(0,0)
        return firstBtn.measuredHeight
    }

    private fun getTabsList(): ArrayList<String>
    {
        val arrayList = ArrayList<String>()
        arrayList.add(localizedString(R.string.details))
        arrayList.add(localizedString(R.string.notes))
        arrayList.add(localizedString(R.string.pending_orders))
        arrayList.add(localizedString(R.string.previous_orders))
        arrayList.add(localizedString(R.string.saved_cards))
        if (MPCommonFunctions.isCustomerDepostEnabled() == 1) arrayList.add(localizedString(R.string.deposits))
        return arrayList
    }
}
