/*
 * Shows the mapped items of a parent CBItem: a title, a three-column heading row (name/UPC, ratio
 * or quantity, current quantity), one MPCaseItemView row per data model, and either an add-row
 * button or an unmap button. setDataForView rebuilds the rows and picks which button and heading
 * text to show. setParamForViews then places every child by absolute constraint params, stacked
 * top to bottom, and requiredHeight gives the caller a height estimate. Row clicks come back
 * through MPCaseItemViewDelegate and open a search picker or an amount dialog. Picker results are
 * written into the row's model in place, while ratio, mark-parent, add-row and unmap requests go
 * out through delegate.
 */
package com.torsabex.quanticpos.dialogs.updatestock

import android.content.Context
import android.view.Gravity
import android.view.View
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper6
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper8
import com.torsabex.quanticpos.dialogs.updatestock.MPCaseItemView.MPCaseItemViewDM
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.removeAllSpaces
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.model.datamodels.MPMultiSelectDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.helpers.MPUtility

/**
 * Implements MPCaseItemViewDelegate because each row created in setDataForView gets this view as
 * its delegate, so row clicks are handled here.
 */
class MPCaseItemListView(private val ctx: Context):MPBaseView(ctx),MPCaseItemViewDelegate {


    //VIEWS
    private val lblTitle : MaterialTextView = MaterialTextView(ctx)
    /**
     * Row views in display order. setParamForViews stacks them in this order, and setDataForView
     * clears and refills the list on every call.
     */
    private var aryCaseItems = ArrayList<MPCaseItemView>()
    private val tvAddRowLabel = MaterialTextView(ctx)
    private val ivAddRowIcon = MaterialTextView(ctx)
    /**
     * Container that holds ivAddRowIcon and tvAddRowLabel. Their positions inside it are set at
     * the end of setParamForViews.
     */
    private val btnAddRow = MPBaseView(ctx)
    private val lblHeadingUPC = MaterialTextView(ctx)
    private val lblHeadingRatio = MaterialTextView(ctx)
    private val lblHeadingQty = MaterialTextView(ctx)
    private val vwSeperator = MPBaseView(ctx)
    /**
     * Icon-font button shown instead of btnAddRow when the parent item already has an inventoryID.
     */
    private val btnUnMapItem = MaterialTextView(ctx)

    /**
     * Receives add-row, unmap, ratio and mark-parent events. While it is null, those clicks do
     * nothing.
     */
    var delegate: MPCaseItemListViewDelegate? = null

    /**
     * Parent item from the last setDataForView call. The unmap flow, the UPC picker filter and row
     * re-binding all read it.
     */
    var currentItem: CBItem? = null

    init {
        setupUI()
    }

