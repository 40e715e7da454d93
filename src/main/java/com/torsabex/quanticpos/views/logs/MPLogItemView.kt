/*
 * A row in a log list that shows one entry's file name and a delete icon, and passes that entry to
 * a callback when the icon is tapped. Construction adds both text views and styles them.
 * setDataForView stores the entry and then lays the views out from the row's layoutParams width,
 * so that width must be set before data is bound.
 */
package com.torsabex.quanticpos.views.logs

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPLogType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.utils.MPTheme
import java.lang.ref.WeakReference

class MPLogItemView(private val ctx: Context, private val listener: (MPCBSyncLogDM) -> Unit) : MPBaseView(ctx) {
    private val tvTitle = AppCompatTextView(ctx)
    private val tvDelete = AppCompatTextView(ctx)
    private var currentObject: MPCBSyncLogDM? = null
    private val listenerRef: WeakReference<(MPCBSyncLogDM) -> Unit> =
        WeakReference(listener)


    init {
        initializeAllView()

    }

    //MARK: - Initialize Activity view
    private fun initializeAllView() {
        addView(tvTitle)
        addView(tvDelete)
        designActivityView()
    }

    //MARK: - Design Activity Design
    fun designActivityView() {
        tvTitle.setCustomTextSize(R.dimen._8ssp)
        tvTitle.setTextColor(MPTheme.darkColor)
        tvTitle.typeface = MPTheme.regularFont
        tvTitle.gravity = Gravity.CENTER_VERTICAL
        tvTitle.setPadding(
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding()
        )

        tvDelete.setCustomTextSize(R.dimen._10ssp)
        tvDelete.setTextColor(MPTheme.darkColor)
        tvDelete.typeface = MPTheme.fontIcon
        tvDelete.text = localizedString(R.string.icon_delete)
        tvDelete.setOnClickListener {
            // Taps before setDataForView do nothing, because currentObject is still null until an
            // entry is bound.
            currentObject?.let {
                listenerRef.get()?.invoke(it)
            }
        }
        this.addBorderWithBg(
            MPTheme.borderGrayColor2,
            MPTheme.whiteColor,
            borderWidth = MPUtility.kDefaultBorderWidth()
        )

    }

    //MARK: - Set Frame of Activity view
    fun setFrameOfActivityView() {
        // This expects layoutParams to be set already with a pixel width; a null layoutParams
        // throws here.
        val width = this.layoutParams.width

        tvTitle.measure(0, 0)
        tvTitle.layoutParams =
            MPUtility.getConstraintLayoutParam(0, 0, width)
        // The title is measured again with the row width as an upper bound, so its measured height
        // reflects the wrapped text before the delete icon is placed against it.
        tvTitle.measure(
            View.MeasureSpec.makeMeasureSpec(
                width,
                View.MeasureSpec.AT_MOST
            ), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )

        tvDelete.measure(0, 0)
        // Right-aligns the icon at x = width minus icon width minus medium padding; for example, a
        // width of 400, an icon of 30 and padding of 10 give x = 360.
        tvDelete.layoutParams =
            MPUtility.getConstraintLayoutParam(
                width - tvDelete.measuredWidth - MPUtility.kDefaultInternalMediumPadding(),
                MPUtility.centerOriginByViewV(tvTitle, tvDelete),
                tvDelete.measuredHeight
            )

    }

    //MARK: - Set Data For View
    fun setDataForView(item: MPCBSyncLogDM) {
        tvTitle.text = item.fileName
        this.currentObject = item
        setFrameOfActivityView()
    }

    /**
     * Holds the data for one log entry; of its fields, this view reads only fileName.
     */
    class MPCBSyncLogDM {
        var fileName = ""
        var filePath = ""
        var logType:MPLogType = MPLogType.NONE
        var dateCreated:Long = 0L

    }
}
