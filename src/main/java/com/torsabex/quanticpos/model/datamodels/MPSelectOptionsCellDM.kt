/*
 * Holds three name strings, empty by default, and an action that starts as NONE.
 */
package com.torsabex.quanticpos.model.datamodels

import com.torsabex.quanticpos.helpers.MPActionSelectOptions

class MPSelectOptionsCellDM {
    var iconName = ""
    var optionName = ""
    var arrowName :String = ""
    var actionOption: MPActionSelectOptions = MPActionSelectOptions.NONE
}
