/*
 * Lists third-party configuration types keyed by raw strings, which can differ from the constant
 * names; NONE holds "none".
 */
package com.torsabex.quanticpos.helpers

enum class MPThirdPartyConfigurationType(val rawValue: String) {
    NONE("none"),
    SHOPIFY("shopify"),
    DOORDASHDRIVE("doordashDrive"),
    QUICKBOOK("qbo"),
    CHOWLY("chowly"),
    SEVEN_SHIFT("7Shifts"),
    CITYCHEERS("cityCheer"),
    DTIQ("dtiq"),
    COMO("como"),
    SKANDATA("skanData"),
}
