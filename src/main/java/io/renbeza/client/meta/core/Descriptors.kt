package io.renbeza.client.meta.core

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import io.renbeza.client.RenbezaTargetApp
import io.renbeza.client.meta.info.VersionInfo

/**
 * The POS app and this client library, as sent with each request.
 */
class ClientDescriptor(
    val appPackage: String,
    val appName: String,
    val appVersion: String,
    private val versionCode: Long,
    private val debuggable: Boolean,
    val appId: String? = null,
    val buildTime: Long? = null,
    private val targetApi: Int = Build.VERSION.SDK_INT,
    private val minimumApi: Int? = null
) {
    val sdkName: String get() = SDK_NAME
    val sdkVersion: String get() = SDK_VERSION.toString()

    fun version(): VersionInfo = SDK_VERSION
    fun sdkVersionInfo(): VersionInfo = SDK_VERSION
    fun isRelease(): Boolean = !debuggable
    fun versionCode(): Long = versionCode
    fun flavor(): String? = null
    fun buildType(): String = if (debuggable) "debug" else "release"

    /** The Android api the device runs. */
    fun apiLevel(): Int = Build.VERSION.SDK_INT

    /** The api the POS app targets. */
    fun targetApi(): Int = targetApi

    /** The lowest api the POS app runs on, null where the device can't tell. */
    fun minimumApi(): Int? = minimumApi

    override fun toString(): String = "$appPackage $appVersion ($sdkName $sdkVersion)"

    companion object {
        const val SDK_NAME = "renbeza-client"

        @JvmField
        val SDK_VERSION = VersionInfo(1, 0, "release", 1)

        fun of(context: Context): ClientDescriptor {
            val info = try {
                context.packageManager.getPackageInfo(context.packageName, 0)
            } catch (e: Exception) {
                null
            }
            val code = when {
                info == null -> 0L
                Build.VERSION.SDK_INT >= 28 -> info.longVersionCode
                else -> @Suppress("DEPRECATION") info.versionCode.toLong()
            }
            return ClientDescriptor(
                context.packageName,
                context.applicationInfo?.loadLabel(context.packageManager)?.toString() ?: context.packageName,
                info?.versionName ?: "0",
                code,
                (context.applicationInfo?.flags ?: 0) and ApplicationInfo.FLAG_DEBUGGABLE != 0,
                targetApi = context.applicationInfo?.targetSdkVersion ?: Build.VERSION.SDK_INT,
                minimumApi = if (Build.VERSION.SDK_INT >= 24) context.applicationInfo?.minSdkVersion else null
            )
        }
    }
}

/**
 * The connected Renbeza app, as it describes itself in its answers.
 */
data class RenbezaAppDescriptor(
    val version: VersionInfo,
    val variant: String?,
    val sdkName: String,
    val sdkVersion: String,
    val build: Int,
    val buildTime: Long?,
    val packageName: String?,
    val appId: String?,
    val appName: String,
    val appVersion: String,
    val targetApp: RenbezaTargetApp
)
