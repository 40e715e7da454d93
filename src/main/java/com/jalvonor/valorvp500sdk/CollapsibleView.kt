/*
 * Keeps a sheet state that is either settled (EXPANDED, COLLAPSED) or in motion (EXPANDING,
 * COLLAPSING), and reports every change to the registered SheetCallback listeners. The view starts
 * INVISIBLE while its state is EXPANDED. Inflation then calls toggle, so the view ends up
 * COLLAPSED and hidden.
 */
package com.jalvonor.valorvp500sdk

import android.content.Context
import android.util.AttributeSet

abstract class CollapsibleView : ViewBase {
    val listeners: MutableList<SheetCallback> = ArrayList<SheetCallback>()

    /**
     * Writing this backing field directly changes the state without notifying listeners.
     */
    private var _state: SheetState = SheetState.EXPANDED
    var state: SheetState
        get() = _state
        set(value) {
            _state = value
            // Changes made through the property always report KeyCode.NONE as the trigger.
            for (listener in listeners) listener.onStateChanged(value, InputBuffer.KeyCode.NONE)
        }

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        visibility = INVISIBLE
    }

    fun addListener(listener: SheetCallback) {
        listeners += listener
    }

    val isExpanded: Boolean
        get() = state == SheetState.EXPANDED

    /**
     * Notifies listeners once with the caller's trigger, but leaves the view VISIBLE although it
     * is collapsed.
     */
    fun collapseAnimated(trigger: InputBuffer.KeyCode) {
        _state = SheetState.COLLAPSED
        visibility = VISIBLE
        for (listener in listeners) listener.onStateChanged(state, trigger)
    }

    fun toggle() {
        // a transition already in progress is left alone
        if (state == SheetState.EXPANDING || state == SheetState.COLLAPSING) return
        prepareTransition(0)
        when (state) {
            SheetState.EXPANDED -> {
                // Stepping through COLLAPSING notifies listeners twice: first the intermediate
                // state, then COLLAPSED.
                state = SheetState.COLLAPSING
                state = SheetState.COLLAPSED
                visibility = INVISIBLE
            }
            SheetState.COLLAPSED -> {
                state = SheetState.EXPANDING
                visibility = VISIBLE
                state = SheetState.EXPANDED
            }
            else -> {}
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The state starts as EXPANDED, so this first toggle collapses and hides the view.
        toggle()
    }


}
