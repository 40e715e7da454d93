/*
 * Builds one square catalogue grid tile that shows an item's image, name, an optional price tag
 * and an optional quantity badge, or a plain "add item" tile when the item's type is not 1. The
 * constructor creates and styles the child views once. setDataForView then fills text, colours,
 * transparency and the badge, and setFrameOfActivityView positions the children from the width
 * already set in this view's layoutParams. Call setDataForView before setFrameOfActivityView,
 * because the layout reads the price text, the badge visibility and the badge's measured size that
 * binding leaves behind. Taps and long presses go to a listener held only through a WeakReference.
 */
package com.torsabex.quanticpos.views.catalogue.items

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.addRippleEffect
import com.torsabex.quanticpos.helpers.createPriceBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.nearestRounding
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.model.cbmodels.CBInventory
import com.torsabex.quanticpos.model.datamodels.MPItemDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.catalogue.CatalogueListener
import java.lang.ref.WeakReference
import kotlin.math.floor
import kotlin.math.roundToInt

class MPCatalogGridItemView(private val ctx: Context, private val listener: WeakReference<CatalogueListener>) : CardView(ctx) {
    /**
     * Stays null until setDataForView runs, and both click handlers do nothing while it is null.
     */
    private var item: MPItemDM? = null
    private var inventObject: CBInventory? = null
    private lateinit var contentView: MPBaseView
    private lateinit var ivImage: AppCompatImageView
    private lateinit var tvName: MaterialTextView
    private lateinit var tvPrice: MaterialTextView
    /**
     * Created in its initializer rather than in initializeAllView, and declared above the init
     * block so it already exists when initializeAllView adds it to contentView.
     */
    private val tvCount = MaterialTextView(ctx)

    init {
        initializeAllView()
    }

    /**
     * Acts only when itemID matches the bound item. It shrinks the tile to 90% over 80 ms, and
     * scaleUp is ordered after scaleDown, so the tile grows back to full size only once the shrink
     * has finished.
     */
    private fun animateClick(itemID: String) {
        if (itemID == this.item?.itemID) {
            val scaleX = ObjectAnimator.ofFloat(this, "scaleX", 0.9f)
            val scaleY = ObjectAnimator.ofFloat(this, "scaleY", 0.9f)

            scaleX.duration = 80
            scaleY.duration = 80

            val scaleDown = AnimatorSet()
            scaleDown.play(scaleX).with(scaleY)
            scaleDown.start()

            val scaleXUp = ObjectAnimator.ofFloat(this, "scaleX", 1f)
            val scaleYUp = ObjectAnimator.ofFloat(this, "scaleY", 1f)

            scaleXUp.duration = 80
            scaleYUp.duration = 80

            val scaleUp = AnimatorSet()
            scaleUp.play(scaleXUp).with(scaleYUp).after(scaleDown)
            scaleUp.start()
        }
    }

    /**
     * Children are added in the order image, name, price, count, so the price tag and badge come
     * after the image in drawing order. Every child goes inside contentView, which is the card's
     * only child.
     */
    private fun initializeAllView() {
        this.contentView = MPBaseView(ctx)
        this.ivImage = AppCompatImageView(ctx)
        this.contentView.addView(this.ivImage)

        this.tvName = MaterialTextView(ctx)
        this.contentView.addView(this.tvName)

        this.tvPrice = MaterialTextView(ctx)
        this.contentView.addView(this.tvPrice)

        this.contentView.addView(this.tvCount)

        this.addView(this.contentView)
        this.designActivityView()
    }

