/*
 * Three deployment targets that an HppData can carry: DEV, UAT and PROD.
 */
package com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.interfaces;

public enum Environment {
    DEV,
    UAT,
    PROD
}
