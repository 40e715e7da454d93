package com.pelriren.softpos.interfaces;

import com.pelriren.softpos.constants.CardType;
import com.pelriren.softpos.kernel.BeepType;
import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.results.TransactionResult;

/* Follows a contactless card transaction. */
public interface TransactionListener {
    void onCardDetected();
    void onCardReadSuccess();
    void onCardReadFail();
    void onCardRemoved();
    void onCardStillExists();
    void onGoOnline(CardType cardType);
    void onPlaySound(BeepType beepType);
    void onTimeout();
    void onCompleted(TransactionResult transactionResult);
    void onStartTransactionError(SoftPosError softPosError);
}