    /**
     * Sets styling that stays the same for every item. Per-item colours, line counts and
     * backgrounds are set later in setDataForView.
     */
    fun designActivityView() {
        this.tvName.setCustomTextSize(R.dimen._6ssp)
        this.tvName.typeface = MPTheme.semiBoldFont
        this.tvName.gravity = Gravity.CENTER
        this.tvName.maxLines = 2
        this.tvName.ellipsize = TextUtils.TruncateAt.END
        this.tvName.setPadding(MPUtility.kDefaultExtraSmallMediumPadding(), customSizeDimens(R.dimen._3sdp).toInt(), MPUtility.kDefaultExtraSmallMediumPadding(), customSizeDimens(R.dimen._3sdp).toInt())

        this.tvCount.setCustomTextSize(R.dimen._5ssp)
        this.tvCount.typeface = MPTheme.semiBoldFont
        this.tvCount.gravity = Gravity.CENTER
        this.tvCount.setTextColor(MPTheme.themeBtnColor)

        val padding = customSizeDimens(R.dimen._1sdp).toInt()
        this.tvCount.setPadding(padding, padding, padding, padding)

        this.tvPrice.setCustomTextSize(R.dimen._6ssp)
        this.tvPrice.typeface = MPTheme.boldFont
        this.tvPrice.gravity = Gravity.CENTER
        this.tvPrice.setTextColor(MPTheme.whiteColor)
        this.tvPrice.setPadding(MPUtility.kDefaultInternalSmallPadding(), 0, MPUtility.kDefaultInternalSmallPadding(), 0)

        // Type 1 tiles report the bound item, and any other type counts as the "add item" tile.
        this.contentView.setOnClickListener {
            this.item?.let {
                if (it.type == 1) {
                    this.listener.get()?.onItemSelect(it)
                } else {
                    this.listener.get()?.onAddItem()
                }
            }
        }

        // Type 1 items consume the long press. The add tile returns false, so by the standard View
        // rules the press still ends in a normal click and reaches onAddItem. With no item bound
        // the press is consumed and nothing happens.
        this.contentView.setOnLongClickListener { view ->
            this.item?.let {
                if (it.type == 1) {
                    this.listener.get()?.onItemLongPressed(it, view)
                    return@setOnLongClickListener true
                }
            }
            return@setOnLongClickListener item == null
        }

        this.ivImage.scaleType = ImageView.ScaleType.CENTER_CROP
    }

