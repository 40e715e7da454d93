package POSAPI;

import android_wifi_api.SearchPortInfo;

/**
 * The port a printer is driven through (network, Wi-Fi or USB). Each port kind overrides the calls
 * it supports; the others answer ERR_PROCESSING, or 0 for the byte-count and search calls.
 */
public abstract class POSInterfaceAPI {

    public static final int POS_SUCCESS = 1000;
    public static final int ERR_PROCESSING = 1001;

    public int NetSearchPort(SearchPortInfo[] rPInfo, int nMaxCount) {
        return 0;
    }

    public int WIFISearchPort(SearchPortInfo[] infoList, int maxcnt) {
        return 0;
    }

    public int OpenDevice() {
        return ERR_PROCESSING;
    }

    public int OpenDevice(String dstName, int dstPort) {
        return ERR_PROCESSING;
    }

    public abstract int CloseDevice();

    /** Returns the number of bytes written. */
    public abstract int WriteBuffer(byte[] data, int start, int length, int timeout);

    /** Returns the number of bytes read. */
    public abstract int ReadBuffer(byte[] data, int start, int length, int timeout);

    public int SetIpAddress(String strSpecMacAddress, String strIPAddress) {
        return ERR_PROCESSING;
    }

    public int SetSubMask(String strSpecMacAddress, String strSubMask) {
        return ERR_PROCESSING;
    }

    public int SetGateWay(String strSpecMacAddress, String strIPAddress) {
        return ERR_PROCESSING;
    }

    public int SetDnsAddress(String strSpecMacAddress, String strIPAddress) {
        return ERR_PROCESSING;
    }

    public int SetRawTime(String strSpecMacAddress, int iTime) {
        return ERR_PROCESSING;
    }
}
