/*
 * Lists flavours as constants whose raw value spells the constant's own name, case included, so
 * rawValue and name always agree.
 */
package com.torsabex.quanticpos.helpers

enum class MPFlavour(val rawValue: String) {
    Vivid("Vivid"),
    POS("POS"),
    HomeTown("HomeTown"),
    EzPay("EzPay"),
    VitaPay("VitaPay"),
    VLore("VLore"),
    Waves("Waves"),
    Torch("Torch"),
    Sweep("Sweep"),
    Phase3("Phase3"),
    Proto("Proto"),
    TThai("TThai"),
    FFB("FFB"),
    Forthright("Forthright"),
    PayMint("PayMint"),
    FloPOS("FloPOS"),
    /**
     * The only name starting in lowercase; its raw value keeps that lowercase start.
     */
    lyfePAY("lyfePAY"),
    CantinaPOS("CantinaPOS"),
    AMPPOS("AMPPOS"),
    PROMARKPOS("PROMARKPOS"),
    ExPayPOS("ExPayPOS"),
    LiquorBeePOS("LiquorBeePOS"),
    EMSPOS("EMSPOS"),
    EPAYPOS("EPAYPOS"),
    JustkbPOS("JustkbPOS"),
    NextEraPOS("NextEraPOS"),
    PaidPOS("PaidPOS"),
    POSLauncher("POSLauncher")
}
