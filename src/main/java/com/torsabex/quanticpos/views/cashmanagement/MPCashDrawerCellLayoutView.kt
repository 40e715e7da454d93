/*
 * Shows one cash drawer as a card: terminal name, an optional employee name, the drawer icon and
 * name, and an amount. At the bottom sits either a manage/start button or a lock icon. The
 * constructor creates and styles the child views once. After that, callers push data through
 * setCurrentPeripheral, setCurrentAmount or setTerminalNameForLayout, and each of these re-runs
 * the manual layout in setFrameOfActivityView from the card's own layoutParams, so those params
 * must already be set. refreshManageDrawerButton chooses between the button and the lock from
 * shared terminal, employee, printer and drawer state. A tap goes straight to the delegate, or
 * first through a manager PIN dialog when the employee lacks the cashDrawerEnable permission.
 */
package com.torsabex.quanticpos.views.cashmanagement

import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.view.Gravity
import android.view.View

import androidx.cardview.widget.CardView

import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPCashDrawerManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.utils.MPTheme

class MPCashDrawerCellLayoutView(
    private val ctx: Context,
    private val listener: MPCashDrawerCellLayoutViewDelegate
) : CardView(ctx) {
    /**
     * Receives taps on the manage button with this cell and its data model. reason is null on the
     * direct path and carries whatever the manager PIN dialog returned on the PIN path.
     */
    interface MPCashDrawerCellLayoutViewDelegate {
        fun clickDelegateOnManageButton(
            view: MPCashDrawerCellLayoutView,
            selectedPrinter: MPCashDrawerCellLayoutViewDM,
            reason: String?
        )
    }

    /**
     * Data for one cell. drawerID is compared with the terminal's or the current employee's
     * cashDrawerID to decide whether the button appears. A null empName hides the employee row,
     * and a null terminalName shows as empty text.
     */
    class MPCashDrawerCellLayoutViewDM {
        var peripheralID: String = ""
        var drawerID: String? = null
        var drawerName: String = ""
        var terminalName: String? = null
        var empName: String? = null
    }

    /**
     * Read once when the cell is built, so a permission change made later is not seen by this
     * instance; only the value 1 grants direct access.
     */
    private val haveCashDrawerAccess = MPEmployeeManager.getManagerIntValueForKey("cashDrawerEnable") == 1
    /**
     * Set by setCurrentPeripheral. While it is null the button stays hidden and a click does
     * nothing.
     */
    var currentPrinter: MPCashDrawerCellLayoutViewDM? = null
    private val lblIconConnected = MaterialTextView(ctx)
    private val lblTerminalName = MaterialTextView(ctx)
    private val lblIconDrawer = MaterialTextView(ctx)
    private val lblDrawerName = MaterialTextView(ctx)
    private val lblAmount = MaterialTextView(ctx)
    private val lblLockIcon = MaterialTextView(ctx)
    private val lblEmpName = MaterialTextView(ctx)
    private val btnManage = MaterialButton(ctx)
    /**
     * Stroke width for the lock icon's round outline.
     */
    private val border = MPUtility.kDefaultBorderWidth()
    private val contentView = MPBaseView(ctx)

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        designActivityView()
    }

    private fun designActivityView() {
        lblIconConnected.typeface = MPTheme.fontIcon
        lblIconConnected.setTextColor(MPTheme.colorGreen)
        lblIconConnected.setCustomTextSize(R.dimen._11ssp)
        contentView.addView(lblIconConnected)
        lblIconConnected.hide()

        lblTerminalName.typeface = MPTheme.regularFont
        lblTerminalName.setTextColor(MPTheme.colorGreen)
        lblTerminalName.setCustomTextSize(R.dimen._6ssp)
        lblTerminalName.gravity = Gravity.START
        contentView.addView(lblTerminalName)

        lblEmpName.typeface = MPTheme.regularFont
        lblEmpName.setTextColor(MPTheme.colorGreen)
        lblEmpName.setCustomTextSize(R.dimen._6ssp)
        contentView.addView(lblEmpName)

        lblIconDrawer.text = localizedString(R.string.icon_cash_drawer)
        lblIconDrawer.typeface = MPTheme.fontIcon
        lblIconDrawer.setTextColor(MPTheme.darkColor)
        lblIconDrawer.setCustomTextSize(R.dimen._13ssp)
        lblIconDrawer.maxLines = 1
        lblIconDrawer.isSingleLine = true
        contentView.addView(lblIconDrawer)

        lblDrawerName.typeface = MPTheme.regularFont
        lblDrawerName.setTextColor(MPTheme.darkColor)
        lblDrawerName.setCustomTextSize(R.dimen._7ssp)
        lblDrawerName.gravity = Gravity.CENTER
        lblDrawerName.maxLines = 2
        lblDrawerName.ellipsize = TextUtils.TruncateAt.END
        contentView.addView(lblDrawerName)

        lblAmount.typeface = MPTheme.regularFont
        lblAmount.setTextColor(MPTheme.darkColor)
        lblAmount.setCustomTextSize(R.dimen._7ssp)
        contentView.addView(lblAmount)

        lblLockIcon.text = localizedString(R.string.icon_lock)
        lblLockIcon.typeface = MPTheme.fontIcon
        lblLockIcon.setTextColor(MPTheme.primaryColor)
        lblLockIcon.setCustomTextSize(R.dimen._9ssp)
        lblLockIcon.setPadding(
            MPUtility.kDefaultExtraSmallMediumPadding(),
            MPUtility.kDefaultExtraSmallMediumPadding(),
            MPUtility.kDefaultExtraSmallMediumPadding(),
            MPUtility.kDefaultExtraSmallMediumPadding()
        )
        // measure(0, 0) passes UNSPECIFIED in both directions and yields the natural size
        // including padding. Half the larger side then becomes the corner radius, so a 40x30 label
        // gets radius 20 and renders as a circle or pill.
        lblLockIcon.measure(0, 0)
        lblLockIcon.addBorderWithBg(
            MPTheme.primaryColor, MPTheme.whiteColor,
            border,
            border,
            border,
            border, (lblLockIcon.measuredHeight.coerceAtLeast(lblLockIcon.measuredWidth) / 2).toFloat()
        )
        contentView.addView(lblLockIcon)

        btnManage.typeface = MPTheme.regularFont
        btnManage.text = localizedString(R.string.manage)
        btnManage.setTextColor(MPTheme.whiteColor)
        btnManage.setCustomTextSize(R.dimen._6ssp)
        btnManage.isAllCaps = false
        btnManage.setPadding(
            MPUtility.kDefaultSmallMediumPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultSmallMediumPadding(),
            MPUtility.kDefaultMediumPadding()
        )
        btnManage.setBackgroundTintList(
            ColorStateList.valueOf(
                MPTheme.highlightColor
            )
        )
        // Same natural-size measurement, so the button's corners round fully into a pill shape.
        btnManage.measure(0, 0)
        btnManage.cornerRadius = btnManage.measuredHeight.coerceAtLeast(btnManage.measuredWidth) / 2
        contentView.addView(btnManage)

        addView(contentView)

        btnManage.setOnClickListener { clickToManageButton() }

        radius = customSizeDimens(R.dimen._1sdp).toFloat()
        // Adds inner padding so the card's shadow is not clipped.
        useCompatPadding = true
    }

    /**
     * Stacks the top rows downward with a running y offset, incrementHeight, and centres most of
     * them with centerOrigin. The lock and the button are pinned to the bottom using the card
     * height. Width and height come from this card's layoutParams, so they must hold concrete
     * pixel sizes before any setter calls this.
     */
    fun setFrameOfActivityView() {
        val width = layoutParams.width
        val height = layoutParams.height
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)

        var incrementHeight = MPUtility.kDefaultInternalSmallPadding()
        lblTerminalName.measure(0, 0)
        lblTerminalName.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.kDefaultInternalSmallPadding(), incrementHeight,
            width - (MPUtility.kDefaultInternalSmallPadding() * 2),
            lblTerminalName.measuredHeight
        )
        // Next row starts below the terminal name plus a gap; e.g. a top padding of 4, a label
        // height of 20 and a gap of 6 put the next row at y = 30.
        incrementHeight += lblTerminalName.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding()

        // The employee row takes vertical space only when visible, so when it is hidden the drawer
        // icon moves up by its height plus the gap.
        if (lblEmpName.visibility == View.VISIBLE) {
            lblEmpName.measure(0, 0)
            lblEmpName.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.centerOrigin(width, lblEmpName.measuredWidth),
                incrementHeight, lblEmpName.measuredWidth, lblEmpName.measuredHeight
            )
            incrementHeight += lblEmpName.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding()
        }
        lblIconDrawer.measure(0, 0)
        lblIconDrawer.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.centerOrigin(width, lblIconDrawer.measuredWidth),
            incrementHeight,
            lblIconDrawer.measuredWidth, lblIconDrawer.measuredHeight
        )
        incrementHeight += lblIconDrawer.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding()

        // The width is fixed but no height is given. The second measure with an AT_MOST width lets
        // the name wrap to its two-line limit, so the measured height used in the offset covers
        // the wrapped text rather than a single line.
        lblDrawerName.measure(0, 0)
        lblDrawerName.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.kDefaultInternalSmallPadding(), incrementHeight,
            width - (MPUtility.kDefaultInternalSmallPadding() * 2)
        )
        lblDrawerName.measure(
            MeasureSpec.makeMeasureSpec(
                width - (MPUtility.kDefaultInternalSmallPadding() * 2),
                MeasureSpec.AT_MOST
            ),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
        incrementHeight += lblDrawerName.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding()

        // The amount is the last row of the top stack, so the offset is not advanced after it.
        lblAmount.measure(0, 0)
        lblAmount.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.centerOrigin(width, lblAmount.measuredWidth),
            incrementHeight,
            lblAmount.measuredWidth, lblAmount.measuredHeight
        )

        // The lock gets a square whose side is its larger natural dimension. It sits one extra
        // small gap higher than the button's bottom inset. Both occupy the bottom centre, and
        // refreshManageDrawerButton shows only one of them.
        lblLockIcon.measure(0, 0)
        val iconDimValue = lblLockIcon.measuredHeight.coerceAtLeast(lblLockIcon.measuredWidth)
        lblLockIcon.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.centerOrigin(width, iconDimValue),
            height - iconDimValue - MPUtility.kDefaultInternalSmallPadding() - MPUtility.kDefaultExtraSmallMediumPadding(),
            iconDimValue,
            iconDimValue
        )

        // Positioned only when visible, so refreshManageDrawerButton must run before this for a
        // newly shown button to be placed.
        if (btnManage.visibility == View.VISIBLE) {
            btnManage.measure(0, 0)
            btnManage.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.centerOrigin(width, btnManage.measuredWidth),
                height - btnManage.measuredHeight - MPUtility.kDefaultInternalSmallPadding(),
                btnManage.measuredWidth, btnManage.measuredHeight
            )
        }
    }

    /**
     * Texts are set and button visibility is refreshed before layout, because the layout skips the
     * hidden employee row and the hidden button.
     */
    fun setCurrentPeripheral(printer: MPCashDrawerCellLayoutViewDM) {
        currentPrinter = printer
        lblDrawerName.text = printer.drawerName
        if (printer.empName != null) {
            lblEmpName.text = printer.empName
            lblEmpName.show()
        } else {
            lblEmpName.hide()
        }
        lblTerminalName.text = printer.terminalName ?: ""
        refreshManageDrawerButton()
        setFrameOfActivityView()
    }


    /**
     * Formats the total with getAmountWithCurrency. It also refreshes the button, since the
     * drawer-start state behind its label may have changed since the last update.
     */
    fun setCurrentAmount(total: Double) {
        lblAmount.text = total.getAmountWithCurrency()
        refreshManageDrawerButton()
        setFrameOfActivityView()
    }


    /**
     * Updates only the terminal label and layout; button visibility is left as it was.
     */
    fun setTerminalNameForLayout(name: String?) {
        lblTerminalName.text = name
        setFrameOfActivityView()
    }

    /**
     * empBasedCashMangement picks the mode. For any value other than 1, the button shows when this
     * cell's drawerID equals the terminal's non-empty cashDrawerID. For 1, it must equal the
     * current employee's non-empty cashDrawerID, and the receipt printer must also carry that ID
     * as its first or second drawer. The label reads manage when a drawer start exists and start
     * drawer otherwise. Every other case shows the lock instead.
     */
    private fun refreshManageDrawerButton() {
        if (MPCommonFunctions.empBasedCashMangement != 1 && currentPrinter != null &&
            !MPTerminalManager.terminalObject?.cashDrawerID.isNullOrEmpty() &&
            currentPrinter?.drawerID == MPTerminalManager.terminalObject?.cashDrawerID
        ) {
            btnManage.text = if (MPCashDrawerManager.currentCashDrawerStart != null) localizedString(R.string.manage) else localizedString(
                R.string.start_drawer
            )
            btnManage.show()
            lblLockIcon.hide()
        } else if (MPCommonFunctions.empBasedCashMangement == 1 && currentPrinter != null &&
            !MPEmployeeManager.currentEmployee?.cashDrawerID.isNullOrEmpty() &&
            currentPrinter?.drawerID == MPEmployeeManager.currentEmployee?.cashDrawerID
        ) {
            // With no receipt printer both sides compare null against the employee's non-empty ID,
            // so the result is false and the lock is shown.
            val isSameDrawer =
                (MPPrinterManager.receiptPrinter?.cashDrawerID == MPEmployeeManager.currentEmployee?.cashDrawerID ||
                        MPPrinterManager.receiptPrinter?.secondCashDrawerID == MPEmployeeManager.currentEmployee?.cashDrawerID)
            if (isSameDrawer) {
                btnManage.text = if (MPCashDrawerManager.currentCashDrawerStart != null) localizedString(R.string.manage) else localizedString(
                    R.string.start_drawer
                )
                btnManage.show()
                lblLockIcon.hide()
                return
            }
            btnManage.hide()
            lblLockIcon.show()
        } else {
            btnManage.hide()
            lblLockIcon.show()
        }
    }

    /**
     * Uses the permission captured at construction; without it the tap is routed through the
     * manager PIN flow.
     */
    private fun clickToManageButton() {
        if (haveCashDrawerAccess) {
            processToClickManageButton()
        } else {
            performManagerPinScenario()
        }
    }

    /**
     * First a confirmation dialog, then, only on its positive action, a PIN pad checking key
     * cashDrawerEnable at level 1. If allowed, the reason from the PIN dialog is forwarded to the
     * delegate. If not allowed, only a toast is shown and the delegate is not called.
     */
    fun performManagerPinScenario() {
        MPDialogManager.showSmallConfirmationDialog(
            localizedString(R.string.manager_pin), localizedString(R.string.ok),
            localizedString(R.string.you_are_not_authorized_to_manage_cash_drawer), localizedString(R.string.cash_drawer),
            object : CommonListeners {
                override fun onPositive() {
                    MPDialogManager.showManagerPinPadDialog("cashDrawerEnable", 1,
                        object : ManagerPinListener {
                            override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation?, reason: String?) {
                                processToClickManageButton(reason)
                            }

                            override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation?) {
                                QMessage.showToast(
                                    localizedString(R.string.you_dont_have_permission_to_manage_cash_drawer)
                                )
                            }
                        })
                }
            })
    }

    /**
     * reason defaults to null for the direct-access path. If no peripheral has been set yet,
     * nothing is sent to the delegate.
     */
    fun processToClickManageButton(reason: String? = null) {
        currentPrinter?.let {
            listener.clickDelegateOnManageButton(this, it, reason)
        }
    }

}
