package com.syvivia.mobile.android.mtlib;

/** Stand-in for the card reader SDK's reader identity (no registry serves the SDK). */
public class MTDeviceInformation {
    public String Name;
    public String Address;
}
