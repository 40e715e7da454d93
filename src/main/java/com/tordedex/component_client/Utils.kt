/*
 * Holds the guard checks that ComponentEngine runs before it binds or hands out a manager: version
 * compatibility, permission and binder state. Each check returns a Boolean and, on failure, also
 * reports an error code and message through ComponentEngine.initCallBack, so callers only need to
 * return early. Compatibility compares the hardcoded client version with the installed service
 * package's versionName. Major versions must be equal, and the client minor must not exceed the
 * service minor.
 */
package com.tordedex.component_client

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

class Utils private constructor() {

    companion object {

        /**
         * Uses checkCallingOrSelfPermission; a null context fails silently without any callback.
         */
        fun verifyPermission(context: Context?, permission: String): Boolean {
            if (context == null) {
                return false
            }
            val flag = context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
            if (!flag) {
                // A permission listed in permissionErrorMap gets its own code, so ACCESS_KEYBOARD
                // yields -10011; any other permission yields -1.
                val errorCode = permissionErrorMap[permission] ?: -1
                Log.e(ComponentEngine.TAG, "$errorCode, ComponentSDK no granted permission: $permission")
                // The error callback is handed to the mainThread helper rather than invoked
                // directly.
                mainThread {
                    ComponentEngine.initCallBack?.onResult(errorCode, "ComponentSDK no granted permission: $permission")
                }
            }
            return flag
        }

        /**
         * Collects every problem before reporting, so a missing context and a missing binder
         * arrive as one message joined by newlines, with code -1.
         */
        fun verifyBinderStatus(): Boolean {
            val errors = arrayListOf<String>()
            // Application context is null or not call init().
            if (ComponentEngine.context == null) {
                errors.add("Application context is null.")
            }
            // iSDKBinder is null that can't communicate with Service.
            if (ComponentEngine.iSDKBinder == null) {
                errors.add("Service is disconnect.")
            }
            if (errors.isNotEmpty()) {
                val errorMsg = errors.joinToString(separator = "\n")
                Log.e(ComponentEngine.TAG, errorMsg)
                ComponentEngine.initCallBack?.onResult(-1, errorMsg)
                return false
            }
            return true
        }

        fun isVersionCompatible(): Boolean {
            val errors = arrayListOf<String>()
            if (ComponentEngine.context == null) {
                errors.add("Application context is null.")
            }
            // The component service version.
            val componentServiceVersion = ComponentEngine.context?.let {
                getVersionByPackageName(it, "com.tordedex.component_service")
            } ?: ""
            // The component client version.
            val componentClientVersion = "1.2.4"
            val isCompatible = isVersionCompatible(componentClientVersion, componentServiceVersion)
            val errorMessage = "SDK Version is not match, componentClientVersion: $componentClientVersion, componentServiceVersion: $componentServiceVersion"
            if (!isCompatible) {
                errors.add(errorMessage)
            }
            if (errors.isNotEmpty()) {
                // Only the version message is logged, while the callback gets every collected
                // error.
                Log.e(ComponentEngine.TAG, errorMessage)
                ComponentEngine.initCallBack?.onResult(-10004, errors.joinToString(separator = "\n"))
            }
            return isCompatible
        }

        /**
         * Returns the versionName of packageName, or of the calling app when packageName is null;
         * returns null if the package is not found.
         */
        fun getVersionByPackageName(context: Context, packageName: String? = null): String? {
            try {
                // Get PackageManager.
                val packageManager = context.packageManager

                // Use the given package name, or the current application's.
                val packageName = packageName ?: context.packageName

                // Get the package version information.
                val packageInfo = packageManager.getPackageInfo(packageName, 0)

                // Return the package version name.
                return packageInfo.versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * Only major and minor count: client "1.2.4" against service "1.3.0" gives 1 == 1 and 2 <=
         * 3, so true; against "1.1.9" or "2.2.0" it gives false. Either string failing to parse
         * also gives false.
         */
        fun isVersionCompatible(clientVersion: String, serviceVersion: String): Boolean {
            val (clientMajor, clientMinor) = parseVersion(clientVersion) ?: return false
            val (serviceMajor, serviceMinor) = parseVersion(serviceVersion) ?: return false
            return clientMajor == serviceMajor && clientMinor <= serviceMinor
        }

        /**
         * "1.2.4" becomes (1, 2); "10" or "" has fewer than two dot-separated parts and returns
         * null.
         */
        private fun parseVersion(version: String): Pair<Int, Int>? {
            val parts = version.split(".")
            if (parts.size < 2) return null

            val major = extractFirstNumber(parts[0]) ?: return null
            val minor = extractFirstNumber(parts[1]) ?: return null

            return Pair(major, minor)
        }

        /**
         * Takes the first digit run in the part, so "v2" gives 2 and "rc" gives null; a run too
         * long for Int also gives null through toIntOrNull.
         */
        private fun extractFirstNumber(input: String): Int? {
            val regex = Regex("\\d+")
            val match = regex.find(input)
            return match?.value?.toIntOrNull()
        }

        /**
         * Maps a permission name to the error code that verifyPermission reports when it is
         * missing.
         */
        private val permissionErrorMap: Map<String, Int> = mapOf(
            ACCESS_KEYBOARD to -10011,
        )

        const val ACCESS_KEYBOARD = "android.permission.SUPER_PERMISSIONS_KEYBOARD"
    }
}
