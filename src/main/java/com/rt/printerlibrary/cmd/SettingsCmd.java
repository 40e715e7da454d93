/*
 * Builds raw byte commands that configure a printer's Wi-Fi join, static IP address and DHCP flag,
 * returning arrays for the caller to send. Each setting has a short form that starts with 0x1F and
 * an ASCII letter, and a label form that starts 1F 1B 1A. The int mode overloads pick between the
 * forms. For Wi-Fi, the scan result's capabilities string is parsed into type, WPA and cipher
 * codes, and those codes pick the builder. No method here holds state.
 */
package com.rt.printerlibrary.cmd;

import android.net.wifi.ScanResult;

import com.printer.poslibrary.enumerate.WiFiModeEnum;

public class SettingsCmd {
    /**
     * The WIFI_, WPA_ and ENCRYPT_ codes are written straight into command bytes, so their values
     * must stay as they are.
     */
    public static final int WIFI_TYPE_OPEN = 0;
    public static final int WIFI_TYPE_WPA = 1;
    public static final int WIFI_TYPE_WEP = 2;
    public static final int WPA_TYPE_OPEN = 0;
    public static final int WPA_TYPE_SHARE = 1;
    public static final int WPA_TYPE_WPA_PSK = 2;
    public static final int WPA_TYPE_WPA2_PSK = 3;
    public static final int ENCRYPT_TYPE_NONE = 0;
    public static final int ENCRYPT_TYPE_AES = 1;
    public static final int ENCRYPT_TYPE_TKIP = 2;

