/*
 * Shows a card dialog of actions for a single order's tab: rename, delete, transfer, merge and
 * attach card. Construction builds and styles every child view once. The caller then assigns
 * currentOrder and layoutParams and calls refreshDataForScreen, which decides whether the
 * charge-card button is visible and then places each child at absolute coordinates. Each action
 * button is routed by its tag through clickDelegateToItem to a validation step, which either shows
 * a toast or hands the result to one of the constructor callbacks. clickToSave is public and reads
 * the rename field directly.
 */
package com.torsabex.quanticpos.dialogs.taboptionlist

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import androidx.cardview.widget.CardView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBTableLayout
import com.torsabex.quanticpos.model.datamodels.MPOrderDM
import com.torsabex.quanticpos.utils.MPTheme

@SuppressLint("ViewConstructor")
class MPTabOptionListDialogView(
    private val ctx: Context,
    private val didCancelCallBack: (MPTabOptionListDialogView) -> Unit,
    private val didSaveOrderCallBack: (dialogView: MPTabOptionListDialogView, txtRename: String) -> Unit,
    private val didDeleteOrderCallBack: (MPTabOptionListDialogView, MPOrderDM) -> Unit,
    private var didTransferOrderCallBack: (MPTabOptionListDialogView, CBTableLayout) -> Unit,
    private var didMergeOrderCallBack: (MPTabOptionListDialogView, CBOrder) -> Unit,
    private var didChargeCardOrderCallBack: (MPTabOptionListDialogView, CBOrder) -> Unit,
    private val listenersTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : CardView(ctx) {

    //region UI Controls
    private lateinit var vwTopBar: MPCommonDialogTopBar
    private lateinit var contentView: MPBaseView
    /**
     * Assigning an order copies its tabName into the rename field, and a null order clears it. The
     * setter only runs after construction, so txtRename already exists when it is used.
     */
    var currentOrder: MPOrderDM? = null
        set(order) {
            field = order
            txtRename.setText(order?.tabName ?: "")
        }

    private val aryBtns: ArrayList<MaterialButton> = ArrayList()
    private val txtRename = MPIconTextField(ctx)
    private val btnDelete = MaterialTextView(ctx)
    private val ivDelete = MaterialTextView(ctx)
    private val btnTransfer = MaterialTextView(ctx)
    private val btnMerge = MaterialTextView(ctx)
    private val btnChargeCard = MaterialTextView(ctx)

    //endregion

    //region Initialize Methods
    init {
        // Kotlin runs property initializers and init blocks in declaration order, so every view
        // field above exists before this call. Moving this block above those fields would leave
        // them uninitialized when it runs.
        initializeAllView()
    }

    /**
     * The top bar goes into contentView first, so it sits beneath the action views that
     * designActivityView adds afterwards.
     */
    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, listenersTopBar)
        contentView = MPBaseView(ctx)
        contentView.addView(vwTopBar)
        addView(contentView)
        designActivityView()
    }
    //endregion

    //region  Custom Functions
    private fun designActivityView() {
        setBackgroundColor(MPTheme.whiteColor)
        vwTopBar.setTitleForHeader(localizedString(R.string.options), localizedString(R.string.done))

        txtRename.setText("")
        txtRename.placeholderText = localizedString(R.string.rename_tab_name)
        // Tags act as action keys for clickDelegateToItem: 1 delete, 2 transfer, 3 merge, 5 charge
        // card. The rename field's tag 4 has no click handler and no matching branch.
        txtRename.tag = 4
        contentView.addView(txtRename)

        btnDelete.text = localizedString(R.string.delete)
        btnDelete.typeface = MPTheme.semiBoldFont
        btnDelete.setCustomTextSize(R.dimen._8ssp)
        btnDelete.backgroundTintList = ColorStateList.valueOf(MPTheme.borderGrayColor)
        addBorderWithBg(
            btnDelete, MPTheme.borderGrayColor, MPTheme.borderGrayColor,
            0, 0, 0, 0, 4f
        )
        btnDelete.setTextColor(MPTheme.primaryColor)
        btnDelete.tag = 1
        btnDelete.gravity = Gravity.CENTER
        btnDelete.setPadding(0, MPUtility.kDefaultInternalSmallPadding(), 0, MPUtility.kDefaultInternalSmallPadding())
        // Each button's click handler passes the button itself, and clickDelegateToItem then
        // chooses the action by reading its tag.
        btnDelete.setOnClickListener { clickDelegateToItem(btnDelete) }
        contentView.addView(btnDelete)

        // This view has no click listener and only draws an icon glyph in the icon font beside the
        // delete label. Taps on it do not trigger a delete.
        ivDelete.text = localizedString(R.string.icon_delete)
        ivDelete.setTextColor(MPTheme.primaryColor)
        ivDelete.setCustomTextSize(R.dimen._10ssp)
        ivDelete.typeface = MPTheme.fontIcon
        contentView.addView(ivDelete)


        btnTransfer.text = localizedString(R.string.transfer)
        btnTransfer.setCustomTextSize(R.dimen._8ssp)
        btnTransfer.typeface = MPTheme.semiBoldFont
        btnTransfer.backgroundTintList = ColorStateList.valueOf(MPTheme.borderGrayColor)
        addBorderWithBg(
            btnTransfer, MPTheme.borderGrayColor, MPTheme.borderGrayColor,
            0, 0, 0, 0, 4f
        )
        btnTransfer.gravity = Gravity.CENTER
        btnTransfer.setPadding(0, MPUtility.kDefaultInternalSmallPadding(), 0, MPUtility.kDefaultInternalSmallPadding())
        btnTransfer.setTextColor(MPTheme.primaryColor)
        btnTransfer.tag = 2
        btnTransfer.setOnClickListener { clickDelegateToItem(btnTransfer) }
        contentView.addView(btnTransfer)

        btnMerge.text = localizedString(R.string.merge)
        btnMerge.setCustomTextSize(R.dimen._8ssp)
        btnMerge.typeface = MPTheme.semiBoldFont
        btnMerge.backgroundTintList = ColorStateList.valueOf(MPTheme.borderGrayColor)
        addBorderWithBg(
            btnMerge, MPTheme.borderGrayColor, MPTheme.borderGrayColor,
            0, 0, 0, 0, 4f
        )
        btnMerge.gravity = Gravity.CENTER
        btnMerge.setPadding(0, MPUtility.kDefaultInternalSmallPadding(), 0, MPUtility.kDefaultInternalSmallPadding())
        btnMerge.setTextColor(MPTheme.primaryColor)
        btnMerge.tag = 3
        btnMerge.setOnClickListener { clickDelegateToItem(btnMerge) }
        contentView.addView(btnMerge)

        btnChargeCard.text = localizedString(R.string.attach_card)
        btnChargeCard.setCustomTextSize(R.dimen._8ssp)
        btnChargeCard.typeface = MPTheme.semiBoldFont
        btnChargeCard.backgroundTintList = ColorStateList.valueOf(MPTheme.borderGrayColor)
        addBorderWithBg(
            btnChargeCard, MPTheme.borderGrayColor, MPTheme.borderGrayColor,
            0, 0, 0, 0, 4f
        )
        btnChargeCard.gravity = Gravity.CENTER
        btnChargeCard.setPadding(0, MPUtility.kDefaultInternalSmallPadding(), 0, MPUtility.kDefaultInternalSmallPadding())
        btnChargeCard.setTextColor(MPTheme.primaryColor)
        btnChargeCard.tag = 5
        btnChargeCard.setOnClickListener { clickDelegateToItem(btnChargeCard) }
        contentView.addView(btnChargeCard)

        // Bottom padding leaves space under the last visible button inside contentView.
        contentView.setPadding(0, 0, 0, MPUtility.kDefaultInternalSmallPadding())
        isFocusable = true
        isFocusableInTouchMode = true

    }

    /**
     * Reads this view's layoutParams width and height, so the caller must assign layoutParams
     * before calling it. The layout runs top to bottom with a running y cursor and no layout pass
     * of its own.
     */
    fun setFrameOfActivityView() {
        val x = 0
        val y = 0
        val width = layoutParams.width
        val height = layoutParams.height


        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(x, y, width, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()
        // contentView is shorter than the card by the top bar's height, so the card's full height
        // covers the bar plus the content.
        contentView.layoutParams = MPUtility.getFrameLayoutParam(x, y, width, height - vwTopBar.requiredHeight)


        // The cursor starts one small padding below the top bar, and each placed view moves it
        // down by its measured height plus a gap.
        var nYAxis = MPUtility.kDefaultInternalSmallPadding() + vwTopBar.requiredHeight
        // Every row shares the same inset width. For example, a 400 px card with a medium padding
        // of 16 gives nWidth = 400 − 32 = 368, and centerOrigin derives the x position from those
        // two widths.
        val nWidth = width - (MPUtility.kDefaultInternalMediumPadding() * 2)
        val nXAxis = MPUtility.centerOrigin(width, nWidth)
        // measure(0, 0) passes UNSPECIFIED specs, so measuredHeight is the view's natural content
        // height and is not limited by the parent.
        txtRename.measure(0, 0)
        txtRename.layoutParams = MPUtility.getConstraintLayoutParam(
            nXAxis,
            nYAxis,
            nWidth,
            txtRename.measuredHeight
        )
        txtRename.setFrameOfView()

        // After the rename field the gap is the medium padding, while the gaps between buttons use
        // the small internal padding.
        nYAxis += txtRename.measuredHeight + (MPUtility.kDefaultMediumPadding())

        btnDelete.measure(0, 0)

        val xPos = MPUtility.centerOrigin(width, nWidth)
        val yPos = nYAxis
        btnDelete.layoutParams = MPUtility.getConstraintLayoutParam(
            xPos,
            yPos,
            nWidth,
            btnDelete.measuredHeight
        )

        ivDelete.measure(0, 0)
        // The icon is placed one extra-small padding plus its own width to the right of the delete
        // button's left edge, and it is centred vertically on btnDelete by centerOriginByViewV.
        // The delete row is laid out without any visibility check.
        ivDelete.layoutParams = MPUtility.getConstraintLayoutParam(
            xPos + MPUtility.kDefaultExtraSmallPadding() + ivDelete.measuredWidth,
            MPUtility.centerOriginByViewV(btnDelete, ivDelete),
            ivDelete.measuredWidth,
            ivDelete.measuredHeight
        )

        nYAxis += btnDelete.measuredHeight + (MPUtility.kDefaultInternalSmallPadding())

        //region Transfer Button
        if (btnTransfer.visibility == View.VISIBLE) {
            btnTransfer.measure(0, 0)
            btnTransfer.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.centerOrigin(width, nWidth),
                nYAxis,
                nWidth,
                btnTransfer.measuredHeight
            )
            nYAxis += btnTransfer.measuredHeight + (MPUtility.kDefaultInternalSmallPadding())
        }
        //endregion

        if (btnMerge.visibility == View.VISIBLE) {
            btnMerge.measure(0, 0)
            btnMerge.layoutParams = MPUtility.getConstraintLayoutParam(
                nXAxis,
                nYAxis,
                nWidth,
                btnMerge.measuredHeight
            )
            nYAxis += btnMerge.measuredHeight + (MPUtility.kDefaultInternalSmallPadding())
        }

        if (btnChargeCard.visibility == View.VISIBLE) {
            btnChargeCard.measure(0, 0)
            btnChargeCard.layoutParams = MPUtility.getConstraintLayoutParam(
                nXAxis,
                nYAxis,
                nWidth,
                btnChargeCard.measuredHeight
            )
            nYAxis += btnChargeCard.measuredHeight + (MPUtility.kDefaultInternalSmallPadding())
        }
    }

    /**
     * Hides the charge-card button first and shows it only when the stored order is found with an
     * empty tabTransactionID and a nil or zero paidAmount. For example, a paid amount of 5.0 keeps
     * it hidden. The layout is then rebuilt so the rows below close up around any hidden button.
     */
    fun refreshDataForScreen() {
        hide(btnChargeCard)
        // A null currentOrder makes the safe-call chain null, and isNullOrEmpty then returns true,
        // so the database lookup is skipped. Inside this branch the !! therefore cannot fail.
        if (!currentOrder?.orderID.isNullOrEmpty()) {
            val cartOrder =
                CouchbaseDBHelper.getOnlyOrderByOrderID(currentOrder!!.orderID, MPLocationManager.getLocationID())
            cartOrder?.let {
                val strTabTransactionID = it.tabTransactionID
                if (strTabTransactionID.isNullOrEmpty() && it.paidAmount.isNilOrZero()) {
                    show(btnChargeCard)
                }
            }
        }
        setFrameOfActivityView()
    }

    /**
     * Dispatches on the tag set in designActivityView. Tag values with no branch, such as 4, do
     * nothing.
     */
    private fun clickDelegateToItem(textButton: MaterialTextView) {
        when {
            textButton.tag == 1 -> {
                validateTabToDelete()
            }
            textButton.tag == 2 -> {
                validateTabToTransfer()
            }
            textButton.tag == 3 -> {
                // Only a partially paid order blocks merging, with a toast. A null order still
                // reaches validateTabToMerge, which then passes empty ids.
                if (currentOrder != null) {
                    if (currentOrder!!.isPartiallyPaid) {
                        QMessage.showToast(localizedString(R.string.paid_tab_can_not_be_merged))
                        return
                    }
                }
                validateTabToMerge()
            }
            textButton.tag == 5 -> {
                // The charge callback receives the order freshly read from the database, not
                // currentOrder. If the lookup returns null, nothing happens and no message is
                // shown.
                currentOrder?.let {
                    val cartOrder =
                        CouchbaseDBHelper.getOnlyOrderByOrderID(
                            it.orderID,
                            MPLocationManager.getLocationID()
                        )
                    cartOrder?.let {
                        cartOrder.let {
                            didChargeCardOrderCallBack.invoke(this, it)
                        }
                    }
                }
            }
        }
    }

    /**
     * An order counts as deletable only when its stored copy is open: isClosed is 0, closeType is
     * empty and paidType is null or empty. If the order is not found, isDeleted stays true and the
     * delete callback still fires.
     */
    private fun validateTabToDelete() {
        currentOrder?.let {
            var isDeleted = true
            val order = CouchbaseDBHelper.getOrderByOrderID(
                it.orderID,
                MPLocationManager.getLocationID()
            )
            if (order != null) {
                if (!(order.isClosed == 0 &&
                    order.closeType.length == 0 &&
                    order.paidType.isNullOrEmpty())
                ) {
                    isDeleted = false
                }
                // For tab-only orders, cart emptiness replaces the open-state result entirely, so
                // an empty cart allows deletion whatever the close fields hold.
                if (it.isForTabOnly) {
                    isDeleted = MPAddOrderManager.isCartEmpty(order)
                }
            }
            if (isDeleted) {
                didDeleteOrderCallBack.invoke(this, currentOrder!!)
            } else {
                // The toast text depends on isForTabOnly: tab-only orders get the order message,
                // and other orders get the tab message.
                if (it.isForTabOnly) {
                    QMessage.showToast(localizedString(R.string.this_order_cannot_be_deleted))
                } else {
                    QMessage.showToast((localizedString(R.string.this_tab_cannot_be_deleted)))
                }
            }
        }

    }

    private fun validateTabToTransfer() {
        // A null order or null paidAmount counts as 0.00, so only an amount strictly above zero
        // blocks the transfer. For example, 0.01 is blocked.
        if ((currentOrder?.paidAmount ?: 0.00) > 0.00) {
            QMessage.showToast((localizedString(R.string.paid_order_cannot_be_transferred)))
            return
        }
        // The table picked in the busy-table dialog is passed unchanged to the transfer callback
        // together with this view.
        MPDialogManager.showBusyTableDialog {
            didTransferOrderCallBack.invoke(this, it)
        }
    }

    private fun validateTabToMerge() {
        // The service area and order id are passed to the busy-tab list dialog, with empty strings
        // when there is no current order. The tab chosen there goes to the merge callback.
        MPDialogManager.showBusyTabListDialog(
            currentOrder?.serviceAreaID ?: "",
            currentOrder?.orderID ?: ""
        ) {
            didMergeOrderCallBack.invoke(this, it)
        }
    }

    /**
     * Any non-empty text, including text made only of spaces, is passed unchanged to the save
     * callback. An empty field only shows a toast.
     */
    fun clickToSave() {
        if (txtRename.getText().isNotEmpty()) {
            didSaveOrderCallBack.invoke(this, txtRename.getText())
        } else {
            QMessage.showToast(localizedString(R.string.please_enter_tab_name))
        }
    }
    //endregion
}
