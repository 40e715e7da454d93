/*
 * Builds a card-style dialog for adjusting one item's stock. It shows the quantity in hand, add
 * and deduct controls with a reason checklist, the resulting total, COGS and sales price, switches
 * for tracking inventory and allowing negative inventory, and an optional case-breaking section.
 * Every user action writes into one MPItnventoryDM change model. refreshDataForScreen recomputes
 * the shown quantities from that model and from inventory records, and setFrameOfActivityView
 * places every child by hand, so it must run again after any change to visibility or content. On
 * save, clicktoSave copies the non-null changes onto the item, validates them and hands the model
 * to the constructor's callback.
 */
package com.torsabex.quanticpos.dialogs.updatestock

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseScreen
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.commonui.MPCheckMarkView
import com.torsabex.quanticpos.commonui.MPCheckMarkViewListner
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPSwitchCommon
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper6
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper9
import com.torsabex.quanticpos.dialogs.customer.addcustomeraddress.AddressListener
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.getGreaterThanZero
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.cbmodels.CBInventory
import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.utils.MPTheme
import java.util.ArrayList

/**
 * The class acts as listener for three sources. It receives amount-pad results through
 * onAmountEnter, actions from the case item list through the clickTo overrides, and taps on each
 * reason checkmark through clickToCheckMarkView. Each MPCheckMarkView and MPCaseItemListView is
 * created with this instance as its listener, so their events come back here.
 */
class MPUpdateStockDialogView : CardView,AddressListener,AmountListener,MPCaseItemListViewDelegate,MPCheckMarkViewListner {

    /**
     * The scroll view wraps contentView, and contentView holds every row below the top bar. Rows
     * are placed through explicit layoutParams in setFrameOfActivityView, not by a layout pass of
     * their own.
     */
    lateinit var scrollView: ScrollView
    lateinit var contentView: MPBaseView

    private lateinit var vwTopBar:MPCommonDialogTopBar
    private lateinit var tvQtyinHand:TextView
    /**
     * Its text is parsed back with toInt by the text watcher and the minus button, so it must hold
     * an integer string. refreshDataForScreen writes displayQty.toInt() into it to keep that true.
     */
    private lateinit var tvQtyInHandValue:TextView

    private lateinit var tvAdjustStockLabel:TextView
    /**
     * This editable field holds the adjust amount as a positive count in both add and deduct
     * modes. The sign of the change comes from isStock, not from the text.
     */
    private lateinit var tvAdjustStockQty:EditText

    private lateinit var tvAddStockButton:TextView
    private lateinit var tvDeductButton:TextView

    /**
     * Shows the resulting total. The text watcher sets it to the quantity in hand plus or minus
     * the adjust amount, and refreshDataForScreen overwrites it from changesModel.qtyInHand when
     * that value is set.
     */
    private lateinit var tvAdjustQtyValue:TextView
    private lateinit var tvTotalQtyLabel:TextView

    private lateinit var line1:View
    private lateinit var line2: View
    private lateinit var line3:View

    private lateinit var tvCurrentPrice:TextView
    private lateinit var tvCOGSPrice:TextView
    private lateinit var tvCOGS:TextView
    private lateinit var tvCOGSLine:View

    private lateinit var tvSalesPrice: TextView
    private lateinit var tvSalesPricePrice:TextView
    private lateinit var tvSalesPriceline: View

    private lateinit var line4: View
    private lateinit var line5:View
    private lateinit  var line6:View
    private lateinit var line7:View
    private lateinit var line8:View

    private lateinit var tvTrackInventory:TextView
    private lateinit var tvNegativeInventory:TextView
    private lateinit var ivPositiveIcon:TextView
    private lateinit var ivNegativeIcon:TextView

    private lateinit var sbTrack:MPSwitchCommon
    private lateinit var sbNegative:MPSwitchCommon

    /**
     * These three views are created in property initializers. Those run after super(ctx) and
     * before the constructor body, so `context` already refers to ctx here.
     */
    private val lblCaseBreaking:MaterialTextView = MaterialTextView(context)

    private val switchCaseBreak: MPSwitchCommon =  MPSwitchCommon(context)

    private val contentViewMain: MPBaseView = MPBaseView(context)


    /**
     * Chooses which field onAmountEnter fills. The COGS click sets it to true and the sales price
     * click sets it to false, each just before opening the amount dialog, so the result goes to
     * the field that was tapped.
     */
    private var isCOGS:Boolean = true
    /**
     * The pending-change model. A null field means "not changed", and clicktoSave only copies the
     * non-null fields onto the item. The instance itself is passed to the callback.
     */
    private var changesModel:MPItnventoryDM = MPItnventoryDM()


    /**
     * These are the reason checkmarks. clickToCheckMarkView keeps at most one of them checked, the
     * show*StockReasons methods pick which ones are visible per mode, and getStockReason turns the
     * checked one into a string.
     */
    private lateinit var rbFixCount: MPCheckMarkView
    private lateinit var rbRecieveStock: MPCheckMarkView
    private lateinit var rbTheft: MPCheckMarkView
    private lateinit var rbDamaged: MPCheckMarkView
    private lateinit var rbLost: MPCheckMarkView
    private lateinit var rbROACount: MPCheckMarkView

    /**
     * Stays null while no case section exists. It is created lazily by createCaseTrackingView or
     * createCurrentItemAsCaseTracking, and it is removed from contentView and set back to null by
     * removeCurrentItemAsCaseTracking, by the case-break switch and by clickToUnmapItems.
     */
    private var vwCaseTracking: MPCaseItemListView? = null


    private val ctx: Context
    /**
     * Declared as var because clickToUnmapItems replaces it with a freshly fetched item after
     * unmapping.
     */
    private var item: CBItem?
    private val callback: (MPItnventoryDM) -> Unit
    private val listenersTopBar:  MPCommonDialogTopBar.MPCommonTopBarDialogListener

    /**
     * Three-state mode: null means no mode chosen yet, true means add stock, false means deduct
     * stock. It decides the arithmetic in the text watcher, which reason checkmarks are laid out
     * and which reasons validateItem requires.
     */
    private var isStock:Boolean?=null
    /**
     * Read once from the configuration key "enableCaseBreaking" in initializeAllView, where only
     * the value 1 turns it on. It gates the case-breaking row, the inventory lookups and the case
     * list.
     */
    private var enableCaseTracking:Boolean = false


    /**
     * Recomputes the total on every edit of the adjust field. enableDeductStock and resetQty
     * detach it before they write "0" into the field and attach it again afterwards, so those
     * resets do not trigger a recalculation.
     */
    private val textwatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(input: CharSequence?, start: Int, before: Int, count: Int) {
            // The raw typed value is kept as modifiedQty, separate from the computed total.
            val modifiedQty =fromAnyToDouble(input?.toString())
            changesModel.modifiedQty = modifiedQty

            // A cleared field is filled again with "0", so the field is never left empty and the
            // total falls back to the quantity in hand. For example, with 12 in hand the total
            // shows 12.
            if (tvAdjustStockQty.text.isNullOrEmpty()) {
                tvAdjustStockQty.setText("0")
                val newQty= (if(tvQtyInHandValue.text.toString().isNullOrEmpty()) "0" else tvQtyInHandValue.text.toString()).toInt() + (if(tvAdjustStockQty.text.toString().isEmpty()) "0" else tvAdjustStockQty.text.toString()).toInt()
                changesModel.qtyInHand = fromAnyToDouble(newQty)
                tvAdjustQtyValue.setText(newQty.toString())

            }else{
                // Deduct mode subtracts the adjust amount from the quantity in hand. For example,
                // 12 in hand with 5 typed gives 7, which is stored as changesModel.qtyInHand 7.0.
                if (isStock == false) { // Deduct stock
                    val newQty= (if(tvQtyInHandValue.text.toString().isNullOrEmpty()) "0" else tvQtyInHandValue.text.toString()).toInt() - (if(tvAdjustStockQty.text.toString().isEmpty()) "0" else tvAdjustStockQty.text.toString()).toInt()
                    changesModel.qtyInHand = fromAnyToDouble(newQty)
                    tvAdjustQtyValue.setText(newQty.toString())
                }else{ //Add stock
                    // Add mode, and also the case where no mode is chosen, adds the amount. For
                    // example, 12 in hand with 5 typed gives 17.
                    val newQty= (if(tvQtyInHandValue.text.toString().isNullOrEmpty()) "0" else tvQtyInHandValue.text.toString()).toInt() + (if(tvAdjustStockQty.text.toString().isEmpty()) "0" else tvAdjustStockQty.text.toString()).toInt()
                    changesModel.qtyInHand = fromAnyToDouble(newQty)
                    tvAdjustQtyValue.setText(newQty.toString())
                }
            }

            // Typing can pick the mode only while none is chosen yet. A positive value switches to
            // add and a negative value switches to deduct, while zero or an unparsed value leaves
            // isStock null.
            if(isStock==null){
                if (getGreaterThanZero(modifiedQty)) {
                    enableAddStock()
                }else if((modifiedQty ?: 0.0) < 0.0){
                    enableDeductStock()
                }
            }


            // After the model changes, the screen values are refreshed and the frame is laid out
            // again, because the total's text width may have changed.
            refreshDataForScreen()

            setFrameOfActivityView()
        }

