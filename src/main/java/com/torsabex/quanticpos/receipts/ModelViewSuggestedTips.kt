/*
 * Holds the icon and text views of one suggested-tip row.
 */
package com.torsabex.quanticpos.receipts

import androidx.appcompat.widget.AppCompatTextView

class ModelViewSuggestedTips {

    var checkBox: AppCompatTextView? = null
    var tipPercent: AppCompatTextView? = null

}
