package com.torsabex.quanticpos.views.cart

import android.animation.LayoutTransition
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.setOnDoubleClickListener
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.model.datamodels.CBCartTableCellItemDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.catalogue.CatalogueListener

/**
 * Cart row view. Tapping the position, delete or note areas, or double-tapping the quantity area,
 * is forwarded to listener with the row's current item.
 */
class MPCartItemView(private val ctx: Context, private val listener: CatalogueListener) : MPBaseView(ctx) {


    ////////////
    // Properties
    ///////////

    private val verticalPadding = MPUtility.kDefaultInternalSmallPadding()

    /**
     * Every lateinit view must be assigned before designActivityView() runs, or the first access
     * throws UninitializedPropertyAccessException. Views built inline here exist from
     * construction.
     */
    private lateinit var mpDeleteFrameView: FrameLayout

    private lateinit var ivRadioButton: MaterialTextView
    private val btnQtyClick = MaterialTextView(ctx)
    private lateinit var lblUnitPerCase: MaterialTextView


    private lateinit var tvItemName: MaterialTextView
    private val lblExtraFieldsText = MaterialTextView(ctx)
    private val lblExtraFieldsValue = MaterialTextView(ctx)
    private lateinit var tvCustomName: MaterialTextView
    private lateinit var lblWeight: MaterialTextView

    private lateinit var lblCardTotal: MaterialTextView
    private lateinit var tvEventName: MaterialTextView

    private lateinit var lblDiscountText: MaterialTextView
    private lateinit var lblDiscountVal: MaterialTextView

    private val lblEBTIcon = MaterialTextView(ctx)
    private lateinit var tvPositionName: MaterialTextView
    private lateinit var lblWarning: MaterialTextView
    private lateinit var lblClearance: MaterialTextView
    private lateinit var lblRatePerItem: MaterialTextView
    private lateinit var lblReturned: MaterialTextView
    private lateinit var lblReturnedAmount: MaterialTextView
    private var lblToGo = MaterialTextView(ctx)
    private var lblHold = MaterialTextView(ctx)
    private var lblHoldTime = MaterialTextView(ctx)

    private lateinit var tvItemQty: MaterialTextView
    private lateinit var tvEventPrice: MaterialTextView
    private lateinit var tvPrice: MaterialTextView
    private lateinit var lblCardModifierPrice: MaterialTextView

    private lateinit var tvModifierName: MaterialTextView
    private lateinit var tvModifierQty: MaterialTextView
    private lateinit var tvModifierPrice: MaterialTextView
    private lateinit var mpNoteFrameView: FrameLayout
    private lateinit var ivNote: MaterialTextView
    private lateinit var tvItemNote: MaterialTextView
    private lateinit var ivDelete: MaterialTextView

    /**
     * Stays null until a row is bound. The position, delete and note callbacks pass it through
     * even when null, while the double-tap callback fires only when it is non-null.
     */
    private var item: CBCartTableCellItemDM? = null

    ////////////
    // Design / Activity
    ///////////

