/*
 * Lets the user pick an order by reference number and then an employee, and reassigns that order's
 * sale and tip receiver to the employee. Typing in the order view runs a database search whose
 * results appear in a dropdown; choosing one sets selectedOrder and enables the employee view.
 * Typing in the employee view filters aryDisplayEmployee into a dropdown that sets selectedEmp.
 * Once both are set, the transfer button writes the new employee fields to the payment, order,
 * cart and order summary documents, then clears the screen. One popup field is shared by both
 * dropdowns, and setLayoutParamsForViews needs this view's layoutParams assigned first.
 */
package com.torsabex.quanticpos.views.transfersale

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.widget.ScrollView
import androidx.appcompat.widget.ListPopupWindow
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonadapters.AdapterPopup
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.commonui.MPCommonTopBar.MPCommonTopBarListener
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper4
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper8
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.MPUtility.centerOrigin
import com.torsabex.quanticpos.helpers.MPUtility.getConstraintLayoutParam
import com.torsabex.quanticpos.helpers.MPUtility.getFrameLayoutParam
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultBorderWidth
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultInternalPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultInternalSmallPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultMediumPadding
import com.torsabex.quanticpos.helpers.OrderSearchType
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.toCapsWords
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.datamodels.DMChangeServer
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.transfersale.MPTransferSaleEmpView.MPTransferSaleEmpViewDelegate
import com.torsabex.quanticpos.views.transfersale.MPTransferSaleOrderView.MPTransferSaleOrderViewDelegate

/**
 * Passes itself as the delegate to both child selection views, so their text events come back into
 * the clickToEnter methods below.
 */
class MPTransferSaleFragmentView(private val ctx:Context,private val listenersTopBar: MPCommonTopBarListener) : MPBaseView(ctx),MPTransferSaleOrderViewDelegate , MPTransferSaleEmpViewDelegate {

    private val vwTopBar = MPCommonTopBar(ctx, listenersTopBar)
    private val vwSelectOrder = MPTransferSaleOrderView(ctx, this)
    private val vwSelectEmp = MPTransferSaleEmpView(ctx, this)
    private val lblTo = MaterialTextView(ctx);
    val scrollView = ScrollView(ctx)
    private val contentView = MPBaseView(ctx)
    private val btnTransfer = MaterialButton(ctx)

    /**
     * Holds at most one dropdown at a time; opening either dropdown dismisses and replaces
     * whatever is showing, including one opened by the other field.
     */
    private var popupMenuCategory: ListPopupWindow? = null

    /**
     * Both selections must be non-null for the button to be selected and for clickToTransferSale
     * to write anything; each edit in the matching field resets its own selection to null.
     */
    private var selectedOrder:CBOrder? = null
    private var selectedEmp:DMChangeServer? =null
    /**
     * Holds the employee candidates for the dropdown; it is filled from outside, since nothing in
     * this view adds to it, and an empty list gives an empty dropdown.
     */
    var aryDisplayEmployee = ArrayList<DMChangeServer>()

    init {
        designViews()
    }

    private fun designViews() {
        vwTopBar.setTitleAndRightIconForHeader(localizedString(R.string.transfer_sale), localizedString( R.string.icon_lock))
        vwTopBar.setLeftIcon(localizedString( R.string.icon_menu))
        MPEmployeeManager.currentEmployee?.let {
            vwTopBar.setSubtitleName(formatName("${it.firstName} ${it.lastName}".trim()))
        }

        addView(vwTopBar)
        vwSelectEmp.setBackgroundColor(MPTheme.lightGrayColor)
        // The employee picker starts dimmed until an order is chosen; refreshUIForHighlight
        // switches it between this look and the enabled one.
        vwSelectEmp.alpha = 0.5f
        contentView.addView(vwSelectOrder)
        contentView.addView(vwSelectEmp)
        contentView.addView(btnTransfer)

        scrollView.addView(contentView)
        addView(scrollView)
        lblTo.text = toCapsWords(localizedString( R.string.to))
        lblTo.setTextColor(MPTheme.darkColor);
        lblTo.typeface = MPTheme.boldFont
        lblTo.setCustomTextSize(R.dimen._11ssp)
        contentView.addView(lblTo)
        btnTransfer.text = localizedString( R.string.transfer)
        btnTransfer.setTextColor(MPTheme.whiteColor)
        btnTransfer.typeface = MPTheme.regularFont
        btnTransfer.setCustomTextSize(R.dimen._7ssp)
        btnTransfer.isAllCaps = false
        btnTransfer.insetTop = 0
        btnTransfer.insetBottom = 0
        btnTransfer.setPadding(
            kDefaultMediumPadding(),
            kDefaultInternalSmallPadding(),
            kDefaultMediumPadding(),
            kDefaultInternalSmallPadding()
        )

        // Selected state uses the primary color and anything else light gray;
        // refreshUIForHighlight sets isSelected only when both an order and an employee are
        // chosen.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_selected), // true state
            intArrayOf(-android.R.attr.state_selected)
        )

