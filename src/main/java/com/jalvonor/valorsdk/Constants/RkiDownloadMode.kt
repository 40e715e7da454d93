/*
 * Download mode codes 1 and 2 as instance properties.
 */
package com.jalvonor.valorsdk.Constants

class RkiDownloadMode {
    val MANNUAL = 1

    val AUTO = 2
}