    fun designActivityView() {

        // Reads item, so the check mark reflects whichever row was bound before this call. With no
        // item, the radio icon ends up hidden.
        ivRadioButton.setCustomTextSize(R.dimen._9ssp)
        ivRadioButton.setTextColor(MPTheme.getPrimaryColor())
        ivRadioButton.setTypeface(MPTheme.getFontIcon())
        // The icon shows only when check mode is on and this cartID is in dictChecked. In every
        // other case it is hidden, though the unchecked glyph is still set on it.
        ivRadioButton.text = if (MPAddOrderManager.isCheckEnable() && MPAddOrderManager.dictChecked.containsKey(item?.cartID ?: "")) {
            ivRadioButton.show()
            ctx.getString(R.string.icon_circle_checked)
        } else {
            ivRadioButton.hide()
            ctx.getString(R.string.icon_radio_unchecked)
        }

        // Invisible tap target: the text is empty and both text and background are transparent, so
        // only the padding gives it a touchable size.
        btnQtyClick.text = ""
        btnQtyClick.setTextColor(Color.TRANSPARENT)
        btnQtyClick.setPadding(MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultExtraSmallMediumPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultExtraSmallMediumPadding())
        btnQtyClick.setBackgroundColor(Color.TRANSPARENT)
        // A double tap is reported only once an item is bound. Taps before that are dropped.
        btnQtyClick.setOnDoubleClickListener {
            item?.let {
                listener.clickDelegateToDoubleTapCell(it)
            }
        }

        lblUnitPerCase.setTypeface(MPTheme.getRegularFont())
        lblUnitPerCase.setTextColor(MPTheme.getGrayColor() )
        lblUnitPerCase.setCustomTextSize(R.dimen._5ssp)
        // This label and the ones below that end in hide() start hidden.
        lblUnitPerCase.hide()


        tvItemName.setCustomTextSize(R.dimen._6ssp)
        lblExtraFieldsText.setCustomTextSize(R.dimen._6ssp)
        lblExtraFieldsValue.setCustomTextSize(R.dimen._6ssp)
        tvCustomName.setCustomTextSize(R.dimen._5ssp)
        lblWeight.setCustomTextSize(R.dimen._5ssp)

        lblDiscountText.setCustomTextSize(R.dimen._6ssp)
        lblDiscountVal.setCustomTextSize(R.dimen._6ssp)



        tvPositionName.setCustomTextSize(R.dimen._6ssp)
        tvPositionName.setTextColor(MPTheme.getWhiteColor())
        tvPositionName.setTypeface(MPTheme.getRegularFont())
        // The padding is 3sdp on the left and right and 2sdp on the top and bottom, so the label's
        // background extends slightly beyond its text.
        tvPositionName.setPadding(customSizeDimens(R.dimen._3sdp).toInt(), customSizeDimens(R.dimen._2sdp).toInt(), customSizeDimens(R.dimen._3sdp).toInt(), customSizeDimens(R.dimen._2sdp).toInt())

        lblEBTIcon.text = localizedString(R.string.icon_ebt)
        lblEBTIcon.setTextColor(MPTheme.getPrimaryColor())
        lblEBTIcon.setTypeface(MPTheme.getFontIcon())
        lblEBTIcon.setCustomTextSize(R.dimen._7ssp)
        lblEBTIcon.hide()

        lblDiscountText.setTypeface(MPTheme.getRegularFont())
        lblDiscountVal.setTypeface(MPTheme.getRegularFont())

        tvItemName.setTypeface(MPTheme.getMediumFont())
        lblExtraFieldsValue.setTypeface(MPTheme.getRegularFont())
        lblExtraFieldsText.setTypeface(MPTheme.getRegularFont())
        tvCustomName.setTypeface(MPTheme.getRegularFont())
        tvCustomName.hide()
        tvEventName.setTypeface(MPTheme.getRegularFont())

        tvEventName.setTextColor(MPTheme.getRedColor())
        tvEventName.setCustomTextSize(R.dimen._6ssp)

        lblToGo.setTypeface(MPTheme.getMediumFont())
        lblToGo.setTextColor(MPTheme.getRedColor())
        lblToGo.setCustomTextSize(R.dimen._7ssp)
        lblToGo.hide()

        lblHold.setTypeface(MPTheme.getMediumFont())
        lblHold.setTextColor(MPTheme.getWhiteColor())
        lblHold.addBorderWithBg(
            backgroundColor = MPTheme.getRedColor(),
            borderColor = MPTheme.getRedColor(),
            cornerRadius = MPUtility.dialogCornerRadius
        )
        lblHold.setPadding(MPUtility.kDefaultExtraSmallMediumPadding(), MPUtility.kDefaultExtraSmallPadding(), MPUtility.kDefaultExtraSmallMediumPadding(), MPUtility.kDefaultExtraSmallPadding())
        lblHold.setCustomTextSize(R.dimen._6ssp)
        lblHold.hide()


        lblHoldTime.setTypeface(MPTheme.getMediumFont())
        lblHoldTime.setTextColor(MPTheme.getGrayColor())
        lblHoldTime.setCustomTextSize(R.dimen._5ssp)
        lblHoldTime.hide()

        lblRatePerItem.setTypeface(MPTheme.getRegularFont())
        lblRatePerItem.setTextColor(MPTheme.getDarkColor())
        lblRatePerItem.setCustomTextSize(R.dimen._5ssp)
        lblRatePerItem.hide()

        lblClearance.setTypeface(MPTheme.getRegularFont())
        lblClearance.setTextColor(MPTheme.getRedColor())
        lblClearance.setCustomTextSize(R.dimen._5ssp)
        lblClearance.hide()

        lblWarning.setTypeface(MPTheme.getBoldFont())
        lblWarning.setTextColor(MPTheme.getRedColor())
        lblWarning.setCustomTextSize(R.dimen._6ssp)
        lblWarning.hide()

        lblReturned.setTypeface(MPTheme.getBoldFont())
        lblReturned.setTextColor(MPTheme.getRedColor())
        lblReturned.setCustomTextSize(R.dimen._7ssp)
        lblReturned.hide()


        lblReturnedAmount.setTypeface(MPTheme.getMediumFont())
        lblReturnedAmount.setTextColor(MPTheme.getRedColor())
        lblReturnedAmount.setCustomTextSize(R.dimen._7ssp)
        lblReturnedAmount.hide()

        tvItemQty.setCustomTextSize(R.dimen._6ssp)
        tvItemQty.setGravity(Gravity.END)
        tvItemQty.setTypeface(MPTheme.getRegularFont())

        tvPrice.setCustomTextSize(R.dimen._6ssp)
        tvPrice.setGravity(Gravity.END)
        tvPrice.setTypeface(MPTheme.getRegularFont())

        tvEventPrice.setCustomTextSize(R.dimen._6ssp)
        tvEventPrice.setGravity(Gravity.END)
        tvEventPrice.setTypeface(MPTheme.getRegularFont())
        tvEventPrice.setTextColor(MPTheme.getCartLightGrayColor())

        lblCardTotal.setCustomTextSize(R.dimen._6ssp)
        lblCardTotal.setGravity(Gravity.END)
        lblCardTotal.setTypeface(MPTheme.getRegularFont())
        lblCardTotal.hide()

        tvModifierName.setCustomTextSize(R.dimen._5ssp)
        tvModifierName.setTypeface(MPTheme.getRegularFont())
        tvModifierQty.setCustomTextSize(R.dimen._5ssp)
        tvModifierPrice.setCustomTextSize(R.dimen._5ssp)
        tvModifierPrice.setTextColor(MPTheme.getDarkColor())
        tvModifierPrice.setGravity(Gravity.END)
        tvModifierPrice.setTypeface(MPTheme.getRegularFont())

        lblCardModifierPrice.setCustomTextSize(R.dimen._5ssp)
        lblCardModifierPrice.setTextColor(MPTheme.getDarkColor())
        lblCardModifierPrice.setGravity(Gravity.END)
        lblCardModifierPrice.setTypeface(MPTheme.getRegularFont())

        tvModifierQty.setTypeface(MPTheme.getRegularFont())

        ivNote.setCustomTextSize(R.dimen._12ssp)
        ivNote.setTextColor(MPTheme.getWhiteColor())
        ivNote.setTypeface(MPTheme.getFontIcon())
        ivNote.text = ctx.getString(R.string.icon_note)
        ivNote.setGravity(Gravity.CENTER)

        tvItemNote.setCustomTextSize(R.dimen._5ssp)
        tvItemNote.setTextColor(MPTheme.getCartLightGrayColor2())
        tvItemNote.setTypeface(MPTheme.getRegularFont())
        tvItemNote.text = ""

        ivDelete.setCustomTextSize(R.dimen._10ssp)
        ivDelete.setTextColor(MPTheme.getWhiteColor())
        ivDelete.setTypeface(MPTheme.getFontIcon())
        ivDelete.text = ctx.getString(R.string.icon_delete)
        ivDelete.setGravity(Gravity.CENTER)

        // Padding is horizontal only, with zero on the top and bottom, so both icons keep their
        // full height inside their frames.
        ivDelete.setPadding(verticalPadding, 0, verticalPadding, 0)
        ivNote.setPadding(verticalPadding, 0, verticalPadding, 0)

        // While check mode is enabled, taps on the position label, delete frame and note frame are
        // ignored. This keeps row selection from also selecting a position, deleting the item or
        // opening a note.
        tvPositionName.setOnClickListener {
            if (!MPAddOrderManager.isCheckEnable()) {
                this@MPCartItemView.listener.onPositionSelect(item)
            }
        }
        // The listener is attached to the frame rather than to ivDelete, so the frame's whole area
        // responds.
        mpDeleteFrameView.setOnClickListener {
            if (!MPAddOrderManager.isCheckEnable()) {
                this@MPCartItemView.listener.onDeleteCartItem(item)
            }
        }
        // As with delete, the note frame takes the click instead of the icon.
        mpNoteFrameView.setOnClickListener {
            if (!MPAddOrderManager.isCheckEnable()) {
                this@MPCartItemView.listener.onAddNoteCartItem(item)
            }
        }

        // Assigned after all the setup above, so the initial visibility and styling changes happen
        // before the transition is attached.
        layoutTransition = LayoutTransition()
    }

}
