package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.QMessage

/**
 * Does the same as hideEmailLoader; both only call QMessage.hideLoader.
 */
internal fun MPExecutionManager.dismissEmailLoader() {
    QMessage.hideLoader()
}
