/*
 * Builds a white rounded card that holds a dialog top bar and two stacked buttons, Exact and
 * Change, and positions them by hand. Construction creates the views, adds them to an MPBaseView
 * container and styles them. Each button forwards a debounced click to its constructor callback.
 * The owner must set this card's layoutParams to pixel sizes and then call setFrameOfActivityView,
 * which reads those sizes to lay out the container, top bar and buttons.
 */
package com.torsabex.quanticpos.dialogs.exactchange

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import androidx.cardview.widget.CardView
import com.google.android.material.button.MaterialButton
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme
import kotlin.math.roundToInt

class MPExactChangeDialogView(
    private val ctx: Context,
    private val listenersExact: () -> Unit,
    private val listenersChange: () -> Unit,
    private val topBarDialogListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : CardView(ctx) {

    //Common UI
    private val contentViewMain = MPBaseView(ctx)
    private lateinit var vwTopBar: MPCommonDialogTopBar
    private lateinit var btnExact: MaterialButton
    private lateinit var btnChange: MaterialButton

    //Lifecycle Callbacks
    init {
        // This runs after contentViewMain exists, because property initializers and init blocks
        // execute in declaration order.
        initializeAllView()
    }

    // Initialize All View
    private fun initializeAllView() {
        //Initialize Common Top Bar
        vwTopBar = MPCommonDialogTopBar(ctx, topBarDialogListener)
        contentViewMain.addView(vwTopBar)
        //Initialize Exact Button
        btnExact = MaterialButton(ctx)
        contentViewMain.addView(btnExact)
        //Initialize Change Button
        btnChange = MaterialButton(ctx)
        contentViewMain.addView(btnChange)
		//Base View
		addView(contentViewMain)
        //Design For UI
        designActivityView()
    }

    private fun designActivityView() {
        //Top Bar
        vwTopBar.setTitleForHeader(localizedString(R.string.pay_by_cash))
        //Button Change
        btnChange.setTextColor(MPTheme.whiteColor)
		// Both buttons share the same tint, font, text size and padding, and differ only in their
		// labels.
		btnChange.setBackgroundTintList(ColorStateList.valueOf(MPTheme.cashGreenColor))
        btnChange.setTypeface(MPTheme.mediumFont)
        btnChange.setCustomTextSize(R.dimen._10ssp)
        btnChange.isAllCaps = false
        btnChange.text = localizedString(R.string.change)
        btnChange.gravity = Gravity.CENTER
        btnChange.setPadding(
            0,
            MPUtility.kDefaultInternalMediumPadding(),
            0,
            MPUtility.kDefaultInternalMediumPadding()
        )
        //Button Exact
        btnExact.setTextColor(MPTheme.whiteColor)
        btnExact.setBackgroundTintList(ColorStateList.valueOf(MPTheme.cashGreenColor))
        btnExact.setTypeface(MPTheme.mediumFont)
        btnExact.setCustomTextSize(R.dimen._10ssp)
        btnExact.isAllCaps = false
        btnExact.text = localizedString(R.string.exact)
        btnExact.gravity = Gravity.CENTER
        btnExact.setPadding(
            0,
            MPUtility.kDefaultInternalMediumPadding(),
            0,
            MPUtility.kDefaultInternalMediumPadding()
        )
        //Set Listener
        btnExact.setClickWithDebounce {
            // Clicks pass through setClickWithDebounce, so rapid taps do not each call the
            // callback.
            listenersExact()
        }
        btnChange.setClickWithDebounce {
            listenersChange()
        }
		//DialogView
		setCardBackgroundColor(MPTheme.whiteColor)
		radius = MPUtility.dialogCornerRadius
    }

    //Set Frame
    fun setFrameOfActivityView() {
        //View Size Variable
        val screenWidth = this.layoutParams.width
        // These must be exact pixel values, as MPExactChangeDialog sets them, because they feed
        // straight into the arithmetic below.
        val screenHeight = this.layoutParams.height
        //Make Sure Frame
        btnChange.measure(0, 0)
        //Common Background
        contentViewMain.layoutParams = MPUtility.getFrameLayoutParam(0, 0, screenWidth, screenHeight)
        //Top Bar
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, screenWidth, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()
        // - Setup Container
        val containerY = vwTopBar.requiredHeight
        val containerHeight = (screenHeight - vwTopBar.requiredHeight) - 0
        // - Setup Button Exact
        val btnExactW = (screenWidth * 0.50).roundToInt()
        btnExact.measure(0, 0)
        val btnExactH = btnExact.measuredHeight
        val btnExactX = MPUtility.centerOrigin(screenWidth, btnExactW)
        // Places the bottom of Exact one small padding above the container's midpoint. For
        // example, with a 100 px top bar, a 500 px container, an 80 px button and 10 px padding,
        // the result is 100 + 250 − 80 − 10 = 260.
        val btnExactY = containerY + containerHeight / 2 - btnExactH - MPUtility.kDefaultInternalSmallPadding()
        btnExact.layoutParams = MPUtility.getConstraintLayoutParam(btnExactX, btnExactY, btnExactW, btnExactH)
        // - Setup Button Change
        val btnChangeW = btnExactW
        // This uses the measurement from the earlier btnChange.measure(0, 0). That call uses
        // UNSPECIFIED constraints, so it yields the button's natural height.
        val btnChangeH = btnChange.measuredHeight
        val btnChangeX = btnExactX
        // Change starts one small padding below the midpoint, giving 260 + 80 + 10 = 350, so the
        // gap between the buttons is twice the padding.
        val btnChangeY = btnExactY + btnExactH + MPUtility.kDefaultInternalSmallPadding()
        btnChange.layoutParams = MPUtility.getConstraintLayoutParam(btnChangeX, btnChangeY, btnChangeW, btnChangeH)
    }

}
