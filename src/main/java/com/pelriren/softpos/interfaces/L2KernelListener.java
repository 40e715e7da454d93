package com.pelriren.softpos.interfaces;

import com.pelriren.softpos.kernel.BeepType;
import com.pelriren.softpos.kernel.L2KernelNative2Java;
import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.results.TransactionResult;

/* Receives the events of the level-2 kernel. */
public interface L2KernelListener {
    void onGoOnline(byte[] kernelData);
    void onOutcomeMsgId(String msgId);
    void onGetOutcome(String jsonData);
    void onGetL2ErrorIndication(byte[] kernelData);
    void onGetCardData(byte[] cardData);
    void onDoubleTapNeeded(byte[] aidList, int txnType);
    void onSuccess(TransactionResult transactionResult);
    void onFail(TransactionResult transactionResult, String message);
    void onTimeout();
    void onCardReadFail();
    void onL2ResponseTimeout();
    void onCardDetected();
    void onRupaySecondTap();
    void onError(SoftPosError error);
    void onCardReadSuccess();
    void onPlaySound(BeepType type);
    // The kernel asks for online PIN entry; a listener without PIN entry ignores it.
    default void onRequestPin(L2KernelNative2Java kernel) {
    }
}
