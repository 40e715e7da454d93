package com.torsabex.quanticpos.couchbase

import android.content.Context
import com.couchbase.lite.BasicAuthenticator
import com.couchbase.lite.Collection
import com.couchbase.lite.Database
import com.couchbase.lite.ListenerToken
import com.couchbase.lite.Replicator
import com.couchbase.lite.ReplicatorActivityLevel
import com.couchbase.lite.ReplicatorChange
import com.couchbase.lite.ReplicatorConfiguration
import com.couchbase.lite.ReplicatorType
import com.couchbase.lite.URLEndpoint
import com.torsabex.quanticpos.helpers.MPAppStatus
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.Prefs
import com.torsabex.quanticpos.managers.MPSSOManager
import com.torsabex.quanticpos.views.logs.MPLogItemView
import java.io.File
import java.net.URI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Opens the app's Couchbase Lite database and keeps it replicated with the sync server chosen at
 * login (1 cloud, 2 local, 3 hybrid). The database is named after the login user, so each account
 * keeps its own documents; the name is remembered so that a restart opens the same database.
 */
object CouchbaseHelper {

    interface CompletionListener {
        fun onComplete(isSuccess: Boolean)
    }

    private const val PREFS_NAME = "couchbase_helper"
    private const val KEY_DATABASE_NAME = "database_name"
    // OFFLINE rounds tolerated while a login waits for the first sync.
    private const val MAX_LOGIN_RETRIES = 3

    lateinit var localDataBase: Database

    var replicator: Replicator? = null
    var replicateStatus: ReplicatorActivityLevel? = null

    // Set by an intentional stop, so the STOPPED change that follows leaves the caller's loader up.
    var hideLoaderOnStop = false

    @set:JvmName("assignFileCallBack")
    var fileCallBack: ((ArrayList<File>) -> Unit)? = null

    private var completionHandler: CompletionListener? = null
    private var replicatorToken: ListenerToken? = null
    private var retryCount = 0
    private var syncType = 0
    private var syncCredentials: Pair<String, String>? = null
    private var wasBusy = false
    private var databaseOpen = false
    private var fileLoggingEnabled = false
    private var logFile: File? = null
    private val helperScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** The default collection of the open database, opening the last used database if needed. */
    @get:JvmName("getCouchbaseCollection")
    val couchbaseDatabase: Collection?
        get() = getCouchbaseDatabase()

    fun getCouchbaseDatabase(): Collection? {
        if (!isDatabaseInitialized()) {
            val name = prefs()?.getString(KEY_DATABASE_NAME, null) ?: return null
            openDatabase(name)
        }
        return if (isDatabaseInitialized()) localDataBase.defaultCollection else null
    }

    fun isDatabaseInitialized(): Boolean = ::localDataBase.isInitialized && databaseOpen

    // MPGlobalCache is the app's Application.
    private fun context(): Context? = try {
        MPGlobalCache.globalContext as? Context
    } catch (e: UninitializedPropertyAccessException) {
        null
    }

    private fun prefs() = context()?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private fun databaseNameFor(user: String?): String =
        "quanticpos_" + (user ?: "").lowercase().replace(Regex("[^a-z0-9]"), "_")

    private fun openDatabase(name: String) {
        try {
            localDataBase = Database(name)
            databaseOpen = true
            prefs()?.edit()?.putString(KEY_DATABASE_NAME, name)?.apply()
        } catch (e: Exception) {
            writeLog("open $name failed: ${e.message}")
        }
    }

    fun setCompletionHandler(listener: CompletionListener?) {
        completionHandler = listener
    }

    fun setRetryCount(count: Int) {
        retryCount = count
    }

    fun setFileCallBack(callBack: (ArrayList<File>) -> Unit) {
        fileCallBack = callBack
    }

    /** Reads the sync server type saved at login (1 cloud, 2 local, 3 hybrid). */
    fun loadSyncType(): Int {
        syncType = context()?.let { Prefs(it).serverType } ?: 0
        return syncType
    }

