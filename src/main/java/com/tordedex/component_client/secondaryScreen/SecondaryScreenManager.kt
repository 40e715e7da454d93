/*
 * Forwards display and control requests from an app to a secondary screen through
 * IViceScreenBinder, turning each call into an integer status or, for views, a callback. Every
 * public method first checks Utils.isVersionCompatible and Utils.verifyBinderStatus, then
 * validates its arguments, and maps any binder exception to -20004. Showing a view renders it to
 * bytes and records its clickable children. It then calls showView on an IO coroutine and streams
 * the bytes in chunks tagged with a task id held in currentTaskId. A newer show replaces that id
 * and stops the older stream, while service results and clicks come back through binder stubs and
 * are posted to the main thread.
 */
package com.tordedex.component_client.secondaryScreen

import android.util.Log
import android.view.View
import com.tordedex.component.secondaryScreen.IResultCallback
import com.tordedex.component.secondaryScreen.ISecondaryScreen
import com.tordedex.component.secondaryScreen.PicData
import com.tordedex.component_client.Utils
import com.tordedex.component_client.data.secondaryScreen.ClickableArea
import com.tordedex.component_client.data.secondaryScreen.ClickableView
import com.tordedex.component_client.data.secondaryScreen.PicRect
import com.tordedex.component_client.mainThread
import java.util.ArrayList
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SecondaryScreenManager(private val iBinder: IViceScreenBinder) : ISecondaryScreen {
    // Transmission control
    private val currentTaskId = AtomicReference<String?>(null)

    // Callback management
    private var resultCallback: IResultCallback? = null

    /**
     * Refilled from ScreenUtils.traverseViews on each show. clickableArea holds the clickArea of
     * each entry at the same index, and performViewClick looks up clicks here under lock.
     */
    private val clickableView = mutableListOf<ClickableView>()
    private val clickableArea = mutableListOf<ClickableArea>()

    // Coroutine management
    private val serviceJob = SupervisorJob()
    /**
     * SupervisorJob keeps one failing child from cancelling the others. Once release cancels
     * serviceJob, coroutines launched here are cancelled before they start.
     */
    private val serviceScope = CoroutineScope(Dispatchers.IO + serviceJob)

    /**
     * Checks run in a fixed order, so a call failing several returns the first code: -10004 for
     * version, -10001 for the binder, -10002 for the path, and -20004 if the binder throws.
     * Otherwise the binder's own result is returned.
     */
    override fun showPic(picPath: String): Int {
        if (!Utils.isVersionCompatible()) {
            return -10004
        }
        if (!Utils.verifyBinderStatus()) {
            return -10001
        }
        if (!ScreenUtils.isImgResourceLegal(picPath)) {
            return -10002
        }
        return try {
            Log.e(TAG, "[SDK]iBinder: $iBinder")
            iBinder.showPic(picPath)
        } catch (e: Exception) {
            Log.e(TAG, "[SDK]Show picture error, errorMessage: ${e.message}")
            -20004
        }
    }

    /**
     * Every path is checked with no early exit, so one bad path anywhere gives -10002, as does an
     * interval of zero or less. An empty list passes validation and is sent as is.
     */
    override fun showPic(picPathList: ArrayList<String>, intervalSeconds: Int): Int {
        if (!Utils.isVersionCompatible()) {
            return -10004
        }
        if (!Utils.verifyBinderStatus()) {
            return -10001
        }
        var pathValid = true
        for (input in picPathList) {
            if (!ScreenUtils.isImgResourceLegal(input)) {
                pathValid = false
            }
        }
        Log.d(TAG, "[SDK]Show pictures:: picPathList = $picPathList, pathValid = $pathValid, intervalSeconds = $intervalSeconds")
        if (!pathValid || intervalSeconds <= 0) {
            return -10002
        }
        return try {
            iBinder.showPicList(picPathList,intervalSeconds)
        } catch (e: Exception) {
            Log.e(TAG, "[SDK]Show pictures error, errorMessage: ${e.message}")
            -20004
        }
    }

    override fun showVideo(videoPath: String): Int {
        if (!Utils.isVersionCompatible()) {
            return -10004
        }
        if (!Utils.verifyBinderStatus()) {
            return -10001
        }
        if (!ScreenUtils.isVideoResourceLegal(videoPath)) {
            return -10002
        }
        return try {
            iBinder.showVideo(videoPath)
        } catch (e: Exception) {
            Log.e(TAG, "[SDK]Show video error, errorMessage: ${e.message}")
            -20004
        }
    }

    /**
     * There is no argument check, so both on and off go straight to the binder.
     */
    override fun power(on: Boolean): Int {
        if (!Utils.isVersionCompatible()) {
            return -10004
        }
        if (!Utils.verifyBinderStatus()) {
            return -10001
        }
        return try {
            iBinder.power(on)
        } catch (e: Exception) {
            Log.e(TAG, "[SDK]Control power error, errorMessage: ${e.message}")
            -20004
        }
    }

    /**
     * Accepts 0 through 100 inclusive. For example, 100 is sent, while 101 or -1 returns -10002
     * without reaching the binder.
     */
    override fun setBrightness(value: Int): Int {
        if (!Utils.isVersionCompatible()) {
            return -10004
        }
        if (!Utils.verifyBinderStatus()) {
            return -10001
        }
        Log.d(TAG, "[SDK]brightness:: value = $value")
        if (value < 0 || value > 100) {
            return -10002
        }
        return try {
            iBinder.setBrightness(value)
        } catch (e: Exception) {
            Log.e(TAG, "[SDK]Set brightness error, errorMessage: ${e.message}")
            -20004
        }
    }

    override fun setBootLogo(filePath: String): Int {
        if (!Utils.isVersionCompatible()) {
            return -10004
        }
        if (!Utils.verifyBinderStatus()) {
            return -10001
        }
        // Uses isBkgResourceLegal rather than the image check used by showPic.
        if (!ScreenUtils.isBkgResourceLegal(filePath)) {
            return -10002
        }
        return try {
            iBinder.setBootLogo(filePath)
        } catch (e: Exception) {
            Log.e(TAG, "[SDK]Set boot logo error, errorMessage: ${e.message}")
            -20004
        }
    }

    /**
     * Every failure here, whether version, binder or exception, gives null, so a caller cannot
     * tell which check failed.
     */
    override fun getScreenResolution(): IntArray? {
        if (!Utils.isVersionCompatible()) {
            return null
        }
        if (!Utils.verifyBinderStatus()) {
            return null
        }
        return try {
            iBinder.getScreenResolution()
        } catch (e: Exception) {
            Log.e(TAG, "[SDK]Get screen resolution error, errorMessage: ${e.message}")
            null
        }
    }

    /**
     * Both overloads go through handlerShow, and results arrive only through the callback on the
     * main thread, never as a return value.
     */
    override fun show(view: View, callback: IResultCallback?) {
        handlerShow(view, null, callback)
    }

    override fun show(view: View, picDataList: ArrayList<PicData>?, callback: IResultCallback?) {
        handlerShow(view, picDataList, callback)
    }

    companion object {
        const val TAG = "SecondaryScreenManager"

        /**
         * Shared by every instance through the companion object, so show calls and click lookups
         * across all managers run one at a time.
         */
        private val lock = Any()
        /**
         * Passed unchanged to showView; this class never waits on it itself.
         */
        private const val VIEW_TRANS_TIMEOUT = 5 // Transmission timeout

        /**
         * Sets 921,600 bytes per sendChunk call. A 2,000,000 byte view becomes chunks of 921,600,
         * 921,600 and 156,800.
         */
        private const val CHUNK_SIZE = 900*1024
    }

    private fun handlerShow(view: View, picDataList: ArrayList<PicData>?, callback: IResultCallback?) {
        // Everything up to launch runs under lock, so validation, the click list and the new task
        // id change together. The sending itself runs after the lock is released.
        synchronized(lock) {
            // Set callback
            resultCallback = callback
            // Check the Android Version
            if (!Utils.isVersionCompatible()) {
                notifyFailure(
                    -10004,
                    "SDK Version is not match, please check."
                )
                return
            }
            // Verify binder status
            if (!Utils.verifyBinderStatus()) {
                notifyFailure(
                    -10001,
                    "SDK not initialized, please initialize first."
                )
                return
            }
            // Verify View request width or height
            if (view.width == 0 || view.height == 0) {
                notifyFailure(
                    -10003,
                    "Feature unsupported."
                )
                return
            }
            // Verify View insert picture list
            var pathValid = true
            // A null list skips this check and leaves pathValid true, while any one bad path fails
            // the whole call.
            picDataList?.let {
                for (input in it) {
                    val filePath: String = input.path
                    if (!ScreenUtils.isImgResourceLegal(filePath)) {
                        pathValid = false
                    }
                }
            }
            Log.d(TAG, "[SDK]Show View:: picDataList = $picDataList, pathValid = $pathValid")
            if (!pathValid) {
                notifyFailure(-10002, "Invalid parameter.")
                return
            }
            // Obtain the byte array of the view
            val bmpByte = ScreenUtils.viewToByteArray(view)
            // A null or empty rendering stops here, before the click list or task id are touched.
            if (bmpByte == null || bmpByte.isEmpty()) {
                notifyFailure(-10002, "View to byteArray abnormal.")
                return
            }
            // Obtain click-area coordinates
            clickableView.clear()
            clickableArea.clear()
            // Because the list is cleared and refilled on every show, clicks reported for an
            // earlier view are matched against the new view's children.
            clickableView.addAll(ScreenUtils.traverseViews(view))
            if (clickableView.isNotEmpty()) {
                for (n in clickableView.indices) {
                    clickableArea.add(clickableView[n].clickArea)
                }
            }
            Log.d(TAG, "Clickable ViewCollection = $clickableView")

            // Generate a new task ID
            val taskId = "SS_" + System.currentTimeMillis()
            // The id is SS_ followed by the millisecond clock. Setting it makes any older stream
            // still sending see a different id at its next chunk and stop with -20005.
            currentTaskId.set(taskId)

            Log.d(TAG, "[SDK]Begin to send bmp data:: bmpByte = ${bmpByte.size}, CHUNK_SIZE = $CHUNK_SIZE, currentTaskId = ${currentTaskId.get()}")
            // 将 PicData 转换为 PicRect 类型
            val picRect = picDataList?.map {
                PicRect().apply {
                    this.startX = it.startX
                    this.startY = it.startY
                    this.width = it.width
                    this.height = it.height
                    this.path = it.path
                }
            }
            // Runs on Dispatchers.IO so binder calls and delays do not hold the caller's thread.
            // bmpByte, picRect and taskId are captured from this call.
            serviceScope.launch {
                try {
                    // Display View
                    iBinder.showView(bmpByte.size, VIEW_TRANS_TIMEOUT, picRect, clickableArea, object : IShowCallbackBinder.Stub() {
                        override fun onSuccess() {
                            Log.d(TAG, "[SDK]onSuccess===>")
                            notifySuccess()
                        }

                        override fun onFailure(errorCode: Int, msg: String?) {
                            Log.e(TAG, "[SDK]onFailure===>errorCode = $errorCode, msg = $msg")
                            if (errorCode == -20001)
                                // -20001 also clears the id, so the sending loop stops at its
                                // next chunk.
                                cancelTask(taskId)
                            notifyFailure(errorCode, msg.orEmpty())
                        }
                    }, object : IBtnClickListenerBinder.Stub() {
                        override fun onClick(clickViewHashCode: Int) {
                            Log.e(TAG, "[SDK]onClick===>clickViewHashCode = $clickViewHashCode")
                            // The service names a click by the hashCode value of a ClickableArea,
                            // which is resolved against clickableView as it stands when the click
                            // arrives.
                            performViewClick(clickViewHashCode)
                        }
                    }, taskId)

                    // Transmit the View byte array
                    val chunks = bmpByte.toList().chunked(CHUNK_SIZE)
                    for (i in chunks.indices) {
                        val chunk = chunks[i]
                        Log.d(TAG, "[SDK]SEND..." + i + ", chunk = " + chunk.size + ", taskId = " + taskId + ", currentTaskId = " + currentTaskId.get().toString())
                        // Checked before every chunk. A newer show call replacing the id gives
                        // -20005. A null id, set by cancelTask after the service reports -20001 or
                        // by release, stops the loop without a further report.
                        if (currentTaskId.get() != null && currentTaskId.get() != taskId) {
                            throw CancellationException("Task replaced by new task")
                        } else if (currentTaskId.get() == null) {
                            return@launch
                        }
                        // Send data shards and task ID
                        iBinder.sendChunk(chunk.toByteArray(), "$i-$taskId")
                        // Waits 50 ms after each chunk including the last, so three chunks add 150
                        // ms. Cancelling serviceJob during this wait throws a
                        // CancellationException that is caught below.
                        delay(50.toLong())
                    }
                } catch (e: Exception) {
                    // Catches the replacement exception thrown above, binder exceptions and
                    // coroutine cancellation alike, and turns each into a failure callback.
                    handleException(taskId, e)
                } finally {
                    // Clears the id only if this task is still current. The callback stays set so
                    // posted results and the service's later result still reach it.
                    if (currentTaskId.compareAndSet(taskId, null)) {
                        Log.e(TAG, "[SDK] Task $taskId finished")
                    }
                }
            }
        }
    }

    /**
     * compareAndSet clears the id only while it still belongs to taskId, so a failure reported for
     * an old task cannot stop a newer one.
     */
    private fun cancelTask(taskId: String) {
        if (currentTaskId.compareAndSet(taskId, null)) {
            Log.e(TAG, "Cancelled task: $taskId")
        }
    }

    /**
     * Called from the click stub. The lookup holds the lock so it never reads the list while
     * handlerShow refills it, and the click itself is posted to the main thread.
     */
    private fun performViewClick(clickViewHashCode: Int) {
        // Clicking the view
        synchronized(lock) {
            // The first entry whose area hashCode matches wins, and no match means the click is
            // ignored.
            val index = clickableView.indexOfFirst { it.clickArea.hashCode == clickViewHashCode }
            if (index >= 0) {
                val child = clickableView[index].child
                mainThread {
                    child.performClick()
                }
            }
        }
    }

    private fun handleException(taskId: String, e: Exception) {
        // -20005 means replaced or cancelled, -20001 means a timeout, and anything else
        // is -20004.
        val errorCode = when (e) {
            is CancellationException -> -20005
            is TimeoutException -> -20001
            else -> -20004
        }
        Log.e(TAG, "[SDK] Exception in task $taskId: ${e.message}", e)
        // A null message is sent as the text null through toString.
        notifyFailure(errorCode, e.message.toString())
    }

    private fun notifySuccess() {
        // Callback to the UI thread
        mainThread {
            // resultCallback is read when the posted block runs, not when it is posted, so a
            // callback replaced in between receives the result.
            resultCallback?.onSuccess()
        }
    }

    private fun notifyFailure(code: Int, msg: String) {
        // Callback to the UI thread
        mainThread {
            resultCallback?.onFailure(code, msg)
        }
    }

    fun release() {
        try {
            // Clearing the id first makes a stream that is between chunks return at its next check
            // without a report.
            currentTaskId.set(null)
            clickableView.clear()
            clickableArea.clear()
            serviceJob.cancel()
            resultCallback = null
        } catch (e: Exception) {
            Log.e(TAG, "Release error: ${e.message}")
        }
    }
}