    /**
     * Returns null when the SSID is missing or empty, or when a builder throws. An open network
     * ignores the password; a WPA or WEP network with a null password throws inside the try, so
     * the result is null.
     */
    public static byte[] setWifiParam(ScanResult scanResult, String password, WiFiModeEnum wiFiModeEnum) {
        if (scanResult == null || scanResult.SSID == null || scanResult.SSID.isEmpty()) {
            return null;
        }
        // These two calls sit outside the try, so a null mode enum or null capabilities string
        // throws instead of returning null.
        byte mode = getModeCode(wiFiModeEnum);
        EncryptionInfo info = parseEncryption(scanResult.capabilities);
        try {
            if (info.wifiType == WIFI_TYPE_OPEN) {
                return buildOpenWifiCmd(scanResult.SSID, mode);
            } else if (WIFI_TYPE_WPA == info.wifiType) {
                return buildWifiCmdWithCipher(scanResult.SSID, password, mode, info.wpaType, info.encryptType);
            } else {
                return buildWifiCmd(scanResult.SSID, password, mode, info.wpaType);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The label form always uses the same builder, with no open/WPA/WEP branching and no exception
     * handling.
     */
    public static byte[] setWifiParamLabel(ScanResult scanResult, String password, WiFiModeEnum wiFiModeEnum) {
        if (scanResult == null || scanResult.SSID == null || scanResult.SSID.isEmpty()) {
            return null;
        }
        byte mode = getModeCode(wiFiModeEnum);
        EncryptionInfo info = parseEncryption(scanResult.capabilities);
        return buildWifiLabelCmd(scanResult.SSID, password, info.wifiType, info.wpaType, info.encryptType, mode);
    }

    /**
     * Mode 0 selects the short form; every other value uses the label form, as in setDhcp.
     */
    public static byte[] setWifiParam(ScanResult scanResult, String password, WiFiModeEnum wiFiModeEnum, int mode) {
        if (mode == 0) {
            return setWifiParam(scanResult, password, wiFiModeEnum);
        }
        return setWifiParamLabel(scanResult, password, wiFiModeEnum);
    }

    /**
     * Short form, 20 bytes: 1F 'i' and four IP bytes, then 1F '%' 0 and four mask bytes, then 1F
     * '%' 1 and four gateway bytes.
     */
    public static byte[] setStaticIp(String ip, String netmask, String gateway) {
        byte[] cmd = new byte[20];
        // Any address with fewer than four dot-separated parts gives an empty array; parts after
        // the fourth are ignored.
        String[] ipParts = ip.split("\\.");
        String[] maskParts = netmask.split("\\.");
        String[] gatewayParts = gateway.split("\\.");
        if (ipParts.length < 4 || maskParts.length < 4 || gatewayParts.length < 4) {
            return new byte[0];
        }
        cmd[0] = (byte) 0x1f;
        cmd[1] = (byte) 'i';
        cmd[2] = (byte) Short.parseShort(ipParts[0]);
        cmd[3] = (byte) Short.parseShort(ipParts[1]);
        cmd[4] = (byte) Short.parseShort(ipParts[2]);
        cmd[5] = (byte) Short.parseShort(ipParts[3]);
        cmd[6] = (byte) 0x1f;
        cmd[7] = (byte) '%';
        cmd[8] = (byte) 0;
        cmd[9] = (byte) Short.parseShort(maskParts[0]);
        cmd[10] = (byte) Short.parseShort(maskParts[1]);
        cmd[11] = (byte) Short.parseShort(maskParts[2]);
        cmd[12] = (byte) Short.parseShort(maskParts[3]);
        cmd[13] = (byte) 0x1f;
        cmd[14] = (byte) '%';
        cmd[15] = (byte) 1;
        cmd[16] = (byte) Short.parseShort(gatewayParts[0]);
        cmd[17] = (byte) Short.parseShort(gatewayParts[1]);
        cmd[18] = (byte) Short.parseShort(gatewayParts[2]);
        cmd[19] = (byte) Short.parseShort(gatewayParts[3]);
        return cmd;
    }

    public static byte[] setDhcp(boolean dhcp) {
        byte[] cmd = new byte[4];
        cmd[0] = (byte) 0x1f;
        cmd[1] = (byte) 'b';
        cmd[2] = (byte) 'D';
        if (dhcp) {
            cmd[3] = (byte) 1;
        } else {
            cmd[3] = (byte) 0;
        }
        return cmd;
    }

    /**
     * Mode 2 and mode 1 build the same bytes; any other mode, 0 included, gives the short form.
     */
    public static byte[] setStaticIp(String ip, String netmask, String gateway, int mode) {
        if (mode == 2) {
            return buildStaticIpTypeTwo(ip, netmask, gateway);
        }
        if (mode == 1) {
            return buildStaticIpTypeOne(ip, netmask, gateway);
        }
        return setStaticIp(ip, netmask, gateway);
    }

    /**
     * Mode 0 selects the short 4-byte form; every other value gives the 7-byte label form.
     */
    public static byte[] setDhcp(boolean dhcp, int mode) {
        if (mode == 0) {
            return setDhcp(dhcp);
        }
        return setDhcpLabel(dhcp);
    }

    public static byte[] setDhcpLabel(boolean dhcp) {
        byte[] cmd = new byte[7];
        cmd[0] = (byte) 0x1f;
        cmd[1] = (byte) 0x1b;
        cmd[2] = (byte) 0x1a;
        // Bytes 3 and 4 are shared with the static-IP label command apart from byte 4 (2 here, 3
        // there), and byte 5 counts the bytes after it, here the single flag byte.
        cmd[3] = (byte) 6;
        cmd[4] = (byte) 2;
        cmd[5] = (byte) 1;
        if (dhcp) {
            cmd[6] = (byte) 1;
        } else {
            cmd[6] = (byte) 0;
        }
        return cmd;
    }

    /**
     * Layout is 1F 'w', the SSID length, the SSID, three zero bytes, then the mode byte. For SSID
     * "ab" and a non-AP mode that gives 1F 77 02 61 62 00 00 00 00, which is the SSID length plus
     * 7.
     */
    private static byte[] buildOpenWifiCmd(String ssid, byte mode) {
        int length = ssid.length() + 3 + 3;
        length++;
        byte[] cmd = new byte[length];
        int loop = 0;
        cmd[0] = (byte) 0x1f;
        cmd[1] = (byte) 'w';
        // The length byte and the copied bytes count chars; each char keeps only its low 8 bits.
        cmd[2] = (byte) ssid.length();
        while (loop < ssid.length()) {
            cmd[3 + loop] = (byte) ssid.charAt(loop);
            loop++;
        }
        cmd[(3 + loop) + 0] = (byte) 0;
        cmd[(3 + loop) + 1] = (byte) 0;
        cmd[(3 + loop) + 2] = (byte) 0;
        if (mode == (byte) 0) {
            cmd[(3 + loop) + 3] = (byte) 0;
        } else {
            cmd[(3 + loop) + 3] = (byte) 1;
        }
        return cmd;
    }

    /**
     * Used for WEP. After the SSID come two bytes, 0 1 when wpaType is 0 (open key) and 1 0
     * otherwise, then the password length, the password and the mode byte. The total is SSID
     * length + password length + 7.
     */
    private static byte[] buildWifiCmd(String ssid, String password, byte mode, byte wpaType) {
        int length = ssid.length() + 3 + 3;
        length += password.length();
        length++;
        byte[] cmd = new byte[length];
        int loop = 0;
        cmd[0] = (byte) 0x1f;
        cmd[1] = (byte) 'w';
        cmd[2] = (byte) ssid.length();
        while (loop < ssid.length()) {
            cmd[3 + loop] = (byte) ssid.charAt(loop);
            loop++;
        }
        int offset = 3 + loop;
        int offset2;
        if (wpaType == (byte) 0) {
            cmd[offset + 0] = (byte) 0;
            offset2 = offset + 1;
            cmd[offset2] = (byte) 1;
        } else {
            cmd[offset + 0] = (byte) 1;
            offset2 = offset + 1;
            cmd[offset2] = (byte) 0;
        }
        offset = offset2 + 1;
        cmd[offset] = (byte) password.length();
        offset++;
        loop = 0;
        while (loop < password.length()) {
            cmd[offset] = (byte) password.charAt(loop);
            offset++;
            loop++;
        }
        if (mode == (byte) 0) {
            cmd[offset + 0] = (byte) 0;
        } else {
            cmd[offset + 0] = (byte) 1;
        }
        return cmd;
    }

    /**
     * Used for WPA. After the SSID come wpaType, encryptType, the password length, the password
     * and the mode byte, which matches the size from the length sum.
     */
    private static byte[] buildWifiCmdWithCipher(String ssid, String password, byte mode, byte wpaType, byte encryptType) {
        int length = ssid.length() + 3 + 3;
        length += password.length();
        length++;
        byte[] cmd = new byte[length];
        int loop = 0;
        cmd[0] = (byte) 0x1f;
        cmd[1] = (byte) 'w';
        cmd[2] = (byte) ssid.length();
        while (loop < ssid.length()) {
            cmd[3 + loop] = (byte) ssid.charAt(loop);
            loop++;
        }
        // offset and offset2 leapfrog: each write goes to one of them while the other moves one
        // past it. After the loop, offset2 points at the last slot.
        int offset = 3 + loop;
        int offset2 = offset + 1;
        cmd[offset] = wpaType;
        offset = offset2 + 1;
        cmd[offset2] = encryptType;
        offset2 = offset + 1;
        cmd[offset] = (byte) password.length();
        loop = 0;
        while (loop < password.length()) {
            offset = offset2 + 1;
            cmd[offset2] = (byte) password.charAt(loop);
            offset2 = offset;
            loop++;
        }
        if (mode == (byte) 0) {
            cmd[offset2 + 0] = (byte) 0;
        } else {
            cmd[offset2 + 0] = (byte) 1;
        }
        return cmd;
    }

    /**
     * Label layout: 1F 1B 1A 09 00, a length byte, the SSID length, the password length, mode,
     * wpaType and encryptType, followed by the SSID and the password bytes.
     */
    private static byte[] buildWifiLabelCmd(String ssid, String password, byte wifiType, byte wpaType, byte encryptType, int mode) {
        // length is the count of bytes after index 5: five header bytes plus both strings. For
        // SSID "ab" and password "1234" that is 11, in a 17-byte array.
        int length = (((ssid.length() + 1) + 1) + 3) + password.length();
        byte[] cmd = new byte[(length + 6)];
        int loop = 0;
        cmd[0] = (byte) 0x1f;
        cmd[1] = (byte) 0x1b;
        cmd[2] = (byte) 0x1a;
        cmd[3] = (byte) 9;
        cmd[4] = (byte) 0;
        // Cast to a byte, so a total above 255 wraps.
        cmd[5] = (byte) length;
        cmd[6] = (byte) ssid.length();
        cmd[7] = (byte) password.length();
        cmd[8] = (byte) mode;
        cmd[9] = wpaType;
        cmd[10] = encryptType;
        int offset = 6 + 5;
        while (loop < ssid.length()) {
            cmd[offset] = (byte) ssid.charAt(loop);
            loop++;
            offset++;
        }
        loop = 0;
        while (loop < password.length()) {
            cmd[offset] = (byte) password.charAt(loop);
            loop++;
            offset++;
        }
        return cmd;
    }

    /**
     * AP maps to 1 and every other value to 0. Switching on a null enum throws
     * NullPointerException.
     */
    private static byte getModeCode(WiFiModeEnum wiFiModeEnum) {
        switch (wiFiModeEnum) {
            case AP:
                return (byte) 1;
            default:
                return (byte) 0;
        }
    }

    /**
     * Matching uses substrings of the scan capabilities string. For example,
     * "[WPA2-PSK-CCMP][ESS]" gives wifiType 1, wpaType 3 and encryptType 1 (AES).
     */
    private static EncryptionInfo parseEncryption(String capabilities) {
        EncryptionInfo info = new EncryptionInfo();
        // WPA2-PSK is tested first, so a string that lists both WPA-PSK and WPA2-PSK counts as
        // WPA2.
        if (capabilities.contains("WPA2-PSK")) {
            info.wifiType = (byte) WIFI_TYPE_WPA;
            info.wpaType = (byte) WPA_TYPE_WPA2_PSK;
            // TKIP anywhere in the string wins; otherwise AES is assumed, even when no cipher is
            // named.
            if (capabilities.contains("TKIP")) {
                info.encryptType = (byte) ENCRYPT_TYPE_TKIP;
            } else {
                info.encryptType = (byte) ENCRYPT_TYPE_AES;
            }
        } else if (capabilities.contains("WPA-PSK")) {
            info.wifiType = (byte) WIFI_TYPE_WPA;
            info.wpaType = (byte) WPA_TYPE_WPA_PSK;
            if (capabilities.contains("TKIP")) {
                info.encryptType = (byte) ENCRYPT_TYPE_TKIP;
            } else {
                info.encryptType = (byte) ENCRYPT_TYPE_AES;
            }
        } else if (capabilities.contains("WEP")) {
            // WEP leaves encryptType at 0, and "SHARE" picks shared-key over open-key.
            info.wifiType = (byte) WIFI_TYPE_WEP;
            info.wpaType = capabilities.contains("SHARE") ? (byte) WPA_TYPE_SHARE : (byte) WPA_TYPE_OPEN;
        }
        return info;
    }

    /**
     * Carries the three codes from parseEncryption to the builders. When no known scheme matches,
     * all three keep their zero defaults, which setWifiParam treats as an open network.
     */
    private static class EncryptionInfo {
        byte encryptType;
        byte wifiType;
        byte wpaType;

        EncryptionInfo() {
            encryptType = WIFI_TYPE_OPEN;
            wifiType = WIFI_TYPE_OPEN;
            wpaType = WIFI_TYPE_OPEN;

        }
    }

    /**
     * Label form, 20 bytes: 1F 1B 1A 06 03, then 14, the count of bytes after index 5, then IP,
     * mask and gateway octets, each kept to its low 8 bits.
     */
    private static byte[] buildStaticIpTypeOne(String ip, String netmask, String gateway) {
        byte[] cmd = new byte[20];
        String[] ipParts = ip.split("\\.");
        String[] maskParts = netmask.split("\\.");
        String[] gatewayParts = gateway.split("\\.");
        if (ipParts.length < 4 || maskParts.length < 4 || gatewayParts.length < 4) {
            return new byte[0];
        }
        cmd[0] = (byte) 0x1f;
        cmd[1] = (byte) 0x1b;
        cmd[2] = (byte) 0x1a;
        cmd[3] = (byte) 6;
        cmd[4] = (byte) 3;
        cmd[5] = (byte) 14;
        cmd[6] = (byte) Short.parseShort(ipParts[0]);
        cmd[7] = (byte) Short.parseShort(ipParts[1]);
        cmd[8] = (byte) Short.parseShort(ipParts[2]);
        cmd[9] = (byte) Short.parseShort(ipParts[3]);
        cmd[10] = (byte) Short.parseShort(maskParts[0]);
        cmd[11] = (byte) Short.parseShort(maskParts[1]);
        cmd[12] = (byte) Short.parseShort(maskParts[2]);
        cmd[13] = (byte) Short.parseShort(maskParts[3]);
        cmd[14] = (byte) Short.parseShort(gatewayParts[0]);
        cmd[15] = (byte) Short.parseShort(gatewayParts[1]);
        cmd[16] = (byte) Short.parseShort(gatewayParts[2]);
        cmd[17] = (byte) Short.parseShort(gatewayParts[3]);
        // Fixed two-byte trailer that the count in byte 5 includes.
        cmd[18] = (byte) -116;
        cmd[19] = (byte) '#';
        return cmd;
    }

    /**
     * Produces the same bytes as buildStaticIpTypeOne.
     */
    private static byte[] buildStaticIpTypeTwo(String ip, String netmask, String gateway) {
        byte[] cmd = new byte[20];
        String[] ipParts = ip.split("\\.");
        String[] maskParts = netmask.split("\\.");
        String[] gatewayParts = gateway.split("\\.");
        if (ipParts.length < 4 || maskParts.length < 4 || gatewayParts.length < 4) {
            return new byte[0];
        }
        cmd[0] = (byte) 0x1f;
        cmd[1] = (byte) 0x1b;
        cmd[2] = (byte) 0x1a;
        cmd[3] = (byte) 6;
        cmd[4] = (byte) 3;
        cmd[5] = (byte) 14;
        cmd[6] = (byte) Short.parseShort(ipParts[0]);
        cmd[7] = (byte) Short.parseShort(ipParts[1]);
        cmd[8] = (byte) Short.parseShort(ipParts[2]);
        cmd[9] = (byte) Short.parseShort(ipParts[3]);
        cmd[10] = (byte) Short.parseShort(maskParts[0]);
        cmd[11] = (byte) Short.parseShort(maskParts[1]);
        cmd[12] = (byte) Short.parseShort(maskParts[2]);
        cmd[13] = (byte) Short.parseShort(maskParts[3]);
        cmd[14] = (byte) Short.parseShort(gatewayParts[0]);
        cmd[15] = (byte) Short.parseShort(gatewayParts[1]);
        cmd[16] = (byte) Short.parseShort(gatewayParts[2]);
        cmd[17] = (byte) Short.parseShort(gatewayParts[3]);
        cmd[18] = (byte) -116;
        cmd[19] = (byte) '#';
        return cmd;
    }
}
