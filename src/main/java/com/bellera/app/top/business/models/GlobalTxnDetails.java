/*
 * Gathers settings used across transactions in one mutable object: parameter objects, gift host
 * values, header and tag lines, custom label and value pairs, device identity, spin-mode values,
 * tones and a context reference. Each field has one plain getter and setter with no checks or
 * links between fields, so callers decide the order in which values are filled and must allow for
 * any still unset. Apart from language defaults, the only starting value is the DeviceInfo the
 * constructor creates.
 */
package com.bellera.app.top.business.models;

import android.content.Context;

import com.bellera.app.top.business.models.parameters.HostConfig;
import com.bellera.app.top.business.models.parameters.Receipt;
import com.bellera.app.top.business.models.parameters.ScreenTimer;
import com.bellera.app.top.business.models.parameters.Tip;
import com.bellera.app.top.business.models.parameters.ValueAdd;

import java.lang.ref.WeakReference;

public class GlobalTxnDetails {
    /**
     * Object fields such as this one start null and stay null until their setter runs, so readers
     * should check before dereferencing; only deviceInfo is created in the constructor.
     */
    private HostConfig hostConfig;
    private boolean isSuccessLogEnabled;
    /**
     * The field name starts with an upper-case letter while its accessors are getSaveMsgLabel and
     * setSaveMsgLabel; the setter assigns without this because the parameter name differs in case.
     */
    private String SaveMsgLabel;
    private String printSaveMsg;
    private String giftHostClientKey;
    private String header1;
    private String header2;
    private String header3;
    private String header4;
    /**
     * These fields and the tag, spin and device identity ones below have package access, so other
     * classes in this package can read and set them directly, skipping the accessors.
     */
    boolean pinPadEnabled;
    boolean pinPadMode;
    /**
     * Labels and values pair by number, so tagLabel1 goes with tagValue1 and so on; each is stored
     * separately, so setting a label alone leaves its value null.
     */
    String tagLabel1;
    String tagValue1;
    String tagLabel2;
    String tagValue2;
    String tagLabel3;
    String tagValue3;
    private ScreenTimer screenTimer;
    private ValueAdd valueAdd;
    /**
     * cust1 to cust3 follow the same numbered label and value pairing, and nothing checks that
     * both halves are set.
     */
    private String cust1;
    private String cust1Value;
    private String cust2;
    private String cust2Value;
    private String cust3;
    private String cust3Value;
    /**
     * Boolean fields default to false until set, so isDukptKeyStatus reads false on a new object.
     */
    private boolean dukptKeyStatus;
    private String wizarDebitSlot;
    private Receipt receipt;
    private Tip tip;
    private DeviceInfo deviceInfo;
    /**
     * Held through a WeakReference, so the Context can be garbage collected while this object
     * lives; callers must check both the reference and its get() result for null.
     */
    private WeakReference<Context> mContext;
    private String giftHostId;
    private String giftHostTid;
    private String giftHostMid;
    private String giftHostUserName;
    private String giftHostPwd;
    private String giftHostLocation;
    /**
     * Stored separately from valueAdd, so setting one never changes the other even though both
     * hold the same type.
     */
    private ValueAdd valueAdd_global;
    /**
     * Set explicitly to false, the same as the Java default, so a new object starts outside spin
     * mode.
     */
    boolean spinMode = false;
    String spinType;

    /**
     * These four identity strings start null explicitly, and their setters store whatever is
     * passed without checks.
     */
    String deviceModel = null;
    String TPNNumber = null;
    String hardwareSerialNumber = null;
    String appBuildNumber = null;

    String spinIp;
    String spinRefId;
    String spinNetworkType;
    String spinRegId;

    private boolean keyboardTone;
    private boolean transactionTone;

    private String deviceNetworkMode;
    private boolean treatDebitAsCash;


    /**
     * Creating DeviceInfo here means getDeviceInfo returns a non-null object on a fresh instance;
     * only setDeviceInfo(null) can make it null again.
     */
    public GlobalTxnDetails() {
        this.deviceInfo = new DeviceInfo();
    }

    public HostConfig getHostConfig() {
        return hostConfig;
    }

    public void setHostConfig(HostConfig hostConfig) {
        this.hostConfig = hostConfig;
    }

    public boolean isSuccessLogEnabled() {
        return isSuccessLogEnabled;
    }

    public void setSuccessLogEnabled(boolean successLogEnabled) {
        isSuccessLogEnabled = successLogEnabled;
    }

    public String getGiftHostClientKey() {
        return giftHostClientKey;
    }

