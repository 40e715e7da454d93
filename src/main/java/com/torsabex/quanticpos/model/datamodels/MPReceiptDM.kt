/*
 * Describes one receipt line in up to five columns (left, center, right and two extra right), each
 * with its own text, size, width value and bold flag, plus separator, spacing, image and nested
 * tip row options.
 */
package com.torsabex.quanticpos.model.datamodels

import java.util.ArrayList

class MPReceiptDM {
    var leftCustomSize: Int = 0
    var rightCustomSize: Int = 0
    var centerCustomSize: Int = 0
    var extRightCustomSize: Int = 0
    var extRight2CustomSize: Int = 0
    var leftTextWidthPer = 0f
    var rightTextWidthPer = 0f
    var centerTextWidthPer = 0f
    var extRightTextWidthPer = 0f
    var extRight2TextWidthPer = 0f
    var leftBold = false
    var rightBold = false
    var centerBold = false
    var extRightBold = false
    var extRight2Bold = false
    var leftText = ""
    var leftPreFix = ""
    var rightText = ""
    var centerText = ""
    var extRightText = ""
    var extRight2Text = ""
    var centerTxtGravity: Int? = null
    var rightTxtAlignEnd = false
    var centerTxtAlignEnd = false
    var isModifiers = false
    var isTransactionList = false
    /**
     * Alias of isTransactionList; the JVM accessor names are renamed because isTransactionList
     * already generates setTransactionList, which would otherwise clash.
     */
    var transactionList: Boolean
        @JvmName("transactionListValue") get() = isTransactionList
        @JvmName("setTransactionListValue") set(value) { isTransactionList = value }
    var showSeparatorLine = false
    var showSeparatorDotted = false
    var addSpace = false
    var image: ByteArray? = null
    var arrTips: ArrayList<MPReceiptDM>? = null

}
