/*
 * Renders individual receipt sections from transaction result data (TranOutputVo) and print
 * request data (PrintInputVo), drawing each as text, two-column rows or bitmaps through the shared
 * PrintCanvas object. The font-size fields are shared by every section, and monetary integers are
 * converted through formatAmount. Each method draws one section on its own, so the caller decides
 * the layout by the order in which it calls them. Most methods catch exceptions and print the
 * stack trace, so a malformed field only drops that section, or part of it. printVasData and
 * printFooterMsg return an estimated height of 25 per entry, and printHeaderMsg always returns 0.
 */
package com.jalvonor.valorvp500sdk

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.util.Base64
import android.util.Log
import com.jalvonor.valorsdk.Constants.Paymentmode
import com.jalvonor.valorsdk.Vo.PrintInputVo
import com.jalvonor.valorsdk.Vo.TranOutputVo
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

class ReceiptPrinter {

    val largeFontSize = 30f
    val headerFontSize = 26f
    val normalFontSize = 22f
    val mediumFontSize = 28f
    val footerFontSize = 26f
    var defaultSpacing = 90f

    var amountFormat = DecimalFormat("#,##0.00")

    /**
     * Amounts are integer cents divided by 100.0, so 123456 becomes "$ 1,234.56", 5 becomes "$
     * 0.05" and 0 becomes "$ 0.00".
     */
    fun formatAmount(amount: Int): String {
        return try {
            "$ ${amountFormat.format(amount / 100.0)}"
        } catch (e: Exception) {
            e.printStackTrace()
            "$ 0.00"
        }
    }

    fun printCardType(vo: TranOutputVo) {
        // Both contactless modes collapse to TAP and both manual modes to MANUAL. Any other entry
        // mode leaves the right column empty. A new Paymentmode instance is built for every
        // comparison.
        val cardEntryType = when {
            vo.posEntryMode==Paymentmode().SWIPE-> "SWIPE"
            vo.posEntryMode==Paymentmode().EMV -> "CHIP"
            vo.posEntryMode==Paymentmode().CLESS_EMV|| vo.posEntryMode==Paymentmode().CLESS_MAG -> "TAP"
            vo.posEntryMode==Paymentmode().MANUAL_CP || vo.posEntryMode==Paymentmode().MANUAL_CNP -> "MANUAL"
            else -> ""
        }

        // The tranMode checks run before IssuerScheme, so cash, EBT and gift transactions show
        // that label even when a scheme is present.
        val clientCardType = when {
            vo.tranMode == TransactionConstants.cashTran -> "CASH"
            vo.tranMode == TransactionConstants.ebtFood || vo.tranMode == TransactionConstants.ebtCash -> "EBT"
            vo.tranMode == TransactionConstants.giftCard -> "GIFT CARD"
            vo.IssuerScheme != null -> vo.IssuerScheme
            else -> ""
        }

        PrintCanvas.drawTwoColumns(clientCardType, cardEntryType, normalFontSize, true)
    }

    fun printTranType(vo: TranOutputVo) {
        // The first matching trancode wins. ebtBalance and balanceEnquiry both print BALANCE
        // ENQUIRY, and an unknown code yields an empty title.
        var tranType = when {
            vo.trancode == TransactionConstants.sale -> "SALE"
            vo.trancode == TransactionConstants.voidTxn -> "VOID"
            vo.trancode == TransactionConstants.preAuth -> "PRE AUTH"
            vo.trancode == TransactionConstants.ticket -> "POST AUTH"
            vo.trancode == TransactionConstants.returnTxn -> "REFUND"
            vo.trancode == TransactionConstants.ebtVoucherSale -> "VOUCHER SALE"
            vo.trancode == TransactionConstants.ebtVoucherReturn -> "VOUCHER REFUND"
            vo.trancode == TransactionConstants.ebtBalance -> "BALANCE ENQUIRY"
            vo.trancode == TransactionConstants.reprint -> "REPRINT"
            vo.trancode == TransactionConstants.preSaleTicket -> "PRE SALE TICKET"
            vo.trancode == TransactionConstants.tipAdjustment -> "TIP ADJUST"
            vo.trancode == TransactionConstants.balanceEnquiry -> "BALANCE ENQUIRY"
            vo.trancode == TransactionConstants.withdrawal -> "WITHDRAWAL"
            vo.trancode == TransactionConstants.giftActivation -> "ACTIVATION"
            vo.trancode == TransactionConstants.giftDeactivation -> "DEACTIVATION"
            vo.trancode == TransactionConstants.giftAddVal -> "ADD VALUE"
            else -> ""
        }

        // For example, a sale with ebtFood prints "EBT SALE". An unknown trancode under EBT prints
        // just "EBT ".
        if (vo.tranMode == TransactionConstants.ebtCash || vo.tranMode == TransactionConstants.ebtFood) {
            tranType = "EBT " + tranType
        }

        PrintCanvas.drawtext(tranType, largeFontSize, true, Paint.Align.CENTER)
    }


