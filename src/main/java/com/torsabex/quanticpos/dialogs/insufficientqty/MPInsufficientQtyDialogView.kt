/*
 * Builds the dialog body shown for an item whose sale quantity needs confirming against stock: a
 * top bar above a scrolling panel with the item image, text rows taken from the model's item and
 * its first stock entry, a numeric quantity field and a checkmark. Construction creates, nests and
 * styles every child view. No positions are set until setFrameOfActivityView runs; it reads this
 * view's own width and height from its layoutParams and stacks the rows top to bottom with a
 * running y offset. Applying validates the typed quantity, writes it and the checkmark state into
 * the shared model and passes that model to the catalogue listener.
 */
package com.torsabex.quanticpos.dialogs.insufficientqty

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCheckMarkView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonEditText
import com.torsabex.quanticpos.helpers.addSimpleBorder
import com.torsabex.quanticpos.helpers.addSimpleBorderWithRadius
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.model.datamodels.MPNegativeInventoryViewDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.catalogue.CatalogueListener

/**
 * The model is shared with the caller and is changed in place on apply. The top bar listener is
 * handed only to the top bar.
 */
class MPInsufficientQtyDialogView(private val model: MPNegativeInventoryViewDM, private var ctx: Context, private val listener: CatalogueListener, private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener) : MPBaseView(ctx) {

    private lateinit var vwTopBar: MPCommonDialogTopBar
    private lateinit var tvItemName: MaterialTextView
    private lateinit var tvBarCode: MaterialTextView
    private lateinit var tvManufactureName: MaterialTextView
    private lateinit var tvDescription: MaterialTextView
    private lateinit var tvVendor: MaterialTextView
    private lateinit var tvQuantityHand: MaterialTextView
    private lateinit var tvEnterSalesReceiptQty: MaterialTextView
    private lateinit var etEnterSaleQty: MPCommonEditText
    private lateinit var cbDontPrompt: MPCheckMarkView
    private lateinit var ivItem: AppCompatImageView
    private lateinit var scrollView: ScrollView
    private lateinit var contentView: MPBaseView
    /**
     * This width is used both for the row borders and for the outline of the quantity field.
     */
    private val border = MPUtility.kDefaultBorderWidth()

    /**
     * Every lateinit view is assigned here, so the layout and apply methods can read them straight
     * after construction.
     */
    init {
        initializeAllView()
    }

    /**
     * Only the top bar and the scroll view are direct children of this view. Every other view
     * lives in contentView, which must be the scroll view's one child because a ScrollView accepts
     * no more than one.
     */
    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
        addView(vwTopBar)
        scrollView = ScrollView(ctx)
        contentView = MPBaseView(ctx)
        cbDontPrompt = MPCheckMarkView(ctx)
        ivItem = AppCompatImageView(ctx)
        tvItemName = MaterialTextView(ctx)
        tvBarCode = MaterialTextView(ctx)
        tvManufactureName = MaterialTextView(ctx)
        tvDescription = MaterialTextView(ctx)
        tvVendor = MaterialTextView(ctx)
        tvQuantityHand = MaterialTextView(ctx)
        tvEnterSalesReceiptQty = MaterialTextView(ctx)
        etEnterSaleQty = MPCommonEditText(ctx)
        contentView.addView(cbDontPrompt)
        contentView.addView(ivItem)
        contentView.addView(tvItemName)
        contentView.addView(tvBarCode)
        contentView.addView(tvManufactureName)
        contentView.addView(tvDescription)
        contentView.addView(tvVendor)
        contentView.addView(tvQuantityHand)
        contentView.addView(tvEnterSalesReceiptQty)
        contentView.addView(etEnterSaleQty)
        scrollView.addView(contentView)
        addView(scrollView)

