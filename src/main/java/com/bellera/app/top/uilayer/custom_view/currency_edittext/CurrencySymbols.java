/*
 * Holds currency symbol strings as public static fields named by region; the fields are not final,
 * so any code can reassign one and every later reader sees the new value.
 */
package com.bellera.app.top.uilayer.custom_view.currency_edittext;

import com.bellera.app.top.utility.Constants;

public class CurrencySymbols {

    public static String NONE = "";
    public static String USA = Constants.DOLLAR_SIGN;
    public static String UK = "£";
    public static String INDIA = "₹";
    public static String PHILIPPINES = "₱";
    public static String PAKISTAN = "₨";
    public static String MALAYSIA = "RM";
    public static String SRILANKA = "Rs";
    public static String INDONESIA = "Rp";

}
