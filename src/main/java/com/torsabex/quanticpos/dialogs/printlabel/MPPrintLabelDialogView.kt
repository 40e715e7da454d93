/*
 * Builds the "Print Label" dialog card and lays out its child views by hand, in one of two modes
 * chosen by isMultiple. In single mode it shows one item's image, name, UPC, price and quantity in
 * hand. In multiple mode it shows a search field: typing or tapping Search queries the item
 * database, a popup lists the matches, and each chosen item becomes a checked row.
 * initializeAllView creates and adds every view once; setFrameOfActivityView computes pixel
 * positions from this card's layoutParams, and addItem runs it again to fit each new row. Both
 * modes share the print-quantity stepper, which keeps currentQuantity and its label in step.
 */
package com.torsabex.quanticpos.dialogs.printlabel

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.ListPopupWindow
import androidx.cardview.widget.CardView
import com.bumptech.glide.Glide
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonadapters.AdapterPopup
import com.torsabex.quanticpos.commonui.MPCheckMarkView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonEditText
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper5
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper6
import com.torsabex.quanticpos.dialogs.customer.addcustomeraddress.AddressListener
import com.torsabex.quanticpos.helpers.MPDocumentAppType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.textChangesFlow
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.utils.MPTheme
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Only isMultiple == true selects multiple mode; both false and null give the single-item layout,
 * because every check compares with true. In multiple mode, item is not needed for any view,
 * though incrementQty still compares against its UPC.
 */
