/*
 * Logs message and suffix joined as one debug entry under tag.
 */
package com.jalvonor.valorvp500sdk;

public final class StringPutter {

    public static void send(String message, String suffix, AppLogger log, String tag) {

        log.logDebug(tag, message + suffix);

    }

}
