/*
 * Shows one button per service area in a horizontal row, highlights the selected one and reports
 * taps to a weakly held ServiceAreaListener. refreshBtns stores the list and rebuilds the buttons,
 * and setFrameOfActivityView then positions them from the bar's layoutParams.
 * currentServiceAreaPosition is shared between button creation and the tap handler, and each
 * button's tag holds its list index. getRequiredWidth and getRequiredServiceAreaItemHeight size
 * the bar from the current button count.
 */
package com.torsabex.quanticpos.views.servicearea

import android.content.Context
import android.view.Gravity
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.FontFitTextView
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPServiceAreaManager
import com.torsabex.quanticpos.model.datamodels.MPServiceAreaDM
import com.torsabex.quanticpos.utils.MPTheme
import java.lang.ref.WeakReference

class MPServiceAreaBottomBar(private val ctx: Context, private val listeners: ServiceAreaListener) : MPBaseView(ctx) {

    /**
     * Held weakly, so a tap after the listener is collected only moves the highlight.
     */
    private val listenerRef : WeakReference<ServiceAreaListener> = WeakReference(listeners)
    private val aryBottomBtns = arrayListOf<FontFitTextView>()
    /**
     * Last list given to refreshBtns; button index i matches itemList[i].
     */
    private var itemList = ArrayList<MPServiceAreaDM>()
    /**
     * Index of the highlighted button, or -1 when no area matched; an empty list from refreshBtns
     * leaves the old value.
     */
    private var currentServiceAreaPosition = 0

    /**
     * Lays buttons out left to right from x = 0, each _80sdp wide and separated by the small
     * internal padding. It reads layoutParams, so it must run after the bar has its size and after
     * refreshBtns.
     */
    fun setFrameOfActivityView() {

        val heightHue = layoutParams.height

        var currentLeftOfButton = 0
        val btnWidth = customSizeDimens(R.dimen._80sdp).toInt()

        for (btn in aryBottomBtns) {
            btn.measure(0, 0)
            // Example: a 100-pixel bar gives 78-pixel buttons, offset vertically by
            // MPUtility.centerOrigin(100, 78).
            val btnHite = (heightHue * 0.78).toInt()

            btn.layoutParams = MPUtility.getConstraintLayoutParam(
                currentLeftOfButton,
                MPUtility.centerOrigin(heightHue, btnHite),
                btnWidth,
                btnHite
            )
            currentLeftOfButton += (btnWidth + MPUtility.kDefaultInternalSmallPadding())
        }
    }

    fun refreshBtns(currentServiceAreaID: String,itemList:ArrayList<MPServiceAreaDM>){
        this.itemList = itemList
        createBottomButtons(currentServiceAreaID)
    }

