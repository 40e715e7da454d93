/*
 * Passes search text to the fragment's content view, and does nothing if either is gone.
 */
package com.torsabex.quanticpos.views.home

import java.lang.ref.WeakReference

suspend fun searchTextChanged(weak: WeakReference<MPOrderFragment>, s: String) {
    weak.get()?.contentView?.onSearchText(s)
}
