/*
 * Builds the white, id-tagged root containers that screens, dialogs, fragments and side menus
 * start from, as static factories on the companion object. Each factory creates a new layout and
 * gives it a generated view id. It sizes the layout either to the screen (phoneWidth by
 * phoneHeight) or to its parent, paints it white and measures it at once. Because of that up-front
 * measure, measuredWidth and measuredHeight are already set when the caller gets the view, before
 * it is attached anywhere. No state is shared between calls, and each call returns a new view.
 */
package com.torsabex.quanticpos.commonui

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.phoneHeight
import com.torsabex.quanticpos.helpers.phoneWidth

class MPCommonUI {
    companion object {
        fun getActivityFrameLayoutCommonBackgroundView(activity: Context): FrameLayout {
            val mView = FrameLayout(activity)
            mView.layoutParams = MPUtility.getFrameLayoutParam(
                0,
                0,
                phoneWidth,
                phoneHeight
            )
            // A generated id keeps this view apart from resource-defined ids, so constraints or
            // lookups by id can target it.
            mView.id = View.generateViewId()
            val viewHeight = phoneHeight
            mView.setBackgroundColor(Color.parseColor("#FFFFFF"))
            // EXACTLY specs force the measured size to the screen size whatever the content is.
            // With no parent yet, this call is what fills in the measured dimensions the caller
            // reads.
            mView.measure(
                View.MeasureSpec.makeMeasureSpec(phoneWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(viewHeight, View.MeasureSpec.EXACTLY)
            )
            return mView
        }

        /**
         * Builds its view with the same steps and values as
         * getActivityFrameLayoutCommonBackgroundView: full-screen params, white, measured exactly
         * at the screen size.
         */
        fun getDialogFrameLayoutCommonBackgroundView(activity: Context): FrameLayout {
            val mView = FrameLayout(activity)
            mView.layoutParams = MPUtility.getFrameLayoutParam(
                0,
                0,
                phoneWidth,
                phoneHeight
            )
            mView.id = View.generateViewId()
            val viewHeight = phoneHeight
            mView.setBackgroundColor(Color.parseColor("#FFFFFF"))
            mView.measure(
                View.MeasureSpec.makeMeasureSpec(phoneWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(viewHeight, View.MeasureSpec.EXACTLY)
            )
            return mView
        }

        /**
         * Returns the project's MPBaseView rather than a plain layout, with plain ViewGroup params
         * of full screen size.
         */
        fun getActivityConstraintLayoutCommonBackgroundView(activity: Activity): MPBaseView {
            val mView = MPBaseView(activity)
            mView.id = View.generateViewId()
            val viewHeight = phoneHeight
            mView.layoutParams = ViewGroup.LayoutParams(phoneWidth, viewHeight)
            mView.setBackgroundColor(Color.parseColor("#FFFFFF"))
            mView.measure(
                View.MeasureSpec.makeMeasureSpec(phoneWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(viewHeight, View.MeasureSpec.EXACTLY)
            )
            return mView
        }

        fun getFragmentActivityConstraintLayoutBackgroundView(activity: Activity): MPBaseView {
            val mView = MPBaseView(activity)
            mView.id = View.generateViewId()
            val viewHeight = phoneHeight
            mView.layoutParams = ViewGroup.LayoutParams(phoneWidth, viewHeight)
            mView.setBackgroundColor(Color.parseColor("#FFFFFF"))
            mView.measure(
                View.MeasureSpec.makeMeasureSpec(phoneWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(viewHeight, View.MeasureSpec.EXACTLY)
            )
            // Lets children draw past this view's bounds, such as shadows or overhanging elements;
            // the other screen-sized factories keep the default clipping.
            mView.clipChildren = false
            return mView
        }

        /**
         * Unlike the screen-sized factories, the params ask to match the parent, while the
         * immediate measure uses the caller's mWidth by mHeight. That measured size only lasts
         * until the parent's next layout pass measures the view again.
         */
        fun getConstraintLayoutBackgroundView(
            activity: Context,
            mWidth: Int,
            mHeight: Int
        ): ConstraintLayout {
            val mView = ConstraintLayout(activity)
            mView.id = View.generateViewId()
            mView.layoutParams = ViewGroup.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            mView.setBackgroundColor(Color.parseColor("#FFFFFF"))
            mView.measure(
                View.MeasureSpec.makeMeasureSpec(mWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(mHeight, View.MeasureSpec.EXACTLY)
            )
            return mView
        }

        /**
         * Same steps as the constraint version above, but as a FrameLayout. ConstraintLayout's
         * MATCH_PARENT is the inherited ViewGroup constant, so the params still mean fill the
         * parent.
         */
        fun getFrameLayoutBackgroundView(activity: Context, mWidth: Int, mHeight: Int): FrameLayout {
            val mView = FrameLayout(activity)
            mView.id = View.generateViewId()
            mView.layoutParams = ViewGroup.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            mView.setBackgroundColor(Color.parseColor("#FFFFFF"))
            mView.measure(
                View.MeasureSpec.makeMeasureSpec(mWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(mHeight, View.MeasureSpec.EXACTLY)
            )
            return mView
        }

        fun getActivityConstraintLayoutCommonFragmentBGView(activity: Activity, remH: Int = 0): ConstraintLayout {
            val mView = ConstraintLayout(activity)
            mView.id = View.generateViewId()
            // Without a given height, fill the screen below the top bar and status bar
            val viewHeight = if (remH > 0) remH else
                phoneHeight - MPUtility.getScreenTopBarHeight() - MPUtility.getScreenStatusBarHeight()
            // Example: with no remH, phoneHeight 2000, top bar 120 and status bar 60 give 1820,
            // while remH 500 gives 500. A zero or negative remH falls back to the screen
            // calculation.
            mView.layoutParams = ViewGroup.LayoutParams(phoneWidth, viewHeight)
            mView.setBackgroundColor(Color.parseColor("#FFFFFF"))
            mView.measure(
                View.MeasureSpec.makeMeasureSpec(phoneWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(viewHeight, View.MeasureSpec.EXACTLY)
            )
            return mView
        }

        fun getActivitySideMenuCommonBackgroundView(activity: Activity): DrawerLayout {
            val mView = DrawerLayout(activity)
            mView.id = View.generateViewId()
            val viewHeight = phoneHeight
            mView.layoutParams = DrawerLayout.LayoutParams(phoneWidth, viewHeight)
            mView.setBackgroundColor(Color.parseColor("#FFFFFF"))
            mView.measure(
                View.MeasureSpec.makeMeasureSpec(phoneWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(viewHeight, View.MeasureSpec.EXACTLY)
            )
            return mView
        }

        /**
         * Same drawer root as getActivitySideMenuCommonBackgroundView, but measured with AT_MOST
         * specs as upper bounds instead of EXACTLY specs.
         */
        fun getActivitySideMenuCommonBackgroundViewTemp(activity: Activity): DrawerLayout {
            val mView = DrawerLayout(activity)
            mView.id = View.generateViewId()
            val viewHeight = phoneHeight
            mView.layoutParams = DrawerLayout.LayoutParams(phoneWidth, viewHeight)
            mView.setBackgroundColor(Color.parseColor("#FFFFFF"))
            mView.measure(
                View.MeasureSpec.makeMeasureSpec(phoneWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(viewHeight, View.MeasureSpec.AT_MOST)
            )
            return mView
        }
    }
}