    /**
     * Nothing is drawn when Sigbase64 is null. Otherwise the decoded image is drawn centered and
     * followed by endLine.
     */
    fun printSignature(vo: PrintInputVo) {
        val printer = PrintCanvas
        vo.Sigbase64?.let { decodeImage(it) }?.let {
            Log.d("BitmapDraw","[image]")
            printer.drawBitmap(it, Paint.Align.CENTER, 100)
            printer.endLine()
        }
    }

    /**
     * Each header message is wrapped to 24 characters and every piece is drawn centered. An
     * exception skips only the rest of that message. The result is 0 on every path.
     */
    fun printHeaderMsg(vo: PrintInputVo): Int {
        vo.HeaderMsg ?: return 0
        val headerMsg = vo.HeaderMsg!!
        if (headerMsg.size > 0) {
            for (msg in headerMsg) {
                try {
                    val wrapped = wrapText(msg, 24)
                    for (line in wrapped) {
                        PrintCanvas
                            .drawtext(line, headerFontSize, true, Paint.Align.CENTER)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return 0
    }

    /**
     * Everything up to and including the first comma is dropped, so a data-URI prefix such as
     * "data:image/png;base64," is removed. Without a comma, indexOf gives -1 and substring(0)
     * keeps the whole string.
     */
    fun decodeImage(base64String: String): Bitmap {
        val commaIndex = base64String.indexOf(",")
        val cleanBase64 = base64String.substring(commaIndex + 1)
        val decodedBytes = Base64.decode(cleanBase64, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
    }

    fun printDateTime(vo: TranOutputVo) {
        try {
            var date = ""
            var time = ""

            // txnDateTime is parsed as yyyyMMddHHmmss and reformatted as MM/dd/yyyy-HH:mm.
            // Splitting on the single hyphen gives the date for the left column and the time for
            // the right. When the value is empty or unparsable, both stay empty and a blank row is
            // still drawn.
            if (!vo.txnDateTime.isNullOrEmpty()) {
                try {
                    val originalFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
                    val targetFormat = SimpleDateFormat("MM/dd/yyyy-HH:mm", Locale.getDefault())
                    val tempDate = originalFormat.parse(vo.txnDateTime)
                    var dateandtime = targetFormat.format(tempDate)
                    date = dateandtime.split("-".toRegex())
                        .toTypedArray()[0]
                    time = dateandtime.split("-".toRegex())
                        .toTypedArray()[1]
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }

            PrintCanvas.drawTwoColumns(date, time, normalFontSize, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun printLabeledLine(label: String, value: String) {
        try {
            PrintCanvas.drawTwoColumns("$label:", value, normalFontSize, false)
        } catch (e: Exception) { e.printStackTrace() }
    }

    // Marks a line break with '@' every maxChars characters (at the last space, or inserted mid-word) and splits on it
    fun wrapText(str: String, maxChars: Int): Array<String> {
        // Short strings are still split on '@', so an '@' already in the input always forces a
        // break, and "a@b" gives ["a", "b"].
        return if (str.length <= maxChars) {
            str.split("@".toRegex()).toTypedArray()
        } else {
            val chars = StringBuilder(str)
            var charCount = 0
            var lastSpaceIndex = 0
            var i = 0
            while (i < chars.length) {
                // lastSpaceIndex 0 also means "no space seen", so a space at index 0 is treated as
                // no space.
                if (chars[i] == ' ') lastSpaceIndex = i
                if (charCount == maxChars) {
                    if (lastSpaceIndex == 0) {
                        // With no space, the '@' is inserted before the current character. Trace
                        // "abcdef" with maxChars 3: at i=3 it becomes "abc@def", and the result is
                        // ["abc", "def"].
                        chars.insert(i, '@')
                        i++
                        charCount = 0
                    } else if (lastSpaceIndex != 0) {
                        // The last space becomes the break and is dropped, and scanning resumes
                        // just after it. Trace "ab cd ef" with maxChars 4: it becomes "ab@cd@ef",
                        // and the result is ["ab", "cd", "ef"].
                        chars.setCharAt(lastSpaceIndex, '@')
                        i = lastSpaceIndex + 1
                        lastSpaceIndex = 0
                        charCount = 0
                    }
                }
                charCount++
                i++
            }
            chars.toString().split("@".toRegex()).toTypedArray()
        }
    }

    fun printSmartTips(vo: PrintInputVo) {
        try {
            // A fixed embedded image is decoded once and reused as the icon beside all four tip
            // options.
            val bitmap = decodeImage("iVBORw0KGgoAAAANSUhEUgAAALYAAABvCAIAAADOo620AAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAAEnQAABJ0Ad5mH3gAAAH2SURBVHhe7dIxasRAFETBvf+l5TW8QKxpK7ASmapoYOAn/V4H/EoiXPhO5AWDRLggES58JvJ+w1tBSISlICTCUhASYSkIiTxXg92koyd9SOS5GuwmHT3pQyLP1WA36ehJHxJ5rgb722SdkMi/1GASYWkwibA0mERYGkwiLA0mEZYGkwhLg0mEpcEkwtJgEmFpMImwNJhEWBpMIiwNJhGWBpMIS4NJhKXBJMLSYDfp6EkfEnmuBrtJR0/6kMhzNdhNOnrSh0RYCkIiLAUhEZaCkAhLQUiEpSAkwlIQEmEpCImwFIREWApCIiwFIRGWgpAIS0FIhKUgJMJSEBJhKQiJsBSERFgKQiIsBSERloKQCEtBSISlICTCUhASYSkIibAUhERYCkIiLAUhEZaCkAhLQUiEpSAkwlIQEmEpCImwFIREWApCIiwFIRGWgpAIS0FIhKUgJMJSEBJhKQiJsBSERFgKQiIsBSERloKQCEtBSISlICTCUhASYSkIibAUhERYCkIiLAUhEZaCkAhLQUiEpSAkwlIQEmEpCImwFIREWApCIiwFIRGWgpAIS0FIhKUgJMJSEBJhKQiJsBSERFgKQiIsBSERloKQCEtBSISlICTCUhASYSkIibAUhERYCkIiLAUhEZaC+JkIfJAIFyTChRKB6Ti+ACMtGpjXOolDAAAAAElFTkSuQmCC")

            vo.smartTips?.let { tips ->
                if (tips.isNotEmpty()) {
                    val printer = PrintCanvas

                    // The map keys percent1 to percent4, Tip1 to Tip4 and Tot1 to Tot4 are read as
                    // strings of cents, so "1500" prints "$ 15.00". A missing Tip or Tot key or a
                    // non-numeric value throws, and the outer catch then abandons all remaining
                    // options. A missing percent prints "null%".
                    val tip1Details = arrayOf(
                        "${tips["percent1"]}%",
                        "Tip: ${formatAmount(tips["Tip1"]!!.toInt())}",
                        "Tot: ${formatAmount(tips["Tot1"]!!.toInt())}"
                    )

                    val tip1DetailsSecondColumn = arrayOf(
                        "${tips["percent2"]}%",
                        "Tip: ${formatAmount(tips["Tip2"]!!.toInt())}",
                        "Tot: ${formatAmount(tips["Tot2"]!!.toInt())}"
                    )

                    printer.printImagePair(bitmap, tip1Details, bitmap, tip1DetailsSecondColumn, normalFontSize)
                    // Options 1 and 2 form the first row and options 3 and 4 the second, separated
                    // by this feed.
                    printer.feed(6f)

                    val tip2Details = arrayOf(
                        "${tips["percent3"]}%",
                        "Tip: ${formatAmount(tips["Tip3"]!!.toInt())}",
                        "Tot: ${formatAmount(tips["Tot3"]!!.toInt())}"
                    )

                    val tip2DetailsSecondColumn = arrayOf(
                        "${tips["percent4"]}%",
                        "Tip: ${formatAmount(tips["Tip4"]!!.toInt())}",
                        "Tot: ${formatAmount(tips["Tot4"]!!.toInt())}"
                    )

                    printer.printImagePair(bitmap, tip2Details, bitmap, tip2DetailsSecondColumn, normalFontSize)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun printDeclineStatus(vo: TranOutputVo) {
        // A non-null responseCode means DECLINED, and null means CANCELLED. Both strings are
        // padded to 24 characters.
        val text = if (vo.responseCode != null)
            "     ***DECLINED***     " else "     ***CANCELLED***    "
        PrintCanvas.drawtext(text, largeFontSize, true, Paint.Align.CENTER)
    }


    fun printCentered(text: String) {
        PrintCanvas.drawtext(text, headerFontSize, true, Paint.Align.CENTER)
    }

    fun printAmountLine(label: String, value: Int) {
        // Zero or negative amounts leave the value column blank, but the label is still printed.
        val feed = if (value > 0) formatAmount(value) else ""
        PrintCanvas.drawTwoColumns(label, feed, mediumFontSize, true)
    }

    fun printAppVersion(vo: PrintInputVo) {
        try {
            // The version line is drawn only when AppVersion is non-empty.
            if (!vo.AppVersion.isNullOrEmpty()) {
                val appVersionText = "Powered By ExampleCo (${vo.AppVersion})"
                PrintCanvas.drawtext(appVersionText, normalFontSize, false, Paint.Align.CENTER)
            }
        } catch (e: Exception) { e.printStackTrace() }
    }

    fun printClerk(vo: TranOutputVo) {
        try {
            // A null clerkId throws at the !! and a non-numeric one at toInt. The catch then skips
            // the row, which is printed only for positive ids. For example, label "Server", name
            // "Ann" and id "12" give "Server #:" and "Ann(12)".
            if (vo.clerkId!!.toInt() > 0) {
                val trimmedClerkLabel = String.format("%s #:", vo.clerkLabel)
                val clerkNumberAndName = String.format("%s(%s)", vo.clerkName, vo.clerkId)
                PrintCanvas.drawTwoColumns(trimmedClerkLabel, clerkNumberAndName, normalFontSize, false)
            }
        } catch (e: Exception) { e.printStackTrace() }
    }

    fun printVasData(vo: TranOutputVo):Int {
        val calculateHeight = 25

        // Each vasdata entry is printed as "key:" and its value, and is also echoed to standard
        // output.
        if (vo.vasdata != null && vo.vasdata.size > 0) {
            for (key in vo.vasdata.keys) {
                println("Element at key $key : ${vo.vasdata?.get(key)}")
                try {
                    PrintCanvas.drawTwoColumns("$key:", vo.vasdata?.get(key), normalFontSize, false)
                } catch (e: Exception) { e.printStackTrace() }
            }
            // Estimated height is 25 per entry, so three entries return 75.
            return vo.vasdata.size * calculateHeight
        }

        return 0
    }

    fun printPromoMsg(vo: PrintInputVo) {
        if (vo.promoMsg != null && vo.promoMsg!!.size > 0) {
            for (line in vo.promoMsg) {
                // Promo lines are cut to their first 24 characters rather than wrapped like header
                // messages.
                val truncated = line.let {
                    if (it.length >= 24) it.substring(0, 24) else it
                }
                try {
                    PrintCanvas
                        .drawtext(truncated, normalFontSize, false, Paint.Align.CENTER)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun printDisclosure(vo: PrintInputVo) {
        if (vo.Disclosure != null && vo.Disclosure!!.size > 0) {
            for (line in vo.Disclosure) {
                // Disclosure lines use the same 24-character truncation as promo and footer lines.
                val truncatedLine = if (line.length >= 24) line.substring(0, 24) else line
                try {
                    PrintCanvas.drawtext(truncatedLine,normalFontSize,false, Paint.Align.CENTER)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun printTraceNumbers(vo: TranOutputVo) {
        try {

            // A missing tranNumber prints 0, but a null batchNo throws and the catch drops the
            // whole row. toInt removes leading zeros, so "000123" prints 123.
            val tranNumber = if (!vo.tranNumber.isNullOrEmpty()) vo.tranNumber!!.toInt() else 0
            val batchNumber = vo.batchNo!!.toInt()

            PrintCanvas
                .drawTwoColumns("Trans:$tranNumber", "Batch:$batchNumber", headerFontSize, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun printFooterMsg(vo: PrintInputVo):Int {
        val calculatedHeight = 25
        if (vo.FooterMsg != null && vo.FooterMsg!!.size > 0) {
            for (line in vo.FooterMsg) {
                val truncatedLine = if (line.length >= 24) line.substring(0, 24) else line
                try {
                    PrintCanvas.drawtext(truncatedLine,normalFontSize,false, Paint.Align.CENTER)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            // The height counts every footer line, including any that failed to draw, so four
            // lines return 100.
            return calculatedHeight * vo.FooterMsg!!.size
        }

        return 0
    }
}
