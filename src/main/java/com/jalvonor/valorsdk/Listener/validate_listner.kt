/*
 * Single callback that reports an Int status on success.
 */
package com.jalvonor.valorsdk.Listener

interface validate_listner {

    fun OnSuccess(status:Int)
}