    private fun createBottomButtons(currentServiceAreaID: String) {

        // Old buttons are removed before rebuilding, so repeated calls do not stack rows.
        for (btn in aryBottomBtns) removeView(btn)
        aryBottomBtns.clear()

        if (itemList.isNotEmpty()) {

            // Current Service Area Position
            currentServiceAreaPosition = itemList.indexOfFirst {
                // A given ID wins. An empty ID matches the landing area, then the default area,
                // then an empty ID. No match yields -1, leaving every button unselected.
                if (currentServiceAreaID.isNotEmpty())
                    it.serviceAreaID == currentServiceAreaID
                else
                    it.serviceAreaID == (MPServiceAreaManager.landingServiceArea?.serviceAreaID ?: MPServiceAreaManager.defaultServiceArea?.serviceAreaID ?: "")
            }

            // The selected button passes selectedColor twice to addBorderWithBg; the others pass
            // white and the flavor-dependent borderColor.
            val selectedColor = if (MPUtility.isJustkbPOSFlavor()) MPTheme.highlightColor else MPTheme.primaryColor
            val borderColor = if (MPUtility.isJustkbPOSFlavor()) {
                MPTheme.primaryColor
            } else if (MPUtility.isNextEraPOSFlavor()) {
                MPTheme.darkColor
            } else {
                MPTheme.highlightColor
            }
            val themeBtnColor = MPTheme.themeBtnColor

            itemList.forEachIndexed { i, model ->
                val btn = FontFitTextView(ctx).apply {
                    text = model.name
                    setDefaultTextSize(customSizeDimens(R.dimen._8ssp).toInt())
                    typeface = MPTheme.mediumFont
                    gravity = Gravity.CENTER
                    // This index lets refreshSelectedPosition find the tapped button.
                    tag = i

                    if (currentServiceAreaPosition == i) {
                        setTextColor(themeBtnColor)
                        val padding: Int = customSizeDimens(R.dimen._1sdp).toInt() / 2
                        addBorderWithBg(
                            this,
                            selectedColor,
                            selectedColor,
                            padding,
                            padding,
                            padding,
                            padding,
                            customSizeDimens(R.dimen._2sdp)
                        )
                    } else {
                        setTextColor(MPTheme.whiteColor)
                        val padding: Int = customSizeDimens(R.dimen._1sdp).toInt() / 2
                        addBorderWithBg(
                            this,
                            MPTheme.whiteColor,
                            borderColor,
                            padding,
                            padding,
                            padding,
                            padding,
                            customSizeDimens(R.dimen._2sdp)
                        )
                    }
                }
                addView(btn)
                // The listener hears of the new area before the highlight moves.
                btn.setOnClickListener {
                    listenerRef.get()?.onServiceSelect(model)
                    refreshSelectedPosition(btn.tag.toString().toInt())
                }
                aryBottomBtns.add(btn)
            }
        }
    }

    /**
     * Restyles every button with the same colors as createBottomButtons, highlighting only the one
     * whose tag equals the new position.
     */
    private fun refreshSelectedPosition(tag: Int) {
        currentServiceAreaPosition = tag

        val selectedColor = if (MPUtility.isJustkbPOSFlavor()) MPTheme.highlightColor else MPTheme.primaryColor
        val borderColor = if (MPUtility.isJustkbPOSFlavor()) {
            MPTheme.primaryColor
        } else if (MPUtility.isNextEraPOSFlavor()) {
            MPTheme.darkColor
        } else {
            MPTheme.highlightColor
        }
        val themeBtnColor = MPTheme.themeBtnColor

        aryBottomBtns.forEachIndexed { _, btn ->
            if (btn.tag.toString().toInt() == currentServiceAreaPosition) {
                val padding: Int = customSizeDimens(R.dimen._1sdp).toInt() / 2
                btn.setTextColor(themeBtnColor)
                addBorderWithBg(
                    btn,
                    selectedColor,
                    selectedColor,
                    padding,
                    padding,
                    padding,
                    padding,
                    customSizeDimens(R.dimen._2sdp)
                )
            } else {
                val padding: Int = customSizeDimens(R.dimen._1sdp).toInt() / 2
                btn.setTextColor(MPTheme.whiteColor)
                addBorderWithBg(
                    btn,
                    MPTheme.whiteColor,
                    borderColor,
                    padding,
                    padding,
                    padding,
                    padding,
                    customSizeDimens(R.dimen._2sdp)
                )
            }
        }
    }

    val requiredWidth: Int @JvmName("requiredWidthValue") get() = getRequiredWidth()

    val requiredServiceAreaItemHeight: Int @JvmName("requiredServiceAreaItemHeightValue") get() = getRequiredServiceAreaItemHeight()

    /**
     * Counts a gap at both ends: 3 buttons of 160 with padding 8 give 480 + 32 = 512. With no
     * buttons it still returns one padding.
     */
    fun getRequiredWidth(): Int = (customSizeDimens(R.dimen._80sdp).toInt() * aryBottomBtns.size) +
            (MPUtility.kDefaultInternalSmallPadding() * (aryBottomBtns.size + 1))

    /**
     * Fixed _18sdp plus small padding above and below; 0 when no buttons exist.
     */
    fun getRequiredServiceAreaItemHeight(): Int = if (aryBottomBtns.isNotEmpty()) {
        aryBottomBtns[0].measure(0,0)
        customSizeDimens(R.dimen._18sdp).toInt() + (MPUtility.kDefaultInternalSmallPadding() * 2)
    }else 0
}
