/*
 * Shows one pay-in or pay-out section: a header label with the summed total, a rounded "add"
 * button with a plus icon, and a RecyclerView of CBCashManagement rows. The owner supplies a list
 * and a type through setCashManagementObjects. refreshWholeList then sums the amounts, switches
 * the label, button text and tag between pay-in (type 2) and pay-out (type 3), and notifies the
 * adapter. Button taps go to the delegate according to that tag, and the same delegate is passed
 * to every row cell. Positions are absolute and computed from layoutParams.width, so layout can
 * only run once params are set.
 */
package com.torsabex.quanticpos.views.cashmanagement.detail

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBCashManagement
import com.torsabex.quanticpos.utils.MPTheme

class MPCashDrawerPayInPayOutView(
    private val ctx: Context,
    val listenr: MPCashDrawerPayInPayOutViewDelegate
) :
    MPBaseView(ctx) {
    /**
     * Read by the adapter at bind time; while it is null the list has no rows.
     */
    var aryCashManagment: ArrayList<CBCashManagement>? = null
    private val lblPay = MaterialTextView(ctx)
    private val btnAddPay = MaterialTextView(ctx)
    private val tblView = RecyclerView(ctx)
    private val ivAddIcon = MaterialTextView(ctx)
    private val border: Int = MPUtility.kDefaultBorderWidth()

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        designActivityView()
        addView(tblView)
    }

    private fun designActivityView() {
        setBackgroundColor(MPTheme.colorLightBG)
        lblPay.text = localizedString(R.string.pay_in) + ":"
        lblPay.setCustomTextSize(R.dimen._7ssp)
        lblPay.typeface = MPTheme.regularFont
        lblPay.setTextColor(MPTheme.darkGrayColor2)
        addView(lblPay)
        ivAddIcon.text = localizedString(R.string.icon_plus2)
        ivAddIcon.setCustomTextSize(R.dimen._7ssp)
        ivAddIcon.typeface = MPTheme.fontIcon
        ivAddIcon.setTextColor(MPTheme.primaryColor)
        ivAddIcon.measure(0,0)
        btnAddPay.text = localizedString(R.string.add_pay_in)
        btnAddPay.setCustomTextSize(R.dimen._7ssp)
        btnAddPay.gravity = Gravity.CENTER
        btnAddPay.typeface = MPTheme.regularFont
        btnAddPay.setTextColor(MPTheme.primaryColor)
        btnAddPay.setPadding(0,MPUtility.kDefaultInternalSmallPadding(),0,
            MPUtility.kDefaultInternalSmallPadding())
        // Tag "1" marks pay-in mode, anything else pay-out
        btnAddPay.setOnClickListener {
            // The tag is unset until refreshWholeList handles type 2 or 3, so a tap before that
            // takes the pay-out branch.
            if(btnAddPay.tag=="1"){
                listenr.clickDelegateOnPayInButton()
            }else{
                listenr.clickDelegateOnPayOutButton()
            }
        }
        // Measuring first supplies the height used for the corner radius; half the height rounds
        // the ends fully, so a 40 px button gets a radius of 20.
        btnAddPay.measure(0,0)
        btnAddPay.addBorderWithBg(MPTheme.primaryColor,
            MPTheme.whiteColor,
            border,border,border,border,(btnAddPay.measuredHeight/2).toFloat())
        addView(btnAddPay)
        // The icon is added after the button, so it draws on top of it.
        addView(ivAddIcon)
        tblView.isNestedScrollingEnabled = false
    }

    fun setFrameOfActivityView() {
        val width = layoutParams.width
        val y = MPUtility.kDefaultMediumPadding()
        val x = MPUtility.kDefaultMediumPadding()
        lblPay.measure(0,0)
        lblPay.layoutParams = MPUtility.getConstraintLayoutParam(x, y,lblPay.measuredWidth,lblPay.measuredHeight)
        // The button takes 24% of the width and is right-aligned inside the padding: a width of
        // 1000 and a padding of 20 give btnW 240 and x 740.
        val btnW = (width * 0.24).toInt()
        btnAddPay.measure(0,0)
        btnAddPay.layoutParams = MPUtility.getConstraintLayoutParam((width - x - btnW),
            MPUtility.centerOriginByViewV(lblPay,btnAddPay),btnW,btnAddPay.measuredHeight)
        ivAddIcon.measure(0,0)
        // The icon sits one small padding in from the button's left edge, vertically centred on
        // the button.
        ivAddIcon.layoutParams = MPUtility.getConstraintLayoutParam((width- x - btnW + MPUtility.kDefaultInternalSmallPadding()),
            MPUtility.centerOriginByViewV(btnAddPay,ivAddIcon),ivAddIcon.measuredWidth,ivAddIcon.measuredHeight)
        val y1 = y + lblPay.measuredHeight + MPUtility.kDefaultMediumPadding()
        // The list starts one medium padding below the label; no height is given here.
        tblView.layoutParams = MPUtility.getConstraintLayoutParam(0, y1, width)
        setUpRecyclerView()
    }

    private fun setUpRecyclerView() {
        // The adapter is created only on the first layout pass; later passes, which happen on
        // every refresh, reuse it.
        if(tblView.adapter == null){
            tblView.layoutManager = LinearLayoutManager(ctx)
            val adapter = MPPayInPayOutAdapter()
            tblView.adapter = adapter
        }
    }

    fun setCashManagementObjects(aryCashMa: ArrayList<CBCashManagement>, type: Int) {
        aryCashManagment = aryCashMa
        refreshWholeList(type)
    }


    /**
     * A null list skips the total and the adapter refresh but still relays out. A type other than
     * 2 or 3 leaves the label, text and tag as they were, though the adapter is still notified.
     */
    private fun refreshWholeList(type: Int) {
        aryCashManagment?.let {
            var total = 0.0
            for(obj in it){
                // Entries with a null amount add 0.0 to the total.
                total +=  obj.amount?:0.0
            }
            when(type){
                3 -> {
                    lblPay.text = localizedString(R.string.pay_out) + ": "+getAmountWithCurrency(total)
                    btnAddPay.text = localizedString(R.string.add_pay_out)
                    btnAddPay.tag = "2"
                }
                2 -> {
                    lblPay.text = localizedString(R.string.pay_in) + ": "+ getAmountWithCurrency(total)
                    btnAddPay.text = localizedString(R.string.add_pay_in)
                    btnAddPay.tag = "1"
                }
            }
            (tblView.adapter as? MPPayInPayOutAdapter)?.notifyDataSetChanged()
        }
        // Layout reads layoutParams.width, so it is skipped until the parent has assigned params.
        layoutParams?.let {
            setFrameOfActivityView()
        }
    }

    /**
     * Rows come straight from the outer aryCashManagment, so replacing the list and notifying is
     * enough to change what is shown.
     */
    inner class MPPayInPayOutAdapter : RecyclerView.Adapter<MPPayInPayOutAdapter.MyViewHolder>() {

        inner class MyViewHolder(val viewGroup : MPPayInPayOutTVCell) : RecyclerView.ViewHolder(viewGroup) {
            fun setDataForView(item: CBCashManagement) {
                viewGroup.setDataForCell(item)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val cell = MPPayInPayOutTVCell(parent.context, listenr)
            // The cell's width is taken from the parent's measured width at creation, and the
            // cell's own layout reads it back through layoutParams.width.
            cell.layoutParams = MPUtility.getConstraintLayoutParam(0,0,parent.measuredWidth)
            return MyViewHolder(cell)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            aryCashManagment?.let {
                holder.setDataForView(it[position])
            }
        }

        override fun getItemCount(): Int {
            return aryCashManagment?.size ?: 0
        }

    }
}
