/*
 * Shows a clock-in, clock-out and break panel for the current employee inside a card, and writes
 * the resulting time entries. After construction, the caller sets the card's layout params and
 * calls getDataForView. That method reads the employee's latest time entry from Couchbase, uses it
 * to switch the panel into clock-in or clock-out mode, and then lays out the views. A tap on the
 * main button is routed by currentAction. Clock-in runs an integration validation, may ask for a
 * manager PIN, and may ask for a starting cash amount. Clock-out may show a report, ask for a
 * declared tip, and check open orders and untipped card payments before writing the clock-out. The
 * break button adds or closes entries in currentClockObject's breakList, and every completed
 * action ends in listener.didSelectCallback.
 */
package com.torsabex.quanticpos.dialogs.clockinout

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.cardview.widget.CardView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.callbacks.EmployeeListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPIntegrationAction
import com.torsabex.quanticpos.helpers.MPIntegrationType
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.htmlDecoded
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPEmployeeManager.MPClockInActionType
import com.torsabex.quanticpos.managers.MPExecutionManager
import com.torsabex.quanticpos.managers.MPIntegrationManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.managers.MPSSOManager
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.cbmodels.CBClockInOut
import com.torsabex.quanticpos.model.cbmodels.CBEmpBreak
import com.torsabex.quanticpos.model.cbmodels.CBEmployee
import com.torsabex.quanticpos.model.cbmodels.CBPayment
import com.torsabex.quanticpos.receipts.MPPrintableData
import com.torsabex.quanticpos.utils.MPTheme
import kotlin.math.max

/**
 * Card holding the whole panel; listener receives the finished action, and topBarListener is
 * handed to the header bar.
 */
