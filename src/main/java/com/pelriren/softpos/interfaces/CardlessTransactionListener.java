package com.pelriren.softpos.interfaces;

import com.pelriren.softpos.results.CardlessTransactionResult;
import com.pelriren.softpos.results.SoftPosError;

/* Reports the end of a refund, void or reversal. */
public interface CardlessTransactionListener {
    void onCardlessTransactionSuccess(CardlessTransactionResult cardlessTransactionResult);
    void onCardlessTransactionError(SoftPosError softPosError);
}
