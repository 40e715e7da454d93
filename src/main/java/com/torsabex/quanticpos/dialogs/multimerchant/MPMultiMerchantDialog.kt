/*
 * Shows the merchant picker as a dialog. onCreate builds a framed background, places the picker
 * view inside it, sizes and centres that view, then asks MPMerchantManager for the merchant list
 * to fill it. The dialog acts as both the view's item listener and its top-bar listener, so
 * submit, close and a selection all come back here.
 */
package com.torsabex.quanticpos.dialogs.multimerchant

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.hideKeyboard
import com.torsabex.quanticpos.managers.MPMerchantManager
import com.torsabex.quanticpos.model.cbmodels.CBMerchantDetail

class MPMultiMerchantDialog(private val ctx: Activity, val listener: CommonListeners): MPBaseDialog(ctx), CommonListeners, MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var mainLayout : FrameLayout
    private lateinit var contentView : MPMultiMerchantDialogView
    private var cbMerchantDetailList: ArrayList<CBMerchantDetail>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // Passing this twice sends both item selections and top-bar actions back to this dialog.
        contentView = MPMultiMerchantDialogView(ctx, this, this)
        setContentView(mainLayout)

        mainLayout.addView(contentView)

        setFrameOfView()
    }

    private fun setFrameOfView(){
        // Width and height are fractions of the background's measured size, using MPUtility's
        // ratios.
        val widthOfView = (mainLayout.measuredWidth * MPUtility.kDefaultMediumWidthRatioForDialog()).toInt()
        val heightOfView = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()

        contentView.layoutParams = MPUtility.getFrameLayoutParam(0,0,widthOfView,heightOfView)

        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER

        // This must come after the layoutParams assignment above, because the view reads its own
        // width and height from them.
        contentView.setFrameOfActivityView()


        getMerchantList()
    }

    override fun onItemSelect(position: Int, text: String) {
        // Dismisses before forwarding, and sends an empty string instead of the received text, so
        // the outer listener gets only the position.
        dismiss()
        listener.onItemSelect(position, "")
    }

    private fun getMerchantList(){
        MPMerchantManager.getMerchantDMList { merchantDMList, cbMerchantDetailList ->
            this.cbMerchantDetailList = cbMerchantDetailList
            contentView.setRecyclerView(merchantDMList)
        }
    }

    override fun onSaveClicked() {
        contentView.clickToDone()
    }

    override fun onCloseDialog() {
        hideKeyboard(ctx)
        dismiss()
    }
}
