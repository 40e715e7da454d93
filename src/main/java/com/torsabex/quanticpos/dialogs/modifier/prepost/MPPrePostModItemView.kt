/*
 * A selectable button for one CBPrePostMod in the catalogue modifier dialog, built from a single
 * centred MaterialTextView. setProductItem stores the item, shows its posName (or name) and styles
 * the button from the item's colour string. isPrePostSelected switches between two styles:
 * selected gives white text and passes the item colour as both of the first two colour arguments
 * to addBorderWithBgNRippleColor, while unselected gives text in the item colour with white as the
 * second argument. A tap reports this view and its item to listener.clickDelegateSmallPrePostItem,
 * but only once an item has been set. The caller must set layoutParams before calling
 * setFrameOfActivityView.
 */
package com.torsabex.quanticpos.dialogs.modifier.prepost

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.addBorderWithBgNRippleColor
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBPrePostMod
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.catalogue.CatalogueListener

@SuppressLint("ViewConstructor")
class MPPrePostModItemView(val ctx: Context, val listener: CatalogueListener): MPBaseView(ctx) {

    private var item: CBPrePostMod? = null
    /**
     * Declared above the init block, so it is already initialised when designActivityView runs the
     * isPrePostSelected setter, which reads it.
     */
    private val border = MPUtility.kDefaultBorderWidth()
    /**
     * The initial false is stored straight into the field without running the setter. Each later
     * assignment re-styles btnItem using whatever item is current at that moment.
     */
    var isPrePostSelected : Boolean = false
        set(value) {
            field = value
            var color = MPTheme.darkColor
            // A null or empty colour string falls back to darkColor. Any other value goes through
            // MPTheme.getParsedColor.
            if(item?.color.isNullOrEmpty())
                color = MPTheme.darkColor
            else {
                color = MPTheme.getParsedColor(item?.color)
            }

            if (isPrePostSelected) {
                btnItem.setTextColor(MPTheme.whiteColor)
            } else {
                btnItem.setTextColor(color)
            }

            if (isPrePostSelected) {
                btnItem.setTextColor(MPTheme.whiteColor)
                // Also sets the view's own selected state, which setProductItem leaves untouched.
                btnItem.isSelected = true
                addBorderWithBgNRippleColor(
                    btnItem,
                    color,
                    color,
                    MPTheme.whiteColor,
                    border,
                    border,
                    border,
                    border,
                    customSizeDimens(R.dimen._2sdp)
                )
            } else {
                btnItem.setTextColor(color)
                btnItem.isSelected = false
                addBorderWithBgNRippleColor(
                    btnItem,
                    color,
                    MPTheme.whiteColor,
                    MPTheme.whiteColor,
                    border,
                    border,
                    border,
                    border,
                    customSizeDimens(R.dimen._2sdp)
                )
            }
        }

    /**
     * Assigned in initializeAllView from init. It must exist before designActivityView, because
     * the setter call there touches it.
     */
    lateinit var btnItem: MaterialTextView
    
    init {
        initializeAllView()
    }
    
    private fun initializeAllView(){
        btnItem = MaterialTextView(ctx)
        addView(btnItem)
        designActivityView()
    }

    fun designActivityView(){

        btnItem.setCustomTextSize(R.dimen._7ssp)
        btnItem.typeface = MPTheme.regularFont
        btnItem.gravity = Gravity.CENTER

        // Runs the setter while item is still null, so a fresh view gets the unselected style in
        // darkColor until setProductItem supplies a colour.
        this.isPrePostSelected = false
        btnItem.setOnClickListener {
            // Taps that come before setProductItem do nothing, because item is still null.
            item?.let {
                listener.clickDelegateSmallPrePostItem(this,it)
            }
        }
    }

    /**
     * Insets the button by one default border width in each dimension and places it with
     * MPUtility.centerOrigin. For example, a 100×60 cell with a border of 2 gives a 98×58 button.
     */
    fun setFrameOfActivityView(){
        val wd = layoutParams.width - MPUtility.kDefaultBorderWidth()
        val ht = layoutParams.height - MPUtility.kDefaultBorderWidth()
        btnItem.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.centerOrigin(layoutParams.width,wd),MPUtility.centerOrigin(layoutParams.height,ht), wd, ht )
    }


    /**
     * Applies the same colour rule and styling as the isPrePostSelected setter, using the current
     * selection state, so it is valid whether called before or after that flag is set.
     */
    fun setProductItem(itm: CBPrePostMod) {
        item = itm

        var Bgcolor = MPTheme.darkColor
        if (itm.color.isNullOrEmpty())
            Bgcolor = MPTheme.darkColor
        else {
            Bgcolor = MPTheme.getParsedColor(itm.color)
        }

        if (isPrePostSelected) {
            btnItem.setTextColor(MPTheme.whiteColor)
        } else {
            btnItem.setTextColor(Bgcolor)
        }

        btnItem.maxLines = 2
        if (isPrePostSelected) {
            btnItem.setTextColor(MPTheme.whiteColor)
            addBorderWithBgNRippleColor(
                btnItem,
                Bgcolor,
                Bgcolor,
                MPTheme.whiteColor,
                border,
                border,
                border,
                border,
                customSizeDimens(R.dimen._2sdp)
            )
        } else {
            btnItem.setTextColor(Bgcolor)
            addBorderWithBgNRippleColor(
                btnItem,
                Bgcolor,
                MPTheme.whiteColor,
                MPTheme.whiteColor,
                border,
                border,
                border,
                border,
                customSizeDimens(R.dimen._2sdp)
            )
        }
        // Prefers a non-empty posName and otherwise uses name. If both are empty, the button keeps
        // whatever text it showed before.
        if (!itm.posName.isNullOrEmpty()) {
            btnItem.text = itm.posName
        } else {
            if (itm.name.isNotEmpty()) {
                btnItem.text = itm.name
            }
        }
    }
}
