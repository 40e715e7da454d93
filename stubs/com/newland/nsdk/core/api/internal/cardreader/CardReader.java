// Stand-in for the Newland terminal SDK (a device SDK, not rebuilt): called members only.
package com.newland.nsdk.core.api.internal.cardreader;

/** The card reader module; the stand-in has no card slot. */
public class CardReader {
}
