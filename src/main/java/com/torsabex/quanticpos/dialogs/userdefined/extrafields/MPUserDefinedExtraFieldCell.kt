/*
 * A form row that shows one user-defined extra field's label on the left and a text input on the
 * right, and reports what the user types to a delegate. Construction adds both child views and
 * starts a debounced text-change flow in a main-thread scope. setDataForView binds a field, which
 * sets the label, the placeholder and the keyboard type. setFrameOfActivityView then splits the
 * row width between the two children. Detaching the view cancels the flow and its scope.
 */
package com.torsabex.quanticpos.dialogs.userdefined.extrafields

import android.content.Context
import android.text.InputType
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.helpers.MPUserDefinedExtraFielDataType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.textChangesFlow
import com.torsabex.quanticpos.model.cbmodels.CBUserDefinedExtraFields
import com.torsabex.quanticpos.utils.MPTheme
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class MPUserDefinedExtraFieldCell(ctx: Context, private val listner: MPUserDefinedExtraFieldCellDelegate): MPBaseView(ctx) {


    /**
     * Receives the input's current text together with the field bound at that moment, on the main
     * dispatcher.
     */
    interface MPUserDefinedExtraFieldCellDelegate{
        fun clickDelegateToEnterTextInField(text: String, cell: CBUserDefinedExtraFields)
    }

    private val lblDisplayName = MaterialTextView(ctx)
    private val txtdisplayValue = MPIconTextField(ctx)

    // Must be initialized before init, since designUI() starts the text-change flow in this scope
    private val dialogScope = CoroutineScope(Dispatchers.Main + Job())

    /**
     * Job of the text-change collection, set once during construction and cleared on detach.
     */
    private var disposable: Job? = null

    init {
        designUI()
    }

    private fun designUI() {
        lblDisplayName.setCustomTextSize(R.dimen._6ssp)
        lblDisplayName.typeface = MPTheme.regularFont
        lblDisplayName.isAllCaps = false
        lblDisplayName.text = localizedString(R.string.user_defined)
        lblDisplayName.setTextColor(MPTheme.darkGrayColor)
        lblDisplayName.setPadding(0, MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding(), 0)
        addView(lblDisplayName)
        addView(txtdisplayValue)
        initSearching()
    }

    /**
     * Field most recently passed to setDataForView; while it is null, typed text is not reported.
     */
    private var currentItem: CBUserDefinedExtraFields? = null

    fun setDataForView(item: CBUserDefinedExtraFields){
        currentItem = item
        lblDisplayName.text = item.displayLabel
        // Only the value 1 marks a field as required and appends " *"; for example, a required
        // label "Color" gives "<enter> Color *".
        if(item.isRequired == 1){
            txtdisplayValue.placeholderText = "${localizedString(R.string.enter)} ${item.displayLabel} *"
        }else{
            txtdisplayValue.placeholderText = "${localizedString(R.string.enter)} ${item.displayLabel}"
        }
        // Data types not matched below fall back to plain text, the same as STRING.
        when(item.dataType){
            MPUserDefinedExtraFielDataType.STRING.rawValue -> {
                txtdisplayValue.editText.inputType = InputType.TYPE_CLASS_TEXT
            }

            MPUserDefinedExtraFielDataType.INT.rawValue -> {
                txtdisplayValue.editText.inputType = InputType.TYPE_CLASS_NUMBER
            }

            MPUserDefinedExtraFielDataType.DECIMAL.rawValue -> {
                // Combining the number class with the decimal flag lets a decimal point be typed.
                txtdisplayValue.editText.inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER
            }

            else -> {
                txtdisplayValue.editText.inputType = InputType.TYPE_CLASS_TEXT
            }
        }

    }

    /**
     * Uses layoutParams.width, so layout params with a width must be set before this call.
     * Example: with a width of 1000, the label is 350 wide at x 0, and the input starts at small
     * padding + 350 and is 1000 − 350 − medium padding wide.
     */
    fun setFrameOfActivityView(){
        val cellWidth = layoutParams.width
        lblDisplayName.measure(0, 0)
        val numberTextViewWidth = (cellWidth * .35).toInt()
        lblDisplayName.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, numberTextViewWidth)
        // Measuring with unspecified bounds gives the input's natural height, which is used as its
        // height in the new layout params.
        txtdisplayValue.measure(0, 0)
        txtdisplayValue.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.kDefaultInternalSmallPadding() + numberTextViewWidth, 0,
            cellWidth - numberTextViewWidth - MPUtility.kDefaultInternalMediumPadding(),
            txtdisplayValue.measuredHeight)
        txtdisplayValue.setFrameOfView()
    }


    private fun initSearching(){
        val weakRef = WeakReference(this)
        weakRef.get()?.let {
            // The debounce sends only a value that stays unchanged for 300 ms, so quickly typing
            // "abc" produces one callback with "abc".
            disposable = it.txtdisplayValue.editText.textChangesFlow()
                .debounce(300L)
                .onEach { search->
                    currentItem?.let { cell->
                        listner.clickDelegateToEnterTextInField(search.toString(), cell)
                    }
                 }.launchIn(dialogScope)
        }
    }

    override fun onDetachedFromWindow() {
        // The scope is a val and is not recreated, so once it is cancelled here the cell stops
        // reporting text, even if it is attached again later.
        try {
            disposable?.cancel()
            disposable = null
            dialogScope.cancel()
        }catch (_: CancellationException){}
        super.onDetachedFromWindow()
    }
}
