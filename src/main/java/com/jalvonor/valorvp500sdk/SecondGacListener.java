/*
 * Handles completion callbacks of an EmvL3 transaction and reports the outcome through
 * ResultCallback. getApduData, voiceReferrals and every UI event other than 1 reply 0 so the
 * kernel continues. UI event 1 calls onDone instead and sends no reply from this class.
 * transResult turns the result and error codes into a status flag and a message for onResult.
 */
package com.jalvonor.valorvp500sdk;

import com.newland.sdk.emvl3.api.internal.EmvL3;
import com.newland.sdk.emvl3.api.internal.listener.CompleteTransactionListener;

public final class SecondGacListener implements CompleteTransactionListener {

    private static final String TAG = "BEmvProcessor";

    public final TlvDataHolder holder;

    public final EmvL3 emvL3;

    /**
     * Receives the final status and message, and the onDone signal for UI event 1.
     */
    public final ResultCallback callback;

    public SecondGacListener(TlvDataHolder holder, EmvL3 emvL3, ResultCallback callback) {
        this.holder = holder;
        this.emvL3 = emvL3;
        this.callback = callback;
    }

    /**
     * The arguments are ignored, and the kernel is simply told to continue.
     */
    @Override
    public void getApduData(int type, byte[] plainData, int retryTimes, byte[] cardholderName, int cardholderNameLen) {
        emvL3.responseEvent(0, null);
    }

    @Override
    public void transResult(int resultCode, int errorCode) {
        switch (resultCode) {
            // Result codes 3 and 1 count as rejection; any other code counts as success only when
            // errorCode is 0.
            case 3, 1 -> {
                holder.logger.logError(TAG, "readCard", String.format("[NSDK EmvProcessor]-- Second Gac Rejection(result code =%d, error code = %d).", resultCode, errorCode));
                callback.onResult(false, "Card Transaction Rejection");
            }
            // For example, result 0 with errorCode 0 reports true and the success message, while
            // result 0 with errorCode -1 reports false and the failed message.
            default -> {
                String message = "Card Transaction Success";
                boolean status = true;
                if (errorCode == 0) {
                    holder.logger.logInfo(TAG, "readCard", String.format("[NSDK EmvProcessor]-- Second Gac Success(result code = %d, error code = %d).", resultCode, errorCode));
                } else {
                    holder.logger.logError(TAG, "readCard", String.format("[NSDK EmvProcessor]-- Second Gac Failed(result code =%d, error code = %d).", resultCode, errorCode));
                    status = false;
                    message = "Card Transaction Failed";
                }
                callback.onResult(status, message);
            }
        }
    }

    @Override
    public void uiEvent(int uiEventId, byte[] data) {
        switch (uiEventId) {
            // Unlike every other event, this one does not call responseEvent here; control passes
            // to callback.onDone.
            case 1 -> {
                holder.logger.logInfo(TAG, "readCard",
                        String.format("[NSDK EmvProcessor]-- Second Gac,UI EVENT(id = %d): UI PROCESSING.Need retry card", uiEventId));
                callback.onDone();
            }
            default -> {
                holder.logger.logInfo(TAG, "readCard", String.format("[NSDK EmvProcessor]-- Second Gac,UI EVENT(id = %d): other.", uiEventId));
                emvL3.responseEvent(0, null);
            }
        }
    }

    @Override
    public void voiceReferrals() {
        holder.logger.logInfo(TAG, "readCard", String.format("[NSDK EmvProcessor]-- Second Gac Voice Referrals."));
        emvL3.responseEvent(0, null);
    }

}
