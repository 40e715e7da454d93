/*
 * Builds the pay-in / pay-out form of the cash-drawer dialog and turns what the user enters into
 * one cash-management record. The constructor adds and styles the views. The owner then calls
 * setCurrentDrawer to fix the transaction type (3 is handled as pay-out, 2 as pay-in), then
 * refreshData, which shows or hides the pay-to field, loads the predefined reasons for that type
 * and places every child with absolute constraint params worked out from the view's own
 * layoutParams. Popups fill itm.amount and payOutToEmployee, and reason buttons fill the reason
 * text and selecteReasonID. saveDocument then completes itm, runs the drawer, integration, audit
 * and print steps for the type, and stores the record.
 */
package com.torsabex.quanticpos.dialogs.cashmanagment.addpaypayout

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.ScrollView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPAuditLogType
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPIntegrationAction
import com.torsabex.quanticpos.helpers.MPIntegrationType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.managers.MPCashDrawerManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPIntegrationManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MPImageObject
import com.torsabex.quanticpos.model.cbmodels.CBCashManagement
import com.torsabex.quanticpos.model.cbmodels.CBEmployee
import com.torsabex.quanticpos.model.datamodels.MPPredefineReasonDM
import com.torsabex.quanticpos.model.datamodels.MPReceiptDM
import com.torsabex.quanticpos.receipts.MPPrintableData
import com.torsabex.quanticpos.utils.MPTheme

/**
 * The view places its children by hand, so the caller must give it layoutParams with a concrete
 * width and height before setFrameOfActivityView, refreshData or getPredefinedPayoutReason run.
 * Those methods read layoutParams.width and height directly.
 */
