package com.fenterio.commerce;

import com.fenterio.terminal.roam.error.RuaWrapperError;

public class RuaWrapperErrorToCommerceError {
    //GEN
    public static ECLCommerceError convert(RuaWrapperError ruaWrapperError) { return null; } //GEN
}
