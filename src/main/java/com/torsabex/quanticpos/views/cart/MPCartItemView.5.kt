package com.torsabex.quanticpos.views.cart

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.view.View
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPPaidOrderMark
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.lighterColor
import com.torsabex.quanticpos.model.datamodels.CBCartTableCellItemDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.catalogue.CatalogueListener

class MPCartItemView : MPBaseView {

    private lateinit var tvItemName: MaterialTextView
    private lateinit var tvItemNote: MaterialTextView
    private lateinit var tvItemQty: MaterialTextView
    private lateinit var tvPrice: MaterialTextView
    private lateinit var tvModifierName: MaterialTextView
    private lateinit var tvModifierQty: MaterialTextView
    private lateinit var tvModifierPrice: MaterialTextView
    private lateinit var lblCardModifierPrice: MaterialTextView
    private lateinit var ivRadioButton: MaterialTextView
    private val lblExtraFieldsText: MaterialTextView
    private val lblExtraFieldsValue: MaterialTextView
    private var item: CBCartTableCellItemDM ?= null
    private val listener: CatalogueListener
    private val shouldAnimateOnNewItem:Boolean


    // MARKING THE CART WITH THE TYPE OF PAYMENT
    private fun markCartWithPayType(item:CBCartTableCellItemDM){
        // Only closed items are restyled by close type. A close type other than these three leaves
        // the current styling as it is.
        if(item.isClosed == 1){
            if(item.closeType == MPPaidOrderMark.NOSALE.rawValue){

                markCartFaded()
            }
            else if(item.closeType == MPPaidOrderMark.VOIDED.rawValue){
                markCartFaded()
            }
            else if(item.closeType == MPPaidOrderMark.RETURN.rawValue){
                markWholeCartRed()
            }
        }
        else{
            // Open items get full opacity back, because a recycled view may still hold the faded
            // alpha.
            markCartUnFaded()
        }
    }
    private fun markWholeCartRed(){
        tvItemName.setTextColor(lighterColor(MPTheme.redColor,0.1f))
        tvModifierName.setTextColor(lighterColor(MPTheme.redColor,0.1f))
        tvModifierQty.setTextColor(lighterColor(MPTheme.redColor,0.1f))
        tvItemQty.setTextColor(lighterColor(MPTheme.redColor,0.1f))
        tvPrice.setTextColor(lighterColor(MPTheme.redColor,0.1f))
        tvModifierPrice.setTextColor(lighterColor(MPTheme.redColor,0.1f))
        lblCardModifierPrice.setTextColor(lighterColor(MPTheme.redColor,0.1f))
    }
    private fun markCartFaded(){

        tvItemQty.alpha = 0.4f
        tvItemNote.alpha = 0.4f
        tvPrice.alpha = 0.4f
        tvModifierName.alpha = 0.4f
        tvItemName.alpha = 0.4f
        lblExtraFieldsText.alpha = 0.4f
        lblExtraFieldsValue.alpha = 0.4f
    }
    private fun markCartUnFaded(){

        tvItemQty.alpha = 1.0f
        tvItemNote.alpha = 1.0f
        tvPrice.alpha = 1.0f
        tvModifierName.alpha = 1.0f
        tvItemName.alpha = 1.0f
        lblExtraFieldsText.alpha = 1.0f
        lblExtraFieldsValue.alpha = 1.0f
    }

    //SETTING THE BACKGROUND
    private fun setBgColor() {
        // A newly added, non-temporary item fades from green to white first
        if(shouldAnimateOnNewItem && item?.isLatestItem == true && item?.isTempItem != 1) {
            applyColorFade(MPTheme.greenBtnColor, MPTheme.whiteColor)
        }
        else {
            // A visible radio button forces the gray background, whatever the item's temp state.
            if (ivRadioButton.visibility == View.VISIBLE) {
                addBorderWithBg(MPTheme.borderGrayColor,
                    MPTheme.borderGrayColor, borderWidth = MPUtility.kDefaultBorderWidth())
            }
            else {
                //  Light red background for the temp items in the cart
                if (item?.isTempItem != 1) {

                    addBorderWithBg(MPTheme.borderGrayColor,
                        MPTheme.whiteColor, borderWidth = MPUtility.kDefaultBorderWidth())
                }
                else {
                    addBorderWithBg(MPTheme.borderGrayColor,
                        lighterColor(MPTheme.redColor, 0.8f), borderWidth = MPUtility.kDefaultBorderWidth())
                }
            }
        }
    }

    private fun fadeNewItem() {
        val colorFrom = MPTheme.colorGreen
        val colorTo = MPTheme.whiteColor

        // Unlike applyColorFade, this runs for 3000 ms and leaves isLatestItem unchanged.
        ObjectAnimator.ofObject(this, "backgroundColor", ArgbEvaluator(), colorFrom, colorTo).apply {
            duration = 3000
            start()
        }
    }

    private fun applyColorFade(fromColor: Int, toColor: Int) {
        // The "backgroundColor" property is animated through setBackgroundColor, and ArgbEvaluator
        // blends each ARGB channel between the two colors.
        ObjectAnimator.ofObject(this, "backgroundColor", ArgbEvaluator(),
            fromColor, toColor).apply {

            duration = 2000 // animation duration in milliseconds
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(p0: Animator) {
                }

                override fun onAnimationEnd(p0: Animator) {
                    // Runs 2000 ms after start(). By then isLatestItem is false, so this paints
                    // the final border and background for the item's current state.
                    setBgColor()
                }

                override fun onAnimationCancel(p0: Animator) {
                }

                override fun onAnimationRepeat(p0: Animator) {
                }
            })
            start()
        }
        // The flag must be cleared here, before the animation ends, so that setBgColor() in
        // onAnimationEnd takes the static branch instead of starting another fade.
        item?.isLatestItem = false
        // The listener is told right after the fade starts, not when it finishes.
        listener.itemFadedCompleted(item?.cartID ?: "")
    }

}
