package io.renbeza.client.meta.platform

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context

/** Brings the POS app's tasks back to the front. */
class TaskSwitcher(private val context: Context) {

    /** Moves the task that holds [activity] to the front; false when there is none. */
    fun moveToFront(activity: ComponentName, reason: String): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        val task = manager.appTasks.firstOrNull { t ->
            val info = t.taskInfo
            info.baseActivity == activity || info.topActivity == activity
        } ?: return false
        task.moveToFront()
        return true
    }
}
