/*
 * Draws one employee row as a bordered box with name, role and email text views placed by hand,
 * and reports a click on the row to the listener. setDataForView fills the text and visibility,
 * then setFrameOfActivityView measures each visible child and positions it from the width already
 * in layoutParams. Because of that, layoutParams must be assigned before data is bound.
 */
package com.torsabex.quanticpos.dialogs.employee

import android.content.Context
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.EmployeeListeners
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.sizeInDP
import com.torsabex.quanticpos.model.datamodels.MPSelectEmployeeListDM
import com.torsabex.quanticpos.utils.MPTheme

class MPEmployeeItemView(private val ctx: Context, private val listener: EmployeeListeners) :
    MPBaseView(ctx) {

    private lateinit var tvName: MaterialTextView
    private lateinit var tvEmail: MaterialTextView
    private lateinit var tvRole: MaterialTextView

    /**
     * Stays null until the first setDataForView, so a click before binding passes null to
     * onEmployeeSelect.
     */
    private var item: MPSelectEmployeeListDM? = null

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

        setOnClickListener {
            listener.onEmployeeSelect(item)
        }

        designActivityView()
    }

    /**
     * Every text view starts hidden, so only fields that setDataForView finds non-empty get shown
     * and laid out.
     */
    fun designActivityView() {
        tvName.setCustomTextSize(R.dimen._7ssp)
        tvName.typeface = MPTheme.regularFont
        tvName.setTextColor(MPTheme.darkColor)
        tvName.hide()

        tvEmail.typeface = MPTheme.regularFont
        tvEmail.setTextColor(MPTheme.darkGrayColor2)
        tvEmail.setCustomTextSize(R.dimen._7ssp)
        tvEmail.hide()

        tvRole.typeface = MPTheme.regularFont
        tvRole.setTextColor(MPTheme.darkGrayColor2)
        tvRole.setCustomTextSize(R.dimen._6ssp)
        tvRole.hide()

        setPadding(
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultInternalSmallPadding()
        )

        this.addBorderWithBg(
            MPTheme.borderGrayColor,
            MPTheme.whiteColor,
            0,
            0,
            0,
            ctx.sizeInDP(1f)
        )
    }

    /**
     * Expects layoutParams to be non-null with a fixed width, as the adapter sets it. Children
     * that are not visible are skipped entirely.
     */
    fun setFrameOfActivityView() {
        val innerWidth = layoutParams.width
        var totalHeight = 0
        if (tvRole.visibility == VISIBLE) {
            // A measure(0, 0) call uses UNSPECIFIED specs, so it gives the text's natural
            // single-line size.
            tvRole.measure(0, 0)
            tvRole.invalidate()
            // The role's offset is the inner width minus its width and two medium paddings: 600 −
            // 100 − 2·20 = 460.
            tvRole.layoutParams = MPUtility.getConstraintLayoutParam(
                innerWidth - tvRole.measuredWidth - (MPUtility.kDefaultMediumPadding() * 2),
                0, tvRole.measuredWidth, tvRole.measuredHeight
            )
        }
        if (tvName.visibility == VISIBLE) {
            tvName.measure(0, 0)
            tvName.invalidate()
            val roleWidth = if (tvRole.visibility == VISIBLE) tvRole.measuredWidth else 0
            // With the same numbers the name gets 600 − 100 − 3·20 = 440 px, or 540 px when the
            // role is hidden.
            val width = innerWidth - roleWidth - (MPUtility.kDefaultMediumPadding() * 3)
            tvName.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width)
            // Measuring again with AT_MOST width lets a long name wrap, so measuredHeight matches
            // the constrained width.
            tvName.measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            )
            // totalHeight becomes the email's vertical offset, for example 40 + 12/3 = 44. Without
            // a visible name it stays 0.
            totalHeight += tvName.measuredHeight + (MPUtility.kDefaultInternalSmallPadding() / 3)
        }
        if (tvEmail.visibility == VISIBLE) {
            tvEmail.measure(0, 0)
            tvEmail.invalidate()
            tvEmail.layoutParams = MPUtility.getConstraintLayoutParam(
                0, totalHeight, tvEmail.measuredWidth, tvEmail.measuredHeight
            )
            val itemHeight = tvEmail.measuredHeight
        }

    }

    /**
     * Visibility has to be set before the layout call below, since setFrameOfActivityView branches
     * on it.
     */
    fun setDataForView(item: MPSelectEmployeeListDM) {
        if (item.name.isNotEmpty()) {
            tvName.text = item.name.formatName()
            tvName.show()
        } else {
            tvName.hide()
        }
        if (item.role.isNotEmpty()) {
            tvRole.text = item.role
            tvRole.show()
        } else {
            tvRole.hide()
        }
        setFrameOfActivityView()
        // The stored item is what the click listener reports.
        this.item = item

    }


}
