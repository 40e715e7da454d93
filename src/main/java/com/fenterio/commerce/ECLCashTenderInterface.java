package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.ECLEmvApplication;

import java.util.EnumSet;
import java.util.List;

/**
 * Payment in cash.
 */
public interface ECLCashTenderInterface extends ECLTenderInterface {
    ECLMoney getAmountTendered();
    void setAmountTendered(ECLMoney amountTendered);
}
