/*
 * Card tender that reports the CARD type and leaves validation to CardTender2, passing the
 * transaction type through unchanged; its other card-specific queries answer with fixed values
 * instead of looking at any card.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLTriState;

import java.util.List;

class CardTender extends CardTender2 implements ECLCardTenderInterface {

    CardTender(ECLDimension dimension) {
        super(dimension);
    }
    @Override
    public ECLTenderType getType() {
        return ECLTenderType.CARD;
    }

    @Override
    public ECLValidationErrors validate(ECLTransactionType electronicCommerceIndicator) {
        // Adds no checks of its own, so the rules for a card tender are exactly those of
        // CardTender2.
        return super.validate(electronicCommerceIndicator);
    }

    @Override
    public boolean isCardDataRequired() {
        // Callers are told that no card data has to be collected for this tender.
        return false;
    }

    @Override
    public void setCardPresent(ECLTriState aCardPresent) {

    }

    public List<String> getSupportedVerificationMethods() {
        return null;
    }

    public void resetCardData() {

    }

    @Override
    public void setTokenExpirationDate(String anExpirationDate) {

    }

    public boolean isOnlineOnly() {
        return false;
    }

    public ECLEmvApplication getEmvApplication() {
        return null;
    }
}
