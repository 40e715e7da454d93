package com.torsabex.quanticpos.dialogs.updatestock

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.commonui.MPCheckMarkView
import com.torsabex.quanticpos.commonui.MPCheckMarkViewListner
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPSwitchCommon
import com.torsabex.quanticpos.dialogs.customer.addcustomeraddress.AddressListener
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.utils.MPTheme

/**
 * The view is only built from code with a Context, so the XML inflation constructor is not
 * provided.
 */
@SuppressLint("ViewConstructor")
class MPUpdateStockDialogView(private val ctx: Context) : CardView(ctx), AddressListener, AmountListener,
    MPCaseItemListViewDelegate, MPCheckMarkViewListner {

    private lateinit var changesModel: MPItnventoryDM
    private var item: CBItem? = null
    /**
     * null means no mode chosen yet, true means add stock and false means deduct stock.
     */
    private var isStock: Boolean? = null
    private var enableCaseTracking: Boolean = false

    private lateinit var vwTopBar: MPCommonDialogTopBar

    private lateinit var tvQtyinHand: TextView
    private lateinit var tvQtyInHandValue: TextView
    private lateinit var line1: View

    private lateinit var tvTrackInventory: TextView
    private lateinit var sbTrack: MPSwitchCommon
    private lateinit var line2: View

    private lateinit var tvNegativeInventory: TextView
    private lateinit var sbNegative: MPSwitchCommon
    private lateinit var line3: View

    private lateinit var tvAddStockButton: TextView
    private lateinit var tvDeductButton: TextView
    private lateinit var rbFixCount: MPCheckMarkView
    private lateinit var rbROACount: MPCheckMarkView
    private lateinit var rbRecieveStock: MPCheckMarkView
    private lateinit var rbDamaged: MPCheckMarkView
    private lateinit var rbTheft: MPCheckMarkView
    private lateinit var rbLost: MPCheckMarkView
    private lateinit var line5: View

    private lateinit var tvTotalQtyLabel: TextView
    private lateinit var tvAdjustQtyValue: TextView
    private lateinit var line6: View

    private lateinit var tvAdjustStockLabel: TextView
    private lateinit var tvAdjustStockQty: EditText
    private lateinit var ivPositiveIcon: TextView
    private lateinit var ivNegativeIcon: TextView
    private lateinit var line4: View

    private lateinit var tvCOGS: TextView
    private lateinit var tvCOGSPrice: TextView
    private lateinit var tvCOGSLine: View
    private lateinit var tvSalesPrice: TextView
    private lateinit var tvSalesPricePrice: TextView
    private lateinit var tvSalesPriceline: View
    private lateinit var tvCurrentPrice: TextView

    private lateinit var line7: View
    private lateinit var line8: View

    /**
     * Null while no case tracking view is attached to contentView.
     */
    private var vwCaseTracking: MPCaseItemListView? = null

    private lateinit var listenersTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener
    private lateinit var switchCaseBreak: MPSwitchCommon
    private var isCOGS: Boolean = false

    private lateinit var contentViewMain: MPBaseView
    private lateinit var textwatcher: TextWatcher
    /**
     * Must run only after changesModel, listenersTopBar, contentViewMain, switchCaseBreak and
     * textwatcher are assigned. They are lateinit and read here, so a missing one throws
     * UninitializedPropertyAccessException.
     */
    private fun initializeAllView() {
        changesModel.item = item

        // Only the value 1 turns case breaking on. A missing key falls back to 0, which means off.
        enableCaseTracking =
            MPConfigurationManager.getConfigurationIntValueForKey(
                "enableCaseBreaking", 0) == 1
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
        // Only 1 means tracked. A null item or null flag starts the switch off.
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

        contentView.addView(line7)
        contentView.addView(line8)

        tvAdjustStockLabel.setText("Adjust Stock")
        tvAdjustStockLabel.setCustomTextSize(R.dimen._7ssp)
        tvAdjustStockLabel.setTypeface(MPTheme.mediumFont)
        tvAdjustStockLabel.setTextColor(MPTheme.grayColor)
        tvAdjustStockQty.setText("0")
        tvAdjustStockQty.setInputType(InputType.TYPE_CLASS_NUMBER)
        // The textCursorDrawable setter exists only from API 29. Older versions keep the default
        // cursor.
        if (Build.VERSION.SDK_INT >=
            Build.VERSION_CODES.Q
        ) {
            tvAdjustStockQty.textCursorDrawable = null
        }

        // Registered after sbTrack gets its initial state, so loading the item never creates or
        // removes the case tracking view. The same order holds for sbNegative.
        sbTrack.setCheckedChangeListener { _, isChecked ->
            changesModel.trackInventory = if (isChecked) 1 else 0
            if (isChecked && changesModel.item?.caseTracking == 1) {
                createCurrentItemAsCaseTracking()
            }
            else if (changesModel.item?.caseTracking == 1) {
                removeCurrentItemAsCaseTracking()
            }
        }

        switchCaseBreak.setCheckedChangeListener { _, isChecked ->
            this.changesModel.item?.caseTracking =
                if (isChecked) 1 else 0
            changesModel.caseTracking =
                this.changesModel.item?.caseTracking
            if (this.changesModel.item?.caseTracking == 1) {

                // Case tracking needs inventory tracking, so turning it on also turns tracking on
                // in the model and on the switch.
                this.changesModel.trackInventory = 1
                this.createCaseTrackingView()
                sbTrack.setChecked(true)
            }
            else {
                // Items already saved in inventory keep their case tracking view; only the COGS label is refreshed.
                if (enableCaseTracking && !item?.inventoryID.isNullOrBlank()) {
                    vwCaseTracking?.show()

                    val cogs = MPLocationManager.locationDetail?.cogType

                    if (!cogs.isNullOrBlank()) {
                        // The label is only replaced when the item is not case tracked. An unknown
                        // cogType leaves it as "COG".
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
                    // An unsaved item drops case tracking to null, not 0. The view is then
                    // detached and released, so later vwCaseTracking?. calls do nothing.
                    changesModel.item?.caseTracking = null
                    contentView.removeView(vwCaseTracking)
                    vwCaseTracking = null
                    setFrameOfActivityView()
                }
            }
        }

        // Attached after the field is set to "0", so the initial text does not reach the watcher.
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
        // In add mode each tap adds one. From any other mode it switches to add and restarts at 1.
        // Empty or non-numeric text counts as 0, so "4" becomes "5" and "" becomes "1".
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
        // The field always holds a positive count. isStock alone decides whether it adds or
        // deducts.
        ivNegativeIcon.setOnClickListener {
            val isneg = item?.enableNegativeQty == 1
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
                // Entering deduct mode starts the count at 1, or at 0 when nothing is in hand.
                // With 0 in hand, 0 - 1 < 0 gives "0".
                enableDeductStock()
                val qty = tvQtyInHandValue.text?.toString()?.ifEmpty { "0" }?.toInt() ?: 0
                if (qty - 1 < 0) {
                    tvAdjustStockQty.setText("0")
                } else {
                    tvAdjustStockQty.setText("1")
                }
            }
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
        // Half of _1sdp in whole pixels. Integer division rounds down, so 3 px gives a 1 px
        // border.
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

        // Tapping the mode that is already active keeps the entered quantity. Switching modes
        // resets it. A null isStock counts as a switch for both buttons.
        tvAddStockButton.setOnClickListener {
            if (isStock != true) {
                enableAddStock()
                resetQty()
            }
            setFrameOfActivityView()
        }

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
        // All reason checkmarks start hidden, whatever mode comes later.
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

        // The adjust field still holds "0" here, so the total starts equal to the quantity in
        // hand. With 12 in hand it shows "12".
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

        // "COGS" is only the default. setCogsText runs afterwards so its label takes precedence.
        tvCOGS.setText("COGS")
        setCogsText()
        tvCOGS.setCustomTextSize(R.dimen._7ssp)
        tvCOGS.setTypeface(MPTheme.mediumFont)
        tvCOGS.setTextColor(MPTheme.grayColor)

        tvCOGSPrice.setText(cogsPrice)
        tvCOGSPrice.setCustomTextSize(R.dimen._7ssp)
        tvCOGSPrice.setTypeface(MPTheme.mediumFont)
        tvCOGSPrice.setTextColor(MPTheme.blackColor2)

        // The COGS value can be entered by hand unless the location uses average COG.
        tvCOGSPrice.setOnClickListener {

            var cogs = "COG";

            // Same label rules as the case break switch. Only "Average COG" blocks editing. When
            // case breaking is off, the item is unsaved or case tracked, the label stays "COG" and
            // the value can be edited.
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
                // Both amount dialogs report to this view, so isCOGS tells the shared callback
                // which field the value belongs to. The sales price tap sets it back to false.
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

        // Without an item, both the sales price and the current price show "$ 0.00".
        val value =
            if (item!=null) (item?.price ?: 0.0).getAmountWithCurrency()
            else "$ 0.00"

        tvSalesPricePrice.setText(value)
        tvSalesPricePrice.setCustomTextSize(R.dimen._7ssp)
        tvSalesPricePrice.setTypeface(MPTheme.mediumFont)
        tvSalesPricePrice.setTextColor(MPTheme.blackColor2)

        tvSalesPricePrice.setOnClickListener {
            isCOGS = false
            val value = tvSalesPricePrice.text.toString().replace("$", "").trim()
            MPDialogManager.showAmountEnterDialog(
                "Sales Price", this@MPUpdateStockDialogView, MPAmountPadType.NUMBERDECIMAL, value)
        }

        tvSalesPriceline.setBackgroundColor(MPTheme.blackColor2)

        val amt =
            if (item!=null) (item?.price ?: 0.0).getAmountWithCurrency()
            else "$ 0.00"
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
        // Stretches the content to at least the scroll view's height when it is shorter.
        scrollView.setFillViewport(true)

        contentViewMain.addView(scrollView)

        addView(contentViewMain)

        designActivityView()

        setCardBackgroundColor(MPTheme.whiteColor)
        radius = MPUtility.dialogCornerRadius
        cardElevation = 3.0f
        // Adds inner padding so the elevation shadow is drawn inside the card's bounds on every
        // API level.
        useCompatPadding = true
    }
}
