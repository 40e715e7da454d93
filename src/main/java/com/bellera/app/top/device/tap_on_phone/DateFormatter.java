/*
 * Formats the current time as a 14-character "yyyyMMddHHmmss" string in the default locale, and
 * returns "NA" if formatting throws.
 */
package com.bellera.app.top.device.tap_on_phone;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    private final SimpleDateFormat simpleDateFormat;

    public static final String NOT_APPLICABLE = "NA";

    public DateFormatter() {

        // The pattern has no separators, so the output sorts the same way as the times it
        // represents.
        this.simpleDateFormat =
                new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
    }


    public String getCurrentDateAndTime() {
        try {
            final Date currentDate = new Date();
            return simpleDateFormat.format(currentDate);
        } catch (final Exception exception) {
            // Formatting failed; fall back to NOT_APPLICABLE
        }
        return NOT_APPLICABLE;
    }
}