        setBackgroundColor(MPTheme.whiteColor)
        designActivityView()
        isFocusable = true
        isFocusableInTouchMode = true
    }

    private fun designActivityView() {
        // The second string goes to the top bar. Pressing it is expected to lead to clickToApply
        // through topBarListener.
        vwTopBar.setTitleForHeader(localizedString(R.string.insufficient_qty), localizedString(R.string.apply))

        tvItemName.setTypeface(MPTheme.mediumFont)
        tvItemName.setText(model.item?.webName)
        tvItemName.setCustomTextSize(R.dimen._8ssp)
        tvItemName.setTextColor(MPTheme.darkColor)

        tvBarCode.setTypeface(MPTheme.mediumFont)
        // This row and the rows after it read only the first entry of stockList. Later entries are
        // ignored.
        tvBarCode.setText(localizedString(R.string.bar_code) + " : " + model.item?.stockList?.firstOrNull()?.upc)
        tvBarCode.setCustomTextSize(R.dimen._8ssp)
        tvBarCode.setTextColor(MPTheme.darkGrayColor)

        tvManufactureName.setTypeface(MPTheme.mediumFont)
        tvManufactureName.setText(localizedString(R.string.manufacture_name) + " : " + model.item?.stockList?.firstOrNull()?.vendorName)
        tvManufactureName.setCustomTextSize(R.dimen._7ssp)
        tvManufactureName.setTextColor(MPTheme.darkGrayColor)
        tvManufactureName.addSimpleBorder(MPTheme.borderGrayColor, 0, 0, 0, border, 0)
        tvManufactureName.setPadding(
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding()
        )

        tvDescription.setTypeface(MPTheme.mediumFont)
        tvDescription.setText(localizedString(R.string.description) + " : " + model.item?.stockList?.firstOrNull()?.note)
        tvDescription.setCustomTextSize(R.dimen._7ssp)
        tvDescription.setTextColor(MPTheme.darkGrayColor)
        tvDescription.setPadding(
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding()
        )
        tvDescription.addSimpleBorder(MPTheme.borderGrayColor, 0, 0, 0, border, 0)

        tvVendor.setTypeface(MPTheme.mediumFont)
        tvVendor.setText(localizedString(R.string.vendor) + " : " + model.item?.stockList?.firstOrNull()?.vendorName)
        tvVendor.setCustomTextSize(R.dimen._7ssp)
        tvVendor.setTextColor(MPTheme.darkGrayColor)
        tvVendor.setPadding(
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding()
        )
        tvVendor.addSimpleBorder(MPTheme.borderGrayColor, 0, 0, 0, border, 0)

        tvQuantityHand.setTypeface(MPTheme.mediumFont)
        tvQuantityHand.setText(localizedString(R.string.qty_in_hand) + " : " + model.item?.stockList?.firstOrNull()?.qtyInHand)
        tvQuantityHand.setCustomTextSize(R.dimen._7ssp)
        tvQuantityHand.setTextColor(MPTheme.redColor)
        tvQuantityHand.setPadding(
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding()
        )
        tvQuantityHand.addSimpleBorder(MPTheme.borderGrayColor, 0, 0, 0, border, 0)
        // The quantity-in-hand row starts hidden. The layout pass checks for VISIBLE, so while the
        // row is hidden it is not placed and takes no vertical space.
        tvQuantityHand.hide()

        tvEnterSalesReceiptQty.setTypeface(MPTheme.mediumFont)
        tvEnterSalesReceiptQty.setText(localizedString(R.string.enter_sales_receipt_qty) + ":")
        tvEnterSalesReceiptQty.setCustomTextSize(R.dimen._7ssp)
        tvEnterSalesReceiptQty.setTextColor(MPTheme.darkGrayColor)
        tvEnterSalesReceiptQty.setPadding(
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding()
        )
        tvEnterSalesReceiptQty.addSimpleBorder(MPTheme.borderGrayColor, 0, 0, 0, border, 0)

        // Digits plus a decimal point are offered, with no sign flag, so the keyboard gives no
        // minus key.
        etEnterSaleQty.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        etEnterSaleQty.addSimpleBorderWithRadius(MPTheme.borderGrayColor, MPTheme.whiteColor, border, customSizeDimens(R.dimen._4sdp))
        etEnterSaleQty.setGravity(Gravity.CENTER)
        // Caps the entry at six characters, so "1234.5" fits and "12345.6" does not.
        etEnterSaleQty.setFilters(arrayOf<InputFilter>(
            InputFilter.LengthFilter(6)))
        // Glide loads the thumbnail asynchronously and fills ivItem when it arrives. The image
        // size comes only from the layout pass, not from the loaded bitmap.
        Glide.with(ctx).load(model.item?.thumbImage).into(ivItem)

        cbDontPrompt.setCheckmarkText(localizedString(R.string.dont_prompt_insufficient_qty_for_this_item))
        cbDontPrompt.setCheckmarkTextColor(MPTheme.darkGrayColor)
        cbDontPrompt.setCheckBoxColor(MPTheme.primaryColor)
        cbDontPrompt.setCheckBoxSize(R.dimen._8ssp)

        // The bottom padding only adds space inside the content view. The final content height in
        // the layout pass adds its own medium padding after the last row.
        contentView.setPadding(0, 0, 0, MPUtility.kDefaultMediumPadding())
        scrollView.isVerticalScrollBarEnabled = false
    }

    /**
     * Call this only after this view's layoutParams hold real pixel sizes. MATCH_PARENT or
     * WRAP_CONTENT are negative constants and would break every subtraction below. Each row is
     * measured, then given absolute x, y, width and height, and yPos moves down by that row's
     * height.
     */
    fun setFrameOfActivityView() {
        val width = layoutParams.width
        val height = layoutParams.height
        // Measuring with 0 gives an UNSPECIFIED spec, so the top bar reports its natural size
        // before it is placed.
        vwTopBar.measure(0, 0)
        var layoutParams: android.view.ViewGroup.LayoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, vwTopBar.requiredHeight)
        vwTopBar.layoutParams = layoutParams
        vwTopBar.setFrameOfView()
        var yPos = vwTopBar.requiredHeight

        // The scroll view fills all the height left below the top bar. The content view starts at
        // the same size and is resized to fit its rows at the end.
        val scrollViewHeight = height - yPos
        layoutParams = MPUtility.getConstraintLayoutParam(0, yPos, width, scrollViewHeight)
        scrollView.layoutParams = layoutParams

        // The content view's parent is the ScrollView, a FrameLayout, so it gets frame layout
        // params rather than constraint ones.
        layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, scrollViewHeight)
        contentView.layoutParams = layoutParams

        // Positions from here on are in the content view's coordinates, so yPos restarts at the
        // top padding instead of below the top bar.
        yPos = MPUtility.kDefaultMediumPadding()
        layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultInternalSmallPadding(), yPos, getRequiredItemImageSize(), getRequiredItemImageSize())
        ivItem.layoutParams = layoutParams

        // This works out to width - image - 3 * small padding. For example, 1000 - 100 - 30 = 870. The
        // text column starts at image + 2 * small padding (120 in that example).
        val workingWidth = width - (MPUtility.kDefaultInternalSmallPadding() * 2) - getRequiredItemImageSize() - MPUtility.kDefaultInternalSmallPadding()

        tvItemName.measure(0, 0)
        tvItemName.invalidate()

        layoutParams = MPUtility.getConstraintLayoutParam(getRequiredItemImageSize() + (MPUtility.kDefaultInternalSmallPadding() * 2), yPos, workingWidth)
        tvItemName.layoutParams = layoutParams
        // The name is measured again with AT_MOST workingWidth, so a wrapped name reports its full
        // multi-line height. That height moves the bar code down.
        tvItemName.measure(MeasureSpec.makeMeasureSpec(workingWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))

        yPos += tvItemName.measuredHeight + MPUtility.kDefaultExtraSmallPadding()

        tvBarCode.measure(0, 0)
        tvBarCode.invalidate()

        // The bar code keeps the height from its unconstrained measure, which is its single-line
        // height.
        layoutParams = MPUtility.getConstraintLayoutParam(getRequiredItemImageSize() + (MPUtility.kDefaultInternalSmallPadding() * 2), yPos, workingWidth, tvBarCode.measuredHeight)
        tvBarCode.layoutParams = layoutParams

        // The rows below start after the bar code bottom, or at least after the image bottom
        val barCodeBottom = tvBarCode.measuredHeight + yPos
        val imageBottom = MPUtility.kDefaultMediumPadding() + getRequiredItemImageSize()
        // Example: medium padding 20 and image 100 give imageBottom 120. If the bar code ends at
        // 90, the next rows start at 120. If it ends at 150, they start at 150.
        yPos = if (barCodeBottom <= imageBottom) imageBottom else barCodeBottom

        tvManufactureName.measure(0, 0)
        tvManufactureName.invalidate()

        layoutParams = MPUtility.getConstraintLayoutParam(0, yPos, width, tvManufactureName.measuredHeight)
        tvManufactureName.layoutParams = layoutParams
        // As with the name, a second measure at full width makes measuredHeight count wrapped
        // lines before yPos advances.
        tvManufactureName.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))

        yPos += tvManufactureName.measuredHeight

        tvDescription.measure(0, 0)
        tvDescription.invalidate()

        layoutParams = MPUtility.getConstraintLayoutParam(0, yPos, width, tvDescription.measuredHeight)
        tvDescription.layoutParams = layoutParams
        tvDescription.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))

        yPos += tvDescription.measuredHeight

        tvVendor.measure(0, 0)
        tvVendor.invalidate()

        layoutParams = MPUtility.getConstraintLayoutParam(0, yPos, width, tvVendor.measuredHeight)
        tvVendor.layoutParams = layoutParams
        tvVendor.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))

        yPos += tvVendor.measuredHeight

        // The row is only placed while visible. It is hidden at construction, so it is skipped
        // unless it is shown before this runs.
        if (tvQuantityHand.visibility == View.VISIBLE) {
            tvQuantityHand.measure(0, 0)
            tvQuantityHand.invalidate()

            layoutParams = MPUtility.getConstraintLayoutParam(0, yPos, width, tvQuantityHand.measuredHeight)
            tvQuantityHand.layoutParams = layoutParams
            tvQuantityHand.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))

            yPos += tvQuantityHand.measuredHeight
        }

        tvEnterSalesReceiptQty.measure(0, 0)

        layoutParams = MPUtility.getConstraintLayoutParam(0, yPos, width, tvEnterSalesReceiptQty.measuredHeight)
        tvEnterSalesReceiptQty.layoutParams = layoutParams

        // The field gets 40% of the space to the right of the label. Example: width 1000, label
        // 300, medium 20, small 10 gives (1000 - 300 - 40 - 10) * 0.4 = 260.
        val tvDescWidth = (((width - tvEnterSalesReceiptQty.measuredWidth - (MPUtility.kDefaultMediumPadding() * 2) - MPUtility.kDefaultInternalSmallPadding()) * 0.40).toInt())
        // The field is two extra-small paddings shorter than the label row, so it fits inside that
        // row.
        val tvDescHeight = tvEnterSalesReceiptQty.measuredHeight - (MPUtility.kDefaultExtraSmallPadding() * 2)

        etEnterSaleQty.measure(0, 0)
        etEnterSaleQty.invalidate()

        // In the same example the field starts at 300 + 20 + 10 = 330, just after the label.
        val tvDescX = tvEnterSalesReceiptQty.measuredWidth + MPUtility.kDefaultMediumPadding() + MPUtility.kDefaultInternalSmallPadding()
        // The y comes from MPUtility.centerOriginByViewV using the label and the field. This is
        // why the field was measured just above.
        val tvDescY = MPUtility.centerOriginByViewV(tvEnterSalesReceiptQty, etEnterSaleQty)

        layoutParams = MPUtility.getConstraintLayoutParam(tvDescX, tvDescY, tvDescWidth, tvDescHeight)
        etEnterSaleQty.layoutParams = layoutParams

        // Only the label's height moves yPos, because the field sits on the same row as the label.
        yPos += tvEnterSalesReceiptQty.measuredHeight + MPUtility.kDefaultInternalSmallPadding()

        cbDontPrompt.measure(0, 0)

        layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultMediumPadding(), yPos, width - MPUtility.kDefaultMediumPadding(), cbDontPrompt.measuredHeight)
        cbDontPrompt.layoutParams = layoutParams
        // The checkmark gets its frame after its layoutParams are set, like the top bar does.
        cbDontPrompt.setFrameOfView()

        yPos += cbDontPrompt.measuredHeight + MPUtility.kDefaultInternalSmallPadding()

        // The content is at least as tall as the scroll view, so short content still fills it.
        // Taller content, for example 740 against 600, makes the scroll view scroll.
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, maxOf(scrollViewHeight, yPos + MPUtility.kDefaultMediumPadding()))
    }

    /**
     * Each input that fails shows the same toast and returns without touching the model or the
     * listener.
     */
    fun clickToApply() {
        if (etEnterSaleQty.text.isNullOrEmpty()) {
            QMessage.showToast(localizedString(R.string.enter_valid_sale_quantity))
            return
        }
        // Text that passes the length check can still fail to parse, for example a lone "." or
        // "1.2.3". That gives null and the toast. Zero parses and is accepted.
        val saleQty = etEnterSaleQty.text.toString().toDoubleOrNull()
        if (saleQty == null) {
            QMessage.showToast(localizedString(R.string.enter_valid_sale_quantity))
            return
        }
        // The model is changed before the listener call, so the listener reads the new quantity
        // and checkmark state from the same instance.
        model.saleQty = saleQty
        model.dontPrompt = cbDontPrompt.isChecked
        listener.onInsufficientQty(model)
    }

    /**
     * The image side comes from a dimension resource and is truncated to whole pixels. The same
     * value sizes the image and offsets the text column.
     */
    fun getRequiredItemImageSize(): Int {
        return customSizeDimens(R.dimen._35sdp).toInt()
    }
}
