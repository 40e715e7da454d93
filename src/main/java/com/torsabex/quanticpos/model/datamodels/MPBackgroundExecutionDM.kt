/*
 * Mutable record for one background execution entry, holding timing, counters and Int flags plus
 * an optional rule and payload.
 */
package com.torsabex.quanticpos.model.datamodels

class MPBackgroundExecutionDM
{
    var uniqueID        = ""
    var dateCreated     = 0.0
    var triggerAfter    = 0.0
    var installationID  = ""
    var failedCount     = 0
    var isStopped       = 0
    var isRunning       = 0
    // Reads and writes isRunning directly; the JvmName renames stop its setter clashing with
    // isRunning's setRunning on the JVM.
    var running: Int
        @JvmName("runningValue") get() = isRunning
        @JvmName("setRunningValue") set(value) { isRunning = value }
    var rule            : MPBackgroundExecutionRule?    = null
    var payLoad         : MPBackgroundExecutionPayLoad? = null
}
