/*
 * Shows the QMessage loader with the object's loaderMessage, or with empty text when that is null.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.model.MPImageObject

fun showImageLoader(obj: MPImageObject) {
    QMessage.showLoader(text = obj.loaderMessage ?: "")
}