class MPClockInOutDialogView(
    private val ctx: Context,
    private val listener: EmployeeListeners,
    private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) :
    CardView(ctx) {
    /**
     * Decides what the main button does. None makes a tap a no-op until setViewForClockIn or
     * setViewForClockOut picks a mode.
     */
    private var currentAction: MPClockInActionType = MPClockInActionType.None
    /**
     * Set only through setEmployeeObject; the setViewFor methods rebuild the welcome line from it
     * only when it is non-null.
     */
    private var currentEmployee: CBEmployee? = null
    private val contentViewMain = MPBaseView(ctx)

    // vw Top Bar
    private lateinit var vwTopBar: MPCommonDialogTopBar
    private lateinit var tvWelcomeTxt: MaterialTextView
    private lateinit var tvTimeTxt: MaterialTextView
    private lateinit var ivClock: MaterialTextView
    private lateinit var ivBreak: MaterialTextView
    private lateinit var ivTimer: MaterialTextView
    private lateinit var tvTimeValue: MaterialTextView
    private lateinit var btnClockInOut: MaterialTextView
    private lateinit var breakButton: MaterialTextView
    /**
     * Latest time entry loaded by getDataForView. Clock-out, declared tip and break actions all
     * read and mutate this object, and clock-out dereferences it with !!.
     */
    private var currentClockObject: CBClockInOut? = null
    /**
     * Entry supplied through setClockInApi. When present, performClockInAction reuses it instead
     * of creating a new Couchbase entry, and validateClockInAction skips the auto receipt.
     */
    private var clockInApiObject: CBClockInOut? = null


    init {
        // Runs before any public method, so every lateinit view exists by the time callers touch
        // the panel.
        initializeAllView()
    }

    /**
     * Creates the children, adds them to the content view, and only then styles them.
     * designActivityView reads measured sizes and lateinit views, so it must run after creation.
     */
    private fun initializeAllView() {

        // vw Top Bar
        vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
        contentViewMain.addView(vwTopBar)
        tvWelcomeTxt = MaterialTextView(ctx)
        tvTimeTxt = MaterialTextView(ctx)
        ivClock = MaterialTextView(ctx)
        ivBreak = MaterialTextView(ctx)
        tvTimeValue = MaterialTextView(ctx)
        ivTimer = MaterialTextView(ctx)
        btnClockInOut = MaterialTextView(ctx)
        breakButton = MaterialTextView(ctx)
        contentViewMain.addView(tvWelcomeTxt)
        contentViewMain.addView(tvTimeTxt)
        contentViewMain.addView(btnClockInOut)
        contentViewMain.addView(breakButton)
        // The icons are added after the buttons, so they draw above them; designActivityView also
        // gives them elevation. This lets each icon sit inside its button's enlarged left padding.
        contentViewMain.addView(ivClock)
        contentViewMain.addView(ivBreak)
        contentViewMain.addView(tvTimeValue)
        contentViewMain.addView(ivTimer)

        // The card gets a single child, contentViewMain. All children are positioned later by
        // setFrameOfActivityView through their layout params.
        addView(contentViewMain)
        useCompatPadding = true
        setCardBackgroundColor(MPTheme.whiteColor)
        designActivityView()
        radius = MPUtility.dialogCornerRadius
    }

    /**
     * Applies fonts, colors, texts and click handlers. It also sizes the two buttons around their
     * overlay icons, which requires measuring each icon before its button.
     */
    private fun designActivityView() {

        vwTopBar.setTitleForHeader(ctx.getString(R.string.clock_in), localizedString(R.string.done))

        tvWelcomeTxt.typeface = MPTheme.semiBoldFont
        // Uses the employee manager's global employee object. setEmployeeObject and the setViewFor
        // methods overwrite this text later.
        tvWelcomeTxt.text =
            "${ctx.getString(R.string.welcome)} ${MPEmployeeManager.employeeObject?.firstName} ${MPEmployeeManager.employeeObject?.lastName}"
        tvWelcomeTxt.setCustomTextSize(R.dimen._14ssp)
        tvWelcomeTxt.setTextColor(MPTheme.darkColor)
        tvWelcomeTxt.gravity = Gravity.CENTER

        tvTimeTxt.typeface = MPTheme.regularFont
        tvTimeTxt.text = "Last time you worked on - "
        tvTimeTxt.setCustomTextSize(R.dimen._9ssp)
        tvTimeTxt.setTextColor(MPTheme.darkGrayColor2)

        tvTimeValue.typeface = MPTheme.semiBoldFont
        tvTimeValue.text = ""
        tvTimeValue.setCustomTextSize(R.dimen._9ssp)
        tvTimeValue.setTextColor(MPTheme.darkColor)

        ivClock.typeface = MPTheme.fontIcon
        ivClock.text = ctx.getString(R.string.icon_clock_in)
        ivClock.setCustomTextSize(R.dimen._12ssp)
        ivClock.setTextColor(MPTheme.whiteColor)
        ivClock.elevation = 20.0f
        // The icon is measured here because its measuredWidth feeds the button's left padding a
        // few lines below.
        ivClock.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED) // Initialize Required Height/Width

        ivBreak.typeface = MPTheme.fontIcon
        ivBreak.text = localizedString(R.string.icon_break_start)
        ivBreak.setCustomTextSize(R.dimen._16ssp)
        ivBreak.setTextColor(MPTheme.whiteColor)
        ivBreak.elevation = 20.0f
        ivBreak.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED) // Initialize Required Height/Width
        // The break icon and break button stay hidden unless setViewForClockOut finds the break
        // feature enabled.
        ivBreak.hide()

        ivTimer.typeface = MPTheme.fontIcon
        ivTimer.text = ctx.getString(R.string.icon_timer)
        ivTimer.setCustomTextSize(R.dimen._12ssp)
        ivTimer.setTextColor(MPTheme.darkColor)




        btnClockInOut.setCustomTextSize(R.dimen._9ssp)
        btnClockInOut.setTextColor(MPTheme.whiteColor)
        btnClockInOut.text = ctx.getString(R.string.clock_in_now)
        btnClockInOut.typeface = MPTheme.regularFont
        btnClockInOut.isAllCaps = false
        btnClockInOut.gravity = Gravity.CENTER
        // The left padding leaves room for the overlay icon: medium padding on both sides of an
        // icon of measured width. For example, padding 10 and icon width 24 give a left inset of
        // 44. The icon is later placed at the button's x plus 10.
        btnClockInOut.setPadding(
            MPUtility.kDefaultMediumPadding() * 2 + ivClock.measuredWidth,
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding()
        )
        btnClockInOut.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED) // Initialize Required Height/Width
        // Half the measured height as radius turns the background into a pill. The button must be
        // measured first or the radius would be zero.
        btnClockInOut.addCornerRadius(MPTheme.highlightColor, btnClockInOut.measuredHeight / 2)
        btnClockInOut.setOnClickListener {
            // Perform action for clock in / clock out
            doCodeToPerformAction()
        }


        breakButton.setCustomTextSize(R.dimen._9ssp)
        breakButton.setTextColor(MPTheme.whiteColor)
        breakButton.text = localizedString(R.string.break_in_now)
        breakButton.typeface = MPTheme.regularFont
        breakButton.isAllCaps = false
        breakButton.gravity = Gravity.CENTER
        breakButton.setPadding(
            MPUtility.kDefaultMediumPadding() * 2 + ivBreak.measuredWidth,
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding()
        )
        breakButton.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED) // Initialize Required Height/Width
        // Same pill background as the clock button; it is applied again in setFrameOfActivityView
        // once the final size is known.
        breakButton.addCornerRadius(MPTheme.highlightColor, breakButton.measuredHeight / 2)
        breakButton.setOnClickListener {
            performBreakInBreakoutAction()
        }
        // Hidden by default, and setFrameOfActivityView skips laying it out while it is not
        // visible.
        breakButton.hide()
    }

    /**
     * Absolute layout pass. It reads the card's own layoutParams width and height, so those must
     * already be set. Call it again whenever texts or visibility change, as getDataForView does.
     */
    fun setFrameOfActivityView() {
        val cardWidth = layoutParams.width
        val cardHeight = layoutParams.height
        contentViewMain.layoutParams = MPUtility.getFrameLayoutParam(0, 0, cardWidth, cardHeight)

        vwTopBar.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED) // To initialize requiredHeight, width
        vwTopBar.layoutParams =
            MPUtility.getConstraintLayoutParam(0, 0, cardWidth, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()

        // Height left for the content below the header bar. The time row is vertically centered
        // within this value.
        var cardY: Int = cardHeight - vwTopBar.requiredHeight

        tvTimeValue.invalidate()
        tvTimeTxt.invalidate()
        ivTimer.invalidate()
        ivTimer.measure(
            MeasureSpec.UNSPECIFIED,
            MeasureSpec.UNSPECIFIED
        ) // To initilize height and width
        tvTimeValue.measure(
            MeasureSpec.UNSPECIFIED,
            MeasureSpec.UNSPECIFIED
        ) // To initilize height and width
        tvTimeTxt.measure(
            MeasureSpec.UNSPECIFIED,
            MeasureSpec.UNSPECIFIED
        ) // To initilize height and width

        // Centers the whole row as one block: timer icon, small gap, label, then value.
        val firstX = MPUtility.centerOrigin(
            cardWidth,
            tvTimeTxt.measuredWidth + ivTimer.measuredWidth + tvTimeValue.measuredWidth + MPUtility.kDefaultInternalSmallPadding()
        )
        val firstY = MPUtility.centerOrigin(cardY, tvTimeTxt.measuredHeight)

        // Running x for the row. For example, with firstX 100, a timer icon 24 wide and a gap of
        // 8, the label starts at 132. If the label is 200 wide, the value starts at 332 right
        // after it.
        var nextX = firstX + ivTimer.measuredWidth + MPUtility.kDefaultInternalSmallPadding()
        tvTimeTxt.layoutParams = MPUtility.getConstraintLayoutParam(
            nextX,
            firstY,
            tvTimeTxt.measuredWidth,
            tvTimeTxt.measuredHeight
        )

        nextX += tvTimeTxt.measuredWidth

        tvTimeValue.layoutParams = MPUtility.getConstraintLayoutParam(
            nextX,
            firstY,
            tvTimeValue.measuredWidth,
            tvTimeValue.measuredHeight
        )

        // The timer icon sits at the row's starting x, left of the label, sharing the same top.
        ivTimer.layoutParams = MPUtility.getConstraintLayoutParam(
            firstX,
            firstY,
            ivTimer.measuredWidth,
            ivTimer.measuredHeight
        )


        // tvWelcomeTxt reusable logic - START
        tvWelcomeTxt.invalidate()
        tvWelcomeTxt.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED) // Initialize H/W
        val tvWelcomeTxtX = MPUtility.centerOrigin(cardWidth, tvWelcomeTxt.measuredWidth)
        // The welcome line is centered horizontally and placed one small gap above the time row's
        // top.
        val tvWelcomeTxtY =
            firstY - MPUtility.kDefaultInternalSmallPadding() - tvWelcomeTxt.measuredHeight
        tvWelcomeTxt.layoutParams = MPUtility.getConstraintLayoutParam(
            tvWelcomeTxtX,
            tvWelcomeTxtY,
            tvWelcomeTxt.measuredWidth,
            tvWelcomeTxt.measuredHeight
        )
        // tvWelcomeTxt reusable logic - END

        // btnClockInOut reusable logic - START
        cardY = firstY + tvTimeTxt.measuredHeight + MPUtility.kDefaultInternalMediumPadding()
        // Stays 0 when the clock button is hidden. btnClockInOut is still measured, so its width
        // still enters the max below.
        var cardButtonWidth: Int = 0
        btnClockInOut.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        if (btnClockInOut.visibility == View.VISIBLE) {
            cardButtonWidth = btnClockInOut.measuredWidth
        }
        // With the break feature on, both buttons get the wider of the two measured widths, so
        // they stack with equal width. The break button takes the upper slot.
        if (breakButton.visibility == View.VISIBLE) {
            breakButton.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
            cardButtonWidth = max(btnClockInOut.measuredWidth, breakButton.measuredWidth)
            nextX = MPUtility.centerOrigin(cardWidth, cardButtonWidth)

            breakButton.layoutParams = MPUtility.getConstraintLayoutParam(
                nextX,
                cardY,
                cardButtonWidth,
                breakButton.measuredHeight
            )
            // Re-applied because the button's width may have changed from its measured value, and
            // the pill radius depends on the measured height.
            breakButton.addCornerRadius(MPTheme.highlightColor, breakButton.measuredHeight / 2)

            ivBreak.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED) // Initialize H/W
            ivBreak.invalidate()
            // The icon sits one medium padding in from the button's left edge, inside the reserved
            // padding, and is vertically centered on the button.
            ivBreak.layoutParams = MPUtility.getConstraintLayoutParam(
                nextX + MPUtility.kDefaultMediumPadding(),
                MPUtility.centerOriginByViewV(breakButton, ivBreak),
                ivBreak.measuredWidth,
                ivBreak.measuredHeight
            )
            // Moves the cursor below the break button so the clock button, if visible, stacks
            // under it.
            cardY += breakButton.measuredHeight + MPUtility.kDefaultInternalSmallPadding()

        }
        // The clock button is laid out only while visible. In clock-out mode during an open break,
        // setViewForClockOut hides it.
        if (btnClockInOut.visibility == View.VISIBLE) {
            nextX = MPUtility.centerOrigin(cardWidth, cardButtonWidth)

            btnClockInOut.layoutParams = MPUtility.getConstraintLayoutParam(
                nextX,
                cardY,
                cardButtonWidth,
                btnClockInOut.measuredHeight
            )
            btnClockInOut.addCornerRadius(MPTheme.highlightColor, btnClockInOut.measuredHeight / 2)

            ivClock.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED) // Initialize H/W
            ivClock.invalidate()
            ivClock.layoutParams = MPUtility.getConstraintLayoutParam(
                nextX + MPUtility.kDefaultMediumPadding(),
                MPUtility.centerOriginByViewV(btnClockInOut, ivClock),
                ivClock.measuredWidth,
                ivClock.measuredHeight
            )
        }
    }

    /**
     * Does nothing when no employee is signed in. Otherwise it loads the latest time entry for
     * this employee and location, logs it, stores it in the employee manager and on this view,
     * picks the panel mode, and re-lays out.
     */
    fun getDataForView() {// Fetch TimeManagement
        if (MPEmployeeManager.currentEmployee != null) {
            val currentEmployee = MPEmployeeManager.currentEmployee!!
            val clockInoutData: CBClockInOut? =
                CouchbaseDBHelper.getEmployeeLastTimeEntryDocument(
                    currentEmployee.empID,
                    MPLocationManager.locationID
                )
            if (clockInoutData != null) {
                // The whole entry is serialized into a device log row tagged as clock-in
                // validation. The log is skipped if serialization returns null.
                val jsonString = CBClockInOut().getHashMapFromObject(clockInoutData).toJsonString()
                if (jsonString != null) {

                    val hashMap = hashMapOf(
                        "logType" to "timeManagement",
                        "actionType" to "clockInValidation",
                        "timeID" to clockInoutData.timeID,
                        "empID" to clockInoutData.empID,
                        "text" to jsonString
                    )
                    MPDeviceLogManager.addLogEntryInDatabase(hashMap)
                }
                MPEmployeeManager.empCurrentClockInOut = clockInoutData
                currentClockObject = clockInoutData
                // The entry takes the employee's current role rates, so a later clock-out writes
                // those hourly and overtime rates.
                val empRoleAssociation = MPEmployeeManager.empRoleAssociation
                if (empRoleAssociation != null) {
                    currentClockObject?.hourlyRate = empRoleAssociation.hourlyRate
                    currentClockObject?.otHourlyRate = empRoleAssociation.otHourlyRate
                }

                // Only the exact status strings "clockIn" and "clockOut" switch the mode. Any
                // other status leaves currentAction and the views unchanged, though layout still
                // runs.
                if (clockInoutData.status == "clockIn") {
                    setViewForClockOut(clockInoutData)
                } else if (clockInoutData.status == "clockOut") {
                    setViewForClockIn(clockInoutData)
                }
            } else {
                // With no previous entry, the panel offers a first clock-in without a last-worked
                // time.
                setViewForClockIn(null)
            }
            setFrameOfActivityView()
        }
    }

    /**
     * Handler for the main button. Its branch depends on currentAction, which the setViewFor
     * methods set.
     */
    private fun doCodeToPerformAction() {
        if (currentAction == MPClockInActionType.None) return
        if (currentAction == MPClockInActionType.CLOCK_IN) {
            val args = HashMap<String, Any>()
            // Missing SSO, role or employee values are sent as empty strings instead of being left
            // out of the request.
            args["connID"] = MPSSOManager.ssoAuthObject?.bucketName ?: ""
            args["roleID"] = MPEmployeeManager.empRoleAssociation?.roleID ?: ""
            args["empID"] = MPEmployeeManager.empRoleAssociation?.empID ?: ""
            // Only error code "3" with a non-empty displayMessage interrupts clock-in, with a
            // confirmation before the scheduled shift. Success, "-100" and every other failure all
            // go straight to performClockInAction.
            MPIntegrationManager.validateTimemanagementClockIn(args) { success, apiModel ->
                if (!success) {
                    if (apiModel?.errorCode == "-100") {
                        performClockInAction()
                    } else if (apiModel?.errorCode == "3" && apiModel?.displayMessage?.isNotEmpty() == true) {
                        MPDialogManager.showSmallConfirmationDialog(
                            localizedString(R.string.continue_txt),
                            localizedString(R.string.cancel),
                            localizedString(R.string.CLOCK_IN_SEVENSHIFT_BEFORE_SCHEDULE),
                            "",
                            object : CommonListeners {
                                // Only the positive choice continues, into the manager PIN check.
                                // No clock-in starts from this dialog otherwise.
                                override fun onPositive() {
                                    askManagerPinForValidateClockIn()
                                }
                            })
                    } else {
                        performClockInAction()
                    }
                } else {
                    performClockInAction()
                }
            }
        } else if (currentAction == MPClockInActionType.CLOCK_OUT) {
            // The tip declaration path runs only when enableDeclareTipOnClockOut is 1 and
            // enableOnlyClockIn is 0. Any other combination skips both the report and the tip
            // prompt.
            val enableOnlyClockIn = MPEmployeeManager.getIntValueForKey("enableOnlyClockIn")
            if (MPEmployeeManager.getIntValueForKey("enableDeclareTipOnClockOut") == 1 && enableOnlyClockIn == 0) {
                validateForESSReport()
            } else {
                // Relies on getDataForView having loaded an entry; a null currentClockObject
                // throws here.
                validateClockOut(currentClockObject!!)
            }
        }
    }

    /**
     * Lets a clock-in before the scheduled shift proceed. Employees whose
     * overrideSevenShiftScheduling value is 1 clock in at once. Everyone else needs a manager to
     * pass the PIN pad.
     */
    internal fun askManagerPinForValidateClockIn() {
        val overrideSevenShiftScheduling = MPEmployeeManager.getIntValueForKey("overrideSevenShiftScheduling")

        if (overrideSevenShiftScheduling == 1) {
            performClockInAction()
        } else {
            MPDialogManager.showSmallConfirmationDialog(
                localizedString(R.string.manager_pin),
                localizedString(R.string.ok),
                localizedString(R.string.SO_VIEW_NOT_AUTHORIZED_CLOCK_IN_BEFORE_SCHEDULE),
                "",
                object : CommonListeners {
                    override fun onPositive() {
                        // The PIN pad is keyed on the same permission name. Clock-in runs only
                        // from onPinEntered.
                        MPDialogManager.showManagerPinPadDialog("overrideSevenShiftScheduling", 1, object : ManagerPinListener {
                            override fun onPinEntered() {
                                performClockInAction()
                            }
                        })
                    }
                })
        }
    }

    /**
     * Uses the first associated report flagged for tip declaration. The tip prompt opens after
     * that report's completion callback, or directly when no such report exists.
     */
    private fun validateForESSReport() {
        val reportObj = MPEmployeeManager.aryReportAssocList.firstOrNull { it.isForDeclareTip == 1 }

        if (reportObj != null) {
            MPDialogManager.showESSReportForEmployee(reportObj) {
                doCodeToPerformDeclareTip()
            }

        } else {
            doCodeToPerformDeclareTip()
        }

    }

    /**
     * The entered amount is stored on currentClockObject in memory only. It reaches storage
     * through the clock-out entry later built from that object.
     */
    private fun doCodeToPerformDeclareTip() {
        MPDialogManager.showAmountEnterDialog(
            localizedString(R.string.declare_tip),
            object : AmountListener {
                override fun onAmountEnter(amount: Double) {
                    currentClockObject?.declaredTip = amount
                    validateClockOut(currentClockObject!!)
                }
            },
            MPAmountPadType.NUMBERDECIMAL
        )
    }

    /**
     * Re-reads the latest entry for the employee and location, so the open-order check uses the
     * stored clock-in time. If that read returns null, clock-out silently stops.
     */
    private fun validateClockOut(clockOutObject: CBClockInOut?) {
        if (clockOutObject != null) {
            val obj: CBClockInOut? = CouchbaseDBHelper.getEmployeeLastTimeEntryDocument(
                clockOutObject.empID,
                clockOutObject.locationID
            )
            if (obj != null) {
                // The configuration default is 0, so open orders block clock-out only when
                // disableClockoutWithOpenOrder is explicitly 1.
                val disableClockOutWithOpenOrders: Int = MPConfigurationManager.getConfigurationIntValueForKey(
                    "disableClockoutWithOpenOrder",
                    0
                )
                // Looks up the employee's open orders at this location, passing the entry's
                // clock-in time and only the order ID field.
                val allOpenOrders = CouchbaseDBHelper.getOpenOrdersForLocationIDAndEmployeeID(
                    MPLocationManager.locationID,
                    arrayListOf<String>(CBModelObjects.CB_OrderID),
                    "",
                    obj.clockIn ?: 0.0,
                    10000,
                    0,
                    obj.empID
                )


                // A single open order is enough to block clock-out while the setting is on. The
                // employee only sees a toast, and the panel stays as it is.
                if (disableClockOutWithOpenOrders == 1 && allOpenOrders.size > 0) {
                    QMessage.showToast(localizedString(R.string.please_close_all_orders_to_clock_out))
                } else {
                    // Continues with currentClockObject rather than the re-read entry, so the
                    // declared tip and role rates set in memory carry forward.
                    performClockOutAction(currentClockObject!!)
                }
            }
        }
    }

    /**
     * Optional gate that stops clock-out while any card payment taken since clock-in still lacks a
     * tip. Offending payments are only reported; clock-out waits until none remain.
     */
    private fun performClockOutAction(clockOutObject: CBClockInOut) {
        if (MPCommonFunctions.getDisableClockoutIfTipNotApplied() == 1) {
            // If tip not applied
            val listPayment = CouchbaseDBHelper.getAllNonTipPaymentDocForEmployee(
                clockOutObject.locationID,
                clockOutObject.empID,
                clockOutObject.clockIn ?: 0.0
            )

            val _aryTipNotPaidOrder = java.util.ArrayList<CBPayment>()

            for (payment in listPayment) {
                if (payment.transactionList != null && payment.transactionList!!.isNotEmpty()) {
                    // Checks only the payment transactions of credit and debit cards; cash and
                    // other types never block.
                    for (transaction in payment.transactionList!!.filter { (it.paymentType == MPOrderPayType.CREDIT_CARD.rawValue || it.paymentType == MPOrderPayType.DEBIT_CARD.rawValue) && it.transactionType == MPTransactionType.PAY.rawValue }) {     // CREDIT/DEBIT CARD PAYMENT LOOP

                        var tipAdded = false
                        // A tip counts when any transaction in the same payment is a tip-add whose
                        // parent is this card transaction.
                        for (transactionTipAdd in payment.transactionList!!) {             // TIP TRANSACTION LOOP
                            if (transactionTipAdd.parentTransactionID == transaction.transactionID && transactionTipAdd.transactionType == MPTransactionType.TIPADD.rawValue) {
                                tipAdded = true
                                break       // tip is added
                            }
                        }       // TIP TRANSACTION LOOP END

                        if (tipAdded == false) {

                            // An untipped card transaction blocks only if it still has a positive
                            // paid amount. The break adds each payment at most once even when it
                            // holds several such transactions.
                            if (MPPaymentManager.getPaidAmountCreditTransactionWithoutTip(transaction.transactionID, payment.transactionList) > 0.0) {    // CARD PAYMENT WITH A PAID AMOUNT AND NO TIP TRANSACTION FOR IT

                                _aryTipNotPaidOrder.add(payment)
                                break
                            }
                        }
                    }       // CREDIT/DEBIT CARD PAYMENT LOOP END
                }
            }

            // An empty list means every card payment has a tip, so clock-out proceeds.
            if (_aryTipNotPaidOrder.isEmpty()) {
                doClockoutAfterValidation(clockOutObject)
            } else {
                // Builds the plural message. For orders 101 and 102 it becomes "…# 101, 102, ",
                // and trim followed by dropping the trailing comma leaves "…# 101, 102". A single
                // order uses the singular text instead.
                var orderNumbers = "${localizedString(R.string.tips_are_not_applied_on_order)}# "
                if (_aryTipNotPaidOrder.size == 1 && _aryTipNotPaidOrder.isNotEmpty()) {
                    orderNumbers = localizedString(R.string.tip_is_not_applied_on_order) + "# " + _aryTipNotPaidOrder[0].orderNumber
                    MPDialogManager.showSmallMessageDialog(null, null, orderNumbers)
                } else {

                    for (o in _aryTipNotPaidOrder) {
                        orderNumbers += o.orderNumber + ", "
                    }

                    orderNumbers = orderNumbers.trim()

                    if (orderNumbers.lastOrNull() == ',') {
                        orderNumbers = orderNumbers.dropLast(1)
                    }

                    MPDialogManager.showSmallMessageDialog(null, null, orderNumbers)
                }
            }

        } else {
            doClockoutAfterValidation(clockOutObject)
        }
    }

    /**
     * Supplies the employee whose name the setViewFor methods show. Call it before getDataForView
     * so the mode-specific welcome text can use it.
     */
    fun setEmployeeObject(employee: CBEmployee) {
        currentEmployee = employee
        tvWelcomeTxt.text = "${localizedString(R.string.welcome)} ${employee.firstName?.htmlDecoded()} ${employee.lastName?.htmlDecoded()}"
    }

    /**
     * Writes the clock-out entry. Every follow-up step runs only when that write returns an entry,
     * including the integration event, the server sync, the optional receipts, the drawer close
     * and the listener callback.
     */
    private fun doClockoutAfterValidation(clockOutObject: CBClockInOut) {
        val obj: CBClockInOut? = CouchbaseDBHelper.makeClockOutEntryForEmployee(clockOutObject)

        if (obj != null) {
            if (MPIntegrationManager.integrationEnabled) {
                val integrationModel = MPIntegrationManager.initCommonIntegrationModel()

                integrationModel.timeManagement = clockOutObject
                integrationModel.action = MPIntegrationAction.CLOCKOUT
                MPIntegrationManager.callIntegrationAction(MPIntegrationType.EMPLOYEE_EVENT, integrationModel)
            }
            // The server copy is built from the in-memory entry, not from the object returned by
            // the database write.
            val args = CBClockInOut().getHashMapFromObject(clockOutObject)
            MPIntegrationManager.createUpdateTimeManagementEntry(args, MPClockInActionType.CLOCK_OUT)

            // The auto receipt and the summary report are controlled by separate settings, so
            // both, either or neither may print.
            if (MPConfigurationManager.getConfigurationIntValueForKey("printAutoClockInOutReceipt", 0) == 1) {
                printAutoClockOutReport(obj)
            }
            if (MPCommonFunctions.getAutoPrintClockOutSummary() == 1) {
                MPExecutionManager.printClockoutSummaryReport(obj, ctx)
            }

            MPExecutionManager.autoCloseDrawerOnClockout()

            // currentAction is CLOCK_OUT here, since only that branch of doCodeToPerformAction
            // leads to this method.
            listener.didSelectCallback(currentAction)
        }

    }

    /**
     * Sets currentAction itself because dialog callbacks reach it too. Nothing happens unless both
     * an employee and a selected role exist.
     */
    internal fun performClockInAction() {
        currentAction = MPClockInActionType.CLOCK_IN
        if (MPEmployeeManager.currentEmployee != null && MPEmployeeManager.selectedRole != null) {
            // An entry given through setClockInApi is reused, so no second local entry is created
            // for the same clock-in.
            var clockInOut: CBClockInOut? = clockInApiObject
            if (clockInOut == null) {
                clockInOut = CouchbaseDBHelper.makeClockInEntryForEmployee(
                    MPEmployeeManager.currentEmployee?.empID ?: "",
                    MPEmployeeManager.selectedRole?.roleID ?: "",
                    MPLocationManager.locationID
                )
            }

            if (clockInOut != null) {
                MPEmployeeManager.empCurrentClockInOut = clockInOut
                // The integration event and the server sync both run before the optional
                // starting-cash prompt, so the cash amount is not part of that first sync.
                if (MPIntegrationManager.integrationEnabled) {
                    val integrationModel = MPIntegrationManager.initCommonIntegrationModel()
                    integrationModel.timeManagement = clockInOut
                    integrationModel.action = MPIntegrationAction.CLOCKIN
                    MPIntegrationManager.callIntegrationAction(MPIntegrationType.EMPLOYEE_EVENT, integrationModel)
                }
                val args = CBClockInOut().getHashMapFromObject(clockInOut)
                MPIntegrationManager.createUpdateTimeManagementEntry(args, MPClockInActionType.CLOCK_IN)

                // If Enter Starting Cash Configuration Enabled
                if (MPCommonFunctions.getEnterStartingCashEnabled() == 1) {
                    openEnterStartingCashPopup(clockInOut)
                } else {
                    validateClockInAction(clockInOut)
                }
            }
        }
    }

    /**
     * Stores the entered bank amount on the entry, saves the document, and only then continues to
     * the final callback.
     */
    private fun openEnterStartingCashPopup(obj: CBClockInOut) {
        MPDialogManager.showAmountEnterDialog(
            localizedString(R.string.enter_bank_amount),
            object : AmountListener {
                override fun onAmountEnter(amount: Double) {
                    obj.clockInAmount = amount
                    CouchbaseDBHelper.saveClockInOutDocument(obj)
                    validateClockInAction(obj)
                }
            },
            MPAmountPadType.NUMBERDECIMAL
        )
    }

    /**
     * Final step of clock-in. When the entry came through setClockInApi, the auto receipt is
     * skipped and the listener is notified at once.
     */
    fun validateClockInAction(obj: CBClockInOut) {
        if (clockInApiObject != null) {
            listener.didSelectCallback(currentAction)
            return
        }
        if (MPConfigurationManager.getConfigurationIntValueForKey("printAutoClockInOutReceipt", 0) == 1) {
            printAutoClockInReport(obj)
        }
        listener.didSelectCallback(currentAction)
    }

    /**
     * Null-guarded so a missing entry prints nothing. The receipt uses the manager's combined name
     * for the current employee.
     */
    private fun printAutoClockInReport(obj: CBClockInOut?) {
        if (obj == null) return
        MPPrintableData.createClockInAutoReceipt(MPCommonFunctions.getCurrentEmployeeCombinedName(), obj, ctx)
    }

    private fun printAutoClockOutReport(obj: CBClockInOut?) {
        if (obj == null) return
        MPPrintableData.createClockoutAutoReceipt(MPCommonFunctions.getCurrentEmployeeCombinedName(), obj, ctx)
    }

    /**
     * Puts the panel in clock-in mode. With a previous entry it shows when the last shift ended;
     * without one it hides the time row.
     */
    fun setViewForClockIn(clockOutObject: CBClockInOut?) {
        // Clockout Time can be null
        if (clockOutObject != null) {
            currentAction = MPClockInActionType.CLOCK_IN
            // A previous entry may lack a clock-out time, and then the old time text stays as it
            // was.
            if (clockOutObject.clockOut != null) {
                val clockTime = MPUtility.getDateTimeByFormat(clockOutObject.clockOut!!, "EEE hh:mm a", MPLocationManager.getLocationObject()?.timezone)
                tvTimeTxt.text = "${localizedString(R.string.last_time_you_worked_on)} - $clockTime"
                tvTimeTxt.show()
            }

            if (currentEmployee != null) {
                // This branch formats the first name with formatName, while the other branch
                // HTML-decodes it.
                tvWelcomeTxt.text = "${localizedString(R.string.welcome_back)} - ${currentEmployee?.firstName?.formatName()} ${currentEmployee?.lastName?.htmlDecoded()}"
            }

            vwTopBar.setTitleForHeader(localizedString(R.string.clock_in))

            btnClockInOut.text = localizedString(R.string.clock_in_now)

        } else {
            currentAction = MPClockInActionType.CLOCK_IN
            vwTopBar.setTitleForHeader(localizedString(R.string.clock_in))
            if (currentEmployee != null) {
                tvWelcomeTxt.text = "${localizedString(R.string.welcome_back)} - ${currentEmployee?.firstName?.htmlDecoded()} ${currentEmployee?.lastName?.htmlDecoded()}"
            }
            tvTimeTxt.hide()
            // The timer icon is hidden here and is not shown again by any method in this class.
            ivTimer.hide()

            btnClockInOut.text = localizedString(R.string.clock_in_now)

        }
    }

    /**
     * Puts the panel in clock-out mode and, when the break feature is on, shows the break button.
     * An open break replaces the clock-out option with break-out.
     */
    fun setViewForClockOut(clockInObject: CBClockInOut) {
        currentAction = MPClockInActionType.CLOCK_OUT

        val showBreakinBreakOutFeature = MPConfigurationManager.getConfigurationIntValueForKey(
            "showBreakinBreakOutFeature",
            0
        )
        if (showBreakinBreakOutFeature == 1) {
            vwTopBar.setTitleForHeader(localizedString(R.string.clock_out) + localizedString(R.string.break_in))
        } else {
            vwTopBar.setTitleForHeader(localizedString(R.string.clock_out))
        }

        vwTopBar.setTitleForHeader(localizedString(R.string.clock_out))

        btnClockInOut.text = localizedString(R.string.clock_out_now)
        if (clockInObject.clockIn != null) {
            // The null check above makes the 0.0 fallback unreachable. The time is formatted in
            // the location's timezone.
            val clockTime = MPUtility.getDateTimeByFormat(clockInObject.clockIn ?: 0.0, "EEE hh:mm a", MPLocationManager.getLocationObject()?.timezone)
            tvTimeTxt.text = "${localizedString(R.string.you_clocked_in_at)} - $clockTime"
        }

        if (showBreakinBreakOutFeature == 1) {
            breakButton.show()
            ivBreak.show()

            // An entry whose type is still "breakIn" marks a break that has not ended.
            // performBreakInBreakoutAction switches it to "breakOut" when it closes.
            val data = clockInObject.breakList?.firstOrNull { it.type == "breakIn" }

            if (data?.breakIn != null) {
                val breakTime = MPUtility.getDateTimeByFormat(data.breakIn!!, "EEE hh:mm a", MPLocationManager.getLocationObject()?.timezone)
                tvTimeTxt.text = "${localizedString(R.string.you_took_break_at)} - $breakTime"
                breakButton.text = localizedString(R.string.break_out_now)
                ivBreak.text = localizedString(R.string.icon_break_end)

                vwTopBar.setTitleForHeader(localizedString(R.string.break_out))
                // During an open break the clock-out button and its icon are hidden.
                // setFrameOfActivityView then lays out only the break button.
                ivClock.hide()
                btnClockInOut.hide()
            } else {
                breakButton.text = localizedString(R.string.break_in_now)
                ivBreak.text = localizedString(R.string.icon_break_start)
            }
        }
        if (currentEmployee != null) {
            tvWelcomeTxt.text = "${localizedString(R.string.welcome)} - ${currentEmployee?.firstName?.htmlDecoded()} ${currentEmployee?.lastName?.htmlDecoded()}"
        }
    }

    /**
     * Toggles breaks on currentClockObject. It closes the first open break, creates the list with
     * one new break, or appends a new break. Each case rewrites the whole breakList in storage by
     * timeID, syncs the entry to the server, and reports BREAK_IN or BREAK_OUT.
     */
    private fun performBreakInBreakoutAction() {
        var hashMapArry: ArrayList<HashMap<String, Any>>
        // The break is closed in place by changing its type and stamping breakOut with the current
        // milliseconds. The list keeps its entries and order.
        if (currentClockObject?.breakList?.find { it.type == "breakIn" } != null) {
            val data = currentClockObject?.breakList?.find { it.type == "breakIn" }
            data?.type = "breakOut"
            data?.breakOut = MPUtility.getCurrentMilliSecond()

            hashMapArry = arrayListOf<HashMap<String, Any>>()
            for (obj in currentClockObject?.breakList!!) {
                hashMapArry.add(CBEmpBreak().getHashMapFromObject(obj))
            }

            CouchbaseDBHelper.updatePartialFieldInTimeManagement(
                currentClockObject?.timeID ?: "",
                hashMapOf("breakList" to hashMapArry)
            )
            if (currentClockObject != null) {
                val args = CBClockInOut().getHashMapFromObject(currentClockObject!!)
                MPIntegrationManager.createUpdateTimeManagementEntry(args, MPClockInActionType.BREAK_OUT)
            }
            listener.didSelectCallback(MPClockInActionType.BREAK_OUT)
        } else if (currentClockObject?.breakList == null) {
            val aryBreak = ArrayList<CBEmpBreak>()
            // Builds a break from an empty map, then fills in the type and start time, so the
            // defaults come from getObjectFromDictonary.
            val emptyBreak = CBEmpBreak().getObjectFromDictonary(HashMap<String, Any>())
            emptyBreak.type = "breakIn"
            emptyBreak.breakIn = MPUtility.getCurrentMilliSecond()
            aryBreak.add(emptyBreak)
            currentClockObject?.breakList = aryBreak

            hashMapArry = arrayListOf<HashMap<String, Any>>()
            for (obj in aryBreak) {
                hashMapArry.add(CBEmpBreak().getHashMapFromObject(obj))
            }

            CouchbaseDBHelper.updatePartialFieldInTimeManagement(
                currentClockObject?.timeID ?: "",
                hashMapOf("breakList" to hashMapArry)
            )
            if (currentClockObject != null) {
                val args = CBClockInOut().getHashMapFromObject(currentClockObject!!)
                MPIntegrationManager.createUpdateTimeManagementEntry(args, MPClockInActionType.BREAK_IN)
            }
            listener.didSelectCallback(MPClockInActionType.BREAK_IN)
        } else if (currentClockObject?.breakList != null) {
            val emptyBreak = CBEmpBreak().getObjectFromDictonary(HashMap<String, Any>())
            emptyBreak.type = "breakIn"
            emptyBreak.breakIn = MPUtility.getCurrentMilliSecond()
            currentClockObject?.breakList?.add(emptyBreak)

            hashMapArry = arrayListOf<HashMap<String, Any>>()
            for (obj in currentClockObject?.breakList!!) {
                hashMapArry.add(CBEmpBreak().getHashMapFromObject(obj))
            }

            CouchbaseDBHelper.updatePartialFieldInTimeManagement(
                currentClockObject?.timeID ?: "",
                hashMapOf("breakList" to hashMapArry)
            )
            if (currentClockObject != null) {
                val args = CBClockInOut().getHashMapFromObject(currentClockObject!!)
                MPIntegrationManager.createUpdateTimeManagementEntry(args, MPClockInActionType.BREAK_IN)
            }
            listener.didSelectCallback(MPClockInActionType.BREAK_IN)

        }
    }

    /**
     * Must be called before performClockInAction for its entry to be reused, and before
     * validateClockInAction for the receipt to be skipped. Passing null restores normal behavior.
     */
    fun setClockInApi(clockInOutApi: CBClockInOut?) {
        clockInApiObject = clockInOutApi
    }
}
