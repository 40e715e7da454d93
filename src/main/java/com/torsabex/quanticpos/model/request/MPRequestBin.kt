/*
 * An immutable pair of user name and password sent as request credentials.
 */
package com.torsabex.quanticpos.model.request

data class MPRequestBin(
	val UserName: String = "",
	val Password: String = ""
)
