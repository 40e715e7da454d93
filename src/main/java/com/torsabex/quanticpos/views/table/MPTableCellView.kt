/*
 * Draws one table tile of a dining-floor layout as a FrameLayout that stacks an icon-font table
 * shape under badges for elapsed time, the table label, the server name with guest count, a
 * reservation marker and an unsent-kitchen marker. Callers set the reservation first;
 * setDataForView then fills texts, visibilities, the shape color and the shape font size from a
 * CBTableLayout. setFrameOfActivityView positions every child from the view's own layout params,
 * using sizes and visibilities from that first pass, and refreshTableItem runs the two in that
 * order. A Couchbase live query on the layout document repeats the same steps whenever a version
 * no older than the shown one arrives. Taps, long presses, reservation taps, layout changes and
 * deletions are reported through a weakly held TableListener.
 */
package com.torsabex.quanticpos.views.table

import android.content.Context
import android.graphics.Paint
import android.util.TypedValue
import android.view.Gravity
import com.couchbase.lite.DataSource
import com.couchbase.lite.Expression
import com.couchbase.lite.ListenerToken
import com.couchbase.lite.Query
import com.couchbase.lite.QueryBuilder
import com.couchbase.lite.SelectResult
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.commonui.MPBaseFrameLayoutView
import com.torsabex.quanticpos.commonui.StrokedTextView
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.fromPixelToSp
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.htmlDecoded
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCircleView
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPServiceAreaManager
import com.torsabex.quanticpos.managers.MPTableManager
import com.torsabex.quanticpos.managers.MPTableManager.MPTableLayoutState
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.cbmodels.CBReservation
import com.torsabex.quanticpos.model.cbmodels.CBTableLayout
import com.torsabex.quanticpos.utils.MPTheme

import java.lang.ref.WeakReference
import java.util.HashMap

class MPTableCellView(private val ctx: Context) : MPBaseFrameLayoutView(ctx) {

    /**
     * Backing flag for forceTipToCloseOrder; nothing else in this class reads it.
     */
    private var isForceTipEnabled: Boolean = false
    private lateinit var tvTimeElapsed: MaterialTextView
    private lateinit var tvTableNo: MaterialTextView
    private lateinit var tvEmpName: MaterialTextView
    private lateinit var ivLogo: MaterialTextView
    private lateinit var lblReserved: MaterialTextView
    private lateinit var lblEnabledKitchen: MaterialTextView
    private lateinit var ivTableShape: StrokedTextView
    /**
     * The layout last passed to setDataForView. Click handlers, kitchenConfStatus,
     * requiredHeight/requiredWidth and the live-query staleness check all read it.
     */
    var currentItem: CBTableLayout? = null  //layout
    var reservationObject: CBReservation? = null
        /**
         * Renames the generated setter on the JVM, because its default name would clash with the
         * explicit setReservationObject(CBReservation?) method below.
         */
        @JvmName("setReservationObjectValue") set
    /**
     * Held weakly so the tile, and the live-query callback that reaches the listener through it,
     * never keep the owning screen alive.
     */
    var listener: WeakReference<TableListener>? = null

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        tvTimeElapsed = MaterialTextView(ctx)
        tvTableNo = MaterialTextView(ctx)
        tvEmpName = MaterialTextView(ctx)
        ivLogo = MaterialTextView(ctx)
        lblReserved = MaterialTextView(ctx)
        lblEnabledKitchen = MaterialTextView(ctx)
        ivTableShape = StrokedTextView(ctx)

