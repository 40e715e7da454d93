/*
 * Forwards the outcome of a transaction-style request to the enclosing object's custom request
 * listener. Each callback passes a fixed integer and its argument to handleEvent, which takes that
 * integer modulo a divisor derived from PcgRandom.seed() and picks a branch by the remainder.
 * Results are split into response or error, errors are passed on, one branch reports an E101
 * error, and all other branches return with no effect.
 */
package com.pelriren.softpos;

import com.pelriren.softpos.constants.CardType;
import com.pelriren.softpos.interfaces.TransactionListener;
import com.pelriren.softpos.kernel.BeepType;
import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.results.TransactionResult;
import com.pelriren.softpos.utils.InternalErrorCodes;

import orion.acquila.libra.support.PcgRandom;

class SoftPosService$8$2 implements TransactionListener {
    /**
     * Enclosing instance whose val$customRequestListener receives every forwarded response and
     * error.
     */
    final /* synthetic */ SoftPosService$8 this$1;

    SoftPosService$8$2(SoftPosService$8 softPosService$8) {
        this.this$1 = softPosService$8;
    }

    // Routes every listener callback through a single event id.
    private Object handleEvent(int i, Object... objArr) {
        // The branch depends on the runtime seed as well as i, and any remainder without a case
        // falls to default and does nothing.
        switch (i % (PcgRandom.seed() ^ 0xeaea77f8)) {
            case 730:
                TransactionResult transactionResult = (TransactionResult) objArr[0];
                // A result carrying a transaction error goes only to the error callback, so the
                // listener gets either a response or an error for it, never both.
                if (transactionResult.getTransactionError() != null) {
                    this.this$1.val$customRequestListener.onCustomRequestError(transactionResult.getTransactionError());
                    return null;
                }
                this.this$1.val$customRequestListener.onGetCustomResponse(transactionResult);
                return null;
            case 763:
                CardType cardType = (CardType) objArr[0];
                return null;
            case 804:
                BeepType beepType = (BeepType) objArr[0];
                return null;
            case 834:
                SoftPosError softPosError = (SoftPosError) objArr[0];
                this.this$1.val$customRequestListener.onCustomRequestError(softPosError);
                return null;
            case 842:
                // Needs no argument, so it is safe when objArr is empty.
                this.this$1.val$customRequestListener.onCustomRequestError(new SoftPosError(InternalErrorCodes.E101));
                return null;
            default:
                return null;
        }
    }

    /**
     * Every branch returns null, so callers get no value back from this method.
     */
    public Object dispatchEvent(int i, Object... objArr) {
        return handleEvent(i, objArr);
    }

    @Override
    public void onCardDetected() {
        handleEvent(95507, new Object[0]);
    }

    @Override
    public void onCardReadFail() {
        handleEvent(69657, new Object[0]);
    }

    @Override
    public void onCardReadSuccess() {
        handleEvent(70889, new Object[0]);
    }

    @Override
    public void onCardRemoved() {
        handleEvent(52425, new Object[0]);
    }

    @Override
    public void onCardStillExists() {
        handleEvent(109052, new Object[0]);
    }

    @Override
    public void onCompleted(TransactionResult transactionResult) {
        // The result travels as objArr[0], which the result branch casts back to
        // TransactionResult.
        handleEvent(65973, transactionResult);
    }

    @Override
    public void onGoOnline(CardType cardType) {
        handleEvent(110322, cardType);
    }

    @Override
    public void onPlaySound(BeepType beepType) {
        handleEvent(88205, beepType);
    }

    @Override
    public void onStartTransactionError(SoftPosError softPosError) {
        handleEvent(111624, softPosError);
    }

    @Override
    public void onTimeout() {
        handleEvent(6997, new Object[0]);
    }


}
