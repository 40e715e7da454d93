/*
 * Content of the test dialog: a close button at the top right, above a scroll view that holds a
 * list and, when the top activity is the order screen, a barcode view from the scanner SDK.
 * Construction builds and styles the views. setFrameOfActivityView must run only after this view's
 * own layout params are set, because it derives every child frame from their width and height, and
 * it finishes by adding the barcode. The close button only calls the dismiss callback given by the
 * owner. The inner adapter renders aryData rows with MPTestDialogItemView.
 */
package com.torsabex.quanticpos.dialogs.test

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Point
import android.util.DisplayMetrics
import android.view.Display
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPMerchantDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.MPOrderScreen
import com.zebra.scannercontrol.BarCodeView
import kotlin.math.pow
import kotlin.math.sqrt

class MPTestDialogView(private val ctx: Context, private val dismissCallback: () -> Unit) : MPBaseView(ctx) {
    private lateinit var rvList: RecyclerView
    private var btnClose = MaterialButton(ctx)
    /**
     * The inner adapter reads these rows by position, and their count is its item count.
     */
    private val aryData = arrayListOf<MPMerchantDM>()

    private val scrollView = NestedScrollView(ctx)
    /**
     * Container inside the scroll view that holds the list and, later, the barcode view.
     */
    private val mContentView = MPBaseView(ctx)

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        rvList = RecyclerView(ctx)

        mContentView.addView(rvList)
        scrollView.addView(mContentView)
        addView(scrollView)

        addView(btnClose)

        designActivityView()
    }

    private fun designActivityView() {
        setBackgroundColor(MPTheme.whiteColor)

        // When the content is shorter than the viewport, the scroll view's child is stretched to
        // at least the viewport height.
        scrollView.isFillViewport = true

        btnClose.backgroundTintList = ColorStateList.valueOf(MPTheme.darkColor)
        btnClose.setOnClickListener {
            dismissCallback.invoke()
        }


        // Scrolling is left to the outer NestedScrollView, so the list does not scroll by itself.
        rvList.isNestedScrollingEnabled = false
        rvList.layoutManager = LinearLayoutManager(ctx)

        isFocusable = true
        isFocusableInTouchMode = true
    }

    fun setFrameOfActivityView() {
        // These are the params set by the owner, and reading them while they are null throws.
        val width = layoutParams.width
        val height = layoutParams.height

        btnClose.measure(0, 0)
        // The button is placed at the top right: x is the full width minus the button width minus
        // a small padding. For example, width 800, a 120 px button and padding 8 give x = 672.
        btnClose.layoutParams = MPUtility.getConstraintLayoutParam(
            width - btnClose.measuredWidth - MPUtility.kDefaultInternalSmallPadding(), 0,
            btnClose.measuredWidth, btnClose.measuredHeight
        )

        // The scroll view fills the space under the button. With height 600 and a 90 px button, it
        // starts at y 90 and is 510 tall.
        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            btnClose.measuredHeight,
            width,
            height - btnClose.measuredHeight
        )

        mContentView.layoutParams = MPUtility.getFrameLayoutParam(0,0, width)
        rvList.layoutParams = MPUtility.getConstraintLayoutParam(0,0, width)

        // Every call adds a new barcode view whenever the SDK returns one.
        getSnapiBarcode()
    }

    private fun getSnapiBarcode() {
        val currentActivity = MPUtility.topActivity
        // Only the order screen holds the scanner instance, so on any other top activity nothing
        // is added.
        if (currentActivity is MPOrderScreen) {
            val zebraInstance = currentActivity.zebraInstance
            val linearLayout = LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )

            var barCode: BarCodeView? = null
            // This is null when there is no scanner instance, no handler, or no view from the SDK.
            // Both the sizing and the adding below check for null.
            barCode = zebraInstance?.sdkHandler?.dcssdkGetUSBSNAPIWithImagingBarcode()

            val display = currentActivity.windowManager.defaultDisplay
            val point = Point()

            var imageWidth = 3
            var imageHeight = 3

            // getSize fills point with the display's usable width and height in pixels.
            display.getSize(point)

            val width = point.x
            val height = point.y

            val orientation = resources.configuration.orientation

            // By default the barcode is 90% of the screen width at a 3:1 ratio, using integer
            // division. For example, width 1080 gives 972 by 324.
            imageWidth = (width * 9) / 10
            imageHeight = imageWidth / 3

            // Larger screens show a narrower barcode
            if (getDeviceScreenSize() > 6) {
                // For example, a screen 1280 px wide and over six inches gives 640 by 213.
                imageWidth = width / 2
                imageHeight = imageWidth / 3
            }

            barCode?.setSize(imageWidth, imageHeight)

            if (barCode != null) {
                // The barcode is added to mContentView with match-parent LinearLayout params.
                mContentView.addView(barCode, linearLayout)
            }
        }
    }

    // Diagonal of the physical screen in inches, 0.0 when it can't be read
    private fun getDeviceScreenSize() : Double {
        // This stays 0.0 when there is no top activity or any step below throws, which makes the
        // caller's over-six-inches check false.
        var ionsizeInches = 0.0

        val currentActivity = MPUtility.topActivity
        if (currentActivity != null) {
            val display = currentActivity.windowManager.defaultDisplay

            try {
                val point = Point()
                val clazz = Display::class.java
                // getRealSize is found by reflection. It gives the full display size in pixels,
                // including system decorations, unlike getSize.
                val getRealSize = clazz.getMethod("getRealSize", Point::class.java)
                getRealSize.invoke(display, point)
                val width = point.x
                val height = point.y

                val m = DisplayMetrics()
                currentActivity.windowManager.defaultDisplay.getMetrics(m)

                // Dividing pixels by dots per inch gives inches on each axis. For example,
                // 1080/400 = 2.7 and 1920/400 = 4.8, so the diagonal is sqrt(7.29 + 23.04) ≈ 5.51.
                val ionsizeXInches = width / m.xdpi
                val ionsizeYInches = height / m.ydpi
                ionsizeInches = sqrt(ionsizeXInches.pow(2) + ionsizeYInches.pow(2)).toDouble()
            } catch (e: Exception) {
            }
        }

        return ionsizeInches
    }

    /**
     * Creates each row as an MPTestDialogItemView as wide as the parent's measured width, and
     * binds it to the aryData entry at that position.
     */
    inner class MPTestDialogAdapter : RecyclerView.Adapter<MPTestDialogAdapter.MyViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val view = MPTestDialogItemView(parent.context)
            view.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, parent.measuredWidth)
            return MyViewHolder(view)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            holder.setDataForView(aryData[position])
        }

        override fun getItemCount(): Int {
            return aryData.size
        }


        inner class MyViewHolder(val viewGrp: MPTestDialogItemView) :
            RecyclerView.ViewHolder(viewGrp) {

            var mainView = viewGrp

            fun setDataForView(dataModel: MPMerchantDM) {
                mainView.setDataForView(dataModel)
            }
        }
    }
}
