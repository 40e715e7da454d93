package com.torsabex.quanticpos.dialogs.serialnumber.enterserialnumber

import android.annotation.SuppressLint
import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.utils.MPTheme

/**
 * The serial number of a serialized item being sold, typed or scanned; save puts it in the item's
 * extraFields["serialNumList"] and hands the item on.
 */
@SuppressLint("ViewConstructor")
class MPEnterSerialNumberDialogView(
    private val ctx: Context,
    private val callback: (MPAddItemModel) -> Unit,
    topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : MPBaseView(ctx) {

    var currentObject: MPAddItemModel? = null
    private val vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
    private val txtSerialNumber = MPIconTextField(ctx)

    init {
        addView(vwTopBar)
        addView(txtSerialNumber)
        setBackgroundColor(MPTheme.whiteColor)
        vwTopBar.setTitleForHeader(localizedString(R.string.serial_no), localizedString(R.string.save))
        txtSerialNumber.setPlaceholderText("${localizedString(R.string.serial_no)}*")
        txtSerialNumber.getTextInputLayout().isErrorEnabled = true
    }

    fun setScannedSerialNumber(serialNumber: String) {
        txtSerialNumber.setText(MPUtility.getFinalBarcode(serialNumber))
    }

    fun clickDelegateTopViewSave() {
        val serialNumber = txtSerialNumber.getText().trim()
        if (serialNumber.isEmpty()) {
            txtSerialNumber.getTextInputLayout().error = localizedString(R.string.serial_no)
            return
        }
        val item = currentObject ?: return
        val extraFields = item.extraFields ?: HashMap()
        extraFields["serialNumList"] = arrayListOf(serialNumber)
        item.extraFields = extraFields
        callback(item)
    }

    fun setFrameOfActivityView() {
        val width = layoutParams.width
        val padding = MPUtility.kDefaultMediumPadding()
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()
        txtSerialNumber.layoutParams = MPUtility.getConstraintLayoutParam(padding, vwTopBar.requiredHeight + padding, width - padding * 2, txtSerialNumber.getRequiredHeight())
        txtSerialNumber.setFrameOfView()
    }
}
