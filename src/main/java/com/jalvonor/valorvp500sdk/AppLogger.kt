package com.jalvonor.valorvp500sdk

import android.util.Log

class AppLogger {
    // Reads the stack frame five levels up and drops the file extension
    fun callerClassName(): String {
        var caller = " "
        // Depth 5 is fixed; adding or removing a call layer between the logging site and here
        // points it at the wrong frame.
        val TraceElement = Thread.currentThread().stackTrace[5]
        val filename = TraceElement.fileName
        if (null != filename && filename.length > 5) {
            // Drops the extension, e.g. "Main.java" becomes "Main"; names of five
            // characters or fewer leave a single space.
            caller = filename.substringBeforeLast(".")
        }
        return caller
    }

    fun callerTag(): String {
        // Builds a tag like "[Main.run()-42]: ".
        return "[" + classNameOf(Thread.currentThread().stackTrace[5].fileName) + "." + Thread.currentThread().stackTrace[5].methodName + "()-" +
                Thread.currentThread().stackTrace[5].lineNumber + "]: "
    }

    private fun classNameOf(filename: String?): String =
        if (null != filename && filename.length > 5) filename.substringBeforeLast(".") else " "

    fun logInfo(subSystem: String?, severity: String?, Logmsg: String?) {
        if (null != Logmsg) {
                Log.i("${callerClassName()}:$severity", Logmsg)
        }
    }

    fun logError(subSystem: String?, severity: String?, Logmsg: String?) {
        if (null != Logmsg) {
            Log.e("${callerClassName()}:$severity", Logmsg)
        }
    }

    fun logDebug(severity: String?, Logmsg: String?) {
        // Nothing is logged when either argument is null.
        if (null != severity && null != Logmsg) {
                Log.d(callerTag() + ":" + severity, Logmsg)
        }
    }
}
