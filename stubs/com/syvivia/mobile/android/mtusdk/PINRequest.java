package com.syvivia.mobile.android.mtusdk;

/** Stand-in for the card reader SDK's PIN prompt (no registry serves the SDK). */
public class PINRequest {
    public byte pinMode;
    public byte format;
}
