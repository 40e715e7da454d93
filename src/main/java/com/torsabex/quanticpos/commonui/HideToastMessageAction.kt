/*
 * Hides the toast message by calling hideToastMessage.
 */
package com.torsabex.quanticpos.commonui

internal fun CustomerPresentation.hideToastMessageAction() {
    this.hideToastMessage()

}
