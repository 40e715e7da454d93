/*
 * Wraps an existing Window.Callback and forwards each call to it unchanged, returning its result.
 * The one addition is in dispatchTouchEvent, which first reports single-pointer down, move and up
 * events through onUserInteraction. The activity therefore hears of touches even when the wrapped
 * callback consumes them.
 */
package com.jalvonor.valorvp500sdk;

import android.app.Activity;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

public final class WindowCallbackWrapper implements Window.Callback {

    /**
     * May be null, in which case touches are forwarded without the notification.
     */
    public final Activity activity;

    /**
     * Must be non-null, since every method here calls into it.
     */
    public final Window.Callback wrapped;

    public WindowCallbackWrapper(Window.Callback wrapped, Activity activity) {

        super();

        this.wrapped = wrapped;

        this.activity = activity;

    }

    @Override
    public final boolean dispatchGenericMotionEvent(MotionEvent motionEvent) {

        return this.wrapped.dispatchGenericMotionEvent(motionEvent);

    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {

        // Key events are not reported to onUserInteraction here; only touches are.
        return this.wrapped.dispatchKeyEvent(keyEvent);

    }

    @Override
    public final boolean dispatchKeyShortcutEvent(KeyEvent keyEvent) {

        return this.wrapped.dispatchKeyShortcutEvent(keyEvent);

    }

    @Override
    public final boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {

        return this.wrapped.dispatchPopulateAccessibilityEvent(event);

    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {

        // getAction is compared raw, so secondary-pointer down and up and ACTION_CANCEL fall
        // through without notifying the activity.
        switch(motionEvent.getAction()) {

            case MotionEvent.ACTION_UP:

            case MotionEvent.ACTION_DOWN:

            case MotionEvent.ACTION_MOVE:

                // Notifies before forwarding, so the activity sees the interaction whatever the
                // wrapped callback returns.
                if (null != this.activity) this.activity.onUserInteraction();

                break;

        }

        // The wrapped callback's return value decides whether the event counts as consumed.
        return this.wrapped.dispatchTouchEvent(motionEvent);

    }

    @Override
    public final boolean dispatchTrackballEvent(MotionEvent motionEvent) {

        return this.wrapped.dispatchTrackballEvent(motionEvent);

    }

    @Override
    public final void onActionModeFinished(ActionMode mode) {

        this.wrapped.onActionModeFinished(mode);

    }

    @Override
    public final void onActionModeStarted(ActionMode mode) {

        this.wrapped.onActionModeStarted(mode);

    }

    @Override
    public final void onAttachedToWindow() {

        this.wrapped.onAttachedToWindow();

    }

    @Override
    public final void onContentChanged() {

        this.wrapped.onContentChanged();

    }

    @Override
    public final boolean onCreatePanelMenu(int featureId, Menu menu) {

        // Panel and menu calls pass featureId through as is, so the wrapped callback decides which
        // panels exist.
        return this.wrapped.onCreatePanelMenu(featureId, menu);

    }

    @Override
    public final View onCreatePanelView(int featureId) {

        return this.wrapped.onCreatePanelView(featureId);

    }

    @Override
    public final void onDetachedFromWindow() {

        this.wrapped.onDetachedFromWindow();

    }

    @Override
    public final boolean onMenuItemSelected(int featureId, MenuItem item) {

        return this.wrapped.onMenuItemSelected(featureId, item);

    }

    @Override
    public final boolean onMenuOpened(int featureId, Menu menu) {

        return this.wrapped.onMenuOpened(featureId, menu);

    }

    @Override
    public final void onPanelClosed(int featureId, Menu menu) {

        this.wrapped.onPanelClosed(featureId, menu);

    }

    @Override
    public final boolean onPreparePanel(int featureId, View view, Menu menu) {

        return this.wrapped.onPreparePanel(featureId, view, menu);

    }

    @Override
    public final boolean onSearchRequested() {

        return this.wrapped.onSearchRequested();

    }

    @Override
    public final boolean onSearchRequested(SearchEvent searchEvent) {

        // Both search overloads are forwarded separately, so the wrapped callback keeps its own
        // handling of each.
        return this.wrapped.onSearchRequested(searchEvent);

    }

    @Override
    public final void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {

        // Attribute changes go straight through, and this wrapper keeps no window state of its
        // own.
        this.wrapped.onWindowAttributesChanged(attrs);

    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {

        this.wrapped.onWindowFocusChanged(hasFocus);

    }

    @Override
    public final ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {

        return this.wrapped.onWindowStartingActionMode(callback);

    }

    @Override
    public final ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {

        // Both action-mode overloads forward directly, and the type argument reaches the wrapped
        // callback untouched.
        return this.wrapped.onWindowStartingActionMode(callback, type);

    }

}
