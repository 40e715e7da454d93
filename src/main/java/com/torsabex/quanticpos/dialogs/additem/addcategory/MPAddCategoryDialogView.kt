package com.torsabex.quanticpos.dialogs.additem.addcategory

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
 * A new top-level category: its name, which clickToAdd hands to handler.
 */
@SuppressLint("ViewConstructor")
class MPAddCategoryDialogView(
    private val ctx: Context,
    topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener,
    private val handler: (MPAddCategoryViewDM) -> Unit
) : MPBaseView(ctx) {

    class MPAddCategoryViewDM {
        var name: String = ""
    }

    private val vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
    private val txtName = MPIconTextField(ctx)

    init {
        addView(vwTopBar)
        addView(txtName)
        setBackgroundColor(MPTheme.whiteColor)
        vwTopBar.setTitleForHeader(localizedString(R.string.add_category), localizedString(R.string.add))
        txtName.setPlaceholderText("${localizedString(R.string.name)}*")
        txtName.getTextInputLayout().isErrorEnabled = true
        isFocusable = true
        isFocusableInTouchMode = true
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
    fun clickToAdd() {
        val name = txtName.getText().trim()
        if (name.isEmpty()) {
            txtName.getTextInputLayout().error = localizedString(R.string.name)
            txtName.getTextInputLayout().requestFocus()
            return
        }
        txtName.getTextInputLayout().error = null
        handler(MPAddCategoryViewDM().also {
            it.name = name
        })
    }
}
