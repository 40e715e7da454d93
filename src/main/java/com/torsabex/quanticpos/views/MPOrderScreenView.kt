/*
 * A view that holds one fragment container with a runtime-generated id. The container is sized
 * from this view's own layout params when setFrameOfActivityView is called, and its id is exposed
 * so fragment transactions can target it.
 */
package com.torsabex.quanticpos.views

import android.content.Context
import android.view.View

import androidx.fragment.app.FragmentContainerView

import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.views.catalogue.CatalogueListener

class MPOrderScreenView(context: Context) : MPBaseView(context), CatalogueListener {

    private lateinit var fragmentContainer: FragmentContainerView

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        fragmentContainer = FragmentContainerView(context).apply {
            id = View.generateViewId()

        }
        addView(fragmentContainer)
    }

    /**
     * Call only after this view's layoutParams are assigned, since reading them otherwise fails.
     */
    fun setFrameOfActivityView() {
        val width = layoutParams.width
        val height = layoutParams.height
        fragmentContainer.layoutParams =
            MPUtility.getConstraintLayoutParam(0, 0, width, height)
    }


    fun getFragmentContainerID(): Int {
        return fragmentContainer.id
    }

}
