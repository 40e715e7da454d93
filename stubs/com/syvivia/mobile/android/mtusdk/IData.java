package com.syvivia.mobile.android.mtusdk;

/** Stand-in for the card reader SDK's event payload (no registry serves the SDK). */
public interface IData {
    String StringValue();

    byte[] ByteArray();
}
