package com.syvivia.mobile.android.mtusdk;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the card reader SDK's transaction helper (no registry serves the SDK). */
public class TransactionBuilder {
    public static List<PaymentMethod> GetPaymentMethods(boolean msr, boolean contact, boolean contactless, boolean nfc) {
        List<PaymentMethod> methods = new ArrayList<>();
        if (msr) methods.add(PaymentMethod.MSR);
        if (contact) methods.add(PaymentMethod.Contact);
        if (contactless) methods.add(PaymentMethod.Contactless);
        if (nfc) methods.add(PaymentMethod.NFC);
        return methods;
    }
}