    /**
     * Reads layoutParams.width, so layoutParams must be assigned before this call. The height
     * equals the width, which makes the tile square.
     */
    fun setFrameOfActivityView(item: MPItemDM) {
        val currentWidth = this.layoutParams.width
        val currentHeight = this.getRequiredHeight(currentWidth)

        this.tvName.measure(View.MeasureSpec.makeMeasureSpec(currentWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        this.tvName.gravity = Gravity.CENTER

        var priceTagHeight = 0
        // priceTagHeight stays 0 when there is no price text, so it adds no extra push to the name
        // below. With a 200 px tile, round(200 * 0.22) gives a 44 px tag, centred horizontally at
        // the top.
        if (!this.tvPrice.text.isNullOrEmpty()) {
            this.tvPrice.measure(View.MeasureSpec.makeMeasureSpec(currentWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            priceTagHeight = (currentHeight * 0.22).roundToInt()
            val xOrigin = MPUtility.centerOrigin(currentWidth, this.tvPrice.measuredWidth)
            this.tvPrice.layoutParams = MPUtility.getConstraintLayoutParam(xOrigin, 0, this.tvPrice.measuredWidth, priceTagHeight)
        }

        val imageHeight: Int
        // Without an image, the name is centred vertically and the image area takes the whole
        // tile. If the centred name would start above the bottom of a visible price tag, it is
        // moved down to just under the tag.
        if (item.itemImage.isEmpty()) {
            var yOrigin = MPUtility.centerOrigin(currentHeight, this.tvName.measuredHeight)
            if (this.tvPrice.visibility == View.VISIBLE && yOrigin < priceTagHeight) {
                yOrigin = priceTagHeight - MPUtility.kDefaultExtraSmallPadding()
            }
            this.tvName.layoutParams = MPUtility.getConstraintLayoutParam(0, yOrigin, currentWidth)
            imageHeight = currentHeight
        } else {
            this.tvName.layoutParams = MPUtility.getConstraintLayoutParam(0, currentHeight - this.tvName.measuredHeight, currentWidth)
            imageHeight = currentHeight - this.tvName.measuredHeight
        }
        this.ivImage.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, currentWidth, imageHeight)

        // The badge is a square whose side is the larger of its measured width and height. It is
        // inset by the small padding from the bottom-right corner and relies on the measure call
        // made in setDataForView.
        if (this.tvCount.visibility == View.VISIBLE) {
            val tagWidth = this.tvCount.measuredHeight.coerceAtLeast(this.tvCount.measuredWidth)
            this.tvCount.layoutParams = MPUtility.getConstraintLayoutParam(currentWidth - tagWidth - MPUtility.kDefaultExtraSmallPadding(), currentHeight - tagWidth - MPUtility.kDefaultExtraSmallPadding(), tagWidth, tagWidth)
        }

        this.contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, currentWidth, currentHeight)
    }

    /**
     * Removes one padding per column and then uses integer division. For example, 1000 px across 4
     * columns with 8 px padding gives (1000 - 32 + 1) / 4 = 242.
     */
    fun getRequiredWidth(fullWidth: Int, productColumnCount: Int): Int {
        return ((fullWidth - productColumnCount * MPUtility.kDefaultExtraSmallMediumPadding()) + 1) / productColumnCount
    }

    fun getRequiredHeight(itemWidth: Int): Int {
        return itemWidth
    }

    /**
     * Stores inventObjct and item first so the click handlers and setItemLogo see the new item.
     */
    fun setDataForView(item: MPItemDM, inventObjct: CBInventory?) {
        this.inventObject = inventObjct
        this.item = item

        if (item.type == 1) {
            this.tvName.text = item.itemName

            // Categories and open items get no price tag.
            if (item.isCategory == 1 || item.isOpenItem == 1) {
                this.tvPrice.hide()
            } else {
                this.tvPrice.text = item.itemPrice.getAmountWithCurrency()
                this.tvPrice.createPriceBg(customSizeDimens(R.dimen._5sdp))
                this.tvPrice.show()
            }

            this.tvName.setTextColor(item.fontColor)

            // Image-less tiles let the name take up to 4 lines and colour the whole tile through
            // the ripple. Tiles with an image use 2 lines and put the item colour behind the name
            // strip only.
            if (item.itemImage.isEmpty()) {
                this.tvName.maxLines = 4
                this.contentView.addRippleEffect(MPTheme.offWhiteColor, item.bgColor)
                this.tvName.setBackgroundColor(Color.TRANSPARENT)
            } else {
                this.tvName.maxLines = 2
                this.tvName.setBackgroundColor(item.bgColor)
                this.contentView.addRippleEffect(MPTheme.offWhiteColor, MPTheme.whiteColor)
            }

            //For Clear Stock Base On Item Config
            this.alpha = 1.0f
            if (item.isOutOfStock) {
                this.alpha = 0.5f
            }
            // When the first stock entry has serial numbers, the tile dims once its quantity in
            // hand is 0 or less.
            if (item.stockList?.firstOrNull()?.serialNumList.isNullOrEmpty().not()) {
                val qty = item.stockList?.firstOrNull()?.qtyInHand ?: 0.0
                if (qty <= 0.0) {
                    this.alpha = 0.5f
                }
            }
            // Dims only when inventory is tracked, negative quantities are not enabled, and the
            // global disableItemOnZeroStock setting is 1.
            if (item.trackInventory == 1 && item.stockList?.firstOrNull() != null && isNilOrZero(item.enableNegativeQty)) {
                val qty = item.stockList?.firstOrNull()?.qtyInHand ?: 0.0
                if (qty <= 0.0) {
                    if (MPCommonFunctions.disableItemOnZeroStock == 1) {
                        this.alpha = 0.5f
                    }
                }
            }

            this.cardElevation = 3.0f
            this.radius = customSizeDimens(R.dimen._3sdp)
            this.setCardBackgroundColor(Color.TRANSPARENT)

            this.setItemLogo()
            // The badge starts from itemCount, switches to the first stock entry's quantity in
            // hand when inventory is tracked, and with case tracking on is replaced by a case
            // count.
            if (item.enableItemCount || item.trackInventory == 1 || item.caseTracking?.equals(1) == true) {
                var quantity: Number = item.itemCount
                if (item.trackInventory == 1) {
                    quantity = item.stockList?.firstOrNull()?.qtyInHand ?: quantity
                }

                // Example: 24 units in hand with a minRatio of 12 and a sizeRatio of 1 gives 24 /
                // (12 / 1) = 2 cases. A minRatio of 0 is treated as 1 so it is never used as a
                // divisor.
                if (inventObjct != null && MPCommonFunctions.enableCaseTracking == 1) {
                    val qty = inventObjct.qtyInHand ?: 0.0
                    val sizeRatio = item.sizeRatio ?: 1.0
                    val minRatio = inventObjct.minRatio ?: 1.0
                    val min = if (minRatio == 0.0) 1.0 else minRatio
                    quantity = (qty / (min / sizeRatio)).nearestRounding().toInt()
                }

                // Anything above 99 shows "99+", so 99 itself is still shown as a number. Case
                // counts are shown as whole numbers, and other quantities go through
                // getDecimalQuantityDisplayString.
                if (quantity.toDouble() > 99) {
                    this.tvCount.text = "99+"
                } else {
                    if (MPCommonFunctions.enableCaseTracking == 1) {
                        this.tvCount.text = quantity.fromAnyToInt().toString()
                    }
                    else {
                        this.tvCount.text = getDecimalQuantityDisplayString(quantity.toDouble())
                    }
                }

                // Measuring with 0 specs, which are UNSPECIFIED, gives the text's natural size.
                // Using half the larger side as the corner radius makes the badge round.
                this.tvCount.measure(0, 0)
                val tagRadius = (this.tvCount.measuredHeight.coerceAtLeast(this.tvCount.measuredWidth) / 2).toFloat()
                // When the highlight colour is too close to the item colour, the badge uses white
                // or dark depending on the item colour and takes the item colour for its text, so
                // it stays visible.
                if (MPTheme.areColorsSimilar(MPTheme.highlightColor, item.bgColor)) {
                    val bgColor = if (MPTheme.isColorDark(item.bgColor)) MPTheme.whiteColor else MPTheme.darkColor
                    this.tvCount.addCornerRadius(bgColor, tagRadius)
                    this.tvCount.setTextColor(item.bgColor)
                } else {
                    this.tvCount.addCornerRadius(MPTheme.highlightColor, tagRadius)
                    this.tvCount.setTextColor(MPTheme.themeBtnColor)
                }
                this.tvCount.show()

            } else {
                this.tvCount.hide()
            }

            this.ivImage.show()
        } else {
            // The add tile hides the image, price and badge and resets alpha, so nothing from a
            // previous item stays visible.
            this.tvName.setTextColor(MPTheme.darkColor)
            this.tvName.text = localizedString(R.string.add_item)
            this.contentView.setBackgroundColor(MPTheme.whiteColor)
            this.contentView.addRippleEffect(MPTheme.offWhiteColor, MPTheme.whiteColor)
            this.tvName.setBackgroundColor(Color.TRANSPARENT)
            this.cardElevation = 3.0f
            this.radius = customSizeDimens(R.dimen._3sdp)
            this.alpha = 1.0f

            this.tvPrice.hide()
            this.ivImage.hide()
            this.tvCount.hide()
            this.setCardBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * Whole values drop the fraction, for example 3.0 becomes "3". Other values keep two decimals,
     * for example 2.5 becomes "2.50" and 1.234 becomes "1.23". String.format uses the default
     * locale, so the decimal separator follows the device's locale.
     */
    fun getDecimalQuantityDisplayString(quantity: Double): String {
        return if (quantity == floor(quantity)) {
            // No decimals needed
            quantity.toInt().toString()
        } else {
            // Show two decimals
            String.format("%.2f", quantity)
        }
    }

    /**
     * Clearing ivImage first cancels any earlier request on this view before the new image is
     * loaded into it. Images are cached on disk and shown without the fade-in, and any exception
     * thrown while starting the load is caught and ignored.
     */
    private fun setItemLogo() {
        try {
            val requestManager = Glide.with(context)
            requestManager.clear(ivImage)
            Glide.with(ivImage.context)
                .load(this.item?.itemImage)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .into(ivImage)
        } catch (error: Exception) {
        }
    }
}
