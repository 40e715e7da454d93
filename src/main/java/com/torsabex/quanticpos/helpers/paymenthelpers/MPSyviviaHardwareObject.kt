/*
 * Description of one detected reader, filled by MPSyviviaManager from USB descriptors or SDK
 * device info and held in its objHardware.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPSyviviaSwiperType

class MPSyviviaHardwareObject {
    var manufecturer: String = ""
    var name: String = ""
    var model: String = ""
    var serialNumber: String = ""
    var modelType: MPSyviviaSwiperType = MPSyviviaSwiperType.NONE
    var connectionID: String = ""
    var isConnected: Boolean = false
}
