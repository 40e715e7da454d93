package com.jalvonor.valorvp500sdk

import android.content.Context
import android.transition.AutoTransition
import android.transition.Transition
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout

/**
 * A panel whose show and hide changes animate; onExpanded runs once a change ends with the panel
 * shown.
 */
abstract class ViewBase(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    /** Animates the next layout change of this panel over duration ms. */
    fun prepareTransition(duration: Int) {
        val transition = AutoTransition().setDuration(duration.toLong())
        transition.addListener(object : Transition.TransitionListener {
            override fun onTransitionEnd(transition: Transition) {
                if (visibility == VISIBLE) onExpanded()
            }
            override fun onTransitionStart(transition: Transition) {}
            override fun onTransitionCancel(transition: Transition) {}
            override fun onTransitionPause(transition: Transition) {}
            override fun onTransitionResume(transition: Transition) {}
        })
        TransitionManager.beginDelayedTransition(parent as? ViewGroup ?: this, transition)
    }

    open fun onExpanded() {}

    fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()
}
