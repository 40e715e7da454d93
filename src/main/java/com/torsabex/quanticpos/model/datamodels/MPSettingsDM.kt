/*
 * Pairs a name and viewType with an optional config, null until set.
 */
package com.torsabex.quanticpos.model.datamodels

class MPSettingsDM {
    var name = ""
    var configs: MPSettingsConfigDM? = null
    var viewType: Int = 0
}