    /**
     * Opens the user's database and starts a continuous push and pull replication with url. The
     * completion handler hears true at the first IDLE, false when the server refuses the
     * credentials, the url is not a sync url, or the server stays unreachable.
     */
    fun connectToCouchDB(user: String?, password: String?, url: String, serverType: Int) {
        syncType = serverType
        val name = databaseNameFor(user)
        // Another user's database is closed first.
        if (isDatabaseInitialized() && localDataBase.name != name) {
            stopReplicator(true)
            deinitLocalDB(false)
        }
        if (!isDatabaseInitialized()) openDatabase(name)
        if (!isDatabaseInitialized()) {
            finishLogin(false)
            return
        }
        stopReplicator(true)
        syncCredentials = Pair(user ?: "", password ?: "")
        retryCount = 0
        wasBusy = false
        // A local server (2) is the account's local sync URL; the login hands in its cloud syncURL for every choice.
        val target = if (serverType == 2) MPSSOManager.ssoAuthObject?.localSyncURL?.takeIf { it.isNotBlank() } ?: url else url
        val endpoint = try {
            URLEndpoint(URI(target.trim()))
        } catch (e: Exception) {
            writeLog("wrong sync url $target")
            helperScope.launch { if (syncType == 2) localSyncWrongUrlDialog() else replicatorSyncErrorToast() }
            finishLogin(false)
            return
        }
        val config = ReplicatorConfiguration(localDataBase, endpoint)
            .setType(ReplicatorType.PUSH_AND_PULL)
            .setContinuous(true)
            .setAuthenticator(BasicAuthenticator(user ?: "", (password ?: "").toCharArray()))
        val newReplicator = Replicator(config)
        replicatorToken = newReplicator.addChangeListener { change -> onReplicatorChange(change) }
        replicator = newReplicator
        hideLoaderOnStop = false
        newReplicator.start()
    }

    private fun finishLogin(isSuccess: Boolean) {
        val handler = completionHandler ?: return
        completionHandler = null
        handler.onComplete(isSuccess)
    }

    private fun onReplicatorChange(change: ReplicatorChange) {
        val status = change.status
        val level = status.activityLevel
        replicateStatus = level
        MPAppStatus.setReplicatorStatus(change)
        writeLog("$level" + (status.error?.let { " ${it.code} ${it.message}" } ?: ""))
        val isLocal = syncType == 2
        when (level) {
            ReplicatorActivityLevel.BUSY -> {
                if (!wasBusy && completionHandler != null) {
                    val isLoaderShowing = kotlin.jvm.internal.Ref.BooleanRef()
                    helperScope.launch { replicatorShowSyncingLoader(isLoaderShowing) }
                }
                wasBusy = true
            }
            ReplicatorActivityLevel.IDLE -> {
                retryCount = 0
                val synced = wasBusy
                wasBusy = false
                helperScope.launch {
                    when {
                        isLocal && synced -> localSyncHideLoaderAfterSync()
                        isLocal -> localSyncHideLoaderIfIdle()
                        synced -> replicatorHideLoaderAfterSync()
                        else -> replicatorHideLoaderIfIdle()
                    }
                }
                // The sync server took these credentials: the Sync Server screen reconnects only with them.
                syncCredentials?.let { (user, password) ->
                    context()?.let { Prefs(it).setSomeHashMapValue("replicator_credentials", hashMapOf("username" to user, "password" to MPCommonFunctions.md5(password))) }
                }
                finishLogin(true)
            }
            ReplicatorActivityLevel.OFFLINE -> {
                retryCount++
                if (completionHandler != null && retryCount >= MAX_LOGIN_RETRIES) {
                    helperScope.launch { if (isLocal) localSyncErrorToast() else replicatorSyncErrorToast() }
                    stopReplicator(false)
                    finishLogin(false)
                }
            }
            ReplicatorActivityLevel.STOPPED -> {
                helperScope.launch {
                    if (status.error != null) {
                        if (isLocal) localSyncErrorToast() else replicatorSyncErrorToast()
                    }
                    if (isLocal) localSyncStopHideLoader() else replicatorStopHideLoader()
                }
                if (status.error != null) finishLogin(false)
            }
            else -> {}
        }
    }

