/*
 * Wraps a HostGateway for reversal and kernel-data work. Each construction registers the new
 * object as GlobalState.instance, which getInstance returns. Public methods send integer codes to
 * handle or to the static dispatch, and both pick a case from the code modulo a divisor derived
 * from OptimizeCalls.getMagic1(). The cases check session security, parse an EMV kernel TLV buffer
 * into a KernelTransactionInfo, store that info as transaction history, and enqueue a reversal
 * call answered through ReversalResponseCallback. Cases 1, 3 and 4 log their errors and report
 * false, null or an E100 callback. Case 2 catches nothing.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.InternalErrorCodes;

public class ReversalClient implements ReversalService {
    /**
     * The gateway passed to the constructor. It is read by getResultHelper and, through dispatch
     * case 6, by access$36400.
     */
    private HostGateway service;

    public ReversalClient(HostGateway service) {
        this.service = service;
        // The object is published before the constructor returns, and each later construction
        // replaces it.
        GlobalState.instance = this;
    }

    public static Object dispatch(int n, Object... args) {
        // Case 6 reads service from the ReversalClient in args[0]. Case 8 returns the registered
        // instance. Any other remainder gives null.
        switch (n % (OptimizeCalls.getMagic1() ^ 0xeaea77f8)) {
            case 6:
                return ((ReversalClient) args[0]).service;
            case 8:
                return GlobalState.instance;
        }
        return null;
    }

    private Object handle(int n, Object... args) {
        switch (n % (OptimizeCalls.getMagic1() ^ 0xeaea77f8)) {
            case 1: {
                String className;
                try {
                    // This calls Class.getSimpleName on the runtime class, not this class's own
                    // getSimpleName, which returns an empty string.
                    className = getClass().getSimpleName();
                } catch (Exception e) {
                    SoftPosLogger.logStackTrace(e, false);
                    return false;
                }
                short key = (short) (SeedGenerator.getSeedInt() ^ 0xffffa7bb);
                int stepSeed = SeedGenerator.getSeedInt();
                short step = (short) (stepSeed ^ 0xffff9a6e);
                int[] chars = new int[26];
                int length = 0;
                CharCursor cc = new CharCursor("");
                while (cc.hasNext()) {
                    int a = cc.nextChar();
                    FieldMuncher b = FieldMuncher.of(a);
                    short tableKey = KeyTable.keyTable[length % KeyTable.keyTable.length];
                    // Position i subtracts keyTable[i % length] XOR (i * step + key), so keyTable
                    // must be non-empty.
                    chars[length] = b.encode(b.decode(a) - (tableKey ^ (length * step + key)));
                    length++;
                }
                String message = new String(chars, 0, length);
                boolean secure = false;
                try {
                    SoftPosLogger.i(className, message);
                    // secure stays false if either the log call or the security check throws.
                    secure = SessionManager.getInstance().checkSecurity();
                } catch (Exception e) {
                    SoftPosLogger.logStackTrace(e, false);
                }
                return secure;
            }

            case 2:
                // Nothing here is caught, so a malformed buffer throws out to parseKernel's
                // caller. Each tag is hex-decoded and found with findFirst. A missing tag leaves
                // its field unset rather than failing.
                byte[] emvKernelInfo = (byte[]) args[0];
                KernelTransactionInfo transactionInfo = new KernelTransactionInfo();
                TlvList unpackResponse = new ByteReader().read(emvKernelInfo, 0, emvKernelInfo.length);
                TaggedNode termSeqNum = unpackResponse.findFirst(new ByteArrayHolder(DataCodec.decodeHexToBytes(ArrayConverter.sequenceCounterTag)));
                if (termSeqNum != null) {
                    transactionInfo.setSequenceCounter(termSeqNum.getDisplayValue());
                }
                TaggedNode termId = unpackResponse.findFirst(new ByteArrayHolder(DataCodec.decodeHexToBytes(ArrayConverter.terminalIdTag)));
                if (termId != null) {
                    transactionInfo.setTerminalId(termId.getDisplayValue());
                }
                TaggedNode merchantId = unpackResponse.findFirst(new ByteArrayHolder(DataCodec.decodeHexToBytes(ArrayConverter.merchantIdTag)));
                if (merchantId != null) {
                    transactionInfo.setMerchantId(merchantId.getDisplayValue());
                }
                TaggedNode transactionDate = unpackResponse.findFirst(new ByteArrayHolder(DataCodec.decodeHexToBytes(ArrayConverter.transactionDateTag)));
                if (transactionDate != null) {
                    transactionInfo.setTransactionDate(transactionDate.getDisplayValue());
                }
                TaggedNode transactionTime = unpackResponse.findFirst(new ByteArrayHolder(DataCodec.decodeHexToBytes(ArrayConverter.transactionTimeTag)));
                if (transactionTime != null) {
                    transactionInfo.setTransactionTime(transactionTime.getDisplayValue());
                }
                return transactionInfo;

            case 3: {
                // stored stays false if parsing or saving the history throws.
                byte[] data = (byte[]) args[0];
                int keySeed = SeedGenerator.getSeedInt();
                short key = (short) (keySeed ^ 0xffffb632);
                int stepSeed = SeedGenerator.getSeedInt();
                short step = (short) ~(stepSeed ^ 0x757c);
                int[] chars = new int[24];
                int length = 0;
                CharCursor cc = new CharCursor("");
                while (cc.hasNext()) {
                    int a = cc.nextChar();
                    FieldMuncher b = FieldMuncher.of(a);
                    // This decoder adds (i * step) XOR key instead of subtracting.
                    chars[length] = b.encode(b.decode(a) + ((length * step) ^ key));
                    length++;
                }
                String message = new String(chars, 0, length);
                boolean stored = false;
                try {
                    SoftPosLogger.i(message);
                    KernelTransactionInfo transactionInfo2 = parseKernel(data);
                    stored = SessionManager.getInstance().setTransactionHistory(transactionInfo2);
                } catch (Exception e3) {
                    SoftPosLogger.logStackTrace(e3, false);
                }
                return stored;
            }

            case 4: {
                // A non-null message is enqueued, and the asynchronous answer goes to a
                // ReversalResponseCallback built from this client, the listener and the message. A
                // null message falls through to report E100 with a decoded text. If creating or
                // enqueuing the call throws, E100 is reported with the exception's localized
                // message.
                ReversalMessage reversalMessage = (ReversalMessage) args[0];
                ResultListener2 callback = (ResultListener2) args[1];
                InternalErrorCodes code;
                try {
                    if (reversalMessage != null) {
                        ApiFacade.createReversalCall(reversalMessage).enqueue(new ReversalResponseCallback(this, callback, reversalMessage));
                        return null;
                    }
                    code = InternalErrorCodes.E100;
                } catch (Throwable t) {
                    SoftPosLogger.logStackTrace(t, false);
                    callback.onError(InternalErrorCodes.E100, t.getLocalizedMessage());
                    return null;
                }
                // Decode the error message reported for a missing reversal message
                int keySeed = ScrambledRandom.nextInt2();
                short key = (short) (keySeed ^ 0xffff9245);
                int stepSeed = ScrambledRandom.nextInt2();
                short step = (short) (stepSeed ^ 0xffffcb1b);
                int[] chars = new int[37];
                int length = 0;
                CharCursor cc = new CharCursor("");
                while (cc.hasNext()) {
                    int a = cc.nextChar();
                    FieldMuncher b = FieldMuncher.of(a);
                    short tableKey = KeyTable.keyTable[length % KeyTable.keyTable.length];
                    // Position i adds keyTable[i % length] XOR (2 * key + i * step).
                    chars[length] = b.encode(b.decode(a) + (tableKey ^ (key + key + length * step)));
                    length++;
                }
                String message = new String(chars, 0, length);
                try {
                    // If onError throws, it is called again with E100, and a second failure
                    // propagates.
                    callback.onError(code, message);
                } catch (Throwable t) {
                    SoftPosLogger.logStackTrace(t, false);
                    callback.onError(InternalErrorCodes.E100, t.getLocalizedMessage());
                }
                return null;
            }
        }
        return null;
    }

    static HostGateway access$36400(ReversalClient client) {
        // Depends on the code's remainder landing on case 6, or it returns null.
        return (HostGateway) dispatch(110796, client);
    }

    public static ReversalClient getInstance() {
        return (ReversalClient) dispatch(113260);
    }

    public OnlineResponseHandler getResultHelper() {
        return service.getResultHelper();
    }

    public boolean isAvailable() {
        // The result is unboxed, so the code must land on case 1, or a null result throws
        // NullPointerException.
        return (boolean) handle(92326);
    }

    public void sendReversal(final ReversalMessage transactionData, final ResultListener2 listener) {
        handle(41858, transactionData, listener);
    }

    public Object dispatch2(int n, Object... args) {
        return handle(n, args);
    }

    public boolean processKernelData(byte[] emvKernelInfo) {
        // Returns false, rather than throwing, when parsing or storage fails, because case 3
        // catches both.
        return (boolean) handle(83711, emvKernelInfo);
    }

    public KernelTransactionInfo parseKernel(byte[] emvKernelInfo) {
        return (KernelTransactionInfo) handle(29546, emvKernelInfo);
    }


    /**
     * An instance method, unrelated to Class.getSimpleName, that always returns an empty string.
     */
    public String getSimpleName() {
        return "";
    }
}
