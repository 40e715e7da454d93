/*
 * Shows a centered modal where a call-in name and an optional service area are entered, then
 * closes and passes both to the caller's callback. onCreate builds a common background frame, adds
 * the content view to it, sizes that view, and only then asks it to load service areas. The top
 * bar's Save is passed on to the content view, while Close only dismisses.
 */
package com.torsabex.quanticpos.dialogs.customer.callinname

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPServiceAreaType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBServiceArea
import com.torsabex.quanticpos.views.catalogue.CatalogueListener

class MPCallInNameDialog(private val ctx: Context,
                         private val defaultServiceAreaType: MPServiceAreaType,
                         private val listener: (String, CBServiceArea?) -> Unit
): MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener, CatalogueListener {

    // MARK: - Variables
    private lateinit var mainLayout: FrameLayout
    private lateinit var contentView: MPCallInNameDialogView

    // MARK: - Lifecycle Methods
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)

        // The dialog is dismissed before the caller's listener runs, and the listener receives the
        // name plus a service area that may be null.
        contentView = MPCallInNameDialogView(ctx, defaultServiceAreaType,{ callInName: String, serviceArea: CBServiceArea? ->
            dismiss()
            listener(callInName, serviceArea)
        }, this)
        setContentView(mainLayout)
        mainLayout.addView(contentView)

        setFrameOfView()

        // Service areas are requested only after the view is attached and sized.
        contentView.getServiceArea()
    }

    // MARK: - Private Methods
    private fun setFrameOfView() {
        // Call In Name View
        val width: Int = (mainLayout.measuredWidth * 0.54F).toInt()
        // Width is 54% of the frame's measured width, so a 1000 px frame gives 540 px; height
        // applies the shared small-dialog ratio to the measured height.
        val height: Int = (mainLayout.measuredHeight * MPUtility.kDefaultSmallHeightRatioForDialog()).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER

        // Call In Name View's Sub Views
        contentView.setFrameOfActivityView()
    }

    // MARK: - MPCommonTopBarDialogListener Interface Methods
    override fun onSaveClicked() {
        contentView.clickDelegateTopViewSave()
    }

    override fun onCloseDialog() {
        // Closing this way never calls the listener, so the caller gets no name or area.
        dismiss()
    }
}
