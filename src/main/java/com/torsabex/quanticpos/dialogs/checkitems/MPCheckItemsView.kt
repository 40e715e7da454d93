/*
 * Renders the carts of one check of the current order as scrollable rows of name, quantity and
 * price, below a top bar and a total line. The constructor builds every child view and resolves
 * which check to show. setFrameOfActivityView then positions the top bar and scroll area from this
 * card's layout params, so the host must set those first. bindDataAndRefresh copies the check's
 * carts into the list shared with the inner adapter and rewrites the total; it can be called again
 * to refresh.
 */
package com.torsabex.quanticpos.dialogs.checkitems

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ScrollView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.divider.MaterialDividerItemDecoration
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.model.cbmodels.CBCart
import com.torsabex.quanticpos.utils.MPTheme

class MPCheckItemsView(
    private val ctx: Context,
    private val checkID: String?,
    private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : CardView(ctx) {

    private val topBar: MPCommonDialogTopBar = MPCommonDialogTopBar(ctx, topBarListener).apply {
        setTitleForHeader(localizedString(R.string.split))
        setBackgroundColor(MPTheme.getWhiteColor())
    }

    private val listContainer: RecyclerView = RecyclerView(ctx)
    private val totalRow: MaterialTextView = MaterialTextView(ctx)
    private val scrollContainer: ScrollView = ScrollView(ctx)
    private val content: MPBaseView = MPBaseView(ctx)
    /**
     * The adapter holds a reference to this same list, so it is only cleared and refilled, never
     * replaced.
     */
    private val items: MutableList<CBCart> = mutableListOf()

    // Without an explicit check, fall back to the first unpaid and not closed check of the current order
    private val checkId: String? = checkID ?: run {
        // The id is resolved once, when the view is constructed, so later payments or closes do
        // not switch the displayed check.
        val order = MPAddOrderManager.getCurrentOrder()
        val checkList = order?.checkList
        checkList?.firstOrNull { it.paidAmount.isNilOrZero() && it.closeType.isNullOrEmpty() }?.checkID
    }

    init {
        addView(topBar)

        totalRow.apply {
            gravity = Gravity.CENTER_HORIZONTAL
            setTextColor(MPTheme.getDarkColor())
            setCustomTextSize(this, R.dimen._10ssp)
            setPadding(
                MPUtility.kDefaultMediumPadding(),
                MPUtility.kDefaultInternalSmallPadding(),
                MPUtility.kDefaultMediumPadding(),
                MPUtility.kDefaultInternalSmallPadding()
            )
            setBackgroundColor(MPTheme.getWhiteColor())
            // Placeholder total, kept until bindDataAndRefresh finds the check.
            text = "${localizedString(R.string.total)}: --"
        }

        listContainer.apply {
            layoutManager = LinearLayoutManager(ctx)
            adapter = CheckItemsAdapter(items)
            setPadding(
                MPUtility.kDefaultMediumPadding(),
                MPUtility.kDefaultMediumPadding(),
                MPUtility.kDefaultMediumPadding(),
                MPUtility.kDefaultMediumPadding()
            )
            // With clipToPadding off, rows scroll through the padded area instead of being clipped
            // at its edge.
            clipToPadding = false
            isNestedScrollingEnabled = true
            overScrollMode = View.OVER_SCROLL_IF_CONTENT_SCROLLS
            setBackgroundColor(MPTheme.getWhiteColor())

            val decoration = MaterialDividerItemDecoration(ctx, MaterialDividerItemDecoration.VERTICAL).apply {
                dividerColor = MPTheme.getBorderGrayColor()
                dividerThickness = MPUtility.kDefaultBorderWidth()
                // No divider is drawn below the final row.
                isLastItemDecorated = false
            }
            addItemDecoration(decoration)
            invalidateItemDecorations()
        }

        content.apply {
            setBackgroundColor(MPTheme.getWhiteColor())
            addView(totalRow, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(
                listContainer,
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    topMargin = MPUtility.kDefaultInternalSmallPadding()
                }
            )
        }

        scrollContainer.apply {
            // Fill viewport stretches the content to at least the scroll view's height when the
            // list is short.
            isFillViewport = true
            isVerticalScrollBarEnabled = true
            isHorizontalScrollBarEnabled = false
            setBackgroundColor(MPTheme.getWhiteColor())
            addView(content, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        addView(scrollContainer)
        setBackgroundColor(MPTheme.getWhiteColor())
    }

    fun setFrameOfActivityView() {
        // Sizes come from the params the dialog placed on this card, so this must run after the
        // dialog sets them.
        val w = layoutParams.width
        val h = layoutParams.height
        topBar.layoutParams = MPUtility.getFrameLayoutParam(0, 0, w, topBar.getRequiredHeight())
        topBar.setFrameOfView()
        val topH = topBar.getRequiredHeight() + MPUtility.kDefaultInternalSmallPadding()
        // Example: a card height of 600, a top bar of 56 and a small padding of 8 give topH = 64
        // and a scroll area of 600 − 64 − 8 = 528. This leaves a gap below the bar and at the
        // bottom.
        val contentH = h - topH - MPUtility.kDefaultInternalSmallPadding()
        scrollContainer.layoutParams = MPUtility.getFrameLayoutParam(0, topH, w, contentH)
        // The content keeps a wrap-content height so it can grow past the scroll area and become
        // scrollable.
        content.layoutParams = MPUtility.getFrameLayoutParam(0, 0, w, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun bindDataAndRefresh() {
        // The check is looked up again on every call, so repeated calls pick up the order's latest
        // carts and total. An unmatched id yields an empty list and a "--" total.
        val currentCheck = MPAddOrderManager.getCurrentOrder()?.checkList?.firstOrNull { it.checkID == checkId }
        val carts = currentCheck?.cartList ?: emptyList<CBCart>()
        items.clear()
        items.addAll(carts)
        (listContainer.adapter as? CheckItemsAdapter)?.notifyDataSetChanged()

        val totalFormatted = currentCheck?.let { getAmountWithCurrency(it.total) } ?: "--"
        totalRow.text = "${localizedString(R.string.total)}: $totalFormatted"
    }

    /**
     * Binds the shared items list to rows built in code. The holder finds its two text views by
     * the fixed ids 1001 and 1002, which onCreateViewHolder assigns.
     */
    private inner class CheckItemsAdapter(private val data: List<CBCart>) :
        RecyclerView.Adapter<CheckItemsAdapter.Holder>() {

        inner class Holder(val row: ConstraintLayout) : RecyclerView.ViewHolder(row) {
            val name: MaterialTextView = row.findViewById(1001)
            val right: MaterialTextView = row.findViewById(1002)
        }

        override fun getItemCount(): Int = data.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val p = MPUtility.kDefaultMediumPadding()

            val rowLayout = ConstraintLayout(parent.context).apply {
                id = View.generateViewId()
                setBackgroundColor(MPTheme.getWhiteColor())
                setPadding(p, p, p, p)
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }

            val name = MaterialTextView(rowLayout.context).apply {
                id = 1001
                setTextColor(MPTheme.getDarkColor())
                setCustomTextSize(this, R.dimen._10ssp)
                isSingleLine = true
                ellipsize = TextUtils.TruncateAt.END
            }
            rowLayout.addView(name)

            val right = MaterialTextView(rowLayout.context).apply {
                id = 1002
                setTextColor(MPTheme.getDarkColor())
                setCustomTextSize(this, R.dimen._10ssp)
                gravity = Gravity.END
                textAlignment = View.TEXT_ALIGNMENT_VIEW_END
                isSingleLine = true
                ellipsize = TextUtils.TruncateAt.END
            }
            rowLayout.addView(right)

            val centerGap = MPUtility.kDefaultMediumPadding()

            // right
            val rightLP = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                // The price is pinned to the row's end and centered vertically, and its width
                // wraps its text.
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                marginEnd = centerGap
            }
            right.layoutParams = rightLP

            // name
            val nameLP = ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                // Zero width with start and end constraints makes the name fill the space left of
                // the price. Long names are then cut with an ellipsis instead of pushing the price
                // out.
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                // This constraint needs the price view's id, which is why the price view is given
                // 1002 before this is built.
                endToStart = right.id
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            }
            name.layoutParams = nameLP

            return Holder(rowLayout)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = data[position]

            // Weight takes precedence over quantity. A missing value falls back to 0.0, which
            // hides the multiplier below.
            val qty: Double = (item.itemWeight ?: item.quantity ?: 0.0)
            val title = item.name ?: ""
            // The line subtotal is preferred over the unit price; if both are null, the price
            // column stays blank.
            val amount = item.subTotal ?: item.itemPrice
            val rightText = amount?.let { getAmountWithCurrency(it) } ?: ""

            holder.right.text = rightText
            // Example: a name "Tea" with quantity 2.0 shows "Tea  × " followed by what
            // getFormattedQtyString returns for 2.0, while quantity 0 shows just "Tea".
            holder.name.text = if (qty > 0.0) {
                val qtyText = MPUtility.getFormattedQtyString(qty)
                "$title  \u00D7 $qtyText"
            } else title

            // The colour is set on every bind, so recycled rows all carry it.
            holder.name.setTextColor(MPTheme.getItemGreenColor())
        }
    }
}
