/*
 * A table-style row for one saved card. It shows the holder name, the card digits, a previous
 * reference, the expiry date and a default-card checkbox side by side at fixed fractions of the
 * row width, with a red delete area placed from the row's right edge outward. The init block
 * builds and styles the children; setDataForView fills the labels and stores the data object the
 * click callbacks read; the owner then assigns layoutParams and calls setFrameOfActivityView to
 * position everything. The nested MPCustomerMSavedCardCellDM carries the row values, and every
 * field defaults to empty or false.
 */
package com.torsabex.quanticpos.views.customers.savedcards

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCheckMarkView
import com.torsabex.quanticpos.commonui.MPCheckMarkViewListner
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.utils.MPTheme

/**
 * onDefaultChanged receives the current data object, which is null until setDataForView runs, and the new
 * check state. onDelete is only called once data is set.
 */
class MPCustomerMSavedCardCell(ctx: Context, private val onDefaultChanged: (MPCustomerMSavedCardCellDM?, Boolean) -> Unit, private val onDelete: (MPCustomerMSavedCardCellDM) -> Unit) : MPBaseView(ctx) {
    /**
     * Set only by setDataForView and read at click time, so both callbacks see whichever item was
     * set most recently.
     */
    private var currentObject: MPCustomerMSavedCardCellDM? = null
    private val lblCardHolderName = MaterialTextView(ctx)
    private val lblCardNum = MaterialTextView(ctx)
    private val lblRefNumber = MaterialTextView(ctx)
    private val lblExpDate = MaterialTextView(ctx)
    /**
     * The checkbox listener forwards its new state together with the current data object.
     */
    private val lblDefault = MPCheckMarkView(ctx, object : MPCheckMarkViewListner {
        override fun clickToCheckMarkView(isCheck: Boolean) {
            onDefaultChanged(currentObject, isCheck)
        }
    })
    private val vwDefault = MPBaseView(ctx)
    var isOpenOrder = false
    private val ivDelete = MaterialTextView(ctx)
    /**
     * This frame carries the red background and the click handler for the delete icon. It sits
     * inside mpFrameView, whose visibility decides whether the delete area gets a real size in
     * setFrameOfActivityView.
     */
    private val mPrintFrameView = FrameLayout(ctx)
    private val mpFrameView = FrameLayout(ctx)
    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        addView(lblCardHolderName)
        addView(lblCardNum)
        addView(lblRefNumber)
        addView(lblExpDate)
        vwDefault.addView(lblDefault)
        addView(vwDefault)