        override fun afterTextChanged(s: Editable?) {

        }

    }

    /**
     * Keeps the context, item, save callback and top-bar listener, then builds the whole view
     * tree. Every lateinit view is assigned inside initializeAllView, so no member may be used
     * before this constructor returns.
     */
    constructor(
        ctx: Context,
        item: CBItem?,
        callback: (MPItnventoryDM) -> Unit,
        listenersTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener
    )
            : super(ctx) {
        this.ctx = ctx
        this.item = item
        this.callback = callback
        this.listenersTopBar = listenersTopBar
        initializeAllView()
    }

    /**
     * Creates each row, styles it and adds it to contentView, then wraps contentView in the scroll
     * view and adds the case-breaking row through designActivityView. The configuration read must
     * come first, because setCogsText and designActivityView both depend on enableCaseTracking.
     */
    private fun initializeAllView() {
        // The change model points at the dialog's item, so code that writes changesModel.item
        // fields changes this item too.
        changesModel.item = item

        enableCaseTracking =
            MPConfigurationManager.getConfigurationIntValueForKey(
                "enableCaseBreaking", 0) == 1
        // The top bar is added to contentViewMain before the scroll view and sits above it.
        // setFrameOfActivityView gives it the first getRequiredHeight pixels of the card.
        vwTopBar = MPCommonDialogTopBar(ctx, listenersTopBar)
        contentViewMain.addView(vwTopBar)

        contentView = MPBaseView(this.ctx)
        contentView.setPadding(
            0,
            MPUtility.kDefaultMediumPadding(),
            0,
            MPUtility.kDefaultMediumPadding()
        )

        tvQtyinHand = TextView(ctx)
        tvQtyInHandValue = TextView(ctx)
        line1 = View(ctx)

        tvQtyinHand.setText("QTY in Hand")
        tvQtyinHand.setCustomTextSize(R.dimen._7ssp)
        tvQtyinHand.setTypeface(MPTheme.mediumFont)
        tvQtyinHand.setTextColor(MPTheme.grayColor)

        // The stored quantity is shown as a whole number. A null item or a null quantity shows
        // "0".
        var text =
            if (item != null) (item?.qtyInHand ?: 0.0).fromAnyToInt().toString()
            else "0"
        tvQtyInHandValue.setText(text)
        tvQtyInHandValue.setCustomTextSize(R.dimen._6ssp)
        tvQtyInHandValue.setTypeface(MPTheme.semiBoldFont)
        tvQtyInHandValue.setTextColor(MPTheme.blackColor2)

        line1.setBackgroundColor(MPTheme.lightGrayColor)

        contentView.addView(tvQtyinHand)
        contentView.addView(tvQtyInHandValue)
        contentView.addView(line1)

        tvTrackInventory = TextView(ctx)
        sbTrack = MPSwitchCommon(ctx)
        // Both switches start from the item's stored values, where only the value 1 counts as on.
        sbTrack.setChecked(item?.trackInventory == 1)
        sbTrack.setShowIndicator(false)
        line2 = View(ctx)

        tvTrackInventory.setText(localizedString(R.string.track_inventory))
        tvTrackInventory.setCustomTextSize(R.dimen._7ssp)
        tvTrackInventory.setTypeface(MPTheme.mediumFont)
        tvTrackInventory.setTextColor(MPTheme.grayColor)

        line2.setBackgroundColor(MPTheme.lightGrayColor)

        contentView.addView(tvTrackInventory)
        contentView.addView(sbTrack)
        contentView.addView(line2)

        tvNegativeInventory = TextView(ctx)
        sbNegative = MPSwitchCommon(ctx)
        sbNegative.setChecked(item?.enableNegativeQty == 1)
        // Every toggle records 1 or 0 in the model, so an explicit change is saved even when it
        // matches the item's original value.
        sbNegative.setOnCheckedChangeListener {
                _, isChecked ->
            changesModel.enableNegativeQty = if (isChecked) 1 else 0
        }
        sbNegative.setShowIndicator(false)
        line3 = View(ctx)
        tvNegativeInventory.setText(
            localizedString(
                R.string.enable_negatice_inventory
            )
        )
        tvNegativeInventory.setCustomTextSize(R.dimen._7ssp)
        tvNegativeInventory.setTypeface(MPTheme.mediumFont)
        tvNegativeInventory.setTextColor(MPTheme.grayColor)
        line3.setBackgroundColor(MPTheme.lightGrayColor)
        contentView.addView(tvNegativeInventory)
        contentView.addView(sbNegative)
        contentView.addView(line3)

        tvAdjustStockLabel = TextView(ctx)
        tvAdjustStockQty = EditText(ctx)
        ivPositiveIcon = TextView(ctx)
        ivNegativeIcon = TextView(ctx)
        line4 = View(ctx)
        line7 = View(ctx)
        line8 = View(ctx)

        // line7 and line8 are added here, ahead of lblCaseBreaking and switchCaseBreak, which
        // designActivityView adds later. They are the dividers around the case-breaking row.
        contentView.addView(line7)
        contentView.addView(line8)

        tvAdjustStockLabel.setText("Adjust Stock")
        tvAdjustStockLabel.setCustomTextSize(R.dimen._7ssp)
        tvAdjustStockLabel.setTypeface(MPTheme.mediumFont)
        tvAdjustStockLabel.setTextColor(MPTheme.grayColor)
        tvAdjustStockQty.setText("0")
        // TYPE_CLASS_NUMBER without a signed flag brings up a digit keypad for the adjust amount.
        tvAdjustStockQty.setInputType(InputType.TYPE_CLASS_NUMBER)
        // textCursorDrawable can only be set from API 29 (Q) onward, so older devices keep their
        // default cursor.
        if (Build.VERSION.SDK_INT >=
            Build.VERSION_CODES.Q
        ) {
            tvAdjustStockQty.textCursorDrawable = null
        }

        // Records trackInventory as 1 or 0. For an item that is already case-tracked, turning
        // tracking on builds the case list for the current item, and turning it off removes that
        // list.
        sbTrack.setCheckedChangeListener { _, isChecked ->
            changesModel.trackInventory = if (isChecked) 1 else 0
            if (isChecked && changesModel.item?.caseTracking == 1) {
                createCurrentItemAsCaseTracking()
            }
            else if (changesModel.item?.caseTracking == 1) {
                removeCurrentItemAsCaseTracking()
            }
        }

        // The case-break switch writes caseTracking straight onto the item through
        // changesModel.item and mirrors it into changesModel.caseTracking so that clicktoSave
        // persists it. Turning it on also forces trackInventory to 1, builds the case view and
        // checks the track switch.
        switchCaseBreak.setCheckedChangeListener { _, isChecked ->
            this.changesModel.item?.caseTracking =
                if (isChecked) 1 else 0
            changesModel.caseTracking =
                this.changesModel.item?.caseTracking
            if (this.changesModel.item?.caseTracking == 1) {

                this.changesModel.trackInventory = 1
                this.createCaseTrackingView()
                sbTrack.setChecked(true)
            }
            else {
                // Items already saved in inventory keep their case tracking view; only the COGS label is refreshed.
                if (enableCaseTracking && !item?.inventoryID.isNullOrBlank()) {
                    vwCaseTracking?.show()

                    // The COGS heading follows the location's cogType, compared without regard to
                    // case. "baseCog" gives "Base COG", "avgCog" or "AVGCOG" gives "Average COG",
                    // and any other non-blank value keeps "COG".
                    val cogs = MPLocationManager.locationDetail?.cogType

                    if (!cogs.isNullOrBlank()) {
                        if (item?.caseTracking.isNilOrZero()) {
                            tvCOGS.setText("COG")
                            if (cogs.equals(
                                    "baseCog",
                                    ignoreCase = true
                                )
                            )
                                tvCOGS.setText("Base COG")
                            else if (cogs.equals(
                                    "avgCog",
                                    ignoreCase = true
                                )
                            )
                                tvCOGS.setText("Average COG")
                            setFrameOfActivityView()
                        }
                    }
                } else {
                    // When case breaking is off, items without an inventory ID lose their
                    // caseTracking value, and the case list is removed and forgotten, so a later
                    // build starts from an empty list.
                    changesModel.item?.caseTracking = null
                    contentView.removeView(vwCaseTracking)
                    vwCaseTracking = null
                    setFrameOfActivityView()
                }
            }
        }

        // The watcher is attached only after the initial setText("0"), so building the view does
        // not run the recalculation.
        tvAdjustStockQty.addTextChangedListener(textwatcher)

        tvAdjustStockQty.setBackgroundColor(MPTheme.offWhiteColor)
        tvAdjustStockQty.setCustomTextSize(R.dimen._8ssp)
        tvAdjustStockQty.setTypeface(MPTheme.mediumFont)
        tvAdjustStockQty.setTextColor(MPTheme.darkColor)
        tvAdjustStockQty.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL)
        tvAdjustStockQty.setPadding(
            MPUtility.kDefaultExtraSmallPadding(),
            MPUtility.kDefaultExtraSmallPadding(),
            MPUtility.kDefaultExtraSmallPadding(),
            MPUtility.kDefaultExtraSmallPadding()
        )

        ivPositiveIcon.setText(localizedString(R.string.icon_add))
        ivPositiveIcon.setCustomTextSize(R.dimen._8ssp)
        ivPositiveIcon.setTypeface(MPTheme.fontIcon)
        ivPositiveIcon.setTextColor(MPTheme.darkColor)
        // In add mode each tap raises the amount by one, for example "4" becomes "5", and the
        // watcher recomputes the total. From any other mode the first tap switches to add and
        // starts at "1".
        ivPositiveIcon.setOnClickListener {
            if (isStock == true) {
                val qty = tvAdjustStockQty.text.toString().fromAnyToInt()
                tvAdjustStockQty.setText(((qty ?: 0) + 1).toString())
            } else {
                enableAddStock()
                tvAdjustStockQty.setText("1")
            }
            setFrameOfActivityView()
        }

        ivNegativeIcon.setText(localizedString(R.string.icon_minus))
        ivNegativeIcon.setCustomTextSize(R.dimen._8ssp)
        ivNegativeIcon.setTypeface(MPTheme.fontIcon)
        ivNegativeIcon.setTextColor(MPTheme.darkColor)
        ivNegativeIcon.setOnClickListener {
            // The negative-inventory allowance is read from the item's stored value, not from the
            // switch's pending state in the model.
            val isneg = item?.enableNegativeQty == 1
                // In deduct mode each tap raises the deduction by one. For example, with 3 in hand
                // and 2 already deducted the field becomes 3. At 3 deducted, 3 - 4 = -1 fails the
                // check, so the field stays at 3 unless negative inventory is allowed.
                if (isStock == false) {
                val qty = tvAdjustStockQty.text.toString().fromAnyToInt()
                if (!isneg) {
                    // Without negative inventory the deduction may not exceed the quantity in hand.
                    if ((tvQtyInHandValue.text?.toString()?.ifEmpty { "0" }
                            ?.toInt()!! - ((qty ?: 0) + 1)) >= 0) {
                        tvAdjustStockQty.setText(((qty ?: 0) + 1).toString())
                    }
                } else {
                    tvAdjustStockQty.setText(((qty ?: 0) + 1).toString())
                }
            } else {
                // Switching into deduct mode resets the field to 0 with the watcher detached. It
                // then sets "1", which triggers the watcher. When the quantity in hand is 0 or
                // below, for example 0 - 1 < 0, it sets "0" instead.
                enableDeductStock()
                val qty = tvQtyInHandValue.text?.toString()?.ifEmpty { "0" }?.toInt() ?: 0
                if (qty - 1 < 0) {
                    tvAdjustStockQty.setText("0")
                } else {
                    tvAdjustStockQty.setText("1")
                }
            }
            // The total's text width can change, so the frame is laid out again after every tap.
            setFrameOfActivityView()
        }
        line4.setBackgroundColor(MPTheme.lightGrayColor)
        contentView.addView(tvAdjustStockLabel)
        contentView.addView(tvAdjustStockQty)
        contentView.addView(ivPositiveIcon)
        contentView.addView(ivNegativeIcon)
        contentView.addView(line4)

        tvAddStockButton = TextView(ctx)
        tvDeductButton = TextView(ctx)
        // Each checkmark is created with this dialog as its listener, which routes every tap to
        // clickToCheckMarkView.
        rbFixCount = MPCheckMarkView(ctx, this)
        rbROACount = MPCheckMarkView(ctx, this)
        rbRecieveStock = MPCheckMarkView(ctx, this)
        rbDamaged = MPCheckMarkView(ctx, this)
        rbTheft = MPCheckMarkView(ctx, this)
        rbLost = MPCheckMarkView(ctx, this)
        line5 = View(ctx)

        tvAddStockButton.setText(localizedString(R.string.add_stock))
        tvAddStockButton.setCustomTextSize(R.dimen._7ssp)
        tvAddStockButton.setTypeface(MPTheme.mediumFont)
        tvAddStockButton.setTextColor(MPTheme.whiteColor)
        tvAddStockButton.setPadding(
            MPUtility.kDefaultExtraSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultExtraSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding()
        )
        // The border stroke is half of _1sdp, using integer division, so 3 px becomes 1 px. The
        // same half-sdp width is used for the selected and unselected borders in enableAddStock
        // and enableDeductStock.
        val addStockBorder = customSizeDimens(R.dimen._1sdp).toInt() / 2
        tvAddStockButton.addBorderWithBg(
            MPTheme.colorGray2,
            MPTheme.colorGray2,
            addStockBorder,
            addStockBorder,
            addStockBorder,
            addStockBorder,
            customSizeDimens(R.dimen._2sdp)
        )
        tvAddStockButton.gravity = Gravity.CENTER

        tvDeductButton.setText(localizedString(R.string.deduct_stock))
        tvDeductButton.setCustomTextSize(R.dimen._7ssp)
        tvDeductButton.setTypeface(MPTheme.mediumFont)
        tvDeductButton.setTextColor(MPTheme.whiteColor)
        tvDeductButton.setPadding(
            MPUtility.kDefaultExtraSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultExtraSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding()
        )
        val deductStockBorder = customSizeDimens(R.dimen._1sdp).toInt() / 2
        tvDeductButton.addBorderWithBg(
            MPTheme.colorGray2,
            MPTheme.colorGray2,
            deductStockBorder,
            deductStockBorder,
            deductStockBorder,
            deductStockBorder,
            customSizeDimens(R.dimen._2sdp)
        )
        tvDeductButton.gravity = Gravity.CENTER

        // The mode changes, and the amount resets, only when add mode is not already active.
        // Tapping Add again keeps the amount already entered.
        tvAddStockButton.setOnClickListener {
            if (isStock != true) {
                enableAddStock()
                resetQty()
            }
            setFrameOfActivityView()
        }

        // This mirrors the add button. Entering deduct mode clears the amount and shows the deduct
        // reasons, and tapping Deduct again keeps the entered amount.
        tvDeductButton.setOnClickListener {
            if (isStock != false) {
                enableDeductStock()
                resetQty()
            }
            setFrameOfActivityView()
        }

        rbFixCount.setCheckmarkText(localizedString(R.string.fix_count_manually))
        rbFixCount.setTextSize(R.dimen._6ssp)
        rbFixCount.setCheckmarkTextColor(MPTheme.blackColor2)
        rbROACount.setCheckmarkText(localizedString(R.string.roa))
        rbROACount.setTextSize(R.dimen._6ssp)
        rbROACount.setCheckmarkTextColor(MPTheme.blackColor2)
        rbRecieveStock.setCheckmarkText(localizedString(R.string.receive_stock))
        rbRecieveStock.setTextSize(R.dimen._6ssp)
        rbRecieveStock.setCheckmarkTextColor(MPTheme.blackColor2)
        rbDamaged.setCheckmarkText(localizedString(R.string.damaged))
        rbDamaged.setTextSize(R.dimen._6ssp)
        rbDamaged.setCheckmarkTextColor(MPTheme.blackColor2)
        rbTheft.setCheckmarkText(localizedString(R.string.theft))
        rbTheft.setTextSize(R.dimen._6ssp)
        rbTheft.setCheckmarkTextColor(MPTheme.blackColor2)
        rbLost.setCheckmarkText(localizedString(R.string.lost))
        rbLost.setTextSize(R.dimen._6ssp)
        rbLost.setCheckmarkTextColor(MPTheme.blackColor2)
        // Every reason starts hidden. Reasons appear only after enableAddStock or
        // enableDeductStock picks a mode, and only then does setFrameOfActivityView place them.
        rbDamaged.hide()
        rbTheft.hide()
        rbLost.hide()
        rbFixCount.hide()
        rbROACount.hide()
        rbRecieveStock.hide()


        line5.setBackgroundColor(MPTheme.lightGrayColor)


        contentView.addView(tvAddStockButton)
        contentView.addView(tvDeductButton)
        contentView.addView(rbFixCount)
        contentView.addView(rbROACount)
        contentView.addView(rbRecieveStock)
        contentView.addView(rbTheft)
        contentView.addView(rbDamaged)
        contentView.addView(rbLost)

        contentView.addView(line5)

        tvTotalQtyLabel = TextView(ctx)
        tvAdjustQtyValue = TextView(ctx)
        line6 = View(ctx)

        tvTotalQtyLabel.setText("Total QTY")
        tvTotalQtyLabel.setCustomTextSize(R.dimen._7ssp)
        tvTotalQtyLabel.setTypeface(MPTheme.mediumFont)
        tvTotalQtyLabel.setTextColor(MPTheme.grayColor)

        // At build time the adjust field holds "0", so the first total equals the quantity in
        // hand. For example, 12 + 0 = 12.
        val tva = tvQtyInHandValue.text.toString().ifEmpty { "0" }.toInt()
        val tvb = tvAdjustStockQty.text.toString().ifEmpty { "0" }.toInt()

        text = (tva + tvb).toString()
        tvAdjustQtyValue.setText(text)
        tvAdjustQtyValue.setCustomTextSize(R.dimen._6ssp)
        tvAdjustQtyValue.setTypeface(MPTheme.semiBoldFont)
        tvAdjustQtyValue.setTextColor(MPTheme.blackColor2)
        line6.setBackgroundColor(MPTheme.lightGrayColor)

        contentView.addView(tvTotalQtyLabel)
        contentView.addView(tvAdjustQtyValue)
        contentView.addView(line6)

        tvCOGS = TextView(ctx)
        tvCOGSPrice = TextView(ctx)
        tvCOGSLine = View(ctx)
        tvSalesPrice = TextView(ctx)
        tvSalesPricePrice = TextView(ctx)
        tvSalesPriceline = TextView(ctx)
        tvCurrentPrice = TextView(ctx)

        tvCOGS.setText("COGS")
        // setCogsText may replace the default "COGS" heading with the location's COG label.
        setCogsText()
        tvCOGS.setCustomTextSize(R.dimen._7ssp)
        tvCOGS.setTypeface(MPTheme.mediumFont)
        tvCOGS.setTextColor(MPTheme.grayColor)

        // The starting COGS amount comes from getCogsPrice, which may use the base or average COG
        // instead of cog.
        tvCOGSPrice.setText(getCogsPrice())
        tvCOGSPrice.setCustomTextSize(R.dimen._7ssp)
        tvCOGSPrice.setTypeface(MPTheme.mediumFont)
        tvCOGSPrice.setTextColor(MPTheme.blackColor2)

        // The COGS value can be entered by hand unless the location uses average COG.
        tvCOGSPrice.setOnClickListener {

            // This builds the same heading logic as setCogsText into a local string. Only the
            // "Average COG" result blocks editing. With case breaking off, or with no inventory
            // ID, the string stays "COG" and the dialog opens.
            var cogs = "COG";

            if (enableCaseTracking && !item?.inventoryID.isNullOrBlank()) {
               val cogsType = MPLocationManager.locationDetail?.cogType;
               if (!cogsType.isNullOrBlank()) {
                   if (item?.caseTracking.isNilOrZero()){
                       if (cogsType.equals("baseCog",   ignoreCase = true))
                           cogs = "Base COG"
                       else if (cogsType.equals("avgCog", ignoreCase = true))
                           cogs = "Average COG"
                       else cogs = "COGS"
                   }
               }
           }
            if (cogs != "Average COG"){
                isCOGS = true
                val value =
                    tvCOGSPrice.text.toString().replace("$", "").trim()
                MPDialogManager.showAmountEnterDialog(
                    "COGS", this, MPAmountPadType.NUMBERDECIMAL, value)
            }

        }

        tvCOGSLine.setBackgroundColor(MPTheme.blackColor2)

        tvSalesPrice.setText("Sales Price")
        tvSalesPrice.setCustomTextSize(R.dimen._7ssp)
        tvSalesPrice.setTypeface(MPTheme.mediumFont)
        tvSalesPrice.setTextColor(MPTheme.grayColor)

        // The sales price starts from the item's stored price with currency formatting. A null
        // item shows a fixed zero amount.
        val value =
            if (item!=null) (item?.price ?: 0.0).getAmountWithCurrency()
            else "$ 0.00"

        tvSalesPricePrice.setText(value)
        tvSalesPricePrice.setCustomTextSize(R.dimen._7ssp)
        tvSalesPricePrice.setTypeface(MPTheme.mediumFont)
        tvSalesPricePrice.setTextColor(MPTheme.blackColor2)

        tvSalesPricePrice.setOnClickListener {
            // isCOGS is cleared before the pad opens, so onAmountEnter routes the entered amount
            // to price.
            isCOGS = false
            val value = tvSalesPricePrice.text.toString().replace("$", "").trim()
            MPDialogManager.showAmountEnterDialog(
                "Sales Price", this@MPUpdateStockDialogView, MPAmountPadType.NUMBERDECIMAL, value)
        }

        tvSalesPriceline.setBackgroundColor(MPTheme.blackColor2)

        val amt =
            if (item!=null) (item?.price ?: 0.0).getAmountWithCurrency()
            else "$ 0.00"
        // This label keeps the price the dialog opened with. onAmountEnter only updates
        // tvSalesPricePrice, so a new price does not change it.
        tvCurrentPrice.setText("Current Price: ${amt}")
        tvCurrentPrice.setCustomTextSize(R.dimen._6ssp)
        tvCurrentPrice.setTypeface(MPTheme.mediumFont)
        tvCurrentPrice.setTextColor(MPTheme.blackColor2)

        contentView.addView(tvCOGS)
        contentView.addView(tvCOGSPrice)
        contentView.addView(tvCOGSLine)
        contentView.addView(tvSalesPrice)
        contentView.addView(tvSalesPricePrice)
        contentView.addView(tvSalesPriceline)
        contentView.addView(tvCurrentPrice)

        scrollView = ScrollView(ctx)
        scrollView.addView(contentView)
        // setFillViewport lets contentView stretch to at least the scroll view's height when its
        // rows are shorter.
        scrollView.setFillViewport(true)

        contentViewMain.addView(scrollView)

        addView(contentViewMain)

        // designActivityView adds the case-breaking label and switch and sets the header. It must
        // run after contentView exists and after enableCaseTracking has been read.
        designActivityView()

        // The card keeps a white background, rounded corners of MPUtility.dialogCornerRadius, an
        // elevation of 3 and compat padding, so the shadow stays inside its bounds on every API
        // level.
        setCardBackgroundColor(MPTheme.whiteColor)
        radius = MPUtility.dialogCornerRadius
        cardElevation = 3.0f
        useCompatPadding = true
    }

    /**
     * The heading changes only when case breaking is enabled, the item has an inventory ID, the
     * location's cogType is not blank and the item's caseTracking passes isNilOrZero. In that case
     * "COGS" is set first and then replaced for "baseCog" or "avgCog", compared without regard to
     * case.
     */
    private fun setCogsText() {
        if (enableCaseTracking && !item?.inventoryID.isNullOrBlank()) {
            vwCaseTracking?.show()
            MPLocationManager.getLocationDetail()?.cogType?.let { cogType ->
                if (!cogType.isNullOrBlank() && isNilOrZero(item?.caseTracking)) {
                    tvCOGS.text = "COGS"

                    // checking type of cogs to be displayed
                    if (cogType.equals("baseCog", true)) {
                        tvCOGS.text = "Base COG"
                    } else if (cogType.equals("avgCog", true)) {
                        tvCOGS.text = "Average COG"
                    }
                }
            }
        }
    }

    // return cogs price of item according to case tracking
    private fun getCogsPrice(): String {
        // The result starts from the item's cog, or a fixed zero amount when there is no item.
        // When case breaking is enabled and the item passes isNilOrZero on caseTracking, a cogType
        // of exactly "baseCog" or "avgCog" switches to baseCog or avgCog. The when match is
        // case-sensitive, unlike setCogsText, and this path does not require an inventory ID.
        var price = "$ 0.00"
        item?.run {
            price = getAmountWithCurrency(cog ?: 0.0)
        }
        MPLocationManager.getLocationDetail()?.cogType?.let { cogType ->
            if (!cogType.isNullOrBlank() && enableCaseTracking && isNilOrZero(item?.caseTracking)) {
                when (cogType) {
                    "baseCog" -> {
                        price = getAmountWithCurrency(item?.baseCog ?: 0.0)
                    }
                    "avgCog" -> {
                        price = getAmountWithCurrency(item?.avgCog ?: 0.0)
                    }
                }
            }
        }
        return price
    }

    /**
     * Enters add mode. It shows the add reasons, which also clears every checkmark, empties the
     * reason, sets isStock to true and highlights the Add button while greying Deduct. Unlike
     * enableDeductStock it leaves the amount and qtyInHand alone, because the text watcher calls
     * it while the user is typing a positive value.
     */
    private fun enableAddStock() {
        showAddStockReasons()
        changesModel.reason = ""
        isStock = true
        val oneStroke =
            (customSizeDimens(R.dimen._1sdp)).toInt() / 2
        addBorderWithBg(
            tvAddStockButton, MPTheme.highlightColor, MPTheme.highlightColor,
            oneStroke, oneStroke, oneStroke, oneStroke, customSizeDimens(R.dimen._2sdp)
        )
        addBorderWithBg(
            tvDeductButton, MPTheme.colorGray2, MPTheme.colorGray2, oneStroke,
            oneStroke, oneStroke, oneStroke, customSizeDimens(R.dimen._2sdp)
        )
    }

    /**
     * Enters deduct mode with the same visual swap as enableAddStock. It also resets the amount to
     * 0 and qtyInHand to null, so the refreshed total falls back to the quantity in hand.
     */
    private fun enableDeductStock() {
        showDeductStockReasons()
        changesModel.reason = ""
        isStock = false
        val oneStroke =
            (customSizeDimens(R.dimen._1sdp)).toInt() / 2
        addBorderWithBg(
            tvDeductButton, MPTheme.highlightColor, MPTheme.highlightColor, oneStroke,
            oneStroke, oneStroke, oneStroke, customSizeDimens(R.dimen._2sdp)
        )
        addBorderWithBg(
            tvAddStockButton, MPTheme.colorGray2, MPTheme.colorGray2, oneStroke,
            oneStroke, oneStroke, oneStroke, customSizeDimens(R.dimen._2sdp)
        )
        // The watcher is detached before setText and attached again afterwards. Otherwise the "0"
        // would recompute qtyInHand as the quantity in hand instead of leaving it null.
        tvAdjustStockQty.removeTextChangedListener(textwatcher)
        tvAdjustStockQty.setText(0.toString())
        changesModel.qtyInHand = null
        tvAdjustStockQty.addTextChangedListener(textwatcher)
        refreshDataForScreen()
    }

    /**
     * Clears the entered amount without changing the mode. The watcher is detached for the same
     * reason as in enableDeductStock, and the refresh then shows the unchanged quantity in hand as
     * the total.
     */
    private fun resetQty() {
        tvAdjustStockQty.removeTextChangedListener(textwatcher)
        tvAdjustStockQty.setText(0.toString())
        changesModel.qtyInHand = null
        tvAdjustStockQty.addTextChangedListener(textwatcher)
        refreshDataForScreen()
    }

    /**
     * Add mode offers two reasons, fix count and receive stock. Every checkmark is cleared first,
     * so a reason chosen in the other mode does not carry over.
     */
    private fun showAddStockReasons() {
        resetReasonCheckBox()
        rbFixCount.show()
        rbRecieveStock.show()
        rbDamaged.hide()
        rbTheft.hide()
        rbLost.hide()
        rbROACount.hide()
    }

    /**
     * Deduct mode offers five reasons: fix count, roa, damaged, theft and lost. Only receive stock
     * is hidden.
     */
    private fun showDeductStockReasons() {
        resetReasonCheckBox()
        rbFixCount.show()
        rbROACount.show()
        rbRecieveStock.hide()
        rbDamaged.show()
        rbTheft.show()
        rbLost.show()
    }

    /**
     * All six checkmarks are unchecked, including the hidden ones, so getStockReason cannot return
     * a reason from the previous mode.
     */
    private fun resetReasonCheckBox() {
        rbFixCount.setCheckmarkState(false)
        rbROACount.setCheckmarkState(false)
        rbRecieveStock.setCheckmarkState(false)
        rbDamaged.setCheckmarkState(false)
        rbTheft.setCheckmarkState(false)
        rbLost.setCheckmarkState(false)
    }


    /**
     * Sets the header from the item's name and uses a fixed literal when the name is null. The UPC
     * subtitle is shown only when a UPC exists. The case-breaking label and switch are always
     * added, but they and both dividers are hidden when case breaking is not enabled.
     */
    private fun designActivityView() {
        vwTopBar.setTitleForHeader(
            item?.name ?: "Cheese",
            localizedString(R.string.save)
        )
        if (!item?.upc.isNullOrEmpty()) {
            vwTopBar.setSubTitleForHeader(item?.upc ?: "")
        }
        contentView.setPadding(0, 0, 0, MPUtility.kDefaultInternalMediumPadding())
        lblCaseBreaking.text = "Case Breaking"
        lblCaseBreaking.typeface = MPTheme.regularFont
        setCustomTextSize(lblCaseBreaking, R.dimen._7ssp)
        lblCaseBreaking.setTextColor(MPTheme.darkColor)
        contentView.addView(lblCaseBreaking)
        line7.setBackgroundColor(MPTheme.borderGrayColor)
        line8.setBackgroundColor(MPTheme.borderGrayColor)
        if (!enableCaseTracking) {
            lblCaseBreaking.hide()
            switchCaseBreak.hide()
            line7.hide()
            line8.hide()
        }

        contentView.addView(switchCaseBreak)
        // Both focus flags are turned on for this card view.
        isFocusable = true
        isFocusableInTouchMode = true
    }

   /**
    * Recomputes the shown values from the model and from storage, and restores the switches. It
    * returns early when changesModel.item is null. Inside the let block `item` means
    * changesModel.item, while `this.item` refers to the dialog's field. It does not lay out the
    * frame, so callers follow it with setFrameOfActivityView.
    */
   fun refreshDataForScreen() {
        // The case-break switch is reset to off on every refresh and turned on again only when
        // case breaking is enabled and the item's caseTracking is 1.
        switchCaseBreak.setValueForSwitch(false)

        changesModel.let { changesModel ->
            val item = changesModel.item ?: return@let

            if (enableCaseTracking) {
                if (item?.caseTracking == 1) {
                    show(switchCaseBreak)
                    show(lblCaseBreaking)
                    show(line7)
                    show(line8)
                    switchCaseBreak.setValueForSwitch(true)
                } else {
                    hide(switchCaseBreak)
                    hide(lblCaseBreaking)
                    hide(line7)
                    hide(line8)
                }
            }

            // The inventory record is read only when case breaking is enabled and the item has an
            // inventory ID. Otherwise the quantity comes from the item's first stock entry, or is
            // 0.
            val inventory = if (enableCaseTracking && !item?.inventoryID.isNullOrEmpty()) {
                CouchbaseDBHelper9.getInventoryByInventoryID(item!!.inventoryID!!)
            } else null

            // Inventory quantity is scaled by the ratio between the inventory's min ratio and this item's size ratio
            val displayQty: Double = if (inventory != null) {
                val qty = inventory.qtyInHand ?: 0.0
                val sizeRatio = item?.sizeRatio ?: 1.0
                val minRatio = inventory.minRatio ?: 1.0
                val safeMin = if (minRatio != 0.0) minRatio else 1.0
                // For example, with 24 in inventory, a minRatio of 12 and a sizeRatio of 1, the
                // result is 24 / (12 / 1) = 2. A minRatio of 0 is treated as 1 so the divisor is
                // never zero.
                qty / (safeMin / sizeRatio)
            } else if (item?.stockList?.firstOrNull() != null) {
                (item?.stockList?.first()?.qtyInHand ?: 0.0)
            } else {
                0.0
            }

            tvQtyInHandValue.text = displayQty.toInt().toString()

            val qtyinHand = displayQty
            val changedQty = changesModel.qtyInHand ?: 0.0
            // With no pending change, qtyInHand counts as 0 and the total equals the quantity in
            // hand. For example, 12 - 0 = 12. When qtyInHand is set, the later check replaces this
            // text with it.
            val amountValue = qtyinHand - changedQty
            tvAdjustQtyValue.text = amountValue.toInt().toString()

            // The current item's row in the case list gets the same value. This does nothing when
            // no case list exists.
            updateCaseTrackingItemQuantity(amountValue)

            // The item's stored values seed the model only once, while the model field is still
            // null. After that the model's value wins, so a user's change survives later
            // refreshes.
            if (item?.trackInventory == 1 && changesModel.trackInventory == null) {
                sbTrack.setChecked(this.item?.trackInventory == 1)
                changesModel.trackInventory = 1
            }

            if (item?.enableNegativeQty == 1 && changesModel.enableNegativeQty == null) {
                sbNegative.setChecked(true)
                changesModel.enableNegativeQty = 1
            }

            if (changesModel.enableNegativeQty != null) {
                sbNegative.setChecked(changesModel.enableNegativeQty == 1)
            }

            // The track switch shows the model's value and falls back to the item's when the model
            // has none.
            sbTrack.setChecked((changesModel.trackInventory ?: item?.trackInventory) == 1)

            if (changesModel.qtyInHand != null) {
                tvAdjustQtyValue.text = changesModel.qtyInHand!!.toInt().toString()
            }

            // In either mode the current item's case row follows the new total whenever one has
            // been computed. With no mode chosen it keeps the value set above.
            if (isStock == true) {
                if (changesModel.qtyInHand != null)
                    updateCaseTrackingItemQuantity(changesModel.qtyInHand ?: 0.0)

            } else if (isStock == false) {
                if (changesModel.qtyInHand != null)
                updateCaseTrackingItemQuantity(changesModel.qtyInHand ?: 0.0)
            }

            // Case tracking view is built when the item has an inventory ID or case tracking enabled
            if (enableCaseTracking) {
                // createCaseTrackingView is called here on every refresh. It reuses an existing
                // case list instead of adding a second one.
                if (!item?.inventoryID.isNullOrBlank() || (this.item?.caseTracking == 1)) {
                    createCaseTrackingView()
                }
            }
        }
    }

    // Lays out the dialog's child views inside its frame, row by row, using their measured sizes.
    fun setFrameOfActivityView() {

        // Reads this card's own layoutParams width and height, so the card must already have
        // layout params when this runs.
        contentViewMain.layoutParams = MPUtility.getFrameLayoutParam(0, 0, layoutParams.width, layoutParams.height)

        // Content is inset by _15sdp on the left and is _30sdp narrower than the card, which
        // leaves equal margins. For example, with a 600 px card and _30sdp at 60 px, actualWidth
        // is 540 and the x offset is 30.
        val actualWidth: Int = (layoutParams.width - customSizeDimens(R.dimen._30sdp)).toInt()
        // Each label-and-value row is standardHeight tall, and centerOrigin places each child
        // vertically inside that band.
        val standardHeight = customSizeDimens(R.dimen._25sdp).toInt()
        val smallPadding = customSizeDimens(R.dimen._15sdp).toInt()
        val mediumPadding = customSizeDimens(R.dimen._10sdp).toInt()
        val spdPadding = customSizeDimens(R.dimen._5sdp).toInt()
        val headerpadding = customSizeDimens(R.dimen._2sdp).toInt()


        //Top Bar

        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            0,
            layoutParams.width,
            vwTopBar.getRequiredHeight()
        )

        vwTopBar.setFrameOfView()

        //ScrollView Frame
        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            vwTopBar.getRequiredHeight(),
            layoutParams.width,
            layoutParams.height - vwTopBar.getRequiredHeight()
        )


        //ContentView Frame
        contentView.layoutParams = MPUtility.getFrameLayoutParam(
            smallPadding,
            0,
            actualWidth,
            layoutParams.height - vwTopBar.getRequiredHeight()
        )

        // originX and originY act as a cursor inside contentView. Each row adds its height to
        // originY, so the order of the blocks below is the visual order.
        var originX = 0;
        var originY = 0;

        // measure(0, 0) passes an UNSPECIFIED spec of size 0 in both directions, so measuredWidth
        // and measuredHeight give the view's natural size.
        tvQtyinHand.measure(0, 0)
        tvQtyinHand.layoutParams = MPUtility.getConstraintLayoutParam(
            originX,
            originY + (MPUtility.centerOrigin(standardHeight, tvQtyinHand.measuredHeight))
        )

        tvQtyInHandValue.measure(0, 0)
        // Values sit flush right, with x equal to actualWidth minus their own measured width.
        tvQtyInHandValue.layoutParams = MPUtility.getConstraintLayoutParam(
            actualWidth - tvQtyInHandValue.measuredWidth,
            originY + (MPUtility.centerOrigin(standardHeight, tvQtyInHandValue.measuredHeight))
        )

        originY += standardHeight

        line1.measure(0, 0)
        line1.layoutParams = MPUtility.getConstraintLayoutParam(
            originX,
            originY, actualWidth, customSizeDimens(R.dimen._1sdp).toInt() / 2
        )

        // Each divider is half of _1sdp thick, using integer division, and the cursor moves down
        // by exactly that amount.
        originY += (customSizeDimens(R.dimen._1sdp).toInt()) / 2


            tvTrackInventory.measure(0, 0)
            tvTrackInventory.layoutParams = MPUtility.getConstraintLayoutParam(
                originX,
                originY + (MPUtility.centerOrigin(standardHeight, tvTrackInventory.measuredHeight))
            )

            sbTrack.measure(0, 0)
            sbTrack.layoutParams = MPUtility.getConstraintLayoutParam(
                actualWidth - sbTrack.measuredWidth,
                originY + (MPUtility.centerOrigin(standardHeight, sbTrack.measuredHeight))
            )

        originY += standardHeight

        line2.measure(0, 0)
        line2.layoutParams = MPUtility.getConstraintLayoutParam(
            originX,
            originY, actualWidth, customSizeDimens(R.dimen._1sdp).toInt() / 2
        )

        originY += (customSizeDimens(R.dimen._1sdp).toInt()) / 2






            tvNegativeInventory.measure(0, 0)
            tvNegativeInventory.layoutParams = MPUtility.getConstraintLayoutParam(
                originX,
                originY + (MPUtility.centerOrigin(standardHeight, tvNegativeInventory.measuredHeight))
            )

            sbNegative.measure(0, 0)
            sbNegative.layoutParams = MPUtility.getConstraintLayoutParam(
                actualWidth - sbTrack.measuredWidth,
                originY + (MPUtility.centerOrigin(standardHeight, sbTrack.measuredHeight))
            )

            originY += standardHeight

            line3.measure(0, 0)
            line3.layoutParams = MPUtility.getConstraintLayoutParam(
                originX,
                originY, actualWidth, customSizeDimens(R.dimen._1sdp).toInt() / 2
            )

            originY += (customSizeDimens(R.dimen._1sdp).toInt()) / 2

            tvAdjustStockLabel.measure(0, 0)
            tvAdjustStockLabel.layoutParams = MPUtility.getConstraintLayoutParam(
                originX,
                originY + (MPUtility.centerOrigin(standardHeight, tvAdjustStockLabel.measuredHeight))
            )

            ivPositiveIcon.measure(0, 0)
            ivPositiveIcon.layoutParams = MPUtility.getConstraintLayoutParam(
                actualWidth - (ivPositiveIcon.measuredWidth + spdPadding),
                originY + (MPUtility.centerOrigin(standardHeight, ivPositiveIcon.measuredHeight))
            )

            tvAdjustStockQty.measure(0, 0)
            // The adjust field is a fixed _16sdp square placed left of the plus icon, with a
            // medium padding gap. The minus icon goes further left by the medium padding plus its
            // own width. This builds plus, field and minus from right to left.
            tvAdjustStockQty.layoutParams = MPUtility.getConstraintLayoutParam(
                actualWidth - (ivPositiveIcon.measuredWidth + spdPadding) - (MPUtility.kDefaultMediumPadding() + customSizeDimens(R.dimen._16sdp).toInt()),
                MPUtility.centerOrigin(
                    standardHeight,
                    customSizeDimens(R.dimen._16sdp).toInt()
                ) + originY,
                customSizeDimens(R.dimen._16sdp).toInt(),
                customSizeDimens(R.dimen._16sdp).toInt()
            )

            ivNegativeIcon.measure(0, 0)
            ivNegativeIcon.layoutParams = MPUtility.getConstraintLayoutParam(
                actualWidth - (ivPositiveIcon.measuredWidth + spdPadding) - (MPUtility.kDefaultMediumPadding() + customSizeDimens(
                    R.dimen._16sdp
                ).toInt()) - (MPUtility.kDefaultMediumPadding() + ivNegativeIcon.measuredWidth),
                originY + (MPUtility.centerOrigin(standardHeight, ivNegativeIcon.measuredHeight))
            )


            originY += standardHeight

            line4.measure(0, 0)
            line4.layoutParams = MPUtility.getConstraintLayoutParam(
                originX,
                originY, actualWidth, customSizeDimens(R.dimen._1sdp).toInt() / 2
            )

            originY += (customSizeDimens(R.dimen._1sdp).toInt()) / 2

            originY += spdPadding

            tvDeductButton.measure(0, 0)
            // Both buttons use the Deduct button's measured width plus a small padding, so they
            // are the same width. Deduct starts one button width plus mediumPadding to the right
            // of Add.
            val widthBtn = tvDeductButton.measuredWidth + MPUtility.kDefaultInternalSmallPadding()

            tvAddStockButton.measure(0, 0)
            tvAddStockButton.layoutParams = MPUtility.getConstraintLayoutParam(
                0,originY,widthBtn, tvAddStockButton.measuredHeight
            )

            tvDeductButton.layoutParams = MPUtility.getConstraintLayoutParam(
                widthBtn + mediumPadding,originY,widthBtn, tvDeductButton.measuredHeight
            )

            originY += tvDeductButton.measuredHeight + spdPadding


            // The visible reasons are placed left to right on one row with no wrapping: two in add
            // mode, five in deduct mode. With no mode chosen none are placed and the cursor does
            // not move.
            if (isStock == true) {
                rbFixCount.layoutParams = MPUtility.getConstraintLayoutParam(
                    originX,
                    originY,
                    rbFixCount.getRequiredWidth(),
                    rbFixCount.getRequiredHeight()
                )

                rbFixCount.setFrameOfView()

                originX += rbFixCount.getRequiredWidth() + MPUtility.kDefaultMediumPadding()

                rbRecieveStock.layoutParams = MPUtility.getConstraintLayoutParam(
                    originX,
                    originY,
                    rbRecieveStock.getRequiredWidth(),
                    rbRecieveStock.getRequiredHeight()
                )

                rbRecieveStock.setFrameOfView()

                originY += rbRecieveStock.getRequiredHeight() + MPUtility.kDefaultInternalSmallPadding()

                originX = 0

            } else if (isStock == false) {
                rbFixCount.layoutParams = MPUtility.getConstraintLayoutParam(
                    originX,
                    originY,
                    rbFixCount.getRequiredWidth(),
                    rbFixCount.getRequiredHeight()
                )

                rbFixCount.setFrameOfView()

                originX += rbFixCount.getRequiredWidth() + MPUtility.kDefaultMediumPadding()

                rbROACount.measure(0, 0)

                rbROACount.layoutParams = MPUtility.getConstraintLayoutParam(
                    originX,
                    originY,
                    rbROACount.getRequiredWidth(),
                    rbROACount.getRequiredHeight()
                )

                rbROACount.setFrameOfView()

                originX += (rbROACount.getRequiredWidth() + MPUtility.kDefaultMediumPadding())

                rbDamaged.measure(0, 0)

                rbDamaged.layoutParams = MPUtility.getConstraintLayoutParam(
                    originX,
                    originY,
                    rbDamaged.getRequiredWidth(),
                    rbDamaged.getRequiredHeight()
                )

                rbDamaged.setFrameOfView()

                originX += (rbDamaged.getRequiredWidth() + MPUtility.kDefaultMediumPadding())

                rbTheft.measure(0, 0)

                rbTheft.layoutParams = MPUtility.getConstraintLayoutParam(
                    originX,
                    originY,
                    rbTheft.getRequiredWidth(),
                    rbTheft.getRequiredHeight()
                )

                rbTheft.setFrameOfView()


                originX += (rbTheft.getRequiredWidth() + MPUtility.kDefaultMediumPadding())

                rbLost.measure(0, 0)

                rbLost.layoutParams = MPUtility.getConstraintLayoutParam(
                    originX,
                    originY,
                    rbLost.getRequiredWidth(),
                    rbLost.getRequiredHeight()
                )

                rbLost.setFrameOfView()


                originX = originX + rbLost.getRequiredWidth() + MPUtility.kDefaultMediumPadding()

                originY += rbLost.getRequiredHeight() + MPUtility.kDefaultInternalSmallPadding()

                originX = 0


            }


            line5.measure(0, 0)
            line5.layoutParams = MPUtility.getConstraintLayoutParam(
                originX,
                originY, actualWidth, customSizeDimens(R.dimen._1sdp).toInt() / 2
            )

            originY += (customSizeDimens(R.dimen._1sdp).toInt()) / 2

            tvTotalQtyLabel.measure(0, 0)
            tvTotalQtyLabel.layoutParams = MPUtility.getConstraintLayoutParam(
                originX,
                originY + (MPUtility.centerOrigin(standardHeight, tvTotalQtyLabel.measuredHeight))
            )

            tvAdjustQtyValue.measure(0, 0)
            tvAdjustQtyValue.layoutParams = MPUtility.getConstraintLayoutParam(
                actualWidth - tvAdjustQtyValue.measuredWidth,
                originY + (MPUtility.centerOrigin(standardHeight, tvAdjustQtyValue.measuredHeight))
            )

            originY += standardHeight

            line6.measure(0, 0)
            line6.layoutParams = MPUtility.getConstraintLayoutParam(
                originX,
                originY, actualWidth, customSizeDimens(R.dimen._1sdp).toInt() / 2
            )

            originY += (customSizeDimens(R.dimen._1sdp).toInt()) / 2

            originY += spdPadding

            // The COGS and sales price blocks form two columns. The left one starts at originX and
            // the right one at half of actualWidth.
            val width = actualWidth/2

            tvCOGS.measure(0,0)
            tvCOGS.layoutParams = MPUtility.getConstraintLayoutParam(
                originX,originY
            )

            tvSalesPrice.measure(0,0)
            tvSalesPrice.layoutParams = MPUtility.getConstraintLayoutParam(
                width,originY
            )

            // Rows below move down by the COGS column's heights, assuming the sales column
            // matches.
            originY += tvCOGS.measuredHeight + headerpadding


            tvCOGSPrice.measure(0,0)
            tvCOGSPrice.layoutParams = MPUtility.getConstraintLayoutParam(
                originX,originY
            )

            tvSalesPricePrice.measure(0,0)
            tvSalesPricePrice.layoutParams = MPUtility.getConstraintLayoutParam(
                width,originY
            )

            originY += tvCOGSPrice.measuredHeight + headerpadding


            tvCOGSLine.measure(0,0)
            tvCOGSLine.layoutParams = MPUtility.getConstraintLayoutParam(
                originX,originY,(width * 0.7).toInt(),(customSizeDimens(R.dimen._1sdp) / 2).toInt()
            )

            tvSalesPriceline.measure(0,0)
            tvSalesPriceline.layoutParams = MPUtility.getConstraintLayoutParam(
                width,originY,(width * 0.7).toInt(),(customSizeDimens(R.dimen._1sdp) / 2).toInt()
            )

            originY += (customSizeDimens(R.dimen._1sdp) / 2).toInt() + headerpadding


            tvCurrentPrice.measure(0,0)
            // The current price sits under the sales price column, at the right half.
            tvCurrentPrice.layoutParams = MPUtility.getConstraintLayoutParam(
                width,originY
            )

            originY += tvCurrentPrice.measuredHeight + MPUtility.kDefaultInternalSmallPadding()


        // The case-breaking block is laid out only when enabled. When it is disabled its hidden
        // views keep whatever params they had.
        if(enableCaseTracking == true) {
            // This divider is as wide as the whole card, not actualWidth like the other rows.
            line7.layoutParams = MPUtility.getConstraintLayoutParam(
                originX, originY, layoutParams.width, MPUtility.kDefaultBorderWidth()
            )

            originY += MPUtility.kDefaultBorderWidth() + MPUtility.kDefaultInternalSmallPadding()


            lblCaseBreaking.measure(0, 0)
            lblCaseBreaking.layoutParams = MPUtility.getConstraintLayoutParam(
                originX, originY, lblCaseBreaking.measuredWidth, lblCaseBreaking.measuredHeight
            )

            switchCaseBreak.measure(0, 0)
            switchCaseBreak.layoutParams = MPUtility.getConstraintLayoutParam(
                actualWidth - switchCaseBreak.measuredWidth,
                MPUtility.centerOriginByViewV(lblCaseBreaking, switchCaseBreak),
                switchCaseBreak.measuredWidth,
                switchCaseBreak.measuredHeight
            )

            originY += lblCaseBreaking.measuredHeight + MPUtility.kDefaultInternalSmallPadding()

            line8.layoutParams = MPUtility.getConstraintLayoutParam(
                originX,
                originY,
                actualWidth,
                MPUtility.kDefaultBorderWidth()
            )
            originY += MPUtility.kDefaultBorderWidth() + MPUtility.kDefaultInternalSmallPadding()
            // The cursor moves down twice by a border width plus a small padding, which leaves an
            // extra gap between the bottom divider and the case list.
            originY += MPUtility.kDefaultBorderWidth() + MPUtility.kDefaultInternalSmallPadding()

            // The case list's height comes from requiredHeight(actualWidth), and setParamForViews
            // then lays out its rows within that frame.
            vwCaseTracking?.let {
                it.layoutParams = MPUtility.getConstraintLayoutParam(
                    originX, originY, actualWidth, it.requiredHeight(actualWidth)
                )
                it.setParamForViews()
            }
        }


    }

    /**
     * Finds the row for the dialog's item by itemID and sets its ratio to 1.0 and its quantity to
     * the given value, then redraws that row only. It does nothing when there is no case list, no
     * objects or no matching row.
     */
    private fun updateCaseTrackingItemQuantity(modifiedQty : Double){
        val oldValue = vwCaseTracking?:return
        val aryObjs = oldValue.getAllObjects()?:return
        val itmToUpdate = aryObjs.firstOrNull{it.itemID == this.item?.itemID}
        if(itmToUpdate == null){
            return
        }
        itmToUpdate.itemRatio = 1.0
        itmToUpdate.itemQuantity = modifiedQty
        vwCaseTracking?.updateDataForCaseItemView(itmToUpdate)
    }

    /**
     * Lets outside code raise the count by passing a UPC. It matches case-sensitively and then
     * acts like a tap on plus, so from another mode it first switches to add and starts at 1. A
     * null item UPC never matches.
     */
    fun incrementQuantity(incrementItm: String) {
        if(item?.upc.equals(incrementItm, false)){
            ivPositiveIcon.performClick()
        }
    }

    /**
     * The amount goes to cog or price according to isCOGS, which was set by whichever field opened
     * the pad, and the matching field shows it with currency formatting.
     */
    override fun onAmountEnter(amount: Double) {
        super<AmountListener>.onAmountEnter(amount)
        if(isCOGS){
            changesModel.cog = amount
            tvCOGSPrice.text = getAmountWithCurrency(amount)
        }else{
            changesModel.price = amount
            tvSalesPricePrice.text = getAmountWithCurrency(amount)
        }
    }

    /**
     * A mode needs a reason before saving: fix count or receive stock for add, or any of the five
     * deduct reasons for deduct. With no mode chosen no reason is needed. After that, validation
     * can fail only when qtyInHand, trackInventory, enableNegativeQty, price and cog are all null,
     * and caseTracking is not considered.
     */
    private fun validateItem():Boolean    {
        if(isStock == true && ! rbFixCount.isChecked && !rbRecieveStock.isChecked){
            QMessage.showToast(if(isStock == true) "Select Add Stock reason before saving" else "Select Deduct reason before saving")
            return false
        }
        else if(isStock == false && !rbDamaged.isChecked && !rbTheft.isChecked && !rbLost.isChecked && !rbFixCount.isChecked && !rbROACount.isChecked){
            QMessage.showToast(if(isStock == true) "Select Deduct Stock reason before saving" else "Select Deduct reason before saving")
            return false
        }

        if(isNilOrZero(changesModel.qtyInHand) ){
            if(changesModel.trackInventory == null && changesModel.enableNegativeQty == null && changesModel.price == null){
                if(changesModel.qtyInHand != null){
                    return true
                }
                if(changesModel.cog != null)
                    return true

                return false
            }else{
                return true
            }
        }
        return true
    }
    /**
     * Copies every non-null model field onto the item first and only then validates. aryChanges is
     * used only to check that at least one field was set, and its contents are not passed on.
     */
    fun clicktoSave(){
        val aryChanges = HashMap<String, Any>()
        if(changesModel.qtyInHand != null){
            aryChanges["qtyInHand"] = changesModel.qtyInHand!!
            item?.qtyInHand = changesModel.qtyInHand!!
        }
        if(changesModel.enableNegativeQty != null){
            aryChanges["enableNegativeQty"] = changesModel.enableNegativeQty!!
            item?.enableNegativeQty = changesModel.enableNegativeQty!!
        }
        if(changesModel.trackInventory != null){
            aryChanges["trackInventory"] = changesModel.trackInventory!!
            item?.trackInventory = changesModel.trackInventory!!
        }
        if(changesModel.price != null){
            aryChanges["price"] = changesModel.price!!
            item?.price = changesModel.price!!
        }
        if(changesModel.cog != null){
            aryChanges["cog"] = changesModel.cog!!
            item?.cog = changesModel.cog!!
        }
        if(changesModel.caseTracking != null){
            aryChanges["caseTracking"] = changesModel.caseTracking!!
            item?.caseTracking = changesModel.caseTracking!!
        }
        if(changesModel.inventType != null){
            aryChanges["inventType"] = changesModel.inventType!!
            item?.inventType = changesModel.inventType!!
        }
        changesModel.item = item

        if(!validateItem()){
            return
        }
        else if(aryChanges.size > 0){
            // A new cog is also written into the item's first stock entry, when there is one.
            item?.stockList?.firstOrNull()?.run {
                changesModel.cog?.let {
                    cog = it
                }
            }

            // Attach the case items when case tracking applies to this item
            if(enableCaseTracking && (!item?.inventoryID.isNullOrBlank() || item?.caseTracking == 1) ){
                val aryKaseItems = vwCaseTracking?.getAllObjects()
                changesModel.aryCaseItems = aryKaseItems
                // For an item with inventType 2, when none of the collected case rows is marked as
                // parent, the item's inventType goes back to 1 before the save.
                if(item?.inventType == 2){
                    if(aryKaseItems != null  &&aryKaseItems.isNotEmpty()){
                        val obj = aryKaseItems.firstOrNull{it.isParent == 1}
                        if(obj == null)
                            changesModel.item?.inventType = 1
                    }
                }
                changesModel.aryCaseItems = vwCaseTracking?.getAllObjects()
            }
            (ctx as? MPBaseScreen)?.disableBarCodeHandle = false
            // isAddStock is null when no mode was chosen. The reason string comes from the single
            // checked checkmark.
            changesModel.isAddStock = isStock
            changesModel.reason = getStockReason()
            // The callback runs only when validation passes and at least one field changed. It
            // receives the same model instance this view keeps.
            callback.invoke(changesModel)
        }
    }
    /**
     * Checks the reasons in a fixed order. Because clickToCheckMarkView keeps them exclusive, at
     * most one can match, and the result is an empty string when none is checked.
     */
    private fun getStockReason(): String {
        return when{
            rbFixCount.isChecked -> "fixCountManually"
            rbRecieveStock.isChecked -> "receiveStock"
            rbLost.isChecked -> "lost"
            rbTheft.isChecked -> "theft"
            rbDamaged.isChecked -> "damaged"
            rbROACount.isChecked -> "roa"
            else -> ""
        }
    }
    /**
     * Creates the case list once with this dialog as its listener. It then reloads it with its own
     * current objects and the item, so rows already entered are kept.
     */
    private fun createCurrentItemAsCaseTracking(){
        if(vwCaseTracking == null){
            vwCaseTracking = MPCaseItemListView(ctx)
            vwCaseTracking?.setListner(this)
            contentView.addView(vwCaseTracking!!)
            vwCaseTracking?.show()
        }
        vwCaseTracking!!.setDataForView(vwCaseTracking!!.getAllObjects(), item)
        setFrameOfActivityView()
    }
    /**
     * Removes the case list and forgets it, so the next build starts empty, and then lays out the
     * frame again.
     */
    private fun removeCurrentItemAsCaseTracking(){
        contentView.removeView(vwCaseTracking)
        vwCaseTracking = null
        setFrameOfActivityView()
    }

    /**
     * With an inventory record, this builds one row for each other item sharing the inventory ID;
     * the dialog's own item is skipped. Items whose inventType is 1 or passes isNilOrZero become
     * parents, and a ratio of 0 is raised to 1. Each row's quantity is the inventory quantity
     * divided by (minRatio / ratio). For example, 48 / (12 / 6) = 24.
     */
    private fun createCaseTrackingView() {
        var inventory: CBInventory? = null
        if (item?.inventoryID.isNullOrEmpty().not()) {
            inventory = CouchbaseDBHelper9.getInventoryByInventoryID(item?.inventoryID!!)
        }

        if (inventory != null) {
            val arrSelectList = arrayListOf("name", "upc", "stockList", "sizeRatio", "caseParent", "inventoryID", "inventType", "caseTracking", "itemID", "inventType")
            val itemsList = CouchbaseDBHelper9.getItemsByInventoryID(item?.inventoryID!!, arrSelectList, MPLocationManager.locationID)
            val aryCaseItems = arrayListOf<MPCaseItemView.MPCaseItemViewDM>()
            val mainInventoryQtyInHand = inventory.qtyInHand ?: 0.0
            var minRatio = inventory.minRatio ?: 1.0

            if (minRatio == 0.0) {
                minRatio = 1.0
            }

            itemsList.forEach {
                if (it.itemID != item?.itemID) {
                    val obj = MPCaseItemView.MPCaseItemViewDM()
                    obj.itemName = it.name
                    obj.itemRatio = it.sizeRatio ?: 1.0
                    obj.itemUPC = it.upc
                    obj.isParent = 0
                    obj.minRatio = minRatio

                    if (it.inventType == 1 || it.inventType.isNilOrZero()) {
                        obj.isParent = 1
                        if (obj.itemRatio == 0.0) obj.itemRatio = 1.0
                    }

                    // A row's UPC comes from the item's first stock entry when that entry has one,
                    // and otherwise from the item itself.
                    if (it.stockList.firstOrNull()?.upc.isNullOrEmpty().not()) {
                        obj.itemUPC = it.stockList.first().upc ?: ""
                    }
                    obj.itemQuantity = mainInventoryQtyInHand / (minRatio / obj.itemRatio)
                    obj.itemID = it.itemID

                    aryCaseItems.add(obj)
                }
            }

            if (vwCaseTracking == null) {
                vwCaseTracking = MPCaseItemListView(ctx)
                vwCaseTracking?.apply {
                    setListner(this@MPUpdateStockDialogView)
                }
                vwCaseTracking?.show()

                contentView.addView(vwCaseTracking!!)
            }

            // The list is hidden, though still filled with data, when the item is not case-tracked
            // and its sizeRatio differs from the inventory's minRatio.
            if (item?.caseTracking.isNilOrZero() && item?.sizeRatio != inventory.minRatio) {
                vwCaseTracking?.hide()
            } else if (item?.caseTracking.isNilOrZero()) {
                // Without any case item larger than a single unit there is nothing to track
                if (aryCaseItems.firstOrNull { it.itemRatio > 1.0 } == null) {
                    vwCaseTracking?.hide()
                }
            }

            vwCaseTracking?.setDataForView(aryCaseItems, item)
        }
        else if (switchCaseBreak.isChecked) {
            if (vwCaseTracking == null) {
                vwCaseTracking = MPCaseItemListView(ctx)
                vwCaseTracking?.apply {
                    setListner(this@MPUpdateStockDialogView)
                }
                vwCaseTracking?.show()

                contentView.addView(vwCaseTracking!!)
            }
            val arrAllObjects: ArrayList<MPCaseItemView.MPCaseItemViewDM> = vwCaseTracking!!.getAllObjects()
            vwCaseTracking?.setDataForView(arrAllObjects, item)
        }

        setFrameOfActivityView()
    }

    /**
     * Adding a row requires the item's stored trackInventory to be 1, not the switch's pending
     * state. The new row is an empty MPCaseItemViewDM appended after the existing ones.
     */
    override fun clickToAddNewRow(vw: MPCaseItemListView) {
        if (item?.trackInventory != 1) {
            QMessage.showToast("Case breaking need track inventory to be enabled.")
            return
        }

        val arrAllObjects: ArrayList<MPCaseItemView.MPCaseItemViewDM> = vw.getAllObjects()
        arrAllObjects.add(MPCaseItemView.MPCaseItemViewDM())
        vw.setDataForView(arrAllObjects, item)
        setFrameOfActivityView()
    }

    /**
     * Loads the tapped row's item. The request is refused, and the row's parent mark cleared, when
     * that item is already a parent (inventType 1 or passing isNilOrZero), or when the dialog's
     * own named item is one. The local `item` here shadows the dialog's field, which appears as
     * this.item.
     */
    override fun clickToMarkCaseParent(vw: MPCaseItemListView, obj: MPCaseItemView.MPCaseItemViewDM) {
        val item = CouchbaseDBHelper6.fetchItemByID(obj.itemID)

        if (item != null && (item.inventType == 1 || item.inventType.isNilOrZero())) {
            QMessage.showToast("Parent can not be changed.")
            vwCaseTracking?.getCaseViewByItemID(obj.itemID)?.markSelectedForParent(false)
            return
        }

        if ((this.item?.inventType == 1 || this.item?.inventType.isNilOrZero()) && this.item?.name.isNullOrEmpty() == false) {
            QMessage.showToast("${this.item?.name} is case parent.")
            vwCaseTracking?.getCaseViewByItemID(obj.itemID)?.markSelectedForParent(false)
            return
        }

        // Every row's parent mark is cleared first, so only the chosen row ends up marked. Its
        // ratio becomes 1.0 and its quantity takes the dialog item's qtyInHand.
        vwCaseTracking!!.getAllObjects().forEach {
            val vwCase = vwCaseTracking?.getCaseViewByItemID(it.itemID)
            vwCase?.markSelectedForParent(false)
        }

        val vwCase = vwCaseTracking?.getCaseViewByItemID(obj.itemID)
        vwCase?.markSelectedForParent(true)
        obj.itemRatio = 1.0
        obj.itemQuantity = this.item?.qtyInHand ?:0.0
        obj.isParent = 1
        vw.updateDataForCaseItemView(obj)

    }

    /**
     * Stores the chosen ratio on the row's model and redraws only that row. Quantities of the
     * other rows are not recomputed.
     */
    override fun clickToSelectRatio(vw: MPCaseItemListView, obj: MPCaseItemView.MPCaseItemViewDM, ratio: Double) {
        obj.itemRatio = ratio
        vw.updateDataForCaseItemView(obj)
    }

    /**
     * Does nothing unless the item has an inventory ID. Otherwise it marks the inventory document
     * purged with time and employee, then updates every item under that inventory in one batch.
     * Items that are not case-tracked and have a ratio of 1.0 after roundTo2Decimal are unlinked.
     * Other items that are not case-tracked are purged with reason "caseUnmapped". Case-tracked
     * items keep caseTracking 1 but lose inventType, sizeRatio and inventoryID.
     */
    override fun clickToUnmapItems(vw: MPCaseItemListView, obj: CBItem?) {
        if (obj?.inventoryID != null) {

            val employeeObject = MPEmployeeManager.getEmployeeObject()
            val mainInventoryDictionary = HashMap<String, HashMap<String, Any?>>()
            val inventoryDictionary = HashMap<String, Any?>()
            inventoryDictionary["isPurged"] = 1
            inventoryDictionary["datePurged"] = MPUtility.getCurrentMilliSecond()
            inventoryDictionary["purgedBy"] = employeeObject?.empID
            mainInventoryDictionary[obj.inventoryID!!] = inventoryDictionary
            CouchbaseDBHelper9.updateSelectedFieldInInventoryDocument(mainInventoryDictionary)

            val arrSelectList = arrayListOf("itemID", "caseTracking", "sizeRatio")
            val itemsList = CouchbaseDBHelper9.getItemsByInventoryID(obj.inventoryID!!, arrSelectList, MPLocationManager.locationID)
            var marrItems = HashMap<String, HashMap<String, Any?>>()

            itemsList.forEach {
                if (it.caseTracking.isNilOrZero()) {
                    // Rounding to two decimals sends a stored ratio such as 0.999 to the unlink
                    // branch rather than the purge branch.
                    if (it.sizeRatio?.roundTo2Decimal() == 1.0) {
                        var update = hashMapOf<String, Any?>(Pair("caseTracking", null), Pair("inventType", null), Pair("sizeRatio", null), Pair("inventoryID", null))
                        marrItems[it.itemID] = update

                    } else {

                        val employee = MPEmployeeManager.currentEmployee


                        var itemsDictionary = HashMap<String, Any?>()
                        itemsDictionary["isPurged"] = 1
                        itemsDictionary["purgedBy"] = employee?.empID
                        itemsDictionary["purgeReason"] = "caseUnmapped"
                        itemsDictionary["datePurged"] = MPUtility.getCurrentMilliSecond()

                        marrItems[it.itemID] = itemsDictionary
                    }


                } else {
                    var data = hashMapOf<String, Any?>(
                        Pair("caseTracking", 1),
                        Pair("inventType", null),
                        Pair("sizeRatio", null),
                        Pair("inventoryID", null)
                    )
                    marrItems[it.itemID] = data
                }
            }
            CouchbaseDBHelper6.updateItemListDocumentDynamicValues(marrItems, false, "clckTUnmpItm")

            changesModel.aryCaseItems = null
            // The item is fetched again so the dialog shows the unlinked state, and the case list
            // is dropped before the refresh, because refreshDataForScreen would otherwise rebuild
            // it from the old data.
            val updatedItem = if (obj.itemID.isNotEmpty()) CouchbaseDBHelper6.fetchItemByID(obj.itemID) else null
            if (updatedItem != null) {
                item = updatedItem
                changesModel.item = updatedItem
            }
            contentView.removeView(vwCaseTracking)
            vwCaseTracking = null
            refreshDataForScreen()
            setFrameOfActivityView()
        }
    }

    /**
     * Whichever reason reported the tap, all the other five are unchecked, which keeps at most one
     * reason checked. The tapped checkmark's own state is not changed here.
     */
    override fun clickToCheckMarkView(isCheck: Boolean, checkBox: MPCheckMarkView) {
        if (checkBox == rbFixCount){
            rbRecieveStock.setCheckmarkState(false)
            rbDamaged.setCheckmarkState(false)
            rbTheft.setCheckmarkState(false)
            rbLost.setCheckmarkState(false)
            rbROACount.setCheckmarkState(false)

        }else if (checkBox == rbRecieveStock){
            rbFixCount.setCheckmarkState(false)
            rbDamaged.setCheckmarkState(false)
            rbTheft.setCheckmarkState(false)
            rbLost.setCheckmarkState(false)
            rbROACount.setCheckmarkState(false)
        }
        else if (checkBox == rbDamaged){
            rbFixCount.setCheckmarkState(false)
            rbRecieveStock.setCheckmarkState(false)
            rbTheft.setCheckmarkState(false)
            rbLost.setCheckmarkState(false)
            rbROACount.setCheckmarkState(false)
        }
        else if (checkBox == rbTheft){
            rbFixCount.setCheckmarkState(false)
            rbRecieveStock.setCheckmarkState(false)
            rbDamaged.setCheckmarkState(false)
            rbLost.setCheckmarkState(false)
            rbROACount.setCheckmarkState(false)
        }
        else if (checkBox == rbLost){
            rbFixCount.setCheckmarkState(false)
            rbRecieveStock.setCheckmarkState(false)
            rbDamaged.setCheckmarkState(false)
            rbTheft.setCheckmarkState(false)
            rbROACount.setCheckmarkState(false)
        }
        else if (checkBox == rbROACount){
            rbFixCount.setCheckmarkState(false)
            rbRecieveStock.setCheckmarkState(false)
            rbDamaged.setCheckmarkState(false)
            rbTheft.setCheckmarkState(false)
            rbLost.setCheckmarkState(false)
        }
    }


    override fun onCloseDialog() {
    }

    /**
     * Every field defaults to null, which clicktoSave treats as unchanged. Besides the field
     * changes, the model carries the item, the reason, the add or deduct flag and the case rows to
     * the callback.
     */
    data class MPItnventoryDM(var qtyInHand : Double? = null,var modifiedQty : Double? = null,var trackInventory : Int? = null,var caseTracking : Int? = null,
                               var inventType: Int? = null, var enableNegativeQty : Int? = null, var item: CBItem? = null, var price : Double? = null, var reason : String? = null,
                               var cog : Double? = null,var isAddStock: Boolean? = null,var aryCaseItems:ArrayList<MPCaseItemView.MPCaseItemViewDM>? = null )
}
