/*
 * Shows one label and amount row of a cart transaction list as two text views side by side. Both
 * views are built and styled once at construction, with text sizes and fonts chosen by isCDS.
 * setDataForItem fills the texts, and restyles them when isSelfOrdering is set.
 * setFrameOfActivityView then positions both texts using this view's layout width. The view's
 * layoutParams and data must be set before framing, because framing measures the current text;
 * getRequiredHeight reads the value's measured height, so it is meaningful only after framing.
 */
package com.torsabex.quanticpos.views.cart

import android.content.Context
import android.view.Gravity
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.model.datamodels.MPCartListTransactionViewDM
import com.torsabex.quanticpos.utils.MPTheme

class MPCartListTransactionItem(val ctx: Context, val isCDS: Boolean = false):MPBaseView(ctx) {

    private lateinit var tvTitle: MaterialTextView
    private lateinit var tvValue: MaterialTextView
    var isSelfOrdering = false

    private var currentObject: MPCartListTransactionViewDM? = null

    init{
        initializeAllView()
    }

    /* VIEWS */

    private fun initializeAllView(){

        tvTitle = MaterialTextView(ctx)
        this.addView(tvTitle)

        tvValue = MaterialTextView(ctx)
        this.addView(tvValue)

        designActivityView()
    }

    /* DESIGN VIEWS */

    fun designActivityView(){

        //Title

        var internalTitlePadding = 0

        // internalTitlePadding is reused for both texts and holds a dimension resource ID that
        // setCustomTextSize applies as text size: with CDS both texts use _8ssp, otherwise the
        // title uses _6ssp and the value uses _7ssp.
        if (isCDS) {
            internalTitlePadding = R.dimen._8ssp
        }else{
            internalTitlePadding = R.dimen._6ssp
        }

        tvTitle.setCustomTextSize(internalTitlePadding)
        tvTitle.setTextColor(MPTheme.cartLightGrayColor2)
        if (isCDS) {
            tvTitle.typeface = MPTheme.mediumFont
        }else{
            tvTitle.typeface = MPTheme.regularFont
        }


        //Value

        if (isCDS) {
            internalTitlePadding = R.dimen._8ssp
        }else{
            internalTitlePadding = R.dimen._7ssp
        }

        tvValue.setCustomTextSize(internalTitlePadding)
        tvValue.setTextColor(MPTheme.darkColor)
        if (isCDS) {
            tvValue.typeface = MPTheme.mediumFont
        }else{
            tvValue.typeface = MPTheme.regularFont
        }

        tvTitle.setGravity(Gravity.CENTER)
    }

    fun setFrameOfActivityView(){
        val viewWidth = this.layoutParams.width / 1

        // Measuring with 0, 0 (unspecified) gives the value its natural size, so the value claims
        // its space first and the title fits around it.
        tvValue.measure(0, 0)

        // With CDS both texts keep their natural size: the value sits flush right one small
        // padding from the edge, and the title sits one small padding from the left.
        if (isCDS) {

            var tempTitleWidth = viewWidth - MPUtility.kDefaultInternalSmallPadding()

            tvValue.layoutParams = MPUtility.getConstraintLayoutParam(
                viewWidth - tvValue.measuredWidth - MPUtility.kDefaultInternalSmallPadding(),
                0,
                tvValue.measuredWidth,
                tvValue.measuredHeight
            )

            tvTitle.measure(0, 0)

            tvTitle.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultInternalSmallPadding(),
                0,
                tvTitle.measuredWidth,
                tvTitle.measuredHeight
            )
        }else{

            tvValue.layoutParams =
                MPUtility.getConstraintLayoutParam(viewWidth - tvValue.measuredWidth - MPUtility.kDefaultInternalSmallPadding(),
                    0,
                    tvValue.measuredWidth,
                    tvValue.measuredHeight)



            //Title

            val titleWidth = viewWidth - tvValue.measuredWidth - MPUtility.kDefaultInternalSmallPadding() - MPUtility.kDefaultInternalSmallPadding() - (MPUtility.kDefaultInternalSmallPadding() / 4)

            // AT_MOST titleWidth lets a long title wrap onto further lines within its slot rather
            // than running under the value.
            tvTitle.measure(
                MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            )

            // The title's x works out to one and a quarter small paddings, and it ends exactly
            // where the value starts. With width 300, value width 80 and padding 8, the value sits
            // at 212, titleWidth is 300-80-8-8-2=202, and the title spans 10 to 212.
            tvTitle.layoutParams = MPUtility.getConstraintLayoutParam(
                viewWidth - tvValue.measuredWidth - MPUtility.kDefaultInternalSmallPadding() - titleWidth,
                0,
                titleWidth
            )

            tvTitle.measure(
                MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            )

            // END gravity right-aligns the title text so that it reads directly into the amount.
            tvTitle.setGravity(Gravity.END)
        }
    }

    /** SET DATA  */

    fun setDataForItem(obj: MPCartListTransactionViewDM){
            this.currentObject = obj

            // The ": " suffix makes the title read as a label for the value beside it.
            tvTitle.text = obj.prefixText + ": "
            tvValue.text = getAmountWithCurrency(obj.amount)

        // Self-ordering switches both texts to the same size and a darker style, and replaces the
        // formatted amount with prefixText.
        if(isSelfOrdering) {
            tvTitle.typeface = MPTheme.mediumFont
            tvTitle.setTextColor(MPTheme.darkColor)
            tvValue.typeface = MPTheme.semiBoldFont
            tvTitle.setCustomTextSize(R.dimen._6ssp)
            tvValue.setCustomTextSize(R.dimen._6ssp)
            tvValue.text = obj.prefixText
        }

    }

    fun getRequiredHeight():Int{
        // This reduces to the value height plus one extra small padding; for example, 40 + 8 - 4 =
        // 44 when that padding is 4.
        return 0 + tvValue.measuredHeight + (MPUtility.kDefaultExtraSmallPadding() * 2) - MPUtility.kDefaultExtraSmallPadding()
    }
}
