package com.syvivia.mobile.android.mtusdk;

/** Stand-in for the card reader SDK's TransactionStatus parser (no registry serves the SDK): the value named by the event text, or null. */
public class TransactionStatusBuilder {
    public static TransactionStatus GetStatusCode(String text) {
        return Builders.named(TransactionStatus.class, text);
    }
}
