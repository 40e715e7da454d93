/*
 * Reports a send's success, or its failure with the exception, for each target IP.
 */
package com.torsabex.quanticpos.socket.tcpsocket

interface SendCallback {
    fun onSuccess(message: String, ip: String)
    fun onFailed(message: String, ip: String, e: Exception)
}
