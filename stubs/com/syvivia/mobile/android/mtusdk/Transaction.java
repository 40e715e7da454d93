package com.syvivia.mobile.android.mtusdk;

import java.util.List;

/** Stand-in for the card reader SDK's transaction request (no registry serves the SDK): keeps what it is given. */
public class Transaction implements ITransaction {
    public byte transactionType;
    public String amount = "";
    public String message = "";
    private List<PaymentMethod> paymentMethods;
    /** The six tip buttons: display mode and value of each. */
    public final byte[] tipDisplayModes = new byte[6];
    public final String[] tipValues = new String[6];
    public int tipMode;
    public boolean quickChip;
    public boolean displayAmountForQuickChip;
    public boolean preventMSRSignatureForCardWithICC;
    public VASMode appleVASMode;
    public VASProtocol appleVASProtocol;

    public Transaction() {
    }

    public Transaction(byte transactionType, List<PaymentMethod> paymentMethods, String amount, String message,
                       boolean emvOnly, boolean quickChip, int timeout) {
        this.transactionType = transactionType;
        this.paymentMethods = paymentMethods;
        this.amount = amount;
        this.message = message;
        this.quickChip = quickChip;
    }

    @Override
    public List<PaymentMethod> PaymentMethods() { return paymentMethods; }

    public void setPaymentMethods(List<PaymentMethod> methods) { paymentMethods = methods; }

    public void setTipMode(int mode) { tipMode = mode; }

    public void setTip1DisplayMode(byte mode) { tipDisplayModes[0] = mode; }

    public void setTip1Value(String value) { tipValues[0] = value; }

    public void setTip2DisplayMode(byte mode) { tipDisplayModes[1] = mode; }

    public void setTip2Value(String value) { tipValues[1] = value; }

    public void setTip3DisplayMode(byte mode) { tipDisplayModes[2] = mode; }

    public void setTip3Value(String value) { tipValues[2] = value; }

    public void setTip4DisplayMode(byte mode) { tipDisplayModes[3] = mode; }

    public void setTip4Value(String value) { tipValues[3] = value; }

    public void setTip5DisplayMode(byte mode) { tipDisplayModes[4] = mode; }

    public void setTip5Value(String value) { tipValues[4] = value; }

    public void setTip6DisplayMode(byte mode) { tipDisplayModes[5] = mode; }

    public void setTip6Value(String value) { tipValues[5] = value; }

    public void setQuickChip(boolean enable) { quickChip = enable; }

    public void setDisplayAmountForQuickChip(boolean enable) { displayAmountForQuickChip = enable; }

    public void setPreventMSRSignatureForCardWithICC(boolean enable) { preventMSRSignatureForCardWithICC = enable; }

    public void setAppleVASMode(VASMode mode) { appleVASMode = mode; }

    public void setAppleVASProtocol(VASProtocol protocol) { appleVASProtocol = protocol; }
}
