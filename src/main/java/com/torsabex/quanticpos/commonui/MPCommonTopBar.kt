/*
 * Builds a colored top bar in code: a left back/menu button, a centered title with optional
 * subtitle, up to two right icon buttons, and an optional right text button, forwarding their taps
 * to an MPCommonTopBarListener. The init block creates and adds the child views, styles them in
 * designScreenUI, then attaches default text and click handlers in setDataForView. Setter methods
 * change text and show optional views. setFrameOfView must then run after the bar's layoutParams
 * hold its size, since it places each child from its measured size and current visibility.
 */
package com.torsabex.quanticpos.commonui

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.utils.MPTheme
import java.lang.ref.WeakReference

/**
 * Extends MPBaseView, so children are added with addView and positioned only through the
 * layoutParams that setFrameOfView assigns.
 */
class MPCommonTopBar(private val ctx: Context, private val listeners: MPCommonTopBarListener) :
    MPBaseView(ctx) {
    private lateinit var btnMenu: AppCompatTextView
    private lateinit var lblTitle: AppCompatTextView
    private lateinit var lblSubTitle: AppCompatTextView
    private lateinit var ivRightIcon: MaterialTextView
    private lateinit var ivRightSecondIcon: AppCompatTextView
    private lateinit var btnRightText: AppCompatTextView
    /**
     * Every click handler goes through listenerRef.get(); if it returns null, the tap is ignored.
     */
    private val listenerRef: WeakReference<MPCommonTopBarListener> = WeakReference(listeners)


    init {
        initializeAllViews(ctx)
    }

    /**
     * Also sets the bar background first; designScreenUI reads that background back, so the order
     * of these calls must stay as is.
     */
    fun initializeAllViews(cntxt: Context) {
        setBackgroundColor(MPTheme.primaryColor)

        btnMenu = AppCompatTextView(ctx)
        addView(btnMenu)

        lblTitle = AppCompatTextView(cntxt)
        addView(lblTitle)

        ivRightIcon = MaterialTextView(cntxt)
        addView(ivRightIcon)

        ivRightSecondIcon = AppCompatTextView(cntxt)
        addView(ivRightSecondIcon)

        btnRightText = AppCompatTextView(cntxt)
        addView(btnRightText)

        // Only btnMenu and lblTitle stay visible after styling; the right icons, the right text
        // button and the subtitle start hidden until a setter shows them.
        lblSubTitle = AppCompatTextView(cntxt)
        addView(lblSubTitle)
        designScreenUI()
        setDataForView()
    }

    fun designScreenUI() {
        btnMenu.setTextColor(MPTheme.whiteColor)
        // The cast holds because setBackgroundColor in initializeAllViews gave the bar a
        // ColorDrawable background. If that call moved after this one, or the background became
        // another drawable type, the cast would throw.
        btnMenu.setBackgroundColor((background as ColorDrawable).color)
        btnMenu.typeface = MPTheme.fontIcon
        btnMenu.setCustomTextSize(MPUtility.topBarLeftIconTextSize)
        btnMenu.setPadding(
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding()
        )

        ivRightIcon.setTextColor(MPTheme.whiteColor)
        ivRightIcon.typeface = MPTheme.fontIcon
        ivRightIcon.setCustomTextSize(MPUtility.topBarLeftIconTextSize)
        ivRightIcon.hide()

        ivRightSecondIcon.setTextColor(MPTheme.whiteColor)
        ivRightSecondIcon.typeface = MPTheme.fontIcon
        ivRightSecondIcon.setCustomTextSize(MPUtility.topBarLeftIconTextSize)
        ivRightSecondIcon.hide()
        ivRightSecondIcon.setOnClickListener {
            listenerRef.get()?.onRightSecondIconClicked()
        }

        lblTitle.setTextColor(MPTheme.whiteColor)
        lblTitle.typeface = MPTheme.mediumFont
        lblTitle.setCustomTextSize(MPUtility.topBarTitleTextSize)
        lblTitle.gravity = Gravity.CENTER
        // One ellipsized line keeps a long title from growing the measured height that
        // setFrameOfView centers on.
        lblTitle.maxLines = 1
        lblTitle.isSingleLine = true
        lblTitle.ellipsize = TextUtils.TruncateAt.END

        btnRightText.setTextColor(MPTheme.whiteColor)
        btnRightText.typeface = MPTheme.regularFont
        btnRightText.setCustomTextSize(MPUtility.topBarRightTitleTextSize)
        btnRightText.gravity = Gravity.CENTER
        btnRightText.maxLines = 1
        btnRightText.isSingleLine = true
        btnRightText.setOnClickListener {
            listenerRef.get()?.onRightSaveClicked()

        }
        btnRightText.hide()

        lblSubTitle.setTextColor(MPTheme.whiteColor)
        lblSubTitle.typeface = MPTheme.regularFont
        lblSubTitle.setCustomTextSize(MPUtility.topBarSubTitleTextSize)
        lblSubTitle.hide()

        elevation = 3f
    }

    /**
     * Showing the subtitle switches setFrameOfView to the two-line layout, so call this before
     * laying out the bar.
     */
    fun setSubtitleName(str: String) {
        lblSubTitle.text = str
        lblSubTitle.show()
    }

    /**
     * Gives the left button a back-arrow glyph from the icon font; setLeftIcon can replace it
     * later.
     */
    fun setDataForView() {
        btnMenu.text = ctx.getString(R.string.icon_back)
        btnMenu.setOnClickListener {
            listenerRef.get()?.onBackClicked()

        }

        ivRightIcon.setOnClickListener {
            listenerRef.get()?.onRightIconClicked(ivRightIcon)
        }
    }

    fun setLeftIcon(text: String) {
        btnMenu.text = text
    }


    fun setRightBtn(txt: String) {
        btnRightText.text = txt
    }

    fun setTitleForHeader(titl: String) {
        lblTitle.text = titl
    }

    fun setRightIconColor(color: Int = MPTheme.whiteColor) {
        ivRightIcon.setTextColor(color)
    }

    fun setRightIconSize(size: Float) {
        // TextView.textSize is in scaled pixels, unlike setCustomTextSize, which takes MPUtility
        // size values elsewhere in this class.
        ivRightIcon.textSize = size
    }

    fun setTitleAndRightIconForHeader(titl: String, icon: String) {
        lblTitle.text = titl
        ivRightIcon.text = icon
        ivRightIcon.show()
    }

    fun setTitleAndRightBtnHeader(titl: String, txt: String) {
        lblTitle.text = titl
        btnRightText.text = txt
        btnRightText.show()
    }

    /**
     * Turns the right icon into a small text label by changing its size and typeface. These
     * changes stay: setTitleAndRightIconForHeader later sets only text and visibility, so it does
     * not bring back the icon font.
     */
    fun setTitleAndRightTextForHeader(titl: String, icon: String) {
        lblTitle.text = titl
        ivRightIcon.text = icon
        ivRightIcon.setCustomTextSize(R.dimen._10ssp)
        ivRightIcon.typeface = MPTheme.regularFont
        ivRightIcon.show()

    }

    fun setRightSecondIconForHeader(icon: String) {
        ivRightSecondIcon.text = icon
        ivRightSecondIcon.show()
        // New positions are computed only in setFrameOfView, so it must run again for the second
        // icon to get a frame.
        forceLayout()

    }

    /**
     * Reads the exact width and height from layoutParams, so it must be set first. measure(0, 0)
     * passes an UNSPECIFIED spec, so each child takes its natural content size. Only visible
     * optional views are positioned.
     */
    fun setFrameOfView() {
        val currentWidth = layoutParams.width
        val currentHeight = layoutParams.height
        btnMenu.measure(0, 0)
        var label1YAxis = MPUtility.centerOrigin(currentHeight, btnMenu.measuredHeight)
        var label1Width = btnMenu.measuredWidth
        btnMenu.layoutParams = MPUtility.getConstraintLayoutParam(
            0, label1YAxis, label1Width, btnMenu.measuredHeight
        ) as ViewGroup.LayoutParams

        label1Width = MPUtility.kDefaultInternalSmallPadding() + btnMenu.measuredWidth

        // Right-side icons are laid out from the right edge, inset by the small padding
        label1Width =
            currentWidth - MPUtility.kDefaultInternalSmallPadding()

        if (ivRightIcon.visibility == View.VISIBLE) {
            ivRightIcon.measure(0, 0)
            label1Width -= ivRightIcon.measuredWidth
            label1YAxis = MPUtility.centerOrigin(currentHeight, ivRightIcon.measuredHeight)
            ivRightIcon.layoutParams = MPUtility.getConstraintLayoutParam(
                label1Width, label1YAxis, ivRightIcon.measuredWidth, ivRightIcon.measuredHeight
            ) as ViewGroup.LayoutParams
        }

        if (ivRightSecondIcon.visibility == View.VISIBLE) {
            ivRightSecondIcon.measure(0, 0)
            // Continuing that example with medium padding 24 and a 50-wide second icon, the cursor
            // moves to 1004 - 50 - 24 = 930. When the first icon is hidden, the second icon is
            // placed from 1064 instead.
            label1Width -= ivRightSecondIcon.measuredWidth + MPUtility.kDefaultMediumPadding()
            label1YAxis = MPUtility.centerOrigin(currentHeight, ivRightSecondIcon.measuredHeight)
            ivRightSecondIcon.layoutParams = MPUtility.getConstraintLayoutParam(
                label1Width,
                label1YAxis,
                ivRightSecondIcon.measuredWidth,
                ivRightSecondIcon.measuredHeight
            ) as ViewGroup.LayoutParams
        }
        // With a subtitle, the two labels stack around the vertical middle. Example with height 56
        // and title height 20: the title's top is 28 - 20 = 8 and its bottom lands at 28, where
        // the subtitle's top begins.
        if (lblSubTitle.visibility == View.VISIBLE) {
            lblTitle.measure(0, 0)
            label1Width =
                MPUtility.centerOrigin(currentWidth, lblTitle.measuredWidth)
            var label2XOrigine =
                (currentHeight / 2)
            label1YAxis = label2XOrigine - lblTitle.measuredHeight
            lblTitle.layoutParams = MPUtility.getConstraintLayoutParam(
                label1Width, label1YAxis, lblTitle.measuredWidth, lblTitle.measuredHeight
            ) as ViewGroup.LayoutParams

            lblSubTitle.measure(0, 0)
            label2XOrigine =
                MPUtility.centerOrigin(currentWidth, lblSubTitle.measuredWidth)
            label1YAxis = (currentHeight / 2)
            lblSubTitle.layoutParams = MPUtility.getConstraintLayoutParam(
                label2XOrigine,
                label1YAxis,
                lblSubTitle.measuredWidth,
                lblSubTitle.measuredHeight
            ) as ViewGroup.LayoutParams
        } else {
            lblTitle.measure(0, 0)
            label1Width = MPUtility.centerOrigin(currentWidth, lblTitle.measuredWidth)
            label1YAxis = MPUtility.centerOrigin(currentHeight, lblTitle.measuredHeight)
            lblTitle.layoutParams = MPUtility.getConstraintLayoutParam(
                label1Width, label1YAxis, lblTitle.measuredWidth, lblTitle.measuredHeight
            ) as ViewGroup.LayoutParams
        }

        // The text button is measured from the right edge again, not from the icon cursor.
        // Example: 1064 minus a 120-wide button gives x 944.
        if (btnRightText.visibility == View.VISIBLE) {
            btnRightText.measure(0, 0)
            label1Width = currentWidth - MPUtility.kDefaultInternalSmallPadding()
            label1Width -= btnRightText.measuredWidth
            label1YAxis = MPUtility.centerOrigin(currentHeight, btnRightText.measuredHeight)
            btnRightText.layoutParams = MPUtility.getConstraintLayoutParam(
                label1Width, label1YAxis, btnRightText.measuredWidth, btnRightText.measuredHeight
            ) as ViewGroup.LayoutParams
        }
    }

    /**
     * Only onBackClicked has no default body, so each implementer must handle back.
     * onRightIconClicked receives the tapped view itself.
     */
    interface MPCommonTopBarListener {
        fun onBackClicked()
        fun onRightIconClicked(btnView: MaterialTextView) {}
        fun onRightSaveClicked() {}
        fun onRightSecondIconClicked() {}
    }

    fun getRequiredHeight(): Int {
        return MPUtility.screenTopBarHeight
    }

    // Many callers read it as a property.
    val requiredHeight: Int
        /**
         * The getter is renamed because its default JVM name would collide with the
         * getRequiredHeight() function above.
         */
        @JvmName("requiredHeightValue") get() = getRequiredHeight()
}
