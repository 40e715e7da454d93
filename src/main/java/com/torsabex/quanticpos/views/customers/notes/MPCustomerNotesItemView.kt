/*
 * Shows one customer note as a row: a bordered date column on the left holds the date and time,
 * and to its right sit the title, the description, a created line followed by the employee name,
 * and edit and delete icons. The constructor builds and styles the child views once.
 * setDataForView then fills the texts, places every child by hand from the row's own layoutParams
 * width, and keeps the note so that icon taps can hand it to the CustomerListener. For that reason
 * the row needs layoutParams before setDataForView is called.
 */
package com.torsabex.quanticpos.views.customers.notes

import android.content.Context
import android.view.View
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.helpers.MPUtility.centerOrigin
import com.torsabex.quanticpos.helpers.MPUtility.getConstraintLayoutParam
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultInternalMediumPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultInternalSmallPadding
import com.torsabex.quanticpos.model.datamodels.MPCustomerNoteDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.customers.CustomerListener
import kotlin.math.roundToInt

class MPCustomerNotesItemView(val ctx: Context, val listener: CustomerListener): MPBaseView(ctx) {


    private lateinit var tvDate: MaterialTextView
    private lateinit var tvTime: MaterialTextView
    private lateinit var tvTitle: MaterialTextView
    private lateinit var tvCreated: MaterialTextView
    /**
     * Unlike its siblings this view is created eagerly, but it is still added to the row only in
     * initializeAllView.
     */
    private val tvEmpName = MaterialTextView(ctx);
    private lateinit var tvDescription: MaterialTextView
    private lateinit var ivEdit: MaterialTextView
    private  lateinit var ivDelete: MaterialTextView

    private lateinit var dateView: MPBaseView

    /**
     * Stays null until the first setDataForView call. Until then an edit tap sends an empty ID and
     * a delete tap does nothing.
     */
    private var item: MPCustomerNoteDM? = null


    init {
        initializeAllView()
    }


    /**
     * Date and time live inside dateView rather than in the row itself, so their positions are
     * relative to the date column. dateView is added last, so it draws above any sibling that
     * overlaps it.
     */
    private fun initializeAllView() {
        dateView = MPBaseView(ctx)
        tvDate = MaterialTextView(ctx);
        dateView.addView(tvDate)
        tvTime = MaterialTextView(ctx);
        dateView.addView(tvTime)
        tvTitle = MaterialTextView(ctx);
        this.addView(tvTitle)
        tvCreated = MaterialTextView(ctx)
        this.addView(tvCreated)
        tvDescription = MaterialTextView(ctx)
        this.addView(tvDescription)
        this.addView(tvEmpName)
        ivEdit = MaterialTextView(ctx)
        this.addView(ivEdit)
        ivDelete = MaterialTextView(ctx)
        this.addView(ivDelete)
        this.addView(dateView)
        designActivityView()
    }


    /**
     * ivEdit and ivDelete are text views set in the icon font, so the localized icon strings
     * render as glyphs.
     */
    fun designActivityView() {
        this.setBackgroundColor(MPTheme.whiteColor)
        tvTime.typeface = MPTheme.regularFont
        tvTime.setCustomTextSize(R.dimen._6ssp)
        tvTime.setTextColor(MPTheme.colorGray)
        tvDate.typeface = MPTheme.regularFont
        tvDate.setCustomTextSize(R.dimen._6ssp)
        tvDate.setTextColor(MPTheme.colorGray)
        tvTitle.setCustomTextSize(R.dimen._7ssp)
        tvTitle.typeface = MPTheme.regularFont
        tvTitle.setTextColor(MPTheme.darkGrayColor2)
        tvCreated.setCustomTextSize(R.dimen._6ssp)
        tvCreated.typeface = MPTheme.regularFont
        tvEmpName.setCustomTextSize(R.dimen._6ssp)
        tvEmpName.typeface = MPTheme.mediumFont
        tvEmpName.setTextColor(MPTheme.darkGrayColor2)
        tvDescription.setCustomTextSize(R.dimen._6ssp)
        tvDescription.typeface = MPTheme.regularFont
        tvDescription.setTextColor(MPTheme.darkGrayColor2)
        ivEdit.setCustomTextSize(R.dimen._8ssp)
        ivEdit.typeface = MPTheme.fontIcon
        ivEdit.setTextColor(MPTheme.primaryColor)
        ivEdit.text = localizedString(R.string.icon_edit)
        ivDelete.setCustomTextSize(R.dimen._8ssp)
        ivDelete.typeface = MPTheme.fontIcon
        ivDelete.setTextColor(MPTheme.primaryColor)
        ivDelete.text = localizedString(R.string.icon_delete)

        ivDelete.setPadding(
            kDefaultInternalSmallPadding(), kDefaultInternalSmallPadding(),
            kDefaultInternalSmallPadding(), kDefaultInternalSmallPadding()
        )

        ivEdit.setPadding(
            kDefaultInternalSmallPadding(), kDefaultInternalSmallPadding(),
            kDefaultInternalSmallPadding(), kDefaultInternalSmallPadding()
        )


        this.setPadding(
            kDefaultInternalSmallPadding(), kDefaultInternalSmallPadding(),
            kDefaultInternalSmallPadding(), kDefaultInternalSmallPadding()
        )

        dateView.addBorderWithBg(
            MPTheme.primaryColor,
            MPTheme.offWhiteColor,
            0,
            0,
            0,
            customSizeDimens(R.dimen._4sdp).toInt(),
            customSizeDimens(R.dimen._3sdp)
        )


        // Both handlers read item when tapped rather than when attached, so they always act on the
        // note from the most recent setDataForView.
        ivEdit.setOnClickListener {
            listener.onShowAddEditCustomerNote(item?.noteID ?: "")
        }

        ivDelete.setOnClickListener {
            item?.let { it1 -> listener.clickToCustomerNoteDelete(it1) }
        }

    }