        val colors = intArrayOf(
            MPTheme.primaryColor,
            MPTheme.lightGrayColor
        )

        val colorStateList = ColorStateList(states, colors)
        btnTransfer.backgroundTintList = colorStateList

        btnTransfer.strokeColor = ColorStateList.valueOf(MPTheme.darkGrayColor)
        btnTransfer.strokeWidth = kDefaultBorderWidth()
        // The button stays clickable while unselected, so clickToTransferSale checks isSelected
        // itself rather than relying on the button being disabled.
        btnTransfer.setClickWithDebounce {
            this.clickToTransferSale()
        }
        setBackgroundColor(MPTheme.colorLightBG)
        scrollView.isFillViewport = true
        // The bottom padding of twice the internal padding keeps space under the button when the
        // content scrolls.
        contentView.setPadding(0,0,0, kDefaultInternalPadding()*2)

    }

    /**
     * Reads width and height from this view's own layoutParams, so the parent must set them to
     * pixel sizes before calling; the views are then stacked top to bottom with y as the running
     * offset.
     */
    fun setLayoutParamsForViews() {
        val w:Int = layoutParams.width;
        val h:Int = layoutParams.height;
        vwTopBar.layoutParams = getConstraintLayoutParam(0, 0, w, vwTopBar.getRequiredHeight())
        vwTopBar.setFrameOfView()
        // The scroll view fills everything below the top bar, using the same required height that
        // sized the bar.
        scrollView.layoutParams = getConstraintLayoutParam(0,vwTopBar.getRequiredHeight(), w,h-vwTopBar.getRequiredHeight())
        contentView.layoutParams =  getFrameLayoutParam(0,0, w,h-vwTopBar.getRequiredHeight())
        var y:Int = kDefaultMediumPadding()
        btnTransfer.measure(0,0)
        // Both selection views share this height: about a third of the usable height, minus the
        // button height, plus three small paddings. For example, h=1000, medium padding 20, small
        // padding 8 and button height 60 give (980*0.32)=313, then 313-60+24=277.
        var vwHeight:Int = ((h-kDefaultMediumPadding())*0.32).toInt()-btnTransfer.measuredHeight+ (kDefaultInternalSmallPadding())*3
        // The selection views take 70% of the width; x centers them with centerOrigin and is
        // reused for the employee view.
        var vwWidth:Int = (w * 0.7).toInt()
        var x = centerOrigin(w, vwWidth)
        vwSelectOrder.layoutParams = getConstraintLayoutParam(x, y, vwWidth, vwHeight)
        vwSelectOrder.setLayoutParamsForViews()
        y += vwHeight + (kDefaultMediumPadding());
        lblTo.measure(0,0)
        // The label is measured first so that it can be centered at its natural size between the
        // two selection views.
        lblTo.layoutParams = getConstraintLayoutParam(centerOrigin(w, lblTo.measuredWidth), y, lblTo.measuredWidth, lblTo.measuredHeight)
        y += lblTo.measuredHeight + (kDefaultMediumPadding());
        vwSelectEmp.layoutParams = getConstraintLayoutParam(x, y, vwWidth, vwHeight)
        vwSelectEmp.setLayoutParamsForViews()
        y += vwHeight + (kDefaultInternalSmallPadding())
        // The button sits right under the employee view, with its right edge aligned to the right
        // edge of both selection views.
        btnTransfer.layoutParams =  getConstraintLayoutParam(x+vwWidth-btnTransfer.measuredWidth, y,btnTransfer.measuredWidth, btnTransfer.measuredHeight)
    }

    /**
     * Clears any chosen employee on every edit, so the button deselects until a name is picked
     * again. The match is a case-insensitive substring test, since both sides are lowercased.
     * Empty text shows the whole list.
     */
    override fun clickToEnterEmpName(textView: MPIconTextField) {
        selectedEmp = null
        refreshUIForHighlight()
        if (textView.text.length>0) {
            val filteredList = aryDisplayEmployee.filter {
                it.name.toLower().contains(textView.text.toLower(), false)
            }

            initiateEmployeeDropDown(filteredList, textView)
        } else {
            initiateEmployeeDropDown(aryDisplayEmployee, textView)
        }
    }

    /**
     * Shows the full, unfiltered list when editing begins on a field that already has text; an
     * empty field opens nothing here.
     */
    override fun clickToEnterEmpNameBegin(textView: MPIconTextField) {
        if (textView.text.length>0) {
            initiateEmployeeDropDown(aryDisplayEmployee, textView)
        }
    }

    /**
     * Each row reads "name (role)". aryStrings is built in the same order as aryEmployee, so the
     * clicked position indexes both lists.
     */
    private fun initiateEmployeeDropDown(aryEmployee: List<DMChangeServer>,textField: MPIconTextField) {
        val aryStrings = ArrayList<String>()
        for (obj in aryEmployee) {
            aryStrings.add("${formatName(obj.name)} (${ obj.role})")
        }
        // A showing popup is dismissed before the reference is replaced, so the old one does not
        // stay on screen.
        if (popupMenuCategory != null) {
            if (popupMenuCategory?.isShowing == true) {
                popupMenuCategory?.dismiss()
            }
            popupMenuCategory = null
        }
        popupMenuCategory = ListPopupWindow(ctx)
        val arrayCar =  aryStrings.toTypedArray()
        val adapter: AdapterPopup = AdapterPopup(arrayCar)
        popupMenuCategory?.setAdapter(adapter)
        popupMenuCategory?.setAnchorView(textField) // the view to show the popup window on
        // The negative offset pulls the popup up by 10 pixels; its width matches the anchored
        // field.
        popupMenuCategory?.setVerticalOffset(-10);
        popupMenuCategory?.setWidth(textField.measuredWidth); // the width of the popup window
        popupMenuCategory?.setDropDownGravity(Gravity.START);
        popupMenuCategory?.setOnItemClickListener { parent, view, position, id ->
            MPUtility.hideKeyboard(textField)
            val selectedItem = aryStrings[position]
            popupMenuCategory?.dismiss()
            // selectedEmp is set before the field text changes. Because clickToEnterEmpName nulls
            // it, the text-change listener is removed around the programmatic setText, and
            // initSearchTextView runs afterwards.
            selectedEmp = aryEmployee[position]
            vwSelectEmp.removeTextChangeListner()
            textField.text = selectedItem

            // Puts the cursor at the end of the inserted label.
            if (selectedItem.isNotEmpty()) {
                textField.editText.setSelection(selectedItem.length)
            }
            vwSelectEmp.initSearchTextView()
            refreshUIForHighlight()
        }
        popupMenuCategory?.show()
    }

    /**
     * Clearing selectedOrder also disables the employee picker and deselects the button through
     * refreshUIForHighlight; empty text only closes an open popup.
     */
    override fun clickToEnterRefNumber(textView: MPIconTextField) {
        selectedOrder = null
        refreshUIForHighlight()
        if (textView.text.length>0) {
            getOrderArrayForRefNum(textView.text, textView)
        } else {
            if (popupMenuCategory != null) {
                if (popupMenuCategory?.isShowing == true) {
                    popupMenuCategory?.dismiss()
                }
            }
        }
    }

    /**
     * Searches within the current location. A search with no results closes whatever popup is
     * showing, even the employee dropdown, because the popup field is shared.
     */
    private fun getOrderArrayForRefNum(searchText: String, textField: MPIconTextField) {

        if (searchText.isNotEmpty()) {
            val aryOrder = CouchbaseDBHelper4.searchOrderByRefNumForClosedOrders(
                searchText,
                MPLocationManager.getLocationID()
            )
            if (aryOrder.isNotEmpty()) {
                this.initiateOrderSearchDropDown(
                    textField,
                    OrderSearchType.ORDER_SEARCH,
                    ArrayList(aryOrder.map { CBOrder().getHashMapFromObject(it) })
                )
            } else if (popupMenuCategory?.isShowing == true) {
                popupMenuCategory?.dismiss()
            }
        }
    }

    private fun initiateOrderSearchDropDown(textField: MPIconTextField,searchType:OrderSearchType,aryOrder:ArrayList<HashMap<String,Any?>>) {
        if (popupMenuCategory != null) {
            if (popupMenuCategory?.isShowing == true) {
                popupMenuCategory?.dismiss()
            }
            popupMenuCategory = null
        }

        popupMenuCategory = ListPopupWindow(ctx)
        var aryString = ArrayList<String>()
        val aryLabelledOrder = ArrayList<HashMap<String,Any?>>()
        // Only orders with both a refNumber and a serviceAreaName string are listed.
        // aryLabelledOrder stays parallel to aryString: from three results where the second lacks
        // a service area, two rows appear and position 1 maps to the third order.
        for (obj in aryOrder) {
            val orderNumber = obj["refNumber"] as? String
            if (orderNumber != null) {
                val serviceAreaName = obj["serviceAreaName"] as? String
                serviceAreaName?.let {
                    aryString.add("${orderNumber} (${it})")
                    aryLabelledOrder.add(obj)
                }
            }
        }

        val adapter: AdapterPopup = AdapterPopup(aryString.toTypedArray())
        popupMenuCategory?.setAdapter(adapter)
        popupMenuCategory?.setAnchorView(textField)
        popupMenuCategory?.setVerticalOffset(-10);
        popupMenuCategory?.setWidth(textField.measuredWidth);
        popupMenuCategory?.setDropDownGravity(Gravity.START);
        popupMenuCategory?.setOnItemClickListener { parent, view, position, id ->
            MPUtility.hideKeyboard(textField)
            popupMenuCategory?.dismiss()
            val objSelected = aryLabelledOrder[position];

            // Loads the full order again by its ID; if the ID is missing or no order is found,
            // selectedOrder stays null and the employee picker stays disabled.
            val orderID = objSelected["orderID"] as? String
            orderID?.let {
                val order = CouchbaseDBHelper.getOrderByOrderID(
                    it,
                    MPLocationManager.getLocationID()
                )
                order?.let {
                    selectedOrder = it
                    refreshUIForHighlight()
                }
            }
        }

        popupMenuCategory?.show()
    }


    /**
     * Does nothing unless the button is selected and both selections exist, so a click on the gray
     * button is ignored.
     */
    private fun clickToTransferSale() {

        if (btnTransfer.isSelected && this.selectedEmp != null && this.selectedOrder != null) {
            // With osManual or oSActive set, the order keeps its creator and only the receivers and role change
            if (MPLocationManager.getLocationObject()?.osManual==1 || MPLocationManager.getLocationObject()?.oSActive==1) {
                this.selectedOrder?.saleReceivingEmp = this.selectedEmp?.employee?.empID ?: ""
                this.selectedOrder?.saleEmpName = this.selectedEmp?.name
                this.selectedOrder?.tipEmpName = this.selectedEmp?.name
                this.selectedOrder?.tipReceivingEmp = this.selectedEmp?.employee?.empID ?: ""
                this.selectedOrder?.roleID = this.selectedEmp?.employeeRoleAsso?.roleID ?: ""
            } else {
                this.selectedOrder?.createdBy = this.selectedEmp?.employee?.empID ?: ""
                this.selectedOrder?.empName = this.selectedEmp?.name ?: ""
                this.selectedOrder?.roleID = this.selectedEmp?.employeeJobRole?.roleID ?: ""
                this.selectedOrder?.saleReceivingEmp = this.selectedEmp?.employee?.empID ?: ""
                this.selectedOrder?.saleEmpName =
                    this.selectedEmp?.name
                this.selectedOrder?.tipEmpName =
                    this.selectedEmp?.name
                this.selectedOrder?.tipReceivingEmp = this.selectedEmp?.employee?.empID ?: ""
            }

            // Payment documents are updated for this orderID in the order's location. In the
            // flagged branch, empName still holds the order's existing name, which is then written
            // to the payments.
            CouchbaseDBHelper8.updatePaymentWithPartialDataInBulkByOrderID(
                this.selectedOrder!!.locationID,
                hashMapOf(
                    this.selectedOrder!!.orderID to
                            hashMapOf(
                                "tipReceivingEmp" to this.selectedOrder!!.tipReceivingEmp,
                                "saleReceivingEmp" to this.selectedOrder!!.saleReceivingEmp,
                                "empName" to this.selectedOrder!!.empName,
                                "roleID" to this.selectedOrder!!.roleID
                            )
                )
            )

            // Fetches the order summary documents for this order; each one is updated at the end
            // through its orderSummaryID.
            val orderSummary = CouchbaseDBHelper4.getOrderSummary(
                this.selectedOrder!!.locationID,
                this.selectedOrder!!.orderID,
                null,
                null
            )

            CouchbaseDBHelper.updateSelectedKeysForOrderLevelDocument(
                this.selectedOrder!!.orderID,
                hashMapOf(
                    "createdBy" to this.selectedOrder!!.createdBy,
                    "empName" to this.selectedOrder!!.empName,
                    "roleID" to this.selectedOrder!!.roleID,
                    "tipReceivingEmp" to this.selectedOrder!!.tipReceivingEmp,
                    "saleReceivingEmp" to this.selectedOrder!!.saleReceivingEmp,
                    "saleEmpName" to this.selectedOrder!!.saleEmpName,
                    "tipEmpName" to this.selectedOrder!!.tipEmpName
                )
            )

            // Maps each cartID to its new sale employee fields. The same map updates the cart
            // documents and each order summary's cart entries.
            val hashMapBulk = HashMap<String, HashMap<String, Any?>>()

            // Walks every cart item in every check of the order; a null checkList or cartList
            // simply adds nothing.
            this.selectedOrder!!.checkList?.forEach { objCheck ->
                objCheck.cartList?.forEach { objCart ->
                    objCart.saleEmpName = this.selectedOrder!!.saleEmpName
                    objCart.saleReceivingEmp = this.selectedOrder!!.saleReceivingEmp
                    hashMapBulk[objCart.cartID] = hashMapOf(
                        "saleReceivingEmp" to objCart.saleReceivingEmp,
                        "saleEmpName" to objCart.saleEmpName
                    )
                }
            }

            // Skips the batch write when the order has no cart items.
            if (hashMapBulk.isNotEmpty()) {
                CouchbaseDBHelper.updateSelectedKeysForCartDocumentinBatch(hashMapBulk)
            }


            orderSummary.forEach { objOrderSummary ->
                (objOrderSummary["orderSummaryID"] as? String)?.let {
                    // Resolves the role name from roleID, using an empty string when the role is
                    // unknown; the same value is written as both roleName and
                    // saleReceivingRoleName.
                    val roleName: String =
                        if (this.selectedOrder?.roleID != null) MPEmployeeManager.getRoleByRoleID(this.selectedOrder?.roleID!!)?.name
                            ?: "" else ""
                    CouchbaseDBHelper4.updateOrderSummaryDocumentWithPartialData(
                        it,
                        hashMapOf(
                            "driverID" to this.selectedOrder!!.driverID,
                            "driverName" to this.selectedOrder?.driverName,
                            "tipReceivingEmp" to this.selectedOrder?.tipReceivingEmp,
                            "saleReceivingEmp" to this.selectedOrder?.saleReceivingEmp,
                            "saleEmpName" to this.selectedOrder?.saleEmpName,
                            "tipEmpName" to this.selectedOrder?.tipEmpName,
                            "roleID" to this.selectedOrder?.roleID,
                            "roleName" to roleName,
                            "saleReceivingRoleName" to roleName
                        )
                    )
                    // Applies the cart field changes inside each order summary, using the same
                    // per-cart map built above.
                    CouchbaseDBHelper8.updateOrderSummaryCartWithPartialData(
                        it,
                        hashMapBulk
                    )
                }
            }

            // Resets for the next transfer: clears both selections and fields, then
            // refreshUIForHighlight disables the employee picker and deselects the button.
            this.selectedOrder = null
            this.selectedEmp = null
            vwSelectEmp.removeTextFromTextView()
            vwSelectOrder.removeTextFromTextView()
            refreshUIForHighlight()
            QMessage.showToast(localizedString(R.string.sale_transferred))
        }
    }

    /**
     * The employee picker is enabled only when an order is chosen, and the button is selected only
     * when both an order and an employee are chosen.
     */
    private fun refreshUIForHighlight() {
        if (this.selectedOrder != null) {
            vwSelectEmp.alpha = 1.0f
            vwSelectEmp.setBackgroundColor( MPTheme.whiteColor)
            vwSelectEmp.isEnabled = true
        } else {
            vwSelectEmp.alpha = 0.5f
            vwSelectEmp.setBackgroundColor(MPTheme.lightGrayColor)
            vwSelectEmp.isEnabled = false
        }
        btnTransfer.isSelected = this.selectedEmp != null && this.selectedOrder != null
    }

    /**
     * Closes any open dropdown and drops the reference; the owner calls it when its view is torn
     * down.
     */
    fun onDestroyView() {
        if (popupMenuCategory != null) {
            if (popupMenuCategory?.isShowing == true) {
                popupMenuCategory?.dismiss()
            }
            popupMenuCategory = null
        }
    }
}
