/*
 * Hides the loader when the report request fails.
 */
package com.torsabex.quanticpos.views.cashmanagement.detail

import com.torsabex.quanticpos.helpers.QMessage

internal suspend fun hideLoaderOnError() {
    QMessage.hideLoader()
}