        ivDelete.text = localizedString(R.string.icon_delete)
        ivDelete.setCustomTextSize(R.dimen._12ssp)
        ivDelete.setTextColor(MPTheme.whiteColor)
        ivDelete.typeface = MPTheme.fontIcon
        ivDelete.gravity = Gravity.CENTER
        // The horizontal padding widens the icon's measured width, and that width becomes the
        // icon's frame in setFrameOfActivityView.
        ivDelete.setPadding(MPUtility.kDefaultMediumPadding(), 0, MPUtility.kDefaultMediumPadding(), 0)
        mPrintFrameView.addView(ivDelete)
        mpFrameView.addView(mPrintFrameView)
        addView(mpFrameView)
        mPrintFrameView.setBackgroundColor(MPTheme.redColor)
        // The click is debounced and ignored until data has been set.
        mPrintFrameView.setClickWithDebounce {
            currentObject?.let { onDelete(it) }
        }
        designActivityView()
    }



    private fun designActivityView() {
        //Label
        lblCardHolderName.typeface = MPTheme.regularFont
        lblCardHolderName.setTextColor(MPTheme.colorGray2)
        lblCardHolderName.setCustomTextSize(R.dimen._7ssp)
        lblCardHolderName.text = localizedString(R.string.card_holder_name)
        // The first column is left-aligned and padded on all sides, the middle columns are
        // centered and the expiry column is right-aligned, so the text lines up like table
        // columns.
        lblCardHolderName.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        lblCardHolderName.setPadding(MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding())

        //Label
        lblCardNum.typeface = MPTheme.regularFont
        lblCardNum.setTextColor(MPTheme.colorGray2)
        lblCardNum.setCustomTextSize(R.dimen._7ssp)
        lblCardNum.text = localizedString(R.string.card_num)
        lblCardNum.gravity = Gravity.CENTER

        //Label
        lblRefNumber.typeface = MPTheme.regularFont
        lblRefNumber.setTextColor(MPTheme.colorGray2)
        lblRefNumber.setCustomTextSize(R.dimen._7ssp)
        lblRefNumber.text = localizedString(R.string.list_of_prev_ref)
        lblRefNumber.gravity = Gravity.CENTER

        //Label
        lblExpDate.typeface = MPTheme.regularFont
        lblExpDate.setTextColor(MPTheme.colorGray2)
        lblExpDate.setCustomTextSize(R.dimen._7ssp)
        lblExpDate.text = localizedString(R.string.exp_date)
        lblExpDate.gravity = Gravity.END or Gravity.CENTER_VERTICAL

        //Check Box
        lblDefault.setCheckBoxColor(MPTheme.primaryColor)
        lblDefault.setCheckBoxSize(R.dimen._14ssp)


        // Only a bottom width is passed, giving one separator line under each row.
        addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, bottom = MPUtility.kDefaultBorderWidth())
    }

    fun setFrameOfActivityView() {
        val width = layoutParams.width
        val height = layoutParams.height
        // The columns take 30%, 15%, 20%, 15% and 20% of the width, which totals 100%. For a width
        // of 1000 they start at x = 0, 300, 450, 650 and 800. Each fraction is truncated by toInt,
        // so a width of 1001 still fills only 1000.
        val h1 = width.toDouble() * 0.3
        val h2 = width.toDouble() * 0.15
        val h3 = width.toDouble() * 0.20

        lblCardHolderName.measure(0, 0)
        var x = 0
        lblCardHolderName.setLayoutParams(
                MPUtility.getConstraintLayoutParam(
                        x,
                        0,
                        h1.toInt(),
                        height
                )
        )
        x += h1.toInt()
        lblCardNum.measure(0, 0)
        lblCardNum.setLayoutParams(
                MPUtility.getConstraintLayoutParam(
                        x,
                        0,
                        h2.toInt(),
                        height
                )
        )
        x += h2.toInt()
        lblRefNumber.measure(0, 0)
        lblRefNumber.setLayoutParams(
                MPUtility.getConstraintLayoutParam(
                        x,
                        0,
                        h3.toInt(),
                        height
                )
        )
        x += h3.toInt()
        lblExpDate.measure(0, 0)
        lblExpDate.setLayoutParams(
                MPUtility.getConstraintLayoutParam(
                        x,
                        0,
                        h2.toInt(),
                        height
                )
        )
        x += h2.toInt()
        vwDefault.setLayoutParams(
                MPUtility.getConstraintLayoutParam(
                        x,
                        0,
                        h3.toInt(),
                        height
                )
        )

        lblDefault.measure(0, 0)
        // These coordinates are relative to vwDefault, since lblDefault is its child, and both are
        // computed against the 20% column width and the full row height.
        x = MPUtility.centerOrigin(h3.toInt(), lblDefault.measuredWidth)
        var y = MPUtility.centerOrigin(height, lblDefault.getRequiredHeight())
        lblDefault.setLayoutParams(
                MPUtility.getConstraintLayoutParam(
                        x,
                        y,
                        lblDefault.measuredWidth,
                        lblDefault.getRequiredHeight()
                )
        )
        // Called after the params are set so the checkmark view can lay out its own parts inside
        // its new frame.
        lblDefault.setFrameOfView()

        // When the delete area is not visible, both frames are given a size of zero instead.
        if (mpFrameView.visibility == View.VISIBLE) {
            ivDelete.measure(0, 0)
            ivDelete.gravity = Gravity.CENTER
            x = 0
            // The icon sits flush with the left edge of the red frame, so it appears next to the
            // row's right edge.
            y = MPUtility.centerOrigin(height, ivDelete.getMeasuredHeight())
            ivDelete.setLayoutParams(
                    MPUtility.getFrameLayoutParam(x, y, ivDelete.getMeasuredWidth(), ivDelete.getMeasuredHeight())
            )
            // Delete area starts at the right edge of the cell
            mpFrameView.setLayoutParams(MPUtility.getConstraintLayoutParam(width, 0, 1500, height))
            mPrintFrameView.setLayoutParams(MPUtility.getFrameLayoutParam(0, 0, 1500, height))
        }else{
            mpFrameView.setLayoutParams(MPUtility.getConstraintLayoutParam(0, 0,0, 0))
            mPrintFrameView.setLayoutParams(MPUtility.getFrameLayoutParam(0, 0,0, 0))
        }
    }

    /**
     * The labels' text changes here, but nothing is repositioned, so the owner lays the row out
     * afterwards.
     */
    fun setDataForView(item: MPCustomerMSavedCardCellDM) {
        currentObject = item
        lblCardHolderName.text = item.name
        lblCardNum.text = item.lastDigit
        lblRefNumber.text = item.prevRef
        lblExpDate.text = item.expDate
        lblDefault.setCheckmarkState(item.isDefault)
    }

    /**
     * Only the name label decides the row height, and its measured height includes the small
     * padding set on all its sides; with 16 of text and a padding of 4, the row is 24. The other
     * columns take this height as they are given it.
     */
    fun getRequiredHeight(): Int {
        var height = 0

        lblCardHolderName.measure(0, 0)
        height = lblCardHolderName.measuredHeight

        return height
    }

    /**
     * The cell displays name, lastDigit, prevRef, expDate and isDefault; id and cardType are
     * carried along in the object but not shown.
     */
    class MPCustomerMSavedCardCellDM {
        var name: String = ""
        var id: String = ""
        var cardType: String = ""
        var lastDigit: String = ""
        var prevRef: String = ""
        var expDate: String = ""
        var isDefault = false
    }
}
