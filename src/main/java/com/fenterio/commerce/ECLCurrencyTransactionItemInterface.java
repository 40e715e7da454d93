package com.fenterio.commerce;

import java.math.BigDecimal;
import com.fenterio.commerce.datatype.ECLMoney;

public interface ECLCurrencyTransactionItemInterface {
    void setProductCode(String string0);
    void setCommodityCode(String string0);
    void setUnitOfMeasure(String string0);
    void setItemTotal(ECLMoney eCLMoney);
    ECLMoney getItemTotal();
    void setDescription(String description);
    String getCommodityCode();
    void setPricePerItem(ECLMoney pricePerItem);
    String getProductCode();
    String getDescription();
    ECLMoney getPricePerItem();
    String getUnitOfMeasure();
    void setCount(BigDecimal count);
    BigDecimal getCount();
}
