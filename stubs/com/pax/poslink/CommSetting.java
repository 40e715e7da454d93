package com.pax.poslink;

/** Stand-in for the PAX POSLink SDK's link settings (no registry serves the SDK): kept, not used to connect. */
public class CommSetting {
    public String type;
    public String timeOut;
    public String serialPort;
    public String baudRate;
    public String destIP;
    public String destPort;
    public String macAddr;
    public boolean isEnableProxy;
}
