/*
 * Builds one row of a third-party delivery list with two labels on the left and two bordered,
 * tappable boxes on the right, placing every child by computed offsets instead of by layout rules.
 * The constructor creates and styles the children through designViews. setData fills the labels
 * and binds both boxes to the listener. setLayoutParams must run once this view has layoutParams
 * with real pixel sizes, because it reads them to place each child.
 */
package com.torsabex.quanticpos.views.delivery

import android.content.Context
import android.graphics.Paint
import android.view.Gravity
import android.widget.TextView

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.utils.MPTheme

/**
 * The listener gets the same pair that was passed to setData whenever a box is tapped.
 */
class MPThirdPartyDeliveryItemView(val ctx: Context, val listener: ThirdPartyListener) : MPBaseView(ctx) {

    // region views
    private lateinit var tvOrderNo: TextView
    private lateinit var tvCustomer: TextView
    private lateinit var vDetailsLay: MPBaseView
    private lateinit var ivDetailsIcon: TextView
    private lateinit var tvDetails: TextView
    private lateinit var vTrackLay: MPBaseView
    private lateinit var ivTrackIcon: TextView
    private lateinit var tvTrack: TextView
    // endregion

    init {
        // Runs during construction so every lateinit field is set before setData or
        // setLayoutParams can read it; a later call would create and add a second set of children.
        designViews()
    }

    fun designViews(){

        tvOrderNo = TextView(ctx)
        tvCustomer = TextView(ctx)
        vDetailsLay = MPBaseView(ctx)
        ivDetailsIcon = TextView(ctx)
        tvDetails = TextView(ctx)
        vTrackLay = MPBaseView(ctx)
        ivTrackIcon = TextView(ctx)
        tvTrack = TextView(ctx)


        tvOrderNo.apply {
            setCustomTextSize(R.dimen._7ssp)
            typeface = MPTheme.mediumFont
            // In the launcher flavour the text uses the dark colour, otherwise the primary colour;
            // the details caption and tvCustomer follow the same rule.
            setTextColor( if(MPUtility.isPOSLauncherFlavor()) MPTheme.darkColor else MPTheme.primaryColor)
            gravity = Gravity.CENTER_VERTICAL
            setPadding(MPUtility.kDefaultExtraSmallPadding(),0,0,0)
        }
        tvCustomer.apply {
            setCustomTextSize(R.dimen._7ssp)
            typeface = MPTheme.mediumFont
            setTextColor( if(MPUtility.isPOSLauncherFlavor()) MPTheme.darkColor else MPTheme.primaryColor)
            gravity = Gravity.CENTER_VERTICAL
            setPadding(MPUtility.kDefaultExtraSmallPadding(),0,0,0)
        }
        tvDetails.apply {
            text = "Details"
            setCustomTextSize(R.dimen._6ssp)
            typeface = MPTheme.mediumFont
            setTextColor( if(MPUtility.isPOSLauncherFlavor()) MPTheme.darkColor else MPTheme.highlightColor)
            // OR-ing the flag adds the underline while keeping the flags the TextView already had.
            setPaintFlags(paintFlags or Paint.UNDERLINE_TEXT_FLAG)
        }
        ivDetailsIcon.apply {
            // The caption is a glyph from a string resource, drawn with the icon typeface set
            // below.
            text = localizedString(R.string.icon_add_notes)
            setCustomTextSize(R.dimen._7ssp)
            typeface = MPTheme.fontIcon
            setTextColor(MPTheme.highlightColor)
        }
        tvTrack.apply {
            text = "Track"
            setCustomTextSize(R.dimen._6ssp)
            typeface = MPTheme.mediumFont
            setTextColor(MPTheme.highlightColor)
            setPaintFlags(paintFlags or Paint.UNDERLINE_TEXT_FLAG)
        }
        ivTrackIcon.apply {
            text = localizedString(R.string.icon_location)
            setCustomTextSize(R.dimen._7ssp)
            typeface = MPTheme.fontIcon
            setTextColor(MPTheme.highlightColor)
        }


        // region utility to change Background of ViewGroup Style
        val bc = MPTheme.lightGrayColor
        // Integer division truncates, so if _1sdp resolves to 3px the stroke is 1px on each side.
        val stroke = customSizeDimens(R.dimen._1sdp).toInt()/2
        // Both boxes get the same colour, four equal strokes and the same _2sdp value.
        vDetailsLay.addBorderWithBg(bc, bc, stroke,stroke,stroke,stroke,customSizeDimens(R.dimen._2sdp))
        vTrackLay.addBorderWithBg(bc, bc,stroke,stroke,stroke,stroke,customSizeDimens(R.dimen._2sdp))
        // endregion

        vDetailsLay.apply {
            addView(tvDetails)
            addView(ivDetailsIcon)
        }
        vTrackLay.apply {
            addView(tvTrack)
            addView(ivTrackIcon)
        }

        // This horizontal padding equals the pad that setLayoutParams subtracts twice from the
        // width.
        this.setPadding(MPUtility.kDefaultMediumPadding(), 0,MPUtility.kDefaultMediumPadding(), 0)
        addView(tvOrderNo)
        addView(tvCustomer)
        addView(vDetailsLay)
        addView(vTrackLay)

    }

