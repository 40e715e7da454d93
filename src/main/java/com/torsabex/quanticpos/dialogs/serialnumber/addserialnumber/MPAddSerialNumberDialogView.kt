package com.torsabex.quanticpos.dialogs.serialnumber.addserialnumber

import android.annotation.SuppressLint
import android.content.Context
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.ScrollView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.dialogs.additem.additemupc.MPAddItemTrackInventView.MPAddItemTrackInventViewDM
import com.torsabex.quanticpos.dialogs.serialnumber.addserialnumber.MPSerialNumberItemView.MPAddSerialNumCellDM
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.utils.MPTheme

/**
 * The serial numbers of a stocked item: the item's saved ones (editable, not deletable) and new
 * ones typed or scanned, newest first. Each change goes to callbackRefresh; save hands the whole
 * list to callback.
 */
@SuppressLint("ViewConstructor")
class MPAddSerialNumberDialogView(
    private val ctx: Context,
    private val callback: (ArrayList<MPAddSerialNumCellDM>) -> Unit,
    private val callbackRefresh: (ArrayList<MPAddSerialNumCellDM>) -> Unit,
    topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : MPBaseView(ctx), MPSerialNumberItemView.MPAddSerialNumCellDelegate {

    private val vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
    private val txtSerialNumber = MPIconTextField(ctx)
    private val scrollView = ScrollView(ctx)
    private val listView = LinearLayout(ctx)
    private val serialNumbers = ArrayList<MPAddSerialNumCellDM>()
    private var editingObject: MPAddSerialNumCellDM? = null

    var currentItem: MPAddItemTrackInventViewDM? = null
        set(value) {
            field = value
            serialNumbers.clear()
            value?.arySN?.forEach { serialNumber ->
                serialNumbers.add(MPAddSerialNumCellDM().also {
                    it.serialNum = serialNumber
                    it.oldSerialNum = serialNumber
                    it.isAlreadySaved = 1
                })
            }
            reloadList()
        }

    init {
        addView(vwTopBar)
        addView(txtSerialNumber)
        listView.orientation = LinearLayout.VERTICAL
        scrollView.addView(listView)
        addView(scrollView)
        setBackgroundColor(MPTheme.whiteColor)
        vwTopBar.setTitleForHeader(localizedString(R.string.add_serial), localizedString(R.string.save))
        txtSerialNumber.setPlaceholderText(localizedString(R.string.serial_no))
        txtSerialNumber.getEditText().imeOptions = EditorInfo.IME_ACTION_DONE
        txtSerialNumber.getEditText().setSingleLine()
        txtSerialNumber.getEditText().setOnEditorActionListener { _, _, _ ->
            addSerialNumber(txtSerialNumber.getText())
            true
        }
    }

    fun addSerialNumberByScanning(serialNumber: String) {
        addSerialNumber(MPUtility.getFinalBarcode(serialNumber))
    }

    /** A new number goes on top; while one is edited, the entry replaces it. Repeats are refused. */
    private fun addSerialNumber(text: String) {
        val serialNumber = text.trim()
        if (serialNumber.isEmpty()) return
        val editing = editingObject
        if (serialNumbers.any { it.serialNum.equals(serialNumber, true) && it !== editing }) {
            QMessage.showToast("${localizedString(R.string.serial_no)} $serialNumber")
            return
        }
        if (editing != null) {
            editing.serialNum = serialNumber
            editingObject = null
        } else {
            serialNumbers.add(0, MPAddSerialNumCellDM().also {
                it.serialNum = serialNumber
                it.isNew = true
            })
        }
        txtSerialNumber.setText("")
        reloadList()
        callbackRefresh(serialNumbers)
    }

    private fun reloadList() {
        listView.removeAllViews()
        val width = scrollView.layoutParams?.width ?: return
        serialNumbers.forEachIndexed { index, dm ->
            dm.isFirst = index == 0
            val cell = MPSerialNumberItemView(ctx, this)
            cell.setDataForView(dm)
            listView.addView(cell, LinearLayout.LayoutParams(width, cell.requiredHeight()))
            cell.layoutParams = LinearLayout.LayoutParams(width, cell.requiredHeight())
            cell.setFrameOfActivityView()
        }
    }

    override fun clickDelegateToSerialNumDelete(cell: MPSerialNumberItemView, obj: MPAddSerialNumCellDM?) {
        obj ?: return
        serialNumbers.remove(obj)
        reloadList()
        callbackRefresh(serialNumbers)
    }

    override fun clickDelegateToSerialNumEdit(cell: MPSerialNumberItemView, obj: MPAddSerialNumCellDM?) {
        obj ?: return
        editingObject = obj
        txtSerialNumber.setText(obj.serialNum)
    }

    fun clickDelegateTopViewSave() {
        // What is typed but not yet added counts too.
        addSerialNumber(txtSerialNumber.getText())
        callback(serialNumbers)
    }

    fun setFrameOfActivityView() {
        val width = layoutParams.width
        val height = layoutParams.height
        val padding = MPUtility.kDefaultMediumPadding()
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()
        var y = vwTopBar.requiredHeight + padding
        txtSerialNumber.layoutParams = MPUtility.getConstraintLayoutParam(padding, y, width - padding * 2, txtSerialNumber.getRequiredHeight())
        txtSerialNumber.setFrameOfView()
        y += txtSerialNumber.getRequiredHeight() + padding
        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(padding, y, width - padding * 2, height - y - padding)
        reloadList()
    }
}
