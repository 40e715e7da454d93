/*
 * Serializable holder of device UI settings: navigation and status-bar flags default true, 24-hour
 * format false, with integer display defaults.
 */
package com.jalvonor.valorsdk.Vo

import java.io.Serializable

class SystemUpdateVo : Serializable {

    var isHomeButton: Boolean? = true
    var isBackButton: Boolean? = true
    var isRecentAppButton: Boolean? = true
    var isStatusBar: Boolean? = true
    var is24HrFormat: Boolean? = false
    var Mediavolume: Int = 1
    var Brightness: Int = 25
    var Brightness2Screen: Int = 25
    var SleepTimeout: Int = 30
}
