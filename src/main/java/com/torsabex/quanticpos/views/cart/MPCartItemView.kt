package com.torsabex.quanticpos.views.cart

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.model.datamodels.CBCartTableCellItemDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.catalogue.CatalogueListener

/**
 * The constructor takes extra arguments and has no (Context, AttributeSet) form, so this view
 * can't be inflated from XML and must be built in code.
 */
@SuppressLint("ViewConstructor")
class MPCartItemView(
    private val shouldAnimateOnNewItem: Boolean,
    private val ctx: Context, private val listener: CatalogueListener
) : MPBaseView(ctx) {

    private lateinit var tvModifierName: MaterialTextView
    private lateinit var tvModifierQty: MaterialTextView
    private lateinit var tvModifierPrice: MaterialTextView
    private lateinit var lblCardModifierPrice: MaterialTextView
    private lateinit var lblCardTotal: MaterialTextView
    private lateinit var tvItemName: MaterialTextView
    private lateinit var tvCustomName: MaterialTextView
    private lateinit var lblWeight: MaterialTextView
    private lateinit var lblDiscountText: MaterialTextView
    private lateinit var lblDiscountVal: MaterialTextView
    private lateinit var tvEventName: MaterialTextView
    private lateinit var tvPositionName: MaterialTextView
    private lateinit var lblRatePerItem: MaterialTextView
    private lateinit var lblClearance: MaterialTextView
    private lateinit var lblWarning: MaterialTextView
    private lateinit var lblReturned: MaterialTextView
    private lateinit var lblReturnedAmount: MaterialTextView
    private lateinit var tvItemQty: MaterialTextView
    private lateinit var tvPrice: MaterialTextView
    private val lblEBTIcon = MaterialTextView(ctx)
    private lateinit var tvEventPrice: MaterialTextView
    private lateinit var tvItemNote: MaterialTextView
    private var lblToGo = MaterialTextView(ctx)
    private lateinit var lblUnitPerCase: MaterialTextView
    private lateinit var ivRadioButton: MaterialTextView
    private lateinit var ivNote: MaterialTextView
    private lateinit var ivDelete: MaterialTextView
    private lateinit var mpFrameView: FrameLayout
    private lateinit var mpDeleteFrameView: FrameLayout
    private lateinit var mpNoteFrameView: FrameLayout
    private val btnQtyClick = MaterialTextView(ctx)
    private var lblHoldTime = MaterialTextView(ctx)
    private var lblHold = MaterialTextView(ctx)

    private var item: CBCartTableCellItemDM? = null

    private val verticalPadding = MPUtility.kDefaultExtraSmallMediumPadding2()
    /**
     * Property initializers run in textual order before the init block, so any view created inline
     * has to be declared above init or it is still null when initializeAllView adds it.
     */
    private val lblExtraFieldsText = MaterialTextView(ctx)
    private val lblExtraFieldsValue = MaterialTextView(ctx)

    init {
        initializeAllView()
        // In check mode a tap toggles the item's selection, unless a reward discount is applied to it.
        setOnClickListener {
            if (!MPAddOrderManager.isCheckEnable) {
                // Outside check mode every tap opens editing, passing the item even when it is
                // null.
                listener.onCartItemEdit(item)
            } else if (item?.itemDiscountList?.firstOrNull { it.applyType == "rewardItem" } != null) {
                return@setOnClickListener
            } else if (item?.orderDiscountList?.firstOrNull { it.applyType == "rewardItem" } != null) {
                return@setOnClickListener
            } else {
                val dictChecked = MPAddOrderManager.dictChecked
                // A missing item or cartID falls back to one shared key, so all such rows toggle
                // the same entry.
                val cartID =  item?.cartID ?: ""
                if (dictChecked.containsKey(cartID)) {
                    ivRadioButton.text = localizedString(R.string.icon_radio_unchecked)
                    ivRadioButton.hide()
                    dictChecked.remove(cartID)
                } else {
                    ivRadioButton.text = localizedString(R.string.icon_circle_checked)
                    ivRadioButton.show()
                    // The stored value is the item's quantity at the time of checking, or 0.0 with
                    // no item.
                    dictChecked[cartID] = item?.quantity ?: 0.0
                    // The listener is told only when an item becomes checked, never when it is
                    // unchecked.
                    item?.let { listener.onCartItemCheckedChanged(it) }
                }
                // Layout is recomputed because the radio button's visibility just changed.
                setFrameOfActivityView()
            }
        }
    }

    private fun initializeAllView() {
        tvModifierName = MaterialTextView(ctx)
        tvModifierQty = MaterialTextView(ctx)
        tvModifierPrice = MaterialTextView(ctx)
        lblCardModifierPrice = MaterialTextView(ctx)
        tvItemName = MaterialTextView(ctx)
        tvCustomName = MaterialTextView(ctx)
        lblWeight = MaterialTextView(ctx)
        lblDiscountText = MaterialTextView(ctx)
        lblDiscountVal = MaterialTextView(ctx)
        tvEventName = MaterialTextView(ctx)
        tvPositionName = MaterialTextView(ctx)
        lblRatePerItem = MaterialTextView(ctx)
        lblClearance = MaterialTextView(ctx)
        lblWarning = MaterialTextView(ctx)
        lblReturned = MaterialTextView(ctx)
        lblReturnedAmount = MaterialTextView(ctx)
        tvItemQty = MaterialTextView(ctx)
        tvPrice = MaterialTextView(ctx)
        tvEventPrice = MaterialTextView(ctx)
        lblCardTotal = MaterialTextView(ctx)
        tvItemNote = MaterialTextView(ctx)
        // This replaces the instance from the property initializer; only this new one is added as
        // a child.
        lblToGo = MaterialTextView(ctx)
        lblHold = MaterialTextView(ctx)
        lblHoldTime = MaterialTextView(ctx)
        lblUnitPerCase = MaterialTextView(ctx)
        ivRadioButton = MaterialTextView(ctx)

        addView(tvModifierName)
        addView(tvModifierQty)
        addView(tvModifierPrice)
        addView(lblCardModifierPrice)
        addView(tvItemName)
        addView(tvCustomName)
        addView(lblWeight)
        addView(lblDiscountText)
        addView(lblDiscountVal)
        addView(tvEventName)
        addView(tvPositionName)
        addView(lblRatePerItem)
        addView(lblClearance)
        addView(lblWarning)
        addView(lblReturned)
        addView(lblReturnedAmount)
        addView(tvItemQty)
        addView(tvPrice)
        addView(tvEventPrice)
        addView(lblCardTotal)
        addView(tvItemNote)
        addView(lblToGo)
        addView(lblHold)
        addView(lblHoldTime)
        addView(lblUnitPerCase)
        addView(lblExtraFieldsText)
        addView(lblExtraFieldsValue)

        // Children added later draw on top, so these sit above the text labels.
        addView(ivRadioButton)
        addView(btnQtyClick)
        addView(lblEBTIcon)

        ivNote = MaterialTextView(ctx)
        ivDelete = MaterialTextView(ctx)

        mpFrameView = FrameLayout(ctx)
        mpDeleteFrameView = FrameLayout(ctx)
        mpNoteFrameView = FrameLayout(ctx)

        mpDeleteFrameView.addView(ivDelete)
        mpNoteFrameView.addView(ivNote)

        // The delete frame is added after the note frame and draws above it where they overlap.
        mpFrameView.addView(mpNoteFrameView)
        mpFrameView.addView(mpDeleteFrameView)

        mpDeleteFrameView.setBackgroundColor(MPTheme.redColor)
        mpNoteFrameView.setBackgroundColor(MPTheme.darkGrayColor)

        // This must run after every lateinit view above is assigned, or reading one throws.
        designActivityView()
    }
}
