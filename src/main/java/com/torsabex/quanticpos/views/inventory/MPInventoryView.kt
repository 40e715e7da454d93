/*
 * Builds the inventory screen and saves the stock, price and cost edits made from it. The screen
 * has a top bar, a scrollable card for typing or scanning a UPC, and a row of four action buttons.
 * Each lookup button stores its action in currentTab and calls searchItembyString. That method
 * finds the UPC at the current location and opens the add-item, update-stock or print-label
 * dialog, asking for a manager PIN when an item privilege or missing add access requires it. The
 * update-stock dialog returns its result to doCodeToUpdateItemInDatabase, which rescales case
 * quantities, writes stock history, recomputes margin and saves the item, stock and inventory
 * documents. designViews runs from init, and setLayoutParams must run later, once this view's own
 * layout params hold pixel sizes.
 */
package com.torsabex.quanticpos.views.inventory

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper6
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper7
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper9
import com.torsabex.quanticpos.dialogs.updatestock.MPUpdateStockDialogView
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPItemManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.cbmodels.CBInventory
import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.MPOrderScreen

/**
 * ctx is the host for every MPDialogManager call that takes a context, and listenersTopBar is
 * passed unchanged to the top bar built in designViews.
 */
class MPInventoryView(internal val ctx: Context, private val listenersTopBar: MPCommonTopBar.MPCommonTopBarListener) :
    MPBaseView(ctx) {
    /**
     * Created with the view and the only child given to bvScanLay's parent, so the scan card can
     * scroll when the frame is too short to show it whole.
     */
    val scrollView = ScrollView(ctx)
    private lateinit var vwTopBar: MPCommonTopBar
    private lateinit var tvAddStockButton: TextView
    private lateinit var tvUpdateStockButton: TextView
    private lateinit var tvAddLabelButton: TextView
    private lateinit var tvBulkPrintButton: TextView
    private lateinit var tvContinue: TextView
    private lateinit var tvTitle: TextView

    private lateinit var bvScanLay: MPBaseView
    private lateinit var vTopLine: View
    /**
     * The single UPC source read by every button handler; the scanner icon and handleScanResult
     * only fill it and never start a search themselves.
     */
    internal lateinit var itEnterNumber: MPIconTextField
    /**
     * Chooses how margin is computed in both calculate methods: 1 stores margin (profit over
     * price), 2 stores markup (profit over cost), and any other value leaves margin untouched
     * except where cost is zero or below.
     */
    private val profitMarginMarkup: Int
    /**
     * 0 means add item, 1 update stock and 2 print label; it is set before each button-driven
     * search, while tvContinue and the dialog callbacks reuse whatever value was set last.
     */
    internal var currentTab: Int = 0


    init {
        // Read only once, with 2 as the default when the key is unset, so a configuration change
        // made after construction does not reach this view.
        this.profitMarginMarkup =
            MPConfigurationManager.getConfigurationIntValueForKey("profitReportBasedOn", 2)
        // Every lateinit view is created here, so any method that touches them must run after
        // construction.
        designViews()
    }

    /**
     * Creates, styles, wires and adds every child but sets no sizes; that is left to
     * setLayoutParams. It must run only once, because a second call would add a second child to
     * scrollView, and ScrollView accepts a single direct child.
     */
    fun designViews() {
        vwTopBar = MPCommonTopBar(ctx, listenersTopBar)
        tvAddStockButton = TextView(ctx)
        tvUpdateStockButton = TextView(ctx)
        tvAddLabelButton = TextView(ctx)
        tvBulkPrintButton = TextView(ctx)
        tvContinue = TextView(ctx)
        tvTitle = TextView(ctx)
        bvScanLay = MPBaseView(ctx)
        vTopLine = View(ctx)

        itEnterNumber = MPIconTextField(ctx)

        // The cast means tapping the icon only works when this view sits in an MPOrderScreen. The
        // scanned code just fills the field, and the user still picks an action button.
        itEnterNumber.getRightIcon().setOnClickListener {
            MPDialogManager.showCameraScanDialog(ctx as MPOrderScreen, { code ->
                itEnterNumber.setText(code)
            }, null)
        }
        setBackgroundColor(MPTheme.lightGrayColor)
        vwTopBar.setTitleForHeader(localizedString(R.string.inventory))
        vwTopBar.setLeftIcon(localizedString(R.string.icon_menu))
        // The name is trimmed before formatting, so a missing last name leaves no trailing space;
        // with no current employee the subtitle is not set.
        MPEmployeeManager.currentEmployee?.let {
            vwTopBar.setSubtitleName(formatName("${it.firstName} ${it.lastName}".trim()))
        }
        // The add, update, print-label and bulk-print buttons share one style: primary-colored
        // medium text on a white body with a primary border and _2sdp corners.
        tvAddStockButton.text = localizedString(R.string.add_item)
        setCustomTextSize(tvAddStockButton, R.dimen._8ssp)
        tvAddStockButton.setTypeface(MPTheme.mediumFont)
        tvAddStockButton.setTextColor(MPTheme.primaryColor)
        tvAddStockButton.setPadding(
            MPUtility.kDefaultExtraSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultExtraSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding()
        )

        (customSizeDimens(R.dimen._1sdp).toInt() / 2).let {
            // The border width is half of _1sdp after integer division: 3 px gives 1 and 1 px
            // gives 0, which leaves no visible border.
            addBorderWithBg(
                tvAddStockButton, MPTheme.primaryColor, MPTheme.whiteColor,
                it, it, it, it, customSizeDimens(R.dimen._2sdp)
            )
        }
        tvAddStockButton.gravity = Gravity.CENTER
        tvUpdateStockButton.text = localizedString(R.string.update_stock)
        setCustomTextSize(tvUpdateStockButton, R.dimen._8ssp)
        tvUpdateStockButton.setTypeface(MPTheme.mediumFont)
        tvUpdateStockButton.setTextColor(MPTheme.primaryColor)
        tvUpdateStockButton.setPadding(
            MPUtility.kDefaultExtraSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultExtraSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding()
        )

        (customSizeDimens(R.dimen._1sdp).toInt() / 2).let {
            addBorderWithBg(
                tvUpdateStockButton, MPTheme.primaryColor, MPTheme.whiteColor,
                it, it, it, it, customSizeDimens(R.dimen._2sdp)
            )
        }
        tvUpdateStockButton.gravity = Gravity.CENTER

        // Unlike the four outlined buttons, this one uses primary for both colors and white text,
        // and _5sdp vertical padding instead of the internal small padding.
        tvContinue.text = localizedString(R.string.continue_txt)
        setCustomTextSize(tvContinue, R.dimen._8ssp)
        tvContinue.setTypeface(MPTheme.mediumFont)
        tvContinue.setTextColor(MPTheme.whiteColor)
        tvContinue.setPadding(
            MPUtility.kDefaultExtraSmallPadding(),
            customSizeDimens(R.dimen._5sdp).toInt(),
            MPUtility.kDefaultExtraSmallPadding(),
            customSizeDimens(R.dimen._5sdp).toInt()
        )
        (customSizeDimens(R.dimen._1sdp).toInt() / 2).let {
            addBorderWithBg(
                tvContinue, MPTheme.primaryColor, MPTheme.primaryColor,
                it, it, it, it, customSizeDimens(R.dimen._2sdp)
            )
        }
        tvContinue.gravity = Gravity.CENTER
        // It starts hidden, but it is still sized and positioned in setLayoutParams, so showing it
        // later needs no further layout code.
        tvContinue.hide()

        tvAddLabelButton.text = localizedString(R.string.print_label)
        setCustomTextSize(tvAddLabelButton, R.dimen._8ssp)
        tvAddLabelButton.setTypeface(MPTheme.mediumFont)
        tvAddLabelButton.setTextColor(MPTheme.primaryColor)
        tvAddLabelButton.setPadding(
            MPUtility.kDefaultExtraSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultExtraSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding()
        )
        (customSizeDimens(R.dimen._1sdp).toInt() / 2).let {
            addBorderWithBg(
                tvAddLabelButton, MPTheme.primaryColor, MPTheme.whiteColor,
                it, it, it, it, customSizeDimens(R.dimen._2sdp)
            )
        }
        tvAddLabelButton.gravity = Gravity.CENTER

        tvBulkPrintButton.text = localizedString(R.string.bulk_print)
        setCustomTextSize(tvBulkPrintButton, R.dimen._8ssp)
        tvBulkPrintButton.setTypeface(MPTheme.mediumFont)
        tvBulkPrintButton.setTextColor(MPTheme.primaryColor)
        tvBulkPrintButton.setPadding(
            MPUtility.kDefaultExtraSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultExtraSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding()
        )

        (customSizeDimens(R.dimen._1sdp).toInt() / 2).let {
            addBorderWithBg(
                tvBulkPrintButton, MPTheme.primaryColor, MPTheme.whiteColor,
                it, it, it, it, customSizeDimens(R.dimen._2sdp)
            )
        }
        tvBulkPrintButton.gravity = Gravity.CENTER

        tvTitle.text = localizedString(R.string.scan_or_enter_upc)
        setCustomTextSize(tvTitle, R.dimen._9ssp)
        tvTitle.setTypeface(MPTheme.semiBoldFont)
        tvTitle.setTextColor(MPTheme.blackColor2)
        tvTitle.setPadding(
            MPUtility.kDefaultExtraSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultExtraSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding()
        )
        tvTitle.gravity = Gravity.CENTER
        // With text entered, this runs the lookup for tab 0. With an empty field it goes straight
        // to adding an item with a blank UPC, through the manager PIN route when haveAddItemAccess
        // is false.
        tvAddStockButton.setOnClickListener {
            if (!itEnterNumber.getText().isNullOrEmpty()) {
                currentTab = 0
                searchItembyString(itEnterNumber.getText())
            } else {
                if (MPItemManager.haveAddItemAccess) {
                    addItemPopup("")
                } else {
                    performManagerPinScenario("")
                }

            }
        }

        // Update stock and print label both need an existing item, so they refuse an empty field
        // instead of opening an add dialog.
        tvUpdateStockButton.setOnClickListener {
            if (!itEnterNumber.getText().isNullOrEmpty()) {
                currentTab = 1
                searchItembyString(itEnterNumber.getText())
            } else {
                QMessage.showToast("Enter UPC Number first")
            }
        }

        tvAddLabelButton.setOnClickListener {
            if (!itEnterNumber.getText().isNullOrEmpty()) {
                currentTab = 2
                searchItembyString(itEnterNumber.getText())
            } else {
                QMessage.showToast("Enter UPC Number first")
            }
        }

        // Bulk printing ignores the UPC field and currentTab completely.
        tvBulkPrintButton.setOnClickListener {
            MPDialogManager.showPrintLabelDialog(ctx, isFromBulkPrint = true, onPrinted = {})
        }
        (customSizeDimens(R.dimen._1sdp).toInt() / 2).let {
            // Both colors are white and the last argument is _3sdp instead of the buttons' _2sdp,
            // which sets the scan card apart from the buttons.
            addBorderWithBg(
                bvScanLay, MPTheme.whiteColor, MPTheme.whiteColor,
                it, it, it, it, customSizeDimens(R.dimen._3sdp)
            )
        }
        bvScanLay.setElevation(10f)
        // Searches with whatever currentTab was last set, which is 0 if no action button has been
        // tapped yet.
        tvContinue.setOnClickListener {
            if (!itEnterNumber.getText().isNullOrEmpty()) {
                searchItembyString(itEnterNumber.getText().toString())
            } else {
                QMessage.showToast("Enter UPC Number first")
            }
        }
        vTopLine.setBackgroundColor(MPTheme.lightGrayColor)
        // The right-side text shows the scanner icon glyph, and the hint shows the expected digit
        // grouping.
        itEnterNumber.setRightText(localizedString(R.string.icon_scanner))
        itEnterNumber.showRightSideIcon()
        itEnterNumber.getEditText().hint = "000-000-000-000"
        itEnterNumber.setRightSideTextSize(R.dimen._12ssp)
        bvScanLay.setPadding(0, 0, 0, MPUtility.kDefaultLeftSidePadding())
        // The card stacks title, divider, UPC field and continue button; their positions come from
        // setLayoutParams, not from the add order.
        bvScanLay.addView(tvTitle)
        bvScanLay.addView(vTopLine)
        bvScanLay.addView(itEnterNumber)
        bvScanLay.addView(tvContinue)
        scrollView.addView(bvScanLay)
        // The buttons are added after scrollView, so where they overlap it they are drawn on top.
        addView(vwTopBar)
        addView(scrollView)
        addView(tvAddStockButton)
        addView(tvUpdateStockButton)
        addView(tvAddLabelButton)
        addView(tvBulkPrintButton)

    }

    /**
     * Only fills the field; no lookup happens until an action button is tapped.
     */
    fun handleScanResult(str: String) {
        itEnterNumber.setText(str)
    }

    /**
     * controlLoop stays true only when no item matched, and then the not-found branch runs. A
     * match is handled in the first block, so tab 0 with a match opens no dialog here.
     */
    private fun searchItembyString(upc: String, isFromScanner: Boolean = false) {

        var controlLoop = true
        // Only the first match at the current location is used when several items share the UPC.
        val aryResult =
            CouchbaseDBHelper6.getItemWithUPCCode(upc, MPLocationManager.getLocationID())
        if (aryResult.isNotEmpty()) {
            controlLoop = false
            val itemDB = aryResult.first()
            // A blank or missing addCartPrivilege skips the privilege lookup, so the plain
            // dispatch in the else branch runs.
            if (!itemDB.addCartPrivilege?.trim().isNullOrEmpty()) {
                val objPrivilege = MPEmployeeManager.findPrivilege(itemDB.addCartPrivilege ?: "")
                // Only a privilege value of exactly 1 forces the manager PIN. A null privilege
                // object or any other value opens the dialog directly.
                if (objPrivilege?.value == 1) {
                    performManagerPinScenarioForAddingItem(
                        itemDB, isFromScanner = isFromScanner,
                        upc = upc
                    )
                } else {
                    // In scanner mode the UPC is only written back into the field, and no dialog
                    // opens.
                    if (isFromScanner) {
                        itEnterNumber.getEditText().setText(upc)
                    } else {
                        // Tab 2 opens the label dialog for the found item; tab 1 opens update
                        // stock, whose result is passed back to doCodeToUpdateItemInDatabase.
                        if (currentTab == 2) {
                            MPDialogManager.showPrintLabelDialog(ctx, itemDB) {}
                        } else if (currentTab == 1) {
                            MPDialogManager.showUpdateStockDialog(
                                ctx, itemDB, doCodeToUpdateItemInDatabase = {
                                    doCodeToUpdateItemInDatabase(it)
                                })
                        }
                    }
                }
            } else {
                // Same dispatch as the privilege branch, for items with no privilege set.
                if (isFromScanner) {
                    itEnterNumber.getEditText().setText(upc)
                } else {
                    if (currentTab == 2) {
                        MPDialogManager.showPrintLabelDialog(ctx, itemDB) {}
                    } else if (currentTab == 1) {
                        MPDialogManager.showUpdateStockDialog(
                            ctx, itemDB, doCodeToUpdateItemInDatabase = {
                                doCodeToUpdateItemInDatabase(it)
                            })
                    }
                }
            }

        }


        // An unknown UPC leads to adding it on tab 0 (or in scanner mode), and to a confirmation
        // prompt on tab 1. Tab 2 does nothing.
        if (controlLoop) {
            if ((currentTab in listOf(0) || isFromScanner)) {
                if (MPItemManager.haveAddItemAccess) {
                    addItemPopup(upc)
                } else {
                    performManagerPinScenario(upc)
                }
            } else if (currentTab == 1) {
                // Update stock cannot work on a missing item, so the user is offered the add flow
                // instead.
                promptItemNotExist()
            }

        }
    }

    /**
     * The update-stock text is passed as one of the dialog strings, so the prompt is tied to the
     * update-stock action that led here.
     */
    private fun promptItemNotExist() {
        val updateStockText: String = localizedString(R.string.update_stock)
        MPDialogManager.showSmallConfirmationDialog(
            localizedString(R.string.yes),
            localizedString(R.string.no),
            localizedString(R.string.item_does_not_exist_do_want_to_add),
            updateStockText,
            object :
                CommonListeners {
                override fun onPositive() {
                    // A programmatic click on the add button: the field still holds the UPC, so
                    // currentTab becomes 0 and the new search, again finding nothing, opens the
                    // add-item dialog with that UPC.
                    tvAddStockButton.callOnClick()
                }
            })
    }

    /**
     * Passes the UPC so the add dialog opens already filled, or with an empty string when the user
     * started from an empty field.
     */
    private fun addItemPopup(upc: String) {
        MPDialogManager.showAddItemUPCDialog(upc, "") {}
    }

    /**
     * Two steps: the positive choice on the not-authorized dialog opens the manager PIN dialog,
     * and only that dialog's success callback opens the add-item dialog with the UPC.
     */
    fun performManagerPinScenario(upc: String) {
        MPDialogManager.showSmallConfirmationDialog(
            localizedString(R.string.manager_pin),
            localizedString(R.string.ok),
            localizedString(R.string.you_are_not_authorized_to_add_item),
            "",
            object : CommonListeners {
                override fun onPositive() {
                    MPDialogManager.showManagerPinDialog {
                        MPDialogManager.showAddItemUPCDialog(upc, "") {}
                    }
                }
            }
        )
    }

    /**
     * Same two-step PIN gate as performManagerPinScenario, but after approval it runs the found
     * item's dispatch by scanner mode and currentTab, so a privileged item is never shown without
     * the PIN.
     */
    private fun performManagerPinScenarioForAddingItem(
        itm: CBItem,
        isFromScanner: Boolean,
        upc: String
    ) {
        MPDialogManager.showSmallConfirmationDialog(
            localizedString(R.string.manager_pin),
            localizedString(R.string.ok),
            localizedString(R.string.you_are_not_authorized_to_add_item),
            "",
            object : CommonListeners {
                override fun onPositive() {
                    MPDialogManager.showManagerPinDialog {
                        if (isFromScanner) {
                            itEnterNumber.getEditText().setText(upc)
                        } else if (currentTab == 2) {
                            MPDialogManager.showPrintLabelDialog(ctx, itm) {}
                        } else if (currentTab == 1) {
                            MPDialogManager.showUpdateStockDialog(
                                ctx, itm, doCodeToUpdateItemInDatabase = {
                                    doCodeToUpdateItemInDatabase(it)
                                })
                        }
                    }
                }
            }
        )
    }

    /**
     * Positions every child with pixel math. The view's own layout params must already hold pixel
     * width and height, because they are read directly as the frame size.
     */
    fun setLayoutParams() {
        // Match or wrap constants would give negative sizes here, which is why concrete pixel
        // values are required before the call.
        val widthOfFrame: Int = getLayoutParams().width
        val heightOfFrame: Int = getLayoutParams().height

        vwTopBar.setLayoutParams(
            MPUtility.getConstraintLayoutParam(
                0,
                0,
                widthOfFrame,
                vwTopBar.getRequiredHeight(),

                )
        )
        // Called after the top bar gets its size, so its own children can be laid out inside that
        // size.
        vwTopBar.setFrameOfView()
        // Button height is set equal to width, and the step between buttons uses that value, so
        // the row spacing depends on _80sdp only.
        var buttonWidth = customSizeDimens(R.dimen._80sdp).toInt()
        var buttonHeight = buttonWidth
        var x = MPUtility.centerOrigin(widthOfFrame, buttonWidth)
        // The row starts left of the centred origin of a single button. With _80sdp=160, _15sdp=30
        // and _10sdp=20 px the shift is 30+80+160=270, and four 160-wide buttons with 20 px gaps
        // span 700 px, so the row shares that single button's midpoint.
        x -= (customSizeDimens(R.dimen._15sdp) + buttonHeight / 2 + buttonHeight).toInt()

        // Measuring unspecified gives each button its natural text height, which is used as its
        // height while the width stays fixed.
        tvAddStockButton.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )
        // Example: with a frame height of 800, a top bar of 100 and _20sdp of 40, y is 660, and
        // all four buttons share this row.
        var y = heightOfFrame - (vwTopBar.getRequiredHeight() + customSizeDimens(R.dimen._20sdp)
            .toInt())
        tvAddStockButton.setLayoutParams(
            MPUtility.getConstraintLayoutParam(
                x,
                y,
                buttonWidth,
                tvAddStockButton.getMeasuredHeight(),

                )
        )
        // Each step is one button width plus _10sdp, so the buttons stay in one row with equal
        // gaps.
        x += (customSizeDimens(R.dimen._10sdp) + buttonHeight).toInt()
        tvUpdateStockButton.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )
        y = heightOfFrame - (vwTopBar.getRequiredHeight() + customSizeDimens(R.dimen._20sdp)
            .toInt())
        tvUpdateStockButton.setLayoutParams(
            MPUtility.getConstraintLayoutParam(
                x,
                y,
                buttonWidth,
                tvUpdateStockButton.getMeasuredHeight(),

                )
        )
        x += (customSizeDimens(R.dimen._10sdp) + buttonHeight).toInt()


        tvAddLabelButton.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )
        y = heightOfFrame - (vwTopBar.getRequiredHeight() + customSizeDimens(R.dimen._20sdp)
            .toInt())
        tvAddLabelButton.setLayoutParams(
            MPUtility.getConstraintLayoutParam(
                x,
                y,
                buttonWidth,
                tvAddLabelButton.getMeasuredHeight(),

                )
        )
        x += (customSizeDimens(R.dimen._10sdp) + buttonHeight).toInt()


        tvBulkPrintButton.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )
        y = heightOfFrame - (vwTopBar.getRequiredHeight() + customSizeDimens(R.dimen._20sdp)
            .toInt())
        tvBulkPrintButton.setLayoutParams(
            MPUtility.getConstraintLayoutParam(
                x,
                y,
                buttonWidth,
                tvBulkPrintButton.getMeasuredHeight(),

                )
        )

        // The scan box takes 40% of the frame width
        buttonWidth = (widthOfFrame * 0.4).toInt()
        // buttonHeight keeps the full card width from here on, because buttonWidth is narrowed
        // later for the field and the continue button.
        buttonHeight = buttonWidth
        x = 0
        tvTitle.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        y = 0
        // The title spans the full card width at the card's top-left corner.
        tvTitle.setLayoutParams(
            MPUtility.getConstraintLayoutParam(
                x,
                y,
                buttonWidth,
                tvTitle.getMeasuredHeight(),

                )
        )
        x = 0
        vTopLine.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // The divider sits right below the title, is as wide as the card and is half of _1sdp
        // thick.
        y = tvTitle.getMeasuredHeight()

        vTopLine.setLayoutParams(
            MPUtility.getConstraintLayoutParam(
                x, y, buttonWidth, (customSizeDimens(R.dimen._1sdp)
                    .toInt() / 2)
            )
        )

        // A _20sdp left inset; with the _40sdp width reduction below, the field gets the same
        // margin on both sides.
        x = customSizeDimens(R.dimen._20sdp).toInt()
        itEnterNumber.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        y = tvTitle.getMeasuredHeight() + (customSizeDimens(R.dimen._1sdp)
            .toInt() / 2) + customSizeDimens(R.dimen._20sdp).toInt()

        // Example: a 1000 px frame gives a 400 px card, and with _40sdp at 80 px the field is 320
        // px wide, starting at x=40.
        buttonWidth =
            buttonWidth - customSizeDimens(R.dimen._40sdp).toInt()

        itEnterNumber.setLayoutParams(
            MPUtility.getConstraintLayoutParam(
                x,
                y,
                buttonWidth,
                itEnterNumber.getMeasuredHeight(),

                )
        )

        // Called after the field's size is set, so its inner text and icon are laid out within it.
        itEnterNumber.setFrameOfView()
        buttonWidth = (customSizeDimens(R.dimen._80sdp)).toInt()
        // Right-aligns the continue button with the field: 400 − (40 + 160) = 200, so its right
        // edge at 360 matches the field's 40 + 320.
        x = buttonHeight - (customSizeDimens(R.dimen._20sdp).toInt() + buttonWidth)

        tvContinue.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // The field starts _20sdp below the divider, so adding _30sdp here leaves about _10sdp
        // between the field's bottom and this button.
        y =
            itEnterNumber.getMeasuredHeight() + tvTitle.getMeasuredHeight() + customSizeDimens(R.dimen._1sdp)
                .toInt() / 2 + customSizeDimens(R.dimen._30sdp).toInt()

        tvContinue.setLayoutParams(
            MPUtility.getConstraintLayoutParam(
                x,
                y,
                buttonWidth,
                tvContinue.getMeasuredHeight(),

                )
        )
        x = 0
        y = vwTopBar.getRequiredHeight()

        // The scroll area starts below the top bar and takes all the remaining height.
        scrollView.setLayoutParams(
            MPUtility.getConstraintLayoutParam(x, y, widthOfFrame, heightOfFrame - vwTopBar.getRequiredHeight())
        )
        // Frame params are used because the card's parent is the ScrollView, which is a
        // FrameLayout. The card is centred horizontally at its saved 40% width.
        x = MPUtility.centerOrigin(widthOfFrame, buttonHeight)
        y = MPUtility.kDefaultSidePadding()
        bvScanLay.setLayoutParams(
            MPUtility.getFrameLayoutParam(
                x,
                y,
                buttonHeight,
                bvScanLay.getMeasuredHeight()
            )
        )
    }

    /**
     * Applies the update-stock dialog's result. Quantity changes are scaled for case-tracked
     * items, cost and price changes go through the margin calculators, and a stock history entry
     * records any quantity change. The item is then saved either with its inventory document or as
     * a standalone item. It returns early when the model or its item is null.
     */
    fun doCodeToUpdateItemInDatabase(updateStockModel: MPUpdateStockDialogView.MPItnventoryDM?) {
        val zeroValueString = 0.0
        var inventoryDB: CBInventory? = null
        if (updateStockModel == null) {
            return
        }
        val item = updateStockModel.item ?: return

        // itemDB is the stored version, used as the baseline to detect price, cost and quantity
        // changes; item holds the edits from the dialog.
        val itemDB = CouchbaseDBHelper6.fetchItemByID(item.itemID)
        // Both calculate methods return the object they were given, so itemCopy stays the same
        // object as item, and edits made through either name affect both.
        var itemCopy = item
        if (itemDB != null) {
            // Starts from the first stock entry's quantity, or 0 without one; the case branch
            // below may replace it.
            var qtyInHand = item.stockList?.firstOrNull()?.qtyInHand ?: zeroValueString
            var modifiedQty = updateStockModel.modifiedQty ?: zeroValueString
            // Case tracked items keep their shared stock in an inventory document
            if (item.inventoryID.isNullOrBlank() && item.caseTracking != 1) {

            } else {
                var key = hashMapOf(
                    "price" to item.price,
                    "avgCog" to item.avgCog,
                    "baseCog" to item.baseCog,
                    "qtyInHand" to item.qtyInHand?.roundTo2Decimal(),
                    "trackInventory" to item.trackInventory,
                    "enableNegativeQty" to item.enableNegativeQty,
                    "upc" to item.upc
                )
                // Only an item already linked by inventoryID loads its inventory document.
                if (item.inventoryID?.isNotEmpty() == true) {
                    inventoryDB = CouchbaseDBHelper9.getInventoryByInventoryID(item.inventoryID!!)
                }
                // After this check inventoryDB is non-null only if it was found while
                // enableCaseTracking is 1, or if a new one was just created for an unlinked item
                // that has case items.
                if (inventoryDB == null || MPCommonFunctions.enableCaseTracking != 1) {
                    if (item.inventoryID.isNullOrEmpty() && !updateStockModel.aryCaseItems.isNullOrEmpty()) {
                        inventoryDB = createInventoryDocument()
                        key["inventoryID"] = inventoryDB.inventoryID
                    } else {
                        inventoryDB = null
                    }
                }
                // A set of case items makes this item a case family that shares one inventory
                // quantity, measured in units of the largest ratio.
                if (!updateStockModel.aryCaseItems.isNullOrEmpty()) {
                    val aryCases = updateStockModel.aryCaseItems!!
                    key["caseTracking"] = itemDB.caseTracking
                    // size is the larger of the biggest case ratio and the item's own sizeRatio
                    // (default 1). Example: sizeRatio 1 with cases of 6 and 24 gives 24, which
                    // becomes the inventory's minRatio.
                    val maxRatio = aryCases.maxOfOrNull { it.itemRatio }
                    var prevRatio = item.sizeRatio ?: 1.0
                    val size =
                        if (maxRatio != null && maxRatio > prevRatio) maxRatio else prevRatio
                    inventoryDB?.minRatio = size
                    // An item not yet linked converts its quantity into the shared unit. A linked
                    // item takes the quantity the inventory document already holds.
                    qtyInHand = if (item.inventoryID.isNullOrEmpty()) {
                        val primaryValue =
                            if (item.inventType != 1 && !isNilOrZero(
                                    item.inventType
                                )
                            ) {
                                // Quantity is taken from the parent case item
                                val parentCase = aryCases.firstOrNull { it.isParent == 1 }
                                // Items that are neither base type nor unset take their quantity
                                // from the stored parent case. A missing parent gives 0, and a
                                // parent without a quantity counts as 1.
                                val parentItem = parentCase?.let { CouchbaseDBHelper6.fetchItemByID(it.itemID) }
                                if (parentItem != null) (parentItem.qtyInHand ?: 1.0) else 0.0
                            } else (item.qtyInHand
                                ?: 1.0)
                        // Example: 3 on hand with size 24 gives 72 in shared units.
                        primaryValue * size
                    } else {
                        inventoryDB?.qtyInHand ?: zeroValueString
                    }
                    // One write covers all case items. The parent is stored with inventType 1 and
                    // every other case with 2, and cases with an empty itemID or a ratio of 0 or
                    // below are left out.
                    val aryCaseDict = HashMap<String, Any>()
                    for (childItem in aryCases) {
                        if (childItem.itemID.isNotEmpty()) {
                            val itemRatio = childItem.itemRatio
                            if (itemRatio > 0) {
                                val inventItemClass =
                                    if (childItem.isParent == 1) 1 else 2
                                aryCaseDict[childItem.itemID] = hashMapOf(
                                    "inventoryID" to inventoryDB?.inventoryID,
                                    "sizeRatio" to itemRatio,
                                    "caseTracking" to item.caseTracking,
                                    "inventType" to inventItemClass,
                                    "trackInventory" to item.trackInventory
                                )
                            }
                        }
                    }
                    if (aryCaseDict.isNotEmpty()) {
                        CouchbaseDBHelper6.updateItemListDocumentDynamicValues(
                            aryCaseDict,
                            calledFrom = "dCdTpdtitmDtbs"
                        )
                    }
                }
                // Converts the dialog's quantity into inventory units. Example: minRatio 24, item
                // sizeRatio 1 and a change of 2 gives 48. A stored minRatio of 0 counts as 1, so
                // the quantity is never zeroed.
                if (inventoryDB != null) {
                    val itemSizeRatio = item.sizeRatio ?: 1.0
                    var minRatio = inventoryDB.minRatio ?: 1.0
                    if (minRatio == zeroValueString) {
                        minRatio = 1.0
                    }
                    modifiedQty *= minRatio / itemSizeRatio
                }
            }

            // A null isAddStock leaves the quantity as it is; only price or cost may change then.
            if (updateStockModel.isAddStock != null) {
                if (updateStockModel.isAddStock!!) {
                    qtyInHand += modifiedQty
                    val cog = item.cog ?: zeroValueString
                    // Average cost is recalculated only when adding stock, from the added quantity
                    // and the item's cost (0 if unset); a null result keeps the old avgCog.
                    val avgCog =
                        MPCommonFunctions.calculateAverageCogIfEnabled(modifiedQty, item, cog)
                    avgCog?.let { item.avgCog = it }
                } else {
                    qtyInHand -= modifiedQty
                }
            }
            item.qtyInHand = qtyInHand

            // A cost of null or zero changes nothing. Otherwise the location's cogType picks the
            // field: baseCog, no field for avgCog, or cog in every other case, including a null
            // cogType.
            updateStockModel.cog?.let {
                if (!isNilOrZero(it)) {
                    val locationDetail = MPLocationManager.getLocationDetail()
                    val cogType = locationDetail?.cogType
                    if (cogType.equals("baseCog", ignoreCase = true)) {
                        item.baseCog = it
                    } else if (cogType.equals("avgCog", ignoreCase = true)) {

                    } else {
                        item.cog = it
                    }
                }
            }

            updateStockModel.price?.let {
                item.price = it
            }

            // Prices are compared after rounding to two decimals, so tiny float differences do not
            // trigger a margin recalculation.
            if (itemDB.price?.roundTo2Decimal() != item.price?.roundTo2Decimal()
            ) {
                itemCopy = calculatePriceOnSalePriceChange(item)
            }

            // Runs after the price check, so when both changed, any margin it sets replaces the
            // price-based one.
            if (itemDB.cog?.roundTo2Decimal() != item.cog?.roundTo2Decimal()
            ) {
                itemCopy = calculateMarginMarkupOnCogChange(item)
            }
            // The history baseline is the stored item quantity, or the inventory quantity when an
            // inventory document is in use, so both sides are in the same units.
            var qtyForStockHistory = itemDB.qtyInHand ?: zeroValueString
            val minRatio = itemCopy.sizeRatio ?: 1.0
            // ratio turns inventory units back into this item's units: inventory minRatio (0
            // treated as 1) divided by the item's sizeRatio.
            val ratio = if (inventoryDB != null) {
                qtyForStockHistory = inventoryDB.qtyInHand ?: zeroValueString
                val privt = inventoryDB.minRatio ?: 1.0
                (if (privt != zeroValueString) privt else 1.0) / minRatio
            } else {
                1.0
            }
            // Equal quantities write no history. Example: baseline 72, new 120 and ratio 24 add 48
            // to totalQty and record 2.00 "add" with 72.00 as the previous quantity.
            if (qtyForStockHistory != qtyInHand) {
                if (qtyForStockHistory > qtyInHand) {
                    val difference = qtyForStockHistory - qtyInHand
                    if (difference > 0.0) {
                        if (inventoryDB != null) {
                            MPItemManager.createStockHistoryDocument(
                                itemCopy,
                                (difference / ratio).roundTo2Decimal(),
                                "deduct",
                                qtyForStockHistory.roundTo2Decimal(),
                                updateStockModel.reason
                            )
                        } else {
                            MPItemManager.createStockHistoryDocument(
                                itemCopy,
                                difference.roundTo2Decimal(),
                                "deduct",
                                qtyForStockHistory.roundTo2Decimal(),
                                updateStockModel.reason
                            )
                        }
                    }
                } else {
                    val difference = qtyInHand - qtyForStockHistory
                    if (difference > 0.0) {
                        if (inventoryDB != null) {
                            // totalQty only grows, and only on additions to an inventory document;
                            // deductions leave it unchanged.
                            inventoryDB.totalQty = (inventoryDB.totalQty ?: 0.0) + difference
                            MPItemManager.createStockHistoryDocument(
                                itemCopy,
                                (difference / ratio).roundTo2Decimal(),
                                "add",
                                qtyForStockHistory.roundTo2Decimal(),
                                updateStockModel.reason
                            )
                        } else {
                            MPItemManager.createStockHistoryDocument(
                                itemCopy,
                                difference.roundTo2Decimal(),
                                "add",
                                qtyForStockHistory.roundTo2Decimal(),
                                updateStockModel.reason
                            )
                        }
                    }
                }
            }
        } else {
            // With no stored item there is no baseline, so no stock history is written and only
            // the margin is recalculated from the price before saving.
            itemCopy = calculatePriceOnSalePriceChange(item)
        }


        val keysToUpdate = HashMap<String, Any?>()
        updateStockModel.qtyInHand?.let { keysToUpdate["qtyInHand"] = it }
        updateStockModel.enableNegativeQty?.let { keysToUpdate["enableNegativeQty"] = it }
        updateStockModel.trackInventory?.let { keysToUpdate["trackInventory"] = it }
        updateStockModel.price?.let { keysToUpdate["price"] = it }
        updateStockModel.cog?.let { keysToUpdate["cog"] = it }
        // Copies the dialog's quantity and cost into the item's first stock entry;
        // updateStockModel.item is the same object as item.
        if (updateStockModel.cog != null || updateStockModel.qtyInHand != null) {
            updateStockModel.item?.stockList?.firstOrNull()?.let { stockModel ->
                updateStockModel.qtyInHand?.let { stockModel.qtyInHand = it }
                if (updateStockModel.cog != null) {
                    stockModel.cog = updateStockModel.cog
                }
            }
        }
        // The inventory document takes the item's final quantity, which is in shared units when
        // case tracking applied.
        inventoryDB?.qtyInHand = itemCopy.qtyInHand
        // The case-tracked save path needs an inventory document with an ID and a quantity, plus
        // enableCaseTracking set to 1; anything else is saved as a standalone item.
        if (!inventoryDB?.inventoryID.isNullOrEmpty() && inventoryDB?.qtyInHand != null && MPCommonFunctions.enableCaseTracking == 1) {
            val inventoryID = inventoryDB?.inventoryID
            val itemID = itemCopy.itemID
            if (!inventoryID.isNullOrEmpty() && !itemID.isNullOrEmpty()) {
                // The average cost is written through the inventory link, apart from the key-based
                // update below.
                CouchbaseDBHelper9.updateAverageCogInItemDocumentUsingInventoryID(
                    inventoryID,
                    itemID,
                    itemCopy.avgCog
                )
            }
            // The quantity is left out of the item keys here because for case-tracked items it is
            // stored in the inventory document.
            val keysToUpdate = hashMapOf(
                "price" to itemCopy.price,
                "cog" to itemCopy.cog,
                "avgCog" to itemCopy.avgCog,
                "baseCog" to itemCopy.baseCog,
                "trackInventory" to itemCopy.trackInventory,
                "enableNegativeQty" to itemCopy.enableNegativeQty,
                "upc" to itemCopy.upc,
                "margin" to itemCopy.margin

            )
            keysToUpdate["caseTracking"] = itemCopy.caseTracking
            keysToUpdate["inventType"] = itemCopy.inventType
            keysToUpdate["inventoryID"] = inventoryDB?.inventoryID
            // Base or unset inventory types are saved with sizeRatio 1; other types keep their
            // stored ratio.
            if (itemCopy.inventType == 1 || isNilOrZero(itemCopy.inventType)) {
                keysToUpdate["sizeRatio"] = 1
            }
            // The guard above ensures inventoryID is non-empty, so the non-null assertion holds.
            // Quantity is rounded to two decimals before saving.
            CouchbaseDBHelper9.updateSelectedFieldInInventoryDocument(
                hashMapOf(
                    inventoryDB?.inventoryID!! to hashMapOf(
                        "qtyInHand" to inventoryDB?.qtyInHand?.roundTo2Decimal(),
                        "minRatio" to inventoryDB?.minRatio,
                        "totalQty" to inventoryDB?.totalQty
                    )
                )
            )
            CouchbaseDBHelper7.updateSelectedKeysForItemDocument(
                itemCopy.itemID,
                keysToUpdate,
                calledFrom = "dCdTUpdtItmDtbs1"
            )
            // The stock entry is matched by the first stock entry's stockID and, on this path,
            // gets no quantity.
            CouchbaseDBHelper7.updateStockKeysForItemDocument(
                itemCopy.itemID,
                hashMapOf(
                    "upc" to itemCopy.upc,
                    "cog" to itemCopy.cog,
                    "margin" to itemCopy.margin
                ),
                itemCopy.stockList?.firstOrNull()?.stockID
            )
        } else {
            // Standalone save: the quantity is written to both the item and its stock entry.
            var keysToUpdate = hashMapOf(
                "price" to itemCopy.price,
                "cog" to itemCopy.cog,
                "qtyInHand" to itemCopy.qtyInHand?.roundTo2Decimal(),
                "trackInventory" to itemCopy.trackInventory,
                "enableNegativeQty" to itemCopy.enableNegativeQty,
                "upc" to itemCopy.upc,
                "margin" to itemCopy.margin
            )
            // Null caseTracking and inventType are saved as 0.0, and the empty inventoryID unlinks
            // the item from any inventory document.
            keysToUpdate["caseTracking"] = itemCopy.caseTracking ?: 0.0
            keysToUpdate["inventType"] = itemCopy.inventType ?: 0.0
            keysToUpdate["inventoryID"] = ""

            CouchbaseDBHelper7.updateSelectedKeysForItemDocument(
                itemCopy.itemID,
                keysToUpdate,
                calledFrom = "dCdTUpdtItmDtbs2"
            )
            CouchbaseDBHelper7.updateStockKeysForItemDocument(
                itemCopy.itemID,
                hashMapOf(
                    "qtyInHand" to itemCopy.qtyInHand?.roundTo2Decimal(),
                    "upc" to itemCopy.upc,
                    "cog" to itemCopy.cog,
                    "margin" to itemCopy.margin
                ),
                itemCopy.stockList?.firstOrNull()?.stockID
            )


        }


    }


    /**
     * Recomputes the stored margin from price and cost after a price change and returns the same
     * object it was given.
     */
    private fun calculatePriceOnSalePriceChange(itemDocument: CBItem): CBItem {
        val itemSalePrice = itemDocument.price ?: 0.0
        val itemCost = itemDocument.cog ?: 0.0
        val profitAmount = itemSalePrice - itemCost
        // Example: price 10 and cost 8 give a profit of 2, margin 20 and markup 25.
        val marginPercent = (profitAmount / itemSalePrice) * 100
        // Markup needs a positive cost, so in mode 2 a zero cost leaves the margin as it was.
        if (profitMarginMarkup == 2 && itemCost > 0.0) {
            val markupPercent = (profitAmount / itemCost) * 100
            itemDocument.margin = markupPercent
            itemDocument.stockList?.firstOrNull()?.margin = markupPercent
        } else if (profitMarginMarkup == 1) {
            itemDocument.margin = marginPercent
            itemDocument.stockList?.firstOrNull()?.margin = marginPercent
        }
        return itemDocument
    }

    /**
     * Recomputes margin after a cost change and returns the same object; with no cost or no price
     * it returns the item unchanged.
     */
    fun calculateMarginMarkupOnCogChange(itemDocument: CBItem): CBItem {
        var itemCost = itemDocument.cog
        val itemSalePrice = itemDocument.price
        if (itemCost == null || itemSalePrice == null) {
            return itemDocument
        }
        // With enableCaseTracking set and the item's own caseTracking unset or zero, the
        // location's cogType picks avgCog or baseCog (0 if missing) as the cost. The match is
        // exact, so any other value keeps cog.
        if (MPCommonFunctions.enableCaseTracking == 1 && isNilOrZero(itemDocument.caseTracking)) {
            val locationDetail = MPLocationManager.getLocationDetail()
            val cogTypeNew = locationDetail?.cogType
            itemCost = when (cogTypeNew) {
                "avgCog" -> itemDocument.avgCog ?: 0.0
                "baseCog" -> itemDocument.baseCog ?: 0.0
                else -> itemCost
            }
        }
        // A cost of zero or below stores 0 as the margin on the item and its first stock entry in
        // every mode.
        if (itemCost <= 0.0) {
            itemDocument.margin = 0.0
            itemDocument.stockList?.firstOrNull()?.margin = 0.0
            return itemDocument
        }
        // Profit is multiplied by 100 first, so both ratios come out as percentages: price 10 and
        // cost 8 give 200, margin 20 and markup 25.
        val profitAmt = (itemSalePrice - itemCost) * 100
        val marginPercent = profitAmt / itemSalePrice
        val markupPercent = profitAmt / itemCost
        if (profitMarginMarkup == 1) {
            itemDocument.margin = marginPercent
            itemDocument.stockList?.firstOrNull()?.margin = marginPercent
        } else if (profitMarginMarkup == 2) {
            itemDocument.margin = markupPercent
            itemDocument.stockList?.firstOrNull()?.margin = markupPercent
        }
        return itemDocument
    }

    /**
     * Builds a new inventory document from an empty map and saves it before returning, so the
     * caller can link items to its inventoryID right away.
     */
    private fun createInventoryDocument(): CBInventory {
        val inventory = CBInventory().getObjectFromDictonary(HashMap())
        inventory.commChannel = MPLocationManager.getCommChannel()
        inventory.locationID = MPLocationManager.getLocationID()
        inventory.dateCreated = MPUtility.currentMilliSecond
        inventory.purged = 0
        // createdBy falls back to an empty string when no employee object is available.
        inventory.createdBy = MPEmployeeManager.getEmployeeObject()?.empID ?: ""
        inventory.dateModified = inventory.dateCreated
        // A new unique ID each call; dateModified equals dateCreated at creation.
        inventory.inventoryID = MPUtility.uniqueUuid
        inventory.docType = CBModelObjects.CB_DocType_Inventory
        CouchbaseDBHelper9.createInventoryDocument(inventory)
        return inventory
    }


}
