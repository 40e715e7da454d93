/*
 * Builds one printer row: a printer image, the name, a wifi glyph and a radio glyph, each placed
 * at absolute constraint coordinates worked out from the phone width. The constructor creates and
 * styles the children. The owner must give the view layoutParams with a height before calling
 * setFrameOfActivityView, and getRequiredHeight can supply that height. setDataForView fills the
 * row. Unless the item already records a true online check, it pings the printer's IP on an IO
 * coroutine and posts the result to the main thread. The ping job is shared with cancelJob and
 * onDetachedFromWindow, so rebinding or detaching cancels the earlier job.
 */
package com.torsabex.quanticpos.views.printer

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.MPPrinterListener
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.getPhoneWidth
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.datamodels.MPPrinterDM
import com.torsabex.quanticpos.utils.MPTheme
import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MPPrinterItemView(val ctx: Context, val listener: MPPrinterListener) : MPBaseView(ctx) {

    private var item: MPPrinterDM.MPPrinterItemDM? = null

    private lateinit var ivLeftIcon: AppCompatImageView
    private lateinit var tvName: MaterialTextView
    /**
     * Its colour reports the ping result: green when online, red when offline or not yet known.
     */
    internal lateinit var ivWifiIcon: MaterialTextView
    private lateinit var ivStatusIcon: MaterialTextView
    /**
     * The ping currently running, if any. There is at most one per view, because setDataForView
     * cancels the old job before launching a new one.
     */
    private var job : Job? = null

    init {
        initializeAllView()
    }

    /**
     * All four lateinit children must be assigned before designActivityView runs, because it
     * styles each of them.
     */
    private fun initializeAllView() {

        ivLeftIcon = AppCompatImageView(ctx)
        addView(ivLeftIcon)
        tvName = MaterialTextView(ctx)
        addView(tvName)
        ivWifiIcon = MaterialTextView(ctx)
        addView(ivWifiIcon)
        ivStatusIcon = MaterialTextView(ctx)
        addView(ivStatusIcon)
        designActivityView()
    }

    fun designActivityView() {

        tvName.setCustomTextSize(R.dimen._7ssp)
        tvName.typeface = MPTheme.regularFont
        tvName.setTextColor(MPTheme.darkColor)

        ivWifiIcon.setCustomTextSize(R.dimen._13ssp)
        ivWifiIcon.typeface = MPTheme.fontIcon
        ivWifiIcon.setTextColor(MPTheme.redColor)
        ivWifiIcon.text = localizedString(R.string.icon_wifi)

        ivStatusIcon.setCustomTextSize(R.dimen._12ssp)
        ivStatusIcon.typeface = MPTheme.fontIcon
        ivStatusIcon.setTextColor(MPTheme.redColor)
        ivStatusIcon.text = localizedString(R.string.icon_radio_unchecked)

        setBackgroundColor(MPTheme.whiteColor)

        setPadding(MPUtility.kDefaultMediumPadding(), 0, MPUtility.kDefaultMediumPadding(), 0)

        addBorderWithBg(
            MPTheme.borderGrayColor,
            MPTheme.whiteColor,
            0,
            0,
            0,
            MPUtility.kDefaultBorderWidth()
        )

    }

    /**
     * Lays the row out from the right edge leftward: the status glyph first, the wifi glyph to its
     * left, then the name in the space between the logo and the wifi glyph. It reads
     * layoutParams.height, so layoutParams must already be set.
     */
    fun setFrameOfActivityView() {

        val pw = getPhoneWidth()
        val h = layoutParams.height

        val printerLogoSize = getPrinterLogoSize()

        ivLeftIcon.measure(0,0)
        ivLeftIcon.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            MPUtility.kDefaultInternalSmallPadding(),
            printerLogoSize,
            printerLogoSize
        )

        ivStatusIcon.measure(0,0)
        // Example: pw 1080, status width 60, medium padding 20 gives 1080 - 60 - 40 = 980.
        val xPos = pw - ivStatusIcon.measuredWidth - MPUtility.kDefaultMediumPadding() * 2
        ivStatusIcon.layoutParams = MPUtility.getConstraintLayoutParam(
            xPos,
            MPUtility.centerOrigin(h, ivStatusIcon.measuredHeight),
            ivStatusIcon.measuredWidth,
            ivStatusIcon.measuredHeight
        )

        ivWifiIcon.measure(0,0)
        // Continuing the example with a wifi width of 50: 980 - 50 - 20 = 910.
        val xPosWifi = xPos - ivWifiIcon.measuredWidth - MPUtility.kDefaultMediumPadding()
        ivWifiIcon.layoutParams = MPUtility.getConstraintLayoutParam(
            xPosWifi,
            MPUtility.centerOrigin(h, ivWifiIcon.measuredHeight),
            ivWifiIcon.measuredWidth,
            ivWifiIcon.measuredHeight
        )

        tvName.measure(0, 0)

        // The two padding terms cancel, so this is xPosWifi - printerLogoSize. With a logo of 75
        // that is 910 - 75 = 835.
        val widthName = (pw - printerLogoSize) + MPUtility.kDefaultMediumPadding() - MPUtility.kDefaultMediumPadding() - (pw - xPosWifi)
        // AT_MOST lets a long name wrap within widthName. The measured height from this pass is
        // what centers the name vertically.
        tvName.measure(
            View.MeasureSpec.makeMeasureSpec(
                widthName,
                View.MeasureSpec.AT_MOST
            ),
            View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            )
        )
        tvName.layoutParams =
            MPUtility.getConstraintLayoutParam(printerLogoSize + MPUtility.kDefaultMediumPadding(),
                MPUtility.centerOrigin(h, tvName.measuredHeight),
                widthName,
                tvName.measuredHeight
            )

    }

    private fun getPrinterLogoSize() = customSizeDimens(R.dimen._25sdp).toInt()

    fun setDataForView(item: MPPrinterDM.MPPrinterItemDM?) {
        tvName.text = item?.name
        ivLeftIcon.setImageResource(R.drawable.printer)

        this.item = item

        var labelID = ""
        // The label ID falls back to an empty string when there is no terminal object or no label
        // peripheral.
        if(!MPTerminalManager.terminalObject?.labelPeripheralID.isNullOrEmpty()) {
            labelID = MPTerminalManager.terminalObject?.labelPeripheralID?:""
        }

        // The label printer wins: it gets a blue check. Otherwise a matching receipt printer gets
        // a green check, and every other printer gets a gray unchecked radio.
        if(labelID == item?.peripheralID) {
            ivStatusIcon.setTextColor(MPTheme.POSBlue)
            ivStatusIcon.text = localizedString(R.string.icon_radio_checked)
        } else  {
            if(!MPTerminalManager.terminalObject?.receiptPeripheralID.isNullOrEmpty() && MPTerminalManager.terminalObject?.receiptPeripheralID == item?.peripheralID) {
                ivStatusIcon.text = localizedString(R.string.icon_radio_checked)
                ivStatusIcon.setTextColor(MPTheme.themeGreenColor)
            } else  {
                ivStatusIcon.text = localizedString(R.string.icon_radio_unchecked)
                ivStatusIcon.setTextColor(MPTheme.lightGrayColor)
            }
        }



        // The ping callback stores its result in isOnlineChecked. A true result is therefore
        // cached, while a false result leads to another ping the next time the item is bound.
        if (item?.isOnlineChecked != true) {
            cancelJob()
            // Ping the printer in the background and color the wifi icon on the main thread.
            job = CoroutineScope(Dispatchers.IO).launch {
                val isOnline = MPPrinterManager.pingPrinterUsingIP(item?.ip)
                // The view colour and the item flag are changed only on the main looper, after the
                // IO ping returns.
                Handler(Looper.getMainLooper()).post {
                    item?.isOnlineChecked = isOnline

                    if (isOnline) {
                        ivWifiIcon.setTextColor(MPTheme.colorMediumLightGreen)
                    } else {
                        ivWifiIcon.setTextColor(MPTheme.redColor)
                    }

                }
            }
        } else {
            ivWifiIcon.setTextColor(MPTheme.colorMediumLightGreen)
        }

    }

    /**
     * Clearing job after cancelling means a later call has nothing left to cancel.
     */
    private fun cancelJob() {
        try {
            job?.cancel()
            job = null
        } catch (e: CancellationException) {

        }
    }

    /**
     * The height is the taller of the name and the logo, plus the small padding above and below.
     * For example, name 30, logo 75 and padding 8 give 75 + 16 = 91. This matches the logo being
     * placed at a y of one small padding.
     */
    fun getRequiredHeight(): Int {
        tvName.measure(0, 0)
        return max(tvName.measuredHeight, getPrinterLogoSize()) + (MPUtility.kDefaultInternalSmallPadding() * 2)
    }

    /**
     * Cancels any pending ping once the row leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelJob()
    }


}
