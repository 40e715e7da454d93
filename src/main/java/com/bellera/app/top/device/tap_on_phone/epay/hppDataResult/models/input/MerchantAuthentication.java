/*
 * Serializable holder for a merchant id and a transaction reference id, both null until set,
 * carried inside HppData and HPPPayload.
 */
package com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.input;

import java.io.Serializable;

public class MerchantAuthentication implements Serializable {
    private String merchantId = null;
    private String transactionReferenceId = null;

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setTransactionReferenceId(String transactionReferenceId) {
        this.transactionReferenceId = transactionReferenceId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getTransactionReferenceId() {
        return transactionReferenceId;
    }
}
