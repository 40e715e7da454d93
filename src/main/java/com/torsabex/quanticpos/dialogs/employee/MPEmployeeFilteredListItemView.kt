/*
 * Renders one tappable employee row as a programmatic view with a name, an email and a
 * comma-joined role label, and reports the bound employee to an EmployeeListener when tapped.
 * setDataForView fills the texts and toggles their visibility. It then calls
 * setFrameOfActivityView, which places each visible label by hand from the row's own
 * layoutParams.width: the role goes on the right, the name fills the remaining left space, and the
 * email sits below the name.
 */
package com.torsabex.quanticpos.dialogs.employee

import android.content.Context
import android.text.TextUtils
import androidx.core.view.isVisible
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.sizeInDP
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPEmployeeDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.employee.EmployeeListener

class MPEmployeeFilteredListItemView(private val ctx: Context, private val listener: EmployeeListener) : MPBaseView(ctx) {

    private lateinit var tvName: MaterialTextView
    private lateinit var tvEmail: MaterialTextView
    private lateinit var tvRole: MaterialTextView
    /**
     * Null until the first setDataForView call, so a tap before any data is bound does nothing.
     */
    private var item: MPEmployeeDM? = null

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        this.tvName = MaterialTextView(ctx)
        this.tvEmail = MaterialTextView(ctx)
        this.tvRole = MaterialTextView(ctx)

        this.addView(this.tvName)
        this.addView(this.tvEmail)
        this.addView(this.tvRole)


        this.setOnClickListener(){
            item?.let {
                listener.onEmployeeSelect(it)
            }
        }

        this.designActivityView()
    }

    fun designActivityView(){
        this.tvName.setCustomTextSize(R.dimen._7ssp)
        this.tvName.typeface = MPTheme.regularFont
        this.tvName.setTextColor(MPTheme.darkColor)
        // All labels start hidden, so only the ones setDataForView shows take part in layout.
        this.tvName.hide()


        this.tvEmail.typeface = MPTheme.regularFont
        this.tvEmail.setTextColor(MPTheme.darkGrayColor2)
        this.tvEmail.setCustomTextSize(R.dimen._7ssp)
        this.tvEmail.hide()

        this.tvRole.typeface = MPTheme.regularFont
        this.tvRole.setTextColor(MPTheme.darkGrayColor2)
        this.tvRole.setCustomTextSize(R.dimen._6ssp)
        this.tvRole.hide()

        this.setPadding(MPUtility.kDefaultMediumPadding(),MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultInternalSmallPadding())
        this.addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor,0,0,0, ctx.sizeInDP(1f))
    }

    /**
     * Requires layoutParams to be set with a concrete pixel width before this runs, since every x
     * offset and width is computed from it.
     */
    fun setFrameOfActivityView(){
        var xCoordinate = layoutParams.width
        if(this.tvRole.isVisible){
            // A 0 spec means UNSPECIFIED, so this measures the label's natural single-line size.
            this.tvRole.measure(0,0)
            this.tvRole.invalidate()
            // With a width of 300, padding 10 and a role width of 60, the role starts at x = 300 -
            // 20 - 60 = 220.
            xCoordinate -= (MPUtility.kDefaultMediumPadding() * 2) + tvRole.measuredWidth
            this.tvRole.layoutParams = MPUtility.getConstraintLayoutParam(xCoordinate,0, tvRole.measuredWidth, tvRole.measuredHeight)
        }
        var yCoordinate = 0
        if(this.tvName.isVisible){
            this.tvName.measure(0,0)
            this.tvName.invalidate()
            val barPadding = MPUtility.kDefaultMediumPadding()
            // With the same numbers, the name gets 300 - 60 - 30 = 210, which leaves a gap before
            // the role at 220.
            val barWidth = this.layoutParams.width - (if (this.tvRole.isVisible) tvRole.measuredWidth else 0) -(barPadding * 3)
            this.tvName.layoutParams = MPUtility.getConstraintLayoutParam(0,0, barWidth)
            // Remeasuring with AT_MOST lets a long name wrap within barWidth, so measuredHeight
            // includes the wrapped lines.
            this.tvName.measure(MeasureSpec.makeMeasureSpec(barWidth, MeasureSpec.AT_MOST),MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            // Integer division: a small padding of 8 adds a gap of 2.
            yCoordinate = this.tvName.measuredHeight + (MPUtility.kDefaultInternalSmallPadding()/3)
        }
        if(this.tvEmail.isVisible){
            this.tvEmail.measure(0,0)
            this.tvEmail.invalidate()
            this.tvEmail.layoutParams = MPUtility.getConstraintLayoutParam(0,yCoordinate,tvEmail.measuredWidth, tvEmail.measuredHeight)
            yCoordinate += this.tvEmail.measuredHeight
        }
    }

    fun setDataForView(item: MPEmployeeDM){

        if(!item.name.isNullOrEmpty()){
            this.tvName.text = item.name
            this.tvName.show()
        }else
            this.tvName.hide()

        if(!item.roles.isNullOrEmpty()){
            val roleList = item.roles!!
            // Joined without spaces, for example "Admin,Cashier".
            this.tvRole.text =  TextUtils.join(",",roleList)
            this.tvRole.show()
        }else
            this.tvRole.hide()

        // Layout runs only after the visibility toggles above, because each branch checks
        // isVisible.
        this.setFrameOfActivityView()
        this.item = item
    }
}
