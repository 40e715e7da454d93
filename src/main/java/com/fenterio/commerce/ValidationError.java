package com.fenterio.commerce;

/**
 * A request could not be built because something the account or transaction needs is missing or
 * wrong.
 */
abstract class ValidationError extends Exception {
    ValidationError(String message) {
        super(message);
    }
}
