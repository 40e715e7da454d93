/*
 * Holds check display data; position and bgColor are null until set.
 */
package com.torsabex.quanticpos.model.datamodels

class MPCheckDM {
    var checkID: String = ""
    var checkName: String = ""
    var checkType: String = ""
    var text: String = ""
    var position: Int? = null
    var bgColor: Int? = null
}
