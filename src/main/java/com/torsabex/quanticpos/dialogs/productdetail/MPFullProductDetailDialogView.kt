/*
 * Shows one catalogue item in a card-style dialog view. The view has a top bar with the item name,
 * a square image on the left, and a scrolling column on the right. That column holds the
 * description, price, count and inventory switches, stock quantity, a three-per-row grid of action
 * buttons and a list of specification rows. updateDetails is the entry point: it stores the item,
 * fills texts and switches from the item and from manager singletons, then calls
 * setFrameOfActivityView, which positions every child by absolute coordinates and rebuilds the
 * buttons and specification rows. No edit is applied here; each action is checked by
 * isEditableForChildLocation and then forwarded to the CatalogueListener, either directly or after
 * a manager PIN confirmation.
 */
package com.torsabex.quanticpos.dialogs.productdetail

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.View
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPSwitchCommon
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper9
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.PRODUCT_EDIT_OPTION
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.SpecificationsType
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.addSimpleBorderWithRadius
import com.torsabex.quanticpos.helpers.avoidDecimalZero
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.helpers.getAmountDoubleDigitDecimal
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.getGreaterThanZero
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.invisible
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.nearestRounding
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.setCircleView
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPCacheManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.managers.MPSSOManager
import com.torsabex.quanticpos.managers.MPServiceAreaManager
import com.torsabex.quanticpos.model.MPImageObject
import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.model.datamodels.MPPrintObjectOld
import com.torsabex.quanticpos.receipts.MPPrintableData
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.catalogue.CatalogueListener
import kotlin.math.max

/**
 * Product detail view: renders product data and forwards edit actions to the listeners.
 */

