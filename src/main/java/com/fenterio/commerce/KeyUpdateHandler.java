/*
 * Runs a card reader key update in two stages. It receives the result of a transport request for
 * EMV keys, then passes the returned public keys and key date to the card reader. Progress,
 * completion and failure are relayed to the update listener. A cancelled request or one that was
 * not issued is marked as failed and sent through requestDone, so every failure takes the same
 * abort path.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

class KeyUpdateHandler implements ECCTransportReceiver, ECLCardReaderUpdateKeysListener {

    private ECLUpdateKeysListener listener;
    private CardReader cardReader;

    public KeyUpdateHandler(ECLUpdateKeysListener listener, CardReader cardReader) {
        this.listener = listener;
        this.cardReader = cardReader;

        // The started progress is reported as soon as the handler is built, before any request
        // result arrives.
        cardReaderProgress(cardReader, ECLTransactionProgress.DEVICE_KEYS_UPDATE_STARTED);
    }

    @Override
    public void cardReaderUpdatedKeys(ECLCardReaderInterface cardReader,ECLCardReaderKeysResult result) {
        // With a null listener, completion and failure are still received but reported to no one.
        if (listener != null) {
            listener.updateKeysProgress(ECLTransactionProgress.DEVICE_KEYS_UPDATE_COMPLETED);
            listener.updateKeysCompleted();
        }
    }

    @Override
    public void cardReaderUpdateKeysError(ECLCardReaderInterface cardReader,ECCError error) {
        if (listener != null) {
            listener.updateKeysProgress(ECLTransactionProgress.DEVICE_KEYS_UPDATE_ABORTED);
            listener.updateKeysFailed(error);
        }
    }

    @Override
    public void cardReaderProgress(ECLCardReaderInterface cardReader,ECLTransactionProgress progress) {
        if (listener != null) {
            listener.updateKeysProgress(progress);
        }
    }

    //----- ECCTransportReceiver ------------------------------------------------------------------

    @Override
    public void requestDone(TransportRequest transportRequest) {
        // Assumes every request routed here is an EmvKeyUpdateRequest; any other type throws
        // ClassCastException.
        EmvKeyUpdateRequest request = (EmvKeyUpdateRequest)transportRequest;
        if (request.getError() != null) {
            if (listener != null) {
                listener.updateKeysProgress(ECLTransactionProgress.DEVICE_KEYS_UPDATE_ABORTED);
                listener.updateKeysFailed(request.getError());
            }
        }
        else {
            EmvKeyUpdateResponse response = (EmvKeyUpdateResponse)request.getResponse();
            // Passes this handler as the reader's key-update listener, so the outcome arrives
            // later through cardReaderUpdatedKeys or cardReaderUpdateKeysError.
            cardReader.updateKeys(this, response.getPublicKeys(), response.getKeyDate());
        }
    }

    @Override
    public void requestCancelled(TransportRequest transportRequest) {
        // A cancellation is reported as a transaction-canceled error, so the listener sees it as
        // an ordinary failure.
        ECLCommerceError error = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled);
        EmvKeyUpdateRequest request = (EmvKeyUpdateRequest)transportRequest;
        request.failed(error);
        requestDone(request);
    }

    @Override
    public void requestNotIssued(TransportRequest transportRequest, ECCError error) {
        // Marks the request failed before requestDone reads the error, so the abort branch runs.
        transportRequest.failed(error);
        requestDone(transportRequest);
    }

}
