/*
 * Animation listener that calls show() on the given view when the animation starts and hide() when
 * it ends, so the view appears only around playback; repeats change nothing.
 */
package com.torsabex.quanticpos.helpers

import android.view.View
import android.view.animation.Animation

class MPUtilityShowWhileAnimatingListener(private val itemView: View) : Animation.AnimationListener
{

    //MARK: - Animation state
    //Called when start animation.
    override fun onAnimationStart(_animation: Animation?) {
        itemView.show()
    }

    override fun onAnimationRepeat(_animation: Animation?) {
    }

    override fun onAnimationEnd(_animation: Animation?) {
        itemView.hide()
    }

}
