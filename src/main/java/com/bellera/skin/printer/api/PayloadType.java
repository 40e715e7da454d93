/*
 * Format hint that a request carries for its payload; AUTO is the default.
 */
package com.bellera.skin.printer.api;

public enum PayloadType {
    XML,
    JSON,
    AUTO
}
