package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.ECLEmvApplication;

import java.util.EnumSet;
import java.util.List;

/**
 * A refund of an earlier transaction, found by its identifier.
 */
public interface ECLLinkedRefundTransactionInterface extends ECLTransactionInterface {
    String getOriginalTransactionMaskPan();
    String getOriginalTransactionIdentifier();
    ECLMoney getAmount();
    void setOriginalTransactionIdentifier(String original_trx_token);
    void setOriginalTransactionMaskPan(String maskPan);
}
