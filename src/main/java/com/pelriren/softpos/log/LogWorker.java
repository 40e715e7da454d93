/*
 * Collects log events in a shared static list and sends them through a HostGateway, either from a
 * WorkManager job that re-enqueues itself or from an immediate flush. Callers add entries with
 * addLog and install the gateway with setServiceImpl; if the log API is enabled with a URL and no
 * gateway is set, the worker asks WorkManager to retry. addLog, immediateSendLog, setServiceImpl
 * and doWork each pass an integer seed to a dispatcher whose switch picks a branch from the seed
 * modulo a value mixed from PcgRandom.nextInt(). Anonymous ResultListener2 objects route their
 * callbacks through the same kind of switch. The worker path clears the buffer in its callbacks
 * and enqueues the next run, while the immediate path clears it before sending and only logs the
 * outcome.
 */
package com.pelriren.softpos.log;

import android.content.Context;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.pelriren.softpos.model.request.LogEventRequest;
import com.pelriren.softpos.utils.InternalErrorCodes;
import com.pelriren.softpos.utils.SoftPosInfo;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import orion.acquila.libra.support.CallState;
import orion.acquila.libra.support.CharCursor;
import orion.acquila.libra.support.ErrorResponse;
import orion.acquila.libra.support.HostGateway;
import orion.acquila.libra.support.IntCodec;
import orion.acquila.libra.support.KeyTable;
import orion.acquila.libra.support.PcgRandom;
import orion.acquila.libra.support.ResultListener2;
import orion.acquila.libra.support.ScrambledRandom;
import orion.acquila.libra.support.SeedGenerator;
import orion.acquila.libra.support.SeedSource;
import orion.acquila.libra.support.SeedStream;
import orion.acquila.libra.support.SeedSupplier;
import orion.acquila.libra.support.StringDecryptor;

/**
 * A WorkManager worker whose instances send the buffer; the buffer and the gateway are static, so
 * all instances and the static helpers share them.
 */
public class LogWorker extends Worker {
    /**
     * Shared across workers and static callers; the add branch recreates it if it is ever null,
     * and both send paths copy it before handing entries to the gateway.
     */
    private static ArrayList<LogEventRequest> logBuffer = new ArrayList<>();
    /**
     * Stays null until setServiceImpl runs; the worker path checks for null and returns retry, but
     * the immediate flush calls it without a check.
     */
    private static HostGateway serviceImpl;

    public LogWorker(Context context, WorkerParameters params){
        super(context, params);
    }

    @Override
    public Result doWork() {
        // The cast assumes the selected branch returns a WorkManager Result; the other branches
        // return null or an unrelated object.
        return (Result) this.runWorkStep(121879);
    }

    /**
     * Public entry that forwards any seed and arguments to the private dispatcher, so the branch
     * it reaches depends on the seed.
     */
    public Object dispatch(int seed, Object... args) {
        return runWorkStep(seed, args);
    }