    /**
     * Positions are absolute and computed top to bottom. Each text view is measured first, and its
     * measured size decides where the next view goes.
     */
    fun setFrameOfActivityView() {

        //dateView
        var w_date = layoutParams.width
        var h_date = customSizeDimens(R.dimen._40sdp).toInt()
        // The date column takes 12% of the row width. For a 500 px row, w_dateNum is 60, and the
        // text column starts at 60 plus the small padding.
        var w_dateNum = (0.12 * w_date).roundToInt()
        var h_dateNum = h_date
        var x = w_dateNum + kDefaultInternalSmallPadding()

        tvDate.measure(0, 0)
        // tvDate's bottom edge sits on the column's midline and tvTime's top edge starts there, so
        // the pair stacks around the vertical centre.
        tvDate.layoutParams = getConstraintLayoutParam(centerOrigin(w_dateNum, tvDate.measuredWidth), (h_dateNum / 2) - tvDate.measuredHeight, tvDate.measuredWidth, tvDate.measuredHeight)
        tvTime.measure(0, 0)
        tvTime.layoutParams = getConstraintLayoutParam(centerOrigin(w_dateNum, tvTime.measuredWidth), h_dateNum /2, tvTime.measuredWidth, tvTime.measuredHeight)
        dateView.layoutParams = getConstraintLayoutParam(0, 0, w_dateNum, h_dateNum)

        tvTitle.measure(0, 0)
        tvTitle.invalidate()
        tvTitle.layoutParams = getConstraintLayoutParam(x, 0, w_date - x)

        // The width was fixed above, but measuredHeight comes from this AT_MOST pass at the column
        // width. That way a title that wraps onto several lines pushes the description down.
        tvTitle.measure(
            View.MeasureSpec.makeMeasureSpec(w_date - x, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // For a 30 px title and a small padding of 8, the description starts at y = 34.
        var y = tvTitle.measuredHeight + kDefaultInternalSmallPadding() / 2
        tvDescription.measure(0, 0)

        tvDescription.layoutParams = getConstraintLayoutParam(x, y, w_date - x)

        tvDescription.measure(
            View.MeasureSpec.makeMeasureSpec(w_date - x, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // The created line goes below the description's wrapped height plus a full small padding.
        y += tvDescription.measuredHeight + kDefaultInternalSmallPadding()


        tvCreated.measure(0, 0)
        tvCreated.invalidate()
        tvCreated.layoutParams = getConstraintLayoutParam(x, y,tvCreated.measuredWidth)
        tvEmpName.measure(0, 0)
        tvEmpName.invalidate()
        // The employee name starts exactly where the created text ends. The leading space in its
        // text, set in setDataForView, provides the visual gap.
        tvEmpName.layoutParams = getConstraintLayoutParam(tvCreated.measuredWidth+x, y, tvEmpName.measuredWidth)

        tvCreated.measure(
            View.MeasureSpec.makeMeasureSpec(w_date - x, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        y += tvCreated.measuredHeight + kDefaultInternalSmallPadding()/2

        // Icons are placed right to left on the same y. Delete sits nearest the right edge, inset
        // by the medium padding, and edit sits one small padding to its left.
        x = w_date - ivDelete.measuredWidth - kDefaultInternalMediumPadding()
        ivDelete.measure(0, 0)
        ivDelete.invalidate()
        ivDelete.layoutParams = getConstraintLayoutParam(x, y, ivDelete.measuredWidth, ivDelete.measuredHeight)
        x -= ivDelete.measuredWidth + kDefaultInternalSmallPadding()
        ivEdit.measure(0, 0)
        ivEdit.invalidate()
        ivEdit.layoutParams = getConstraintLayoutParam(x, y, ivEdit.measuredWidth, ivEdit.measuredHeight)
        x -= ivEdit.measuredWidth + kDefaultInternalSmallPadding()
        // A radius of half the measured height gives each icon background fully rounded ends.
        ivDelete.addCornerRadius(
            MPTheme.lightRedColor,
            (ivDelete.measuredHeight / 2)
        )

        ivEdit.addCornerRadius(
            MPTheme.lightRedColor,
            (ivEdit.measuredHeight / 2)
        )

    }


    /**
     * Texts are assigned before setFrameOfActivityView because the layout measures the views with
     * their current content. Calling the layout first would size them for the previous note.
     */
    fun setDataForView(item: MPCustomerNoteDM) {
        tvDate.text = item.dateTxt
        tvTime.text = item.timeTxt
        tvTitle.text = item.title
        tvEmpName.text = " ${localizedString(R.string.by).toLower()} ${item.empName}"
        tvDescription.text = item.description
        tvCreated.text = item.createdDateTxt
        this.setFrameOfActivityView()
        this.item = item

    }

}
