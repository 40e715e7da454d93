/*
 * Shows an editable dialog for naming an open item or an open modifier, with its amount shown
 * read-only. The constructor builds a top bar, a name field and a price label and fills them from
 * the model. The host must assign layoutParams and then call setFrameOfActivityView, which reads
 * their width. When the user confirms, validate either shows a toast or writes the name back into
 * the model and passes the model to the listener.
 */
package com.torsabex.quanticpos.dialogs.openitem

import android.content.Context

import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultInternalMediumPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultLeftSidePadding
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.model.datamodels.MPOpenItemDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.catalogue.CatalogueListener

class MPOpenItemDialogView(private val model: MPOpenItemDM,
                           private var ctx: Context,
                           private val listener: CatalogueListener,
                           private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener) : MPBaseView(ctx) {

    private lateinit var vwTopBar: MPCommonDialogTopBar
    private lateinit var tvPrice: MaterialTextView
    private lateinit var txtItemName: MPIconTextField

    /**
     * The three children must exist before designActivityView runs, because it reads the lateinit
     * fields and would throw if they were unset.
     */
    init {
        vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
        this.addView(vwTopBar)
        tvPrice = MaterialTextView(ctx)
        txtItemName = MPIconTextField(ctx)
        this.addView(tvPrice)
        this.addView(txtItemName)
        this.setBackgroundColor(MPTheme.whiteColor)
        designActivityView()
        isFocusable = true
        isFocusableInTouchMode = true
    }

    private fun designActivityView() {

        // The model's isOpenMod flag chooses the title, and the second argument is the label for
        // the top bar's action.
        vwTopBar.setTitleForHeader(if (model.isOpenMod) localizedString(R.string.add_open_modifier) else localizedString(R.string.open_item), localizedString(R.string.add))
        tvPrice.typeface = MPTheme.semiBoldFont
        // The amount comes from autoFilledAmount and is only displayed here; nothing in this view
        // lets the user edit it.
        tvPrice.text = "${localizedString(R.string.amount)} ${model.autoFilledAmount.getAmountWithCurrency()}"
        tvPrice.setCustomTextSize(R.dimen._8ssp)
        tvPrice.setTextColor(MPTheme.darkColor)
        txtItemName.setPlaceholderText(localizedString(if (model.isOpenMod) R.string.enter_modifier_name else R.string.enter_item_name))
        // The original productName prefills the field, and the edited text later goes to
        // updatedProductName.
        txtItemName.text = model.productName

    }

    /**
     * Children are stacked with a running y offset. With a top bar height of 60 and a left-side
     * padding of 16, the name field starts at y = 76.
     */
    fun setFrameOfActivityView() {
        val viewWidth = layoutParams.width
        val viewHeight = layoutParams.height
        var y = 0

        vwTopBar.measure(0, 0)
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, y, viewWidth, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()
        y += vwTopBar.requiredHeight + kDefaultLeftSidePadding()

        txtItemName.measure(0, 0)
        txtItemName.invalidate()
        // The field is inset by the medium padding on both sides, so a width of 400 with a padding
        // of 8 gives a field 384 wide.
        txtItemName.layoutParams = MPUtility.getConstraintLayoutParam(kDefaultInternalMediumPadding(), y, viewWidth - (kDefaultInternalMediumPadding() * 2), txtItemName.measuredHeight)
        txtItemName.setFrameOfView()
        y += txtItemName.measuredHeight + kDefaultInternalMediumPadding()

        tvPrice.measure(0, 0)
        tvPrice.invalidate()
        // The price label keeps its measured size, and unlike the other two children it gets no
        // setFrameOfView call.
        tvPrice.layoutParams = MPUtility.getConstraintLayoutParam(kDefaultInternalMediumPadding(), y, tvPrice.measuredWidth, tvPrice.measuredHeight)
        y += tvPrice.measuredHeight + kDefaultInternalMediumPadding()


    }

    fun validate() {
        // An empty or null name blocks the update, and the toast wording depends on the mode.
        if (txtItemName.editText.text.isNullOrEmpty()) {
            if (model.isOpenMod) {
                QMessage.showToast(localizedString(R.string.please_enter_the_modifier_name))
            } else {
                QMessage.showToast(localizedString(R.string.enter_item_name))
            }
        } else {
            // The model is changed and the listener called only when the name is not empty.
            model.updatedProductName = txtItemName.text
            listener.onOpenItemUpdate(model)
        }
    }
}
