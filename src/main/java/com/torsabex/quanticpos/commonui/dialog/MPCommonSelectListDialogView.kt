/*
 * Shows a card dialog with a top bar, an optional highlighted message strip and a single-select
 * list of MPMultiSelectDM rows. The constructor builds and styles the child views, but nothing is
 * sized or given an adapter until setFrameOfActivityView runs. That method reads the card's own
 * layoutParams, so they must be set first, and it stacks the children vertically from the top. A
 * tap on a row records its position, passes active items to the listener and redraws the list.
 */
package com.torsabex.quanticpos.commonui.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.lighterColor
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPMultiSelectDM
import com.torsabex.quanticpos.utils.MPTheme

class MPCommonSelectListDialogView(
    private val aryData: ArrayList<MPMultiSelectDM>,
    private val title: String,
    private val ctx: Context,
    private val preSelectedPos: Int = -1,
    private val listeners: CommonListeners,
    private val listenersTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : CardView(ctx) {

    private lateinit var vwTopBar: MPCommonDialogTopBar
    private lateinit var rvList: RecyclerView
    private val contentView = MPBaseView(ctx)
    private val tvTitleMessage = AppCompatTextView(ctx)

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, listenersTopBar)
        contentView.addView(vwTopBar)

        rvList = RecyclerView(ctx)
        contentView.addView(rvList)

        contentView.addView(tvTitleMessage)
        addView(contentView)

        designActivityView()
        setCardBackgroundColor(MPTheme.whiteColor)
        radius = MPUtility.dialogCornerRadius.toFloat()
        useCompatPadding = true
        cardElevation = 3f
    }

    private fun designActivityView() {
        // Only the first item's showSkip decides whether the top bar shows the skip label and
        // hides its apply icon; an empty list falls back to the plain title.
        val isShow = aryData.firstOrNull()?.showSkip ?: false
        if (isShow) {
            vwTopBar.setTitleForHeader(title, localizedString(R.string.skip))
            vwTopBar.hideApplyIcon()
        } else {
            vwTopBar.setTitleForHeader(title)
        }

        tvTitleMessage.text = ""
        tvTitleMessage.setCustomTextSize(R.dimen._7ssp)
        tvTitleMessage.setTextColor(MPTheme.redColor)
        tvTitleMessage.typeface = MPTheme.regularFont
        tvTitleMessage.setBackgroundColor(lighterColor(MPTheme.colorYellow, 0.7f))
        tvTitleMessage.gravity = Gravity.CENTER
        val padding = MPUtility.kDefaultExtraSmallMediumPadding2()
        tvTitleMessage.setPadding(
            padding,
            padding,
            padding,
            padding
        )
        // The strip stays hidden until setTitleMessage gives it non-empty text.
        tvTitleMessage.hide()

        isFocusable = true
        isFocusableInTouchMode = true
    }

    fun setFrameOfActivityView() {
        // These params must already be set on the card, or this read throws; their width and
        // height bound every child.
        val width = this.layoutParams.width
        val height = this.layoutParams.height

        contentView.layoutParams =
            MPUtility.getFrameLayoutParam(0, 0, width, height)

        vwTopBar.layoutParams =
            MPUtility.getConstraintLayoutParam(0, 0, width, vwTopBar.getRequiredHeight())
        vwTopBar.setFrameOfView()

        // yHeight is the next free vertical offset, e.g. a 56 px top bar plus a 30 px message puts
        // the list at 86 with height minus 86 left for it.
        var yHeight = vwTopBar.getRequiredHeight()
        // The message is only measured and given space if setTitleMessage made it visible before
        // this call.
        if (tvTitleMessage.isVisible) {
            tvTitleMessage.measure(
                View.MeasureSpec.makeMeasureSpec(
                    width,
                    View.MeasureSpec.AT_MOST
                ), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            tvTitleMessage.layoutParams =
                MPUtility.getConstraintLayoutParam(0, yHeight, width, tvTitleMessage.measuredHeight)
            yHeight += tvTitleMessage.measuredHeight
        }

        // The list fills the space left below the top bar and the optional message
        rvList.layoutParams =
            MPUtility.getConstraintLayoutParam(0, yHeight, width, height - yHeight)

        // Each call installs a fresh adapter, so the tapped selection falls back to
        // preSelectedPos.
        setRecyclerView()

    }

    /**
     * Empty text hides the strip; call this before setFrameOfActivityView so the layout makes room
     * for it.
     */
    fun setTitleMessage(msg: String) {
        tvTitleMessage.text = msg.formatName()
        tvTitleMessage.isVisible = msg.isNotEmpty()
    }

    fun setRecyclerView() {
        rvList.layoutManager = LinearLayoutManager(ctx)
        rvList.adapter = MPAdapterCommonList(preSelectedPos, listeners)
    }

    open inner class MPAdapterCommonList(
        private val preSelectPos: Int,
        private val listener: CommonListeners
    ) : RecyclerView.Adapter<MPAdapterCommonList.MyViewHolder>() {

        /**
         * Starts at the preset position, which defaults to -1, and is overwritten by every tap.
         */
        private var selectedItemPosition = preSelectPos // at first check pre selected position

        inner class MyViewHolder(private val viewGrp: MPCommonSelectListItemView) :
            RecyclerView.ViewHolder(viewGrp) {
            var mainView: MPCommonSelectListItemView = viewGrp

            init {
                viewGrp.setOnClickListener {
                    // The position can be NO_POSITION while the row is being rebound or removed,
                    // so such taps are ignored.
                    val currentPos = bindingAdapterPosition
                    if (currentPos != RecyclerView.NO_POSITION) {
                        selectedItemPosition = currentPos
                        val selectedSkill =
                            aryData[selectedItemPosition]
                        // An inactive item gets no callback and no redraw.
                        if (!selectedSkill.isInactive) {
                            listener.onSingleItemSelect(selectedSkill)
                            // Rebinds every row so each item view is refreshed after a selection.
                            notifyDataSetChanged()
                        }
                    }
                }
            }

            fun setDataForView(item: MPMultiSelectDM) {
                mainView.setDataForView(item)
            }

            fun setFrameOfView() {
                mainView.setFrameOfActivityView()
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): MyViewHolder {
            val view =
                MPCommonSelectListItemView(
                    parent.context,
                    listener
                ).also {
                    // Rows take the RecyclerView's measured width, which is set by
                    // setFrameOfActivityView before the adapter is attached.
                    it.layoutParams = MPUtility.getConstraintLayoutParam(
                        0,
                        0,
                        parent.measuredWidth
                    )
                }
            return MyViewHolder(view)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val item = aryData[position]
            holder.setDataForView(item)
            // The frame is set after the data so the row is sized for its new content.
            holder.setFrameOfView()
        }

        override fun getItemCount(): Int = aryData.size
    }
}
