/*
 * Wraps Android system services, reflective calls to hidden framework methods, and shell commands
 * to read and change the device's Wi-Fi, mobile data and Ethernet state. Each instance keeps only
 * the Context passed in and looks up the needed service on every call. Most methods catch
 * exceptions, log them through Utils and return a fallback (false, -1, 0 or null) instead of
 * throwing. Ethernet state is read by parsing the output of "netcfg", and turnEthernetOnOrOff uses
 * that reading to decide whether to bring eth0 down or up.
 */
package com.bellera.app.top.device.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bellera.app.top.business.models.WifiModel;
import com.bellera.app.top.utility.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class NetworkHelper {

    private Context context;
    /**
     * Returned by getWIFISavedNetworkCount both when the configured-network list is null and when
     * reading it throws, so a zero does not tell "none saved" apart from "could not read".
     */
    public static final int NO_SAVED_NETWORKS = 0;

    public NetworkHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns false both when Wi-Fi is off and when the WifiManager is missing or the call throws.
     */
    public boolean getWifiStatus() {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                return wifiManager.isWifiEnabled();
            }
            return false;
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            return false;
        }
    }


    /**
     * Runs "netcfg" and scans every output line; each line mentioning eth0 overwrites the result,
     * so the last such line decides whether "UP" is found. An IOException gives false, and the
     * process is destroyed in every case.
     */
    public boolean isEthOn() {
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("netcfg");
            BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            boolean ethStatus = false;
            try {
                while ((line = br.readLine()) != null) {
                    if (line.contains("eth0")) {
                        ethStatus = line.contains("UP");
                    }
                }
            } finally {
                br.close();
            }
            Log.e("OLE", "isEthOn: " + ethStatus);
            return ethStatus;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (p != null) {
                p.destroy();
            }
        }
        return false;
    }

    /**
     * The flag is inverted before use: passing true disables Wi-Fi and passing false enables it.
     */
    public void turnOFFWIFI(boolean status) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(!status);

    }

    public boolean turnONCellularData(boolean status) {
        return setMobileDataState(status);
    }


    /**
     * Calls the TelephonyManager's getDataEnabled by reflection; a missing service, a missing
     * method or a failed invoke is logged and reported as false.
     */
    public boolean getMobileDataStatus() {
        try {
            TelephonyManager telephonyService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Turns a missing telephony service into an exception, so the catch logs it and the
            // method returns false.
            Objects.requireNonNull(telephonyService);
            Method getMobileDataEnabledMethod = telephonyService.getClass().getDeclaredMethod("getDataEnabled");

            if (null != getMobileDataEnabledMethod) {
                boolean mobileDataEnabled = (Boolean) getMobileDataEnabledMethod.invoke(telephonyService);
                return mobileDataEnabled;
            }
        } catch (Exception ex) {
            Utils.logPrint('E', "-MOBILE-DATA-GET-exp-" + ex.getMessage());
        }
        return false;
    }

    /**
     * Returns true once the reflective setDataEnabled call completes without throwing; it does not
     * read the state back, so true means the call went through, not that data is now on.
     */
    private boolean setMobileDataState(boolean mobileDataEnabled) {
        try {
            TelephonyManager telephonyService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Objects.requireNonNull(telephonyService);
            Method setMobileDataEnabledMethod = telephonyService.getClass().getDeclaredMethod("setDataEnabled", boolean.class);

            if (null != setMobileDataEnabledMethod) {
                setMobileDataEnabledMethod.invoke(telephonyService, mobileDataEnabled);
            }
            return true;
        } catch (Exception ex) {
            Utils.logPrint('E', "-MOBILE-DATA-SET-exp-" + ex.getMessage());
        }
        return false;
    }


    public boolean isNetworkEnabled() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        assert connectivityManager != null;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (connectivityManager != null && networkInfo != null);
    }

    /**
     * Reads the default data SIM through the hidden getDataDefaultSim method; -1 is kept when the
     * service is missing, or when the reflection or the int cast fails.
     */
    public int getPreferredCellularDataStatus() {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int pref = -1;
        try {
            Class<?> c = manager.getClass();
            Method m = c.getDeclaredMethod("getDataDefaultSim");
            m.setAccessible(true);
            Object oj = m.invoke(manager);
            pref = (int) oj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pref;
    }

    /**
     * Collects the current Wi-Fi connection details into a WifiModel. Any exception, such as one
     * caused by a missing WifiManager, is logged and null is returned, so callers must check for
     * null.
     */
    public WifiModel getWifiInformation() {
        try {
            WifiManager wifiManager;
            wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            String ssId = info.getSSID();
            int ipAddressInt = info.getIpAddress();
            String ipAddress = Utils.getFormattedIPAddress(ipAddressInt);
            String gatewayIP = Utils.getFormattedIPAddress(dhcpInfo.gateway);
            int rssi = info.getRssi();
            int signalLevel;
            // Maps the RSSI onto 101 buckets, giving a value from 0 to 100 that the model stores
            // beside the raw dBm reading.
            signalLevel = WifiManager.calculateSignalLevel(rssi, 101);
            int networkSpeed = info.getLinkSpeed();
            Utils.logPrint('E', "-wifi_info----ssid--" + ssId);
            Utils.logPrint('E', "-wifi_info----ipAddress--" + ipAddress);
            WifiModel wifiModel = new WifiModel();
            wifiModel.setSsID(ssId);
            wifiModel.setIpAddress(ipAddress);
            wifiModel.setIp(ipAddressInt);
            wifiModel.setGatewayIP(gatewayIP);
            wifiModel.setRssi(rssi);
            wifiModel.setSignalLevel(signalLevel);
            wifiModel.setNetworkSpeed(networkSpeed);
            // thresholds of the suffix are in dBm, so it is derived from the RSSI
            wifiModel.setSignalStrengthSuffix(getSignalStrengthSuffix(rssi));
            return wifiModel;
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        return null;
    }

    /**
     * Takes the first threshold the value meets, checking from strongest down. For example, -65
     * fails -50 but meets -70, giving "Good". The bounds are inclusive, so exactly -80 is "Fair",
     * and anything below -100 is "Very Weak".
     */
    private String getSignalStrengthSuffix(int level) {
        String signalStrengthSuffix="";
        if (level >= -50)
            signalStrengthSuffix = "Excellent";

        else if (level >= -70)
            signalStrengthSuffix = "Good";

        else if (level >= -80)
            signalStrengthSuffix = "Fair";

        else if (level >= -100)
            signalStrengthSuffix = "Weak";

        else
            signalStrengthSuffix = "Very Weak";

        return signalStrengthSuffix;

    }

    /**
     * Returns the number of saved Wi-Fi configurations, and falls back to NO_SAVED_NETWORKS when
     * the list is null or reading it throws.
     */
    public int getWIFISavedNetworkCount() {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            assert wifiManager != null;
            List<WifiConfiguration> networkList = wifiManager.getConfiguredNetworks();
            if (networkList != null) {
                return networkList.size();
            } else {
                return NO_SAVED_NETWORKS;
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        return NO_SAVED_NETWORKS;
    }


    /**
     * Reads the airplane-mode radio list from system settings and reports no telephony only when
     * that list is exactly "cell,wimax". A null setting throws inside the try and also yields
     * false.
     */
    public boolean isDeviceSupportTelephony() {
        try {
            String list = Settings.System.getString(context.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_RADIOS);
            return !list.equals("cell,wimax");
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        return false;
    }

    public boolean isDeviceSupportWifi() {
        try {
            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        return false;
    }

    public boolean isDeviceSupportEthernet() {
        try {
            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_ETHERNET);
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        return false;
    }

    /**
     * True only when the Ethernet feature is declared and the Utils model check does not match the
     * model reported by Utils.getModel.
     */
    public boolean checkForEthernetService() {
        if (isDeviceSupportEthernet()) {
            return !Utils.isWizorPOSQD2Model(Utils.getModel());
        }
        return false;
    }

    /**
     * Loads EthernetManager by class name, gets its instance through the static getInstance, and
     * calls setEthernetEnabled with the flag. If the class or the methods are absent, the
     * exception is only logged, so callers get no signal of failure.
     */
    public void turnOnEthernet(boolean flag) {
        try {
            Class<?> EthernetManager = Class.forName("android.net.ethernet.EthernetManager");
            Method getInstanceMethod = EthernetManager.getMethod("getInstance");
            Object ethernetManager = getInstanceMethod.invoke(EthernetManager);
            Method setEthernetEnableMethod = EthernetManager.getMethod("setEthernetEnabled", boolean.class);
            setEthernetEnableMethod.invoke(ethernetManager, flag);
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }


    public boolean isDeviceSupportBluetooth() {
        try {
            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        return false;
    }

    /**
     * Toggles eth0 based on the netcfg reading: if isEthOn reports it up, it is taken down,
     * otherwise it is brought up. The ifconfig process is started but not waited on, so the change
     * may not have taken effect when this returns.
     */
    public void turnEthernetOnOrOff() {
        try {
            if (isEthOn()) {
                Runtime.getRuntime().exec("ifconfig eth0 down");
            } else {
                Runtime.getRuntime().exec("ifconfig eth0 up");
            }
        } catch (IOException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Returns false when the interface list could not be read (null) as well as when no interface
     * is named eth0.
     */
    public boolean doesEthernetExist() {
        List<String> nicList = getListOfNetworkInterfaces();
        return nicList != null && nicList.contains("eth0");
    }

    /**
     * Returns null rather than an empty list when enumerating interfaces throws a SocketException,
     * so callers have to tell the two cases apart.
     */
    private List<String> getListOfNetworkInterfaces() {
        List<String> nicList = new ArrayList<>();


        Enumeration<NetworkInterface> networkInterfaces = null;
        try {
            networkInterfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            return null;
        }
       
        Iterator<NetworkInterface> interfaces = Collections.list(networkInterfaces).iterator();

        while (interfaces.hasNext()) {
            NetworkInterface networkInterface = interfaces.next();

            nicList.add(networkInterface.getName());
        }

        return nicList;
    }
}
