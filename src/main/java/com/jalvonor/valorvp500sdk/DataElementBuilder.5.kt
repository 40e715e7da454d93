package com.jalvonor.valorvp500sdk

import com.jalvonor.valorsdk.Vo.TranInputVo
import java.text.DecimalFormat

// Builds data elements 62 and 63 of a transaction message.
object DataElementBuilder {

    @JvmField
    var logTag: String? = null

    @JvmField
    var rawBytes: ByteArray? = null

    fun buildDataElement62(inputVo: TranInputVo): String {
        var result: String
        val tranCode = inputVo.tranCode
        val tranMode = inputVo.tranMode
        val batch = inputVo.batchNo!!
        val ticket = inputVo.tranNumber!!
        // Batch number is zero-padded to six digits, e.g. 42 becomes "000042"; a null batch or
        // ticket number throws before anything is built.
        val formattedBatch = String.format("%06d", batch)
        result = ""
        val tlvParser = TlvParser()
        if (tranCode == TransactionConstants.sale || tranCode == 18 || tranCode == TransactionConstants.settlement || tranCode == TransactionConstants.batchUpload || tranCode == TransactionConstants.batchUploadEnd || tranCode == TransactionConstants.settlementAfterUpload || tranCode == 54) {
            var formattedInvoice = ""
            // Only sale and code 18 carry invoice tag 051; the settlement, batch-upload and code
            // 54 paths send batch tag 052 alone.
            if (tranCode != TransactionConstants.settlement && tranCode != TransactionConstants.batchUpload && tranCode != TransactionConstants.batchUploadEnd && tranCode != TransactionConstants.settlementAfterUpload && tranCode != 54) {
                // The ticket number must be purely numeric here; unlike the refund path, a parse
                // failure is not caught.
                val invoice = Integer.parseInt(ticket)
                formattedInvoice = String.format("%06d", invoice)
                formattedInvoice = "" + tlvParser.formatField("051", formattedInvoice.length, formattedInvoice)
            }

            if (formattedInvoice != null) {
                result = formattedInvoice + tlvParser.formatField("052", formattedBatch.length, formattedBatch)
            } else {
                result = tlvParser.formatField("052", formattedBatch.length, formattedBatch)!!
            }
            // These gift card transactions always end here with a NullPointerException.
            if (tranMode == TransactionConstants.giftCard && (tranCode == TransactionConstants.sale || tranCode == 18)) {
                throw NullPointerException()
            }
        }

        // Refund mode 1 appends tags 051, 052 and 056 in that order; other refund modes add
        // nothing.
        if (tranCode == TransactionConstants.refund) {
            if (inputVo.refundMode == 1) {
                val formatPrice = DecimalFormat("#,##0.00")
                val tranNumberText = inputVo.tranNumber!!
                val invoiceNumber = if (tranNumberText.isEmpty()) 0 else try {
                    // Non-digits are stripped, so "INV-0123" becomes 123 and then "000123"; text
                    // with no digits, or too many to fit an Int, falls back to 0.
                    Integer.parseInt(tranNumberText.replace("[^0-9]".toRegex(), ""))
                } catch (e: Exception) {
                    e.printStackTrace()
                    0
                }
                val formattedInvoice = String.format("%06d", invoiceNumber)

                if (result != null) {
                    result = result + tlvParser.formatField("051", formattedInvoice.length, formattedInvoice)
                } else {
                    val invoiceLength = formattedInvoice.length
                    result = tlvParser.formatField("051", invoiceLength, formattedInvoice)!!
                }
                if (result != null) {
                    result = result + tlvParser.formatField("052", formattedBatch.length, formattedBatch)
                } else {
                    result = tlvParser.formatField("052", formattedBatch.length, formattedBatch)!!
                }
                if (result != null) {
                    result = result + tlvParser.formatField("056", inputVo.txnId!!.length, inputVo.txnId)
                } else {
                    result = tlvParser.formatField("056", inputVo.txnId!!.length, inputVo.txnId)!!
                }
            }
        }

        StringPutter.send("DataElement-62 ", result, AppLogger(), logTag)
        return result
    }


    fun buildDataElement63(inputVo: TranInputVo): String {
        val code = inputVo.tranCode
        var buffer = ""
        if (code == TransactionConstants.settlement) {
            val settlementType = String.format("%d", inputVo.settlementType)
            // Tag 072 plus a three-digit length, e.g. settlement type 1 gives "0720011"; other
            // transaction codes return an empty string.
            buffer = String.format("%s%03d%s", "072", settlementType.length, settlementType)
        }

        StringPutter.send("DataElement-63 ", buffer, AppLogger(), logTag)
        return buffer
    }


}