    /** Stops the replication; with isStop the replicator is also dropped with its listener. */
    fun stopReplicator(isStop: Boolean) {
        val current = replicator ?: return
        hideLoaderOnStop = true
        current.stop()
        if (isStop) {
            replicatorToken?.remove()
            replicatorToken = null
            replicator = null
            replicateStatus = ReplicatorActivityLevel.STOPPED
        }
    }

    /** Closes the database; with isClear its documents are deleted too. */
    fun deinitLocalDB(isClear: Boolean) {
        if (!isDatabaseInitialized()) return
        try {
            if (isClear) {
                localDataBase.delete()
                prefs()?.edit()?.remove(KEY_DATABASE_NAME)?.apply()
            } else {
                localDataBase.close()
            }
        } catch (e: Exception) {
            writeLog("deinit failed: ${e.message}")
        }
        // A closed database is opened again by the next getCouchbaseDatabase or connectToCouchDB.
        databaseOpen = false
    }

    fun callToStartReplicatorWhenAppBG() {
        callToStartReplicatorWhenStopedOrOffline()
    }

    /** Restarts a replicator that stopped or went offline (an explicit stop drops it instead). */
    fun callToStartReplicatorWhenStopedOrOffline() {
        val current = replicator ?: return
        val level = current.status.activityLevel
        if (level == ReplicatorActivityLevel.STOPPED || level == ReplicatorActivityLevel.OFFLINE) {
            current.start()
        }
    }

    fun createMultipleIndex(isAlreadyLoggedIn: Boolean, completion: () -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            com.torsabex.quanticpos.couchbase.createMultipleIndex(completion)
        }
    }

    // ---- sync logs ----

    val syncLogFilePath: String
        get() = context()?.filesDir?.absolutePath + "/CouchbaseLogs/"

    fun getTempFilePath(): String = context()?.cacheDir?.absolutePath + "/CouchbaseTempLogs/"

    fun updateLogByConfig() {
        helperScope.launch { replicatorEnableFileLogging() }
    }

    /** From now on each replicator change is written to a log file under syncLogFilePath. */
    fun enableFileBasedLogging() {
        fileLoggingEnabled = true
    }

    private fun writeLog(line: String) {
        if (!fileLoggingEnabled) return
        try {
            val file = logFile ?: File(syncLogFilePath, "cbl_info_${System.currentTimeMillis()}.cbllog").also {
                it.parentFile?.mkdirs()
                logFile = it
            }
            file.appendText("${System.currentTimeMillis()} $line\n")
        } catch (e: Exception) {
        }
    }

    /** The creation time in a log file's name (the digits of cbl_info_<millis>.cbllog), else 0. */
    fun getDateFromStr(name: String): Long =
        Regex("\\d{10,13}").find(name)?.value?.toLongOrNull() ?: 0L

    fun getAllSavedCouchbaseLogs() {
        helperScope.launch {
            showFetchingLogsLoader()
            val files = withContext(Dispatchers.IO) {
                ArrayList(File(syncLogFilePath).listFiles()?.filter { it.isFile }?.sortedByDescending { it.name } ?: emptyList())
            }
            deliverSavedLogs(files)
        }
    }

    fun deleteTempLogFilesDirectory() {
        File(getTempFilePath()).deleteRecursively()
    }

    fun deleteAllLogsFilesDirectory(completion: () -> Unit) {
        helperScope.launch {
            withContext(Dispatchers.IO) {
                File(syncLogFilePath).deleteRecursively()
                deleteTempLogFilesDirectory()
            }
            logFile = null
            completion()
        }
    }

    fun deleteSingleLog(item: MPLogItemView.MPCBSyncLogDM, completion: () -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            com.torsabex.quanticpos.couchbase.deleteSingleLog(item, completion)
        }
    }
}
