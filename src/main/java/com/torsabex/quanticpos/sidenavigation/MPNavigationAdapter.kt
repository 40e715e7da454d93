/*
 * Supplies the rows of the side navigation menu, building each row in code as a FrameLayout with
 * an icon glyph, a single-line title and an optional right arrow. The row whose type equals
 * selectedScreenType is drawn in the highlight color, and tapping a row passes its ModelMenu to
 * the listener. A holder gets its children once in onCreateViewHolder. Each bind sets the data
 * first, because that decides whether the arrow is visible, and then computes absolute positions
 * from the measured sizes and the shared side navigation width.
 */
package com.torsabex.quanticpos.sidenavigation

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.DrawerMenuListener
import com.torsabex.quanticpos.commonui.FontFitTextView
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPScreenType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.utils.MPTheme

class MPNavigationAdapter(private val aryData: ArrayList<ModelMenu>, private val listener: DrawerMenuListener) :
    RecyclerView.Adapter<MPNavigationAdapter.MyViewHolder>() {
    /**
     * Starts at HOME until setCurrentType is called.
     */
    private var selectedScreenType: MPScreenType = MPScreenType.HOME
    inner class MyViewHolder (val viewGrp: FrameLayout): RecyclerView.ViewHolder(viewGrp) {

        private lateinit var ivIconRight : AppCompatTextView
        private lateinit var ivIcon : AppCompatTextView
        private lateinit var tvName : FontFitTextView
        var mainView: FrameLayout
        /**
         * The normal and highlight colors are fixed once per holder, based on the build flavor.
         */
        private val textColor = if(MPUtility.isEPAYPOSFlavor()) MPTheme.darkColor else MPTheme.lightGrayColor2
        private val selectColor = if(MPUtility.isEPAYPOSFlavor()) MPTheme.primaryColor else MPTheme.whiteColor

        init {
            mainView = viewGrp
            viewGrp.setOnClickListener {
                // The position can be NO_POSITION while a row is being removed or before layout
                // has run. The guard prevents indexing aryData with -1.
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    listener.onMenuItemClicked(aryData[position])
                }
            }
           // Has to run after mainView is assigned, because initializeAllViews sets mainView's
           // padding.
           initializeAllViews(viewGrp.context)
        }
        private fun initializeAllViews(ctx:Context) {
            tvName = FontFitTextView(ctx)
            with(tvName){
                setCustomTextSize(R.dimen._7ssp)
                setMaxLines(1)
                setTextColor(textColor)
                typeface = (MPTheme.mediumFont)
                setDefaultTextSize(com.torsabex.quanticpos.helpers.setCustomTextSize(R.dimen._7ssp).toInt())
            }
            mainView.setPadding(
                0,
                MPUtility.kDefaultInternalSmallPadding(),
                0,
                MPUtility.kDefaultInternalSmallPadding()
            )

            ivIcon = AppCompatTextView(ctx)
            with(ivIcon){
                setCustomTextSize(R.dimen._10ssp)
                setTextColor(textColor)
                typeface = (MPTheme.fontIcon)
            }

            // The arrow starts out hidden; setDataForView shows it only for items that have a
            // submenu.
            ivIconRight = AppCompatTextView(ctx)
            with(ivIconRight){
                setCustomTextSize(R.dimen._10ssp)
                setTextColor(MPTheme.whiteColor)
                typeface = (MPTheme.fontIcon)
                text = ctx.getString(R.string.icon_arrow_right)
                hide()
            }
        }
        /**
         * Call this once per holder. Adding the same child views a second time would throw,
         * because they already have a parent.
         */
        fun addAllSubView(){
            with(mainView){
                addView(ivIcon)
                addView(tvName)
                addView(ivIconRight)
            }
        }

        /**
         * Both color branches are written out because holders are recycled. A row that was
         * highlighted earlier must be reset to the normal color.
         */
        fun setDataForView(item : ModelMenu) {
            if (item.subMenu.isNullOrEmpty()) {
                ivIconRight.hide()
            } else {
                ivIconRight.show()
            }

            tvName.text = item.name
            ivIcon.text = item.icon

            if (item.type == selectedScreenType) {
                tvName.setTextColor(selectColor)
                ivIcon.setTextColor(selectColor)
                ivIconRight.setTextColor(selectColor)
            } else {
                tvName.setTextColor(textColor)
                ivIcon.setTextColor(textColor)
                ivIconRight.setTextColor(textColor)
            }
        }

        /**
         * measure(0, 0) uses UNSPECIFIED specs, so each view reports its natural size. The title
         * starts after two small paddings plus the icon width; for example, padding 8 and icon 24
         * give x = 40, and a nav width of 240 then gives a title width of 200. The arrow sits a
         * medium padding from the right edge and is centered against the title's height.
         */
        fun setFrameOfView(){

            val sideNavM = MPCommonFunctions.sideNavWidth
            ivIcon.measure(0 ,0)
            ivIcon.layoutParams = MPUtility.getFrameLayoutParam(
                MPUtility.kDefaultInternalSmallPadding(),
                0,
                ivIcon.measuredWidth,
                ivIcon.measuredHeight
            )

            tvName.measure(0, 0)
            val xTitlePos = MPUtility.kDefaultInternalSmallPadding() * 2 + ivIcon.measuredWidth
            val widthTitle = sideNavM - xTitlePos
            tvName.layoutParams = MPUtility.getFrameLayoutParam(
                xTitlePos,
                0,
                widthTitle,
                tvName.measuredHeight
            )

            // This depends on the visibility that setDataForView has just set. A hidden arrow
            // keeps whatever layout params it had before.
            if (ivIconRight.visibility == View.VISIBLE) {
                ivIconRight.measure(0,0)
                val xPoint: Int =
                    sideNavM - ivIconRight.measuredWidth - MPUtility.kDefaultMediumPadding()
                val yPoint: Int =
                    MPUtility.centerOrigin(tvName.measuredHeight, ivIconRight.measuredHeight)
                ivIconRight.layoutParams = MPUtility.getFrameLayoutParam(
                    xPoint,
                    yPoint,
                    ivIconRight.measuredWidth,
                    ivIconRight.measuredHeight
                )
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = FrameLayout(parent.context)
        // The row takes the parent's width as it is at the moment the holder is created.
        view.layoutParams = MPUtility.getFrameLayoutParam(0, 0, parent.width)
        val holder = MyViewHolder(view)
        holder.addAllSubView()
        return holder
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        if (aryData.isNotEmpty()) {
            holder.setDataForView(aryData[position])
        }
        // Runs after setDataForView so that the arrow's visibility is current before positions are
        // computed.
        holder.setFrameOfView()
    }

    override fun getItemCount(): Int {
        return aryData.size
    }

    /**
     * notifyDataSetChanged rebinds every row, so the old selection loses its highlight and the new
     * one gains it in a single pass.
     */
    fun setCurrentType(type:MPScreenType){
        selectedScreenType = type
        notifyDataSetChanged()
    }

}
