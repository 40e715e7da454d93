package com.torsabex.quanticpos.dialogs.additem.addsubcategory

import android.annotation.SuppressLint
import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.utils.MPTheme

/**
 * A new sub-category under the category set by setDataForView: its name and parent, which clickToSave hands
 * to handler.
 */
@SuppressLint("ViewConstructor")
class MPAddSubCategoryDialogView(
    private val ctx: Context,
    topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener,
    private val handler: (MPAddSubCategoryViewDM) -> Unit
) : MPBaseView(ctx) {

    class MPAddSubCategoryViewDM {
        var name: String = ""
        var parentID: String = ""
    }

    private val vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
    private val txtName = MPIconTextField(ctx)
    private var parentID = ""

    init {
        addView(vwTopBar)
        addView(txtName)
        setBackgroundColor(MPTheme.whiteColor)
        vwTopBar.setTitleForHeader(localizedString(R.string.add_sub_category), localizedString(R.string.save))
        txtName.setPlaceholderText("${localizedString(R.string.name)}*")
        txtName.getTextInputLayout().isErrorEnabled = true
        isFocusable = true
        isFocusableInTouchMode = true
    }

    fun setDataForView(parentID: String) {
        this.parentID = parentID
    }

    fun setFrameOfActivityView() {
        val width = layoutParams.width
        val padding = MPUtility.kDefaultMediumPadding()
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()
        txtName.layoutParams = MPUtility.getConstraintLayoutParam(padding, vwTopBar.requiredHeight + padding, width - padding * 2, txtName.getRequiredHeight())
        txtName.setFrameOfView()
    }

    /** A name is required; the entered one goes to handler. */
    fun clickToSave() {
        val name = txtName.getText().trim()
        if (name.isEmpty()) {
            txtName.getTextInputLayout().error = localizedString(R.string.name)
            txtName.getTextInputLayout().requestFocus()
            return
        }
        txtName.getTextInputLayout().error = null
        handler(MPAddSubCategoryViewDM().also {
            it.name = name
            it.parentID = parentID
        })
    }
}
