/*
 * A predefined reason with an ID and type, drawn with theme background and font colours.
 */
package com.torsabex.quanticpos.model.datamodels

import com.torsabex.quanticpos.utils.MPTheme

class MPPredefineReasonDM {
    var reason:String = ""
    var reasonID:String = ""
    var reasonType:String = ""
    var bgColor = MPTheme.colorLightBG
    var fontColor = MPTheme.darkColor
}
