/*
 * A single row in the product detail dialog that shows a specification key, its value and an
 * action icon, and edits that specification when the icon is tapped. For most editable types the
 * tap opens a small text or amount dialog, persists the result through CouchbaseDBHelper7, copies
 * it onto the in-memory CBItem and then calls CatalogueListener.onSpecificationUpdate. MSRP, COGS,
 * POITEM and MARGIN skip the dialog and hand straight to the listener. Layout is manual:
 * getRequiredHeight measures the children, the parent assigns this view's layoutParams, and
 * setLayoutParams then places the children using those measured sizes. updateData changes the
 * shown value and repeats that placement.
 */
package com.torsabex.quanticpos.dialogs.productdetail

import android.content.Context
import android.text.InputType
import android.widget.TextView

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper7
import com.torsabex.quanticpos.dialogs.editsmalltext.MPEditSmallTextDialogView
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.SpecificationsType
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.invisible
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.model.cbmodels.CBStock
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.catalogue.CatalogueListener
import kotlin.math.max

/**
 * item may be null, so the edit paths use safe calls on it; values is shared with the caller and
 * updateData mutates its value field.
 */
class SpecificationsItem(private val ctx: Context,
                         private val item: CBItem?,
                         private val values: MPFullProductDetailDialogView.Specifications,
                         private val listeners: CatalogueListener):
    MPBaseView(ctx) {

    /**
     * key, value and ivEditIcon are built once here and reused for every redraw; ivEditIcon is a
     * TextView that draws a glyph from MPTheme.fontIcon rather than an image.
     */
    private val key = TextView(ctx)
    private val value = TextView(ctx)
    private val ivEditIcon = TextView(ctx)

    /**
     * Building the children in init means they exist before any measuring call, but they have no
     * positions until setLayoutParams runs.
     */
    init {
        designViews()
    }

    /**
     * Styles the three children, sets their text, installs the icon's click handler and adds them
     * to this view in the order key, value, icon.
     */
    fun designViews(){
        key.setCustomTextSize(R.dimen._7ssp)
        // Title rows get the dark colour and semibold font; ordinary rows use gray and regular.
        key.setTextColor(if (values.isTItle) MPTheme.darkColor else MPTheme.colorGray2)
        key.typeface = if (values.isTItle) MPTheme.semiBoldFont else MPTheme.regularFont
        key.text = values.key

        value.setCustomTextSize(R.dimen._7ssp)
        value.setTextColor(MPTheme.colorGray2)
        value.typeface = MPTheme.regularFont

        // Money types parse the stored string as a double and format it with currency; unparseable
        // text such as "abc" falls back to 0.0. Other types append postFix, so a value "5" with
        // postFix "%" shows as "5%".
        if (values.type == SpecificationsType.COGS || values.type == SpecificationsType.MSRP) {
            value.text = getAmountWithCurrency(values.value.toDoubleOrNull() ?: 0.0)
        }
        else {
            value.text = values.value + values.postFix
        }

        ivEditIcon.setCustomTextSize(R.dimen._7ssp)
        ivEditIcon.setTextColor(MPTheme.darkColor)
        ivEditIcon.typeface = MPTheme.fontIcon

        // ADDUPC shows a plus glyph because it appends a new code; every other type shows the
        // pencil.
        if (values.type == SpecificationsType.ADDUPC){
            ivEditIcon.text = localizedString(R.string.icon_plus2)
        }else{
            ivEditIcon.text = localizedString(R.string.icon_edit_pencil)
        }

        // The handler is attached even on read-only rows, but it does nothing unless isEditable is
        // true.
        ivEditIcon.setOnClickListener {
            if (values.isEditable) {
                when (values.type) {

                    // MSRP and COGS open no dialog here; the listener receives the item and row
                    // values and handles the edit itself.
                    SpecificationsType.MSRP -> {
                        listeners.onSpecificationUpdate(item, values)
                    }

                    SpecificationsType.COGS -> {
                        listeners.onSpecificationUpdate(item, values)
                    }

                    // SKU writes the new text under the "sku" key of the item document and then
                    // onto the first stock entry, both stored and in memory. Empty text is ignored
                    // and the listener is not notified.
                    SpecificationsType.SKU -> {
                        val editObject = MPEditSmallTextDialogView.MPEditTextObject()
                        editObject.inputType = InputType.TYPE_CLASS_TEXT
                        editObject.hint = localizedString(R.string.sku)
                        editObject.title = (item?.name ?: "").formatName()
                        editObject.preFillTxt = values.value

                        MPDialogManager.showEditSmallTextDialog(editObject, object : CommonListeners {
                            override fun onItemSelect(position: Int, text: String) {
                                if (text.isNotEmpty()) {
                                    val updatedArgument = hashMapOf("sku" to text)
                                    // When item is null the document id falls back to an empty
                                    // string.
                                    CouchbaseDBHelper7.updateSelectedKeysForItemDocument(item?.itemID
                                        ?: "", updatedArgument, callingView = "dsgnVws5")

                                    // From this point the branch requires item to be non-null.
                                    val currentItem = item!!
                                    // sku is assigned before getHashMapFromObject serializes the
                                    // stock, so the map sent to updateStockKeysForItemDocument
                                    // carries the new code.
                                    currentItem.stockList.firstOrNull()?.apply {
                                        sku = text
                                        CouchbaseDBHelper7.updateStockKeysForItemDocument(currentItem.itemID,
                                            CBStock().getHashMapFromObject(this))
                                    }
                                    currentItem.sku = text
                                    currentItem.stockList.firstOrNull()?.sku = text

                                    listeners.onSpecificationUpdate(item, values)
                                }
                            }
                        })
                    }

                    // UPC follows the same steps as SKU under the "upc" key, and its dialog also
                    // allows barcode scanning.
                    SpecificationsType.UPC -> {
                        val editObject = MPEditSmallTextDialogView.MPEditTextObject()
                        editObject.inputType = InputType.TYPE_CLASS_TEXT
                        editObject.hint = localizedString(R.string.scan_or_enter_upc)
                        editObject.title = (item?.name ?: "").formatName()
                        editObject.preFillTxt = values.value
                        editObject.isBarCodeScan = true

                        MPDialogManager.showEditSmallTextDialog(editObject, object : CommonListeners {
                            override fun onItemSelect(position: Int, text: String) {
                                if (text.isNotEmpty()) {
                                    val updatedArgument = hashMapOf("upc" to text)
                                    CouchbaseDBHelper7.updateSelectedKeysForItemDocument(item?.itemID
                                        ?: "", updatedArgument, callingView = "dsgnVws1")

                                    val currentItem = item!!
                                    currentItem.stockList.firstOrNull()?.apply {
                                        upc = text
                                        CouchbaseDBHelper7.updateStockKeysForItemDocument(currentItem.itemID,
                                            CBStock().getHashMapFromObject(this))
                                    }
                                    currentItem.upc = text
                                    currentItem.stockList.firstOrNull()?.upc = text

                                    listeners.onSpecificationUpdate(item, values)
                                }
                            }
                        })
                    }

                    // ADDUPC opens an empty dialog and appends the code to upcList, creating the
                    // list first when it is null. The whole list is then written under "upcList".
                    // Duplicates are not checked, so entering an existing code stores it twice.
                    SpecificationsType.ADDUPC -> {
                        val editObject = MPEditSmallTextDialogView.MPEditTextObject()
                        editObject.inputType = InputType.TYPE_CLASS_TEXT
                        editObject.hint = localizedString(R.string.scan_or_enter_upc)
                        editObject.title = (item?.name ?: "").formatName()
                        editObject.isBarCodeScan = true

                        MPDialogManager.showEditSmallTextDialog(editObject, object : CommonListeners {
                            override fun onItemSelect(position: Int, text: String) {
                                if (text.isNotEmpty()) {
                                    if (item?.upcList != null) {
                                        item.upcList?.add(text)
                                        CouchbaseDBHelper7.updateSelectedKeysForItemDocument(item.itemID
                                            ?: "", hashMapOf("upcList" to item.upcList), callingView = "dsgnVws3")
                                    }else{
                                        item?.upcList = arrayListOf()
                                        item?.upcList?.add(text)
                                        CouchbaseDBHelper7.updateSelectedKeysForItemDocument(item?.itemID
                                            ?: "", hashMapOf("upcList" to item?.upcList), callingView = "dsgnVws4")
                                    }
                                    listeners.onSpecificationUpdate(item, values)
                                }
                            }
                        })
                    }

                    // EDITADDUPC replaces the first list entry equal to the row's current value.
                    // If no entry matches, the list is rewritten unchanged; if upcList is null
                    // nothing is written, but the listener is still notified.
                    SpecificationsType.EDITADDUPC -> {
                        val editObject = MPEditSmallTextDialogView.MPEditTextObject()
                        editObject.inputType = InputType.TYPE_CLASS_TEXT
                        editObject.hint = localizedString(R.string.scan_or_enter_upc)
                        editObject.title = (item?.name ?: "").formatName()
                        editObject.isBarCodeScan = true
                        editObject.preFillTxt = values.value

                        MPDialogManager.showEditSmallTextDialog(editObject, object : CommonListeners {
                            override fun onItemSelect(position: Int, text: String) {
                                if (text.isNotEmpty()) {
                                    if (item?.upcList != null) {
                                        val index = item.upcList?.indexOfFirst {
                                            it == values.value
                                        }
                                        if (index != null && index != -1){
                                            item.upcList!!.set(index,text)
                                        }
                                        CouchbaseDBHelper7.updateSelectedKeysForItemDocument(item.itemID
                                            ?: "", hashMapOf("upcList" to item.upcList), callingView = "dsgnVws2")
                                    }
                                    listeners.onSpecificationUpdate(item, values)
                                }
                            }
                        })
                    }

                    SpecificationsType.POITEM -> {
                        listeners.onSpecificationUpdate(item, values)
                    }

                    SpecificationsType.ITEMSIZE -> {
                        // Item size uses the decimal pad prefilled with the current value and
                        // overrides the Double callback. Only amounts above zero are saved under
                        // "itemSize"; zero or a negative amount does nothing and sends no
                        // notification.
                        MPDialogManager.showAmountEnterDialog("Size", object: AmountListener{
                            override fun onAmountEnter(amount: Double) {
                                if (amount > 0){
                                    CouchbaseDBHelper7.updateSelectedKeysForItemDocument(item?.itemID ?: "",
                                        hashMapOf("itemSize" to amount), callingView = "dsgnVws6")
                                    item?.itemSize = amount
                                    listeners.onSpecificationUpdate(item, values)
                                }
                            }

                        },
                            MPAmountPadType.NUMBERDECIMAL,
                            values.value)
                    }

                    SpecificationsType.MARGIN -> {
                        listeners.onSpecificationUpdate(item, values)
                    }

                    SpecificationsType.REORDERPOINT -> {
                        // Reorder point uses the integer pad and the Int callback. The amount is
                        // stored only on the first stock entry through
                        // updateStockKeysForItemDocument.
                        MPDialogManager.showAmountEnterDialog(localizedString(R.string.reorder_point), object:
                            AmountListener{
                            override fun onAmountEnter(amount: Int) {
                                if (amount > 0){

                                    val updatedArgument = hashMapOf("reorderPoint" to amount)
                                    // An item with no stock entries saves nothing, yet the
                                    // listener below is still called.
                                    item?.apply {
                                        stockList.firstOrNull()?.let { stock ->
                                            stock.reorderPoint = amount
                                            CouchbaseDBHelper7.updateStockKeysForItemDocument(itemID,
                                                CBStock().getHashMapFromObject(stock))
                                        }
                                    }
                                    listeners.onSpecificationUpdate(item, values)

                                }
                            }
                        },
                            MPAmountPadType.NUMBER,
                            values.value)
                    }

                    // Reorder value mirrors reorder point but sets reorderValue on the first stock
                    // entry.
                    SpecificationsType.REORDERVALUE -> {
                        MPDialogManager.showAmountEnterDialog(localizedString(R.string.reorder_value), object: AmountListener{
                            override fun onAmountEnter(amount: Int) {
                                if (amount > 0){

                                    val updatedArgument = hashMapOf("reorderValue" to amount)
                                    item?.apply {
                                        stockList.firstOrNull()?.let { stock ->
                                            stock.reorderValue = amount
                                            CouchbaseDBHelper7.updateStockKeysForItemDocument(itemID,
                                                CBStock().getHashMapFromObject(stock))
                                        }
                                    }
                                    listeners.onSpecificationUpdate(item, values)

                                }
                            }

                        },
                            MPAmountPadType.NUMBER,
                            values.value)
                    }

                    else -> {}
                }
            }

        }
        // The add order fixes the child order inside this view; positions come later from
        // setLayoutParams.
        addView(key)
        addView(value)
        addView(ivEditIcon)

        // A row that is not editable keeps its icon child but hides it through invisible().
        if (!values.isEditable) ivEditIcon.invisible()
    }

    /**
     * Sets the raw string with no currency formatting and no postFix, even for COGS or MSRP rows.
     * Value is remeasured against the row width before positions are set again.
     */
    fun updateData(changedValue: String){
        // Writing into values and not only into the TextView means a later tap prefills the edit
        // dialogs with this text, and EDITADDUPC matches against it.
        values.value = changedValue
        value.text = values.value
        // The width limit comes from this view's own layoutParams, so those must already be
        // assigned before updateData is called.
        value.measure(MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        setLayoutParams()

    }

    /**
     * Measures key and value, each against the full width with AT_MOST, and the icon at its
     * natural size. Returns the tallest plus the small internal padding: for example value 20, key
     * 24 and icon 18 give 24 plus padding. The measured sizes it leaves behind are what
     * setLayoutParams later reads, so call this first.
     */
    fun getRequiredHeight(fullWidth: Int): Int{

        val heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        val widthMeasureSpec = MeasureSpec.makeMeasureSpec(fullWidth, MeasureSpec.AT_MOST)


        value.measure(widthMeasureSpec, heightMeasureSpec)
        key.measure(widthMeasureSpec, heightMeasureSpec)
        // A spec of 0 means UNSPECIFIED mode with size 0, so the icon takes its natural size.
        ivEditIcon.measure(0, 0)

        return (max(max(value.measuredHeight, key.measuredHeight),ivEditIcon.measuredHeight) + MPUtility.kDefaultInternalSmallPadding())
    }

    /**
     * Places the children inside this view's own width and height. key sits at x 0, the icon sits
     * flush against the right edge, and value is right-aligned just left of the icon. Each child's
     * y comes from MPUtility.centerOrigin using the row height and that child's height.
     */
    fun setLayoutParams(){
        val width = layoutParams.width
        val height = layoutParams.height

        key.layoutParams = MPUtility.getConstraintLayoutParam(0,
                MPUtility.centerOrigin(height,key.measuredHeight),
                key.measuredWidth, key.measuredHeight)

        // The icon is measured again here so its size is current even when getRequiredHeight was
        // not called.
        ivEditIcon.measure(0,0)
        ivEditIcon.layoutParams = MPUtility.getConstraintLayoutParam(width - ivEditIcon.measuredWidth,
                MPUtility.centerOrigin(height,ivEditIcon.measuredHeight),
                ivEditIcon.measuredWidth, ivEditIcon.measuredHeight)

        // For width 300, value 80, icon 20 and padding 5, x is 195: value spans 195 to 275,
        // leaving a 5 gap before the icon at 280. The result is not clamped, so a value wider than
        // width minus icon and padding gets an x below zero.
        val xAxis = width - value.measuredWidth - ivEditIcon.measuredWidth - MPUtility.kDefaultInternalSmallPadding()
        value.layoutParams = MPUtility.getConstraintLayoutParam(xAxis,
            MPUtility.centerOrigin(height,value.measuredHeight),
            value.measuredWidth, value.measuredHeight)
    }
}
