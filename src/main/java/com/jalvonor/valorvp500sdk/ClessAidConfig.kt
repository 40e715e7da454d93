package com.jalvonor.valorvp500sdk

/** One contactless application's settings, a row of the AID table in column order. */
class ClessAidConfig {
    var a = ""; var b = ""; var c = ""; var d = ""; var e = ""; var f = 0
    var g = 0; var h = ""; var i = ""; var j = ""; var k = ""
}
