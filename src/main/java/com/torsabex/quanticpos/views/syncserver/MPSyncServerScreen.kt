/*
 * Shows the sync-server page as a full activity inside a drawer layout with a side menu. onCreate
 * builds the view tree: the drawer holds mainLayout, then the side menu. mainLayout holds the
 * content view, the status bar and a pin button. setFrameOfActivityView then sizes each piece from
 * the drawer's measured size. Drawer callbacks slide the content along with the menu. The top-bar
 * back button, the menu key and the drawer button all open or close the side menu, which starts at
 * the start edge.
 */
package com.torsabex.quanticpos.views.syncserver

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseScreen
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.DrawerMenuListener
import com.torsabex.quanticpos.commonui.MPCommonStatusBarView
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPScreenType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.sidenavigation.MPSideMenuView
import com.torsabex.quanticpos.sidenavigation.ModelMenu
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.sale.SaleListeners

class MPSyncServerScreen : MPBaseScreen(), DrawerLayout.DrawerListener , DrawerMenuListener , SaleListeners, MPCommonTopBar.MPCommonTopBarListener {

    private var contentView: MPSyncServerScreenView? = null

    //region lifeCycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before any view is created, so the new views pick it up.
        setTheme(R.style.Theme_MirefenPOS20)
        // The drawer layout must exist before initializeAllView, which adds every other view into
        // it.
        mDrawerLayout = MPCommonUI.getActivitySideMenuCommonBackgroundViewTemp(this)
        initializeAllView()
        setContentView(mDrawerLayout)
        // The double-bang assertion throws if the drawer layout could not be created.
        setFrameOfActivityView(mDrawerLayout!!)
    }


    private fun initializeAllView() {
        mainLayout = MPBaseView(this)
        mDrawerLayout?.addView(mainLayout)
        contentView = MPSyncServerScreenView(this, this)
        mainLayout?.addView(contentView)
        navView = MPSideMenuView(this, this)
        mDrawerLayout?.addView(navView)
        vwStatus = MPCommonStatusBarView(this)
        mainLayout?.addView(vwStatus)

        mPinButton = AppCompatTextView(this)
        mainLayout?.addView(mPinButton)

        // Registering this activity as listener is what makes onDrawerSlide move the content.
        mDrawerLayout?.addDrawerListener(this)
        mainLayout?.setBackgroundColor(MPTheme.offWhiteColor)

        designActivityView()
    }

    private fun designActivityView() {
        initPinButton()
    }


    private fun setFrameOfActivityView(layout: DrawerLayout) {
        val width = layout.measuredWidth
        val height = layout.measuredHeight

        val mainLayoutParam = MPUtility.getDrawerLayoutParam(0, 0, width, height)
        mainLayout?.layoutParams = mainLayoutParam

        val statusBarHeight = MPUtility.screenStatusBarHeight
        val statusBarParam = MPUtility.getConstraintLayoutParam(0, 0, width, statusBarHeight)
        vwStatus?.layoutParams = statusBarParam
        vwStatus?.setFrameOfView()

        val contentHeight = height - statusBarHeight
        val contentParam = MPUtility.getConstraintLayoutParam(0, statusBarHeight, width, contentHeight)
        contentView?.layoutParams = contentParam
        contentView?.setFrameOfActivityView()

        // Side menu takes 70% of the screen width
        val drawerWidth = (width * 0.7).toInt()
        val drawerParam = MPUtility.getDrawerLayoutParam(0, 0, drawerWidth, height)
        navView?.layoutParams = drawerParam
        navView?.setFrameOfView()

        // The pin button is placed using the full drawer height, not the content height.
        setFrameForPinButton(height)
    }



    override fun onDestroy() {
        super.onDestroy()
        // The content view gets its own teardown call before the reference is dropped.
        contentView?.onDestroy()
        contentView = null


}

    override fun onBackPressed() {
        // If the drawer is open, back closes it. Otherwise it falls through to the normal back
        // handling.
        if (mDrawerLayout!!.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout?.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    //endregion
    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        val drawerWidth: Int = drawerView.width
        // slideOffset runs from 0 when closed to 1 when open. For example, an offset of 0.5 on a
        // 756 px drawer shifts the content by 378 px, so it moves with the menu.
        contentView?.translationX = slideOffset*drawerWidth

    }
    override fun onDrawerOpened(drawerView: View) {
    }

    override fun onDrawerClosed(drawerView: View) {
    }

    override fun onDrawerStateChanged(newState: Int) {
    }
    /**
     * Toggles the start-edge drawer. The other button and key handlers all route here.
     */
    override fun onDrawerClicked() {
        if (mDrawerLayout!!.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout?.closeDrawer(GravityCompat.START)
        } else {
            mDrawerLayout?.openDrawer(GravityCompat.START)
        }
    }


    override fun onMenuItemClicked(menu: ModelMenu) {
        // Every menu item is passed on with MPScreenType.BATCH as the screen type.
        navigateSideMenu(menu, MPScreenType.BATCH)
    }

    override fun onPaxMenuKeyPressed() {
        onDrawerClicked()
    }

    override fun onBackClicked() {
        onDrawerClicked()
    }
}
