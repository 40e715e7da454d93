/*
 * Shows a dialog for applying a manual tax exemption, either to the current check or to the
 * selected checks and their cart items, and for removing one already applied. On creation it sizes
 * its frame, loads the location's predefined reasons into the content view and then loads any
 * exemption already applied, so the view is laid out with current data. Saving goes through
 * onSaveClicked or onStartVoidComp, builds a CBTaxExempt from the chosen reason or typed text and
 * hands it to MPAddOrderManager. Removal uses the same manager and then reloads the view from the
 * stored state.
 */
package com.torsabex.quanticpos.dialogs.taxexempt

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.dialogs.voidcomp.VoidCompListener
import com.torsabex.quanticpos.helpers.MPTaxExemptType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.model.cbmodels.CBPredefinedReason
import com.torsabex.quanticpos.model.cbmodels.CBTaxExempt
import com.torsabex.quanticpos.model.datamodels.MPPredefineReasonDM
import com.torsabex.quanticpos.model.datamodels.MPPredefinedDiscountItemDM
import com.torsabex.quanticpos.utils.MPTheme

/**
 * The listener runs only after an exemption is applied, right after dismiss; closing the dialog or
 * removing an exemption does not call it.
 */
class MPTaxExemptDialog(val ctx: Activity, private val empManagerAssoc: CBEmpRoleAssociation?, private val listener: () -> Unit) : MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener, VoidCompListener {

    private lateinit var contentView: MPTaxExemptDialogView
    private lateinit var mainLayout: FrameLayout
    /**
     * Filled in the same order as contentView.arrayReasons, so selectedReasonPosition indexes both
     * lists alike.
     */
    private var reasonList: ArrayList<CBPredefinedReason>? = null
    /**
     * Holds at most one exemption; refilled by getPreAppliedTaxExempt and searched by
     * onRemoveTaxExempt.
     */
    private val aryExistsTaxExempt = ArrayList<CBTaxExempt>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = MPTaxExemptDialogView(ctx, this, this)

        setContentView(mainLayout)