@SuppressLint("ViewConstructor")
class MPCashDrawerAddPayInPayOutDialogView(
    private val ctx: Context,
    private val title: String,
    private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : MPBaseView(ctx) {

    /**
     * lateinit because it needs topBarListener and is created first in initializeAllView; any use
     * of it before init runs would throw.
     */
    private lateinit var vwTopBar: MPCommonDialogTopBar
    private val scrollView = ScrollView(ctx)
    private val contentView = MPBaseView(ctx)
    private val lblDateTime = MaterialTextView(ctx)
    /**
     * Shows the amount only. The value that is saved comes from itm.amount, which the amount popup
     * sets at the same moment as this text.
     */
    val txtVwAmount = MPIconTextField(ctx)
    private val txtVwReason = MPIconTextField(ctx)
    /**
     * Visible only for pay-outs (transactionType 3), as refreshData decides. A tap opens the list
     * of clocked-in employees.
     */
    internal val txtPayTo = MPIconTextField(ctx)
    /**
     * Set by setCurrentDrawer. saveDocument copies only its cashDrawerID, which stays null if no
     * drawer was given.
     */
    private var currentDrawer: CBCashManagement? = null
    private val vwSeperator = MPBaseView(ctx)
    private val lblOR = MaterialTextView(ctx)
    private val lblPredefindHeading = MaterialTextView(ctx)
    /**
     * UI models of the predefined reasons. Index i here matches button i in reasonBtsList and that
     * button's tag, so both lists must keep the same order.
     */
    var aryReasons = java.util.ArrayList<MPPredefineReasonDM>()
    private val border = MPUtility.kDefaultBorderWidth()
    /**
     * ID of the highlighted predefined reason, or empty when none is highlighted or the reason was
     * typed by hand.
     */
    var selecteReasonID = ""
    /**
     * Buttons built by createButtons; the list is cleared and refilled on each call.
     */
    private val reasonBtsList = java.util.ArrayList<MaterialTextView>()
    /**
     * Read once when the view is built. When false, saveDocument skips drawer initialization, the
     * integration event, the audit log and receipt printing, but still stores the record.
     */
    private val haveCashDrawerAccess = MPEmployeeManager.getManagerIntValueForKey("cashDrawerEnable") == 1
    /**
     * The single record this dialog fills. transactionType comes from setCurrentDrawer, amount
     * from the amount popup, and the other fields from saveDocument.
     */
    val itm: CBCashManagement = CBCashManagement().getObjectFromDictonary(hashMapOf("" to ""))
    /**
     * Index of the highlighted reason button, or -1 when none is highlighted.
     */
    private var currentPosition = -1
    /**
     * Chosen in showPayOutToEmployeePopup. saveDocument copies its ID and name only for pay-outs.
     */
    var payOutToEmployee: CBEmployee? = null

    init {
        initializeAllView()
    }

    /**
     * The order of addView calls here only sets drawing order. vwSeperator is added before lblOR,
     * so the OR badge is drawn over the line that runs behind it. The vertical order on screen is
     * decided in setFrameOfActivityView.
     */
    private fun initializeAllView(){
        this.vwTopBar = MPCommonDialogTopBar(this.ctx, this.topBarListener)
        this.addView(this.vwTopBar)
        this.contentView.addView(this.lblDateTime)
        this.contentView.addView(this.txtVwReason)
        this.contentView.addView(this.txtVwAmount)
        this.contentView.addView(this.txtPayTo)
        this.contentView.addView(this.vwSeperator)
        this.contentView.addView(this.lblOR)
        this.contentView.addView(this.lblPredefindHeading)
        this.scrollView.addView(this.contentView)
        this.addView(this.scrollView)
        this.setBackgroundColor(MPTheme.whiteColor)
        designActivityView()
        this.isFocusable = true
        this.isFocusableInTouchMode = true

    }
    private fun designActivityView(){
        this.vwTopBar.setTitleForHeader(this.title, localizedString(R.string.apply))
        this.lblDateTime.typeface = MPTheme.mediumFont
        // The date label is stamped once, here, in the location's timezone on a 12-hour clock with
        // an AM/PM marker. It is not refreshed while the dialog stays open.
        this.lblDateTime.text = MPUtility.getDateTimeByFormat(MPUtility.localCalender.timeInMillis.toDouble(), "MMM dd, yyyy hh:mm a", MPLocationManager.getLocationObject()?.timezone)
        this.lblDateTime.setCustomTextSize(R.dimen._7ssp)
        this.lblDateTime.setTextColor(MPTheme.darkColor)
        this.txtVwAmount.editText.inputType = (InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        this.txtVwAmount.editText.setTextColor(MPTheme.darkColor)
        this.txtVwAmount.editText.typeface = MPTheme.mediumFont
        this.txtVwAmount.setLeftText(MPCommonFunctions.currencyIcon)
        this.txtVwAmount.showLeftSideIcon()
        this.txtVwAmount.showLeftSideTextSize(R.dimen._9ssp)
        // The amount field cannot take focus, so no keyboard opens. A tap opens the decimal amount
        // popup instead, which is the only place itm.amount gets set.
        this.txtVwAmount.editText.isClickable = true
        this.txtVwAmount.editText.isFocusable = false
        this.txtVwAmount.editText.isFocusableInTouchMode = false
        this.txtVwAmount.editText.setOnClickListener {
            clickOnTxtViewAmountField()
        }
        this.txtVwAmount.setPlaceholderText(localizedString(R.string.enter_amount))
        txtVwReason.editText.setTextColor(MPTheme.darkColor)
        txtVwReason.editText.typeface = MPTheme.mediumFont
        txtVwReason.showLeftSideTextSize(R.dimen._9ssp)
        txtVwReason.setLeftText(localizedString(R.string.icon_edit_pencil))
        // Reasons typed by hand are capped at 200 characters.
        txtVwReason.editText.filters =  arrayOf<InputFilter>(InputFilter.LengthFilter(200))
        txtVwReason.showLeftSideIcon()
        this.txtVwReason.setPlaceholderText(localizedString(R.string.reason))

        this.txtPayTo.editText.setTextColor(MPTheme.darkColor)
        this.txtPayTo.editText.typeface = MPTheme.mediumFont
        this.txtPayTo.setLeftText(localizedString(R.string.icon_user))
        this.txtPayTo.showLeftSideTextSize(R.dimen._9ssp)
        this.txtPayTo.showLeftSideIcon()
        this.txtPayTo.setPlaceholderText(localizedString(R.string.payout_to))
        // Like the amount field, the pay-to field only opens a picker; an employee cannot be typed
        // in.
        this.txtPayTo.editText.isClickable = true
        this.txtPayTo.editText.isFocusable = false
        this.txtPayTo.editText.isFocusableInTouchMode = false

        this.txtPayTo.editText.setOnClickListener {
            getPayoutEmployee()
        }
        vwSeperator.setBackgroundColor(MPTheme.borderGrayColor)
        lblPredefindHeading.text = localizedString(R.string.pre_define_reason)
        lblPredefindHeading.setTextColor(MPTheme.darkGrayColor)
        lblPredefindHeading.typeface = MPTheme.regularFont
        lblPredefindHeading.setCustomTextSize(R.dimen._9ssp)
        lblOR.setCustomTextSize(R.dimen._9ssp)
        lblOR.text = localizedString(R.string.or)
        lblOR.setTextColor(MPTheme.whiteColor)
        lblOR.gravity = Gravity.CENTER
        lblOR.typeface = MPTheme.regularFont
        lblOR.setPadding(MPUtility.kDefaultExtraSmallMediumPadding(), MPUtility.kDefaultExtraSmallMediumPadding(), MPUtility.kDefaultExtraSmallMediumPadding(), MPUtility.kDefaultExtraSmallMediumPadding())
        // measure(0, 0) passes UNSPECIFIED specs, which gives the text's natural size. lblOR is
        // measured only here, and setFrameOfActivityView reuses these sizes.
        lblOR.measure(0, 0)
        lblOR.addCornerRadius(MPTheme.darkGrayColor2,lblOR.measuredWidth)
        this.scrollView.isFillViewport = true
    }
    /**
     * Places children top to bottom with a running nextY: date, amount, pay-to when visible,
     * reason, then the OR badge, separator, heading and reason buttons. Each field is measured
     * before its params are set, and nextY then grows by its measured height plus a small padding.
     */
    fun setFrameOfActivityView(){
        val selfWidth = this.layoutParams.width
        var selfHeight = this.layoutParams.height

        this.vwTopBar.measure(0, 0)
        var constraintLayoutParams: android.view.ViewGroup.LayoutParams = MPUtility.getConstraintLayoutParam(0, 0, selfWidth, this.vwTopBar.requiredHeight)
        this.vwTopBar.layoutParams = constraintLayoutParams
        this.vwTopBar.setFrameOfView()

        // The scroll view and its content get only the height left below the top bar.
        selfHeight -= this.vwTopBar.requiredHeight

        constraintLayoutParams = MPUtility.getConstraintLayoutParam(0, this.vwTopBar.requiredHeight, selfWidth, selfHeight)
        this.scrollView.layoutParams = constraintLayoutParams

        constraintLayoutParams = MPUtility.getFrameLayoutParam(0, 0, selfWidth, selfHeight)
        this.contentView.layoutParams = constraintLayoutParams

        // Fields are inset by sidePadding on both sides. For example, with kDefaultSidePadding 10
        // and a 600 px wide view, sidePadding is 20 and each field is 600 - 40 = 560 wide.
        val sidePadding = MPUtility.kDefaultSidePadding()*2
        val contentViewWidth = selfWidth - (sidePadding*2)
        this.lblDateTime.measure(0, 0)
        constraintLayoutParams = MPUtility.getConstraintLayoutParam(sidePadding,
                MPUtility.kDefaultMediumPadding(), this.lblDateTime.measuredWidth, this.lblDateTime.measuredHeight)
        this.lblDateTime.layoutParams = constraintLayoutParams

        this.txtVwAmount.measure(0, 0)
        var nextY =  MPUtility.kDefaultMediumPadding() + this.lblDateTime.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        constraintLayoutParams = MPUtility.getConstraintLayoutParam(sidePadding,
                nextY, contentViewWidth, this.txtVwAmount.measuredHeight)
        this.txtVwAmount.layoutParams = constraintLayoutParams
        this.txtVwAmount.setFrameOfView()
        nextY = nextY + this.txtVwAmount.measuredHeight +  MPUtility.kDefaultInternalSmallPadding()


        // The pay-to visibility must already be set (refreshData does this) or the reason field
        // lands in the wrong place.
        if(this.txtPayTo.visibility == View.VISIBLE) {
            this.txtPayTo.measure(0, 0)
            constraintLayoutParams = MPUtility.getConstraintLayoutParam(
                sidePadding,
                nextY, contentViewWidth, this.txtPayTo.measuredHeight
            )
            this.txtPayTo.layoutParams = constraintLayoutParams
            this.txtPayTo.setFrameOfView()
            nextY = nextY + this.txtPayTo.measuredHeight +  MPUtility.kDefaultInternalSmallPadding()
        }
        this.txtVwReason.measure(0, 0)
        constraintLayoutParams = MPUtility.getConstraintLayoutParam(sidePadding,
                nextY, contentViewWidth, this.txtVwReason.measuredHeight)
        this.txtVwReason.layoutParams = constraintLayoutParams
        this.txtVwReason.setFrameOfView()
        nextY = nextY + this.txtVwReason.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        // The OR badge, separator, heading and reason buttons are placed only while lblOR is
        // VISIBLE. getPredefinedPayoutReason hides lblOR when there are no reasons, so no buttons
        // are built then.
        if(this.lblOR.visibility == View.VISIBLE) {
            val lblORX = MPUtility.centerOrigin(selfWidth, this.lblOR.measuredWidth)
            // lblOR gets measuredWidth for both width and height, so it sits in a square box
            // centered horizontally in the view.
            constraintLayoutParams = MPUtility.getConstraintLayoutParam(
                lblORX,
                nextY, this.lblOR.measuredWidth, this.lblOR.measuredWidth
            )
            this.lblOR.layoutParams = constraintLayoutParams
            nextY = nextY + this.lblOR.measuredHeight + MPUtility.kDefaultInternalMediumPadding()
            // The separator spans the full view width and is 1sdp high. Its y comes from
            // centerOriginByViewV using lblOR and the separator itself.
            constraintLayoutParams = MPUtility.getConstraintLayoutParam(
                0,
                MPUtility.centerOriginByViewV(lblOR, vwSeperator),
                selfWidth,
                customSizeDimens(R.dimen._1sdp).toInt()
            )
            vwSeperator.layoutParams = constraintLayoutParams
            nextY = nextY + customSizeDimens(R.dimen._1sdp).toInt()
            this.lblPredefindHeading.measure(0, 0)
            val lblPredefindHeadingX = MPUtility.centerOrigin(selfWidth, this.lblPredefindHeading.measuredWidth)
            constraintLayoutParams = MPUtility.getConstraintLayoutParam(
                    lblPredefindHeadingX,
                nextY, this.lblPredefindHeading.measuredWidth, this.lblPredefindHeading.measuredHeight
            )
            this.lblPredefindHeading.layoutParams = constraintLayoutParams
            nextY =
                nextY +  this.lblPredefindHeading.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
            createButtons(nextY)
        }
    }
    /**
     * Must run before refreshData, because the type decides whether the pay-to field shows, which
     * reasons load and which branch saveDocument takes.
     */
    fun setCurrentDrawer(type : Int,drawer: CBCashManagement){
        this.currentDrawer = drawer
        this.itm.transactionType = type
    }
    /**
     * Builds one bordered text button per reason below currentY and stacks them with small
     * padding. Each button is the view width minus medium padding on both sides.
     * contentView.layoutParams must already be set, as setFrameOfActivityView does before calling
     * this.
     */
    fun createButtons(currentY:Int){
        var nextY = currentY
        this.reasonBtsList.clear()
        val  btWidth = this.layoutParams.width - (MPUtility.kDefaultInternalMediumPadding()*2)
        for(i in 0..(this.aryReasons.size-1)){
            val dm = this.aryReasons[i]
            val bt = MaterialTextView(ctx)
            bt.text = dm.reason
            bt.setCustomTextSize(R.dimen._8ssp)
            bt.setTextColor(dm.fontColor)
            bt.setPadding(MPUtility.kDefaultInternalMediumPadding(),MPUtility.kDefaultInternalMediumPadding(),MPUtility.kDefaultInternalMediumPadding(),MPUtility.kDefaultInternalMediumPadding())
            bt.addBorderWithBg(MPTheme.borderGrayColor, dm.bgColor, this.border,this.border,this.border, this.border)
            this@MPCashDrawerAddPayInPayOutDialogView.contentView.addView(bt)
            bt.measure(0, 0)
            val constraint = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultInternalMediumPadding(),nextY,btWidth,bt.measuredHeight)
            bt.layoutParams = constraint
            // The tag holds the button's index. The click listener reads it back and falls back to
            // 0 if it is not an integer.
            bt.tag = i
            nextY = nextY+bt.measuredHeight + MPUtility.kDefaultInternalSmallPadding()

            bt.setOnClickListener {
                val position = it.tag.toString().toIntOrNull() ?: 0
                onReasonSelect(position)
            }
            this@MPCashDrawerAddPayInPayOutDialogView.reasonBtsList.add(bt)
        }
        // The content grows so the scroll view can reach the last button. For example, content 500
        // high with buttons ending at nextY 720 becomes 720; if the buttons end at 400, it stays
        // 500.
        val contentParams = this.contentView.layoutParams
        contentParams.height = maxOf(contentParams.height, nextY)
        this.contentView.layoutParams = contentParams
        // Typing a reason by hand clears the predefined reason selection
        txtVwReason.editText.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Acts only while a button is highlighted and the text is not empty; clearing the
                // field to empty leaves the highlight in place.
                if(s != null && s.isNotEmpty() && currentPosition != -1){
                    currentPosition = -1
                    onReasonSelect(currentPosition)
                }
            }
        })
    }

    /**
     * Handles three cases. A new index highlights that button, copies its reason text and ID, and
     * restores every other button to its own color. -1 clears the ID and restores all buttons.
     * Tapping the highlighted button again unselects it and restores its color, but leaves the
     * reason text as it is. Nothing happens when there are no buttons.
     */
    private fun onReasonSelect(position: Int) {
        if(this.reasonBtsList.size > 0) {
            val selectColor = MPTheme.borderGrayColor
            if(this.currentPosition != position && position != -1) {
                // The text is written before the ID and currentPosition. If writing it reaches the
                // text watcher from createButtons, that watcher's reset works on the old position,
                // and the ID and position assigned next take precedence.
                this.txtVwReason.text = this.aryReasons[position].reason
                this.selecteReasonID = this.aryReasons[position].reasonID ?: ""
                this.currentPosition = position
                var bt = this.reasonBtsList[position]
                bt.addBorderWithBg(
                    selectColor,
                    MPTheme.highlightColor,
                    this.border,
                    this.border,
                    this.border,
                    this.border
                )

                for (i in 0..(this.reasonBtsList.size - 1)) {
                    if (position != i) {
                        bt = this.reasonBtsList[i]
                        val dm = this.aryReasons[i]
                        bt.addBorderWithBg(
                            selectColor,
                            dm.bgColor,
                            this.border,
                            this.border,
                            this.border,
                            this.border
                        )
                    }
                }
            }else if(position == -1) {
                // currentPosition is not changed here; the text watcher sets it to -1 before
                // calling with -1.
                this.selecteReasonID = ""
                for (i in 0..(this.reasonBtsList.size - 1)) {
                    val bt = this.reasonBtsList[i]
                    val dm = this.aryReasons[i]
                    bt.addBorderWithBg(
                        selectColor,
                        dm.bgColor,
                        this.border,
                        this.border,
                        this.border,
                        this.border
                    )
                }
            }else{
                this.currentPosition = -1
                this.selecteReasonID = ""
                val bt = this.reasonBtsList[position]
                val dm = this.aryReasons[position]
                bt.addBorderWithBg(
                    selectColor,
                    dm.bgColor,
                    this.border,
                    this.border,
                    this.border,
                    this.border
                )
            }
        }
    }

    private fun clickOnTxtViewAmountField(){
        this.showEditAmountPopup()
    }
    private fun showEditAmountPopup(){

        MPDialogManager.showAmountEnterDialog(localizedString(R.string.enter_amount),
                object: AmountListener {
                    override fun onAmountEnter(amount: Double) {
                        // The amount is shown with Double's toString, so entering 12.5 shows
                        // "12.5" and entering 10 shows "10.0".
                        itm.amount = amount
                        txtVwAmount.text = "$amount"
                    }
                },
                MPAmountPadType.NUMBERDECIMAL,
                btnTitle = localizedString(R.string.apply),
                showMaxButton = false)
    }
    /**
     * Offers only employees in aryLogedInEmployee and skips entries that carry no employee. If
     * that list is null or empty, a toast is shown instead.
     */
    fun getPayoutEmployee(){
        val aryClockInEmployee = MPEmployeeManager.aryLogedInEmployee
        if(aryClockInEmployee != null && aryClockInEmployee.isNotEmpty()){
            val arEmp = java.util.ArrayList<CBEmployee>()
            for(empDM in aryClockInEmployee){
                val dm = empDM.employee
                if(dm != null){
                    arEmp.add(dm)
                }
            }
            showPayOutToEmployeePopup(arEmp)

        }else{
            QMessage.showToast(localizedString(R.string.there_so_no_clocked_in_employee))
        }
    }
    fun showPayOutToEmployeePopup(aryEmployee: java.util.ArrayList<CBEmployee>){
        // Display names come from formatName on first plus last name. map keeps the order, so the
        // position the dialog returns indexes straight into aryEmployee.
        MPDialogManager.showCommonListDialog(aryEmployee.map { formatName("${it.firstName} ${it.lastName}") }, localizedString(R.string.select_employee),this.ctx, object : CommonListeners {
            override fun onItemSelect(position: Int, text: String) {
                val dm = aryEmployee[position]
                this@MPCashDrawerAddPayInPayOutDialogView.txtPayTo.text = formatName("${dm.firstName} ${dm.lastName}")
                this@MPCashDrawerAddPayInPayOutDialogView.payOutToEmployee = dm
            }

        })
    }
    /**
     * Type 3 loads the "payOut" reasons for the current location, type 2 loads "payIn", and any
     * other type loads none. Each stored reason becomes a UI model; an empty color string falls
     * back to a white background or dark text. Reasons are appended to aryReasons.
     */
    fun getPredefinedPayoutReason(){
       val aryList =  if(this.itm.transactionType == 3){
           CouchbaseDBHelper.getPayInOutReasonsForLocationID(MPLocationManager.getLocationID(),"payOut")
       }else if(this.itm.transactionType == 2) {
           CouchbaseDBHelper.getPayInOutReasonsForLocationID(MPLocationManager.getLocationID(),"payIn")
       } else{
           null
       }
        if (aryList != null){
            for (dbReason in aryList) {
                val uiDM = MPPredefineReasonDM()
                uiDM.bgColor = if (dbReason.bgColor.isNotEmpty()) {
                    MPTheme.getParsedColor(dbReason.bgColor)
                } else {
                    MPTheme.whiteColor
                }

                uiDM.fontColor = if (dbReason.fontColor.isNotEmpty()) {
                    MPTheme.getParsedColor(dbReason.fontColor)
                } else {
                    MPTheme.darkColor
                }

                uiDM.reason = formatName(dbReason.reason)
                uiDM.reasonID = dbReason.reasonID
                uiDM.reasonType = dbReason.reasonType
                this.aryReasons.add(uiDM)
            }
        }
        // With no reasons, the OR badge, separator and heading are hidden, so the form ends at the
        // reason field.
        if(this.aryReasons.isEmpty()){
            this.lblOR.hide()
            this.vwSeperator.hide()
            this.lblPredefindHeading.hide()
        }
        // Lays the form out again with the new reasons; refreshData then calls
        // setFrameOfActivityView a second time.
        this.setFrameOfActivityView()
    }
    /**
     * Fills the remaining fields of itm and stores it with createCashManagement as the very last
     * step, after any drawer, integration, audit and print work. Employee, terminal and role
     * fields are written only when those objects exist; otherwise itm keeps whatever it already
     * held. A new UUID is generated on each call.
     */
    fun saveDocument(){
        itm.cashManagementID = MPUtility.getUniqueUuid()
        itm.commChannel = MPLocationManager.getCommChannel()
        itm.dateCreated = MPUtility.currentMilliSecond
        val currentEmployee = MPEmployeeManager.currentEmployee
        if(currentEmployee != null){
            itm.employeeID = currentEmployee.empID
            itm.employeeName = "${currentEmployee.firstName} ${currentEmployee.lastName}"
            itm.locationID = currentEmployee.locationID
        }
        itm.cashDrawerID = currentDrawer?.cashDrawerID
        // The saved reason is whatever text is in the reason field, typed or copied from a button.
        // selecteReasonID is not written to itm here.
        itm.reason = txtVwReason.text
        if(itm.transactionType == 3 && payOutToEmployee != null){
            itm.payOutToID = payOutToEmployee!!.empID
            itm.payOutToName = "${payOutToEmployee!!.firstName} ${payOutToEmployee!!.lastName}"
        }
        val terminal = MPTerminalManager.getTerminalObject()
        if(terminal != null){
            itm.terminalID =terminal.terminalID
        }
        val role = MPEmployeeManager.empRoleAssociation
        if(role != null){
            itm.roleID = role.roleID
        }
        itm.docType = CBModelObjects.CB_DocType_CashManangement
        itm.closed = 0
        // Drawer-side work runs only for types 2 and 3, and only when the employee has cash drawer
        // access.
        if((itm.transactionType == 3) || (itm.transactionType == 2)){
            if(haveCashDrawerAccess){
                MPCashDrawerManager.initializeCashDrawer()
                if(itm.transactionType == 3) {
                    // The integration event is sent only when a cash-drawer printer exists and
                    // integration is enabled. It carries itm.amount as the transaction amount.
                    val cashDrawer = MPPrinterManager.getCashDrawerPrinter()
                    if (cashDrawer != null) {
                        if (MPIntegrationManager.integrationEnabled) {
                            val model = MPIntegrationManager.initCommonIntegrationModel()
                            model.action = MPIntegrationAction.CASH_DRAWER_CASH_OUT
                            model.cashDrawerID = cashDrawer.cashDrawerID ?: ""
                            model.cashDrawerName = cashDrawer.drawerName
                            model.drawerReason = "Pay Out From Drawer"
                            model.drawerReasonDescription = "Pay Out From Drawer"
                            model.transactionAmount = itm.amount
                            MPIntegrationManager.callIntegrationAction(MPIntegrationType.CASH_OPERATION_EVENT, model)
                        }
                    }
                    // The manager's audit log object is tagged as a pay-out and saved.
                    val cashDrawerLog = MPCashDrawerManager.cashDrawerAuditLog
                    cashDrawerLog.logType = MPAuditLogType.PAYOUT_DRAWER.rawValue
                    MPCashDrawerManager.saveCashDrawerOpenLog(cashDrawerLog)
                    if(payOutToEmployee != null){
                        itm.payOutToID = payOutToEmployee!!.empID
                        itm.payOutToName = "${payOutToEmployee!!.firstName} ${payOutToEmployee!!.lastName}"
                    }
                    // The receipt is built from itm after the pay-to fields are set, so it can
                    // include them.
                    val aryReceipts = MPPrintableData.printPayoutReceipt(itm)

                    // For a double copy, the same receipt list is added twice, so
                    // startPrintingReport sends two print jobs, each with its own printed-on line.
                    if (MPCommonFunctions.printDoubleCopyForPayout) {
                        val aryData = java.util.ArrayList<java.util.ArrayList<MPReceiptDM>>()
                        aryData.add(aryReceipts)
                        aryData.add(aryReceipts)
                        this.startPrintingReport(aryData)
                    } else {
                        val aryData = java.util.ArrayList<java.util.ArrayList<MPReceiptDM>>()
                        aryData.add(aryReceipts)
                        this.startPrintingReport(aryData)
                    }

                }else{
                    // The pay-in branch mirrors the pay-out one, with the cash-in action and the
                    // pay-in log type, but prints no receipt.
                    val cashDrawer = MPPrinterManager.getCashDrawerPrinter()
                    if (cashDrawer != null) {
                        if (MPIntegrationManager.integrationEnabled) {
                            val model = MPIntegrationManager.initCommonIntegrationModel()
                            model.action = MPIntegrationAction.CASH_DRAWER_CASH_IN
                            model.cashDrawerID = cashDrawer.cashDrawerID ?: ""
                            model.cashDrawerName = cashDrawer.drawerName
                            model.drawerReason = "Pay In"
                            model.drawerReasonDescription = "Pay In"
                            model.transactionAmount = itm.amount
                            MPIntegrationManager.callIntegrationAction(MPIntegrationType.CASH_OPERATION_EVENT, model)
                        }
                    }
                    val cashDrawerLog = MPCashDrawerManager.cashDrawerAuditLog
                    cashDrawerLog.logType = MPAuditLogType.PAYIN_DRAWER.rawValue
                    MPCashDrawerManager.saveCashDrawerOpenLog(cashDrawerLog)

                }
            }
        }
        CouchbaseDBHelper.createCashManagement(itm)

    }
    /**
     * Each receipt list is wrapped in one space row before it and two after, then ends with a
     * centered printed-on line across the full width (centerTextWidthPer 1f), showing the current
     * time in the location's timezone. Each list goes out as its own job, so two lists give two
     * doCodeToFinalPrintReceipt calls.
     */
    private fun startPrintingReport(data: java.util.ArrayList<java.util.ArrayList<MPReceiptDM>>) {
        for (i in 0..(data.size-1)) {
            val printData = java.util.ArrayList<MPReceiptDM>()
            val dataSpace = MPReceiptDM()
            dataSpace.addSpace = true
            printData.add(dataSpace)
            printData.addAll(data[i])
            val dmSpace1 = MPReceiptDM()
            dmSpace1.addSpace = true
            printData.add(dmSpace1)
            val dmSpace2 = MPReceiptDM()
            dmSpace2.addSpace = true
            printData.add(dmSpace2)
            val dmDateTime = MPReceiptDM()
            dmDateTime.centerText = "--- ${localizedString(
                    R.string.printed_on)} ${MPUtility.getFormattedDateTime(MPUtility.currentMilliSecond, MPLocationManager.getLocationObject()?.timezone)} ---"
            dmDateTime.centerTextWidthPer = 1f
            printData.add(dmDateTime)
            val printObject = MPImageObject()
            printObject.imageDataList = printData
            MPPrinterManager.doCodeToFinalPrintReceipt(printObject, this.ctx)
        }
    }
    /**
     * Call after setCurrentDrawer and after layoutParams are set. The pay-to visibility is set
     * first because setFrameOfActivityView checks it when placing the reason field.
     */
    fun refreshData(){
        if(this.itm.transactionType == 3){
            txtPayTo.show()
        }else{
            txtPayTo.hide()
        }
        this.getPredefinedPayoutReason()
        setFrameOfActivityView()
    }
}
