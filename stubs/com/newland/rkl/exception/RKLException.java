// Stand-in for the Newland terminal SDK (a device SDK, not rebuilt): called members only.
package com.newland.rkl.exception;

public class RKLException extends Exception {
    public RKLException(String message) {
        super(message);
    }
}
