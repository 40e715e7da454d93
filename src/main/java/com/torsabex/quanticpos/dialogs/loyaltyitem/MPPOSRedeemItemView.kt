/*
 * Draws one selectable reward item as a card: a product image on the left, the item name and
 * points cost beside it, and on the right either a checkbox glyph or a "Not Enough Points" label.
 * designViews creates the children once. setDataForCell fills in the text, colours, visibility and
 * image from one data object. setLayoutParams then places the children at absolute coordinates
 * taken from the card's own layoutParams. Placement depends on whether the warning label is
 * visible, so setDataForCell should run before setLayoutParams. getRequiredHeight gives a card
 * height that fits the image with padding.
 */
package com.torsabex.quanticpos.dialogs.loyaltyitem

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme

class MPPOSRedeemItemView(ctx : Context): CardView(ctx){

    private val lblPointsText        : AppCompatTextView  = AppCompatTextView(ctx)
    private val ivProduct       : AppCompatImageView = AppCompatImageView(ctx)
    private val cvImage         : CardView           = CardView(ctx)
    private val lblItemName     : AppCompatTextView  = AppCompatTextView(ctx)
    private val lblNotEnoughPoints : AppCompatTextView  = AppCompatTextView(ctx)
    private val contentView     : MPBaseView         = MPBaseView(ctx)
    /**
     * The checkbox is an icon-font glyph, not an image, so its state changes by swapping its text
     * and colour.
     */
    private val ivCheck         : AppCompatTextView  = AppCompatTextView(ctx)
    private var currentObject : MPPOSRedeemItemViewCellDM? = null

    init {
        designViews()
    }

    private fun designViews(){
        ivCheck.setTextColor(MPTheme.colorGray2)
        ivCheck.typeface = MPTheme.fontIcon
        ivCheck.text = localizedString(R.string.icon_checkbox_unchecked)
        contentView.addView(ivCheck)

        lblPointsText.setTextColor(MPTheme.colorGray2)
        lblPointsText.typeface = MPTheme.regularFont
        lblPointsText.setMaxLines(1)
        lblPointsText.setSingleLine(true)
        lblPointsText.ellipsize = TextUtils.TruncateAt.END
        contentView.addView(lblPointsText)

        lblItemName.setTextColor(MPTheme.darkColor)
        lblItemName.typeface = MPTheme.regularFont
        lblItemName.setMaxLines(2)
        lblItemName.ellipsize = TextUtils.TruncateAt.END
        contentView.addView(lblItemName)

        cvImage.addView(ivProduct)
        cvImage.radius = MPUtility.dialogCornerRadius
        cvImage.elevation = customSizeDimens(R.dimen._1sdp)
        ivProduct.scaleType = ImageView.ScaleType.CENTER_CROP
        contentView.addView(cvImage)


        lblNotEnoughPoints.text = "Not Enough Points"
        lblNotEnoughPoints.setTextColor(MPTheme.whiteColor)
        lblNotEnoughPoints.typeface = MPTheme.regularFont
        lblNotEnoughPoints.setSingleLine(true)
        lblNotEnoughPoints.setMaxLines(1)
        lblNotEnoughPoints.setBackgroundColor(MPTheme.darkGrayColor)
        lblNotEnoughPoints.addBorderWithBg(MPTheme.darkGrayColor, MPTheme.darkGrayColor, 0, 0, 0, 0, customSizeDimens(R.dimen._2sdp))
        lblNotEnoughPoints.gravity = Gravity.CENTER
        lblNotEnoughPoints.setPadding(MPUtility.kDefaultExtraSmallPadding().toInt(),0, MPUtility.kDefaultExtraSmallPadding().toInt(),0)
        // The label starts hidden; setDataForCell shows it only when the available points fall
        // short of the cost.
        lblNotEnoughPoints.hide()
        contentView.addView(lblNotEnoughPoints)

        addView(contentView)
        setCardBackgroundColor(MPTheme.whiteColor)
        this.elevation = customSizeDimens(R.dimen._2sdp)
        this.radius = 3f

    }

    /**
     * Both width and height are read directly, so layoutParams must already carry concrete sizes.
     * Children are placed from the right edge inward: tempX starts as the checkbox's x and, when
     * the warning is visible, moves to the warning label's x. Example: width 300, checkbox 20
     * wide, padding 8 gives tempX 272; with an image size of 52 the text starts at 68 and gets 272
     * - (16 + 60) = 196 pixels.
     */
    fun setLayoutParams(){
        val width  = (layoutParams.width).toInt()
        val height = (layoutParams.height).toInt()
        // measure(0,0) is UNSPECIFIED in both directions, which gives the glyph's natural size.
        ivCheck.measure(0,0)
        var tempX = width - ivCheck.measuredWidth - MPUtility.kDefaultExtraSmallMediumPadding()
        ivCheck.layoutParams = MPUtility.getConstraintLayoutParam(tempX,MPUtility.centerOrigin(height,ivCheck.measuredHeight),ivCheck.measuredWidth, ivCheck.measuredHeight)

        val imageWidth = getImageSize()
        val imageY = MPUtility.centerOrigin(height,imageWidth)
        cvImage.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultExtraSmallMediumPadding(),imageY,imageWidth,imageWidth)

        // entireWidth is the x where the image ends; the text column starts one padding after it.
        val entireWidth = MPUtility.kDefaultExtraSmallMediumPadding() + imageWidth

