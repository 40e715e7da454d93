package com.jalvonor.valorvp500sdk

/** One contact application's settings, a row of the AID table in column order. */
class AidConfig {
    var a = ""; var b = ""; var c = ""; var d = 0; var e = ""; var f = ""
    var g = ""; var h = 0; var i = 0; var j = ""; var k = ""
}
