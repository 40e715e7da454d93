/*
 * Builds, entirely in code, a card-style dialog body that shows which failed printers would send
 * their jobs to which backup printers, and offers buttons to keep the jobs queued or reroute them.
 * The constructor lays out a fixed column of views once: animation, status badge, title, message,
 * scrollable route list, note and action buttons. updateUI then fills in the texts and rebuilds
 * one route card per display item, and it can be called again because it clears the list first.
 * Taps are passed on to the CommonListeners callbacks or to the onRerouteOnce lambda. Which
 * reroute buttons appear is read from configuration at build time, and the GIF request is released
 * when the view leaves the window.
 */
package com.torsabex.quanticpos.dialogs.printerreroute

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Space
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.graphics.ColorUtils
import com.bumptech.glide.Glide
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.utils.MPTheme

/**
 * The reroute button calls listeners.onPositive, keep-queued calls listeners.onNegative, and the
 * third button calls onRerouteOnce; this class never dismisses itself.
 */
class MPReroutePrinterDialogView(
    private val ctx: Context,
    private val listeners: CommonListeners,
    private val onRerouteOnce: () -> Unit
) : CardView(ctx) {

    /**
     * The card's only direct child, a vertical column that holds every other view in display
     * order.
     */
    private val content = LinearLayout(ctx)

    private val ivAnimation = AppCompatImageView(ctx)
    private val tvStatus = AppCompatTextView(ctx)
    private val tvTitle = AppCompatTextView(ctx)

    private val tvMessage = AppCompatTextView(ctx)

    /**
     * Holds the route cards; updateUI empties and refills it, and it sits inside a height-capped
     * scroll view.
     */
    private val routeListContainer = LinearLayout(ctx)

    private val tvNote = AppCompatTextView(ctx)

    /**
     * The buttons are fields so that updateUI can relabel them later; each one is styled and wired
     * in createActionRow, but a reroute button is only attached if the configured options allow
     * it.
     */
    private val btnKeepQueued = AppCompatTextView(ctx)
    private val btnReroute = AppCompatTextView(ctx)
    private val btnRerouteOnce = AppCompatTextView(ctx)

    init {
        // buildView runs during construction, so the status, message and note stay empty, and the
        // title keeps its single-printer text, until updateUI supplies items.
        buildView()
    }

    private fun buildView() {
        setCardBackgroundColor(MPTheme.whiteColor)
        radius = MPUtility.dialogCornerRadius
        cardElevation = dimen(R.dimen._3sdp).toFloat()
        // Corner-overlap padding is turned off so the content is not inset, while compat padding
        // reserves room for the elevation shadow.
        preventCornerOverlap = false
        useCompatPadding = true

        content.orientation = LinearLayout.VERTICAL
        content.gravity = Gravity.CENTER_HORIZONTAL
        val padding = MPUtility.kDefaultMediumPadding()
        content.setPadding(padding, padding, padding, padding)
        addView(
            content,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )

        ivAnimation.adjustViewBounds = true
        ivAnimation.scaleType = ImageView.ScaleType.CENTER_INSIDE
        content.addView(ivAnimation, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            dimen(R.dimen._50sdp)
        ))
        // Glide.with(this) ties the GIF load to this view's lifecycle; the request is cleared
        // explicitly in onDetachedFromWindow.
        Glide.with(this)
            .asGif()
            .load(R.drawable.printer_reroute)
            .into(ivAnimation)

        tvStatus.gravity = Gravity.CENTER
        tvStatus.setTextColor(MPTheme.redColor)
        tvStatus.typeface = MPTheme.semiBoldFont
        tvStatus.setCustomTextSize(R.dimen._5ssp)
        tvStatus.setPadding(dimen(R.dimen._7sdp), dimen(R.dimen._3sdp), dimen(R.dimen._7sdp), dimen(R.dimen._3sdp))
        // The pill-shaped badge uses the red theme color at alpha 24 of 255, about 9% opacity,
        // behind full-red text.
        tvStatus.background = roundedBackground(
            ColorUtils.setAlphaComponent(MPTheme.redColor, 24),
            dimen(R.dimen._12sdp).toFloat()
        )
        val statusParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply { topMargin = dimen(R.dimen._3sdp) }
        content.addView(tvStatus, statusParams)

        tvTitle.gravity = Gravity.CENTER
        tvTitle.text = ctx.getString(R.string.printer_reroute_rich_title)
        tvTitle.setTextColor(MPTheme.darkColor)
        tvTitle.typeface = MPTheme.boldFont
        tvTitle.setCustomTextSize(R.dimen._10ssp)
        val titleParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply { topMargin = dimen(R.dimen._7sdp) }
        content.addView(tvTitle, titleParams)

        tvMessage.gravity = Gravity.CENTER
        tvMessage.setTextColor(MPTheme.darkGrayColor2)
        tvMessage.typeface = MPTheme.mediumFont
        tvMessage.setCustomTextSize(R.dimen._7ssp)
        tvMessage.setLineSpacing(0f, 1.12f)
        val messageParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply { topMargin = dimen(R.dimen._4sdp) }
        content.addView(tvMessage, messageParams)

        routeListContainer.orientation = LinearLayout.VERTICAL
        // The list is capped at _120sdp tall, so many route cards scroll inside it instead of
        // pushing the buttons out of the card.
        val scrollView = MaxHeightScrollView(ctx, dimen(R.dimen._120sdp)).apply {
            isFillViewport = false
            isVerticalScrollBarEnabled = true
            overScrollMode = View.OVER_SCROLL_IF_CONTENT_SCROLLS
            addView(
                routeListContainer,
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
        }
        val scrollParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply { topMargin = dimen(R.dimen._8sdp) }
        content.addView(scrollView, scrollParams)

        tvNote.gravity = Gravity.CENTER
        tvNote.setTextColor(MPTheme.darkGrayColor2)
        tvNote.typeface = MPTheme.regularFont
        tvNote.setCustomTextSize(R.dimen._6ssp)
        val noteParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply { topMargin = dimen(R.dimen._7sdp) }
        content.addView(tvNote, noteParams)

        // The action row comes last and brings its own layout params with a top margin.
        content.addView(createActionRow())
    }

    /**
     * Lays out a failed printer name in red, an arrow, and the backup name in green. A job-count
     * line is added only when jobCount is above 1: 3 shows the formatted count string, while 1, 0
     * or a negative number shows nothing.
     */
    private fun createRouteCard(item: PrinterRerouteDisplayItem): View {
        val card = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dimen(R.dimen._7sdp), dimen(R.dimen._6sdp), dimen(R.dimen._7sdp), dimen(R.dimen._6sdp))
            background = roundedBackground(
                ColorUtils.setAlphaComponent(MPTheme.primaryColor, 14),
                dimen(R.dimen._7sdp).toFloat(),
                ColorUtils.setAlphaComponent(MPTheme.primaryColor, 28)
            )
        }

        val row = LinearLayout(ctx)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL

        val originalPrinterBlock = printerBlock(
            label = ctx.getString(R.string.failed_printer),
            value = item.originalPrinterName,
            valueColor = MPTheme.redColor
        )
        val arrow = AppCompatTextView(ctx).apply {
            text = "→"
            gravity = Gravity.CENTER
            setTextColor(MPTheme.highlightColor)
            typeface = MPTheme.boldFont
            setCustomTextSize(R.dimen._9ssp)
        }
        val backupPrinterBlock = printerBlock(
            label = ctx.getString(R.string.backup_printer),
            value = item.backupPrinterName,
            valueColor = MPTheme.greenColor
        )
        // A width of 0 with weight 1 on both blocks splits the space left over from the fixed
        // _20sdp arrow column evenly, so both names get the same width however long they are.
        row.addView(originalPrinterBlock, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        row.addView(arrow, LinearLayout.LayoutParams(dimen(R.dimen._20sdp), ViewGroup.LayoutParams.WRAP_CONTENT))
        row.addView(backupPrinterBlock, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        card.addView(row)

        if (item.jobCount > 1) {
            val countText = ctx.getString(R.string.printer_reroute_job_count, item.jobCount)
            val countView = AppCompatTextView(ctx).apply {
                text = countText
                gravity = Gravity.CENTER
                setTextColor(MPTheme.darkGrayColor2)
                typeface = MPTheme.mediumFont
                setCustomTextSize(R.dimen._5ssp)
            }
            val countParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = dimen(R.dimen._2sdp) }
            card.addView(countView, countParams)
        }

        return card
    }

    /**
     * Label above value; the value is kept to one line and cut with an ellipsis at the end, so a
     * long printer name cannot make one card taller than the others.
     */
    private fun printerBlock(label: String, value: String, valueColor: Int): LinearLayout {
        val block = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
        }

        block.addView(AppCompatTextView(ctx).apply {
            text = label
            gravity = Gravity.CENTER
            setTextColor(MPTheme.darkGrayColor2)
            typeface = MPTheme.mediumFont
            setCustomTextSize(R.dimen._5ssp)
        })

        block.addView(AppCompatTextView(ctx).apply {
            text = value
            gravity = Gravity.CENTER
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            setTextColor(valueColor)
            typeface = MPTheme.semiBoldFont
            setCustomTextSize(R.dimen._7ssp)
        }, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply { topMargin = dimen(R.dimen._2sdp) })
        return block
    }

    /**
     * Returns a vertical wrapper: first a horizontal row with whichever reroute buttons are
     * enabled, then a full-width keep-queued button below it that is always present.
     */
    private fun createActionRow(): View {
        val buttons = LinearLayout(ctx)
        buttons.orientation = LinearLayout.HORIZONTAL
        buttons.gravity = Gravity.CENTER

        styleSecondaryButton(btnKeepQueued)
        btnKeepQueued.text = ctx.getString(R.string.keep_in_queue)
        btnKeepQueued.setClickWithDebounce {
            listeners.onNegative()
        }

        stylePrimaryButton(btnReroute)
        btnReroute.text = ctx.getString(R.string.continue_reroute)
        btnReroute.setClickWithDebounce {
            listeners.onPositive()
        }

        styleSecondaryButton(btnRerouteOnce)
        btnRerouteOnce.text = ctx.getString(R.string.reroute_once)
        btnRerouteOnce.setClickWithDebounce {
            onRerouteOnce()
        }

        // 1 = reroute once only, 2 = reroute only, 3 = both
        val rerouteOptions = MPConfigurationManager.getConfigurationIntValueForKey(
            "printerRerouteOptions",
            3
        )
        // With the default 3 both buttons show, 1 shows only reroute-once, 2 shows only reroute,
        // and any other value shows neither, leaving only keep-queued.
        val showRerouteOnce = rerouteOptions == 1 || rerouteOptions == 3
        val showReroute = rerouteOptions == 2 || rerouteOptions == 3

        if (showRerouteOnce) {
            buttons.addView(btnRerouteOnce, LinearLayout.LayoutParams(
                0,
                dimen(R.dimen._24sdp),
                1f
            ))
        }
        // The spacer is added only between two buttons, so a single button fills the row without a
        // gap.
        if (showRerouteOnce && showReroute) {
            buttons.addView(Space(ctx), LinearLayout.LayoutParams(dimen(R.dimen._6sdp), 1))
        }
        if (showReroute) {
            buttons.addView(btnReroute, LinearLayout.LayoutParams(
                0,
                dimen(R.dimen._24sdp),
                1f
            ))
        }

        return LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            addView(buttons)
            addView(btnKeepQueued, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dimen(R.dimen._24sdp)
            ).apply { topMargin = dimen(R.dimen._5sdp) })
            // The params are set on the wrapper itself because buildView adds it to content
            // without passing any.
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = dimen(R.dimen._9sdp) }
        }
    }

    /**
     * Outlined style: white fill, highlight-colored text, and a highlight stroke at alpha 105 of
     * 255.
     */
    private fun styleSecondaryButton(button: AppCompatTextView) {
        button.gravity = Gravity.CENTER
        button.maxLines = 1
        button.ellipsize = TextUtils.TruncateAt.END
        button.setTextColor(MPTheme.highlightColor)
        button.typeface = MPTheme.semiBoldFont
        button.setCustomTextSize(R.dimen._6ssp)
        button.background = roundedBackground(
            MPTheme.whiteColor,
            dimen(R.dimen._6sdp).toFloat(),
            ColorUtils.setAlphaComponent(MPTheme.highlightColor, 105)
        )
    }

    private fun stylePrimaryButton(button: AppCompatTextView) {
        val primaryColor = MPTheme.highlightColor
        button.gravity = Gravity.CENTER
        button.maxLines = 1
        button.ellipsize = TextUtils.TruncateAt.END
        // The text color is picked against the fill for contrast: white on a dark highlight color,
        // the dark theme color otherwise.
        button.setTextColor(if (MPTheme.isColorDark(primaryColor)) Color.WHITE else MPTheme.darkColor)
        button.typeface = MPTheme.semiBoldFont
        button.setCustomTextSize(R.dimen._6ssp)
        button.background = roundedBackground(
            primaryColor,
            dimen(R.dimen._6sdp).toFloat()
        )
    }

    /**
     * An empty list returns at once and leaves whatever texts and cards were shown before.
     * Otherwise a count of 1 picks the single-printer strings, naming the first original printer
     * in the message. A larger count picks the plural strings; for example, 3 items give a badge
     * and message formatted with 3 and three cards with _4sdp gaps between them.
     */
    fun updateUI(items: List<PrinterRerouteDisplayItem>) {
        if (items.isEmpty()) return
        val itemCount = items.size
        tvTitle.text = if (itemCount == 1) {
            ctx.getString(R.string.printer_reroute_rich_title)
        } else {
            ctx.getString(R.string.printers_reroute_rich_title)
        }
        tvStatus.text = if (itemCount == 1) {
            ctx.getString(R.string.printer_reroute_offline_badge)
        } else {
            ctx.getString(R.string.printer_reroute_multi_offline_badge, itemCount)
        }
        tvMessage.text = if (itemCount == 1) {
            ctx.getString(R.string.printer_reroute_rich_message, items.first().originalPrinterName)
        } else {
            ctx.getString(R.string.printer_reroute_multi_message, itemCount)
        }

        // Clearing first makes repeated calls replace the cards rather than add to the old ones.
        routeListContainer.removeAllViews()
        items.forEachIndexed { index, item ->
            val card = createRouteCard(item)
            val cardParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // The first card gets no top margin because the scroll view's own params already space
            // it from the message.
            if (index > 0) {
                cardParams.topMargin = dimen(R.dimen._4sdp)
            }
            routeListContainer.addView(card, cardParams)
        }

        tvNote.text = if (itemCount == 1) {
            ctx.getString(R.string.printer_reroute_note)
        } else {
            ctx.getString(R.string.printer_reroute_multi_note)
        }
        btnKeepQueued.text = if (itemCount == 1) {
            ctx.getString(R.string.keep_in_queue)
        } else {
            ctx.getString(R.string.keep_all_in_queue)
        }
        // Both reroute labels are set back to their fixed strings whether or not the buttons are
        // attached.
        btnReroute.text = ctx.getString(R.string.continue_reroute)
        btnRerouteOnce.text = ctx.getString(R.string.reroute_once)
    }

    /**
     * Draws a filled rounded rectangle. A stroke is added only when strokeColor is given, and its
     * width is raised to at least 1 pixel so it still shows if _1sdp rounds down to 0.
     */
    private fun roundedBackground(fillColor: Int, radius: Float, strokeColor: Int? = null): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(fillColor)
            cornerRadius = radius
            if (strokeColor != null) {
                setStroke(dimen(R.dimen._1sdp).coerceAtLeast(1), strokeColor)
            }
        }
    }

    /**
     * Replaces the parent's height spec with AT_MOST maxHeight, so the view wraps short content
     * and stops at the cap for long content. The parent's own height limit is ignored here.
     */
    private class MaxHeightScrollView(context: Context, private val maxHeight: Int) : ScrollView(context) {
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val restrictedHeightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
            super.onMeasure(widthMeasureSpec, restrictedHeightSpec)
        }
    }

    /**
     * Resolves the size through customSizeDimens and truncates the float to an Int, dropping any
     * fractional pixel.
     */
    private fun dimen(resId: Int): Int = resId.customSizeDimens().toInt()

    override fun onDetachedFromWindow() {
        // Clearing the Glide request stops the GIF and frees its resources before the view is
        // detached.
        Glide.with(this).clear(ivAnimation)
        super.onDetachedFromWindow()
    }
}