    /**
     * Picks a branch from seed modulo a divisor built from PcgRandom.nextInt() XOR a constant; one
     * branch sends the buffer, one enqueues the next run, and any other remainder returns null.
     */
    private Object runWorkStep(int seed, Object... args) {
        switch(seed % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 10:
                // When logging is disabled or no URL is set, nothing is sent or rescheduled and
                // the worker still returns success, so the periodic chain stops here.
                if (!SoftPosInfo.isLogApiDisable() && SoftPosInfo.getLogApiURL() != null && !SoftPosInfo.getLogApiURL().isEmpty()) {

                    // Returning retry leaves WorkManager to run the job again under its backoff
                    // policy, so a gateway installed later is picked up without losing buffered
                    // entries.
                    if (serviceImpl == null) {
                        return Result.retry();
                    }

                    if (logBuffer != null && !logBuffer.isEmpty()) {
                        // Sends a copy so the gateway does not work on the live list, which other
                        // threads may add to through addLog.
                        ArrayList<LogEventRequest> logsCopy = new ArrayList<>(logBuffer);
                        // The listener calls getApplicationContext and scheduleNextWork on the
                        // enclosing worker, so it keeps that worker reachable until a callback
                        // fires.
                        serviceImpl.sendLogEvents(logsCopy, new ResultListener2() {
                            @Override
                            public void onFailure(int integer1, int integer2, String value) {
                                this.dispatchCallback(63783, integer1, integer2, value);
                            }

                            @Override
                            public void onSuccess(Object objectValue) {
                                this.dispatchCallback(16549, objectValue);
                            }

                            @Override
                            public void onInternalError(InternalErrorCodes errorCodes, String errorMessage) {
                                this.dispatchCallback(1530, errorCodes, errorMessage);
                            }

                            public Object dispatch(int eventSeed, Object... eventArgs) {
                                return dispatchCallback(eventSeed, eventArgs);
                            }

                            // Each public callback passes its own seed and arguments here; the
                            // branches cast eventArgs by position, so the argument order in the
                            // callers must match the casts below.
                            private Object dispatchCallback(int eventSeed, Object... eventArgs) {
                                switch (eventSeed % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
                                    // Reads an InternalErrorCodes and a message, the pair
                                    // onInternalError passes; the buffer is cleared and the next
                                    // run enqueued even though nothing was confirmed as delivered.
                                    case 299: {
                                        InternalErrorCodes errorCodes = (InternalErrorCodes) eventArgs[0];
                                        String errorMessage = (String) eventArgs[1];
                                        logBuffer.clear();
                                        scheduleNextWork(getApplicationContext());

                                        String tag = getClass().getSimpleName();
                                        int keySeed = SeedSupplier.nextInt();
                                        // The key passed to the decryptor is the bitwise
                                        // complement of keySeed XOR 0x5b08; the tag comes from the
                                        // listener's own runtime class, not from LogWorker.
                                        Log.d(tag, StringDecryptor.decrypt("", (short) ((~keySeed | 0x5b08) & (keySeed | 0xffffa4f7))) + errorCodes.getCode());
                                        return null;
                                    }
                                    case 546: {
                                        Object objectValue = eventArgs[0];
                                        // On success the whole buffer is dropped, including any
                                        // entries added after the copy was taken at send time.
                                        logBuffer.clear();
                                        scheduleNextWork(getApplicationContext());

                                        String tag = getClass().getSimpleName();
                                        // Decode the protected log message.
                                        int keySeed = SeedSource.nextInt();
                                        // The mask form is keySeed XOR 0x14b3, kept as a short.
                                        short offset = (short) (~keySeed & 0x14b3 | ~0x14b3 & keySeed);
                                        // Holds at most 32 code points; a cursor that yields more
                                        // characters would throw ArrayIndexOutOfBoundsException.
                                        int[] messageChars = new int[32];
                                        CharCursor cursor = new CharCursor("");
                                        int index = 0;
                                        while (cursor.hasNext()) {
                                            int current = cursor.next();
                                            IntCodec codec = IntCodec.of(current);
                                            int value = codec.toValue(current);
                                            // The table key wraps by index modulo the table
                                            // length, so messages longer than the table reuse keys
                                            // from the start.
                                            short key = KeyTable.KEYS[index % KeyTable.KEYS.length];
                                            // (a & b) + (a | b) equals a + b, so shifted is offset
                                            // + index; for example offset 6 and index 3 give 2 + 7
                                            // = 9.
                                            int shifted = (offset & index) + (offset | index);
                                            // (~key | ~shifted) & (key | shifted) is key XOR
                                            // shifted, and that result is subtracted from the
                                            // decoded value before it is turned back into a code
                                            // point.
                                            messageChars[index] = codec.toCodePoint(value - ((~key | ~shifted) & (key | shifted)));
                                            int increment = 1;
                                            // Adds 1 to index with XOR and carry: for index 5
                                            // (101), partial 100 with carry 10, then partial 110
                                            // with carry 0, giving 6.
                                            while (increment != 0) {
                                                int partial = index ^ increment;
                                                increment = (index & increment) << 1;
                                                index = partial;
                                            }
                                        }
                                        Log.d(tag, new String(messageChars, 0, index));
                                        return null;
                                    }
                                    case 1002: {
                                        int integer1 = (int) eventArgs[0];
                                        int integer2 = (int) eventArgs[1];
                                        String errorString = (String) eventArgs[2];

                                        // Rebuilds an ErrorResponse from the two codes and message
                                        // onFailure passes, so the gateway's result helper can
                                        // judge it like any other error.
                                        ErrorResponse errorResponse = new ErrorResponse();
                                        errorResponse.setErrorCode(integer1);
                                        errorResponse.setErrorSubCode(integer2);
                                        errorResponse.setMessage(errorString);

                                        // The buffer is kept when the helper reports anything but
                                        // SUCCESS, so those entries go out again on the next run.
                                        if (serviceImpl.getResultHelper().evaluate(errorResponse) == CallState.SUCCESS) {
                                            logBuffer.clear();
                                        }

                                        // Rescheduled whether or not the buffer was cleared,
                                        // keeping the periodic chain alive after a failure.
                                        scheduleNextWork(getApplicationContext());

                                        String tag = getClass().getSimpleName();
                                        StringBuilder builder = new StringBuilder();
                                        // Decode the protected log message parts.
                                        short prefixKey = (short) (SeedGenerator.nextInt() ^ 0xffffcb90);
                                        // Capacity 36 for the prefix; a longer decoded prefix
                                        // would overflow the array.
                                        int[] prefixChars = new int[36];
                                        CharCursor prefixCursor = new CharCursor("");
                                        int prefixIndex = 0;
                                        while (prefixCursor.hasNext()) {
                                            int current = prefixCursor.next();
                                            IntCodec codec = IntCodec.of(current);
                                            int value = codec.toValue(current);
                                            // sum starts at 2 * prefixKey and the carry loop adds
                                            // prefixKey once more, so sum ends at 3 * prefixKey;
                                            // for prefixKey 4 the loop yields 12.
                                            int sum = prefixKey + prefixKey;
                                            int carry = prefixKey;
                                            while (carry != 0) {
                                                int partial = sum ^ carry;
                                                carry = (sum & carry) << 1;
                                                sum = partial;
                                            }
                                            // Subtracts sum + prefixIndex, written as (sum & i) +
                                            // (sum | i); for sum 12 and index 2 that is 0 + 14 =
                                            // 14.
                                            prefixChars[prefixIndex] = codec.toCodePoint(value - ((sum & prefixIndex) + (sum | prefixIndex)));
                                            int increment = 1;
                                            while (increment != 0) {
                                                int partial = prefixIndex ^ increment;
                                                increment = (prefixIndex & increment) << 1;
                                                prefixIndex = partial;
                                            }
                                        }
                                        StringBuilder withCode = builder.append(new String(prefixChars, 0, prefixIndex)).append(integer1);
                                        int keySeed = SeedSource.nextInt();
                                        // The mask form is keySeed XOR 0x5902, kept as a short.
                                        short separatorKey = (short) ((~keySeed | 0xffffa6fd) & (keySeed | 0x5902));
                                        int[] separatorChars = new int[1];
                                        CharCursor separatorCursor = new CharCursor("");
                                        int separatorIndex = 0;
                                        while (separatorCursor.hasNext()) {
                                            int current = separatorCursor.next();
                                            IntCodec codec = IntCodec.of(current);
                                            int value = codec.toValue(current);
                                            // sum starts at 2 * separatorKey and the loop adds
                                            // separatorIndex, so the first character uses 2 *
                                            // separatorKey + 0.
                                            int sum = separatorKey + separatorKey;
                                            int carry = separatorIndex;
                                            while (carry != 0) {
                                                int partial = sum ^ carry;
                                                carry = (sum & carry) << 1;
                                                sum = partial;
                                            }
                                            // Unlike the prefix loop, this adds sum to the value:
                                            // (sum & value) + (value | sum) equals sum + value.
                                            separatorChars[separatorIndex] = codec.toCodePoint((sum & value) + (value | sum));
                                            int increment = 1;
                                            while (increment != 0) {
                                                int partial = separatorIndex ^ increment;
                                                increment = (separatorIndex & increment) << 1;
                                                separatorIndex = partial;
                                            }
                                        }
                                        // The logged line is prefix, first code, separator, second
                                        // code, built on the same StringBuilder.
                                        Log.d(tag, withCode.append(new String(separatorChars, 0, separatorIndex)).append(integer2).toString());
                                        return null;
                                    }
                                }

                                return null;
                            }
                        });
                    } else {
                        // Reached when the log API is enabled but the buffer is empty or null; the
                        // run only logs and enqueues the next one.
                        String tag = getClass().getSimpleName();
                        // Decode the protected log message.
                        int offsetSeed = SeedGenerator.nextInt();
                        // Equivalent to the complement of offsetSeed XOR 0xa6c, because 0xfffff593
                        // is the complement of 0xa6c.
                        short offset = (short) ((~offsetSeed | 0xa6c) & (offsetSeed | 0xfffff593));
                        int stepSeed = SeedGenerator.nextInt();
                        // Equivalent to the complement of stepSeed XOR 0x5d35.
                        short step = (short) (~stepSeed & ~0x5d35 | 0x5d35 & stepSeed);
                        // Capacity 19; more characters from the cursor would overflow the array.
                        int[] messageChars = new int[19];
                        CharCursor cursor = new CharCursor("");
                        int index = 0;
                        while (cursor.hasNext()) {
                            int current = cursor.next();
                            IntCodec codec = IntCodec.of(current);
                            int value = codec.toValue(current);
                            short key = KeyTable.KEYS[index % KeyTable.KEYS.length];
                            // With carry and sum both starting at offset, the first pass leaves
                            // sum 0 and carry 2 * offset, the second moves that into sum, so sum
                            // ends as 2 * offset.
                            int carry = offset;
                            int sum = carry;
                            while (carry != 0) {
                                int partial = sum ^ carry;
                                carry = (carry & sum) << 1;
                                sum = partial;
                            }
                            // For offset 3, index 2 and step 5, mixed is 6 + 10 = 16.
                            int mixed = sum + index * step;
                            // This is key XOR mixed, added to the decoded value on the next line.
                            int masked = (~key | ~mixed) & (key | mixed);
                            messageChars[index] = codec.toCodePoint((masked & value) + (value | masked));
                            index++;
                        }
                        Log.d(tag, new String(messageChars, 0, index));
                        // If no logs, reschedule for next interval
                        scheduleNextWork(getApplicationContext());
                    }
                }
                // Returned after sending, after the empty-buffer branch, and when logging is
                // disabled; only a missing gateway produces retry.
                return Result.success();
                // Expects a Context in args[0]; after enqueueing, execution falls into the default
                // label and returns null.
                case 8:
                    Context context = (Context) args[0];
                    // A single delayed request rather than periodic work, so the worker keeps
                    // itself running only by enqueueing another request on each run.
                    OneTimeWorkRequest logWorkRequest = new OneTimeWorkRequest.Builder(LogWorker.class)
                            .setInitialDelay(15, TimeUnit.SECONDS)
                            .build();
                    // Enqueue is asynchronous; the request runs at least 15 seconds later under
                    // WorkManager's own constraints.
                    WorkManager.getInstance(context).enqueue(logWorkRequest);
                default:
            return null;
        }
    }