    public void setGiftHostClientKey(String giftHostClientKey) {
        this.giftHostClientKey = giftHostClientKey;
    }

    public String getPrintSaveMsg() {
        return printSaveMsg;
    }

    public void setPrintSaveMsg(String printSaveMsg) {
        this.printSaveMsg = printSaveMsg;
    }

    public String getSaveMsgLabel() {
        return SaveMsgLabel;
    }

    public void setSaveMsgLabel(String saveMsgLabel) {
        SaveMsgLabel = saveMsgLabel;
    }

    public ScreenTimer getScreenTimer() {
        return screenTimer;
    }

    public void setScreenTimer(ScreenTimer screenTimer) {
        this.screenTimer = screenTimer;
    }

    public ValueAdd getValueAdd() {
        return valueAdd;
    }

    public void setValueAdd(ValueAdd valueAdd) {
        this.valueAdd = valueAdd;
    }

    public String getCust1() {
        return cust1;
    }

    public void setCust1(String cust1) {
        this.cust1 = cust1;
    }

    public String getCust1Value() {
        return cust1Value;
    }

    public void setCust1Value(String cust1Value) {
        this.cust1Value = cust1Value;
    }

    public String getCust2() {
        return cust2;
    }

    public void setCust2(String cust2) {
        this.cust2 = cust2;
    }

    public String getCust2Value() {
        return cust2Value;
    }

    public void setCust2Value(String cust2Value) {
        this.cust2Value = cust2Value;
    }

    public String getCust3() {
        return cust3;
    }

    public void setCust3(String cust3) {
        this.cust3 = cust3;
    }

    public String getCust3Value() {
        return cust3Value;
    }

    public void setCust3Value(String cust3Value) {
        this.cust3Value = cust3Value;
    }

    public boolean isDukptKeyStatus() {
        return dukptKeyStatus;
    }

    public void setDukptKeyStatus(boolean dukptKeyStatus) {
        this.dukptKeyStatus = dukptKeyStatus;
    }

    public String getWizarDebitSlot() {
        return wizarDebitSlot;
    }

    public void setWizarDebitSlot(String wizarDebitSlot) {
        this.wizarDebitSlot = wizarDebitSlot;
    }

    public Receipt getReceipt() {
        return receipt;
    }

    public void setReceipt(Receipt receipt) {
        this.receipt = receipt;
    }

    public Tip getTip() {
        return tip;
    }

