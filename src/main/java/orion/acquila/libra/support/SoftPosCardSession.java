/*
 * Bridges a contactless L2 kernel and the host. Kernel messages are parsed into a CommandBuffer
 * and, depending on the command, forwarded to the shared L2KernelListener, answered with a reply
 * buffer, or held until a host response arrives. A go-online exchange waits on the session monitor
 * until acceptHostResponse stores the response in lastData, sets the ready flag and cancels the
 * handler's timeout task; the stored data is then wrapped into a request. Every public method
 * passes a fixed code to dispatchState, where the remainder modulo a SeedSource-derived value
 * selects the branch.
 */
package orion.acquila.libra.support;

import android.os.Handler;

import com.pelriren.softpos.interfaces.L2KernelListener;
import com.pelriren.softpos.kernel.KernelResultType;
import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.results.TransactionResult;

/**
 * Relays kernel messages to the L2 kernel listener and waits for the host response.
 */
public class SoftPosCardSession {
    /**
     * lock is this, so lock.wait() releases the monitor taken by the synchronized exchangeData and
     * acceptHostResponse, which lets a host response get in while an exchange waits. Waiting on
     * any other object would keep this monitor held and block acceptHostResponse.
     */
    private Object  lock = this;
    /**
     * The request kept between messages. It is set when going online or on an empty request,
     * cleared on discard or outcome, and reused for its length when a pending reply is asked for.
     */
    private CommandBuffer pendingRequest = null;
    /**
     * The last host response. It is null until one is accepted or after the session is cleared,
     * and it is read both for the go-online request and for refusal codes.
     */
    private byte[] lastData;
    /**
     * A one-element flag changed under the monitor. It is cleared at the start of each kernel
     * message and set once when a host response is taken.
     */
    private boolean[] responseReady = {false};
    private Handler handler;
    /**
     * handler and timeoutTask are read and assigned through dispatchStatic; an accepted response
     * removes timeoutTask from handler.
     */
    private Runnable timeoutTask;

    /**
     * Depending on the remainder, this returns or assigns the given session's handler or
     * timeoutTask, returns the listener stored in ReflectiveKernelTask, or returns null.
     * Assignments return the value that was assigned.
     */
    public static Object dispatchStatic(int i, Object... args) {
        switch (i % (SeedSource.randomInt() ^ 0xeaea77f8)) {
            case 7:
                return ( (( SoftPosCardSession) args[0])).handler;
            case 8:
                return ((( SoftPosCardSession) args[0])).handler = (Handler) args[1];
            case 9:
                return ( (( SoftPosCardSession) args[0])).timeoutTask;
            case 10:
                return ( (( SoftPosCardSession) args[0])).timeoutTask = (Runnable) args[1];
            case 11:
                return ReflectiveKernelTask.kernelListener;
            default:
                return null;
        }
    }

    private String toRefusalString(byte[] outcomePayload) {
        return (String) dispatchState(55407, outcomePayload);

    }

    /**
     * Processes a kernel message and returns the reply, if any.
     */
    public synchronized byte[] exchangeData(byte[] message) throws InterruptedException {
        // An InterruptedException from the go-online wait reaches the caller unwrapped through
        // rethrow.
        return (byte[]) dispatchState(99713, message);
    }

