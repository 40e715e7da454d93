/*
 * Mutable content for a payment-method screen, holding an amount, a prompt and the list of
 * accepted method hints.
 */
package com.bellera.app.invokekozen.secondarydisplay.models;

import com.bellera.app.invokekozen.secondarydisplay.enums.PaymentMethodHint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Payment-method screen content.
 */
public class PaymentMethodScreen {
    private MoneyAmount amount;
    /**
     * Defaults to an immutable one-element list that holds ANY.
     */
    private List<PaymentMethodHint> methods = Collections.singletonList(PaymentMethodHint.ANY);
    private String prompt;

    public MoneyAmount getAmount() { return amount; }
    public void setAmount(MoneyAmount amount) { this.amount = amount; }
    public List<PaymentMethodHint> getMethods() { return methods; }
    /**
     * Stores a read-only copy of the given list; null restores the single-ANY default, but an
     * empty list is kept as empty.
     */
    public void setMethods(List<PaymentMethodHint> methods) {
        this.methods = methods != null
                ? Collections.unmodifiableList(new ArrayList<>(methods))
                : Collections.singletonList(PaymentMethodHint.ANY);
    }
    public String getPrompt() { return prompt; }
    public void setPrompt(String prompt) { this.prompt = prompt; }
}
