/*
 * Shows the extra fields of a user-defined payment as rows in a RecyclerView under a top bar.
 * Typed values are written back into a working list, and on save the code checks required fields
 * before returning the payment. refreshData must run before any row appears, because it points
 * aryDisplayPayOption, which the adapter reads for its count and binding, at the payment's
 * extraFields. Cells report edits through clickDelegateToEnterTextInField, and onSaveClicked then
 * either shows a toast naming the first missing required label or stores the list and calls
 * disSelectCallback.
 */
package com.torsabex.quanticpos.dialogs.userdefined.extrafields

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.cbmodels.CBUserDefinedExtraFields
import com.torsabex.quanticpos.model.cbmodels.CBUserDefinedPayment
import com.torsabex.quanticpos.utils.MPTheme

class MPUserDefinedExtraFieldDialogView(
    private val ctx: Context,
    private var selectedUserDefined: CBUserDefinedPayment,
    private val disSelectCallback: (CBUserDefinedPayment) -> Unit,
    private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : MPBaseView(ctx), MPUserDefinedExtraFieldCell.MPUserDefinedExtraFieldCellDelegate {

    // MARK: Declaration
    private val rvItems: RecyclerView = RecyclerView(ctx)

    /**
     * This is the working list the adapter reads. It stays empty until refreshData runs, so the
     * list shows no rows before then.
     */
    private var aryDisplayPayOption: ArrayList<CBUserDefinedExtraFields> = arrayListOf()

    private lateinit var vwTopBar: MPCommonDialogTopBar

    // MARK: Lifecycle methods
    init {
        initializeAllView()
    }

    // MARK: View initialization methods
    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
        this.addView(vwTopBar)
        this.addView(rvItems)

        designActivityView()
        isFocusable = true
        isFocusableInTouchMode = true
    }

    private fun designActivityView() {
        this.setBackgroundColor(MPTheme.whiteColor)
        // When the payment has no name, the title falls back to the choose_payment_type string.
        // The second argument labels the top bar's save action.
        vwTopBar.setTitleForHeader(selectedUserDefined.name
            ?: ctx.getString(R.string.choose_payment_type), localizedString(R.string.save))

        // With clipping off, rows can draw into the right padding set below instead of being cut
        // at it.
        rvItems.setClipToPadding(false)
        rvItems.setLayoutManager(LinearLayoutManager(ctx))
        rvItems.setPadding(0, 0, MPUtility.kDefaultInternalSmallPadding(), 0) //right

        rvItems.setAdapter(MPUserDefinedExtraFieldAdapter())
    }

    /**
     * The caller must assign layoutParams first, because width and height are read from them. The
     * list fills the space under the top bar plus a medium gap. For example, with a height of 600,
     * a bar of 80 and a padding of 16, the list starts at 96 and is 504 tall.
     */
    fun setFrameOfActivityView() {
        val width = layoutParams.width
        val height = layoutParams.height

        vwTopBar.measure(0, 0) // Measure to get the required height of the top bar
        vwTopBar.setLayoutParams(MPUtility.getConstraintLayoutParam(0, 0, width, vwTopBar.getRequiredHeight()))
        vwTopBar.setFrameOfView()
        val eachUnitHeight = vwTopBar.getRequiredHeight() + MPUtility.kDefaultMediumPadding() // leaving vertical margin

        rvItems.setLayoutParams(
            MPUtility.getConstraintLayoutParam(
                0,
                eachUnitHeight,
                width,
                height - eachUnitHeight
            )
        )
    }

    /**
     * When extraFields is null or empty, nothing happens: no validation runs and disSelectCallback
     * is not called.
     */
    fun onSaveClicked() {
        (selectedUserDefined.extraFields.takeIf { it?.isNotEmpty() == true }) ?.let {
            validateRequiredFields()
        }
    }

    private fun validateRequiredFields() {
        // Rows are checked in list order. A field counts as missing only when isRequired() equals
        // 1 and its value is exactly empty, and the toast names only the first such field.
        val firstField = aryDisplayPayOption.firstOrNull { it.value == "" && it.isRequired() == 1 }
        firstField?.run {
            QMessage.showToast("${displayLabel} ${localizedString(R.string.is_required)}")
        } ?: run {
            // Storing the working list back means the payment handed to disSelectCallback carries
            // the values typed into the cells.
            selectedUserDefined.extraFields = aryDisplayPayOption
            disSelectCallback(selectedUserDefined)
        }
    }

    /**
     * Calling notifyDataSetChanged rebinds every row, so this must be called again whenever the
     * payment's fields change.
     */
    fun refreshData() {
        aryDisplayPayOption = selectedUserDefined.extraFields ?: arrayListOf()
        (rvItems.adapter as? MPUserDefinedExtraFieldAdapter)?.notifyDataSetChanged()
    }

    // MARK - Adapter class
    inner class MPUserDefinedExtraFieldAdapter
        : RecyclerView.Adapter<MPUserDefinedExtraFieldAdapter.MyViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val cell = MPUserDefinedExtraFieldCell(
                parent.context,
                this@MPUserDefinedExtraFieldDialogView
            )
            // Each cell starts at the small padding on the left and takes the parent's measured
            // width.
            cell.setLayoutParams(
                MPUtility.getConstraintLayoutParam(
                    MPUtility.kDefaultInternalSmallPadding(),
                    0,
                    parent.measuredWidth
                )
            )
            // This cast relies on getConstraintLayoutParam returning FrameLayout.LayoutParams. The
            // bottom margin set on the same object adds the gap between rows.
            val itemLayoutParams = cell.getLayoutParams() as FrameLayout.LayoutParams
            itemLayoutParams.bottomMargin = MPUtility.kDefaultInternalSmallPadding()

            return MyViewHolder(cell)
        }

        override fun onBindViewHolder(holder: MPUserDefinedExtraFieldAdapter.MyViewHolder, position: Int) {
            // On every bind, including for recycled cells, the item's data is set before the
            // cell's frame is recomputed.
            holder.setDataForView(aryDisplayPayOption[position])
            holder.setFrameOfView()
        }

        override fun getItemCount(): Int {
            return aryDisplayPayOption.size
        }

        // MARK - View holder class
        inner class MyViewHolder(val viewGrp: MPUserDefinedExtraFieldCell) : RecyclerView.ViewHolder(viewGrp) {
            var mainView: MPUserDefinedExtraFieldCell = viewGrp

            fun setDataForView(item: CBUserDefinedExtraFields) {
                mainView.setDataForView(item)
            }

            fun setFrameOfView() {
                mainView.setFrameOfActivityView()
            }
        }
    }

    /**
     * Entries are matched by displayLabel, not by identity. If labels repeat, only the first match
     * gets the text, and a label that is not found is ignored.
     */
    override fun clickDelegateToEnterTextInField(text: String, cell: CBUserDefinedExtraFields) {
        aryDisplayPayOption.indexOfFirst { it.displayLabel == cell.displayLabel }
            .takeIf { it != -1 }?.let {
                aryDisplayPayOption[it].value = text
            }
    }
}
