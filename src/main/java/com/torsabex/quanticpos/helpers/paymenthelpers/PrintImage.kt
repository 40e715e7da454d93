/*
 * Suspend wrappers that show or hide the "Printing..." loader; on success the loader is hidden
 * before the callback runs.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult

suspend fun printImageShowLoader(){
    QMessage.showLoader("Printing...")
}

suspend fun printImageHideLoader(){
    QMessage.hideLoader()
}

suspend fun printImageSuccess(result: UseCaseResult<HashMap<String,Any?>>,completion: () -> Unit){
    // Any non-Success result makes this cast throw.
    val result = result as UseCaseResult.Success
    QMessage.hideLoader()
    completion()
}