class MPFullProductDetailDialogView(
    private val ctx: Context,
    internal val listeners: CatalogueListener,
    private val listenersTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : CardView(ctx), CommonListeners, CatalogueListener {

    /**
     * Item currently displayed. Only updateDetails sets it, and the builders and click handlers
     * read it. Several handlers force-unwrap it with !!, so those paths expect updateDetails to
     * have run with a non-null item.
     */
    internal var cbItem: CBItem? = null
    /**
     * The lateinit views are created in initializeAllView during init, so they exist before any
     * public method can run.
     */
    private lateinit var contentView: MPBaseView
    private lateinit var ivProduct: AppCompatImageView
    private lateinit var vwTopBar: MPCommonDialogTopBar

    /**
     * Container for SpecificationsItem rows. setSpecifications empties and refills it on every
     * layout pass.
     */
    private val upcBaseView = MPBaseView(ctx)
    /**
     * Header for the specification rows. It is shown or hidden together with upcBaseView,
     * depending on whether any specification exists.
     */
    private val tvUPCTitle = MaterialTextView(ctx)
    /**
     * Icon buttons for editing and adding stock quantity. They start hidden and are shown when a
     * case-tracking record or a first stock record is found. They are hidden again when that stock
     * record carries serial numbers.
     */
    private val btnUpdateQty = MaterialTextView(ctx)
    private val btnAddQty = MaterialTextView(ctx)
    /**
     * Rounded card that holds ivProduct. It is made invisible when the item has no image.
     */
    private val cvImage = CardView(ctx)

    private val contentViewMain = MPBaseView(ctx)
    private val vwSeparator1 = MPBaseView(ctx)
    private val tvEnableInventory = MaterialTextView(ctx)
    private val tvEnableItemCount = MaterialTextView(ctx)
    private lateinit var tvQtySoldTitle: MaterialTextView
    private lateinit var tvQtySoldValue: MaterialTextView
    private lateinit var tvQtyInHandTitle: MaterialTextView
    private lateinit var tvQtyInHandValue: MaterialTextView
    private lateinit var tvPrice: MaterialTextView
    private lateinit var btnEditPrice: MaterialTextView
    private lateinit var tvDescTitle: MaterialTextView
    private lateinit var tvDescValue: MaterialTextView
    private lateinit var btnPrinter: MaterialTextView
    /**
     * Border width used for every option button outline built in createOptionsView and for the
     * switch row borders.
     */
    private var border = MPUtility.kDefaultBorderWidth()
    /**
     * Internal so code in the same module can reach the switches. Their change listeners are
     * attached and detached only by switchListnersEnableCount, switchListnersInventory,
     * updateDetails and the PIN cancel paths.
     */
    internal val switchBtnEnableItemCount = MPSwitchCommon(ctx)
    internal val switchBtnEnableInventory = MPSwitchCommon(ctx)

    /**
     * Read once, when the view is constructed, with 2 as the default. A value of 1 labels the
     * margin row as margin percent; any other value labels it as markup percent. A configuration
     * change therefore only affects a newly built view.
     */
    private val profitMarginMarkup = MPConfigurationManager.getConfigurationIntValueForKey(
        "profitReportBasedOn", 2
    )

    /**
     * Option buttons added on the previous layout pass. createOptionsView keeps them here so it
     * can remove exactly those from contentView before building a fresh set.
     */
    private val arrayBottomBtns = ArrayList<MaterialTextView>()
    private lateinit var scrollView: ScrollView

    /**
     * Absolute layout pass. It reads this card's own layoutParams width and height, so those
     * params must be assigned before this runs, whether it is called directly or through
     * updateDetails. The image sits in the left column under the top bar. Everything else is
     * stacked in the scroll view by a running y: each section adds its measured height, and the
     * next section starts there. Hidden sections, such as the description, the inventory switch
     * and the quantity-sold row, are skipped and consume no height.
     */
    fun setFrameOfActivityView() {
        val w = layoutParams.width
        val h = layoutParams.height

        contentViewMain.layoutParams = MPUtility.getFrameLayoutParam(0, 0, w, h)
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            0,
            w,
            vwTopBar.requiredHeight
        )
        vwTopBar.setFrameOfView()

        //Image
        val xImage = MPUtility.kDefaultMediumPadding()
        val yImage = MPUtility.kDefaultMediumPadding() + vwTopBar.requiredHeight
        // The image is a square whose side is 28% of the card width minus a medium and a small
        // padding. For example, w = 1000 with both paddings at 10 gives 280 − 20 = 260 px.
        val height = ((w * 0.28) - MPUtility.kDefaultMediumPadding() - MPUtility.kDefaultInternalSmallPadding()).toInt()

        ivProduct.layoutParams = MPUtility.getFrameLayoutParam(0, 0, height, height)
        cvImage.layoutParams = MPUtility.getConstraintLayoutParam(
            xImage,
            yImage,
            height,
            height
        )

        // The scroll column starts one small padding right of the image and ends one medium
        // padding before the card edge. Vertically, it runs from the bottom of the top bar to the
        // bottom of the card.
        val scrX = xImage + (height + MPUtility.kDefaultInternalSmallPadding())
        val scrY = vwTopBar.requiredHeight
        val scrWidth = w - scrX - MPUtility.kDefaultMediumPadding()
        val scrHeight = h - vwTopBar.requiredHeight
        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(scrX, scrY, scrWidth, scrHeight)
        // contentView takes the scroll column's size as its frame. Its children are placed in its
        // own coordinates starting at x = 0, not at scrX.
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, scrWidth, scrHeight)

        //Description
        var y = MPUtility.kDefaultMediumPadding()
        if (tvDescValue.isVisible) {
            tvDescTitle.measure(0, 0)
            tvDescTitle.layoutParams = MPUtility.getConstraintLayoutParam(0, y, scrWidth)
            y += tvDescTitle.measuredHeight + MPUtility.kDefaultExtraSmallPadding()
            tvDescValue.measure(0, 0)
            tvDescValue.layoutParams = MPUtility.getConstraintLayoutParam(0, y, scrWidth)
            // The first measure(0, 0) is unconstrained, so it ignores wrapping. This second
            // measure with AT_MOST scrWidth makes the text wrap, so measuredHeight covers every
            // wrapped line, and y advances by that height.
            tvDescValue.measure(View.MeasureSpec.makeMeasureSpec(scrWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            y += tvDescValue.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        }

        //Price
        tvPrice.measure(0, 0)
        // The price label gets exactly its measured size so the edit pencil can sit right after
        // the text.
        tvPrice.layoutParams = MPUtility.getConstraintLayoutParam(0, y, tvPrice.measuredWidth, tvPrice.measuredHeight)
        btnEditPrice.measure(0, 0)
        // The pencil starts one small padding past the price text. Its frame is given the price
        // label's width and height, not its own measured size.
        btnEditPrice.layoutParams = MPUtility.getConstraintLayoutParam(
            tvPrice.measuredWidth + 0 + MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.centerOriginByViewV(tvPrice, btnEditPrice),
            tvPrice.measuredWidth,
            tvPrice.measuredHeight
        )

        y += tvPrice.measuredHeight + MPUtility.kDefaultInternalSmallPadding()

        //Enable Count Switch
        tvEnableItemCount.measure(0, 0)
        // Label rows span the full column width; the matching switch is drawn over the right end
        // of the row.
        tvEnableItemCount.layoutParams = MPUtility.getConstraintLayoutParam(0, y, scrWidth, tvEnableItemCount.measuredHeight)
        switchBtnEnableItemCount.measure(0, 0)
        // The switch is right-aligned one medium padding inside the column. Its y comes from
        // MPUtility.centerOriginByViewV measured against the label.
        switchBtnEnableItemCount.layoutParams = MPUtility.getConstraintLayoutParam(
            scrWidth - switchBtnEnableItemCount.measuredWidth - MPUtility.kDefaultMediumPadding(),
            MPUtility.centerOriginByViewV(tvEnableItemCount, switchBtnEnableItemCount),
            switchBtnEnableItemCount.measuredWidth,
            switchBtnEnableItemCount.measuredHeight
        )

        // The count row adds no extra gap, so the inventory row starts directly below it. Both
        // labels carry their own vertical padding and borders from designActivityView.
        y += tvEnableItemCount.measuredHeight

        //Enable Inventory Switch
        if (switchBtnEnableInventory.isVisible) {
            tvEnableInventory.measure(0, 0)
            tvEnableInventory.layoutParams = MPUtility.getConstraintLayoutParam(0, y, scrWidth, tvEnableInventory.measuredHeight)
            switchBtnEnableInventory.measure(0, 0)
            switchBtnEnableInventory.layoutParams = MPUtility.getConstraintLayoutParam(
                scrWidth - switchBtnEnableInventory.measuredWidth - MPUtility.kDefaultMediumPadding(),
                MPUtility.centerOriginByViewV(tvEnableInventory, switchBtnEnableInventory),
                switchBtnEnableInventory.measuredWidth,
                switchBtnEnableInventory.measuredHeight
            )

            y += tvEnableInventory.measuredHeight
        }

        // The quantity-sold row is hidden in designActivityView, so it only takes space here once
        // something shows it.
        if (tvQtySoldTitle.isVisible) {
            //Qty Sold Title
            tvQtySoldTitle.measure(0, 0)
            tvQtySoldTitle.layoutParams = MPUtility.getConstraintLayoutParam(0, y, scrWidth, tvQtySoldTitle.measuredHeight)
            //Qty Sold Value
            tvQtySoldValue.measure(0, 0)
            // The value is right-aligned one medium padding from the column edge. The title frame
            // spans the full width behind it.
            val xFQty = scrWidth - tvQtySoldValue.measuredWidth - MPUtility.kDefaultMediumPadding()
            tvQtySoldValue.layoutParams = MPUtility.getConstraintLayoutParam(
                xFQty, y, tvQtySoldValue.measuredWidth, tvQtySoldValue.measuredHeight
            )

            y += tvQtySoldValue.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        }

        ////Qty In Stock
        tvQtyInHandTitle.measure(0, 0)
        tvQtyInHandTitle.layoutParams = MPUtility.getConstraintLayoutParam(0, y, tvQtyInHandTitle.measuredWidth, tvQtyInHandTitle.measuredHeight)
        tvQtyInHandValue.measure(0, 0)
        // The in-stock value sits directly after the title text, one small padding apart.
        val xF = 0 + tvQtyInHandTitle.measuredWidth + MPUtility.kDefaultInternalSmallPadding()
        tvQtyInHandValue.layoutParams = MPUtility.getConstraintLayoutParam(xF, y, tvQtyInHandValue.measuredWidth, tvQtyInHandValue.measuredHeight)

        // The update pencil is placed at the far right. The add button goes to its left, found by
        // subtracting the add button's width plus a small padding from the same x. Both buttons
        // are pushed down one small padding from the row top.
        if (btnUpdateQty.isVisible) {
            btnUpdateQty.measure(0, 0)
            var xF12 = scrWidth - btnUpdateQty.measuredWidth - MPUtility.kDefaultMediumPadding()
            btnUpdateQty.layoutParams = MPUtility.getConstraintLayoutParam(
                xF12,
                y + MPUtility.kDefaultInternalSmallPadding(),
                btnUpdateQty.measuredWidth,
                btnUpdateQty.measuredHeight
            )

            btnAddQty.measure(0, 0)
            xF12 = xF12 - (btnAddQty.measuredWidth + MPUtility.kDefaultInternalSmallPadding())
            btnAddQty.layoutParams = MPUtility.getConstraintLayoutParam(
                xF12,
                y + MPUtility.kDefaultInternalSmallPadding(),
                btnAddQty.measuredWidth,
                btnAddQty.measuredHeight
            )
        }
        // y advances by the title height alone, whatever the button heights are.
        y += tvQtyInHandTitle.measuredHeight

        //Separator 1
        vwSeparator1.layoutParams = MPUtility.getConstraintLayoutParam(0, y, scrWidth, MPUtility.kDefaultBorderWidth())
        // The separator sits at y with border-width height, but y only advances by a small padding
        // before the grid begins.
        y += MPUtility.kDefaultInternalSmallPadding()

        // Builds the option grid below the separator. The same call also places the specification
        // header and rows under the grid.
        createOptionsView(y, 0, scrWidth)

        // The printer button is a square whose side is its larger measured dimension, as measured
        // in designActivityView. It sits at the card's bottom-right corner and belongs to
        // contentViewMain, so it does not scroll with the content.
        val height2 = max(btnPrinter.measuredWidth, btnPrinter.measuredHeight)

        btnPrinter.layoutParams = MPUtility.getConstraintLayoutParam(
            w - height2 - MPUtility.kDefaultMediumPadding(),
            h - height2 - MPUtility.kDefaultMediumPadding(),
            height2,
            height2
        )
    }

    /**
     * Builds the action buttons as a grid of three per row, starting at (xPos, currentYAxis), then
     * positions the "other info" header and the specification container below. Old buttons are
     * removed and new ones built only when an item is set. Each button's width is the available
     * width, less a medium and an extra-small-medium padding, divided by 3. Its height is a fixed
     * dimension resource.
     */
    private fun createOptionsView(currentYAxis: Int, xPos: Int, rightBarWidth: Int) {
        var currentYAxis1 = currentYAxis
        var xCurrentPoint = xPos
        var yCurrentPoint = currentYAxis1

        if (cbItem != null) {
            for (btnIt in arrayBottomBtns) {
                contentView.removeView(btnIt)
            }
            arrayBottomBtns.clear()

            // The (title, option) pairs come from MPCommonFunctions.getProductDetailOptions for
            // this item, so the set and order of buttons depend on that result.
            val arrayBtnTitles = MPCommonFunctions()
                .getProductDetailOptions(cbItem!!)

            val width = (rightBarWidth - MPUtility.kDefaultMediumPadding() - MPUtility.kDefaultExtraSmallMediumPadding()) / 3
            val borderRadius = customSizeDimens(R.dimen._2sdp)
            val height = customSizeDimens(R.dimen._24sdp).toInt()
            for ((index, it) in arrayBtnTitles.withIndex()) {
                val currentIt = index + 1
                val btn = MaterialTextView(ctx)
                btn.typeface = MPTheme.mediumFont
                // The online option shows the disable label when ecom is 1 and the enable label
                // otherwise. Every other option shows its given title, uppercased.
                if (it.second == PRODUCT_EDIT_OPTION.EnableOnline) {
                    if (cbItem?.ecom == 1) {
                        btn.text = toUpper(localizedString(R.string.disable_online))
                    } else {
                        btn.text = toUpper(localizedString(R.string.enable_online))
                    }
                } else {
                    btn.text = toUpper(it.first)
                }
                btn.gravity = Gravity.CENTER

                btn.setCustomTextSize(R.dimen._7ssp)
                btn.setPadding(
                    MPUtility.kDefaultInternalSmallPadding(),
                    0,
                    MPUtility.kDefaultInternalSmallPadding(),
                    0
                )
                // The button is measured here, but its frame uses the fixed grid width and height
                // rather than the measured size.
                btn.measure(0, 0)
                btn.layoutParams =
                    MPUtility.getConstraintLayoutParam(
                        xCurrentPoint,
                        yCurrentPoint,
                        width,
                        height,
                    )
                // Grid stepping works by position in the row. After the 1st and 2nd button, x
                // moves right by one width plus a gap. After every 3rd button, y moves down one
                // row height plus a small padding and x resets to xPos. For example, with 5
                // buttons, buttons 1 to 3 fill row 0 and buttons 4 and 5 go on row 1.
                if (currentIt % 3 != 0) {
                    xCurrentPoint += width + MPUtility.kDefaultExtraSmallMediumPadding()
                } else {
                    yCurrentPoint += (height + MPUtility.kDefaultInternalSmallPadding())
                    xCurrentPoint = xPos
                }
                // Applies the default outline with a white fill. The when below redraws the border
                // for each option, so this call is overwritten.
                btn.addSimpleBorderWithRadius(
                    MPTheme.primaryColor, MPTheme.whiteColor, border, borderRadius
                )

                // The two toggle options show their state. OUT_OF_STOCK is filled with the primary
                // color and has white text when markItem86 is 1. EnableOnline is filled the same
                // way when ecom is 1. Otherwise, and for every other option, the button is
                // outlined with primary-colored text on white.
                when (it.second) {
                    PRODUCT_EDIT_OPTION.OUT_OF_STOCK -> {
                        if (cbItem?.markItem86 == 1) {
                            btn.addSimpleBorderWithRadius(MPTheme.primaryColor, MPTheme.primaryColor, border, borderRadius)
                            btn.setTextColor(MPTheme.whiteColor)
                        } else {
                            btn.addSimpleBorderWithRadius(MPTheme.primaryColor, MPTheme.whiteColor, border, borderRadius)
                            btn.setTextColor(MPTheme.primaryColor)
                        }
                    }
                    PRODUCT_EDIT_OPTION.EnableOnline -> {
                        if (cbItem?.ecom == 1) {
                            btn.addSimpleBorderWithRadius(MPTheme.primaryColor, MPTheme.primaryColor, border, borderRadius)
                            btn.setTextColor(MPTheme.whiteColor)
                        } else {
                            btn.addSimpleBorderWithRadius(MPTheme.primaryColor, MPTheme.whiteColor, border, borderRadius)
                            btn.setTextColor(MPTheme.primaryColor)
                        }
                    }
                    else -> {
                        btn.addSimpleBorderWithRadius(MPTheme.primaryColor, MPTheme.whiteColor, border, borderRadius)
                        btn.setTextColor(MPTheme.primaryColor)
                    }
                }

                // The click handler reads cbItem at click time. Each listed option except
                // PRINT_LABEL first checks editability for its own field key: "markItem86",
                // "ecom", "qtyInHand", "itemCount" or "printerList". A denied tap does nothing,
                // and options not listed here do nothing either.
                btn.setClickWithDebounce { _ ->
                    when (it.second) {
                        PRODUCT_EDIT_OPTION.OUT_OF_STOCK -> {
                            if (isEditableForChildLocation("markItem86")) {
                                listeners.onMarkItemOutOfStock(cbItem!!.itemID)
                            }
                        }
                        PRODUCT_EDIT_OPTION.EnableOnline -> {
                            if (isEditableForChildLocation("ecom")) {
                                listeners.onEnableDisableOnline(cbItem!!.itemID)
                            }
                        }
                        PRODUCT_EDIT_OPTION.ADD_SERIAL -> {
                            if (isEditableForChildLocation("qtyInHand")) {
                                listeners.showSerialNumber()
                            }
                        }
                        PRODUCT_EDIT_OPTION.PRINT_LABEL -> {
                            listeners.onPrintLabel(cbItem!!.itemID)
                        }
                        PRODUCT_EDIT_OPTION.SET_COUNT -> {
                            if (isEditableForChildLocation("itemCount")) {
                                listeners.onSetItemCount(cbItem!!.itemID)
                            }
                        }
                        PRODUCT_EDIT_OPTION.Printer -> {
                            if (isEditableForChildLocation("printerList")) {
                                listeners.onShowPrinterList()
                            }
                        }
                        else -> {
                        }
                    }
                }
                // Tracked so the next call can remove this button from contentView.
                arrayBottomBtns.add(btn)
                contentView.addView(btn)

                // Closes a partly filled last row. With 5 buttons, the 5th is second in its row,
                // so y advances once more here. With 6 buttons, the 6th already advanced y in the
                // else branch above, so no extra step is taken.
                if (index == (arrayBtnTitles.size - 1) && currentIt % 3 != 0) {
                    yCurrentPoint += (height + MPUtility.kDefaultInternalSmallPadding())
                }
            }
        }
        // The grid bottom becomes the top of the specification header. When no item is set or
        // there are no buttons, it equals the incoming y.
        currentYAxis1 = yCurrentPoint
        currentYAxis1 += MPUtility.kDefaultExtraSmallPadding()

        tvUPCTitle.measure(0, 0)
        tvUPCTitle.layoutParams = MPUtility.getConstraintLayoutParam(
            xPos,
            currentYAxis1,
            tvUPCTitle.measuredWidth,
            tvUPCTitle.measuredHeight
        )

        currentYAxis1 += (tvUPCTitle.measuredHeight + MPUtility.kDefaultExtraSmallPadding())

        // The specification rows are rebuilt before upcBaseView gets its frame. This call also
        // shows or hides tvUPCTitle, which was positioned just above.
        setSpecifications(rightBarWidth)

        upcBaseView.layoutParams =
            MPUtility.getConstraintLayoutParam(xPos, currentYAxis1, rightBarWidth)
    }

    /**
     * Decides whether the top bar shows a pencil icon after the name, using the "name" field key.
     */
    fun canEditItemName(): Boolean {
        return isEditableForChildLocation("name")
    }

    /**
     * Field-level edit permission. At a non-child location, or for an item whose childOnly is
     * non-zero, it returns true. At a child location with childOnly nil or zero, two conditions
     * must both hold: the key must appear in the dynamic child field list, and it must not appear
     * in the master editable list. If the dynamic list is null, find returns null and the result
     * is false. For example, a key present in both lists gives false.
     */
    private fun isEditableForChildLocation(key: String): Boolean {
        if (MPSSOManager.isChildLocation) {
            if (isNilOrZero(cbItem?.childOnly)) {
                val dynmicField = MPSSOManager.getDynamicChildFields()?.find {
                    it.key == key
                }
                //If not found then return editable = false
                if (dynmicField == null) {
                    return false
                }
            }
        }

        // This block repeats the location and childOnly conditions of the first, so it is only
        // reached with a key that the first check found.
        if (MPSSOManager.isChildLocation) {
            if (isNilOrZero(cbItem?.childOnly)) {
                val masterEditableField = MPSSOManager.getMasterEditableFields()?.find {
                    it.key == key
                }
                //If found then return editable = false
                if (masterEditableField != null) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Replaces every row in upcBaseView with one SpecificationsItem per spec, stacked from y = 0
     * with a fixed gap between rows. Each row's width is the passed width less two internal medium
     * paddings and one small padding. Its height comes from the row's own getRequiredHeight for
     * that width. This view is passed to each row as its listener, so edits come back through
     * onSpecificationUpdate.
     */
    private fun setSpecifications(nameWidth: Int) {
        val arraySpecifications = getSpecifications()
        upcBaseView.removeAllViews()
        val specWidth =
            (nameWidth - (MPUtility.kDefaultInternalMediumPadding() * 2) - MPUtility.kDefaultInternalSmallPadding())

        if (arraySpecifications.size > 0) {
            val spaceBwSpecs = MPUtility.kDefaultExtraSmallMediumPadding2()
            var yCurrentPosition = 0
            arraySpecifications.forEachIndexed { _, it ->
                val specView = SpecificationsItem(ctx, cbItem, it, this)
                upcBaseView.addView(specView)
                specView.layoutParams = MPUtility.getConstraintLayoutParam(
                    0,
                    yCurrentPosition,
                    specWidth,
                    specView.getRequiredHeight(specWidth)
                )
                specView.setLayoutParams()
                // The next row starts below this one's required height plus the extra-small-medium
                // gap.
                yCurrentPosition += (specView.getRequiredHeight(specWidth) + spaceBwSpecs)
            }

            tvUPCTitle.show()
            upcBaseView.show()
        } else {
            tvUPCTitle.hide()
            upcBaseView.hide()
        }
    }

    /**
     * Entry point for displaying an item. It fills the top bar, stock quantity, price, switches,
     * description and image from the item and from global managers, then re-runs the full layout.
     * It touches views, so it belongs on the main thread, and the card must already have layout
     * params. Passing null shows an empty name, a zero price and "0" in stock.
     */
    @SuppressLint("SetTextI18n")
    fun updateDetails(cbItem: CBItem?) {
        this.cbItem = cbItem

        var productName = ""
        cbItem?.name?.let {
            productName = it.formatName()
        }

        if (canEditItemName()) {
            vwTopBar.setTitleWithRightIconForHeader(
                productName, localizedString(R.string.icon_edit_pencil)
            )
        } else {
            vwTopBar.setTitleForHeader(productName)
        }

        // The case-tracking inventory record is looked up by inventoryID only when the global
        // enableCaseTracking flag is 1 and the item has an inventory ID. Otherwise the item's own
        // stock list is used.
        val enableCaseTracking = MPCommonFunctions.enableCaseTracking
        val inventoryObj = if (enableCaseTracking == 1) {
            if (!cbItem?.inventoryID.isNullOrEmpty()) {
                CouchbaseDBHelper9.getInventoryByInventoryID(cbItem?.inventoryID!!)
            } else {
                null
            }
        } else {
            null
        }
        if (inventoryObj != null) {
            val qtyInStock = inventoryObj.qtyInHand ?: 0.0
            val sizeRatio = cbItem?.sizeRatio ?: 1.0
            val minRatio = inventoryObj.minRatio ?: 1.0
            // Converts case-tracking stock into item units as qtyInHand / (minRatio / sizeRatio).
            // A minRatio of 0 is treated as 1, and missing ratios default to 1. For example, 24 in
            // hand with minRatio 12 and sizeRatio 1 gives 24 / 12 = 2. The result then goes
            // through nearestRounding and is truncated to Int.
            val qtyInHand = nearestRounding(
                qtyInStock / ((if (minRatio == 0.0) 1.0 else minRatio) / sizeRatio)
            ).toInt()
            tvQtyInHandValue.text = getQtyInStockAttributedString(fromAnyToDouble(qtyInHand) ?: 0.0, cbItem?.unitID)
            // With a case-tracking record, both quantity buttons are shown regardless of serial
            // numbers.
            btnUpdateQty.show()
            btnAddQty.show()
        } else {
            // Without a case-tracking record, only the first stock record is shown, and only when
            // trackInventory is 1. Weighted items keep the decimal value ("0.0" when missing).
            // Other items are truncated to a whole number ("0" when missing).
            if (cbItem?.trackInventory == 1) {
                val stockObj = cbItem.stockList?.firstOrNull()
                if (stockObj != null) {
                    val finalQty = if (cbItem.enableWeight == 1) {
                        (stockObj.qtyInHand ?: 0.0).toString()
                    } else {
                        (stockObj.qtyInHand)?.toInt()?.toString() ?: "0"
                    }
                    tvQtyInHandValue.text = finalQty
                    btnUpdateQty.show()
                    btnAddQty.show()
                    val vendorSize = stockObj.vendorName?.length ?: 0

                    // The quantity buttons are hidden again when the first stock record lists
                    // serial numbers.
                    if (!stockObj.serialNumList.isNullOrEmpty()) {
                        btnUpdateQty.hide()
                        btnAddQty.hide()
                    }
                    MPCommonFunctions.enableItemSerialNumber
                }
            } else {
                // Items that do not track inventory show "0" with no quantity buttons.
                tvQtyInHandValue.text = "0"
                btnUpdateQty.hide()
                btnAddQty.hide()
            }
        }

        //Price
        var serviceAreaID = MPServiceAreaManager.defaultServiceArea?.serviceAreaID
        if (!MPAddOrderManager.anyInitiatedOrder?.serviceAreaID.isNullOrEmpty()) {
            serviceAreaID = MPAddOrderManager.anyInitiatedOrder?.serviceAreaID
        }
        val selectedServiceArea = if (serviceAreaID != null) {
            MPServiceAreaManager.allServiceArea?.find { it.serviceAreaID == serviceAreaID }
        } else {
            null
        }
        // Price starts as the item's base price, or 0 if missing. It is replaced by the matching
        // saPriceList entry only when three conditions hold: the area exists in allServiceArea,
        // the item has area prices, and enableServiceAreaBasedItemPrice is 1. For example, a base
        // of 10.00 with an area entry of 12.00 shows 12.00, and an area entry with a null price
        // shows 0.
        var price = cbItem?.price ?: 0.0
        if (serviceAreaID != null) {
            val serviceArea = MPServiceAreaManager.allServiceArea?.find { it.serviceAreaID == serviceAreaID }
            if (serviceArea != null) {
                if (!cbItem?.saPriceList.isNullOrEmpty() && MPCommonFunctions.enableServiceAreaBasedItemPrice == 1 && cbItem != null) {
                    cbItem.saPriceList?.find {
                        it.serviceAreaID == selectedServiceArea?.serviceAreaID
                    }?.let {
                        price = it.price ?: 0.0
                    }
                }
            }
        }
        tvPrice.text = getAmountWithCurrency(price)
        btnEditPrice.setCustomTextSize(R.dimen._10ssp)
        btnEditPrice.text = localizedString(R.string.icon_edit_pencil)
        btnEditPrice.setTextColor(MPTheme.darkGrayColor)
        btnEditPrice.typeface = MPTheme.fontIcon

        // Listeners are removed before isChecked is set, so loading the item's state does not fire
        // the change callbacks. The wiring calls below reattach them.
        switchBtnEnableItemCount.setOnCheckedChangeListener(null)
        switchBtnEnableItemCount.isChecked = cbItem?.enableItemCount == 1

        switchBtnEnableInventory.setOnCheckedChangeListener(null)
        switchBtnEnableInventory.isChecked = cbItem?.trackInventory == 1
        switchListnersEnableCount()

        // The inventory switch is wired only when the current location's type is 1. For any other
        // location, its label and switch are hidden, and setFrameOfActivityView then skips that
        // row.
        if (MPLocationManager.locationObject?.locationType == 1) {
            switchListnersInventory()
        } else {
            tvEnableInventory.hide()
            switchBtnEnableInventory.hide()
        }

        if (cbItem?.desc.isNullOrEmpty()) {
            tvDescValue.hide()
            tvDescTitle.hide()
        } else {
            tvDescValue.text = cbItem?.desc?.formatName()
            tvDescTitle.show()
            tvDescValue.show()
        }

        // With no image, the image card is made invisible. Otherwise Glide loads the image
        // asynchronously as a bitmap into a custom target, and the card is shown immediately while
        // the bitmap arrives later.
        try {
            if (cbItem?.image.isNullOrEmpty()) {
                cvImage.invisible()
            } else {
                try {
                    Glide.with(this@MPFullProductDetailDialogView)
                        .asBitmap()
                        .load(cbItem?.image)
                        .into(
                            object : CustomTarget<Bitmap>() {
                                override fun onResourceReady(
                                    resource: Bitmap, transition: Transition<in Bitmap>?
                                ) {
                                    // Each loaded bitmap goes through MPUtility.resizeBitmap with
                                    // 500 by 500 before it is displayed.
                                    ivProduct.setImageBitmap(MPUtility.resizeBitmap(resource, 500, 500))
                                }

                                override fun onLoadCleared(placeholder: Drawable?) {
                                }
                            })
                } catch (_: Exception) {
                }
                cvImage.show()
            }
        } catch (_: Exception) {
            cvImage.invisible()
        }

        // Layout runs last, so measurements use the new texts and visibilities set above.
        setFrameOfActivityView()
    }

    /**
     * Wires the count switch. If "itemCount" is not editable, the switch is disabled and has no
     * listener. Otherwise, when enableUpdateStock is 1, a change is posted to the listener on the
     * main looper after a short delay. When it is not 1, the change goes through the manager PIN
     * confirmation. A tag of "0" makes the listener ignore one change and set the tag to "1".
     */
    internal fun switchListnersEnableCount() {
        if (!isEditableForChildLocation("itemCount")) {
            switchBtnEnableItemCount.setOnCheckedChangeListener(null)
            switchBtnEnableItemCount.isEnabled = false
        } else {
            switchBtnEnableItemCount.setOnCheckedChangeListener { _, isChecked ->
                if (switchBtnEnableItemCount.tag != "0") {
                    if (MPCommonFunctions.enableUpdateStock == 1) {
                        Handler(Looper.getMainLooper()).postDelayed({
                            listeners.onEnableCountValueChanged(isChecked)
                        }, 12)
                    } else {
                        performManagerPinScenarioForEnableCount(isChecked)
                    }
                } else {
                    switchBtnEnableItemCount.tag = "1"
                }
            }
        }
    }

    /**
     * Same wiring as the count switch, but for the "trackInventory" key and
     * onTrackInventoryValueChanged.
     */
    internal fun switchListnersInventory() {
        if (!isEditableForChildLocation("trackInventory")) {
            switchBtnEnableInventory.setOnCheckedChangeListener(null)
            switchBtnEnableInventory.isEnabled = false
        } else {
            switchBtnEnableInventory.setOnCheckedChangeListener { _, isChecked ->
                if (switchBtnEnableInventory.tag != "0") {
                    if (MPCommonFunctions.enableUpdateStock == 1) {
                        Handler(Looper.getMainLooper()).postDelayed({
                            listeners.onTrackInventoryValueChanged(isChecked)
                        }, 12)
                    } else {
                        performManagerPinScenarioForTrackInventory(isChecked)
                    }
                } else {
                    switchBtnEnableInventory.tag = "1"
                }
            }
        }
    }

    /**
     * Asks for manager authorization before track inventory changes. Confirming opens the PIN pad
     * for the "enableUpdateStockFromPOS" permission, with a listener that holds this view and the
     * requested checked state. Cancelling puts the switch back.
     */
    private fun performManagerPinScenarioForTrackInventory(isChecked: Boolean) {
        MPDialogManager.showSmallConfirmationDialog(
            localizedString(R.string.manager_pin),
            localizedString(R.string.ok),
            localizedString(R.string.you_are_not_authorized_to_update_item),
            localizedString(R.string.inventory),
            object : CommonListeners {
                override fun onPositive() {
                    MPDialogManager.showManagerPinPadDialog(
                        "enableUpdateStockFromPOS",
                        1, TrackInventoryManagerPinListener(this@MPFullProductDetailDialogView, isChecked)
                    )
                }

                // Revert order: set the tag to "0", remove the listener, restore the switch to the
                // item's stored trackInventory, reattach the listener, then clear the tag. Because
                // the switch is set while no listener is attached, the reset never reaches the
                // listener or the PIN flow.
                override fun onNegative() {
                    switchBtnEnableInventory.tag = "0"
                    switchBtnEnableInventory.setOnCheckedChangeListener(null)
                    switchBtnEnableInventory.isChecked = cbItem?.trackInventory == 1
                    switchListnersInventory()
                    switchBtnEnableInventory.tag = null
                }
            })
    }

    /**
     * Same authorization flow for the item count switch; cancelling reverts it to the stored
     * enableItemCount.
     */
    private fun performManagerPinScenarioForEnableCount(isChecked: Boolean) {
        MPDialogManager.showSmallConfirmationDialog(
            localizedString(R.string.manager_pin),
            localizedString(R.string.ok),
            localizedString(R.string.you_are_not_authorized_to_update_item),
            localizedString(R.string.inventory),
            object : CommonListeners {
                override fun onPositive() {
                    MPDialogManager.showManagerPinPadDialog(
                        "enableUpdateStockFromPOS",
                        1,
                        EnableCountManagerPinListener(this@MPFullProductDetailDialogView, isChecked)
                    )
                }

                override fun onNegative() {
                    switchBtnEnableItemCount.tag = "0"
                    switchBtnEnableItemCount.setOnCheckedChangeListener(null)
                    switchBtnEnableItemCount.isChecked = cbItem?.enableItemCount == 1
                    switchListnersEnableCount()
                    switchBtnEnableItemCount.tag = null
                }
            })
    }

    /**
     * Returns the rows from createDynamicData, or a fresh empty list when there are none.
     */
    private fun getSpecifications(): ArrayList<Specifications> {
        val listSpecifications = ArrayList<Specifications>()
        //UPC
        listSpecifications.addAll(createDynamicData())
        if (listSpecifications.size > 0) {
            return listSpecifications
        } else {
            return ArrayList()
        }
    }

    /**
     * One specification row. It holds a label (key), the displayed value, a suffix shown after the
     * value, its type, and whether it may be edited. value and postFix are var, so a row can be
     * changed after creation.
     */
    data class Specifications(
        val key: String, var value: String, var postFix: String,
        val type: SpecificationsType,
        val isEditable: Boolean = false, val isTItle: Boolean = false
    )

    /**
     * Builds rows in a fixed order: UPC, additional UPCs, an empty add-UPC row, SKU, cost, margin
     * or markup, MSRP, size, reorder point, reorder value and quantity on order. Each row appears
     * only when its value is present or above zero, except margin and tracked quantity on order.
     * Editability comes from the "upc" or "price" permission, or is fixed per row. Returns an
     * empty list when no item is set.
     */
    private fun createDynamicData(): ArrayList<Specifications> {
        val listSpecifications = ArrayList<Specifications>()
        val mainItem = cbItem ?: return listSpecifications
        val upcList = mainItem.upcList
        var upcEditable = isEditableForChildLocation("upc")

        /**
         * The UPC row exists when the item or its first stock record has a non-empty UPC. Its
         * value comes from the first stock record whenever the stock list is non-empty, falling
         * back to "N/A". Otherwise it uses the item's own UPC.
         */
        if (!(mainItem.upc.isNullOrEmpty() && mainItem.stockList?.firstOrNull()?.upc.isNullOrEmpty())) {
            //UPC
            val upc = mainItem.upc ?: "N/A"
            val upcType = SpecificationsType.UPC
            if (mainItem.stockList?.isNotEmpty() == true) {
                listSpecifications.add(
                    Specifications(
                        "UPC",
                        mainItem.stockList?.firstOrNull()?.upc ?: "N/A",
                        "",
                        upcType,
                        upcEditable,
                        false
                    )
                )
            } else {
                listSpecifications.add(
                    Specifications(
                        "UPC", upc, "", upcType, upcEditable, false
                    )
                )
            }
        }

        ////Additional UPC List
        if (listSpecifications.isNotEmpty()) {
            // Additional UPCs are added only when the UPC row above was added, since that row is
            // the only possible entry at this point. Empty strings are skipped.
            if (!upcList.isNullOrEmpty()) {
                for (item in upcList) {
                    if (item.length > 0) {
                        val type = SpecificationsType.EDITADDUPC
                        val specModel =
                            Specifications(
                                "Additional UPC", item, "", type, upcEditable, false
                            )
                        listSpecifications.add(specModel)
                    }
                }
            }
        }

        /**
         * The trailing empty ADDUPC row appears only when UPC editing is allowed and at least one
         * UPC row exists.
         */
        if (upcEditable && listSpecifications.size > 0) {
            val type = SpecificationsType.ADDUPC
            val specModel = Specifications(
                "Additional UPC",
                "",
                "",
                type,
                upcEditable,
                false
            )
            listSpecifications.add(specModel)
        }

        //SKU
        val cog = mainItem.cog
        /**
         * Margin stays nullable, so a missing margin skips its row. Reorder values come from the
         * first stock record and default to 0.
         */
        val margin = mainItem.margin
        val sku = mainItem.sku ?: ""
        val msrp = mainItem.msrp ?: 0.0
        val itemSize = mainItem.itemSize ?: 0.0
        val reorderPoint = mainItem.stockList?.firstOrNull()?.reorderPoint ?: 0
        val reorderValue = mainItem.stockList?.firstOrNull()?.reorderValue ?: 0
        /**
         * The "price" permission also controls whether the SKU, plain cost, margin, MSRP and size
         * rows are editable.
         */
        val wholeSaleEditable = isEditableForChildLocation("price")
        if (sku.isNotEmpty()) {
            val skuTitle = localizedString(R.string.sku)
            val skuType = SpecificationsType.SKU
            listSpecifications.add(
                Specifications(
                    skuTitle,
                    sku,
                    "",
                    skuType, wholeSaleEditable, false
                )
            )
        }

        /**
         * Cost rows are skipped entirely when the employee setting hideCogMarginFromPOSItemDetail
         * is anything but 0.
         */
        if (MPEmployeeManager.getIntValueForKey("hideCogMarginFromPOSItemDetail") == 0) {
            // This branch needs case tracking on, a location cost type set, and an item whose
            // caseTracking is nil or zero. Then the location's cogType picks the row: "avgCog"
            // shows the average cost (not editable), "baseCog" shows the base cost (editable), and
            // any other value shows the plain cost under the price permission. Outside this
            // branch, a plain "COG" row is marked editable. Each row is added only for a value
            // above zero.
            if (MPCommonFunctions.enableCaseTracking == 1 && MPLocationManager.locationDetail?.cogType != null && isNilOrZero(mainItem.caseTracking)) {
                if (MPLocationManager.locationDetail?.cogType.equals(
                        "avgCog", ignoreCase = true
                    )
                ) {
                    if (mainItem.avgCog.getGreaterThanZero()) {
                        val cogsTitle = "Average COG"
                        val cogsValue = mainItem.avgCog?.getAmountDoubleDigitDecimal() ?: ""
                        val cogsType = SpecificationsType.COGS
                        listSpecifications.add(
                            Specifications(
                                cogsTitle,
                                cogsValue,
                                "",
                                cogsType, false, false
                            )
                        )
                    }
                } else if (MPLocationManager.locationDetail?.cogType.equals(
                        "baseCog", ignoreCase = true
                    )
                ) {
                    if (mainItem.baseCog.getGreaterThanZero()) {
                        val cogsTitle = "Base COG"
                        val cogsValue = mainItem.baseCog?.getAmountDoubleDigitDecimal() ?: ""
                        val cogsType = SpecificationsType.COGS
                        listSpecifications.add(
                            Specifications(
                                cogsTitle,
                                cogsValue,
                                "",
                                cogsType, true, false
                            )
                        )
                    }
                } else {
                    if (cog.getGreaterThanZero()) {
                        val cogsTitle = localizedString(R.string.cog)
                        val cogsValue = cog?.getAmountDoubleDigitDecimal() ?: ""
                        val cogsType = SpecificationsType.COGS
                        listSpecifications.add(
                            Specifications(
                                cogsTitle,
                                cogsValue,
                                "",
                                cogsType, wholeSaleEditable, false
                            )
                        )
                    }
                }
            } else {
                if (cog.getGreaterThanZero()) {
                    val cogsTitle = "COG"
                    val cogsValue = cog?.getAmountDoubleDigitDecimal() ?: ""
                    val cogsType = SpecificationsType.COGS
                    listSpecifications.add(
                        Specifications(
                            cogsTitle,
                            cogsValue,
                            "",
                            cogsType, true, false
                        )
                    )
                }
            }
        }

        if (MPEmployeeManager.getIntValueForKey("hideCogMarginFromPOSItemDetail") == 0) {

            // Margin is shown whenever it is non-null, including 0. It is rounded to two decimals
            // before formatting.
            if (margin != null) {
                val marginType1 = if (profitMarginMarkup == 1) {
                    localizedString(R.string.margin_percent)
                } else {
                    localizedString(R.string.markup_percent)
                }
                val marginType = SpecificationsType.MARGIN
                listSpecifications.add(
                    Specifications(
                        marginType1,
                        roundTo2Decimal(margin).getAmountDoubleDigitDecimal(),
                        "",
                        marginType, wholeSaleEditable, false
                    )
                )
            }
        }

        //MSRP
        if (msrp.getGreaterThanZero()) {
            val msrpTitle = "MSRP"
            val msrpValue = msrp.getAmountDoubleDigitDecimal()
            val msrpType = SpecificationsType.MSRP
            listSpecifications.add(
                Specifications(
                    msrpTitle,
                    msrpValue,
                    "",
                    msrpType, wholeSaleEditable, false
                )
            )
        }

        //Unit
        if (itemSize.getGreaterThanZero()) {
            // The size row shows itemSize through avoidDecimalZero, with the cached unit name as a
            // postfix after a space. Without a unitID, the postfix is a single space.
            var unitName = ""
            if (!mainItem.unitID.isNullOrEmpty()) {
                unitName = MPCacheManager.getUnitFromID(mainItem.unitID ?: "")?.unit ?: ""
            }
            val unitTitle = "Size"
            val unitValue = (itemSize.avoidDecimalZero())
            val unitType = SpecificationsType.ITEMSIZE

            listSpecifications.add(
                Specifications(
                    unitTitle,
                    unitValue,
                    " " + unitName,
                    unitType, wholeSaleEditable, false
                )
            )
        }

        //Reorder Point
        if (reorderPoint.getGreaterThanZero()) {
            // Reorder point and reorder value rows are always editable when shown.
            val reorderPointTitle = localizedString(R.string.reorder_point)
            val reorderPointValue = reorderPoint.toString()
            val reorderPointType = SpecificationsType.REORDERPOINT

            listSpecifications.add(
                Specifications(
                    reorderPointTitle,
                    reorderPointValue,
                    "", reorderPointType, true, false
                )
            )
        }

        //Reorder Value
        if (reorderValue.getGreaterThanZero()) {
            val reorderValueTitle = localizedString(R.string.reorder_value)
            val reorderValueValue = reorderValue.toString()
            val reorderValueType = SpecificationsType.REORDERVALUE

            listSpecifications.add(
                Specifications(
                    reorderValueTitle,
                    reorderValueValue,
                    "", reorderValueType, true, false
                )
            )
        }

        //Qty on Order
        if (MPConfigurationManager.getConfigurationIntValueForKey(
                "enablePOBasedQtyOnOrder", 0
            ) == 1
        ) {
            // Sums open purchase-order quantity for this item at the current location. POs with
            // onHold 1 or poReceived 1 are skipped. For status 0, the line quantity is added. For
            // status 2, each received record's qtyOrdered minus qtyReceived is added. Any other or
            // missing status adds nothing. For example, a status-0 PO for 5 and a status-2 PO with
            // 10 ordered and 4 received give 5 + 6 = 11.
            var totalPendingItemQty = 0.0
            for (objItem in CouchbaseDBHelper9.getPendingPurchaseOrderForItemID(
                mainItem.itemID ?: "", MPLocationManager.getLocationID()
            )) {
                val approvalStatus: Int? = fromAnyToInt(objItem["poReceived"])
                val onHold = fromAnyToInt(objItem["onHold"])
                if ((onHold == null || onHold != 1) && (approvalStatus == null || approvalStatus != 1)) {
                    // Purchase-order documents are untyped maps. itemList entries are cast to
                    // String-to-Any maps, and lines whose qty cannot be converted to a number are
                    // ignored.
                    val itemList = objItem["itemList"] as? ArrayList<*>
                    if (itemList != null) {
                        for (item in itemList as ArrayList<Map<String, Any>>) {
                            val itemID = item["itemID"] as? String
                            if (itemID == mainItem.itemID && fromAnyToDouble(item["qty"]) != null) {
                                val qty = fromAnyToDouble(item["qty"])
                                when (approvalStatus) {
                                    0 -> {
                                        totalPendingItemQty += qty ?: 0.0
                                    }
                                    2 -> {
                                        val poID = objItem["poID"] as? String
                                        val poItemID = mainItem.itemID ?: ""
                                        if (poID != null) {
                                            // Received records are fetched by PO ID, item ID and
                                            // location.
                                            for (objItemReceivedQty in CouchbaseDBHelper9.getPurchaseOrderReceivedForPOID(
                                                poID, poItemID, MPLocationManager.getLocationID()
                                            )) {
                                                val itemList2 = objItemReceivedQty["itemList"] as? ArrayList<*>
                                                if (itemList2 != null) {
                                                    for (objRcvItem in itemList2 as ArrayList<Map<String, Any>>) {
                                                        if (objRcvItem["itemID"] == mainItem.itemID) {
                                                            val qtyOrdered = if (objRcvItem["qtyOrdered"] != null) fromAnyToDouble(
                                                                objRcvItem["qtyOrdered"]
                                                            )
                                                                ?: 0.0 else 0.0
                                                            val rcvQty = fromAnyToDouble(objRcvItem["qtyReceived"]) ?: 0.0
                                                            totalPendingItemQty += (qtyOrdered - rcvQty)
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The total is truncated to Int and shown only when above zero. For example, 2.7 shows
            // as "2". The row is not editable.
            if (totalPendingItemQty.getGreaterThanZero()) {
                val qtyOnOrderTitle = localizedString(R.string.quantity_on_order)
                val qtyOnOrderValue = totalPendingItemQty.toInt().toString()
                val qtyOnOrderType = SpecificationsType.PO
                listSpecifications.add(
                    Specifications(
                        qtyOnOrderTitle,
                        qtyOnOrderValue,
                        "",
                        qtyOnOrderType, false, false
                    )
                )
            }
        } else {
            // Without PO-based totals, tracked items show their own qtyOnOrder, including 0, as an
            // editable row.
            val trackInventory = mainItem.trackInventory == 1
            if (trackInventory) {
                val qtyOnOrder = mainItem.qtyOnOrder ?: 0.0
                val qtyOnOrderTitle = localizedString(R.string.quantity_on_order)
                val qtyOnOrderValue = qtyOnOrder.avoidDecimalZero()
                val qtyOnOrderType = SpecificationsType.POITEM
                listSpecifications.add(
                    Specifications(
                        qtyOnOrderTitle,
                        qtyOnOrderValue,
                        "",
                        qtyOnOrderType, true, false
                    )
                )
            }
        }

        return listSpecifications
    }

    /**
     * Prints the item description through the printer manager with the logo disabled. With no
     * description, only a toast is shown.
     */
    private fun clickToPrintDescription() {
        if (!cbItem?.desc.isNullOrEmpty()) {
            val imageContentList = MPPrintableData.printItemDescriptionReceipt(cbItem!!)
            val printObj = MPPrintObjectOld()
            printObj.disableLogo = true
            val printImageObj = MPImageObject()
            printImageObj.imageDataList = imageContentList
            printImageObj.printObject = printObj
            MPPrinterManager.doCodeToFinalPrintReceipt(printImageObj, ctx)
        } else {
            QMessage.showToast(localizedString(R.string.no_description_found_to_print))
        }
    }

    /**
     * Builds the in-stock text. With a cached unit, the value is rounded to two decimals and
     * truncated, then followed by a smaller gray unit name that gets "'s" when the value exceeds
     * 1. For example, 2.0 with unit "Case" gives "2 Case's", and 1.0 gives "1 Case". Without a
     * unit, only the truncated number is shown in the dark color.
     */
    private fun getQtyInStockAttributedString(
        qtyVal: Double,
        unitID: String?
    ): SpannableStringBuilder {
        val hintTextString = SpannableStringBuilder()
        // The unit is looked up in the cache only when unitID is non-null.
        val unitObj = unitID?.let { MPCacheManager.getUnitFromID(it) }

        if (unitObj != null) {
            val value = roundTo2Decimal(qtyVal).toInt()
            val unitName = unitObj.unitName ?: ""
            val unitLabel = if (value > 1) unitName + "'s" else unitName
            val spannable = SpannableString(value.toString())
            val valueString = SpannableString(" " + unitLabel)
            spannable.setSpan(RelativeSizeSpan(1f), 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(ForegroundColorSpan(MPTheme.darkColor), 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            valueString.setSpan(RelativeSizeSpan(0.8f), 0, valueString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            valueString.setSpan(ForegroundColorSpan(MPTheme.darkGrayColor), 0, valueString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            hintTextString.append(spannable)
            hintTextString.append(valueString)
        } else {
            var value = qtyVal.toInt().toString()
            val spannable = SpannableString(value)
            spannable.setSpan(RelativeSizeSpan(1f), 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(ForegroundColorSpan(MPTheme.darkColor), 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            hintTextString.append(spannable)
        }

        return hintTextString
    }


    /////////////Interface listeners

    override fun onSpecificationUpdate(item: CBItem?, specifications: Specifications) {
        // Forwards edits from SpecificationsItem rows, which receive this view as their listener,
        // to the screen's CatalogueListener.
        listeners.onSpecificationUpdate(item, specifications)
    }

    /**
     * Back and close from CommonListeners are not acted on here. The top bar is built with
     * listenersTopBar instead.
     */
    override fun onBackClicked() {

    }

    override fun onCloseDialog() {

    }

    /**
     * This block sits after every property declaration because Kotlin runs initializers in
     * declaration order. If it ran earlier, initializeAllView would find eagerly created views
     * such as upcBaseView still null.
     */
    init {
        initializeAllView()
    }

    /**
     * Builds the view tree once. The card holds contentViewMain, which holds the top bar, the
     * image card, the scroll view wrapping contentView, and the printer button. Later-added
     * children draw on top, so the printer button overlays the scroll content. Option buttons and
     * specification rows are not created here; they are built on each layout pass.
     */
    private fun initializeAllView() {

        vwTopBar = MPCommonDialogTopBar(ctx, listenersTopBar)

        contentViewMain.addView(vwTopBar)

        contentView = MPBaseView(ctx)
        scrollView = ScrollView(ctx)
        tvQtyInHandTitle = MaterialTextView(ctx)
        tvQtyInHandValue = MaterialTextView(ctx)

        tvQtySoldTitle = MaterialTextView(ctx)
        tvQtySoldValue = MaterialTextView(ctx)

        btnEditPrice = MaterialTextView(ctx)
        tvPrice = MaterialTextView(ctx)

        tvDescTitle = MaterialTextView(ctx)
        tvDescValue = MaterialTextView(ctx)

        ivProduct = AppCompatImageView(ctx)
        btnPrinter = MaterialTextView(ctx)

        contentView.addView(tvEnableInventory)
        contentView.addView(tvEnableItemCount)
        contentView.addView(switchBtnEnableInventory)
        contentView.addView(switchBtnEnableItemCount)
        contentView.addView(tvQtyInHandTitle)
        contentView.addView(tvQtyInHandValue)

        contentView.addView(tvQtySoldTitle)
        contentView.addView(tvQtySoldValue)

        contentView.addView(tvPrice)
        contentView.addView(tvDescTitle)
        contentView.addView(tvDescValue)
        contentView.addView(btnEditPrice)
        contentView.addView(btnUpdateQty)
        contentView.addView(btnAddQty)
        contentView.addView(vwSeparator1)

        contentView.addView(upcBaseView)
        cvImage.addView(ivProduct)

        contentViewMain.addView(cvImage)

        tvUPCTitle.setTextColor(MPTheme.darkColor)
        tvUPCTitle.setCustomTextSize(
            R.dimen._7ssp
        )
        tvUPCTitle.typeface = MPTheme.semiBoldFont
        tvUPCTitle.text = localizedString(R.string.other_info)

        contentView.addView(tvUPCTitle)

        // Bottom padding leaves room under the last specification row inside the scroll content.
        upcBaseView.setPadding(0, 0, 0, MPUtility.kDefaultMediumPadding())

        // fillViewport stretches contentView to the scroll view's height when the content is
        // shorter.
        scrollView.setFillViewport(true)
        scrollView.addView(contentView)
        contentViewMain.addView(scrollView)

        contentViewMain.addView(btnPrinter)

        addView(contentViewMain)

        designActivityView()
    }

    /**
     * Applies styling and click handlers that do not depend on the item: icon texts, fonts,
     * colors, borders and the card's own appearance.
     */
    private fun designActivityView() {

        btnPrinter.text = localizedString(R.string.icon_printer)
        btnPrinter.setCustomTextSize(R.dimen._10ssp)
        btnPrinter.setTextColor(MPTheme.whiteColor)
        btnPrinter.typeface = MPTheme.fontIcon
        btnPrinter.setPadding(
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding()
        )
        // Measured here because setFrameOfActivityView sizes the round printer button from this
        // measurement.
        btnPrinter.measure(0, 0)
        btnPrinter.setCircleView(MPTheme.highlightColor, MPTheme.highlightColor)

        btnPrinter.setClickWithDebounce {
            clickToPrintDescription()
        }

        vwSeparator1.setBackgroundColor(MPTheme.borderGrayColor2)

        switchBtnEnableItemCount.setShowIndicator(false)
        switchBtnEnableInventory.setShowIndicator(false)

        tvEnableInventory.setCustomTextSize(
            R.dimen._7ssp
        )
        tvEnableInventory.text = localizedString(R.string.track_inventory)
        tvEnableInventory.setTextColor(MPTheme.darkColor)
        tvEnableInventory.typeface = MPTheme.regularFont
        tvEnableInventory.setPadding(
            0,
            MPUtility.kDefaultInternalSmallPadding(),
            0,
            MPUtility.kDefaultInternalSmallPadding()
        )
        tvEnableInventory.addBorderWithBg(
            MPTheme.borderGrayColor, MPTheme.whiteColor,
            0, border, 0, border
        )

        tvEnableItemCount.setCustomTextSize(
            R.dimen._7ssp
        )
        tvEnableItemCount.text = localizedString(R.string.enable_item_count)
        tvEnableItemCount.setTextColor(MPTheme.darkColor)
        tvEnableItemCount.typeface = MPTheme.regularFont
        tvEnableItemCount.setPadding(
            0,
            MPUtility.kDefaultInternalSmallPadding(),
            border,
            MPUtility.kDefaultInternalSmallPadding()
        )
        tvEnableItemCount.addBorderWithBg(
            MPTheme.borderGrayColor, MPTheme.whiteColor,
            0, 0, 0, border
        )

        tvQtySoldTitle.setCustomTextSize(
            R.dimen._7ssp
        )
        tvQtySoldTitle.text = localizedString(R.string.quantity_sold)
        tvQtySoldTitle.setTextColor(MPTheme.darkColor)
        tvQtySoldTitle.typeface = MPTheme.regularFont
        tvQtySoldTitle.setPadding(
            0,
            MPUtility.kDefaultInternalSmallPadding(),
            0,
            MPUtility.kDefaultInternalSmallPadding()
        )
        tvQtySoldTitle.addBorderWithBg(
            MPTheme.borderGrayColor, MPTheme.whiteColor,
            0, 0, 0, border
        )

        tvQtySoldValue.setCustomTextSize(
            R.dimen._7ssp
        )
        // Default text for the quantity-sold value.
        tvQtySoldValue.text = "0"
        tvQtySoldValue.setTextColor(MPTheme.darkColor)
        tvQtySoldValue.typeface = MPTheme.regularFont
        tvQtySoldValue.setPadding(
            0,
            MPUtility.kDefaultInternalSmallPadding(),
            0,
            MPUtility.kDefaultInternalSmallPadding()
        )

        // The quantity-sold row starts hidden, and layout skips it while it stays hidden.
        tvQtySoldTitle.hide()
        tvQtySoldValue.hide()

        //Add Qty
        btnAddQty.setCustomTextSize(
            R.dimen._9ssp
        )
        btnAddQty.setTextColor(MPTheme.darkGrayColor)
        btnAddQty.typeface = MPTheme.fontIcon
        btnAddQty.text = localizedString(R.string.icon_plus)
        // Stock buttons check "qtyInHand" editability at tap time; a denied tap does nothing.
        btnAddQty.setOnClickListener {
            if (isEditableForChildLocation("qtyInHand")) {
                listeners.onAddStockQty()
            }
        }
        // Hidden until updateDetails finds a stock or case-tracking record.
        btnAddQty.hide()

        //Update Qty
        btnUpdateQty.setCustomTextSize(
            R.dimen._9ssp
        )
        btnUpdateQty.setTextColor(MPTheme.darkGrayColor)
        btnUpdateQty.typeface = MPTheme.fontIcon
        btnUpdateQty.text = localizedString(R.string.icon_edit_pencil)
        btnUpdateQty.setOnClickListener {
            if (isEditableForChildLocation("qtyInHand")) {
                listeners.onUpdateStockQty()
            }
        }
        btnUpdateQty.hide()

        //Qty in hand
        tvQtyInHandTitle.setCustomTextSize(
            R.dimen._7ssp
        )
        tvQtyInHandTitle.setTextColor(MPTheme.darkColor)
        tvQtyInHandTitle.typeface = MPTheme.regularFont
        tvQtyInHandTitle.text = localizedString(R.string.qty_in_stock)
        tvQtyInHandTitle.setPadding(
            0,
            MPUtility.kDefaultInternalSmallPadding(),
            0,
            MPUtility.kDefaultInternalSmallPadding()
        )

        tvQtyInHandValue.setCustomTextSize(
            R.dimen._7ssp
        )
        tvQtyInHandValue.setTextColor(MPTheme.darkColor)
        tvQtyInHandValue.typeface = MPTheme.regularFont
        tvQtyInHandValue.setPadding(
            0,
            MPUtility.kDefaultInternalSmallPadding(),
            0,
            MPUtility.kDefaultInternalSmallPadding()
        )

        tvPrice.setCustomTextSize(R.dimen._9ssp)
        tvPrice.setTextColor(MPTheme.darkColor)
        tvPrice.typeface = MPTheme.regularFont

        ////////Desc
        tvDescTitle.setCustomTextSize(
            R.dimen._7ssp
        )
        tvDescTitle.text = localizedString(R.string.description)
        tvDescTitle.setTextColor(MPTheme.darkColor)
        tvDescTitle.typeface = MPTheme.mediumFont

        tvDescValue.setCustomTextSize(
            R.dimen._6ssp
        )
        tvDescValue.setTextColor(MPTheme.colorGray2)
        tvDescValue.typeface = MPTheme.regularFont

        // Edit price checks "price" editability at tap time and otherwise does nothing.
        btnEditPrice.setOnClickListener {
            if (isEditableForChildLocation("price")) {
                listeners.onShowEditPriceDialog()
            }
        }
        // Card appearance: a rounded image card, a white card background, the dialog corner radius
        // and compat padding, with no corner-overlap adjustment.
        cvImage.radius = customSizeDimens(R.dimen._2sdp)
        setCardBackgroundColor(MPTheme.whiteColor)
        radius = MPUtility.dialogCornerRadius
        preventCornerOverlap = false
        useCompatPadding = true
    }
}
