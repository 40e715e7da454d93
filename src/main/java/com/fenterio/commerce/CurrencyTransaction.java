/*
 * Holds the amounts, line items and gratuity options of a currency transaction and derives its
 * totals from them. The total starts at the subtotal, subtracts any discount, adds tax unless the
 * transaction is tax-inclusive, then adds any gratuity. For pre-auth transactions the discount and
 * gratuity setters do nothing, and neither value is reported as required. The set flags record
 * whether a caller supplied a value. Tax and discount start as set, so of the three only gratuity
 * can be reported as required.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

class CurrencyTransaction extends BaseTransaction implements ECLCurrencyTransactionInterface, ECLItemizableInterface {

    /**
     * Both flags start true, so isTaxRequired and isDiscountRequired return false from the start
     * even though tax and discount are still null.
     */
    CurrencyTransaction(ECLMoney subtotal, ECLTransactionType type) {
        super(type);
        this.subtotal = subtotal;
        items = new ArrayList<ECLCurrencyTransactionItemInterface>();

        taxSet = true;
        discountSet = true;
    }

    @Override
    public ECLMoney getSubtotal() {
        return subtotal;
    }

    @Override
    public ECLMoney getDiscount() {
        return discount;
    }

    @Override
    public void setDiscount(ECLMoney discount) {
        // On a pre-auth transaction the call is ignored and the discount stays null.
        if (getType() != ECLTransactionType.PRE_AUTH) {
            discountSet = true;
            this.discount = discount;
        }
    }

    @Override
    public ECLMoney getTax() {
        return tax;
    }

    @Override
    public void setTax(ECLMoney tax) {
        // Setting null still marks tax as supplied; the total calculation then skips the null
        // amount.
        taxSet = true;
        this.tax = tax;
    }

    @Override
    public ECLMoney getTotal() {
        // Example: subtotal 10.00, discount 1.00, exclusive tax 0.80 and gratuity 2.00 give 9.00,
        // then 9.80, then a total of 11.80.
        if (isGratuityAmountSpecified()) {
            return ECLMoneyUtil.add(getTotalWithoutGratuity(), gratuity.getAmount());
        } else {
            return getTotalWithoutGratuity();
        }
    }

    @Override
    public ECLMoney getTotalWithoutGratuity() {
        // Starts from a new money value built from the subtotal's currency and amount. A null
        // subtotal throws a NullPointerException here.
        ECLMoney total = new ECLMoney(getSubtotal().getCurrencyCode(), getSubtotal().getAmount());
        if (discountSet && discount != null) {
            total = ECLMoneyUtil.subtract(total, getDiscount());
        }
        // A tax-inclusive transaction leaves tax out of the sum, so the total then equals subtotal
        // minus discount.
        if (taxSet && !taxInclusive && tax != null) {
            total = ECLMoneyUtil.add(total, tax);
        }
        return total;
    }

    @Override
    public boolean isTaxRequired() {
        return !taxSet;
    }

    @Override
    public boolean isGratuityRequired() {
        // Becomes false once setGratuity is called, even with null, on a transaction that is not
        // pre-auth.
        return getType() != ECLTransactionType.PRE_AUTH && !gratuitySet;
    }

    @Override
    public boolean isDiscountRequired() {
        return getType() != ECLTransactionType.PRE_AUTH && !discountSet;
    }

    @Override
    public String getNote() {
        return note;
    }

    @Override
    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public boolean getIsTaxInclusive() {
        return taxInclusive;
    }

    @Override
    public void setIsTaxInclusive(boolean taxInclusive) {
        this.taxInclusive = taxInclusive;
    }

    @Override
    public ECLCurrencyTransactionItemInterface createAndAddItem(String description, ECLMoney pricePerItem, BigDecimal count) {
        // The item is appended to this transaction's list, and the same instance is returned so
        // the caller can keep editing it.
        CurrencyTransactionItem item = new CurrencyTransactionItem(description);
        item.setCount(count);
        item.setPricePerItem(pricePerItem);
        items.add(item);
        return item;
    }

    @Override
    public ECLCurrencyTransactionItemInterface createAndAddItem(String description,
                                                                ECLMoney pricePerItem,
                                                                BigDecimal count,
                                                                String productCode,
                                                                String commodityCode,
                                                                String unitOfMeasure,
                                                                ECLMoney itemTotal) {
        // Delegates to the three-argument overload, so the item is already in the list when the
        // extra fields are set on it.
        ECLCurrencyTransactionItemInterface newItem = createAndAddItem(description, pricePerItem, count);
        newItem.setProductCode(productCode);
        newItem.setCommodityCode(commodityCode);
        newItem.setUnitOfMeasure(unitOfMeasure);
        newItem.setItemTotal(itemTotal);

        return newItem;
    }

    @Override
    public ECLCurrencyTransactionItemInterface createItem(String description) {
        // The new item is not added; the caller must pass it to addItem for it to count.
        return new CurrencyTransactionItem(description);
    }

    @Override
    public void addItem(ECLCurrencyTransactionItemInterface CurrencyTransactionItemInterface) {
        items.add(CurrencyTransactionItemInterface);
    }

    @Override
    public void removeItem(ECLCurrencyTransactionItemInterface CurrencyTransactionItemInterface) {
        // Removal uses the item's field-by-field equals, so it drops the first equal item even if
        // it is a different instance.
        items.remove(CurrencyTransactionItemInterface);
    }

    @Override
    public void clearItems() {
        items.clear();
    }

    @Override
    public List<ECLCurrencyTransactionItemInterface> getCopyOfItems() {
        // The returned list is new, but it holds the same item objects, so editing an item still
        // changes this transaction.
        return new ArrayList<ECLCurrencyTransactionItemInterface>(items);
    }

    @Override
    public ECLMoney getGratuity() {
        return gratuity;
    }

    @Override
    public void setGratuity(ECLMoney gratuity) {
        // Like setDiscount, this is ignored for pre-auth, and there gratuitySet stays false.
        if (getType() != ECLTransactionType.PRE_AUTH) {
            gratuitySet = true;
            this.gratuity = gratuity;
        }
    }

    @Override
    public boolean isGratuityRequested() {
        return gratuityRequested;
    }

    @Override
    public void setGratuityRequested(boolean gratuityRequested) {
        this.gratuityRequested = gratuityRequested;
    }

    @Override
    public boolean isGratuityAmountSpecified() {
        // Depends only on a non-null gratuity amount, not on gratuityRequested or gratuitySet.
        return gratuity != null;
    }

    @Override
    public void setGratuityCustomAmountEntryAllowed(boolean gratuityCustomAmountEntryAllowed) {
        this.gratuityCustomAmountEntryAllowed = gratuityCustomAmountEntryAllowed;
    }

    @Override
    public boolean isGratuityCustomAmountEntryAllowed() {
        return gratuityCustomAmountEntryAllowed;
    }

    @Override
    public void setGratuityQuickValues(List<ECLGratuityQuickValue> quickValues) {
        // Copies the elements, so later changes to the caller's list do not affect this one; a
        // null argument throws after the old values are cleared.
        this.gratuityQuickValues.clear();
        this.gratuityQuickValues.addAll(quickValues);
    }

    @Override
    public List<ECLGratuityQuickValue> getGratuityQuickValues() {
        // Returns the internal list itself, so changes the caller makes alter this transaction's
        // quick values.
        return this.gratuityQuickValues;
    }

    @Override
    public String getMerchantTransactionReference() {
        return merchantTransactionReference;
    }

    @Override
    public void setMerchantTransactionReference(String merchantTransactionReference) {
        this.merchantTransactionReference = merchantTransactionReference;
    }

    private ECLMoney subtotal;
    private ECLMoney discount;
    private ECLMoney tax;
    private List<ECLCurrencyTransactionItemInterface> items;
    private boolean taxInclusive;
    private String note;
    private ECLMoney gratuity;
    /**
     * These flags track whether a value was supplied, separately from whether it is null.
     */
    private boolean taxSet;
    private boolean discountSet;
    private boolean gratuitySet;
    private boolean gratuityRequested = false;
    private boolean gratuityCustomAmountEntryAllowed = false;
    private List<ECLGratuityQuickValue> gratuityQuickValues = new ArrayList<ECLGratuityQuickValue>();
    private String merchantTransactionReference;
}
