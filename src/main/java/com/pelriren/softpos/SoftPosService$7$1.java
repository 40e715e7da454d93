/*
 * Turns the receipt-data result for SoftPosService$7 into calls on the receipt data listener
 * captured there. The ResultListener2 callbacks box their arguments into an array and pass a fixed
 * key to handle. Branch 546 builds a map from the ReceiptResponse fields. Branch 1002 maps a
 * response error code pair through ResponseErrorParser and keeps the raw codes. Branch 299 wraps
 * an internal error code and message.
 */
package com.pelriren.softpos;

import com.pelriren.softpos.model.request.FieldFormat;
import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.utils.InternalErrorCodes;

import java.util.HashMap;

import orion.acquila.libra.support.DataCodec;
import orion.acquila.libra.support.DataField;
import orion.acquila.libra.support.PcgRandom;
import orion.acquila.libra.support.ReceiptResponse;
import orion.acquila.libra.support.ResponseErrorParser;
import orion.acquila.libra.support.ResultListener2;

class SoftPosService$7$1 implements ResultListener2
{
    final SoftPosService$7 this$1 ;

    // The key passed in selects the branch to run.
    private Object handle(final int n, final Object... array) {
        switch (n % (PcgRandom.nextInt() ^ 0xEAEA77F8)) {
            case 546: {
                final ReceiptResponse response = (ReceiptResponse) array[0];
                // The map uses each field's value as the key and its tag as the entry, so fields
                // that share a value overwrite each other and only the last one read stays.
                final HashMap<String, String> hashMap = new HashMap<String, String>();
                for (final DataField dataField : response.getFields()) {
                    String s = null;
                    if (dataField.getFieldFormat() == FieldFormat.HEX) {
                        // HEX tags are converted to text with DataCodec.hexToText; tags in any
                        // other format are stored unchanged.
                        s = DataCodec.hexToText(dataField.getTag());
                    }
                    else {
                        s = dataField.getTag();
                    }
                    hashMap.put(dataField.getValue(), s);
                }
                // An empty field list still calls onGetReceiptData, with an empty map.
                this.this$1.val$receiptDataListener.onGetReceiptData(hashMap);
                break;
            }
            case 1002: {
                // The casts follow the order onResponseError packs them in: code, sub code,
                // message.
                final int intValue = (Integer) array[0];
                final int intValue2 = (Integer) array[1];
                final String s2 = (String) array[2];
                final SoftPosError onGetReceiptDataError = new SoftPosError();
                onGetReceiptDataError.setErrorCode(ResponseErrorParser.toErrorCode(intValue, intValue2));
                onGetReceiptDataError.setInternalErrorCode(intValue);
                onGetReceiptDataError.setInternalErrorSubCode(intValue2);
                onGetReceiptDataError.setInternalErrorMessage(s2);
                this.this$1.val$receiptDataListener.onGetReceiptDataError(onGetReceiptDataError);
                break;
            }
            case 299: {
                final InternalErrorCodes internalErrorCodes = (InternalErrorCodes) array[0];
                final String s3 = (String) array[1];
                final SoftPosError onGetReceiptDataError2 = new SoftPosError();
                // Internal errors keep their code and message but set no sub code.
                onGetReceiptDataError2.setErrorCode(internalErrorCodes);
                onGetReceiptDataError2.setInternalErrorMessage(s3);
                this.this$1.val$receiptDataListener.onGetReceiptDataError(onGetReceiptDataError2);
                break;
            }
        }
        return null;
    }

    public Object dispatch(final int n, final Object... array) {
        return this.handle(n, array);
    }

    @Override
    public void onSuccess(final Object o) {
        this.handle(85485, new Object[] { o });
    }

    @Override
    public void onInternalError(final InternalErrorCodes internalErrorCodes, final String internalErrorMessage) {
        this.handle(39691, new Object[] { internalErrorCodes, internalErrorMessage });
    }

    @Override
    public void onResponseError(final int n, final int n2, final String s) {
        this.handle(120409, new Object[] { n, n2, s });
    }

    SoftPosService$7$1(final SoftPosService$7 this$1) {
        this.this$1 = this$1;
    }
}