    /**
     * Only creates and styles the children. No positions are set here, so nothing shows correctly
     * until setParamForViews runs. lblHeadingRatio's text is replaced by setDataForView.
     */
    private fun setupUI() {
        
        setBackgroundColor(MPTheme.whiteColor)

        lblHeadingUPC.setTypeface(MPTheme.boldFont)
        lblHeadingUPC.setCustomTextSize(R.dimen._7ssp)
        lblHeadingUPC.setTextColor(MPTheme.darkColor)
        lblHeadingUPC.text = "Name (UPC)"
        addView(lblHeadingUPC)

        lblHeadingRatio.setTypeface(MPTheme.boldFont)
        lblHeadingRatio.setCustomTextSize(R.dimen._7ssp)
        lblHeadingRatio.setTextColor(MPTheme.darkColor)
        lblHeadingRatio.text = "Ratio"
        lblHeadingRatio.gravity = Gravity.CENTER
        addView(lblHeadingRatio)

        lblHeadingQty.setTypeface(MPTheme.boldFont)
        lblHeadingQty.setCustomTextSize(R.dimen._7ssp)
        lblHeadingQty.setTextColor(MPTheme.darkColor)
        lblHeadingQty.text = localizedString(R.string.current_qty)
        lblHeadingQty.gravity = Gravity.CENTER
        addView(lblHeadingQty)


        lblTitle.setTypeface(MPTheme.mediumFont)
        lblTitle.setCustomTextSize(R.dimen._7ssp)
        lblTitle.setTextColor(MPTheme.darkColor)
        lblTitle.text = localizedString(R.string.mapped_items) + ":"
        addView(lblTitle)

        vwSeperator.setBackgroundColor(MPTheme.borderGrayColor)
        addView(vwSeperator)

        ivAddRowIcon.text = localizedString(R.string.icon_add)
        ivAddRowIcon.setTypeface(MPTheme.fontIcon)
        ivAddRowIcon.setTextColor(MPTheme.whiteColor)

        tvAddRowLabel.setCustomTextSize(R.dimen._9ssp)
        tvAddRowLabel.text = localizedString(R.string.add_item)
        tvAddRowLabel.setTypeface(MPTheme.regularFont)
        tvAddRowLabel.setTextColor(MPTheme.whiteColor)
        tvAddRowLabel.setCustomTextSize(R.dimen._7ssp)

        btnAddRow.addView(tvAddRowLabel)
        btnAddRow.addView(ivAddRowIcon)
        btnAddRow.addBorderWithBg(borderColor = MPTheme.highlightColor, bgColor = MPTheme.highlightColor, cornerRadius = customSizeDimens(R.dimen._3sdp))


        // Passes this list view so the delegate can tell which list asked for a new row.
        btnAddRow.setClickWithDebounce {
            if(delegate != null){
                delegate?.clickToAddNewRow(this)
            }
        }
        addView(btnAddRow)

        btnUnMapItem.text = "\ue9f7"
        btnUnMapItem.setTypeface(MPTheme.fontIcon)
        btnUnMapItem.setCustomTextSize(R.dimen._10ssp)
        btnUnMapItem.setTextColor(MPTheme.whiteColor)
        // Converts one sdp unit to pixels, truncated to an Int, and uses it as equal padding on
        // all four sides of the icon.
        val iVal = customSizeDimens(R.dimen._1sdp).toInt()
        btnUnMapItem.setPadding(iVal,iVal,iVal,iVal)
        // Stays hidden until setDataForView finds an inventoryID on the parent.
        btnUnMapItem.hide()
        btnUnMapItem.setClickWithDebounce {
            clickToUnMapItems()
        }
        btnUnMapItem.addBorderWithBg(borderColor = MPTheme.colorGray, bgColor = MPTheme.colorGray2, cornerRadius = customSizeDimens(R.dimen._3sdp))
        addView(btnUnMapItem)
    }

