/*
 * Builds one row of the printer scan results: a model label, an IP address label beneath it and an
 * Add button on the right, inside a white bordered box. Construction creates and styles the
 * children and wires the button. setDataForView fills the labels and remembers the scanned item.
 * setFrameOfActivityView positions the children once the row's layoutParams width is known.
 * Pressing Add passes the remembered item to onAddPrinterClicked, so setDataForView should run
 * before the row is shown.
 */
package com.torsabex.quanticpos.dialogs.printer.scan

import android.content.Context
import android.content.res.ColorStateList
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.MPPrinterListener
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.model.datamodels.MPPrinterScanDM
import com.torsabex.quanticpos.utils.MPTheme

class MPPrinterScanItemView(val ctx: Context, val listener: MPPrinterListener) : MPBaseView(ctx)
{
    private lateinit var tvModel: MaterialTextView
    private lateinit var tvIpAddress: MaterialTextView
    private lateinit var btnAdd: MaterialButton
    /**
     * Holds the last item given to setDataForView and stays null until then; the Add button
     * reports it as it is, null included.
     */
    private var item: MPPrinterScanDM? = null

    init
    {
        initializeAllView()
    }

    private fun initializeAllView()
    {
        tvIpAddress = MaterialTextView(ctx)
        addView(tvIpAddress)

        tvModel = MaterialTextView(ctx)
        addView(tvModel)

        btnAdd = MaterialButton(ctx)
        addView(btnAdd)

        designActivityView()
    }

    fun designActivityView()
    {
        tvModel.setCustomTextSize(R.dimen._7ssp)
        tvModel.typeface = MPTheme.regularFont
        tvModel.setTextColor(MPTheme.darkColor)

        tvIpAddress.setCustomTextSize(R.dimen._7ssp)
        tvIpAddress.typeface = MPTheme.regularFont
        tvIpAddress.setTextColor(MPTheme.darkGrayColor)

        btnAdd.setCustomTextSize(R.dimen._7ssp)
        btnAdd.typeface = MPTheme.regularFont
        btnAdd.setTextColor(MPTheme.whiteColor)
        btnAdd.insetBottom = 0
        btnAdd.insetTop = 0
        btnAdd.text = localizedString(R.string.add)
        btnAdd.backgroundTintList = ColorStateList.valueOf(MPTheme.primaryColor)

        setPadding(MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultInternalSmallPadding())

        this.addBorderWithBg(
            MPTheme.borderGrayColor,
            MPTheme.whiteColor,
            0,
            0,
            0,
            MPUtility.kDefaultBorderWidth())

        // The lambda reads item at click time, not at registration, so it reports whichever item
        // was set most recently.
        btnAdd.setOnClickListener {
            listener.onAddPrinterClicked(item)
        }
    }

    fun setFrameOfActivityView()
    {
        // Needs layoutParams already set with a concrete width, because every child position below
        // is derived from it.
        val ttlWidth = layoutParams.width

        btnAdd.measure(0,0)

        // Setting frame of button
        var x = ttlWidth - btnAdd.measuredWidth - (2 * MPUtility.kDefaultMediumPadding())
        // The row has medium padding on both sides, so the button's origin is the width minus the
        // button width minus two paddings; for example, width 400, button 80 and padding 16 give
        // 288.
        var mChildParams = MPUtility.getConstraintLayoutParam(x, 0, btnAdd.measuredWidth, btnAdd.measuredHeight)
        btnAdd.layoutParams = mChildParams

        // Setting frame and size of model label
        tvModel.measure(0, 0)
        // The model label gets the content width left after the button plus one more
        // medium-padding gap; with the numbers above, 400 - 32 - 80 - 16 = 272.
        x = ttlWidth - (2 * MPUtility.kDefaultMediumPadding())
        x -= btnAdd.measuredWidth
        x -= MPUtility.kDefaultMediumPadding()

        mChildParams = MPUtility.getConstraintLayoutParam(0, 0, x)
        tvModel.layoutParams = mChildParams

        // AT_MOST caps the measured width at that space so a long model name wraps instead of
        // running under the button, and the resulting height decides where the IP label goes.
        val mChildWidthSpec = MeasureSpec.makeMeasureSpec(x, MeasureSpec.AT_MOST)
        val mChildHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        tvModel.measure(mChildWidthSpec, mChildHeightSpec)

        // Setting frame of IP address label
        tvIpAddress.measure(0, 0)
        val y = tvModel.measuredHeight + MPUtility.kDefaultExtraSmallPadding()
        mChildParams = MPUtility.getConstraintLayoutParam(0, y, tvIpAddress.measuredWidth, tvIpAddress.measuredHeight)
        tvIpAddress.layoutParams = mChildParams
    }

    fun setDataForView(item: MPPrinterScanDM)
    {
        tvModel.text = item.model
        tvIpAddress.text = item.ipAddress
        this.item = item
    }
}
