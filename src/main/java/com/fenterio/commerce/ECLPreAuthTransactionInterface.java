package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.ECLEmvApplication;

import java.util.EnumSet;
import java.util.List;

/**
 * A completion or deletion of an earlier pre-authorization.
 */
public interface ECLPreAuthTransactionInterface extends ECLTransactionInterface {
    ECLMoney getAmount();
    String getTransactionIdentifier();
    void setTransactionIdentifier(String trx_token);
    void setAmount(ECLMoney amount);
}