     /**
      * Reads this view's own layoutParams.width, so the caller must assign layoutParams before
      * calling this. Each measure(0,0) asks a child for its natural, unconstrained size. Call it
      * again after setDataForView, because row count and button visibility feed the layout.
      */
     fun setParamForViews() {

        val internalWidth = layoutParams.width
        val internalHeight = layoutParams.height

        lblTitle.measure(0,0)
        var iTopForLastView = MPUtility.kDefaultInternalSmallPadding()
        lblTitle.layoutParams = MPUtility.getConstraintLayoutParam(0, iTopForLastView, lblTitle.measuredWidth, lblTitle.measuredHeight)

        // The unmap button is placed on the title row, flush with the right edge, and is only
        // positioned while visible.
        if(btnUnMapItem.visibility == View.VISIBLE){

            btnUnMapItem.measure(0,0)
            btnUnMapItem.layoutParams = MPUtility.getConstraintLayoutParam(internalWidth - btnUnMapItem.measuredWidth,iTopForLastView,btnUnMapItem.measuredWidth,btnUnMapItem.measuredHeight)
        }

        // Columns take 70%, 15% and 15% of the width. For a width of 333 that gives 233 and 49 px;
        // the quantity column starts at 282 and ends at 331, so truncation leaves 2 px unused at
        // the right.
        val iWidth1 = (internalWidth * 0.7).toInt()
        val iWidth2 = (internalWidth * 0.15).toInt()
        iTopForLastView += lblTitle.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding()

        // Left padding equal to the title's width makes the heading text start where the title
        // text ends, though the label itself begins at x = 0.
        lblHeadingUPC.setPadding(lblTitle.measuredWidth,0,0,0)
        lblHeadingUPC.measure(0,0)
        lblHeadingUPC.layoutParams = MPUtility.getConstraintLayoutParam(0,iTopForLastView,iWidth1,lblHeadingUPC.measuredHeight)

        lblHeadingRatio.measure(0,0)
        lblHeadingRatio.layoutParams = MPUtility.getConstraintLayoutParam(iWidth1,iTopForLastView,iWidth2,lblHeadingRatio.measuredHeight)

        lblHeadingQty.measure(0,0)
        lblHeadingQty.layoutParams = MPUtility.getConstraintLayoutParam(iWidth1 + iWidth2,iTopForLastView,iWidth2,lblHeadingQty.measuredHeight)


        iTopForLastView += lblHeadingQty.measuredHeight + MPUtility.kDefaultExtraSmallPadding()
        // The separator spans the full width at border-width thickness, directly under the
        // headings.
        vwSeperator.layoutParams = MPUtility.getConstraintLayoutParam(0, iTopForLastView, internalWidth, MPUtility.kDefaultBorderWidth())
        iTopForLastView += MPUtility.kDefaultBorderWidth()
        // Each row is given the full width and its own required height for that width. Its
        // children are laid out after its params are set, and the next row starts where this one
        // ends.
        for (caseItem in aryCaseItems) {
            val iHeight = caseItem.getRequiredHeight(internalWidth)
            caseItem.layoutParams = MPUtility.getConstraintLayoutParam(0, iTopForLastView, internalWidth, iHeight)
            caseItem.setParamsforViews()
            iTopForLastView += iHeight
        }
        iTopForLastView += MPUtility.kDefaultInternalSmallPadding()

        tvAddRowLabel.measure(0, 0)
        ivAddRowIcon.measure(0, 0)

        // The button is sized from its contents: label plus icon plus two small paddings wide,
        // label height plus two extra-small-medium paddings tall. It is right-aligned below the
        // last row.
        val iBtnWidth =
            tvAddRowLabel.measuredWidth + ivAddRowIcon.measuredWidth + (MPUtility.kDefaultInternalSmallPadding() * 2)
        val iBtnHeight =
            tvAddRowLabel.measuredHeight + (MPUtility.kDefaultExtraSmallMediumPadding2() * 2)

        btnAddRow.layoutParams = MPUtility.getConstraintLayoutParam(internalWidth - iBtnWidth, iTopForLastView, iBtnWidth, iBtnHeight)

        // The icon sits at a small left inset and the label is right-aligned with a small padding,
        // both vertically centred in the button height.
        ivAddRowIcon.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.kDefaultExtraSmallMediumPadding(),
            MPUtility.centerOrigin(iBtnHeight, ivAddRowIcon.measuredHeight),
            ivAddRowIcon.measuredWidth,
            ivAddRowIcon.measuredHeight
        )
        tvAddRowLabel.layoutParams = MPUtility.getConstraintLayoutParam(
            iBtnWidth - tvAddRowLabel.measuredWidth - MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.centerOrigin(iBtnHeight, tvAddRowLabel.measuredHeight),
            tvAddRowLabel.measuredWidth,
            tvAddRowLabel.measuredHeight
        )

    }
    /**
     * Only a parent whose caseTracking is 1 reaches the confirmation dialog. For any other parent,
     * this method gathers the names of non-parent rows and returns before any dialog or delegate
     * call.
     */
    private fun clickToUnMapItems() {

        var isParentExists = false
        if(currentItem?.caseTracking == 1){
            isParentExists = true
        }

        if(!isParentExists){
            var strName = ""
            for (item in aryCaseItems) {

                val obj = item.getCurrentObject()
                if(obj?.isParent == 1){
                    continue
                }
                strName += "${obj?.itemName}, "

            }
            var strText = strName.removeAllSpaces()
            if (strText.endsWith(",")) strText = strText.dropLast(1)
            strText += " " + localizedString(R.string.add_item)
            return
        }

        // Answering yes hands currentItem to the delegate. Answering no does nothing here.
        val strMessage = "Unmapping items will remove all the inventory associated with the these items. Are you sure you want to unmap?"

        MPDialogManager.showSmallConfirmationDialog(localizedString(R.string.yes), localizedString(R.string.no), strMessage, localizedString(R.string.inventory), object :
            CommonListeners {
            override fun onPositive() {
                if(delegate != null){
                    delegate?.clickToUnmapItems(this@MPCaseItemListView,currentItem)
                }
            }
        })


    }

    /**
     * Removes the old row views from the layout before clearing the list, so no stale rows stay
     * attached. Each new row gets the model and the parent, and this view becomes its delegate.
     * This method does not lay anything out, so call setParamForViews afterwards.
     */
    fun setDataForView(ary: ArrayList<MPCaseItemViewDM>, parentItem: CBItem?) {

        //Remove Existing Views
        for (item in aryCaseItems) {
            this.removeView(item)
        }
        aryCaseItems.clear()

        currentItem = parentItem

        //Add Views according to data
        for (obj in ary) {
            val caseView = MPCaseItemView(ctx)
            caseView.delegate = this
            caseView.setDataFromModel(obj, parentItem)

            addView(caseView)
            aryCaseItems.add(caseView)
        }

        btnUnMapItem.hide()
        btnAddRow.show()

        // A null parentItem makes the safe call yield null, which counts as empty, so the add
        // button stays visible. Only a non-empty inventoryID swaps it for the unmap button.
        if(!parentItem?.inventoryID.isNullOrEmpty()){
            btnAddRow.hide()
            btnUnMapItem.show()
        }

        var isParentExists = false
        if(parentItem?.caseTracking == 1){
            isParentExists = true
        }

        // The middle column is titled Ratio only for a parent with caseTracking 1, and Quantity
        // for every other parent, including a null one.
        if(isParentExists){
            lblHeadingRatio.text = "Ratio"
        }
        else{
            lblHeadingRatio.text = "Quantity"
        }


    }

    /**
     * Keeps row order and skips rows whose current model is null.
     */
    fun getAllObjects(): ArrayList<MPCaseItemViewDM> {

        val ary = ArrayList<MPCaseItemViewDM>()
        for (item in aryCaseItems) {
            val obj = item.getCurrentObject()
            if (obj != null) {
                ary.add(obj)
            }
        }
        return ary
    }


    /**
     * Returns the first row whose model has this itemID, or null when none matches. With duplicate
     * itemIDs, later rows are never found.
     */
    fun getCaseViewByItemID(itemID: String): MPCaseItemView? {
        val obj = aryCaseItems.find {

            val obj = it.getCurrentObject()
            obj?.itemID == itemID
        }
        return obj
    }

    /**
     * Re-binds only the first matching row, then lays out the whole list again so changed row
     * heights shift the rows below.
     */
    fun updateDataForCaseItemView(obj: MPCaseItemViewDM) {

        val caseView =  aryCaseItems.find { it.getCurrentObject()?.itemID == obj.itemID}

        if (caseView != null) {
            caseView.setDataFromModel(obj, currentItem)
            setParamForViews()
        }

    }

    //MARK: CaseItemView Delegate

    override fun clickToCaseItemUPC(vw: MPCaseItemView, model: MPCaseItemViewDM?) {
        showSelectItemUPCPopup(vw,model)
    }

    override fun clickToCaseItemRatio(model: MPCaseItemViewDM?) {
        showEnterRatioPopup(model)
    }

    override fun clickToCaseItemQuantity(model: MPCaseItemViewDM?) {
        showEnterQuantityPopup(model)
    }

    /**
     * The picker lists inventory items at the current location, leaving out this row's own item
     * and the parent item so neither can be mapped to itself.
     */
    private fun showSelectItemUPCPopup(vw: MPCaseItemView, model: MPCaseItemViewDM?) {

        val ary = arrayListOf("itemID","commChannel","locationID","name","upc")
        val aryItems = CouchbaseDBHelper8.getAllInventoryItem(ary,MPLocationManager.locationID)

        val aryMultiSelect = ArrayList<MPMultiSelectDM>()
        for (item in aryItems) {

            if(item.itemID == model?.itemID || item.itemID == currentItem?.itemID){
                continue
            }
            val objSelect = MPMultiSelectDM()
            objSelect.identifier = item.itemID
            objSelect.name = item.name.formatName()
            objSelect.subTitle = item.upc

            aryMultiSelect.add(objSelect)
        }

        MPDialogManager.showSearchListDialog(aryMultiSelect,localizedString(R.string.search_item)) { obj  ->

            val selectItem = if(obj.identifier.count() > 0 && model != null){
                CouchbaseDBHelper6.fetchItemByID(obj.identifier)
            }
            else {
               null
            }

            //Set Data for  vw
            if(selectItem != null){

                // An item without an inventoryID is copied straight into the row model, which is
                // changed in place. The existing ratio is kept when the item's sizeRatio
                // isNilOrZero, and isParent becomes 1 only for inventType 1.
                if(selectItem.inventoryID.isNullOrEmpty()){
                    val obj = model!!
                    obj.itemName = selectItem.name
                    obj.itemUPC = selectItem.upc
                    if(!selectItem.sizeRatio.isNilOrZero()) { obj.itemRatio = selectItem.sizeRatio ?: 0.0 }
                    obj.itemID = selectItem.itemID
                    obj.isParent = 0
                    if(selectItem.inventType == 1) {
                        obj.isParent = 1
                    }
                    vw.setDataFromModel(obj, currentItem)
                }
                else{
                    // Items whose inventType isNilOrZero or is 1 are refused with a message, and
                    // the row is left unchanged.
                    if(selectItem.inventType.isNilOrZero() || selectItem.inventType == 1){

                        MPDialogManager.showSmallMessageDialog(localizedString(R.string.ok),localizedString(R.string.inventory),selectItem.name + " is already a parent of inventory, Please remove this item as parent of inventory first.")
                    }
                    else if(!selectItem.inventoryID.isNullOrEmpty()){

                        //Show Confirmation
                        MPDialogManager.showSmallConfirmationDialog(localizedString(R.string.yes),localizedString(R.string.no),selectItem.name + " is already a part of different inventory, Do you want to override it?",localizedString(R.string.inventory),object :
                            CommonListeners {
                            override fun onPositive() {

                                val obj = model!!
                                obj.itemName = selectItem.name
                                obj.itemUPC = selectItem.upc
                                // Unlike the direct branch, this one always overwrites the ratio,
                                // falling back to 0.0 when sizeRatio is null.
                                obj.itemRatio = selectItem.sizeRatio ?: 0.0
                                obj.itemID = selectItem.itemID
                                obj.isParent = 0
                                if(selectItem.inventType == 1 || selectItem.inventType.isNilOrZero()) {
                                    obj.isParent = 1
                                }
                                vw.setDataFromModel(obj, currentItem)
                            }
                        })
                    }
                }
            }
        }
    }

    /**
     * The whole-number amount is converted to Double and sent to the delegate with the row model.
     * Nothing is sent when either the model or the delegate is null.
     */
    private fun showEnterRatioPopup(model: MPCaseItemViewDM?) {

        MPDialogManager.showAmountEnterDialog("Enter Ratio", object : AmountListener{
            override fun onAmountEnter(amount: Int) {

                if(model != null && delegate != null){
                    delegate?.clickToSelectRatio(this@MPCaseItemListView,model,amount.toDouble())
                }
            }
        },MPAmountPadType.NUMBER)
    }

    private fun showEnterQuantityPopup(model: MPCaseItemViewDM?) {

        MPDialogManager.showAmountEnterDialog("Enter Quantity", object : AmountListener{
            override fun onAmountEnter(amount: Int) {

            }

        },MPAmountPadType.NUMBERDECIMAL)
    }
    /**
     * Passes this list and the row model to the delegate, but only when both are non-null.
     */
    override fun clickToCaseItemMarkParent(model: MPCaseItemViewDM?) {
        if(model != null && delegate != null){
          delegate?.clickToMarkCaseParent(this,model)
        }
    }

    //MARK: Public Function

    fun setListner(listner: MPCaseItemListViewDelegate){
        // Has the same effect as assigning delegate directly.
        delegate = listner
    }

    /**
     * Adds up a small top padding; then, for each row, a small padding plus the row's height; then
     * the UPC heading height plus two medium paddings; then two side paddings. With two 60 px
     * rows, small 8, heading 20, medium 12 and side 16, the result is 8 + 2×68 + 44 + 32 = 220.
     */
    fun requiredHeight(internalWidth: Int): Int {

        lblTitle.measure(0, 0)
        lblHeadingUPC.measure(0, 0)
        lblTitle.measuredHeight
        var iHeight = MPUtility.kDefaultInternalSmallPadding()
        for (item in aryCaseItems) {
            iHeight += MPUtility.kDefaultInternalSmallPadding() + item.getRequiredHeight(internalWidth)
        }

        iHeight += (lblHeadingUPC.measuredHeight + (MPUtility.kDefaultInternalMediumPadding() * 2) )
        iHeight += MPUtility.kDefaultSidePadding() * 2

        return iHeight
    }
}
