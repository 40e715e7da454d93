/*
 * Builds one selectable row for a server or employee list from three labels made in code: a name,
 * an email and a role. Each label is styled and hidden when the row is created. setDataForView
 * fills and shows the name and role when they are non-empty, then lays the labels out by hand with
 * setFrameOfActivityView. It then stores the item, which the row's click listener passes to the
 * EmployeeListeners callback. Layout reads layoutParams.width, so the row needs its params before
 * data is bound.
 */
package com.torsabex.quanticpos.dialogs.changeserver

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.EmployeeListeners
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.sizeInDP
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.DMChangeServer
import com.torsabex.quanticpos.utils.MPTheme

class MPChangeServerItemView(private val ctx: Context, private val listener: EmployeeListeners)
    : MPBaseView(ctx) {

    private lateinit var tvName: MaterialTextView
    private lateinit var tvEmail: MaterialTextView
    private lateinit var tvRole: MaterialTextView
    /**
     * Null until setDataForView runs, so a click before then passes null to onEmployeeSelect.
     */
    private var item: DMChangeServer? = null

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        tvName = MaterialTextView(ctx)
        tvEmail = MaterialTextView(ctx)
        tvRole = MaterialTextView(ctx)

        addView(tvName)
        addView(tvEmail)
        addView(tvRole)

        // Reads item at click time, so the callback gets whatever was bound most recently.
        setOnClickListener {
            listener.onEmployeeSelect(item)
        }


        designActivityView()
    }

    fun designActivityView() {
        tvName.setCustomTextSize(R.dimen._7ssp)
        tvName.typeface = MPTheme.regularFont
        tvName.setTextColor(MPTheme.darkColor)
        // All three labels start hidden, and only setDataForView reveals the name and role.
        tvName.hide()

        tvEmail.typeface = MPTheme.regularFont
        tvEmail.setTextColor(MPTheme.darkGrayColor2)
        tvEmail.setCustomTextSize(R.dimen._7ssp)
        tvEmail.hide()

        tvRole.typeface = MPTheme.regularFont
        tvRole.setTextColor(MPTheme.darkGrayColor2)
        tvRole.setCustomTextSize(R.dimen._6ssp)
        tvRole.hide()

        setPadding(MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultInternalSmallPadding(),
                MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultInternalSmallPadding())
        // Three of the border widths are zero and one is 1dp, so only one edge of the row gets a
        // line.
        addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, 0, 0, ctx.sizeInDP(1.0f))

    }

    fun setFrameOfActivityView() {
        val width = layoutParams.width
        var originY = 0

        // Role sits at the top right edge of the row
        if (tvRole.visibility == View.VISIBLE) {
            // measure(0, 0) gives the label its natural size. With a row width of 300, a role
            // width of 60 and padding of 16, the role's x is 300 - 60 - 32 = 208.
            tvRole.measure(0, 0)
            tvRole.invalidate()
            tvRole.layoutParams = MPUtility.getConstraintLayoutParam(width - tvRole.measuredWidth -
                            MPUtility.kDefaultMediumPadding() * 2, 0,
                    tvRole.measuredWidth, tvRole.measuredHeight) as ViewGroup.LayoutParams
        }

        originY += if (tvName.visibility == View.VISIBLE) {
            tvName.measure(0, 0)
            tvName.invalidate()
            // The name takes the space left of the role, for example 300 - 60 - 48 = 192. It is
            // remeasured with AT_MOST at that width, so a long name wraps and its measured height
            // counts the wrapped lines.
            val _width = width - tvRole.measuredWidth -
                    (MPUtility.kDefaultMediumPadding() * 3)
            tvName.layoutParams = MPUtility.getConstraintLayoutParam(0, originY, _width) as ViewGroup.LayoutParams
            tvName.measure(View.MeasureSpec.makeMeasureSpec(_width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            // This height plus a third of the small padding becomes the email's top offset.
            tvName.measuredHeight + MPUtility.kDefaultInternalSmallPadding() / 3
        } else 0

        if (tvEmail.visibility == View.VISIBLE) {
            tvEmail.measure(0, 0)
            tvEmail.invalidate()
            // The email sits under the name at its natural size.
            tvEmail.layoutParams = MPUtility.getConstraintLayoutParam(0, originY,
                    tvEmail.measuredWidth, tvEmail.measuredHeight) as ViewGroup.LayoutParams
        }
    }


    fun setDataForView(item: DMChangeServer) {
        if (item.name.isNotEmpty()) {
            tvName.text = item.name
            tvName.show()
        } else tvName.hide()

        if (item.role.isNotEmpty()) {
            tvRole.text = item.role
            tvRole.show()
        } else tvRole.hide()

        setFrameOfActivityView()
        // Stored after layout, and the click listener reads it from here.
        this.item = item
    }


}
