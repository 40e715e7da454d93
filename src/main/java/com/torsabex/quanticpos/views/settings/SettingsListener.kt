/*
 * Declares the callbacks raised by the settings views, each with an empty default body, so
 * implementers override only what they need.
 */
package com.torsabex.quanticpos.views.settings

import com.torsabex.quanticpos.helpers.MPSettingType
import com.torsabex.quanticpos.model.datamodels.MPSettingsConfigDM

interface SettingsListener {

    fun onSettingUpdate(configDM: MPSettingsConfigDM, change: String) { }
    fun onSettingsRefresh() { }
    fun onDrawerClicked()   { }
    fun onSettingButtonClicked(type: MPSettingType)   { }

}
