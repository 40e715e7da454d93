/*
 * Builds the PIN screen's top bar in the theme's primary color, with a back button on the left, a
 * centered title, and two icon-font labels on the right. The constructor creates and styles the
 * children, sets the default glyphs, and wires the clicks to the pin pad listener. After that,
 * callers set the title and right icon text. Then they call setFrameOfView once the bar has layout
 * params, because every child position is computed from those params' width and height.
 */
package com.torsabex.quanticpos.views.pin

import android.content.Context
import android.graphics.drawable.ColorDrawable
import androidx.appcompat.widget.AppCompatTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.utils.MPTheme
import java.lang.ref.WeakReference

class MPPinScreenTopBar(private val ctx: Context, private val listener: MPPinPadView.MPPinViewListener) : MPBaseView(ctx) {


    private lateinit var btnMenu: AppCompatTextView
    private lateinit var lblTitle: AppCompatTextView
    private lateinit var ivRightIcon: AppCompatTextView
    private lateinit var ivInfoIcon: AppCompatTextView
    /**
     * The back and restart clicks go through this weak reference and do nothing once the listener
     * is gone, while the info click calls the listener directly.
     */
    private val listenerRef = WeakReference(listener)

    init {
        initializeAllViews(ctx)
    }

    fun initializeAllViews(cntxt: Context) {
        setBackgroundColor(MPTheme.primaryColor);

        btnMenu = AppCompatTextView(ctx)
        addView(btnMenu)

        lblTitle = AppCompatTextView(cntxt)
        addView(lblTitle)

        ivRightIcon = AppCompatTextView(ctx)
        addView(ivRightIcon)
        ivRightIcon!!.setTextColor(MPTheme.whiteColor)
        ivRightIcon!!.setTypeface(MPTheme.fontIcon)
        ivRightIcon!!.setCustomTextSize(MPUtility.topBarLeftIconTextSize)

        ivInfoIcon = AppCompatTextView(ctx)
        addView(ivInfoIcon)
        ivInfoIcon!!.setTextColor(MPTheme.whiteColor)
        ivInfoIcon!!.setTypeface(MPTheme.fontIcon)
        ivInfoIcon!!.setCustomTextSize(MPUtility.topBarLeftIconTextSize)
        designScreenUI()
        setDataForView()
    }

    fun designScreenUI() {
        btnMenu.setTextColor(MPTheme.whiteColor)
        // The cast works because initializeAllViews sets a plain background color before this
        // runs, so the button blends into the bar.
        btnMenu.setBackgroundColor((this.getBackground() as ColorDrawable).color)
        btnMenu.setTypeface(MPTheme.fontIcon)
        btnMenu.setCustomTextSize(MPUtility.topBarLeftIconTextSize)
        btnMenu.setLetterSpacing(0f)
        btnMenu.setAllCaps(false)
        btnMenu.setStateListAnimator(null)
        lblTitle.setTextColor(MPTheme.whiteColor)
        lblTitle.setTypeface(MPTheme.mediumFont)
        lblTitle.setCustomTextSize(MPUtility.topBarTitleTextSize)

    }

    fun setDataForView() {
        // The right icon gets no default glyph here, so it stays empty until setRightIcon is
        // called.
        btnMenu.setText(ctx.getString(R.string.icon_back))
        ivInfoIcon!!.setText(ctx.getString(R.string.icon_info))
        ivInfoIcon!!.setOnClickListener {
            listener.onInfoIconClicked()
        }
        ivRightIcon!!.setOnClickListener {
            listenerRef.get()?.onRestartApp()
        }
        btnMenu.setOnClickListener {
            listenerRef.get()?.onBackClicked()
        }
    }

    fun setRightIcon(titl: String) {
        ivRightIcon!!.setText(titl)
        // The child frames are set explicitly with their measured sizes, so new text is only
        // re-sized and re-centered when setFrameOfView runs again.
        forceLayout()
    }

    fun setTitleForHeader(titl: String) {
        lblTitle.setText(titl)
        forceLayout()
    }

    /**
     * This expects layout params whose width and height are concrete pixel sizes.
     */
    fun setFrameOfView() {
        val width = getLayoutParams().width
        val height = getLayoutParams().height

        // Measuring with 0 specs (UNSPECIFIED) lets each child report its natural text size.
        btnMenu.measure(0, 0)
        var xPos = MPUtility.kDefaultInternalSmallPadding()
        var yPos = MPUtility.centerOrigin(height, btnMenu.measuredHeight)
        btnMenu.setLayoutParams(MPUtility.getConstraintLayoutParam(xPos, yPos, btnMenu.measuredWidth, btnMenu.measuredHeight))

        lblTitle.measure(0, 0)
        // The title is centered across the full bar width, so it ignores the space taken by the
        // back button.
        xPos = MPUtility.centerOrigin(width, lblTitle.measuredWidth)
        yPos = MPUtility.centerOrigin(height, lblTitle.measuredHeight)
        lblTitle.setLayoutParams(MPUtility.getConstraintLayoutParam(xPos, yPos, lblTitle.measuredWidth, lblTitle.measuredHeight))

        ivRightIcon!!.measure(0, 0)
        // With width 400, an icon 40 wide and medium padding 16, the right icon starts at x = 344.
        xPos = width - ivRightIcon!!.measuredWidth - MPUtility.kDefaultInternalMediumPadding()
        yPos = MPUtility.centerOrigin(height, ivRightIcon!!.measuredHeight)
        ivRightIcon!!.setLayoutParams(MPUtility.getConstraintLayoutParam(xPos, yPos, ivRightIcon!!.measuredWidth, ivRightIcon!!.measuredHeight))

        // Info icon sits to the left of the right icon
        ivInfoIcon!!.measure(0, 0)
        xPos = width - ivRightIcon!!.measuredWidth - MPUtility.kDefaultInternalMediumPadding()
        // Continuing that example, an info icon 30 wide starts at 344 - (30 + 16) = 298, leaving a
        // padding gap before the right icon.
        xPos -= ivInfoIcon!!.measuredWidth + MPUtility.kDefaultInternalMediumPadding()
        yPos = MPUtility.centerOrigin(height, ivInfoIcon!!.measuredHeight)
        ivInfoIcon!!.setLayoutParams(MPUtility.getConstraintLayoutParam(xPos, yPos, ivInfoIcon!!.measuredWidth, ivInfoIcon!!.measuredHeight))
    }

    fun setMenuIcon(icon: String) {
        btnMenu.setText(icon)
    }

    fun setMenuIconSize(size: Int) {
        btnMenu.setCustomTextSize(size)
    }

    /**
     * The JvmName keeps this property's getter from clashing with the explicit getRequiredHeight
     * on the JVM, and both return the same value.
     */
    val requiredHeight: Int @JvmName("requiredHeightValue") get() = getRequiredHeight()

    fun getRequiredHeight(): Int {
        return MPUtility.screenTopBarHeight
    }
}
