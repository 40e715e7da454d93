/*
 * Profile codes as String constants "1" to "3", read without an instance.
 */
package com.jalvonor.valorsdk.Constants

object Profile {
    const val TRADITIONAL: String = "1"
    const val SURCHARGE: String = "2"
    const val BOTH: String = "3"
}
