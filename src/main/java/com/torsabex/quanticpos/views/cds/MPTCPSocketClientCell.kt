/*
 * Shows one TCP socket client as a bordered white card, with IP, local port and host port stacked
 * on the left and a connection status label at the top right. The labels are created with
 * placeholder text when the view is constructed. setLayoutParams positions them and needs this
 * view's layoutParams already set, because it reads their width. setDataForView fills the texts
 * and status colour from an MPTCPSocketClientCellDM and keeps that item in currentObject.
 */
package com.torsabex.quanticpos.views.cds

import android.content.Context

import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme

class MPTCPSocketClientCell(private val ctx: Context): MPBaseView(ctx) {

    /**
     * Holds the last item passed to setDataForView; it stays null until the first call.
     */
    var currentObject: MPTCPSocketClientCellDM? = null
    private val tvIpAddress = MaterialTextView(ctx)
    private val tvLocalPort = MaterialTextView(ctx)
    private val tvHostPort = MaterialTextView(ctx)
    private val btnConnected = MaterialTextView(ctx)
    private val vwSeperator = MPBaseView(ctx)

    init {

        designViews()
    }

    private fun designViews() {
        // These placeholder texts are replaced by setDataForView.
        tvIpAddress.text = "Port"
        tvIpAddress.setTextColor(MPTheme.getDarkColor())
        tvIpAddress.setCustomTextSize(R.dimen._6ssp)
        tvIpAddress.typeface = MPTheme.getRegularFont()
        addView(tvIpAddress)

        tvLocalPort.text = "Port"
        tvLocalPort.setTextColor(MPTheme.getDarkColor())
        tvLocalPort.setCustomTextSize(R.dimen._6ssp)
        tvLocalPort.typeface = MPTheme.getRegularFont()
        addView(tvLocalPort)

        tvHostPort.text = "Port"
        tvHostPort.setTextColor(MPTheme.getDarkColor())
        tvHostPort.setCustomTextSize(R.dimen._6ssp)
        tvHostPort.typeface = MPTheme.getRegularFont()
        addView(tvHostPort)

        btnConnected.text = "Disconnected"
        btnConnected.setTextColor(MPTheme.getRedColor())
        btnConnected.setCustomTextSize(R.dimen._6ssp)
        btnConnected.typeface = MPTheme.getMediumFont()
        addView(btnConnected)

        setPadding(0, 0, 0,MPUtility.kDefaultExtraSmallMediumPadding())
    }

    /**
     * Throws if layoutParams is null. The three left labels stack vertically: with a top padding
     * of 8, label heights of 20 and a gap of 4, they start at y 8, 32 and 56.
     */
    fun setLayoutParams() {
        val totalWidth = layoutParams.width
        val totalHeight = layoutParams.height
        var y = MPUtility.kDefaultExtraSmallMediumPadding()

        // measure(0, 0) passes UNSPECIFIED specs, so each label takes its natural text size. That
        // size becomes its fixed width and height.
        tvIpAddress.measure(0, 0)
        tvIpAddress.layoutParams = (MPUtility.getConstraintLayoutParam(MPUtility.kDefaultInternalSmallPadding(), y, tvIpAddress.measuredWidth, tvIpAddress.measuredHeight))
        y = y + tvIpAddress.measuredHeight + MPUtility.kDefaultExtraSmallPadding()

        tvLocalPort.measure(0, 0)
        tvLocalPort.layoutParams = (MPUtility.getConstraintLayoutParam(MPUtility.kDefaultInternalSmallPadding(), y, tvLocalPort.measuredWidth, tvLocalPort.measuredHeight))
        y = y + tvLocalPort.measuredHeight + MPUtility.kDefaultExtraSmallPadding()

        tvHostPort.measure(0, 0)
        tvHostPort.layoutParams = (MPUtility.getConstraintLayoutParam(MPUtility.kDefaultInternalSmallPadding(), y, tvHostPort.measuredWidth, tvHostPort.measuredHeight))

        btnConnected.measure(0, 0)
        // The status label is right-aligned: with totalWidth 300, a label width of 90 and padding
        // 8, x = 300 - 90 - 8 = 202.
        btnConnected.layoutParams = (MPUtility.getConstraintLayoutParam(totalWidth - btnConnected.measuredWidth - MPUtility.kDefaultExtraSmallMediumPadding(), MPUtility.kDefaultExtraSmallMediumPadding(), btnConnected.measuredWidth, btnConnected.measuredHeight))

        addBorderWithBg(MPTheme.getBorderGrayColor2(), MPTheme.getWhiteColor(), borderWidth = MPUtility.kDefaultBorderWidth())
    }

    /**
     * This does not re-measure the labels. Their sizes come from the text present when
     * setLayoutParams ran, so the call order decides whether the sizes fit the data.
     */
    fun setDataForView(item: MPTCPSocketClientCellDM) {
        currentObject = item

        tvHostPort.text = "Port ${item.hostPort}"
        tvLocalPort.text = "Local Port "+ item.localPort
        tvIpAddress.text = "IP ${item.clientIP}"
        // Picks a localized connected or disconnected text, in green or red.
        if(item.isConnected) {
            btnConnected.text = localizedString(R.string.connected)
            btnConnected.setTextColor(MPTheme.getColorMediumLightGreen())
        } else {
            btnConnected.text = localizedString(R.string.disconnected)
            btnConnected.setTextColor(MPTheme.getRedColor())
        }
    }

    /**
     * Plain data holder for one cell. Strings default to empty, ports to 0 and the state to
     * disconnected.
     */
    class MPTCPSocketClientCellDM {

        var myIP: String = ""
        var hostIP: String = ""
        var localPort: Int = 0
        var hostPort: Int = 0
        var name: String = ""
        var clientIP: String = ""
        var isConnected: Boolean = false
        /**
         * Alias for isConnected. The setter is renamed for the JVM because its default name,
         * setConnected, would clash with the setter generated for isConnected.
         */
        var connected: Boolean
            get() = isConnected
            @JvmName("setConnectedValue") set(value) { isConnected = value }

    }
}