        // FrameLayout draws children in the order they are added, so the shape goes first and
        // every badge is drawn on top of it.
        addView(ivTableShape)
        addView(tvTimeElapsed)
        addView(tvTableNo)
        addView(tvEmpName)
        addView(ivLogo)
        addView(lblReserved)
        addView(lblEnabledKitchen)
        designActivityView()
    }

    fun designActivityView() {
        // The table-number color comes from configuration. Its default depends on the app flavor,
        // and the same color is applied to the employee-name text.
        val tableNoColor: String = MPConfigurationManager.getConfigurationStringValueForKey(
            "tableNumberTextColor",
            if (MPUtility.isJustkbPOSFlavor()) "FFFFFF" else "000000"
        )
        val tableColor = MPTheme.getParsedColor(tableNoColor)

        tvTimeElapsed.setCustomTextSize(R.dimen._5ssp)
        tvTimeElapsed.typeface = MPTheme.semiBoldFont
        tvTimeElapsed.setTextColor(MPTheme.primaryColor)
        tvTimeElapsed.addCornerRadius(
            MPTheme.whiteColor,
            customSizeDimens(R.dimen._1sdp)
        )
        tvTimeElapsed.setPadding(
            MPUtility.kDefaultExtraSmallPadding().toInt(),
            MPUtility.kDefaultExtraSmallPadding().toInt(),
            MPUtility.kDefaultExtraSmallPadding().toInt(),
            MPUtility.kDefaultExtraSmallPadding().toInt()
        )
        tvTableNo.typeface = MPTheme.regularFont
        tvTableNo.setTextColor(tableColor)
        tvTableNo.setCustomTextSize(R.dimen._8ssp)

        tvEmpName.typeface = MPTheme.regularFont
        tvEmpName.setTextColor(tableColor)
        tvEmpName.setCustomTextSize(R.dimen._5ssp)
        tvEmpName.gravity = Gravity.CENTER

        ivLogo.typeface = MPTheme.fontIcon
        ivLogo.setTextColor(MPTheme.goldColor)
        ivLogo.setCustomTextSize(R.dimen._14ssp)
        ivLogo.setPadding(
            customSizeDimens(R.dimen._2sdp).toInt(),
            customSizeDimens(R.dimen._2sdp).toInt(),
            customSizeDimens(R.dimen._2sdp).toInt(),
            customSizeDimens(R.dimen._2sdp).toInt()
        )

        lblReserved.typeface = MPTheme.fontIcon
        lblReserved.setTextColor(MPTheme.kitchenColor)
        lblReserved.setCustomTextSize(R.dimen._11ssp)
        lblReserved.text = localizedString(R.string.icon_reserved)
        lblReserved.setPadding(
            MPUtility.kDefaultExtraSmallPadding().toInt(),
            MPUtility.kDefaultExtraSmallPadding().toInt(),
            MPUtility.kDefaultExtraSmallPadding().toInt(),
            MPUtility.kDefaultExtraSmallPadding().toInt()
        )
        lblReserved.gravity = Gravity.CENTER
        lblReserved.setCircleView(MPTheme.reservationBGColor)
        // The tap is forwarded only while a reservation is attached, so a badge left visible after
        // the reservation is cleared does nothing.
        lblReserved.setClickWithDebounce {
            if (reservationObject != null)
                listener?.get()?.clickDelegateToReservationClick(currentItem, reservationObject)
        }
        // Both status badges start hidden; setDataForView decides their visibility for each
        // layout.
        lblReserved.hide()

        lblEnabledKitchen.typeface = MPTheme.fontIcon
        lblEnabledKitchen.setTextColor(MPTheme.kitchenColor)
        lblEnabledKitchen.setCustomTextSize(R.dimen._9ssp)
        lblEnabledKitchen.text = localizedString(R.string.icon_error)
        lblEnabledKitchen.setPadding(
            MPUtility.kDefaultExtraSmallPadding().toInt(),
            MPUtility.kDefaultExtraSmallPadding().toInt(),
            MPUtility.kDefaultExtraSmallPadding().toInt(),
            MPUtility.kDefaultExtraSmallPadding().toInt()
        )
        lblEnabledKitchen.gravity = Gravity.CENTER
        lblEnabledKitchen.setCircleView(MPTheme.tabBGColor)
        lblEnabledKitchen.hide()

        ivTableShape.typeface = MPTheme.fontIcon
        ivTableShape.setStrokeColor(MPTheme.whiteColor)
        ivTableShape.setStrokeWidth(customSizeDimens(R.dimen._2sdp))
        ivTableShape.gravity = Gravity.CENTER
        ivTableShape.setIncludeFontPadding(false)
    }

    /**
     * Reads layoutParams.width and height, so layout params must be assigned before the first
     * call. Visibilities and ivLogo's measured size come from setDataForView, so that method must
     * run first.
     */
    fun setFrameOfActivityView() {
        val width = layoutParams.width
        val height = layoutParams.height

        // measure(0, 0) passes UNSPECIFIED for both axes, which yields the badge's natural text
        // size.
        tvTimeElapsed.measure(0, 0)
        val centerOrigin = MPUtility.centerOrigin(width, tvTimeElapsed.measuredWidth)
        tvTimeElapsed.layoutParams = MPUtility.getFrameLayoutParam(
            centerOrigin, 0,                      // y = 0 (top)
            tvTimeElapsed.measuredWidth, tvTimeElapsed.measuredHeight
        )

        // AT_MOST with the cell width caps the label so a long name cannot measure wider than the
        // tile.
        tvTableNo.measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )

        // Calculate position based on visibility of employee name view
        val yPos = if (tvEmpName.visibility == VISIBLE) {
            (height / 2) - tvTableNo.measuredHeight
        } else {
            // Without a server name, the label is centered vertically. With one, the label's
            // bottom edge sits at the middle, for example height 100 and label height 20 gives y =
            // 30.
            val center = MPUtility.centerOrigin(height, tvTableNo.measuredHeight)
            center
        }

        tvTableNo.layoutParams = MPUtility.getFrameLayoutParam(
            MPUtility.centerOrigin(width, tvTableNo.measuredWidth),
            yPos,
            width
        )

        // Handle employee name view positioning
        if (tvEmpName.visibility == VISIBLE) {
            tvEmpName.measure(0, 0)
            // The server name starts exactly where the label ends, at half the height, and spans
            // the full width so its centered gravity centers the text.
            val yPos = (height / 2)
            tvEmpName.layoutParams = MPUtility.getFrameLayoutParam(
                0,
                yPos,
                width,
                tvEmpName.measuredHeight
            )
        } else {
            // The reservation badge is positioned only when no server name is shown. Otherwise its
            // layout params keep whatever they held before.
            if (lblReserved.visibility == VISIBLE) {
                lblReserved.measure(0, 0)
                // The badge becomes a square of the larger side so setCircleView draws a circle,
                // for example 18×22 becomes 22×22.
                val size = lblReserved.measuredWidth.coerceAtLeast(lblReserved.measuredHeight)
                lblReserved.layoutParams = MPUtility.getFrameLayoutParam(
                    MPUtility.centerOrigin(width, size),
                    0,
                    size,
                    size
                )
            }
        }

        // The logo is right-aligned less medium padding. It uses the measurement taken in
        // setDataForView, because it is not re-measured here.
        val xPosivLogo = width - ivLogo.measuredWidth - MPUtility.kDefaultMediumPadding()
        val yPosivLogo = MPUtility.kDefaultInternalSmallPadding()
        ivLogo.layoutParams = MPUtility.getFrameLayoutParam(
            xPosivLogo,
            yPosivLogo,
            ivLogo.measuredWidth,
            ivLogo.measuredHeight
        )

        // Table shape positioning
        ivTableShape.measure(0, 0)
        // The shape's measured size follows the text size set in setDataForView, which is already
        // reduced for "e962". The shape is then centered on both axes.
        if (currentItem?.fontIcon == "e962") {
            val table_width = ivTableShape.measuredWidth
            val table_height = ivTableShape.measuredHeight
            ivTableShape.layoutParams = MPUtility.getFrameLayoutParam(
                MPUtility.centerOrigin(width, table_width),
                MPUtility.centerOrigin(height, table_height),
                table_width,
                table_height
            )
        } else {
            // Calculate size and position
            val table_width = ivTableShape.measuredWidth
            val table_height = ivTableShape.measuredHeight

            ivTableShape.layoutParams = MPUtility.getFrameLayoutParam(
                MPUtility.centerOrigin(width, table_width),
                MPUtility.centerOrigin(height, table_height),
                table_width,
                table_height
            )
        }

        // Kitchen status label positioning
        if (lblEnabledKitchen.visibility == VISIBLE) {
            lblEnabledKitchen.measure(0, 0)
            // Square of the larger side, centered horizontally and flush with the bottom, for
            // example height 100 and size 24 gives y = 76.
            val size = lblEnabledKitchen.measuredHeight.coerceAtLeast(lblEnabledKitchen.measuredWidth)
            lblEnabledKitchen.layoutParams = MPUtility.getFrameLayoutParam(
                MPUtility.centerOrigin(width, size),
                height - size,
                size,
                size
            )
        }

        // Set click listeners
        setOnClickListener {
            // Listeners are reassigned on every layout pass, replacing the previous ones.
            listener?.get()?.onTableClick(this)
        }
        setOnLongClickListener {
            // Passes an empty layout ID when no item is bound. Returning true consumes the long
            // press so no tap follows it.
            listener?.get()?.let { listener ->
                listener.onTableLongClick(currentItem?.layoutID ?: "", this)
            }
            true
        }
    }

    fun setDataForView(item: CBTableLayout) {
        // Reads reservationObject, so setReservationObject must be called before this method for
        // the badge to reflect it.
        currentItem = item
        lblReserved.visibility = if (reservationObject != null) VISIBLE else GONE
        lblEnabledKitchen.visibility = if (kitchenConfStatus()) VISIBLE else GONE

        // Set elapsed time if table is not free
        val time =
            if (item.tableState != MPTableLayoutState.FREE.rawValue)
                // A missing reservedAt is treated as 0.0. FREE tables produce an empty string,
                // which hides the badge below.
                MPTableManager.calculateElapsedTime(item.reservedAt ?: 0.0) else ""

        if (time.isNotEmpty()) {
            tvTimeElapsed.text = time
            tvTimeElapsed.show()
        } else {
            tvTimeElapsed.hide()
        }

        val displayName =
            item.tableLabel.ifEmpty {
                // Falls back to the formatted table number only when tableLabel is empty.
                formatName(item.tableNum)
            }
        tvTableNo.text = displayName

        // Shown only when the server list on dining is off (flag 0) and the table has an employee,
        // as "<name prefix> (<guestCount>)".
        if (MPCommonFunctions.enableServerListOnDining == 0 && item.empName.isNotEmpty()) {
            tvEmpName.text =
                "${formatName(MPUtility.getFirstAndLastNamePrefix(item.empName))} (${item.guestCount})"
            tvEmpName.show()
        } else {
            tvEmpName.hide()
        }


        // The logo stays hidden but still gets its glyph and background. Measuring it gives a
        // corner radius of half its height, so a 40-pixel-tall logo gets radius 20 and rounded
        // ends.
        ivLogo.hide()
        ivLogo.text =
            if (item.tableState == MPTableLayoutState.ATTENTION.rawValue) ctx.getString(R.string.icon_charging)
            else ctx.getString(R.string.icon_error)
        ivLogo.measure(0, 0)
        ivLogo.addCornerRadius(MPTheme.serviceAreaColor, (ivLogo.measuredHeight / 2).toFloat())

        // Set table shape color based on state
        val tableShapeColor = when (item.tableState) {
            MPTableLayoutState.FREE.rawValue -> MPTheme.getParsedColor(item.colorFree)
            MPTableLayoutState.BUSY.rawValue -> MPTheme.getParsedColor(item.colorBusy)
            MPTableLayoutState.TRANSACTION_MODE.rawValue -> MPTheme.getParsedColor(item.colorTransactionMode)
            MPTableLayoutState.ATTENTION.rawValue -> MPTheme.getParsedColor(item.colorAttention)
            MPTableLayoutState.PRINT.rawValue -> MPTheme.getParsedColor(item.colorKitchenMode)
            MPTableLayoutState.SPLIT.rawValue -> {
                if (item.colorSplit.isNotBlank()) MPTheme.getParsedColor(item.colorSplit)
                else MPTheme.getParsedColor("#800080")
            }
            MPTableLayoutState.PRINT_SEND.rawValue -> {
                if (item.colorPrint.isNotBlank()) MPTheme.getParsedColor(item.colorPrint)
                else MPTheme.getParsedColor("#006400")
            }
            else -> MPTheme.getParsedColor(item.colorFree)
        }

        // fontIcon is a hex code point wrapped as an HTML entity. For example, "e962" becomes
        // "&#xe962;", which decodes to the single glyph U+E962 in the icon font.
        ivTableShape.text = htmlDecoded("&#x" + item.fontIcon + ";")
        ivTableShape.setTextColor(tableShapeColor)

        // Missing width or height counts as 0 before the table X/Y diff helpers run.
        val getXdiff = MPUtility.getTableXDiff((item.width ?: 0.0).toInt())
        val getYdiff = MPUtility.getTableYDiff((item.height ?: 0.0).toInt())

        // Calculate text size for table shape
        val calFontSize1 =
            if (item.fontIcon == "e962") getXdiff.coerceAtLeast(getYdiff) - customSizeDimens(R.dimen._5sdp)
                .toInt() else getXdiff.coerceAtLeast(getYdiff)
        ivTableShape.setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            calFontSize1.fromPixelToSp().toFloat()
        )
    }

    /**
     * Only stores the reservation. The badge updates on the next setDataForView.
     */
    fun setReservationObject(reserv: CBReservation?) {
        reservationObject = reserv
    }

    /**
     * Does nothing until a layout has been bound; data is applied before the frame because
     * positioning reads the new visibilities.
     */
    fun refreshTableItem() {
        currentItem?.let { item ->
            setDataForView(item)
            setFrameOfActivityView()
        }
    }

    // MARK: - Couchbase Live Query Methods
    fun addTableLayoutLiveQuery(tableLayout: CBTableLayout) {
        val weakReference = WeakReference(this)
        removeListnerTokenForLayout(tableLayout)

        // With no open database there is nothing to observe. The old listener is still removed.
        if (CouchbaseHelper.couchbaseDatabase == null) return
        val query = getTableLayoutQueryForLayout(tableLayout)

        CouchbaseDBHelper.addLiveQueryOnTableLayout(query, tableLayout.layoutID) { changedLayout ->
            changedLayout?.let { layout ->
                if (layout.isPurged == 1) {
                    weakReference.get()?.let { view ->
                        view.listener?.get()?.clickDelegateToLayoutDeleted(view, layout)
                    }
                    return@addLiveQueryOnTableLayout
                }

                // Updates older than the bound copy are dropped; equal timestamps pass. Missing
                // dates count as 0.0, for example bound 200 and incoming 150 skips the update.
                if ((weakReference.get()?.currentItem?.dateModified ?: 0.0) > (layout.dateModified ?: 0.0)) {
                    return@addLiveQueryOnTableLayout
                }

                // Data is applied, then the listener is told, then children are repositioned for
                // the new visibilities.
                weakReference.get()?.setDataForView(layout)
                weakReference.get()?.listener?.get()?.clickDelegateToLayoutChanged(layout)
                weakReference.get()?.setFrameOfActivityView()
            }
        }
    }

    private fun removeListnerTokenForLayout(tableLayout: CBTableLayout) {
        // Dining live queries are tracked by layoutID in a map holding "query" and "token". Only
        // the listener is detached here; the map entry stays.
        val liveQueryDict = MPServiceAreaManager.dictDiningLiveQuery[tableLayout.layoutID] as HashMap<String, Any>?
        val tblQuery = liveQueryDict?.get("query") as? Query
        val tblToken = liveQueryDict?.get("token") as? ListenerToken
        tblToken?.let {
            tblQuery?.removeChangeListener(tblToken)
        }
    }

    /**
     * Matches a single table-layout document by layoutID, comm channel and location, excluding
     * purged documents. The database must be non-null, which the caller checks just before.
     */
    private fun getTableLayoutQueryForLayout(tableLayout: CBTableLayout): Query {
        return QueryBuilder.select(SelectResult.all())
            .from(DataSource.collection(CouchbaseHelper.couchbaseDatabase!!))
            .where(
                Expression.property("docType")
                    .equalTo(Expression.string(CBModelObjects.CB_DocType_TableLayout))
                    .and(
                        Expression.property("layoutID").equalTo(Expression.string(
                            tableLayout.layoutID)))
                    .and(Expression.property(CBModelObjects.CB_CommChannel).equalTo(Expression.string(tableLayout.commChannel)))
                    .and(Expression.property("locationID").equalTo(Expression.string(tableLayout.locationID)))
                    .and(Expression.property("isPurged").equalTo(Expression.intValue(0)))
            )
    }

    /**
     * Exposes the private force-tip flag to callers.
     */
    var forceTipToCloseOrder: Boolean
        get() = isForceTipEnabled
        set(value) { isForceTipEnabled = value }

    /**
     * Uses the same diff helpers as the shape font size. Both return the helper's result for 0
     * when nothing is bound.
     */
    val requiredHeight: Int get() = MPUtility.getTableYDiff((currentItem?.height ?: 0.0).toInt())
    val requiredWidth: Int get() = MPUtility.getTableXDiff((currentItem?.width ?: 0.0).toInt())

    /**
     * The unsent-kitchen badge needs all four conditions: the ShowSendStayFire setting is 1,
     * isAllSentToKitchen passes isNilOrZero, the service-area setting enableUnsentItemOnTable is
     * 1, and the table is BUSY.
     */
    private fun kitchenConfStatus(): Boolean {
        val item = currentItem ?: return false
        val sendStayFire =
            MPConfigurationManager.getConfigurationIntValueForKey("ShowSendStayFire", 0)
        val iAllSentToKitchen = item.isAllSentToKitchen
        val isEnableUnsentItem =
            MPConfigurationManager.getConfigurationIntValueForKey(
                "enableUnsentItemOnTable", 0, "", item.serviceAreaID, ""
            )
        
        return sendStayFire == 1 && 
               iAllSentToKitchen.isNilOrZero() && 
               isEnableUnsentItem == 1 &&
               item.tableState == MPTableLayoutState.BUSY.rawValue
    }

    /**
     * Mutates and returns the same Paint. text10 must be non-empty, because its length is a
     * divisor.
     */
    fun adjustTextSize(
        paint: Paint,
        text10: String,
        numCharacters: Int,
        widthPixels: Int,
        heightPixels: Int
    ): Paint {
        // Scale the text size so that numCharacters average-width characters fill the width
        val averageCharWidth = paint.measureText(text10) * numCharacters.toFloat() / text10.length
        // Scales the size so numCharacters average-width characters span the width. For example,
        // width 50 for 10 chars at size 10 is 5 per char; 4 chars makes 20, and widthPixels 100
        // gives size 50.
        paint.textSize = widthPixels.toFloat() / averageCharWidth * paint.textSize

        // Repeat the measurement with the new size to refine the fit
        val newTextSize =
            widthPixels.toFloat() / (paint.measureText(text10) * numCharacters.toFloat() / text10.length) * paint.textSize
        paint.textSize = newTextSize

        // Adjust for height
        val fontMetrics = paint.fontMetricsInt
        val textHeight = (fontMetrics.descent - fontMetrics.ascent).toFloat()
        // If the ascent-to-descent height exceeds the box, the size shrinks by the same ratio, for
        // example a height of 60 in a 40-pixel box scales the size by about 0.67.
        if (textHeight > heightPixels) {
            val adjustmentRatio = heightPixels.toFloat() / textHeight
            paint.textSize = newTextSize * adjustmentRatio
        }

        return paint
    }
}
