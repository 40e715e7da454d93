/*
 * Holds app-wide status in LiveData holders for socket connection, replicator changes, purge state
 * and a time string; producers post to them and screens observe them. Every setter uses postValue,
 * so each value lands on the main thread later, and several quick posts may be merged into the
 * last one. Replicator changes are also pushed straight to the visible fragment of the order
 * screen. After onDestroyCalled the socket, purge and replicator holders are null, so their
 * setters do nothing and their getters return null, while the time holder stays.
 */
package com.torsabex.quanticpos.helpers

import androidx.lifecycle.MutableLiveData
import com.couchbase.lite.ReplicatorActivityLevel
import com.couchbase.lite.ReplicatorChange
import com.torsabex.quanticpos.base.MPBaseFragment
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.views.MPOrderScreen

object MPAppStatus {

    private var replicatorStatusBar: MutableLiveData<ReplicatorChange>? = MutableLiveData()
    private var purgeStatusBar: MutableLiveData<Boolean>? = MutableLiveData()
    private val timeStatusBar: MutableLiveData<String?> = MutableLiveData()
    private var isSocketConnected: MutableLiveData<Boolean>? = MutableLiveData()

    fun setSocketStatus(status: Boolean) {
        isSocketConnected?.postValue(status)
    }

    fun getSocketStatusLiveData(): MutableLiveData<Boolean>? {
        return isSocketConnected
    }

    /**
     * The fragment is called directly on the calling thread before the LiveData post is queued, so
     * that fragment gets the change before any observer does.
     */
    fun setReplicatorStatus(status: ReplicatorChange) {
        val topActivity = MPUtility.getTopActivity()
        if (topActivity is MPOrderScreen) {
            val currentFragment = topActivity.visibleFragment
            if (currentFragment is MPBaseFragment) {
                currentFragment.updateReplicatorStatus(status)
            }
        }
        replicatorStatusBar?.postValue(status)
    }


    fun getReplicatorLiveData(): MutableLiveData<ReplicatorChange>? {
        return replicatorStatusBar
    }


    fun setPurgeStatus(status: Boolean) {
        purgeStatusBar?.postValue(status)
    }

    // The property form PurgeManager assigns.
    var purgeStatus: Boolean
        /**
         * Reads the holder's current value, which can still be the old one just after a set
         * because postValue is applied later; it gives false if no value was set or the holder is
         * null.
         */
        @JvmName("purgeStatusValue") get() = purgeStatusBar?.value ?: false
        @JvmName("setPurgeStatusValue") set(value) = setPurgeStatus(value)

    fun getPurgeLiveData(): MutableLiveData<Boolean>? {
        return purgeStatusBar
    }

    fun setTimeStatus(status: String) {
        timeStatusBar?.postValue(status)
    }

    fun getTimeLiveData(): MutableLiveData<String?>? {
        return timeStatusBar
    }

    /**
     * Returns true only for IDLE; a null replicator or status, or any other activity level, gives
     * false.
     */
    fun isReplicatorOnline(): Boolean {
        val repl = CouchbaseHelper.replicator
        val replStatus = repl?.status
        val connectionStatus = replStatus?.activityLevel
        if (connectionStatus == ReplicatorActivityLevel.IDLE) {
            return true
        } else {
            return false
        }
    }


    fun onDestroyCalled() {
        isSocketConnected = null
        purgeStatusBar = null
        replicatorStatusBar = null
    }


}
