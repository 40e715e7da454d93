/*
 * Connection settings held as read-only properties, each fixed at its initial value.
 */
package com.torsabex.quanticpos.model

class EnvInfo {


    val host: String = ""
    val port: String = ""
    val userName: String = ""
    val password: String = ""
    val timeOutMin: Int = 2000
    val timeOutMax: Int = 32000
}
