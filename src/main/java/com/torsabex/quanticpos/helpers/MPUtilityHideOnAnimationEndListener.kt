/*
 * Animation listener that calls hide() on the given view when the animation ends; the start and
 * repeat callbacks do nothing.
 */
package com.torsabex.quanticpos.helpers

import android.view.View
import android.view.animation.Animation

class MPUtilityHideOnAnimationEndListener  (private val itemView : View) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation?) {

    }

    override fun onAnimationEnd(animation: Animation?) {
        itemView.hide()
    }

    override fun onAnimationRepeat(animation: Animation?) {

    }

}
