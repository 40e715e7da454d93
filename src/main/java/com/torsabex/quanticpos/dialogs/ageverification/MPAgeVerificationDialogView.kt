package com.torsabex.quanticpos.dialogs.ageverification

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputType
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.utils.MPTheme
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Asks the customer's date of birth for an age-limited item: typed as MM/DD/YYYY or read from a
 * scanned driver licence (the AAMVA fields DBB birth date, DAQ licence number, DAC/DCT first name,
 * DCS last name). The age it gives is shown; save puts the licence data in the item's dlInfo and
 * hands the item on.
 */
@SuppressLint("ViewConstructor")
class MPAgeVerificationDialogView(
    private val ctx: Context,
    private val callback: (MPAddItemModel?) -> Unit,
    topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : MPBaseView(ctx) {

    var currentItem: MPAddItemModel? = null
    private val vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
    private val txtBirthDate = MPIconTextField(ctx)
    private val lblAge = MaterialTextView(ctx)
    private val scannedInfo = HashMap<String, Any>()

    init {
        addView(vwTopBar)
        addView(txtBirthDate)
        addView(lblAge)
        setBackgroundColor(MPTheme.whiteColor)
        vwTopBar.setTitleForHeader(localizedString(R.string.age_verification), localizedString(R.string.save))
        txtBirthDate.setPlaceholderText(localizedString(R.string.date_of_birth) + " (MM/DD/YYYY)")
        txtBirthDate.setTextInputType(InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_DATE)
        txtBirthDate.getTextInputLayout().isErrorEnabled = true
        lblAge.setTextColor(MPTheme.darkColor)
        lblAge.typeface = MPTheme.mediumFont
        lblAge.setCustomTextSize(R.dimen._11ssp)
    }

    /** A scanned licence: its fields are kept and its birth date fills the field. */
    fun setScannedAgeVerificationText(text: String) {
        scannedInfo.clear()
        for (line in text.split('\n', '\r')) {
            val row = line.trim()
            if (row.length > 3) {
                when (row.substring(0, 3)) {
                    "DBB" -> scannedInfo["birthDate"] = row.substring(3)
                    "DAQ" -> scannedInfo["licenseNumber"] = row.substring(3)
                    "DAC", "DCT" -> scannedInfo["firstName"] = row.substring(3)
                    "DCS" -> scannedInfo["lastName"] = row.substring(3)
                }
            }
        }
        val birth = scannedInfo["birthDate"] as? String ?: return
        // US licences write the date MMDDYYYY, Canadian ones YYYYMMDD.
        val formatted = if (birth.length == 8 && (birth.startsWith("19") || birth.startsWith("20"))) {
            "${birth.substring(4, 6)}/${birth.substring(6, 8)}/${birth.substring(0, 4)}"
        } else if (birth.length == 8) {
            "${birth.substring(0, 2)}/${birth.substring(2, 4)}/${birth.substring(4, 8)}"
        } else birth
        txtBirthDate.setText(formatted)
        showAge()
    }

    private fun ageOf(birthDate: String): Int? {
        val format = SimpleDateFormat("MM/dd/yyyy", Locale.US).also { it.isLenient = false }
        val birth = try { format.parse(birthDate) } catch (e: Exception) { null } ?: return null
        val born = Calendar.getInstance().also { it.time = birth }
        val today = Calendar.getInstance()
        var age = today.get(Calendar.YEAR) - born.get(Calendar.YEAR)
        if (today.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) age -= 1
        return age
    }

    private fun showAge(): Int? {
        val age = ageOf(txtBirthDate.getText().trim())
        lblAge.text = if (age != null) "${localizedString(R.string.age)}: $age" else ""
        return age
    }

    fun clickDelegateTopViewSave() {
        val age = showAge()
        if (age == null) {
            txtBirthDate.getTextInputLayout().error = localizedString(R.string.date_of_birth) + " (MM/DD/YYYY)"
            return
        }
        txtBirthDate.getTextInputLayout().error = null
        val item = currentItem ?: return callback(null)
        item.dlInfo = HashMap<String, Any>(scannedInfo).also {
            it["birthDate"] = txtBirthDate.getText().trim()
            it["age"] = age
        }
        callback(item)
    }

    fun setFrameOfActivityView() {
        val width = layoutParams.width
        val padding = MPUtility.kDefaultMediumPadding()
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()
        var y = vwTopBar.requiredHeight + padding
        txtBirthDate.layoutParams = MPUtility.getConstraintLayoutParam(padding, y, width - padding * 2, txtBirthDate.getRequiredHeight())
        txtBirthDate.setFrameOfView()
        y += txtBirthDate.getRequiredHeight() + padding
        lblAge.measure(0, 0)
        lblAge.layoutParams = MPUtility.getConstraintLayoutParam(padding, y, width - padding * 2, lblAge.measuredHeight)
        // The dialog sizes this view to its content.
        layoutParams.height = y + lblAge.measuredHeight + padding
    }
}