    public void setTip(Tip tip) {
        this.tip = tip;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Replaces the instance made in the constructor with the given one, null included.
     */
    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getTPNNumber() {
        return TPNNumber;
    }

    public void setTPNNumber(String TPNNumber) {
        this.TPNNumber = TPNNumber;
    }

    public String getHardwareSerialNumber() {
        return hardwareSerialNumber;
    }

    public void setHardwareSerialNumber(String hardwareSerialNumber) {
        this.hardwareSerialNumber = hardwareSerialNumber;
    }

    public String getAppBuildNumber() {
        return appBuildNumber;
    }

    public void setAppBuildNumber(String appBuildNumber) {
        this.appBuildNumber = appBuildNumber;
    }

    /**
     * Returns the wrapper itself, which is null until setmContext is called; the Context inside
     * must still be fetched with get().
     */
    public WeakReference<Context> getmContext() {
        return mContext;
    }

    /**
     * Keeps the caller's WeakReference as given, so this object never holds the Context strongly.
     */
    public void setmContext(WeakReference<Context> mContext) {
        this.mContext = mContext;
    }

    /**
     * spinMode is independent of spinIp, spinRefId, spinNetworkType, spinRegId and spinType;
     * turning it on does not check that any of them are set.
     */
    public boolean isSpinMode() {
        return spinMode;
    }

    public void setSpinMode(boolean spinMode) {
        this.spinMode = spinMode;
    }

    public String getSpinIp() {
        return spinIp;
    }

    public void setSpinIp(String spinIp) {
        this.spinIp = spinIp;
    }

    public String getSpinRefId() {
        return spinRefId;
    }

    public void setSpinRefId(String spinRefId) {
        this.spinRefId = spinRefId;
    }

    public String getSpinNetworkType() {
        return spinNetworkType;
    }

    public void setSpinNetworkType(String spinNetworkType) {
        this.spinNetworkType = spinNetworkType;
    }

    public String getSpinRegId() {
        return spinRegId;
    }

    public void setSpinRegId(String spinRegId) {
        this.spinRegId = spinRegId;
    }

    public String getSpinType() {
        return spinType;
    }

    public void setSpinType(String spinType) {
        this.spinType = spinType;
    }

    public String getHeader1() {
        return header1;
    }

    public void setHeader1(String header1) {
        this.header1 = header1;
    }

    public String getHeader2() {
        return header2;
    }

    public void setHeader2(String header2) {
        this.header2 = header2;
    }

    public String getHeader3() {
        return header3;
    }

    public void setHeader3(String header3) {
        this.header3 = header3;
    }

    public String getHeader4() {
        return header4;
    }

    public void setHeader4(String header4) {
        this.header4 = header4;
    }

    /**
     * pinPadMode and pinPadEnabled are separate flags with separate setters, so either can be true
     * while the other is false.
     */
    public boolean isPinPadMode() {
        return pinPadMode;
    }

    public void setPinPadMode(boolean pinPadMode) {
        this.pinPadMode = pinPadMode;
    }

    public boolean isPinPadEnabled() {
        return pinPadEnabled;
    }

    public void setPinPadEnabled(boolean pinPadEnabled) {
        this.pinPadEnabled = pinPadEnabled;
    }

    public String getTagLabel1() {
        return tagLabel1;
    }

    public void setTagLabel1(String tagLabel1) {
        this.tagLabel1 = tagLabel1;
    }

    public String getTagValue1() {
        return tagValue1;
    }

    public void setTagValue1(String tagValue1) {
        this.tagValue1 = tagValue1;
    }

    public String getTagLabel2() {
        return tagLabel2;
    }

    public void setTagLabel2(String tagLabel2) {
        this.tagLabel2 = tagLabel2;
    }

    public String getTagValue2() {
        return tagValue2;
    }

    public void setTagValue2(String tagValue2) {
        this.tagValue2 = tagValue2;
    }

    public String getTagLabel3() {
        return tagLabel3;
    }

    public void setTagLabel3(String tagLabel3) {
        this.tagLabel3 = tagLabel3;
    }

    public String getTagValue3() {
        return tagValue3;
    }

    public void setTagValue3(String tagValue3) {
        this.tagValue3 = tagValue3;
    }

    /**
     * Each gift host value has its own accessor pair and nothing ties them together, so a partly
     * filled set is possible.
     */
    public String getGiftHostId() {
        return giftHostId;
    }

    public void setGiftHostId(String giftHostId) {
        this.giftHostId = giftHostId;
    }

    public String getGiftHostTid() {
        return giftHostTid;
    }

    public void setGiftHostTid(String giftHostTid) {
        this.giftHostTid = giftHostTid;
    }

    public String getGiftHostMid() {
        return giftHostMid;
    }

    public void setGiftHostMid(String giftHostMid) {
        this.giftHostMid = giftHostMid;
    }

    public String getGiftHostUserName() {
        return giftHostUserName;
    }

    public void setGiftHostUserName(String giftHostUserName) {
        this.giftHostUserName = giftHostUserName;
    }

    public String getGiftHostPwd() {
        return giftHostPwd;
    }

    public void setGiftHostPwd(String giftHostPwd) {
        this.giftHostPwd = giftHostPwd;
    }

    public String getGiftHostLocation() {
        return giftHostLocation;
    }

    public void setGiftHostLocation(String giftHostLocation) {
        this.giftHostLocation = giftHostLocation;
    }

    /**
     * Returns the separate global value-add object, not the one from getValueAdd.
     */
    public ValueAdd getValueAdd_global() {
        return valueAdd_global;
    }

    public void setValueAdd_global(ValueAdd valueAdd_global) {
        this.valueAdd_global = valueAdd_global;
    }

    public boolean isKeyboardTone() {
        return keyboardTone;
    }

    public void setKeyboardTone(boolean keyboardTone) {
        this.keyboardTone = keyboardTone;
    }

    /**
     * keyboardTone and transactionTone are separate switches, so one can be on while the other is
     * off.
     */
    public boolean isTransactionTone() {
        return transactionTone;
    }

    public void setTransactionTone(boolean transactionTone) {
        this.transactionTone = transactionTone;
    }

    public String getDeviceNetworkMode() {
        return deviceNetworkMode;
    }

    /**
     * Stored as free text with no check of allowed values, so callers comparing it must handle
     * null and unexpected strings.
     */
    public void setDeviceNetworkMode(String deviceNetworkMode) {
        this.deviceNetworkMode = deviceNetworkMode;
    }

    public boolean isTreatDebitAsCash() {
        return treatDebitAsCash;
    }

    /**
     * Only records the flag; this class does not change any amounts or card handling because of
     * it.
     */
    public void setTreatDebitAsCash(boolean treatDebitAsCash) {
        this.treatDebitAsCash = treatDebitAsCash;
    }
}
