/*
 * Sets the toast text, adds it to mainLayout, then calls setFrameForView.
 */
package com.torsabex.quanticpos.commonui

internal fun CustomerPresentation.showToastMessageText(message: String) {

    tvToastMessage?.text = message

    this.mainLayout.addView(tvToastMessage)
    this.setFrameForView()

}
