/*
 * Builds a white, rounded dialog card with a top bar titled with the localized "connect" string
 * and a submit button inside a central container, laid out with explicit frames. Construction
 * creates, nests and styles the views, while sizing is done later by setFrameOfActivityView, which
 * derives every frame from the card's own layoutParams.
 */
package com.torsabex.quanticpos.dialogs.connectscanner

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import androidx.cardview.widget.CardView
import com.google.android.material.button.MaterialButton
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme

@SuppressLint("ViewConstructor")
class MPConnectBCScannerDialogView(
	private val ctx: Context,
	private val listener: CommonListeners,
	private val listenersTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : CardView(ctx) {

	//<editor-fold desc="Lateinit Views">
	private val contentViewMain = MPBaseView(ctx)
	private lateinit var vwTopBar: MPCommonDialogTopBar
	private val centerView = MPBaseView(ctx)

	private lateinit var btnSubmit: MaterialButton
	//</editor-fold>

	init {
		// contentViewMain and centerView are declared above this block, so they already exist when
		// initializeAllView nests views into them.
		initializeAllView()
	}

	//<editor-fold desc="Initialize Views">
	private fun initializeAllView() {
		vwTopBar = MPCommonDialogTopBar(ctx, listenersTopBar)
		contentViewMain.addView(vwTopBar)

		btnSubmit = MaterialButton(ctx)
		centerView.addView(btnSubmit)

		contentViewMain.addView(centerView)
		addView(contentViewMain)

		designActivityView()
	}
	//</editor-fold>

	private fun designActivityView() {
		vwTopBar.setTitleForHeader(localizedString(R.string.connect))

		btnSubmit.apply {
			setTextColor(MPTheme.whiteColor)
			typeface = MPTheme.mediumFont
			setCustomTextSize(R.dimen._8ssp)
			setText(localizedString(R.string.submit))
			isAllCaps = false
			gravity = Gravity.CENTER
			insetBottom = 0
			insetTop = 0
			backgroundTintList  = ColorStateList.valueOf(MPTheme.primaryColor)
			setPadding(MPUtility.kDefaultInternalSmallPadding(), 0, MPUtility.kDefaultInternalSmallPadding(), 0)
			setClickWithDebounce {
			}
		}

		this.apply {
			setCardBackgroundColor(MPTheme.whiteColor)
			radius = MPUtility.dialogCornerRadius.toFloat()
		}

		contentViewMain.apply {
			setBackgroundColor(MPTheme.whiteColor)
		}
	}

	fun setFrameOfActivityView() {
		// The caller must assign this card's layoutParams before calling, since every frame below
		// is derived from their width and height.
		val maxW = layoutParams.width
		val maxH = layoutParams.height

		contentViewMain.layoutParams = MPUtility.getFrameLayoutParam(0, 0, maxW, maxH)

		vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(
			0, 0, maxW, vwTopBar.requiredHeight
		)

		// The top bar gets its frame before its requiredHeight is read for placing the container
		// below it.
		vwTopBar.setFrameOfView()

		val h0 = vwTopBar.requiredHeight

		btnSubmit.measure(0, 0)

		// The container is 78% of the card width, for example 780 for a width of 1000, and sits
		// one side padding below the top bar.
		centerView.layoutParams = MPUtility.getConstraintLayoutParam(
			MPUtility.centerOrigin(maxW, (0.78 * maxW).toInt()),
			h0 + MPUtility.kDefaultSidePadding(),
			(0.78 * maxW).toInt(),
			MPUtility.kDefaultInternalSmallPadding() * 2
		)

		// With a small internal padding of 10, the button starts at x = 20 and is 760 wide, so its
		// right edge meets the container's right edge at 780.
		btnSubmit.layoutParams = MPUtility.getConstraintLayoutParam(
			MPUtility.kDefaultInternalSmallPadding() * 2,
			MPUtility.centerOrigin(
				MPUtility.kDefaultInternalSmallPadding() * 2,
				MPUtility.kDefaultExtraSmallPadding() * 2
			),
			(0.78 * maxW).toInt() - 2 * MPUtility.kDefaultInternalSmallPadding(),
			MPUtility.kDefaultExtraSmallPadding() * 2
		)
	}
}
