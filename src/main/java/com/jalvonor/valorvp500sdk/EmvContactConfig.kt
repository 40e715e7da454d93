package com.jalvonor.valorvp500sdk

/** Terminal-wide EMV settings read from the EMV_CONFIGURE rows, in column order. */
class EmvContactConfig {
    var a = ""; var b = ""; var c = ""; var d = ""; var e = ""; var f = ""
    var g = ""; var h = ""; var i = ""; var j = ""; var k = ""; var l = ""
}
