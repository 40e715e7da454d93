package com.bellera.app.top.device.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

/**
 * SIM and mobile data facts for the network screens, per SIM slot (1 and 2). A value the app may
 * not read (no permission, no SIM in the slot) comes back as "" or 0.
 */
public class TelephonyManagerPlus {

    private final Context context;
    private final TelephonyManager telephonyManager;

    public TelephonyManagerPlus(Context context) {
        this.context = context;
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public int getSimState() {
        return telephonyManager != null ? telephonyManager.getSimState() : TelephonyManager.SIM_STATE_UNKNOWN;
    }

    public String getNetworkOperatorName() {
        return telephonyManager != null ? telephonyManager.getNetworkOperatorName() : "";
    }

    public String getSimOperatorName() {
        return telephonyManager != null ? telephonyManager.getSimOperatorName() : "";
    }

    public int getDataActivity() {
        return telephonyManager != null ? telephonyManager.getDataActivity() : TelephonyManager.DATA_ACTIVITY_NONE;
    }

    public int getDataState() {
        return telephonyManager != null ? telephonyManager.getDataState() : TelephonyManager.DATA_DISCONNECTED;
    }

    public String getSimOperatorName1() {
        SubscriptionInfo info = slot(0);
        return info != null ? String.valueOf(info.getCarrierName()) : "";
    }

    public String getSimOperatorName2() {
        SubscriptionInfo info = slot(1);
        return info != null ? String.valueOf(info.getCarrierName()) : "";
    }

    public String getSimSerialNumber1() {
        SubscriptionInfo info = slot(0);
        return info != null ? info.getIccId() : "";
    }

    public String getSimSerialNumber2() {
        SubscriptionInfo info = slot(1);
        return info != null ? info.getIccId() : "";
    }

    public String getSimOperatorCode1() {
        SubscriptionInfo info = slot(0);
        return info != null ? info.getMccString() + info.getMncString() : "";
    }

    public String getSimOperatorCode2() {
        SubscriptionInfo info = slot(1);
        return info != null ? info.getMccString() + info.getMncString() : "";
    }

    public int getMcc1() {
        SubscriptionInfo info = slot(0);
        return info != null ? info.getMcc() : 0;
    }

    public int getMcc2() {
        SubscriptionInfo info = slot(1);
        return info != null ? info.getMcc() : 0;
    }

    public int getMnc1() {
        SubscriptionInfo info = slot(0);
        return info != null ? info.getMnc() : 0;
    }

    public int getMnc2() {
        SubscriptionInfo info = slot(1);
        return info != null ? info.getMnc() : 0;
    }

    @SuppressLint("HardwareIds")
    public String getAndroidID() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public String getDeviceIMEI(int slotIndex) {
        try {
            return telephonyManager != null ? telephonyManager.getImei(slotIndex) : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    @SuppressLint("MissingPermission")
    private SubscriptionInfo slot(int index) {
        try {
            SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            return subscriptionManager != null ? subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(index) : null;
        } catch (SecurityException e) {
            return null;
        }
    }
}
