/*
 * Keeps a weak reference to the activity most recently created, started or resumed. It clears that
 * reference when the same activity pauses or is destroyed. When an MPOrderScreen stops or is
 * destroyed, it calls MPPaxHelperManager.cancelCurrentRequest(). It receives callbacks only once
 * registered with the Application.
 */
package com.torsabex.quanticpos.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager
import com.torsabex.quanticpos.views.MPOrderScreen
import java.lang.ref.WeakReference

class MPActivityLifecycleCallbacks: Application.ActivityLifecycleCallbacks {

    /**
     * Weak, so holding an activity here does not keep it from being garbage-collected; null after
     * it pauses until the next create, start or resume.
     */
    var currentActivity: WeakReference<Activity>? = null

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        currentActivity = WeakReference(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = WeakReference(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        val currentWeakActivity = currentActivity
        // Clears only if the paused activity is the tracked one, so a callback from an older
        // activity cannot erase a newer reference.
        if (currentWeakActivity?.get() == activity) {
            currentWeakActivity.clear()
            currentActivity = null
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // Runs on stop as well as destroy, so leaving the order screen without finishing it also
        // cancels the request.
        if (activity is MPOrderScreen) {
            MPPaxHelperManager.cancelCurrentRequest()
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        if(activity is MPOrderScreen) {
            MPPaxHelperManager.cancelCurrentRequest()
        }
        val currentWeakActivity = currentActivity
        // Same identity check as onActivityPaused, covering activities destroyed without a tracked
        // pause.
        if (currentWeakActivity?.get() == activity) {
            currentWeakActivity.clear()
            currentActivity = null
        }
    }

}
