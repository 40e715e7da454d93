/*
 * A mutable line item of a currency transaction: description, unit price, count, optional product,
 * commodity and unit codes, and an item total. The count defaults to one. Equality and hash code
 * both cover all seven fields. So two separately built items with the same values are equal, and
 * the transaction's removeItem relies on that.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;

import java.math.BigDecimal;
import java.util.Objects;

class CurrencyTransactionItem implements ECLCurrencyTransactionItemInterface {

    /**
     * The constructor does not reject a null description, unlike setDescription; equals and
     * hashCode dereference it, so they need it non-null.
     */
    CurrencyTransactionItem(String description) {
        this.description = description;
        // Defaults to a single unit until setCount is called.
        this.count = BigDecimal.ONE;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        if (description == null) {
            throw new NullPointerException("CurrencyTransactionItem does not allow null description");
        }
        this.description = description;
    }

    @Override
    public ECLMoney getPricePerItem() {
        return pricePerItem;
    }

    @Override
    public void setPricePerItem(ECLMoney pricePerItem) {
        this.pricePerItem = pricePerItem;
    }

    @Override
    public BigDecimal getCount() {
        return count;
    }

    @Override
    public void setCount(BigDecimal count) {
        // No null check, so count can become null; equals and hashCode both handle a null count.
        this.count = count;
    }

    @Override
    public String getProductCode() {
        return productCode;
    }

    @Override
    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    @Override
    public String getCommodityCode() {
        return commodityCode;
    }

    @Override
    public void setCommodityCode(String commodityCode) {
        this.commodityCode = commodityCode;
    }

    @Override
    public String getUnitOfMeasure() {
        return unitOfMeasure;
    }

    @Override
    public void setUnitOfMeasure(String unitOfMeasure) {
        this.unitOfMeasure = unitOfMeasure;
    }

    @Override
    public ECLMoney getItemTotal() {
        return itemTotal;
    }

    @Override
    public void setItemTotal(ECLMoney itemTotal) {
        this.itemTotal = itemTotal;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes means an instance of a subclass never equals an instance of this
        // class.
        if (o == null || getClass() != o.getClass()) return false;

        CurrencyTransactionItem that = (CurrencyTransactionItem) o;

        if (!Objects.equals(count, that.count)) return false;
        // Called directly on description, so a null description here throws rather than returning
        // false.
        if (!description.equals(that.description)) return false;
        if (!Objects.equals(pricePerItem, that.pricePerItem)) return false;
        if (!Objects.equals(productCode, that.productCode)) return false;
        if (!Objects.equals(commodityCode, that.commodityCode)) return false;
        if (!Objects.equals(unitOfMeasure, that.unitOfMeasure)) return false;
            return Objects.equals(itemTotal, that.itemTotal);
    }

    @Override
    public int hashCode() {
        // Folds each field in with multiplier 31 over the same fields equals compares, so equal
        // items get equal hash codes.
        int result = description.hashCode();
        result = 31 * result + (pricePerItem != null ? pricePerItem.hashCode() : 0);
        result = 31 * result + (count != null ? count.hashCode() : 0);
        result = 31 * result + (productCode != null ? productCode.hashCode() : 0);
        result = 31 * result + (commodityCode != null ? commodityCode.hashCode() : 0);
        result = 31 * result + (unitOfMeasure != null ? unitOfMeasure.hashCode() : 0);
        result = 31 * result + (itemTotal != null ? itemTotal.hashCode() : 0);
        return result;
    }

    private String description;
    private ECLMoney pricePerItem;
    private BigDecimal count;
    private String productCode;
    private String commodityCode;
    private String unitOfMeasure;
    private ECLMoney itemTotal;
}