class MPPrintLabelDialogView(
    private val ctx: Context,
    private val item: CBItem?,
    private var isMultiple: Boolean?=false,
    private val listenersTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener,

) : CardView(
    ctx
), AddressListener {

    /**
     * This is the print count. It starts at 0 and is shown in tvAdjustStockQty. The plus and minus
     * buttons write it and the label together, so the two stay equal after any click.
     */
    var currentQuantity = 0

    private lateinit var vwTopBar: MPCommonDialogTopBar

    /**
     * This holds the search-flow collection started by initSearch, so it can be cancelled on
     * detach. It stays null in single mode.
     */
    private var disposable: Job?=null

    lateinit var scrollView: ScrollView
    lateinit var tvTitle: TextView
    private lateinit var tvImage: ImageView
    private lateinit var tvImageCard: CardView
    private lateinit var tvImageLay: MPBaseView

    /**
     * This scope runs on the main dispatcher, so the search query, the filtering and the popup
     * display in initSearch all run on the UI thread. It is cancelled in onDetachedFromWindow and
     * cannot launch new work after that.
     */
    private val dialogScope = CoroutineScope(Dispatchers.Main + Job())

    private lateinit var line1: View
    private lateinit var line2: View
    private lateinit var line3: View
    private lateinit var line4: View
    private lateinit var line6: View

    lateinit var contentView: MPBaseView



    /**
     * Holds a plain TextView showing the UPC in single mode, or an MPCommonEditText search field
     * in multiple mode. Casts to EditText or MPCommonEditText are only valid in multiple mode. The
     * cast to TextView works in both modes.
     */
    private lateinit var tvItemName: Any
    private lateinit var ivDropDownIcon: TextView
    private lateinit var tvSelectItems: TextView
    private lateinit var tvSearchBtn: TextView

    private lateinit var tvAdjustStockQty: TextView
    private lateinit var tvAdjustStock: TextView

    private lateinit var ivPositiveIcon: TextView
    private lateinit var ivNegativeIcon: TextView

    private lateinit var tvPricePrice: TextView
    private lateinit var tvPrice: TextView

    private lateinit var tvTQty: TextView
    private lateinit var tvTotalQty: TextView



    private lateinit var vAdjustSeperator1: View
    private lateinit var vAdjustSeperator2: View

    /**
     * There is at most one results popup at a time. showSearchItemDropDown dismisses the previous
     * one before building a replacement.
     */
    private var popupMenuSuperCat: ListPopupWindow? = null
    /**
     * These are the items chosen in multiple mode. addItem checks this list to refuse duplicates.
     */
    private var selectedItems = ArrayList<CBItem>()
    /**
     * Holds the latest search results after filtering. Its indices match the rows of the popup,
     * because both are built in the same loop.
     */
    private var searchedItems = ArrayList<CBItem>()
    /**
     * Pairs each selected item with its checkmark row, in insertion order. setFrameOfActivityView
     * stacks the rows top to bottom in this order.
     */
    var selectedItemsViews =ArrayList<Pair<CBItem,MPCheckMarkView>>()

    /**
     * This is the root child of the card. It holds the top bar and, below it, the scroll view that
     * wraps contentView.
     */
    private val contentViewMain = MPBaseView(ctx)

    init {
        initializeAllView()
    }
    /**
     * Cancels the search collection and the whole dialog scope once the view leaves the window, so
     * no debounced query fires afterwards. Any CancellationException thrown during cancellation is
     * swallowed.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        try {
            disposable?.cancel()
            disposable=null
            dialogScope.cancel()
        }
        catch (e:CancellationException){

        }
    }

    /**
     * Creates every child view, applies fonts and colours, and attaches click listeners. Views
     * that belong to only one mode are added to contentView, or even created, only in that mode.
     * The lateinit fields tvPrice, tvPricePrice, tvTotalQty, tvTQty, line4 and line6 exist only in
     * single mode. setFrameOfActivityView reads them only under the same isMultiple != true check.
     */
    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, listenersTopBar)
        contentViewMain.addView(vwTopBar)


        contentView = MPBaseView(ctx).apply {
            setPadding(0, MPUtility.kDefaultMediumPadding(), 0, MPUtility.kDefaultMediumPadding())
        }

        tvImageCard = CardView(ctx)
        tvImageLay = MPBaseView(ctx)
        tvImageLay.setBackgroundColor(MPTheme.lightBlueColor)
        tvImage = ImageView(ctx)
        tvImageCard.radius = customSizeDimens(R.dimen._2sdp)
        tvImageCard.useCompatPadding = true
        tvImageLay.addView(tvImage)
        tvImageCard.addView(tvImageLay)

        tvTitle = TextView(ctx).apply {
            text = item?.name
            setCustomTextSize(this, R.dimen._10ssp)
            typeface = MPTheme.boldFont
            setTextColor(MPTheme.blackColor2)
        }

        // In single mode the item image is loaded with Glide, and the image card and title are
        // shown. In multiple mode neither is added.
        if (isMultiple!=true) {
        Glide.with(ctx).load(item?.image).into(tvImage)
        contentView.addView(tvImageCard)
        contentView.addView(tvTitle)
        }




        tvSelectItems = TextView(ctx)
        ivDropDownIcon = TextView(ctx)
        tvSearchBtn = TextView(ctx)

        line1 = View(ctx)
        line2 = View(ctx)
        // The caption over the second row is "Select Items" above the search field in multiple
        // mode, or "UPC" above the item's code in single mode.
        tvSelectItems.text =if (isMultiple==true)"Select Items" else "UPC"
        setCustomTextSize(tvSelectItems, R.dimen._7ssp)
        tvSelectItems.typeface = MPTheme.mediumFont
        tvSelectItems.setTextColor(MPTheme.grayColor)


        tvSearchBtn.text = localizedString(R.string.search)
        tvSearchBtn.gravity= Gravity.CENTER
        setCustomTextSize(tvSearchBtn, R.dimen._7ssp)
        tvSearchBtn.typeface = MPTheme.mediumFont
        tvSearchBtn.setTextColor(MPTheme.whiteColor)

        tvSearchBtn.setPadding(0, customSizeDimens(R.dimen._7sdp).toInt(), 0, customSizeDimens(R.dimen._7sdp).toInt())

        addCornerRadius(tvSearchBtn, MPTheme.primaryColor, customSizeDimens(R.dimen._2sdp))

        // Runs the same query as the debounced text flow in initSearch, but immediately on tap,
        // without waiting for typing to pause. The results are cleared first, so an empty field
        // leaves no stale matches for the popup's click handler.
        tvSearchBtn.setOnClickListener {
            searchedItems.clear()
            if ((tvItemName as EditText).text.isNullOrEmpty()) {
                return@setOnClickListener
            }
            searchedItems =
                CouchbaseDBHelper5.getAllItems((tvItemName as EditText).text.toString(), "")

            // Drops items whose itemType is 7 and items whose hideFor contains the POS raw value.
            // A null hideFor keeps the item, because only an explicit true from contains excludes
            // it.
            searchedItems = ArrayList(searchedItems.filter {
                it.itemType != 7 && it.hideFor?.contains(
                    MPDocumentAppType.POS.rawValue
                ) != true
            })
            // Only items with a non-blank UPC are kept, and each kept item adds one display line
            // at the same index. For example, 5 matches of which 2 lack a UPC give 3 popup rows,
            // and searchedItems is replaced with those same 3 items. The popup then opens even if
            // nothing is left.
            if (searchedItems.isNotEmpty()) {
                val nameList = ArrayList<String>()
                val searchedItemsTemp = ArrayList<CBItem>()
                searchedItems.forEach {
                    if (it.upc?.trim().orEmpty().isNotEmpty()) {
                        searchedItemsTemp.add(it)
                        nameList.add(
                            formatName(it.name) + " ( " + "${it.price?.getAmountWithCurrency()} )\n${it.upc}"
                        )
                    }
                }
                searchedItems.clear()
                searchedItems.addAll(searchedItemsTemp)
                showSearchItemDropDown(nameList.toTypedArray())
            }
        }

        // In multiple mode the Search button and an editable search field are added, and
        // initSearch starts listening to the field. tvItemName must be assigned before initSearch,
        // because the flow body reads it.
        if (isMultiple==true) {
            contentView.addView(tvSearchBtn)
            tvItemName = MPCommonEditText(ctx)
            (tvItemName as EditText).hint = "Search"
            setCustomTextSize(tvItemName as MPCommonEditText, R.dimen._7ssp)
            (tvItemName as EditText).typeface = MPTheme.semiBoldFont
            (tvItemName as EditText).setTextColor(MPTheme.blackColor2)
            (tvItemName as EditText).background = null
            initSearch(tvItemName as MPCommonEditText)
        }
        else{
            // In single mode the second row is a read-only text view showing the item's UPC.
            tvItemName= TextView(ctx)
            (tvItemName as TextView).text = item?.upc
            setCustomTextSize(tvItemName as TextView, R.dimen._9ssp)
            (tvItemName as TextView).typeface = MPTheme.semiBoldFont
            (tvItemName as TextView).setTextColor(MPTheme.blackColor2)

        }
        ivDropDownIcon.text = localizedString(R.string.icon_dropdown)
        setCustomTextSize(ivDropDownIcon, R.dimen._9ssp)
        ivDropDownIcon.typeface = MPTheme.fontIcon
        ivDropDownIcon.setTextColor(MPTheme.grayColor)


        line1.setBackgroundColor(MPTheme.lightGrayColor)
        line2.setBackgroundColor(MPTheme.blackColor2)

        contentView.addView(tvSelectItems)
        // This view is added after tvSelectItems and before the lines. In multiple mode the
        // dropdown icon and the gray line1 are added as well.
        contentView.addView(tvItemName as TextView)
        if (isMultiple==true)
        contentView.addView(ivDropDownIcon)


        if (isMultiple==true)
            contentView.addView(line1)
        contentView.addView(line2)
        // Only single mode gets the Price row and the Quantity in Hand row, each with a gray
        // divider below it.
        if (isMultiple!=true) {
            tvPrice = TextView(ctx)
            tvPricePrice = TextView(ctx)
            line4 = View(ctx)
            tvPrice.text = "Price"
            setCustomTextSize(tvPrice, R.dimen._7ssp)
            tvPrice.typeface = MPTheme.mediumFont
            tvPrice.setTextColor(MPTheme.grayColor)
            tvPricePrice.text = item?.price?.getAmountWithCurrency()
            setCustomTextSize(tvPricePrice, R.dimen._6ssp)
            tvPricePrice.typeface = MPTheme.semiBoldFont
            tvPricePrice.setTextColor(
                MPTheme.blackColor2
            )

            line4.setBackgroundColor(MPTheme.lightGrayColor)

            contentView.addView(tvPrice)
            contentView.addView(tvPricePrice)
            contentView.addView(line4)

//--------------------------------TOTAL QTY ----------------------------
            tvTotalQty = TextView(ctx)
            tvTQty = TextView(ctx)
            line6 = View(ctx)
            tvTotalQty.text = "QTY in Hand"
            setCustomTextSize(tvTotalQty, R.dimen._7ssp)
            tvTotalQty.typeface = MPTheme.mediumFont
            tvTotalQty.setTextColor(MPTheme.grayColor)
            tvTQty.text=item?.qtyInHand.fromAnyToInt().toString()
            setCustomTextSize(tvTQty, R.dimen._6ssp)
            tvTQty.typeface = MPTheme.semiBoldFont
            tvTQty.setTextColor(
                MPTheme.blackColor2
            )

            line6.setBackgroundColor(MPTheme.lightGrayColor)

            contentView.addView(tvTotalQty)
            contentView.addView(tvTQty)
            contentView.addView(line6)
        }
        tvAdjustStock = TextView(ctx)
        tvAdjustStockQty = TextView(ctx)

        ivPositiveIcon = TextView(ctx)
        ivNegativeIcon = TextView(ctx)

        vAdjustSeperator1 = View(ctx)
        vAdjustSeperator2 = View(ctx)

        line3 = View(ctx)

        tvAdjustStock.text = "Print QTY"
        setCustomTextSize(tvAdjustStock, R.dimen._7ssp)
        tvAdjustStock.typeface = MPTheme.mediumFont
        tvAdjustStock.setTextColor(MPTheme.grayColor)

        tvAdjustStockQty.text = currentQuantity.toString()
        setCustomTextSize(tvAdjustStockQty, R.dimen._8ssp)
        tvAdjustStockQty.typeface = MPTheme.mediumFont
        tvAdjustStockQty.setTextColor(MPTheme.highlightColor)
        tvAdjustStockQty.gravity = Gravity.CENTER

        ivPositiveIcon.text = localizedString(R.string.icon_add)
        setCustomTextSize(ivPositiveIcon, R.dimen._8ssp)
        ivPositiveIcon.typeface = MPTheme.fontIcon
        ivPositiveIcon.setTextColor(MPTheme.highlightColor)

        // Adds one to the print count shown in the label.
        ivPositiveIcon.setOnClickListener {
            // In multiple mode the plus button stops at 10 and shows a toast instead of stepping.
            // Single mode has no upper limit here.
            if (isMultiple==true && currentQuantity==10){
                QMessage.showToast("Quantity can't be more than 10")
                return@setOnClickListener
            }
            // The new value comes from the label text, not from currentQuantity. If the text does
            // not convert, 1 is assumed, so a single tap gives 2. From the initial "0", a tap
            // gives 1.
            currentQuantity = (tvAdjustStockQty.text.toString().fromAnyToInt() ?: 1) + 1
            tvAdjustStockQty.text = currentQuantity.toString()
        }

        ivNegativeIcon.text = localizedString(R.string.icon_minus)
        setCustomTextSize(ivNegativeIcon, R.dimen._8ssp)
        ivNegativeIcon.typeface = MPTheme.fontIcon
        ivNegativeIcon.setTextColor(MPTheme.highlightColor)

        ivNegativeIcon.setOnClickListener {
            // Subtracts one, but refuses any result below 1. From the initial 0, or from 1, a tap
            // on minus does nothing, so once the count is positive it stays at least 1.
            val quantity = (tvAdjustStockQty.text.toString().fromAnyToInt() ?: 1) - 1
            if (quantity < 1) return@setOnClickListener
            currentQuantity = quantity
            tvAdjustStockQty.text = currentQuantity.toString()
        }
        vAdjustSeperator1.setBackgroundColor(MPTheme.lightGrayColor)
        vAdjustSeperator2.setBackgroundColor(MPTheme.lightGrayColor)

        line3.setBackgroundColor(MPTheme.lightGrayColor)

        contentView.addView(tvAdjustStock)
        contentView.addView(tvAdjustStockQty)
        contentView.addView(ivPositiveIcon)
        contentView.addView(ivNegativeIcon)
        contentView.addView(vAdjustSeperator1)
        contentView.addView(vAdjustSeperator2)

        contentView.addView(line3)


        // The scroll view fills its viewport, so short content still takes the full height under
        // the top bar.
        scrollView = ScrollView(ctx)

        scrollView.addView(contentView)

        scrollView.isFillViewport = true
        contentViewMain.addView(scrollView)
        addView(contentViewMain)
        // Styling runs last, after every view exists. It also resets contentView's padding,
        // replacing the padding set when contentView was created.
        designActivityView()
    }

    /**
     * Collects text changes from the search field for as long as dialogScope is alive. Each pause
     * of 300 ms in typing runs one database query. For example, typing "abc" quickly triggers a
     * single query for "abc" rather than three.
     */
    private fun initSearch(etText: MPCommonEditText) {
        val weakReference = WeakReference(this@MPPrintLabelDialogView)
        weakReference.get()?.let {
            disposable= etText.textChangesFlow()
                .debounce(300)
                .onEach {
                    // The previous results are cleared first. If the field is now empty the body
                    // returns without dismissing an open popup. That popup's rows then point past
                    // the empty list, so the bounds check in its click handler ignores taps.
                    searchedItems.clear()
                    if ((tvItemName as EditText).text.isNullOrEmpty()) {
                        return@onEach
                    }
                    searchedItems =
                        CouchbaseDBHelper5.getAllItems((tvItemName as EditText).text.toString(), "")

                    searchedItems = ArrayList(searchedItems.filter {
                        it.itemType != 7 && it.hideFor?.contains(
                            MPDocumentAppType.POS.rawValue
                        ) != true
                    })
                    if (searchedItems.isNotEmpty()) {
                        val nameList = ArrayList<String>()
                        val searchedItemsTemp = ArrayList<CBItem>()
                        searchedItems.forEach {
                            if (it.upc?.trim().orEmpty().isNotEmpty()) {
                                searchedItemsTemp.add(it)
                                nameList.add(
                                    formatName(it.name) + " ( " + "${it.price?.getAmountWithCurrency()} )\n${it.upc}"
                                )
                            }
                        }
                        searchedItems.clear()
                        searchedItems.addAll(searchedItemsTemp)
                        showSearchItemDropDown(nameList.toTypedArray())
                    }
                }
                .launchIn(dialogScope)
        }

    }

    /**
     * Replaces any open results popup with a new one listing nameList, anchored under line2 and as
     * wide as line2 was last measured. A tap on row N adds searchedItems[N], which relies on both
     * lists being built together.
     */
    private fun showSearchItemDropDown(nameList: Array<String>) {
        if (popupMenuSuperCat?.isShowing == true) {
            popupMenuSuperCat?.dismiss()
        }
        popupMenuSuperCat = ListPopupWindow(ctx)
        val listAdapter = AdapterPopup(nameList)
        popupMenuSuperCat?.setAdapter(
            listAdapter
        )
        popupMenuSuperCat?.anchorView = line2

        popupMenuSuperCat?.verticalOffset = -4
        popupMenuSuperCat?.width = line2.measuredWidth
        popupMenuSuperCat?.setDropDownGravity(Gravity.START)
        popupMenuSuperCat?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        // The bounds check guards against searchedItems having been cleared or shrunk after the
        // popup was built.
        popupMenuSuperCat?.setOnItemClickListener { _, _, position, _ ->
            if (position < searchedItems.size) {
                addItem(searchedItems[position])
                popupMenuSuperCat?.dismiss()
            }
        }
        popupMenuSuperCat?.show()
    }
    /**
     * Adds a checked row for an item that is not yet selected, then clears the search field and
     * lays out the dialog again so the new row gets a position. The clear casts tvItemName to
     * MPCommonEditText, so this only works in multiple mode.
     */
    fun addItem( item: CBItem) {

        // Duplicates are detected with List.contains, meaning by CBItem equality. Adding the same
        // item twice changes nothing.
        if (!selectedItems.contains(item)) {
            selectedItems.add(item)
            val selectedItem=getSelectedItemCheckbox(item)
            selectedItemsViews.add(Pair(item,selectedItem))

            contentView.addView(selectedItem)

            (tvItemName as MPCommonEditText).text?.clear()
                // The layout must run again here, because the new checkmark row shifts line1 and
                // the print-quantity stepper further down.
                setFrameOfActivityView()
        }
    }
    /**
     * Looks up items by UPC at the current location and adds only the first match. An empty result
     * does nothing.
     */
    fun addItem(upc: String) {
        CouchbaseDBHelper6.getItemWithUPCCode(upc,MPLocationManager.locationID).let{
            if(it.isNotEmpty()) {
                addItem(it.first())
            }
        }
    }
    /**
     * If the given code equals this dialog's item UPC, matched case-sensitively, the plus button
     * is clicked programmatically. It therefore follows the same rules, including the limit of 10
     * in multiple mode. A null item never matches.
     */
    fun incrementQty(incrementItm: String) {
     if (item?.upc.equals(incrementItm,false))
         ivPositiveIcon.performClick()

    }

    /**
     * Builds the checked row for a selected item. Its text uses the same name, price and UPC
     * format as the popup lines.
     */
    private fun getSelectedItemCheckbox(item: CBItem): MPCheckMarkView {
        return MPCheckMarkView(ctx).apply {
            setCheckmarkText(formatName(item.name) + " ( " + "${item.price?.getAmountWithCurrency()} )\n${item.upc}" )
            setCheckmarkState(true)
            setCheckBoxSize(R.dimen._11ssp)
            setTextSize(R.dimen._8ssp)
        }
    }

    /**
     * Sets the top bar's title, button text and printer icon, and gives the outer card its white
     * background, corner radius and elevation. The card is made focusable in touch mode as well.
     */
    private fun designActivityView() {
        vwTopBar.setTitleWithRightIconBtnForHeader(
            localizedString(R.string.print_label),
            localizedString(R.string.print),
            localizedString(R.string.icon_printer))

        contentView.setPadding(0, 0, 0, MPUtility.kDefaultInternalMediumPadding())
        isFocusable = true
        isFocusableInTouchMode = true
        scrollView.isFillViewport = true

        setCardBackgroundColor(MPTheme.whiteColor)
        radius = MPUtility.dialogCornerRadius
        useCompatPadding = true
        cardElevation = 3f
    }

    /**
     * Places every child with explicit layout params computed from this card's own
     * layoutParams.width and height. The host must therefore have set concrete pixel sizes first.
     * A missing layoutParams fails, and MATCH_PARENT (-1) would give a negative parentWidth. All y
     * values accumulate downward in rightRowHeight.
     */
    fun setFrameOfActivityView() {
        val thisWidth = layoutParams.width
        val thisHeight = layoutParams.height

        val kLRXPadding = customSizeDimens(R.dimen._15sdp).toInt()


        // The content is inset by 15sdp on the left (kLRXPadding), and parentWidth removes 30sdp
        // in total, which leaves an equal 15sdp margin on the right.
        val parentWidth = (layoutParams.width - customSizeDimens(R.dimen._30sdp)).toInt()

        val lineViewHeight = customSizeDimens(R.dimen._1sdp).toInt() / 2


        val leftRowHeight = customSizeDimens(R.dimen._25sdp).toInt()
        val leftRowHeightFirst = customSizeDimens(R.dimen._5sdp).toInt()
        // In single mode the fields take the right 55% and start at 45%, leaving the left part for
        // the image. For example, parentWidth 1000 gives leftX 450 and leftWidth 550. In multiple
        // mode the fields span the full width from x 0.
        val leftWidth = if (isMultiple!=true)(parentWidth.toDouble() * 0.55).toInt() else parentWidth

        val leftX = if (isMultiple!=true) (parentWidth.toDouble() * 0.45).toInt() else 0
        var secondRowHeight : Int =0
        var itemNameRowHeight:Int =0


        contentView.layoutParams = MPUtility.getFrameLayoutParam(
            0,
            0,
            thisWidth,
            thisHeight - vwTopBar.requiredHeight
        )

        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            0,
            thisWidth,
            vwTopBar.requiredHeight
        )
        vwTopBar.setFrameOfView()
        scrollView.layoutParams = MPUtility.getConstraintLayoutParam( 0 , vwTopBar.requiredHeight, thisWidth)
        contentView.layoutParams =MPUtility.getFrameLayoutParam( kLRXPadding, 0, parentWidth)
        // The caption row starts 5sdp from the top in multiple mode. In single mode it starts one
        // row height down, below the title, which sits in the first row.
        if (isMultiple==true) {
            secondRowHeight = leftRowHeightFirst
        }
        else{
        tvTitle.measure(0, 0)
        tvTitle.setLayoutParams(MPUtility.getConstraintLayoutParam(leftX,MPUtility.centerOrigin(leftRowHeight,tvTitle.measuredHeight)))
            secondRowHeight = leftRowHeight
        }
        secondRowHeight += 0
        tvSelectItems.measure(0, 0)
        tvSelectItems.setLayoutParams(MPUtility.getConstraintLayoutParam(leftX, secondRowHeight))

            // The second row begins below the caption, at the caption's measured height plus a
            // 5sdp gap.
            itemNameRowHeight =
            secondRowHeight + (tvSelectItems.measuredHeight + customSizeDimens(R.dimen._5sdp).toInt())
        var rightRowHeight: Int
        val editTextLineHeight :Int
        val line2Width: Int
        // In multiple mode, 60sdp at the right end of the row is reserved for the Search button.
        // The text field gets what is left minus the dropdown icon, the icon sits just left of the
        // reserved area, and line2 stops at that area.
        if (isMultiple==true){
            val buttonWidth = customSizeDimens(R.dimen._60sdp).toInt()
            val searchButtonWidth =customSizeDimens(R.dimen._50sdp).toInt()
            editTextLineHeight = itemNameRowHeight
            line2Width = leftWidth - buttonWidth

            ivDropDownIcon.measure(0,0)
            (tvItemName as EditText).measure(0,0)
            (tvItemName as EditText).setLayoutParams(MPUtility.getConstraintLayoutParam(leftX, itemNameRowHeight, leftWidth - (ivDropDownIcon.measuredWidth + buttonWidth)))

            ivDropDownIcon.setLayoutParams(MPUtility.getConstraintLayoutParam(leftWidth - (ivDropDownIcon.measuredWidth + buttonWidth), editTextLineHeight))

            // The button is 50sdp wide and right-aligned inside the 60sdp reservation, leaving a
            // 10sdp gap before the icon.
            tvSearchBtn.setLayoutParams(MPUtility.getConstraintLayoutParam(leftWidth - searchButtonWidth, editTextLineHeight, searchButtonWidth))

            rightRowHeight =
                itemNameRowHeight + (tvItemName as EditText).measuredHeight + customSizeDimens(R.dimen._5sdp).toInt()

        }else {

            (tvItemName as TextView).measure(0, 0)

            (tvItemName as TextView).setLayoutParams(
                MPUtility.getConstraintLayoutParam(
                    leftX,
                    itemNameRowHeight
                )
            )
            ivDropDownIcon.measure(0, 0)
            ivDropDownIcon.setLayoutParams(
                MPUtility.getConstraintLayoutParam(
                    leftWidth - (ivDropDownIcon.measuredWidth),
                    itemNameRowHeight
                )
            )

            rightRowHeight =
                itemNameRowHeight + ((tvItemName as TextView).measuredHeight + customSizeDimens(R.dimen._5sdp).toInt())
            line2Width = leftWidth
        }
        // line2 is the underline below the UPC or search row, and it is also the popup's anchor.
        // Everything after it starts one line thickness lower.
        line2.measure(0, 0)
        line2.setLayoutParams(
            MPUtility.getConstraintLayoutParam(
                leftX,
                rightRowHeight,
               line2Width,
                lineViewHeight
            )
        )
        rightRowHeight += lineViewHeight
        // In single mode the Price and Quantity in Hand rows each take leftRowHeight. The caption
        // is at leftX, the value is right-aligned to leftX + leftWidth, and each row has a divider
        // below it.
        if (isMultiple!=true){
            tvPrice.measure(0, 0)
            tvPrice.setLayoutParams(MPUtility.getConstraintLayoutParam(leftX,rightRowHeight+MPUtility.centerOrigin(leftRowHeight,tvPrice.measuredHeight)))

            tvPricePrice.measure(0, 0)
            tvPricePrice.setLayoutParams(MPUtility.getConstraintLayoutParam(leftWidth - tvPricePrice.measuredWidth+leftX,rightRowHeight+MPUtility.centerOrigin(leftRowHeight,tvPricePrice.measuredHeight)))

            rightRowHeight += leftRowHeight

            line4.measure(0, 0)
            line4.setLayoutParams(
                MPUtility.getConstraintLayoutParam(
                    leftX,
                    rightRowHeight,
                    leftWidth,
                    lineViewHeight
                )
            )
            rightRowHeight += lineViewHeight

        tvTotalQty.measure(0, 0)
            tvTotalQty.setLayoutParams(MPUtility.getConstraintLayoutParam(leftX,rightRowHeight+MPUtility.centerOrigin(leftRowHeight,tvTotalQty.measuredHeight)))

            tvTQty.measure(0, 0)
            tvTQty.setLayoutParams(MPUtility.getConstraintLayoutParam(leftWidth - tvTQty.measuredWidth+leftX,rightRowHeight+MPUtility.centerOrigin(leftRowHeight,tvTQty.measuredHeight)))

            rightRowHeight += leftRowHeight

        line6.measure(0, 0)
        line6.setLayoutParams(
            MPUtility.getConstraintLayoutParam(
                leftX,
                rightRowHeight,
                leftWidth,
                lineViewHeight
            )
        )
    }
    else{
        // In multiple mode the selected rows start 5sdp below line2. line1 closes the list, or
        // sits directly under line2 when nothing is selected.
        rightRowHeight = rightRowHeight+leftRowHeightFirst
        if (selectedItemsViews.isNotEmpty()) {
                    // Each checkmark row takes the full width at its measured height, with a 5sdp
                    // gap after it. For example, two rows 40px tall with 5sdp = 10px advance
                    // rightRowHeight by 100.
                    for (i in 0 until selectedItemsViews.size) {
                        selectedItemsViews[i].second.measure(0,0)
                        val imgView:MPCheckMarkView = selectedItemsViews[i].second
                        imgView.setLayoutParams(
                            MPUtility.getConstraintLayoutParam(
                                leftX,
                                rightRowHeight, leftWidth,imgView.measuredHeight
                            )
                        )
                        imgView.setFrameOfView()
                        rightRowHeight +=
                            (imgView.measuredHeight + customSizeDimens(R.dimen._5sdp).toInt())
                    }

        }
        line1.measure(0,0)
        line1.setLayoutParams(MPUtility.getConstraintLayoutParam(leftX,rightRowHeight,leftWidth,lineViewHeight))
        }