    private Object dispatchState(int method, Object... args) {
        try {
            // The divisor is drawn from SeedSource on each call, and any Throwable from a branch,
            // checked or not, leaves through rethrow with its own type.
            switch (method % (SeedSource.randomInt() ^ 0xeaea77f8)) {
                case 1:
                    String refusalCode;
                    KernelResultType resultType = (KernelResultType) args[0];
                    TransactionResult tr = new TransactionResult();

                    tr.setKernelResult(resultType);
                    // Without stored host data, the result carries only the kernel result type and
                    // no refusal code.
                    if (lastData != null) {
                        refusalCode = toRefusalString(lastData);
                        tr.setRefusalCode(refusalCode);
                    }

                    return tr;
                case 2: {
                    byte[] resp = (byte[]) args[0];
                    synchronized (SoftPosCardSession.this) {

                        // Clearing the flag for every message means a host response accepted
                        // during an earlier exchange cannot release this exchange's wait.
                        responseReady[0] = false; // Reset flag

                        CommandBuffer response = DataField.parseBytes(resp);

                        byte[] payload = null;

                        // Commands that only notify the listener reply with an empty array,
                        // discard and outcome reply with null, and a pending reply is null when no
                        // request is held.
                        switch (response.getCommand()) {
                            case GO_ONLINE:
                                //Go online
                                resetSession();

                                if (ReflectiveKernelTask.kernelListener != null) {
                                    ReflectiveKernelTask.kernelListener.onGoOnline(response.getBuffer());
                                }

                                // Block until the host response arrives
                                synchronized (lock) {
                                    // Looping on the flag stops a wakeup that has no accepted
                                    // response, whether spurious or from notifyAll, from
                                    // proceeding without data.
                                    while (!responseReady[0]) {
                                        lock.wait();
                                    }
                                }

                                //Wrap the host response into a new request
                                pendingRequest = new CommandBuffer();
                                pendingRequest.setCommand(KeyAlgorithm.GO_ONLINE);
                                pendingRequest.setOptions(MessageTypes.requestType);
                                // lastData holds the response just accepted, and its length
                                // becomes the request length.
                                pendingRequest.setBuffer(lastData);
                                pendingRequest.setLength(lastData.length);

                                // The short cast keeps only the low 16 bits, so a length of 40000
                                // arrives as -25536, while lengths up to 32767 pass unchanged.
                                payload = MerchantTerminal.buildMessage((short) pendingRequest.getLength());
                                break;

                            case OUTCOME_MSG_ID:
                                if (ReflectiveKernelTask.kernelListener != null) {
                                    // The buffer reaches the listener as hex digits.
                                    ReflectiveKernelTask.kernelListener.onOutcomeMsgId(DataCodec.bytesToHexDigits(response.getBuffer()));
                                }
                                payload = new byte[0];
                                break;

                            case DISCARD_REQUEST: {
                                String tag = SoftPosCardSession.this.getClass().getSimpleName();
                                short key = (short) (SeedStream.nextInt() ^ 0x7b05);
                                short shift = (short) (SeedStream.nextInt() ^ 0x7810);
                                int[] text = new int[28];
                                CharCursor cursor = new CharCursor("");
                                int index = 0;
                                while (cursor.hasNext()) {
                                    int ch = cursor.nextChar();
                                    CharDecoder decoder = CharDecoder.select(ch);
                                    int decoded = decoder.decrement(ch);
                                    // Each char is the cursor char decremented, plus key, its
                                    // position and shift, then re-incremented.
                                    text[index] = decoder.increment(decoded + (key + index) + shift);
                                    index++;
                                }
                                SoftPosLogger.d(tag, new String(text, 0, index), response.getBuffer());

                                // A discard drops the held request, and the message buffer is only
                                // logged.
                                pendingRequest = null;
                                break;
                            }

                            case PAYLOAD_REQUEST:
                                // AppProfileLoader builds the reply from the parsed message and
                                // the held request, which may be null at this point.
                                payload = AppProfileLoader.payloadBytes(response, pendingRequest);
                                break;

                            case L2_ERROR_INDICATION:

                                //L2 Error
                                if (ReflectiveKernelTask.kernelListener != null) {
                                    ReflectiveKernelTask.kernelListener.onGetL2ErrorIndication(response.getBuffer());
                                }
                                payload = new byte[0];
                                break;

                            case EMPTY_REQUEST:
                                pendingRequest = new CommandBuffer();
                                pendingRequest.setCommand(KeyAlgorithm.EMPTY_REQUEST);
                                pendingRequest.setOptions(MessageTypes.requestType);
                                // An empty request has no buffer and length 0, so the built
                                // message describes a zero-length request.
                                pendingRequest.setBuffer(null);
                                pendingRequest.setLength(0);
                                payload = MerchantTerminal.buildMessage((short) pendingRequest.getLength());
                                break;

                            case OUTCOME: {
                                //Transaction outcome
                                String tag = SoftPosCardSession.this.getClass().getSimpleName();
                                int seed = SeedSource.randomInt();
                                short key = (short) (seed ^ 0x7b74);
                                int[] text = new int[24];
                                CharCursor cursor = new CharCursor("");
                                int index = 0;
                                while (cursor.hasNext()) {
                                    int ch = cursor.nextChar();
                                    CharDecoder decoder = CharDecoder.select(ch);
                                    int decoded = decoder.decrement(ch);
                                    // The masks repeat every ShortKeyTable.keys.length characters;
                                    // with four keys, for example, position 5 would use keys[1].
                                    short mask = ShortKeyTable.keys[index % ShortKeyTable.keys.length];
                                    int offset = key + key;
                                    text[index] = decoder.increment(decoded + (mask ^ (offset + index)));
                                    index++;
                                }
                                SoftPosLogger.d(tag, new String(text, 0, index), response.getBuffer());

                                if (ReflectiveKernelTask.kernelListener != null) {
                                    // The outcome buffer is turned into upper-case hex and then
                                    // into text before the listener sees it.
                                    ReflectiveKernelTask.kernelListener.onGetOutcome(DataCodec.hexToText(DataCodec.bytesToUpperHex(response.getBuffer())));
                                }

                                // Clearing the request ends the exchange, so a later pending reply
                                // produces no payload.
                                pendingRequest = null;
                                break;
                            }

                            case CARD_DATA:
                                //L2 Card Data

                                if (ReflectiveKernelTask.kernelListener != null) {
                                    ReflectiveKernelTask.kernelListener.onGetCardData(response.getBuffer());
                                }

                                payload = new byte[0];
                                break;

                            case PENDING_REPLY: {
                                String tag = SoftPosCardSession.this.getClass().getSimpleName();
                                int seed = KeySource.nextInt();
                                short key = (short) (seed ^ 0xffff8e04);
                                int seed2 = KeySource.nextInt();
                                short step = (short) (seed2 ^ 0xffffa69f);
                                int[] text = new int[20];
                                CharCursor cursor = new CharCursor("");
                                int index = 0;
                                while (cursor.hasNext()) {
                                    int ch = cursor.nextChar();
                                    CharDecoder decoder = CharDecoder.select(ch);
                                    int decoded = decoder.decrement(ch);
                                    short mask = ShortKeyTable.keys[index % ShortKeyTable.keys.length];
                                    // Unlike the other loops, this one multiplies the position by
                                    // step before adding twice the key and applying the table
                                    // mask.
                                    text[index] = decoder.increment(decoded + (mask ^ (key + key + index * step)));
                                    index++;
                                }
                                SoftPosLogger.d(tag, new String(text, 0, index));

                                // With no held request, the reply stays null.
                                if (pendingRequest != null) {
                                    payload = MerchantTerminal.buildMessage((short) pendingRequest.getLength());
                                }
                                break;
                            }
                        }

                        // Only non-null replies are logged, with the reply bytes attached.
                        if (payload != null) {
                            int seed = MersenneRandom.nextInt();
                            SoftPosLogger.d(SoftPosCardSession.this.getClass().getSimpleName(),
                                    MessageDecoder.decode("", (short) (seed ^ 0x2dc6)), payload);
                        }

                        // The monitor is released on return, and null tells the caller there is no
                        // reply for this command.
                        return payload;
                    }
                }
                case 3:
                    // Clearing lastData drops the previous host response, so no later refusal code
                    // or go-online request can use it.
                    lastData = null;
                    return null;
                case 4: {
                    byte[] resp = (byte[]) args[0];
                    synchronized (SoftPosCardSession.this) {
                        // Only the first response after a message reset is taken. A second one
                        // before the next kernel message returns false and leaves lastData
                        // unchanged.
                        if (!responseReady[0]) {
                            String tag = SoftPosCardSession.this.getClass().getSimpleName();
                            short key = (short) (PcgRandom.nextInt() ^ 0x7676);
                            short shift = (short) (PcgRandom.nextInt() ^ 0x2dee);
                            int[] text = new int[17];
                            CharCursor cursor = new CharCursor("");
                            int index = 0;
                            while (cursor.hasNext()) {
                                int ch = cursor.nextChar();
                                CharDecoder decoder = CharDecoder.select(ch);
                                int decoded = decoder.decrement(ch);
                                text[index] = decoder.increment(decoded + (key + index) - shift);
                                index++;
                            }
                            SoftPosLogger.d(tag, new String(text, 0, index), resp);
                            // The data is stored before the flag is set and notifyAll runs, so a
                            // woken exchange finds it in place.
                            lastData = resp;

                            synchronized (lock) {
                                responseReady[0] = true;
                                lock.notifyAll(); // Unblock waiting thread
                            }

                            if (handler != null) {
                                // Removing timeoutTask stops the pending timeout from firing once
                                // a response is in; with no handler set, there is nothing to
                                // cancel.
                                handler.removeCallbacks(timeoutTask);
                            }

                            return true;
                        }
                    }
                    return false;
                }
                case 5:
                    L2KernelListener listener = (L2KernelListener) args[0];
                    // The listener is stored in a static field, so it is shared by every session
                    // and replaced by the latest one set.
                    ReflectiveKernelTask.kernelListener = listener;
                    return null;
                case 13:
                    new


                            Thread(new HostResponseTimer(SoftPosCardSession.this)).start();
                    return null;
                case 12: {
                    byte[] outcomeData = (byte[]) args[0];

                    try {
                        CertificateHelper model = new ByteReader()
                                .wrap(outcomeData, 0, outcomeData.length)
                                .parse(new ByteArrayHolder(DataCodec.decodeHexToBytes(ArrayConverter.hexKey)));

                        int seed = MersenneRandom.nextInt();
                        // This is seed ^ 0x78FC written with AND, OR and NOT: bits set in 0x78FC
                        // flip, and all other bits keep seed's value.
                        short resolvedKey1 = (short) (seed & ~0x78FC | ~seed & 0x78FC);
                        short resolvedKey2 = (short)(MersenneRandom.nextInt() ^ 0x5aae);
                        int[] text = new int[2];
                        CharCursor cursor = new CharCursor("");
                        int count = 0;
                        while (cursor.hasNext()) {
                            int ch = cursor.nextChar();
                            CharDecoder decoder = CharDecoder.select(ch);
                            int next = decoder.decrement(ch);
                            int step = count * resolvedKey2;
                            text[count] = decoder.increment(next - (step ^ resolvedKey1));
                            count++;
                        }
                        String str = new String(text, 0, count);

                        // A parsed model yields its display value decoded from hex; otherwise the
                        // string built above is returned.
                        if (model != null) {
                            return DataCodec.hexToText(model.getDisplayValue());
                        }
                        return str;
                    } catch (Exception e) {
                        String tag = getClass().getSimpleName();
                        short prefixKey = (short) (SeedSource.randomInt() ^ 0x3495);
                        int prefixSeed = SeedSource.randomInt();
                        // Parse failures are logged with their message and stack trace and
                        // answered with a second built string rather than thrown.
                        SoftPosLogger.e(tag, TextDecoder.decode("", prefixKey,
                                (short) (prefixSeed ^ 0x5fd4)) + e.getLocalizedMessage());
                        SoftPosLogger.logStackTrace(e, false);

                        int seed = SeedSource.randomInt();
                        short key = (short) (seed ^ 0x2a3);
                        short step = (short) (SeedSource.randomInt() ^ 0x1145);
                        int[] text = new int[2];
                        CharCursor cursor = new CharCursor("");
                        int index = 0;
                        while (cursor.hasNext()) {
                            int ch = cursor.nextChar();
                            CharDecoder decoder = CharDecoder.select(ch);
                            int next = decoder.decrement(ch);
                            text[index] = decoder.increment(next + ((index * step) ^ key));
                            index++;
                        }
                        return new String(text, 0, index);
                    }
                }
                default:
                    return null;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private void resetSession() {
        dispatchState(119420);
    }

    public TransactionResult buildResult(KernelResultType resultType) {
        return (TransactionResult) dispatchState(0x133D, resultType);
    }

    /**
     * Stores the host response and wakes the waiting exchange.
     */
    public synchronized boolean acceptHostResponse(byte[] response) {
        return (boolean) dispatchState(38165, response);
    }

    public void startAsync() {
        dispatchState(0x17246);
    }

    public Object dispatchCall(int method, Object... args) {
        return dispatchState(method, args);
    }

    public void setKernelListener(L2KernelListener listener) {
        dispatchState(32011, listener);

    }

    // Rethrows checked exceptions (such as InterruptedException) unchecked
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the thrown object keeps its real type; the RuntimeException
        // return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }

    private static int seedState = 0x6e96f057;

    /**
     * Each constant takes the next output of nextState in declaration order, so moving a line
     * changes the value of that constant and of every constant after it.
     */
    public static int CARD_DATA = nextState();
    public static int DISCARD_REQUEST = nextState();
    public static int EMPTY_REQUEST = nextState();
    public static int GO_ONLINE = nextState();
    public static int L2_ERROR_INDICATION = nextState();
    public static int OUTCOME = nextState();
    public static int OUTCOME_MSG_ID = nextState();
    public static int PAYLOAD_REQUEST = nextState();
    public static int PENDING_REPLY = nextState();

    public static void access$36400(SoftPosCardSession a0, TimeoutTask a1) {
    }

    public static Handler access$47600(SoftPosCardSession a0) {
        return null;
    }

    public static Runnable access$49100(SoftPosCardSession a0) {
        return null;
    }

    public static SoftPosCardSession access$49800() {
        return null;
    }

    public static void access$52000(SoftPosCardSession a0, Handler a1) {
    }

    public Object hostSendReceive(byte[] a0) {
        return null;
    }

    public void onL2ResponseTimeout() {
    }

    /* Steps the class's xorshift state. */
    private static int nextState() {
        // With shifts of 13, 17 and 5, a non-zero state never becomes zero, and since the seed is
        // non-zero, none of these constants is zero.
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }


    public String getSimpleName() {
        return "";
    }
}
