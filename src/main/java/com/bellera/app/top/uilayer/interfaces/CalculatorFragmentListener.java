/*
 * Callbacks from a calculator screen for applying list or cash prices, discounts, adding,
 * cancelling and high amounts.
 */
package com.bellera.app.top.uilayer.interfaces;

public interface CalculatorFragmentListener {
    public void onApplyListPriceClick(String price, String discountPrice);

       public void onCanceled();

    public void onAddClicked();

    public void onCashDiscountClick(String discountPrice);

    public void onApplyCashPrice(String discountPercentage);

    public void onHighAmount(String ok);
}
