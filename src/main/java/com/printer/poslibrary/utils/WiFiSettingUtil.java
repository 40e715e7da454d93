/*
 * Gives one shared instance that builds printer network-setting commands as byte arrays by
 * delegating to SettingsCmd. Each overload without an id passes 1 as the id.
 */
package com.printer.poslibrary.utils;

import android.net.wifi.ScanResult;

import com.rt.printerlibrary.cmd.SettingsCmd;
import com.printer.poslibrary.enumerate.WiFiModeEnum;

public class WiFiSettingUtil {
    private static final WiFiSettingUtil INSTANCE = new WiFiSettingUtil();

    public static WiFiSettingUtil getInstance(){
        return INSTANCE;
    }

    /**
     * Only returns command bytes; the caller must write them to the printer, since nothing is sent
     * here.
     */
    public byte[] setDHCP(boolean isEnableDHCP) {
        return setDHCP(isEnableDHCP, 1);
    }

    public byte[] setDHCP(boolean isEnableDHCP, int id) {
        return SettingsCmd.setDhcp(isEnableDHCP, id);
    }

    public byte[] setStaticIP(String ip, String mask, String gateway) {
        return setStaticIP(ip, mask, gateway, 1);
    }


    public byte[] setStaticIP(String ip, String mask, String gateway, int id) {
        return SettingsCmd.setStaticIp(ip, mask, gateway, id);
    }

    public byte[] setWiFiParam(ScanResult result, String pwd, WiFiModeEnum encryptType) {
        return SettingsCmd.setWifiParam(result, pwd, encryptType, 1);
    }

    public byte[] setWiFiParam(ScanResult result, String pwd, WiFiModeEnum encryptType, int id) {
        return SettingsCmd.setWifiParam(result, pwd, encryptType, id);
    }

}