        // When the warning label is shown, the text area ends where the label starts
        if(lblNotEnoughPoints.visibility == View.VISIBLE) {
            lblNotEnoughPoints.measure(0, 0)
            tempX = width - lblNotEnoughPoints.measuredWidth - MPUtility.kDefaultExtraSmallMediumPadding()
            lblNotEnoughPoints.layoutParams = MPUtility.getConstraintLayoutParam(
                tempX, MPUtility.centerOrigin(
                    height,
                    lblNotEnoughPoints.measuredHeight
                ), lblNotEnoughPoints.measuredWidth, lblNotEnoughPoints.measuredHeight
            )
        }

        lblItemName.measure(0,0)
        lblPointsText.measure(0,0)
        // This subtracts three paddings plus the image from tempX. The text column therefore ends
        // one padding before the checkbox or warning label (68 + 196 = 264 = 272 - 8).
        tempX  -= ((MPUtility.kDefaultExtraSmallMediumPadding() * 2) + (entireWidth))
        // The name is re-measured with AT_MOST of the column width, so its two allowed lines wrap
        // inside the column. The points text keeps its unconstrained single-line measure.
        lblItemName.measure(View.MeasureSpec.makeMeasureSpec(tempX, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        // Name and points text are stacked and centred vertically against the image
        val tempY = imageY + MPUtility.centerOrigin(imageWidth,(lblItemName.measuredHeight + lblPointsText.measuredHeight).toInt())

        lblItemName.layoutParams = MPUtility.getConstraintLayoutParam( MPUtility.kDefaultExtraSmallMediumPadding() + entireWidth,tempY,tempX,lblItemName.measuredHeight)
        lblPointsText.layoutParams = MPUtility.getConstraintLayoutParam( entireWidth + MPUtility.kDefaultExtraSmallMediumPadding(),tempY + lblItemName.measuredHeight,lblPointsText.measuredWidth,lblPointsText.measuredHeight)
    }


    /**
     * Showing or hiding the warning label here changes where setLayoutParams puts the text, so the
     * card must be laid out after this call.
     */
    fun setDataForCell(obj : MPPOSRedeemItemViewCellDM){
        currentObject = obj
        lblItemName.text = obj.itemName
        lblPointsText.text = MPUtility.getFormattedQty(obj.pointsNeeded)+" points required"
        setFieldsTextSize(obj.isCDS)
        // An empty bgColor falls back to white behind the image.
        if(obj.bgColor.isNotEmpty()){
            cvImage.setCardBackgroundColor(MPTheme.getParsedColor(obj.bgColor))
        } else{
            cvImage.setCardBackgroundColor(MPTheme.whiteColor)
        }

        // Available points exactly equal to the cost count as enough.
        if(obj.availablePoints >= obj.pointsNeeded){
            lblNotEnoughPoints.hide()
            alpha = 1f
        } else{
            lblNotEnoughPoints.show()
            alpha = 0.6f
        }

        // Only affordable items show the checkbox. When selected, it uses the CDS highlight colour
        // on CDS and the primary colour otherwise. Unaffordable items hide the checkbox, show the
        // warning and are dimmed to 0.6 alpha.
        if(obj.availablePoints >= obj.pointsNeeded) {
            if (obj.isSelected) {
                ivCheck.text = localizedString(R.string.icon_checkbox_checked)
                ivCheck.setTextColor(if(obj.isCDS) MPTheme.CDSHighlightColor else MPTheme.primaryColor)
            } else {
                ivCheck.text = localizedString(R.string.icon_checkbox_unchecked)
                ivCheck.setTextColor(MPTheme.colorGray2)
            }
            ivCheck.show()
            lblNotEnoughPoints.hide()
            alpha = 1f
        } else{
            ivCheck.hide()
            lblNotEnoughPoints.show()
            alpha = 0.6f
        }

        try {
            // No load is started for an empty URL, so ivProduct keeps whatever it already shows.
            if (obj.itemImageURl.isNotEmpty()) {
                Glide.with(this).asBitmap().load(obj.itemImageURl).into(object :
                    CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // The loaded bitmap goes through resizeBitmap with 500 by 500 before
                        // display. onLoadCleared leaves the current image in place.
                        val imageBitmap = MPUtility.resizeBitmap(resource,500,500)
                        ivProduct.setImageBitmap(imageBitmap)
                    }
                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
            }
        } catch (e : Exception){}

    }

    /**
     * CDS mode uses larger sizes for all four labels and the medium font for the three text
     * labels; otherwise they use smaller sizes and the regular font.
     */
    private fun setFieldsTextSize(isCDS: Boolean){
        ivCheck.setCustomTextSize((if (isCDS) R.dimen._16ssp else R.dimen._12ssp))
        lblPointsText.setCustomTextSize((if (isCDS) R.dimen._8ssp else R.dimen._6ssp))
        lblItemName.setCustomTextSize((if (isCDS) R.dimen._10ssp else R.dimen._7ssp))
        lblNotEnoughPoints.setCustomTextSize((if (!isCDS) R.dimen._6ssp else R.dimen._8ssp))
        val typeface = (if (isCDS) MPTheme.mediumFont else MPTheme.regularFont)
        lblPointsText.typeface = typeface
        lblItemName.typeface = typeface
        lblNotEnoughPoints.typeface = typeface
    }

    /**
     * The image size plus one padding above and one below.
     */
    fun getRequiredHeight(): Int{
        return (getImageSize() + (MPUtility.kDefaultExtraSmallMediumPadding()*2)).toInt()
    }


    /**
     * The image is square: one scaled dimension serves as both its width and its height.
     */
    private fun getImageSize() : Int{
        return customSizeDimens(R.dimen._26sdp).toInt()
    }

}
