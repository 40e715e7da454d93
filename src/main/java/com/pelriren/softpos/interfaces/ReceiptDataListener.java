package com.pelriren.softpos.interfaces;

import com.pelriren.softpos.results.SoftPosError;
import java.util.HashMap;

/* Receives the receipt data of a transaction. */
public interface ReceiptDataListener {
    void onGetReceiptData(HashMap<String, String> receiptData);
    void onGetReceiptDataError(SoftPosError softPosError);
}
