/*
 * Draws the merchant picker body: a top bar with a title and a submit action, above a list of
 * merchants. The owning dialog sets this view's layoutParams and then calls setFrameOfActivityView
 * to split that space. It supplies the data later through setRecyclerView. clickToDone checks the
 * adapter's selection, records the chosen merchant with MPMerchantManager and reports the position
 * to the listener.
 */
package com.torsabex.quanticpos.dialogs.multimerchant

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPMerchantManager
import com.torsabex.quanticpos.model.datamodels.MPMerchantDM
import com.torsabex.quanticpos.utils.MPTheme

class MPMultiMerchantDialogView(private val ctx: Context, private val listeners: CommonListeners, private val listenersTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener): MPBaseView(ctx) {

    private lateinit var vwTopBar: MPCommonDialogTopBar
    private lateinit var rvMerchants : RecyclerView

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, listenersTopBar)
        addView(vwTopBar)

        rvMerchants = RecyclerView(ctx)
        addView(rvMerchants)

        designActivityView()
    }

    private fun designActivityView() {

        setBackgroundColor(MPTheme.whiteColor)

        val merchantTitle = ctx.getString(R.string.merchants)
        vwTopBar.setTitleForHeader(merchantTitle, localizedString(R.string.submit))
        isFocusable = true
        isFocusableInTouchMode = true
    }

    fun setFrameOfActivityView() {
        // Size comes from layoutParams, so the caller must assign them first. For example, height
        // 600 with an 80-pixel top bar gives the list 520 pixels, starting at y 80.
        val mainViewWidthSize = layoutParams.width
        val mainViewHeightSize = layoutParams.height

        //topBar View
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, mainViewWidthSize, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()

        val topBarHeight = vwTopBar.requiredHeight
        //rv View
        rvMerchants.layoutParams = MPUtility.getConstraintLayoutParam(0, topBarHeight, mainViewWidthSize, mainViewHeightSize - vwTopBar.requiredHeight)
    }

    fun setRecyclerView(array : ArrayList<MPMerchantDM>){
        // Each call installs a new layout manager and adapter, so the old adapter and any
        // selection it held are replaced.
        rvMerchants.layoutManager = LinearLayoutManager(ctx)
        rvMerchants.adapter = MPMerchantAdapter(array, listeners)
    }

    fun clickToDone(){
        val selectedPosition = (rvMerchants.adapter as? MPMerchantAdapter)?.selectedPosition
        // A position of -1 means nothing is picked, so the user is warned and nothing is saved. A
        // null position, when no adapter is set yet, falls through and is treated as 0.
        if (selectedPosition != null && selectedPosition == -1){
            MPDialogManager.showSmallMessageDialog(localizedString(R.string.ok), localizedString(R.string.merchants),
                localizedString(R.string.please_select_merchant))
            return
        }
        if (!MPMerchantManager.localMerchantList.isNullOrEmpty()){
            // The selected index picks the merchant from localMerchantList; for example, position
            // 2 saves the merchantNo of the third entry.
            MPMerchantManager.updateLocalMerchants(MPMerchantManager.localMerchantList!![selectedPosition?: 0].merchantNo)
        }

        listeners.onItemSelect(selectedPosition?: 0, "")
    }
}
