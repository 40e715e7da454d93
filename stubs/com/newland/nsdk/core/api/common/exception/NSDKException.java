// Stand-in for the Newland terminal SDK (a device SDK, not rebuilt): called members only.
package com.newland.nsdk.core.api.common.exception;

public class NSDKException extends Exception {
    public NSDKException(String message) {
        super(message);
    }
}