rightRowHeight+=lineViewHeight
        tvAdjustStock.measure(0,0)
        tvAdjustStock.setLayoutParams(MPUtility.getConstraintLayoutParam(leftX,rightRowHeight+(MPUtility.centerOrigin(leftRowHeight,tvAdjustStock.measuredHeight))))
        // The quantity stepper is laid out right to left; availableRWidth is the width used so far from the right edge
        var availableRWidth =leftRowHeightFirst

        // For example, with 5sdp = 10px and a plus icon 30px wide, plus lands at leftX + leftWidth
        // - 40, and availableRWidth grows to 50. Each next piece is placed left of everything
        // already used, with 5sdp between them.
        ivPositiveIcon.measure(0,0)
        ivPositiveIcon.setLayoutParams(MPUtility.getConstraintLayoutParam(leftX+(leftWidth-(ivPositiveIcon.measuredWidth + availableRWidth)),rightRowHeight+(MPUtility.centerOrigin(leftRowHeight,ivPositiveIcon.measuredHeight))))
        availableRWidth += ivPositiveIcon.measuredWidth + leftRowHeightFirst


        vAdjustSeperator1.measure(0,0)
        vAdjustSeperator1.setLayoutParams(MPUtility.getConstraintLayoutParam(leftX+(leftWidth-(lineViewHeight + availableRWidth)),rightRowHeight,lineViewHeight,leftRowHeight))

        availableRWidth += lineViewHeight+ leftRowHeightFirst

        tvAdjustStockQty.measure(0,0)
        // The count label gets a fixed 15sdp width with centred text, so changing from 9 to 10
        // does not move the minus button.
        val quantityWidth =customSizeDimens(R.dimen._15sdp).toInt()
        tvAdjustStockQty.setLayoutParams(MPUtility.getConstraintLayoutParam(leftX+(leftWidth-(quantityWidth + availableRWidth)), rightRowHeight+MPUtility.centerOrigin(leftRowHeight,tvAdjustStockQty.measuredHeight),quantityWidth))
        availableRWidth += quantityWidth + leftRowHeightFirst


        vAdjustSeperator2.measure(0,0)
        vAdjustSeperator2.setLayoutParams(MPUtility.getConstraintLayoutParam(leftX+(leftWidth-(lineViewHeight + availableRWidth)), rightRowHeight,lineViewHeight, leftRowHeight))

        availableRWidth += lineViewHeight+ leftRowHeightFirst

        ivNegativeIcon.measure(0,0)
        ivNegativeIcon.setLayoutParams(MPUtility.getConstraintLayoutParam(leftX+(leftWidth-(ivNegativeIcon.measuredWidth + availableRWidth)),rightRowHeight+(MPUtility.centerOrigin(leftRowHeight,ivNegativeIcon.measuredHeight))))
       // Advancing by one row height closes the stepper row. line3 is drawn below it, and
       // rightRowHeight then equals the full height of the right-hand column.
       rightRowHeight += leftRowHeight

       line3.measure(0,0)
        line3.setLayoutParams(MPUtility.getConstraintLayoutParam(leftX,rightRowHeight,leftWidth,lineViewHeight))
rightRowHeight+=lineViewHeight
        // In single mode the image card spans from 5sdp down to the column's total height. It
        // fills the left 45% minus a 10sdp gap before the fields. For example, with leftX 450 and
        // 10sdp = 20px, the card is 430px wide.
        if (isMultiple!=true) {
            tvImageCard.measure(0, 0)
            tvImageCard.layoutParams = MPUtility.getConstraintLayoutParam(
                0,
                customSizeDimens(R.dimen._5sdp).toInt(),
                leftX - customSizeDimens(R.dimen._10sdp).toInt(),
                rightRowHeight
            )
            tvImageLay.measure(0, 0)
            // Passing -1 for width and height makes the inner layout and the image fill the card.
            // This relies on -1 being the platform's MATCH_PARENT value.
            tvImageLay.setLayoutParams(MPUtility.getFrameLayoutParam(0, 0, -1, -1))

            tvImage.measure(0, 0)
            tvImage.setLayoutParams(MPUtility.getConstraintLayoutParam(0, 0, -1, -1))
        }
    }

}