        mainLayout.addView(contentView)
        // Runs after contentView is added, because it sets contentView's layout params and fills
        // its data.
        setFrameOfView()
    }

    private fun setFrameOfView() {
        // Size is a fraction of the background's measured size; for example, a width of 1000 with
        // a ratio of 0.8 gives 800.
        val frameWidth = (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog()).toInt()
        val frameHeight = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, frameWidth, frameHeight)
        val layoutParams = contentView.layoutParams as FrameLayout.LayoutParams
        layoutParams.gravity = Gravity.CENTER
        // Data is loaded before handleVisibility and setFrameOfActivityView so the view lays out
        // with the reasons and the existing exemption.
        getReasons()
        contentView.handleVisibility()
        contentView.setFrameOfActivityView()
    }

    private fun getReasons() {
        // A null result and an empty list both hide the predefined-reason title below.
        reasonList = CouchbaseDBHelper.getTaxExemptReasonsForLocationID(MPLocationManager.getLocationID())
        contentView.arrayReasons.clear()
        reasonList?.forEach { rLst ->
            contentView.arrayReasons.add(
                MPPredefineReasonDM().apply {
                    // An empty color string falls back to a white background and dark text.
                    bgColor = if (rLst.bgColor.isNotEmpty()) MPTheme.getParsedColor(rLst.bgColor) else MPTheme.getWhiteColor()
                    fontColor = if (rLst.fontColor.isNotEmpty()) MPTheme.getParsedColor(rLst.fontColor) else MPTheme.getDarkColor()
                    reason = rLst.reason.formatName()
                    reasonID = rLst.reasonID
                    reasonType = rLst.reasonType
                }
            )
        }

        if (reasonList.isNullOrEmpty())
            contentView.preDefinedReasonTitle.hide()
        else
            contentView.preDefinedReasonTitle.show()
        // Always followed by loading the exemption already applied, so the view shows it.
        getPreAppliedTaxExempt()
    }

    override fun onStartVoidComp() {
        clickDelegateTopViewSave()
    }

    private fun clickDelegateTopViewSave() {
        val taxExempt = CBTaxExempt()
        val data = HashMap<String,String>()
        data[""] = ""
        val taxObj = taxExempt.getObjectFromDictonary(data)


        // A selected predefined reason takes priority; -1 means none is selected, and then the
        // typed text is used as it is.
        if (contentView.selectedReasonPosition != -1) {
                reasonList?.get(contentView.selectedReasonPosition)?.let { reason ->
                    taxObj.reasonID = reason.reasonID
                    taxObj.reason = reason.reason
                }
        }else{
            taxObj.reason = contentView.txtReason.text
        }

        // Exemptions from this dialog are always stored as MANUAL.
        taxObj.applyType =  MPTaxExemptType.MANUAL.rawValue

        taxObj.empID = MPEmployeeManager.getCurrentEmployeeID()
        taxObj.dateApplied =  MPUtility.getCurrentMilliSecond()
        taxObj.roleID = MPEmployeeManager.getCurrentEmployeeRoleID()
        taxObj.managerID = ""
        taxObj.exemptID = "taxExempt"
        var itemNotAppliedTaxExempt = ""


        // With checks enabled, the exemption goes to the checked entries and their cart items;
        // otherwise it is applied through the whole-check call.
        if (MPAddOrderManager.isCheckEnable()) {
            // Collect names of items that do not allow tax exemption (missing flag counts as not allowed)
            MPAddOrderManager.getAllCartItemByCartID(ArrayList(MPAddOrderManager.dictChecked.keys), MPAddOrderManager.currentCheckID ?:"" ).forEach { cart ->
                if((cart.taxExemptAllowed ?: 0) == 0){
                    // Builds a comma-separated list, so items A and B give "A, B".
                    if (itemNotAppliedTaxExempt.isNotEmpty()) itemNotAppliedTaxExempt += ", "
                    itemNotAppliedTaxExempt += cart.name
                }
            }
            if(itemNotAppliedTaxExempt.isNotEmpty()){
                val titleMessage = localizedString(R.string.tax_exempt_not_allowed)
                // With those items the message reads the not-allowed text, then " A, B. ", then
                // the continue question and "?".
                val message = localizedString(R.string.tax_exempt_is_not_allowed_for_items) +" $itemNotAppliedTaxExempt. "+ localizedString(R.string.do_you_still_want_to_continue)+"?"
                MPDialogManager.showSmallConfirmationDialog(localizedString(R.string.continue_txt), localizedString(R.string.cancel), message, titleMessage, object :
                    CommonListeners {
                    override fun onPositive() {
                        val checksList = ArrayList(MPAddOrderManager.dictChecked.keys)
                        MPAddOrderManager.addTaxExemptOnOrderWithCheckAndCartItems(taxObj, checksList)
                        dismiss()
                        listener()
                    }
                })
                // Returning here leaves the dialog open until the user answers; only the positive
                // callback applies the exemption, dismisses and calls the listener.
                return
            }else {
                val checksList = ArrayList(MPAddOrderManager.dictChecked.keys)
                MPAddOrderManager.addTaxExemptOnOrderWithCheckAndCartItems(taxObj, checksList)
            }
        } else {
            MPAddOrderManager.addTaxExemptOnOrderWithCheck(taxObj)
        }
        dismiss()
        listener()
    }

    override fun onRemoveTaxExempt(dataModel: MPPredefinedDiscountItemDM?) {
        // Matched by exemptID against the model's id; a null model or no match changes nothing.
        val index = aryExistsTaxExempt.firstOrNull { it.exemptID ==  dataModel?.id}
        index?.let {
            if (MPAddOrderManager.isCheckEnable()) {
                val checksList = ArrayList(MPAddOrderManager.dictChecked.keys)
                MPAddOrderManager.removeTaxExemptOnOrderWithCheckAndCartItems(it, checksList)
            } else {
                MPAddOrderManager.removeTaxExemptOnOrderWithCheck(it)
            }
            // Reloads the stored state and clears custom buttons so the removed exemption no
            // longer appears.
            getPreAppliedTaxExempt()
            contentView.handleVisibility()
            contentView.clearCustomBtns()
            contentView.setFrameOfActivityView()
        }
    }

    /**
     * Clears and refills the list from the manager, then passes it to the view; it holds one entry
     * when an exemption is found and none otherwise.
     */
    fun getPreAppliedTaxExempt() {
        aryExistsTaxExempt.clear()
        if (MPAddOrderManager.isCheckEnable()) {
            val checksList = ArrayList(MPAddOrderManager.dictChecked.keys)
            val itemList = MPAddOrderManager.getAllCartItemByCartID(checksList, MPAddOrderManager.currentCheckID ?:"")
            val obj = MPAddOrderManager.getTaxExemptForItems(itemList)
            obj?.let {
                aryExistsTaxExempt.addAll(arrayListOf(it))
            }
        } else {
            val obj = MPAddOrderManager.getTaxExemptForCheck()
            obj?.let {
                aryExistsTaxExempt.addAll(arrayListOf(it))
            }
        }
        contentView.addExistingTaxExempt(aryExistsTaxExempt)
    }

    override fun onSaveClicked() {
        // The top bar's save follows the same path as onStartVoidComp.
        onStartVoidComp()
    }

    /**
     * Returns false only when no predefined reason is selected and reasonTxt is empty.
     */
    private fun isReasonSelected(): Boolean {
        if (contentView.selectedReasonPosition == -1) {
            if (contentView.reasonTxt.isEmpty()) {
                return false
            }
        }
        return true
    }

    override fun onCloseDialog() {
        // Closing dismisses without applying anything or calling the listener.
        dismiss()
    }
}
