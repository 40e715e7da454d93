/*
 * Completes a callback with no result and a localized unknown-error MPError, as the enquiry
 * helper's early exits require.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.MPError

internal fun reportUnknownError(completion: (Any?, MPError?) -> Unit) {
    val error = MPError(localizedString(R.string.unknown_error))
    completion(null, error)
}
