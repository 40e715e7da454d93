/*
 * Carries a set of integer timer and timeout settings through plain getters and setters with no
 * logic between them. Each value is whatever the caller stores, and no unit is fixed here.
 */
package com.bellera.app.top.business.models;

public class ScreenTimerBuffer {
    /**
     * All of these are private ints without initializers, so each reads as 0 until its setter
     * runs, and no range check rejects negative values.
     */
    private int screenTimeOut,settlementTimeout,screenPopOut,cardScreenTimer,fwDownloadTimeWifi,fwConfigTimeWifi,sleepTime,wifiAutoConfigTimer;
    /**
     * The explicit 0 equals the default, so appDownloadTime behaves like the other fields.
     */
    private int appDownloadTime=0;

    /**
     * Creates an instance with every timer at 0, and callers set each one afterwards.
     */
    public ScreenTimerBuffer(){}

    public int getCardScreenTimer() {
        return cardScreenTimer;
    }

    public void setCardScreenTimer(int cardScreenTimer) {
        this.cardScreenTimer = cardScreenTimer;
    }

    public int getSettlementTimeout() {
        return settlementTimeout;
    }

    public void setSettlementTimeout(int settlementTimeout) {
        this.settlementTimeout = settlementTimeout;
    }

    public int getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    public int getScreenTimeOut() {
        return screenTimeOut;
    }

    public void setScreenTimeOut(int screenTimeOut) {
        this.screenTimeOut = screenTimeOut;
    }

    public int getScreenPopOut() {
        return screenPopOut;
    }

    public void setScreenPopOut(int screenPopOut) {
        this.screenPopOut = screenPopOut;
    }

    public int getAppDownloadTime() {
        return appDownloadTime;
    }

    public void setAppDownloadTime(int appDownloadTime) {
        this.appDownloadTime = appDownloadTime;
    }

    public int getFwDownloadTimeWifi() {
        return fwDownloadTimeWifi;
    }

    public void setFwDownloadTimeWifi(int fwDownloadTimeWifi) {
        this.fwDownloadTimeWifi = fwDownloadTimeWifi;
    }
    public int getFwConfigTimeWifi() {
        return fwConfigTimeWifi;
    }

    public void setFwConfigTimeWifi(int fwConfigTimeWifi) {
        this.fwConfigTimeWifi = fwConfigTimeWifi;
    }
    public int getWifiAutoConfigTimer() {
        return wifiAutoConfigTimer;
    }

    public void setWifiAutoConfigTimer(int wifiAutoConfigTimer) {
        this.wifiAutoConfigTimer = wifiAutoConfigTimer;
    }





}
