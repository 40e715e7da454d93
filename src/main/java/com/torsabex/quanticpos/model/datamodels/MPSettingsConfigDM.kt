/*
 * Holds one setting entry as mutable fields with no logic; value and secondaryValue are typed Any?
 * so callers must cast them, and type starts as CONFIG.
 */
package com.torsabex.quanticpos.model.datamodels

import com.torsabex.quanticpos.helpers.MPSettingType
import com.torsabex.quanticpos.model.cbmodels.CBConfigOptions

class MPSettingsConfigDM {
    var configID: String = ""
    var displayName: String = ""
    var selectedName: String = ""
    var desc: String = ""
    var key: String = ""
    var priority: Int = 0
    var value: Any? = null
    var secondaryValue :Any? = null
    var dropDownList: List<CBConfigOptions>? = null
    var valueType :String = ""
    var priorityList = arrayListOf<String>()
    var type: MPSettingType = MPSettingType.CONFIG
}
