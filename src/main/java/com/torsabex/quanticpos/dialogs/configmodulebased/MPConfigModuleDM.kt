/*
 * One selectable choice: its name, identifier, setting type, linked config and whether the user
 * picked it.
 */
package com.torsabex.quanticpos.dialogs.configmodulebased

import com.torsabex.quanticpos.helpers.MPSettingType
import com.torsabex.quanticpos.model.datamodels.MPSettingsConfigDM

class MPConfigModuleDM {
    var name = ""
    var identifier = ""
    var type: MPSettingType = MPSettingType.NONE
    var configDM: MPSettingsConfigDM? = null
    var isSelected: Boolean = false
}
