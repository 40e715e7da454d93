/*
 * Runs one check-pos attempt. With the SecurityTaskManager flag clear, an unregistered gateway is
 * handed to checkPosStatus, while a registered one gets an ApprovalResult filled with an optional
 * location, the integrity SHA and a summary of the last stored transaction, then enqueued with a
 * TransactionHistoryCallback. With the flag set, the gateway is reset, the flag cleared and E129
 * reported. Any Throwable from either path is caught and reported as E140 or E100.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.InternalErrorCodes;
import com.pelriren.softpos.utils.SoftPosInfo;

/**
 * Builds a check-pos request with the location, the integrity hash and the
 * last stored transaction and sends it; reports an error instead when the
 * security task flag is set.
 */
public class LocationUploadTask implements Runnable {
    /**
     * Gateway whose registration status, pending logs, location provider and transaction store the
     * request is built from.
     */
    final HostGateway tracker;
    /**
     * Listener that the errors raised in this run are reported to.
     */
    final ResultListener2 callback;

    LocationUploadTask(HostGateway tracker, ResultListener2 callback) {
        this.tracker = tracker;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            if (!SecurityTaskManager.enabled) {
                // An unregistered gateway goes through checkPosStatus, with a CallbackBridge
                // wrapping this task as the listener.
                if (!tracker.isRegistered()) {
                    tracker.checkPosStatus(new CallbackBridge(this));
                } else {
                    // Logs from an earlier run are dropped before the new request is built.
                    tracker.pendingLogs.clear();
                    ApprovalResult checkPosRequest = new ApprovalResult();
                    // The location is attached only when SoftPosInfo reports geo coordinates as
                    // enabled; otherwise the request carries none.
                    if (SoftPosInfo.isGeoCoordinates()) {
                        checkPosRequest.setLocation(tracker.locationProvider.getLocation());
                    }

                    short firstKey = (short) (KeySeed.get() ^ 0xffffeecf);
                    short secondKey = (short) (KeySeed.get() ^ 0xffff94b9);
                    int[] checkPosRequestVal = new int[18];
                    CodePointReader reader = new CodePointReader("");
                    int i = 0;
                    while (reader.hasNext()) {
                        int codePoint = reader.next();
                        CodePointCodec codec = CodePointCodec.of(codePoint);
                        // The shift here is secondKey minus (firstKey + i); with firstKey 5 and
                        // secondKey 8, position 0 shifts by +3 and position 3 by 0.
                        checkPosRequestVal[i] = codec.fromOrdinal(codec.toOrdinal(codePoint)
                                - (firstKey + i) + secondKey);
                        i++;
                    }
                    SoftPosLogger.d(new String(checkPosRequestVal, 0, i));
                    checkPosRequest.setSha(HostGateway.getIntegrityInfo().getSha());

                    short tripleKey = (short) (ScrambledRandom.nextInt2() ^ 0xffffc5d3);
                    int[] checkPosRequestVal1 = new int[24];
                    reader = new CodePointReader("");
                    i = 0;
                    while (reader.hasNext()) {
                        int codePoint = reader.next();
                        CodePointCodec codec = CodePointCodec.of(codePoint);
                        // The key is added three times plus i; the shorts widen to int, so the sum
                        // does not wrap at 16 bits.
                        checkPosRequestVal1[i] = codec.fromOrdinal(codec.toOrdinal(codePoint)
                                + tripleKey + tripleKey + tripleKey + i);
                        i++;
                    }
                    SoftPosLogger.d(new String(checkPosRequestVal1, 0, i));

                    // With no stored transaction, the request is sent without a failed-approval
                    // message.
                    TransactionInfo3 lastTransaction = tracker.transactionDatabase.getLastTransaction();
                    if (lastTransaction != null) {
                        TransactionData2 transaction = new TransactionData2();
                        transaction.setStan(lastTransaction.getStan());
                        transaction.setMerchantId(lastTransaction.getMerchantId());
                        transaction.setTerminalId(lastTransaction.getTerminalId());
                        transaction.setTransactionDate(lastTransaction.getTransactionDate());
                        transaction.setTransactionTime(lastTransaction.getTransactionTime());
                        checkPosRequest.setFailedApprovalMessage(transaction);
                    }

                    // The response goes to a TransactionHistoryCallback, which also receives
                    // lastTransaction, possibly null.
                    ApiFacade.createCheckPosCall(checkPosRequest)
                            .enqueue(new TransactionHistoryCallback(this, lastTransaction));
                }
            } else {
                short noticeKey = (short) (NoticeSeed.get() ^ 0xffffdc92);
                int[] cVal = new int[44];
                CodePointReader reader = new CodePointReader("");
                int i = 0;
                while (reader.hasNext()) {
                    int codePoint = reader.next();
                    CodePointCodec codec = CodePointCodec.of(codePoint);
                    cVal[i] = codec.fromOrdinal((i ^ noticeKey) + codec.toOrdinal(codePoint));
                    i++;
                }
                SoftPosLogger.i(new String(cVal, 0, i));
                // The gateway is reset and the flag cleared before reporting, so the next run
                // takes the normal path.
                tracker.reset();
                SecurityTaskManager.enabled = false;

                short messageKey = (short) (AltKeySeed.get() ^ 0x5799);
                short messageOffset = (short) (AltKeySeed.get() ^ 0x371b);
                int[] messageVal = new int[44];
                reader = new CodePointReader("");
                i = 0;
                while (reader.hasNext()) {
                    int codePoint = reader.next();
                    CodePointCodec codec = CodePointCodec.of(codePoint);
                    messageVal[i] = codec.fromOrdinal(codec.toOrdinal(codePoint)
                            - (messageKey + i) - messageOffset);
                    i++;
                }
                // E129 goes out through onInternalError, not onError.
                callback.onInternalError(InternalErrorCodes.E129, new String(messageVal, 0, i));
            }

        } catch (Throwable e) {
            // Throwable is caught, so runtime exceptions and errors from any step, callback calls
            // above included, end in a single internal-error report.
            SoftPosLogger.e(e.getLocalizedMessage());
            // An IllegalArgumentException whose message contains the decoded text is reported as
            // E140; anything else, including one with a null message, as E100.
            if (e instanceof IllegalArgumentException && e.getMessage() != null
                    && e.getMessage().contains(Bootstrapper.decodeText("", (short) (ScrambledRandom.nextInt2() ^ 0xffffd15c)))) {
                callback.onInternalError(InternalErrorCodes.E140, e.getLocalizedMessage());
            } else callback.onInternalError(InternalErrorCodes.E100, e.getLocalizedMessage());
        }
    }


}
