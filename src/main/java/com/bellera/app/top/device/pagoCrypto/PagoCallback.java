/*
 * Single-method callback that hands back a result or status as an untyped Object.
 */
package com.bellera.app.top.device.pagoCrypto;

public interface PagoCallback {
    public void status(Object object);
}
