package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The problems found when a transaction, tender or search was checked before sending.
 */
public class ECLValidationErrors {

    private final List<ECCError> errors = new ArrayList<>();

    public int getCount() {
        return errors.size();
    }

    public boolean isEmpty() {
        return errors.isEmpty();
    }

    /** The first problem found, or null when there is none. */
    public ECCError getError() {
        return errors.isEmpty() ? null : errors.get(0);
    }

    public List<ECCError> getErrors() {
        return Collections.unmodifiableList(errors);
    }

    public void addError(ECLCommerceError.Codes code) {
        errors.add(new ECLCommerceError(code));
    }

    void addErrors(ECLValidationErrors other) {
        if (other != null) {
            errors.addAll(other.errors);
        }
    }
}
