/*
 * Builds a catalogue category tile in code: a container view holding a circular image and a
 * two-line name label. Construction creates the children and applies the fixed styling.
 * setFrameOfActivityView must run after this view's layoutParams are assigned, because it reads
 * their width and height to place the children. setDataForView fills in text, colours, the
 * selection border, the image and out-of-stock dimming, then keeps the item.
 */
package com.torsabex.quanticpos.views.catalogue.category

import android.content.Context
import android.text.TextUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.addRippleEffect
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.darkenColor
import com.torsabex.quanticpos.helpers.invisible
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.model.datamodels.MPItemDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.catalogue.CatalogueListener
import de.hdodenhof.circleimageview.CircleImageView
import java.lang.ref.WeakReference

class MPCategoryItemView(
    val ctx: Context,
    val listener: CatalogueListener
) : MPBaseView(ctx), CatalogueListener {

    private lateinit var contentView: MPBaseView
    private lateinit var ivImage: CircleImageView
    private lateinit var tvName: MaterialTextView
    private val weakRef = WeakReference(this)
    /**
     * Last item passed to setDataForView; null until that first call.
     */
    private var item: MPItemDM? = null

    init {
        initializeAllView()
    }

    /**
     * The image and the label go into the container, and only the container is added directly to
     * this view, so the border, ripple and alpha set on it cover both children.
     */
    private fun initializeAllView() {
        contentView = MPBaseView(ctx)
        ivImage = CircleImageView(ctx)
        contentView.addView(ivImage)
        tvName = MaterialTextView(ctx)
        contentView.addView(tvName)
        addView(contentView)
        designActivityView()
    }

    fun designActivityView() {
        // Font Size
        tvName.setCustomTextSize(R.dimen._6ssp)
        tvName.typeface = MPTheme.getMediumFont()
        tvName.maxLines = 2
        tvName.ellipsize = TextUtils.TruncateAt.END

        // Add Tap Gesture
        contentView.addRippleEffect(MPTheme.getHighlightColor(), MPTheme.getWhiteColor())
    }

    /**
     * Uses layoutParams.width and height as pixel sizes. For example, with viewWidth 200,
     * nameStartX 30 and an extra-small-medium padding of 4, the label may be at most 166 pixels
     * wide.
     */
    fun setFrameOfActivityView() {
        val viewWidth = layoutParams.width
        val viewHeight = layoutParams.height
        contentView.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, viewWidth, viewHeight)

        var nameStartX = MPUtility.kDefaultInternalSmallPadding()
        val imageRequiredSize = getImageRequiredSize()
        // Image
        if (ivImage.visibility == VISIBLE) {
            val imageStartX = nameStartX
            val imageOriginY = MPUtility.centerOrigin(viewHeight, imageRequiredSize)
            ivImage.layoutParams = MPUtility.getConstraintLayoutParam(imageStartX, imageOriginY, imageRequiredSize, imageRequiredSize)
            nameStartX += imageRequiredSize + MPUtility.kDefaultExtraSmallMediumPadding()
        } else {
            nameStartX = MPUtility.kDefaultInternalSmallPadding()
        }

        // Item Name
        tvName.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        val nameRequiredWidth = viewWidth - nameStartX - MPUtility.kDefaultExtraSmallMediumPadding()
        // An AT_MOST width lets the label wrap to its two-line limit, so measuredHeight reflects
        // the wrapped text used for vertical centring below.
        tvName.measure(
            MeasureSpec.makeMeasureSpec(
                nameRequiredWidth,
                MeasureSpec.AT_MOST
            ), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
        val nameOriginY = MPUtility.centerOrigin(viewHeight, tvName.measuredHeight)
        tvName.layoutParams = MPUtility.getConstraintLayoutParam(nameStartX, nameOriginY, nameRequiredWidth)
    }

    private fun getImageRequiredSize() = R.dimen._18sdp.customSizeDimens().toInt()

    fun setDataForView(item: MPItemDM, isSelected: Boolean) {
        // Name
        tvName.text = item.itemName
        tvName.setTextColor(item.fontColor)

        // Selected tiles get a semibold name and a border darkened by 0.3 from their own
        // background. Unselected tiles get an off-white border of the same width.
        if (isSelected) {
            tvName.typeface = MPTheme.getSemiBoldFont()
            contentView.addBorderWithBg(item.bgColor.darkenColor(0.3f), item.bgColor, R.dimen._3sdp.customSizeDimens().toInt())
        } else {
            tvName.typeface = MPTheme.getMediumFont()
            contentView.addBorderWithBg(MPTheme.getOffWhiteColor2(), item.bgColor, R.dimen._3sdp.customSizeDimens().toInt())
        }

        // Image
        try {
            // An empty image string hides the view rather than loading. Any exception during the
            // load request hides it too.
            if (item.itemImage.isNotEmpty()) {
                Glide.with(ivImage.context)
                    .load(item.itemImage)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(ivImage)

                ivImage.show()
            }
            else ivImage.invisible()
        } catch (e: Exception) {
            ivImage.invisible()
        }

        // Out of Stock
        if (item.isOutOfStock) contentView.alpha = 0.6f else contentView.alpha = 1f

        this.item = item
    }

    /**
     * Fixed tile height, independent of the name length or image.
     */
    fun getRequiredHeight() = R.dimen._28sdp.customSizeDimens().toInt()
}
