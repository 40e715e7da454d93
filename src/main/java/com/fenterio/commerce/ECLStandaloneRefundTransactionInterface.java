package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.ECLEmvApplication;

import java.util.EnumSet;
import java.util.List;

/**
 * A refund that refers to no earlier transaction.
 */
public interface ECLStandaloneRefundTransactionInterface extends ECLTransactionInterface {
    ECLMoney getAmount();
    String getNote();
    void setNote(String note);
}
