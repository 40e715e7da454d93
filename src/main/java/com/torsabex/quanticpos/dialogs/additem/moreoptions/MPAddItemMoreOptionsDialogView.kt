/*
 * Shows a "more options" dialog for one CBItem: a top bar with a title and a save action, and
 * below it a scroll view holding a single "enable for web" checkmark. The checkmark starts checked
 * when the item's ecom flag is 1. The constructor builds and styles all views. Sizes are set
 * separately, by setFrameOfActivityView, once this view's layoutParams exist. Top bar events go
 * straight to the supplied listener.
 */
package com.torsabex.quanticpos.dialogs.additem.moreoptions

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ScrollView

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCheckMarkView
import com.torsabex.quanticpos.commonui.MPCheckMarkViewListner
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.utils.MPTheme

@SuppressLint("ViewConstructor")
class MPAddItemMoreOptionsDialogView(
    private val cbItem: CBItem,
    private var ctx: Context,
    private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : MPBaseView(ctx), MPCheckMarkViewListner {

    override fun clickToCheckMarkView(isCheck: Boolean) {

    }

    /**
     * Children are created in initializeAllView and sized in setFrameOfActivityView, so none of
     * these can be used before the constructor finishes.
     */
    private lateinit var vwTopBar: MPCommonDialogTopBar
    lateinit var scrollView: ScrollView
    lateinit var contentView: MPBaseView
    lateinit var checkMarkEnableOnWeb: MPCheckMarkView


    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        // The top bar receives topBarListener directly, so its title-bar actions reach the caller
        // without passing through this class.
        vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
        addView(vwTopBar)

        scrollView = ScrollView(ctx)
        contentView = MPBaseView(ctx)

        /*create all views*/
        checkMarkEnableOnWeb = MPCheckMarkView(ctx, this)
        contentView.addView(checkMarkEnableOnWeb)


        // Nesting is checkmark inside contentView, contentView inside scrollView, and scrollView
        // inside this view, so the checkmark scrolls when the dialog is too short.
        scrollView.addView(contentView)
        addView(scrollView)

        /*design views */
        designActivityView()

        /*set default property to view*/
        isFocusable = true
        isFocusableInTouchMode = true
    }

    private fun designActivityView() {
        setBackgroundColor(MPTheme.whiteColor)

        vwTopBar.setTitleForHeader(
            localizedString(R.string.more_options), localizedString(
                R.string.save
            )
        )

        checkMarkEnableOnWeb.setCheckmarkText(localizedString(R.string.enable_for_web))
        checkMarkEnableOnWeb.setCheckmarkTextColor(MPTheme.darkGrayColor)
        checkMarkEnableOnWeb.setCheckBoxColor(MPTheme.primaryColor)

        // Only an ecom value of exactly 1 calls setCheckmarkState(true); a null or any other value
        // leaves the checkmark as it was built.
        val itemEcom = cbItem.ecom
        itemEcom?.let { it ->
            if (it == 1) {
                checkMarkEnableOnWeb.setCheckmarkState(true)
            }
        }
    }

    /**
     * Reads this view's own layoutParams width and height, so it must run after the parent assigns
     * them; calling it earlier fails on the null params.
     */
    fun setFrameOfActivityView() {
        val flWidth = this.layoutParams.width
        val flHeight = this.layoutParams.height

        // The top bar is measured with unspecified specs before its requiredHeight is read for the
        // frames below.
        vwTopBar.measure(0, 0)
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            0,
            flWidth,
            vwTopBar.requiredHeight
        )
        vwTopBar.setFrameOfView()

        /*set frame of content View*/
        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            vwTopBar.requiredHeight,
            flWidth,
            flHeight - vwTopBar.requiredHeight - MPUtility.kDefaultInternalMediumPadding()
        )

        // Frame-layout params are used here because a ScrollView is a FrameLayout. The height
        // subtracts the small padding rather than the medium one.
        contentView.layoutParams = MPUtility.getFrameLayoutParam(
            0,
            0,
            flWidth,
            flHeight - vwTopBar.requiredHeight - MPUtility.kDefaultInternalSmallPadding()
        )

        /*Set frame for checkMarkEnableOnWeb*/
        var yAxios = MPUtility.kDefaultInternalMediumPadding()
        // The checkmark is inset by a medium padding on the left, top and right; for example, with
        // flWidth 400 and padding 16, its width is 400 - 32 = 368. Its height is the side padding.
        checkMarkEnableOnWeb.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.kDefaultInternalMediumPadding(),
            yAxios,
            flWidth - (MPUtility.kDefaultInternalMediumPadding() * 2),
            MPUtility.kDefaultSidePadding()
        )
        checkMarkEnableOnWeb.setFrameOfView()
    }
}
