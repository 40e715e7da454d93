package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

/**
 * Hears whether a receipt reached its output (printer, e-mail, SMS or file).
 */
public interface ECLReceiptProcessingListener {
    void receiptDidSucceed(ECLReceiptInterface receipt, ECLReceiptOutputType outputType);

    void receiptDidFail(ECLReceiptInterface receipt, ECLReceiptOutputType outputType, ECCError error);
}