    fun setData( data : Pair<CBOrder, MPThirdPartyDeliveryView.MPTPDDemoModel>) {
        // Only the second element fills the labels; the CBOrder only travels on to the listener.
        tvOrderNo.text = "Order# ${data.second.orderNumber}"
        tvCustomer.text = "Delivery# ${data.second.deliveryId}"

        // Each call replaces both click handlers, so a reused row reports the latest pair.
        vTrackLay.setOnClickListener {
            listener.onTrackClick(data)
        }
        vDetailsLay.setOnClickListener {
            listener.onDetailsClick(data)
        }
    }

    fun setLayoutParams(){

        // Width and height must be concrete pixels, since they feed the arithmetic below directly.
        val suggestedWidth = this.layoutParams.width
        val suggestedHeight = this.layoutParams.height
        val pad = MPUtility.kDefaultMediumPadding()
        val verticalPad = MPUtility.kDefaultExtraSmallMediumPadding()

        // For example, a width of 600 and a pad of 20 give 560.
        val startAvailibleSpace = suggestedWidth - 2*pad
        // region identify track flag width

        val trackFlagWidth = customSizeDimens(R.dimen._60sdp).toInt()

        val arrowSize = customSizeDimens(R.dimen._5sdp).toInt()

        // endregion
        
        var currentLeft = 0
        var height = suggestedHeight


        // region identify orderNo value width
        tvOrderNo.measure(0,0)
        // measure(0,0) passes an UNSPECIFIED spec, so measuredWidth and measuredHeight are the
        // text's natural size.
        tvOrderNo.setLayoutParams(
            MPUtility.getConstraintLayoutParam(currentLeft,
                    MPUtility.centerOrigin(height, tvOrderNo.measuredHeight)
            ))

        // tvCustomer starts after the order label plus a _10sdp gap.
        currentLeft += tvOrderNo.measuredWidth + customSizeDimens(R.dimen._10sdp).toInt()
        // endregion

        // region customer Name width
        tvCustomer.measure(0,0)
        tvCustomer.setLayoutParams(
                MPUtility.getConstraintLayoutParam(currentLeft,
                        MPUtility.centerOrigin(height, tvCustomer.measuredHeight)
                ))

        // endregion

        // region flag width
        currentLeft = startAvailibleSpace - trackFlagWidth
        // Both boxes use this reduced height, and their top comes from centerOrigin of the row
        // height and the box height.
        height = suggestedHeight- verticalPad

        vTrackLay.measure(0,0)
        // With 560 free space and a 120 box, the track box starts at 440.
        vTrackLay.setLayoutParams(
                MPUtility.getConstraintLayoutParam(currentLeft,
                        MPUtility.centerOrigin(suggestedHeight,height),
                        trackFlagWidth,
                        height
                )
        )

        // Children of a box are placed relative to that box, so left restarts at arrowSize.
        currentLeft = arrowSize
        ivTrackIcon.measure(0,0)
        ivTrackIcon.setLayoutParams(MPUtility.getConstraintLayoutParam(currentLeft,
            MPUtility.centerOrigin(height, ivTrackIcon.measuredHeight)))

        tvTrack.measure(0,0)
        // The caption's left comes from the box width and caption width alone, so it is placed
        // without regard to the icon.
        currentLeft = MPUtility.centerOrigin( trackFlagWidth, tvTrack.measuredWidth)
        tvTrack.setLayoutParams(MPUtility.getConstraintLayoutParam(currentLeft,
                MPUtility.centerOrigin(height, tvTrack.measuredHeight)))
        // endregion

        // region details flag width
        currentLeft = startAvailibleSpace- (trackFlagWidth*2 + pad)

        // With the same numbers the details box starts at 560 - (240 + 20) = 300, one box and one
        // pad left of the track box.
        vDetailsLay.measure(0,0)
        vDetailsLay.setLayoutParams(
                MPUtility.getConstraintLayoutParam(currentLeft,
                        MPUtility.centerOrigin(suggestedHeight,height)
                        ,trackFlagWidth,
                        height
                )
        )

         currentLeft = arrowSize
        ivDetailsIcon.measure(0,0)
        ivDetailsIcon.setLayoutParams(MPUtility.getConstraintLayoutParam(currentLeft,
            MPUtility.centerOrigin(height, ivDetailsIcon.measuredHeight)))

        tvDetails.measure(0,0)
        // Positioned the same way as the track caption inside its own box.
        currentLeft = MPUtility.centerOrigin( trackFlagWidth, tvDetails.measuredWidth)
        tvDetails.setLayoutParams(MPUtility.getConstraintLayoutParam(currentLeft,
                MPUtility.centerOrigin(height, tvDetails.measuredHeight)))
        // endregion



    }
}
