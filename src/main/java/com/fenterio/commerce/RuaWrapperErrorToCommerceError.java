package com.fenterio.commerce;

import com.fenterio.terminal.roam.error.RuaWrapperError;

public class RuaWrapperErrorToCommerceError {

    public static ECLCommerceError convert(RuaWrapperError ruaWrapperError) { return null; }
}
