/*
 * Builds a screen that lists PAX and Couchbase log files and lets the user upload them, delete
 * one, or delete all. onCreateView assembles the status bar and content view, then, after a short
 * delay, clears the temp log directory and starts both loaders. PAX entries are built straight
 * from the saved files. Couchbase files arrive through a callback, are copied into the temp
 * directory on an IO coroutine, and replace the COUCHBASE entries on the main thread. Every load
 * and delete path ends by pushing copyFileList back into the view.
 */
package com.torsabex.quanticpos.views.logs

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseFragment
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonStatusBarView
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.helpers.MPLogType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.views.MPOrderScreen
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MPLogsFragment : MPBaseFragment(), MPCommonTopBar.MPCommonTopBarListener {


    override var mainLayout: MPBaseView? = null
    var contentView: MPLogsScreenView? = null
    /**
     * Latest source files delivered by the Couchbase callback; copyFiles reads this, so it is
     * assigned just before copyFiles is called.
     */
    private var logList: ArrayList<File> = arrayListOf()
    /**
     * The same list backs the view and the upload. Each loader replaces only its own entries.
     */
    val copyFileList = ArrayList<MPLogItemView.MPCBSyncLogDM>()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mainLayout = MPCommonUI.getFragmentActivityConstraintLayoutBackgroundView(requireActivity())
        mainLayout?.id = View.generateViewId()

        vwStatus = MPCommonStatusBarView(requireActivity())
        mainLayout?.addView(vwStatus)

        // The view hands back the item the user chose to delete, and deleteItem routes it by log
        // type.
        contentView = MPLogsScreenView(requireActivity(), this) {
            deleteItem(it)
        }
        mainLayout?.addView(contentView)

        setFrameOfView()

        // The temp directory is cleared before the loaders run; the Couchbase loader then waits a
        // further 100 ms, and copyFiles recreates the directory if it is missing.
        Handler(Looper.getMainLooper()).postDelayed({
            CouchbaseHelper.deleteTempLogFilesDirectory()
            getAllPaxLogs()
            getAllCBLogs()
        }, 10)

        return mainLayout!!
    }

    private fun setFrameOfView() {

        // Measured sizes are read right after the views are added; if nothing has been measured
        // yet, or mainLayout is null, they fall back to 0.
        val hVW = mainLayout?.measuredWidth ?: 0
        val hVH = mainLayout?.measuredHeight ?: 0

        vwStatus?.layoutParams = MPUtility.getConstraintLayoutParam(
            0, 0, hVW, MPUtility.getScreenStatusBarHeight()
        )
        vwStatus?.setFrameOfView()

        // Content sits below the status bar. For example, a 1920 px high layout with a 48 px bar
        // places content at y 48 with height 1872.
        contentView?.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            MPUtility.getScreenStatusBarHeight(),
            hVW,
            hVH - MPUtility.getScreenStatusBarHeight()
        )
        contentView?.setFrameOfActivityView()
    }

    override fun onBackClicked() {
        val screen = requireActivity() as? MPOrderScreen
        screen?.onSideMenuButtonClicked()
    }

    private fun getAllPaxLogs() {
        // Only PAX entries are dropped, and this happens before the query, so Couchbase entries
        // stay listed while the PAX callback refills its part.
        copyFileList.removeAll { it.logType == MPLogType.PAX }
        val paxFilesPath = MPDeviceLogManager.getPaxLogFilePath()

        MPDeviceLogManager.getAllSavedPaxLogs { files ->
            for (savedFile in files) {
                // The file name is appended directly to paxFilesPath, so that path must already
                // end with a separator to point inside the directory.
                val file = File(paxFilesPath + savedFile.name)
                val dataManager = MPLogItemView.MPCBSyncLogDM()
                dataManager.fileName = file.name
                dataManager.logType = MPLogType.PAX
                dataManager.filePath = file.absolutePath
                dataManager.dateCreated = CouchbaseHelper.getDateFromStr(file.name)
                copyFileList.add(dataManager)

            }

            contentView?.updateList(copyFileList)

        }

    }


    private fun getAllCBLogs() {
        Handler(Looper.getMainLooper()).postDelayed({
            // The callback is registered before getAllSavedCouchbaseLogs is called, so the result
            // has a receiver when it arrives.
            CouchbaseHelper.setFileCallBack {
                logList = it
                copyFiles()
            }
            CouchbaseHelper.getAllSavedCouchbaseLogs()
        }, 100)
    }

    override fun onRightIconClicked(btnView: MaterialTextView) {
        // With an empty list nothing is uploaded. isSuccess is ignored, and only a non-empty
        // message is shown as a toast.
        if (copyFileList.isNotEmpty()) {
            MPDeviceLogManager.startUploadOfLogs(true, copyFileList) { message, isSuccess ->
                if (message.isNotEmpty()) {
                    QMessage.showToast(message)
                }
            }
        }
    }

    private fun copyFiles() {
        CoroutineScope(Dispatchers.IO).launch {


            // Entries are gathered in a local list so that copyFileList is only changed on the
            // main thread.
            val copiedList = ArrayList<MPLogItemView.MPCBSyncLogDM>()

            try {
                val path = CouchbaseHelper.getTempFilePath()

                val directory = File(path)
                if (!directory.exists()) {
                    directory.mkdirs()
                }

                for (file in logList) {
                    val targetFile = File(path + file.name)
                    // overwrite = true lets a repeated load copy the same names over earlier
                    // copies instead of failing.
                    file.copyTo(targetFile, overwrite = true)

                    val dataManager = MPLogItemView.MPCBSyncLogDM()
                    dataManager.fileName = targetFile.name
                    dataManager.logType = MPLogType.COUCHBASE
                    dataManager.filePath = targetFile.absolutePath
                    dataManager.dateCreated = CouchbaseHelper.getDateFromStr(targetFile.name)
                    copiedList.add(dataManager)
                }

                // The COUCHBASE entries are replaced as a whole, so a reload that finds fewer
                // files also drops the stale rows.
                withContext(Dispatchers.Main) {
                    copyFileList.removeAll { it.logType == MPLogType.COUCHBASE }
                    copyFileList.addAll(copiedList)
                    contentView?.updateList(copyFileList)
                }

            } catch (_: Exception) {

            }
        }
    }


    override fun onRightSecondIconClicked() {
        deleteAllAndRefresh()
    }

    private fun deleteAllAndRefresh() {
        val title = R.string.logs.localizedString()
        MPDialogManager.showSmallConfirmationDialog(
            message = R.string.do_you_want_to_delete_all_log_files.localizedString(),
            title = title,
            listener = object : CommonListeners {

                override fun onPositive() {

                    // Each deletion reloads only its own log type, once its callback runs.
                    MPDeviceLogManager.deleteAllLogsPaxFilesDirectory {
                        getAllPaxLogs()
                    }

                    CouchbaseHelper.deleteAllLogsFilesDirectory {
                        getAllCBLogs()
                    }

                }

            })
    }


    private fun deleteItem(item: MPLogItemView.MPCBSyncLogDM) {
        if (item.logType == MPLogType.PAX) {
            MPDeviceLogManager.deletePaxSingleLog(item) {
                getAllPaxLogs()
            }
        } else if (item.logType == MPLogType.COUCHBASE) {
            CouchbaseHelper.deleteSingleLog(item) {
                getAllCBLogs()
            }
        }
    }

    /**
     * Clearing these references means a load callback that arrives late finds contentView null,
     * and its ?. update does nothing.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mainLayout?.removeAllViews()
        mainLayout = null
        contentView = null
    }
}
