/*
 * Declares a receipt-framing method that takes a JSON object together with a Transaction model.
 */
package com.bellera.app.top.business.tap_on_phone.receipt_data;

import com.bellera.app.top.business.models.Transaction;

import org.json.JSONObject;

public class FrameReceiptObject
{
    public void frameReceiptForTapOnPhone(JSONObject customObject, Transaction transaction)
    {
    }
}
