/*
 * String constants, each spelled exactly like its own constant name.
 */
package com.bellera.app.top.uilayer.custom_view.txn_options.utilis;

public class OptionsConstants {
    public static final String DEFAULT_OPTIONS = "DEFAULT_OPTIONS";
    public static final String TENDER_BASED_PRICING_OPTIONS = "TENDER_BASED_PRICING_OPTIONS";

    public static final String VIEW_TYPE = "VIEW_TYPE";

}
