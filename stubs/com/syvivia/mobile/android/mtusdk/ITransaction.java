package com.syvivia.mobile.android.mtusdk;

import java.util.List;

/** Stand-in for the card reader SDK's transaction (no registry serves the SDK). */
public interface ITransaction {
    List<PaymentMethod> PaymentMethods();
}