    /**
     * Passes the context as the one argument the dispatcher branch reads as args[0].
     */
    private void scheduleNextWork(Context context) {
        this.runWorkStep(57865, context);
    }

    /**
     * Only appends to the shared buffer; sending waits for the next worker run or an
     * immediateSendLog call.
     */
    public static void addLog(LogEventRequest logEventRequest){
        stateDispatch(57863,logEventRequest);
    }

    /**
     * Synchronized on LogWorker.class, the same monitor the flush branch takes again, which Java
     * allows because the lock is reentrant.
     */
    public static synchronized void immediateSendLog() {
        stateDispatch(92332);
    }

    /**
     * Stores the gateway in the static field that both send paths read.
     */
    public static void setServiceImpl(HostGateway service) {
        stateDispatch(108337,service);
    }

    /**
     * Static dispatcher over the shared state; like the instance one, the branch depends on the
     * seed modulo a divisor mixed from PcgRandom.nextInt().
     */
    public static Object stateDispatch(int stateSeed, Object... stateArgs) {
        switch (stateSeed % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 3:
                // Returns the live list, not a copy, so a caller sees and can change the shared
                // buffer.
                return logBuffer;
            case 4:
                // Expects a LogWorker in stateArgs[0] and a Context in stateArgs[1], and enqueues
                // the next run through that worker.
                LogWorker worker = (LogWorker) stateArgs[0];
                Context scheduleContext = (Context) stateArgs[1];
                worker.scheduleNextWork(scheduleContext);
                return null;
            case 5:
                return serviceImpl;
            case 6: {
                LogEventRequest log = (LogEventRequest) stateArgs[0];
                // Recreates the list if it was set to null, so adding never fails on a null
                // buffer.
                if (logBuffer == null) {
                    logBuffer = new ArrayList<>();
                }

                logBuffer.add(log);
                return null;
            }
            case 7:{
                // Holding the class lock makes the copy and clear happen together against other
                // callers that take the same lock; addLog does not take it.
                synchronized(LogWorker.class) {
                    // When logging is disabled the buffer is left untouched and nothing is sent.
                    if (SoftPosInfo.isLogApiDisable()) {
                        return null;
                    }

                    ArrayList<LogEventRequest> logCopy = new ArrayList<>(logBuffer);
                    // Clearing before sending means entries are not retried here if delivery
                    // fails; the callbacks below only log.
                    logBuffer.clear();

                    // Unlike the worker path, serviceImpl is not checked for null first, so
                    // setServiceImpl must have run before an immediate flush.
                    serviceImpl.sendLogEvents(logCopy, new ResultListener2() {
                        @Override
                        public void onFailure(int integer1, int integer2, String value) {
                            this.dispatchFlushCallback(104406, integer1, integer2, value);
                        }

                        @Override
                        public void onSuccess(Object objectValue) {
                            this.dispatchFlushCallback(62096, objectValue);
                        }

                        @Override
                        public void onInternalError(InternalErrorCodes errorCodes, String errorMessage) {
                            this.dispatchFlushCallback(5223, errorCodes, errorMessage);
                        }

                        public Object dispatch(int callbackSeed, Object... callbackArgs) {
                            return dispatchFlushCallback(callbackSeed, callbackArgs);
                        }

                        // The same callback seeds as the worker listener feed this switch, but no
                        // branch clears the buffer or reschedules work, since the buffer was
                        // already emptied.
                        private Object dispatchFlushCallback(int callbackSeed, Object... callbackArgs) {
                            switch(callbackSeed % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
                                case 299: {
                                    InternalErrorCodes errorCodes = (InternalErrorCodes) callbackArgs[0];
                                    String errorString = (String) callbackArgs[1];
                                    String tag = getClass().getSimpleName();
                                    StringBuilder builder = new StringBuilder();
                                    // Decode the protected log message.
                                    int keySeed = SeedStream.nextInt();
                                    // Equivalent to the complement of keySeed XOR 0x53a6.
                                    short offset = (short) (~keySeed & ~0x53a6 | 0x53a6 & keySeed);
                                    // Capacity 34; a longer message would overflow.
                                    int[] messageChars = new int[34];
                                    CharCursor cursor = new CharCursor("");
                                    int index = 0;
                                    while (cursor.hasNext()) {
                                        int current = cursor.next();
                                        IntCodec codec = IntCodec.of(current);
                                        // Subtracts offset + index from each value, so with offset
                                        // 10 the character at index 3 drops by 13.
                                        messageChars[index] = codec.toCodePoint(codec.toValue(current) - (offset + index));
                                        int increment = 1;
                                        while (increment != 0) {
                                            int partial = index ^ increment;
                                            increment = (index & increment) << 1;
                                            index = partial;
                                        }
                                    }
                                    Log.d(tag, builder.append(new String(messageChars, 0, index)).append(errorCodes.getCode()).toString());
                                    return null;
                                }
                                case 546: {
                                    Object result = callbackArgs[0];
                                    String tag = getClass().getSimpleName();
                                    // Decode the protected log message.
                                    int keySeed = ScrambledRandom.nextInt();
                                    // The mask form is keySeed XOR 0x6d17.
                                    short offset = (short) ((~keySeed | 0xffff92e8) & (keySeed | 0x6d17));
                                    int[] messageChars = new int[32];
                                    CharCursor cursor = new CharCursor("");
                                    int index = 0;
                                    while (cursor.hasNext()) {
                                        int current = cursor.next();
                                        IntCodec codec = IntCodec.of(current);
                                        int value = codec.toValue(current);
                                        // doubled is 2 * offset, and the next line subtracts
                                        // doubled + index via (d & i) + (d | i).
                                        int doubled = offset + offset;
                                        messageChars[index] = codec.toCodePoint(value - ((doubled & index) + (doubled | index)));
                                        index++;
                                    }
                                    Log.d(tag, new String(messageChars, 0, index));
                                    return null;
                                }
                                case 1002: {
                                    int code1 = (int) callbackArgs[0];
                                    int code2 = (int) callbackArgs[1];
                                    String errorString = (String) callbackArgs[2];
                                    String tag = getClass().getSimpleName();
                                    StringBuilder builder = new StringBuilder();
                                    // Decode the protected log message parts.
                                    short prefixKey = (short) (SeedStream.nextInt() ^ 0xffffb179);
                                    int[] prefixChars = new int[36];
                                    CharCursor prefixCursor = new CharCursor("");
                                    int prefixIndex = 0;
                                    while (prefixCursor.hasNext()) {
                                        int current = prefixCursor.next();
                                        IntCodec codec = IntCodec.of(current);
                                        int value = codec.toValue(current);
                                        // The carry loop adds prefixIndex to prefixKey, so sum is
                                        // prefixKey + prefixIndex, which is then added to the
                                        // value.
                                        int sum = prefixKey;
                                        int carry = prefixIndex;
                                        while (carry != 0) {
                                            int partial = sum ^ carry;
                                            carry = (carry & sum) << 1;
                                            sum = partial;
                                        }
                                        prefixChars[prefixIndex] = codec.toCodePoint(sum + value);
                                        // (i | 1) + (i & 1) equals i + 1: for i 4 it is 5 + 0, for
                                        // i 5 it is 5 + 1.
                                        prefixIndex = (prefixIndex | 1) + (prefixIndex & 1);
                                    }
                                    StringBuilder withCode = builder.append(new String(prefixChars, 0, prefixIndex)).append(code1);
                                    int offsetSeed = SeedGenerator.nextInt();
                                    // Both keys here are complements of a seed XOR a constant,
                                    // since 0xffffc4da and 0xffffc3b0 are the complements of
                                    // 0x3b25 and 0x3c4f.
                                    short offset = (short) ((~offsetSeed | 0x3b25) & (offsetSeed | 0xffffc4da));
                                    int adjustSeed = SeedGenerator.nextInt();
                                    short adjust = (short) ((~adjustSeed | 0x3c4f) & (adjustSeed | 0xffffc3b0));
                                    int[] separatorChars = new int[1];
                                    CharCursor separatorCursor = new CharCursor("");
                                    int separatorIndex = 0;
                                    while (separatorCursor.hasNext()) {
                                        int current = separatorCursor.next();
                                        IntCodec codec = IntCodec.of(current);
                                        // The character value is offset + separatorIndex + decoded
                                        // value - adjust; with offset 7, index 0, value 50 and
                                        // adjust 4 that gives 53.
                                        separatorChars[separatorIndex] = codec.toCodePoint((offset & separatorIndex) + (offset | separatorIndex) + codec.toValue(current) - adjust);
                                        int increment = 1;
                                        while (increment != 0) {
                                            int partial = separatorIndex ^ increment;
                                            increment = (separatorIndex & increment) << 1;
                                            separatorIndex = partial;
                                        }
                                    }
                                    Log.d(tag, withCode.append(new String(separatorChars, 0, separatorIndex)).append(code2).toString());
                                    return null;
                                }
                                default:
                                    return null;
                            }
                        }
                    });
                    return null;
                }
            }
            // Expects a HostGateway in stateArgs[0]; it replaces any earlier gateway without
            // checking for null.
            case 9: {
                HostGateway grpcservice = (HostGateway) stateArgs[0];
                serviceImpl = grpcservice;
                return null;
            }
            default:
                return null;
        }
    }


    /**
     * An instance method with no link to Class.getSimpleName; the tag lines call the Class method
     * through getClass(), not this one.
     */
    public String getSimpleName() {
        return "";
    }
}
