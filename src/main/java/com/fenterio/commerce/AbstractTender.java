/*
 * Stores cardholder address-verification values for a tender and answers card-capability
 * questions, with validation handed to a pluggable validator. setAVSField trims each value and
 * keeps only non-blank ones, one field per ECLAVSField constant; getAvsField reads them back and
 * hasAvsData tests for a non-empty value. validate asks the validator injected through
 * setValidator, or yields an empty error set when none was injected. The card-capability queries
 * all answer false here, so a subclass reports true only by overriding them.
 */
package com.fenterio.commerce;

abstract class AbstractTender implements ECLTenderInterface, ECLTenderRequirementsInterface {

    private TenderValidator validator;

    private String firstName;

    private String lastName;

    private String address;

    private String city;

    private String state;

    private String zip;

    private String country;

    private String email;

    @Override
    public boolean isCard() {
        // Only the CARD tender type counts as a card; every other value of getType() falls to the
        // default and answers false.
        switch (getType()) {
            case CARD:
                return true;

            default:
                return false;
        }
    }

    void setValidator(TenderValidator validator) {
        this.validator = validator;
    }

    @Override
    public ECLValidationErrors validate(ECLTransactionType type) {
        // With no validator injected, an empty ECLValidationErrors is returned; the transaction
        // type argument is used by neither path.
        if (validator != null) {
            return validator.validateTender(this);
        }

        return new ECLValidationErrors();
    }

    @Override
    public void setAVSField(ECLAVSField field, String value) {

        // Null input is ignored rather than clearing the field, so a previously stored value
        // survives.
        if (value == null) {
            return;
        }

        value = value.trim();
        // A blank value such as "   " is dropped after trimming and leaves the field unchanged,
        // while " Main St " is stored as "Main St".
        if (value.length() == 0) {
            return;
        }

        switch (field) {
            case CARDHOLDER_ADDRESS:
                address = value;
                break;

            case CARDHOLDER_CITY:
                city = value;
                break;

            case CARDHOLDER_COUNTRY:
                country = value;
                break;

            case CARDHOLDER_EMAIL:
                email = value;
                break;

            case CARDHOLDER_FIRST_NAME:
                firstName = value;
                break;

            case CARDHOLDER_LAST_NAME:
                lastName = value;
                break;

            case CARDHOLDER_STATE:
                state = value;
                break;

            case CARDHOLDER_ZIP:
                zip = value;
                break;
        }
    }

    public String getAvsField(ECLAVSField field) {
        switch (field) {
            case CARDHOLDER_ADDRESS:
                return address;

            case CARDHOLDER_CITY:
                return city;

            case CARDHOLDER_COUNTRY:
                return country;

            case CARDHOLDER_EMAIL:
                return email;

            case CARDHOLDER_FIRST_NAME:
                return firstName;

            case CARDHOLDER_LAST_NAME:
                return lastName;

            case CARDHOLDER_STATE:
                return state;

            case CARDHOLDER_ZIP:
                return zip;
        }

        // Reached only for an ECLAVSField constant the switch does not list.
        return null;
    }

    @Override
    public boolean hasAvsData(ECLAVSField field) {
        final String value = getAvsField(field);
        // setAVSField stores only trimmed non-empty values, so this is true exactly when some
        // value was stored for the field.
        return value != null && !value.isEmpty();
    }

    @Override
    public boolean hasEmvData() {
        return false;
    }

    @Override
    public boolean hasMagStripeData() {
        return false;
    }

    @Override
    public boolean isCreditCard() {
        return false;
    }

    @Override
    public boolean isDebitCard() {
        return false;
    }

    @Override
    public boolean isManualCardEntry() {
        return false;
    }

    @Override
    public boolean isTokenizedCard() {
        return false;
    }

    @Override
    public boolean requiresSpecifyingCardPresence() {
        return false;
    }
}
