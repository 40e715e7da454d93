/*
 * Builds a terminal tile in code: a CardView holding a name label, a sub-name label and a settings
 * icon, with an access button overlapping the card's bottom edge. Construction creates and styles
 * the children. setDataForView binds an MPTerminalAdapterDM, then setFrameOfActivityView positions
 * the children from this view's own layoutParams width and height. That order matters, because
 * label heights come from measuring the bound text and the icon only gets a frame while it is
 * visible. Clicks pass a terminal id to TerminalListener through a weak reference.
 */
package com.torsabex.quanticpos.views.terminal

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.TerminalListener
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.utils.MPTheme
import java.lang.ref.WeakReference

class MPTerminalItemView(val ctx: Context, val listener: TerminalListener): MPBaseView(ctx) {

    private lateinit var lblTerminalName: AppCompatTextView
    private lateinit var lblTerminalSubName: AppCompatTextView
    private val contentView = CardView(ctx)
    private val ivSetting = MaterialTextView(ctx)
    /**
     * Both click handlers go through this reference and silently do nothing when get() returns
     * null.
     */
    private val listenerRef = WeakReference(listener)
    private lateinit var btnLogin: MaterialTextView

    /**
     * Read by the access button's click handler at click time, so it always reflects the latest
     * setDataForView call.
     */
    private var item: MPTerminalAdapterDM? = null

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        lblTerminalName = MaterialTextView(ctx)
        lblTerminalSubName = MaterialTextView(ctx)
        btnLogin = MaterialTextView(ctx)
        contentView.addView(lblTerminalName)
        contentView.addView(lblTerminalSubName)
        contentView.addView(ivSetting)
        addView(contentView)
        addView(btnLogin)
        designActivityView()
    }

    fun designActivityView() {
        lblTerminalName.setCustomTextSize(R.dimen._8ssp)
        lblTerminalName.gravity = android.view.Gravity.CENTER
        lblTerminalName.setTextColor(MPTheme.primaryColor)
        lblTerminalName.setTypeface(MPTheme.mediumFont)
        lblTerminalName.setPadding(MPUtility.kDefaultMediumPadding(), 0, MPUtility.kDefaultMediumPadding(), 0)


        lblTerminalSubName.setCustomTextSize(R.dimen._7ssp)
        lblTerminalSubName.gravity = android.view.Gravity.CENTER
        lblTerminalSubName.setTextColor(MPTheme.darkGrayColor)
        lblTerminalSubName.setTypeface(MPTheme.regularFont)
        lblTerminalSubName.setPadding(MPUtility.kDefaultMediumPadding(), 0, MPUtility.kDefaultMediumPadding(), 0)

        btnLogin.isAllCaps = false
        btnLogin.setTextColor(MPTheme.whiteColor)
        btnLogin.setCustomTextSize(R.dimen._9ssp)
        btnLogin.gravity = Gravity.CENTER
        btnLogin.setPadding(0, MPUtility.kDefaultInternalSmallPadding()/2, 0, MPUtility.kDefaultInternalSmallPadding()/2)
        btnLogin.elevation = 7.0f
        // Measuring with 0 specs (UNSPECIFIED) gives the button's natural height, and half of it
        // makes the corners a full pill shape.
        btnLogin.measure(0,0)
        btnLogin.addCornerRadius(MPTheme.highlightColor, btnLogin.measuredHeight/2 )
        btnLogin.setOnClickListener {
            // If no item has been bound yet, the elvis sends an empty id.
            listenerRef.get()?.onTerminalSelect(item?.terminalID ?: "")
        }


        ivSetting.text = localizedString(R.string.icon_setting)
        ivSetting.setCustomTextSize(R.dimen._9ssp)
        ivSetting.setTypeface(MPTheme.fontIcon)
        // Hidden by default; setDataForView shows it only when the item's showSettingIcon is true.
        ivSetting.hide()



        contentView.radius = customSizeDimens(R.dimen._5sdp)
        contentView.useCompatPadding = true
        contentView.elevation = 5.0f
        contentView.setCardBackgroundColor(MPTheme.whiteColor)
    }

    fun setFrameOfActivityView() {
        // Requires layoutParams to have been assigned by the caller before this runs, or the
        // property access fails.
        val width = layoutParams.width
        val height = layoutParams.height
        btnLogin.measure(0,0)
        // The card stops short so the button straddles its bottom edge. With height 200, button
        // height 40, extra-small 4 and internal-small 8, the card is 176 tall. The button spans
        // 152 to 192, so its centre (172) sits 4 above the card's bottom edge.
        contentView.layoutParams = MPUtility.getConstraintLayoutParam(0,0,width, height-(btnLogin.measuredHeight/2 - MPUtility.kDefaultExtraSmallPadding()) - MPUtility.kDefaultInternalSmallPadding())
        if (ivSetting.visibility == View.VISIBLE) {
            ivSetting.measure(0,0)
            // This pins the icon to the top-right corner, one medium padding in from the right and
            // one internal-small padding down.
            ivSetting.layoutParams = MPUtility.getFrameLayoutParam(width - ivSetting.measuredWidth- MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultInternalSmallPadding(),ivSetting.measuredWidth,ivSetting.measuredHeight)
         }
        lblTerminalName.measure(0,0)
        // Re-measuring with an AT_MOST width lets long names wrap, so the measured height covers
        // every line.
        lblTerminalName.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        // The name's bottom lands at height/2 minus the internal-small padding, and the sub-name
        // starts at that same y, directly below it.
        val yVal =  (height / 2) -  lblTerminalName.measuredHeight - MPUtility.kDefaultInternalSmallPadding()
        lblTerminalName.layoutParams = MPUtility.getFrameLayoutParam(0,yVal,width,lblTerminalName.measuredHeight)
        lblTerminalName.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        lblTerminalSubName.measure(0,0)
        lblTerminalSubName.layoutParams = MPUtility.getFrameLayoutParam(0,(height / 2) - MPUtility.kDefaultInternalSmallPadding() ,width)

        // The button is 80% of the width, e.g. 240 for a width of 300, and MPUtility.centerOrigin
        // supplies its x.
        val btnWidth = (0.8 * width).toInt()
        val btnXAxis = MPUtility.centerOrigin(width, btnWidth)
        // Despite its name, this value is passed as the vertical position, giving the button's top
        // one internal-small padding above the view's bottom.
        val btnHeight = height-btnLogin.measuredHeight-MPUtility.kDefaultInternalSmallPadding()
        btnLogin.layoutParams = MPUtility.getConstraintLayoutParam(btnXAxis, btnHeight,btnWidth,btnLogin.measuredHeight)
        setBackgroundColor(MPTheme.whiteColor)
    }

    fun setDataForView(item: MPTerminalAdapterDM) {
        lblTerminalName.text = formatName(item.displayName)
        lblTerminalSubName.text = formatName(item.terminalName)
        btnLogin.text = localizedString(R.string.get_access)
        ivSetting.isVisible = item.showSettingIcon
        // The handler is re-registered on each bind and captures this item's terminalID directly.
        ivSetting.setClickWithDebounce {
            listenerRef.get()?.onTerminalSettingSelect(item.terminalID)
        }
        this.item = item
    }
}
