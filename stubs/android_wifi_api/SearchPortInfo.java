package android_wifi_api;

/**
 * Stand-in for the printer vendor's Wi-Fi/LAN search result (no registry serves it): one printer's
 * reply to a broadcast search.
 */
public class SearchPortInfo {

    private String allInfo;
    private String ipAddress;
    private String macAddress;
    private String prtName;

    public String GetAllinfo() { return allInfo; }

    public void SetAllinfo(String info) { allInfo = info; }

    public String GetIPAddress() { return ipAddress; }

    public void SetIPAddress(String ip) { ipAddress = ip; }

    public String GetMACAddress() { return macAddress; }

    public void SetMACAddress(String mac) { macAddress = mac; }

    public String GetPrtName() { return prtName; }

    public void SetPrtName(String name) { prtName = name; }

    private String subnetAddress;
    private String gatewayAddress;
    private String dnsAddress;
    private String rawTime;

    public void SetSUBNETWORKAddress(String mask) { subnetAddress = mask; }

    public void SetGATEWAYAddress(String gateway) { gatewayAddress = gateway; }

    public void SetDNSAddress(String dns) { dnsAddress = dns; }

    public void SetRAWTime(String time) { rawTime = time; }

}
