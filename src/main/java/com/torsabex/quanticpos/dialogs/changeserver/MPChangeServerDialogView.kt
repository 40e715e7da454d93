/*
 * Builds a dialog view for choosing an employee: a top bar, a search field with a clear icon, two
 * column headers and a scrolling list. The constructor creates and adds every child and then
 * styles them, but nothing is positioned until setFrameOfActivityView runs, which reads this
 * view's own layoutParams and so must be called after they are set. Rows come from one list that
 * is shared by reference with the adapter. updateList refills that list in place and tells the
 * adapter to redraw, and the employee listeners passed in go straight to the adapter.
 */
package com.torsabex.quanticpos.dialogs.changeserver

import android.content.Context
import android.text.InputType
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.EmployeeListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar.MPCommonTopBarDialogListener
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.helpers.addSimpleBorder
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility.centerOriginByViewV
import com.torsabex.quanticpos.helpers.MPUtility.getConstraintLayoutParam
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultBorderWidth
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultInternalSmallPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultMediumPadding
import com.torsabex.quanticpos.model.datamodels.DMChangeServer
import com.torsabex.quanticpos.utils.MPTheme

class MPChangeServerDialogView(
    private val ctx: Context,
    private val listeners: EmployeeListeners,
    private val topBarListener: MPCommonTopBarDialogListener
) : MPBaseView(ctx) {
    private lateinit var vwTopBar: MPCommonDialogTopBar
    lateinit var txtSearch: MPIconTextField
    private lateinit var ivClear: AppCompatTextView
    private lateinit var rvEmployee: RecyclerView
    private lateinit var tvEmpNameTitle: AppCompatTextView
    private lateinit var tvEmpRoleTitle: AppCompatTextView
    private var adapter: MPChangeServerAdapter? = null
    /**
     * The adapter holds this same ArrayList instance, so it must be changed in place and never
     * reassigned, or the adapter would keep showing the old rows.
     */
    private var list = ArrayList<DMChangeServer>()

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        // The recycler is added first, so it sits lowest in drawing order and every later child
        // draws above it.
        rvEmployee = RecyclerView(ctx)
        this.addView(rvEmployee)

        vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
        this.addView(vwTopBar)

        txtSearch = MPIconTextField(ctx)
        this.addView(txtSearch)

        ivClear = AppCompatTextView(ctx)
        this.addView(ivClear)

        tvEmpNameTitle = AppCompatTextView(ctx)
        this.addView(tvEmpNameTitle)

        tvEmpRoleTitle = AppCompatTextView(ctx)
        this.addView(tvEmpRoleTitle)

        this.setBackgroundColor(MPTheme.colorLightBG)
        // This must follow all the addView calls, because it touches every lateinit field and
        // would throw if any were still unassigned.
        designActivityView()
    }

    private fun designActivityView() {
        vwTopBar.setTitleForHeader(localizedString(R.string.select_employee))
        // The adapter is created here, so it is non-null once the constructor has finished.
        setupRecyclerView()

        txtSearch.setPlaceholderText(localizedString(R.string.employee_name))
        txtSearch.setTextInputType(InputType.TYPE_CLASS_TEXT)
        txtSearch.hideFloatingLabel()
        txtSearch.setBackgroundColor(MPTheme.colorLightBG)
        txtSearch.setRightText(ctx.getString(R.string.icon_search))
        txtSearch.showRightSideIcon()

        ivClear.setCustomTextSize(R.dimen._10ssp)
        ivClear.setText(ctx.getString(R.string.icon_cross))
        ivClear.setTypeface(MPTheme.fontIcon)
        ivClear.setGravity(Gravity.CENTER)
        ivClear.setBackgroundColor(MPTheme.whiteColor)
        ivClear.setTextColor(MPTheme.grayColor)
        ivClear.setOnClickListener {
            txtSearch.setText("")
            ivClear.hide()
        }
        ivClear.setPadding(
            kDefaultInternalSmallPadding(),
            0,
            kDefaultInternalSmallPadding(),
            0
        )
        ivClear.hide()

        tvEmpNameTitle.setCustomTextSize(R.dimen._8ssp)
        tvEmpNameTitle.setText(ctx.getString(R.string.employee_name))
        tvEmpNameTitle.setTypeface(MPTheme.mediumFont)
        tvEmpNameTitle.setTextColor(MPTheme.darkColor)
        tvEmpNameTitle.setPadding(
            kDefaultMediumPadding(),
            kDefaultInternalSmallPadding(),
            kDefaultMediumPadding(),
            kDefaultInternalSmallPadding()
        )

        tvEmpRoleTitle.setCustomTextSize(R.dimen._8ssp)
        tvEmpRoleTitle.setText(ctx.getString(R.string.role))
        tvEmpRoleTitle.setTypeface(MPTheme.mediumFont)
        tvEmpRoleTitle.setTextColor(MPTheme.darkColor)
        tvEmpRoleTitle.setPadding(
            kDefaultMediumPadding(),
            kDefaultInternalSmallPadding(),
            kDefaultMediumPadding(),
            kDefaultInternalSmallPadding()
        )

        this.isFocusable = true
        this.isFocusableInTouchMode = true
        ivClear.setOnClickListener {
            txtSearch.setText("")
        }
    }

    fun setFrameOfActivityView() {
        // These are used as raw pixel sizes, so they must be exact values; MATCH_PARENT (-1) or
        // WRAP_CONTENT (-2) would give negative widths below.
        val requiredWidth = layoutParams.width
        val requiredHeight = layoutParams.height

        // measure(0, 0) passes UNSPECIFIED specs, so each child reports its natural size, which
        // the later layout params then reuse.
        vwTopBar.measure(0, 0)
        vwTopBar.setLayoutParams(
            getConstraintLayoutParam(
                0, 0, requiredWidth, vwTopBar.requiredHeight
            )
        )
        vwTopBar.setFrameOfView()

        // nextInset is a running y offset. For example, a 60 px top bar and 16 px padding put the
        // search field at y = 76.
        var nextInset = vwTopBar.requiredHeight + kDefaultMediumPadding()

        ivClear.measure(0, 0)

        txtSearch.measure(0, 0)
        txtSearch.setLayoutParams(
            getConstraintLayoutParam(
                kDefaultMediumPadding(),
                nextInset,
                requiredWidth - (2 * kDefaultMediumPadding()),
                txtSearch.measuredHeight
            )
        )

        txtSearch.setFrameOfView()

        // The clear icon sits at the right end of the search field, inset by the medium padding,
        // and is centered vertically against the field.
        ivClear.setLayoutParams(
            getConstraintLayoutParam(
                requiredWidth - ivClear.measuredWidth - kDefaultMediumPadding(),
                centerOriginByViewV(txtSearch, ivClear),
                ivClear.measuredWidth,
                ivClear.measuredHeight
            )
        )

        // No gap is added here, so the headers sit directly under the search field. Continuing the
        // example, a 48 px field moves the inset to 124.
        nextInset += txtSearch.measuredHeight

        tvEmpNameTitle.measure(0, 0)
        tvEmpNameTitle.setLayoutParams(
            getConstraintLayoutParam(
                0,
                nextInset,
                tvEmpNameTitle.measuredWidth,
                tvEmpNameTitle.measuredHeight
            )
        )

        tvEmpRoleTitle.measure(0, 0)
        // The name header is pinned at x = 0 and the role header to the right edge, and both share
        // the same y.
        tvEmpRoleTitle.setLayoutParams(
            getConstraintLayoutParam(
                requiredWidth - tvEmpRoleTitle.measuredWidth,
                nextInset,
                tvEmpRoleTitle.measuredWidth,
                tvEmpRoleTitle.measuredHeight
            )
        )

        // Only the name header's height is added, so both headers are treated as one row of that
        // height.
        nextInset += tvEmpNameTitle.measuredHeight
        // The list fills what remains. For example, a height of 600 with a 30 px header row gives
        // 600 - 154 = 446 px.
        rvEmployee.layoutParams = getConstraintLayoutParam(
            0,
            nextInset,
            requiredWidth,
            requiredHeight - nextInset
        )
    }

    private fun setupRecyclerView() {
        // Only the third width argument is non-zero, so a border is drawn on one edge alone.
        rvEmployee.addSimpleBorder(
            MPTheme.borderGrayColor,
            0,
            kDefaultBorderWidth(),
            0,
            0
        )

        // With clipToPadding off, rows can scroll into the padding area instead of being cut off
        // at it.
        rvEmployee.clipToPadding = false
        rvEmployee.layoutManager = LinearLayoutManager(ctx)
        adapter = MPChangeServerAdapter(list, listeners)
        rvEmployee.adapter = adapter
    }

    /**
     * The rows are copied into the shared list. If newList is that same list, clear() empties it
     * first and the result is empty. notifyDataSetChanged then redraws every row.
     */
    fun updateList(newList: ArrayList<DMChangeServer>) {
        list.clear()
        list.addAll(newList)
        adapter?.notifyDataSetChanged()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }
}
