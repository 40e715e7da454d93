package com.torsabex.quanticpos.commonui

import android.content.Context
import android.webkit.WebView

/**
 * A WebView that tells the width of the page it has laid out, so a receipt or report view can
 * size itself to the page.
 */
class CustomWebView(ctx: Context) : WebView(ctx) {

    /** The laid-out width of the loaded page, in pixels. */
    val contentWidth: Int
        @JvmName("contentWidthValue") get() = computeHorizontalScrollRange()
}
