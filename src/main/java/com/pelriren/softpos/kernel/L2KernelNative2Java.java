/*
 * Connects a payment kernel to Android NFC, the UI listeners and a host session through one
 * central switch. The public methods, other than the constructor, dispatchKeyQuery itself and six
 * fixed-result methods at the end, pass a fixed code and their arguments to dispatchNfcOperation,
 * or to the static dispatchKeyQuery. That method reduces the code modulo a runtime divisor and
 * switches on the result, and values it does not handle fall through to dispatchKernelEvent. The
 * setter cases fill static fields (activity, reader service, IsoDep, host session, listeners) that
 * the card, reader-mode, host, beep, LED, message and double-tap cases read later, so a case run
 * before its setter sees null. The PIN case starts a thread that asks the listener for a PIN, then
 * polls the shared pinResult slot under this object's monitor until a non-negative value has been
 * stored.
 */
package com.pelriren.softpos.kernel;

import android.app.Activity;
import android.content.Context;
import android.nfc.tech.IsoDep;

import com.pelriren.softpos.interfaces.KernelTestUIListener;
import com.pelriren.softpos.interfaces.L2KernelListener;
import com.pelriren.softpos.log.SoftPosLogger;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;

import orion.acquila.libra.support.TransactionHistorySaver;
import orion.acquila.libra.support.ErrorNotifier;
import orion.acquila.libra.support.RegisterResponseHandler;
import orion.acquila.libra.support.MersenneRandom;
import orion.acquila.libra.support.SeedSource;
import orion.acquila.libra.support.CharCursor;
import orion.acquila.libra.support.StringDecodingProvider;
import orion.acquila.libra.support.DatabaseLookupTask;
import orion.acquila.libra.support.KeySpecFactory;
import orion.acquila.libra.support.Bootstrap4;
import orion.acquila.libra.support.TransactionLogTask;
import orion.acquila.libra.support.FieldResolver;
import orion.acquila.libra.support.Settings2;
import orion.acquila.libra.support.Defaults;
import orion.acquila.libra.support.DataCodec;
import orion.acquila.libra.support.SessionState;
import orion.acquila.libra.support.PollingThread;
import orion.acquila.libra.support.ReflectiveLauncher;
import orion.acquila.libra.support.ReceiverRegistrar;
import orion.acquila.libra.support.GlobalState;
import orion.acquila.libra.support.DaoWriteTask;
import orion.acquila.libra.support.BlockedException;
import orion.acquila.libra.support.TlvCursor;
import orion.acquila.libra.support.DatabaseQueryTask3;
import orion.acquila.libra.support.ContextFlagReader;
import orion.acquila.libra.support.FileIo;
import orion.acquila.libra.support.ReflectiveTaskRunner2;
import orion.acquila.libra.support.Diagnostics;
import orion.acquila.libra.support.Flags;
import orion.acquila.libra.support.UuidHolder;
import orion.acquila.libra.support.FileUtils2;
import orion.acquila.libra.support.ReflectionCaller;
import orion.acquila.libra.support.SoftPosCardSession;
import orion.acquila.libra.support.Strings;
import orion.acquila.libra.support.PcgRandom;
import orion.acquila.libra.support.SecureProfileSaver;
import orion.acquila.libra.support.AppContextHolder;
import orion.acquila.libra.support.ApplicationInfo2;
import orion.acquila.libra.support.StartTransactionTask;
import orion.acquila.libra.support.SeedGenerator;
import orion.acquila.libra.support.ReflectiveKernelTask;
import orion.acquila.libra.support.DeviceInfo4;
import orion.acquila.libra.support.RequestEncryptor;
import orion.acquila.libra.support.StringDecryptor;
import orion.acquila.libra.support.NamedBlob;
import orion.acquila.libra.support.OnlineResponseTypeAdapter;
import orion.acquila.libra.support.ScriptRunner;
import orion.acquila.libra.support.PathUtils2;
import orion.acquila.libra.support.IntCodec;
import orion.acquila.libra.support.GlobalState2;
import orion.acquila.libra.support.Dispatcher2;
import orion.acquila.libra.support.ErrorReporter4;
import orion.acquila.libra.support.DeferredTask3;
import orion.acquila.libra.support.TimeUtils;
import orion.acquila.libra.support.ReflectiveLauncher2;
import orion.acquila.libra.support.DebugState;
import orion.acquila.libra.support.ListUtils2;
import orion.acquila.libra.support.Initializer;
import orion.acquila.libra.support.ThresholdChecker;
import orion.acquila.libra.support.Lifecycle2;
import orion.acquila.libra.support.CertificateKeys;
import orion.acquila.libra.support.KeyTable;
import orion.acquila.libra.support.ScrambledRandom;
import orion.acquila.libra.support.SeedStream;
import orion.acquila.libra.support.ClearDatabaseTask2;
import orion.acquila.libra.support.ReflectiveTaskRunner3;
import orion.acquila.libra.support.ScreenMetrics2;
import orion.acquila.libra.support.KeyStoreManager2;
import orion.acquila.libra.support.SeededRandom;

/**
 * Almost all state is static, so every instance reads and writes the same activity, IsoDep,
 * session, listeners and PIN slot. Only isRupaySecondTap belongs to the instance, and only the
 * message case reads it.
 */
public class L2KernelNative2Java {

    /**
     * Static, so one Activity is shared by all instances. It is written only by a setter case and
     * read only by the reader-mode case, which reports false and leaves reader mode alone while
     * this is null.
     */
    private static Activity activity;


    /**
     * Reader-mode service whose isAvailable, enableReaderMode and disableReaderMode calls drive
     * the RF-state case. That case calls isAvailable with no null check, so calling it before this
     * field is set throws a NullPointerException, which rethrow passes to the caller unwrapped.
     */
    private static TimeUtils nfcReaderService;

    /**
     * Host session used by the host send/receive case. If it is still null, the
     * NullPointerException from hostSendReceive is an Exception caught inside that case, so the
     * caller gets an empty byte array instead of an error.
     */
    private static SoftPosCardSession l2Operation;

    /**
     * Card connection used by the reconnect case and the APDU case. Both re-read this static field
     * before each step instead of keeping one local reference, so a setter call in between changes
     * which tag the later steps use.
     */
    private static IsoDep isoDep;

    /**
     * One-slot mailbox for the PIN, shared by all instances. A value of -1 means nothing is
     * waiting. A setter case writes any int into slot 0, and the PIN case polls until the slot is
     * non-negative, returns it and writes -1 back, so each stored value is used once. Only the
     * array reference is final; the element stays writable.
     */
    public static final int[] pinResult = {-1};

    /**
     * Optional second listener. Each event case null-checks it and, when it is set, sends it the
     * same beep, card-read or message event after the main listener.
     */
    private static KernelTestUIListener kernelTestUIListener;

    /**
     * The only per-instance field. The constructor sets it to false, a setter case assigns it, and
     * the message case reads it to decide whether message index 3 also raises onCardReadSuccess on
     * the main listener.
     */
    private boolean isRupaySecondTap;

    /**
     * Public static listener for kernel events. Every case that uses it null-checks it first, and
     * the PIN thread reads it only when it runs, not when it is created.
     */
    public static L2KernelListener l2KernelListener;


    /**
     * Every return leaves isRupaySecondTap false; the loop changes only counters on the way. limit
     * = ReflectiveTaskRunner2.counter % 8 lies in -7..7. If limit is 0 or negative, step 0 passes
     * the first test, doubled comes out as 0, 0 <= 0 holds and the constructor returns at once. If
     * limit is 5, step 0 fails the test, ListUtils2.counter becomes 1 and step grows to 69; on the
     * next pass 69 >= 5 and doubled is 138, so it returns.
     */
    public L2KernelNative2Java() {
        int step = 0;
        while (true) {
            int limit = ReflectiveTaskRunner2.counter % 8;
            int one = 1;
            // Java's % keeps the sign of the dividend, so a negative counter gives a negative
            // limit, and step 0 passes this test on the first pass.
            if (step >= limit) {
                int carry = step;
                int doubled = carry;
                // The XOR and AND-shift loop adds carry to doubled without the + operator: XOR
                // adds each bit without carry, and AND shifted left moves the carries up. Starting
                // from 3 and 3: sum 0, carry 6; then sum 6, carry 0, so doubled ends as 6, twice
                // step.
                while (carry != 0) {
                    int sum = doubled ^ carry;
                    carry = (carry & doubled) << 1;
                    doubled = sum;
                }
                // For any non-negative step that does not overflow, twice step is at least step,
                // so the first pass that gets past the limit test also returns.
                if (step <= doubled) {
                    isRupaySecondTap = false;
                    return;
                }
            }
            // Reached only while step is still below the limit. It records step + 1 in the shared
            // ListUtils2 counter before step moves on.
            ListUtils2.counter = step + 1;
            int addend = 68;
            // This loop adds 68 to step and the next one adds 1, so each retry moves step forward
            // by 69. From 0 it becomes 69, which is already above any limit of 7 or less.
            while (addend != 0) {
                int sum = step ^ addend;
                addend = (step & addend) << 1;
                step = sum;
            }
            while (one != 0) {
                int sum = step ^ one;
                one = (step & one) << 1;
                step = sum;
            }
        }
    }

    // Operation codes are reduced modulo a runtime value before they are dispatched
    private Object dispatchNfcOperation(int opcode, Object... args) {
        // All Throwables, checked or not, leave through the catch at the end and rethrow, so an
        // IOException from the card reaches the caller unwrapped. Cases that break return the
        // response local as an Object, and each public wrapper casts it to its own return type.
        try {
            // The divisor comes from PcgRandom.nextInt() XOR a constant. % keeps the sign of the
            // dividend: 47045 % 100 and 47045 % -100 are both 45. A divisor of 0 throws
            // ArithmeticException, which the catch passes on unchanged.
            int operation = opcode % (PcgRandom.nextInt() ^ 0xeaea77f8);
            // These defaults are what cases return when they break: response stays null for the
            // setter cases, success stays true unless the reader-mode case finds no Activity, and
            // state stays 0 unless the reconnect case confirms a connection.
            boolean success = true;
            int state = 0;
            Object response = null;
            // Values 6 through 17 are handled here. Any other value, negative ones included, goes
            // to dispatchKernelEvent.
            switch (operation) {
                // Reconnects the current card: it closes the IsoDep, connects it again and returns
                // isConnected() as a Boolean. A null IsoDep, or an IOException or
                // SecurityException at any step, leaves state at 0, so the caller gets false
                // instead of an exception.
                case 7:
                    {
                        IsoDep currentIsoDep = L2KernelNative2Java.isoDep;
                        // RequestEncryptor.counter is cleared before the null check, so it is
                        // reset even when no card has been set.
                        RequestEncryptor.counter = 0;
                        // With no IsoDep the whole block is skipped and the case returns false.
                        if (currentIsoDep != null) {
                            connect: {
                                IsoDep closingIsoDep;
                                Exception error;
                                try {
                                    if (false) {
                                        throw (IOException) null;
                                    }
                                    // Every step re-reads the static isoDep rather than reusing
                                    // currentIsoDep, so close, connect and isConnected run against
                                    // the field as it stands at each step.
                                    closingIsoDep = L2KernelNative2Java.isoDep;
                                } catch (IOException | SecurityException e) {
                                    error = e;
                                    break connect;
                                }
                                if (ReflectiveLauncher.text == null) {
                                    TlvCursor.record(CertificateKeys.text);
                                }
                                IsoDep connectingIsoDep;
                                try {
                                    // close comes before connect so the same tag object gets a new
                                    // connection. If close throws, break connect skips the connect
                                    // and the connection check, and the result is false.
                                    closingIsoDep.close();
                                    connectingIsoDep = L2KernelNative2Java.isoDep;
                                } catch (IOException | SecurityException e) {
                                    error = e;
                                    break connect;
                                }
                                String debugText = DebugState.text;
                                if (debugText != null) {
                                    DatabaseQueryTask3.record(debugText.indexOf(99));
                                }
                                IsoDep connectedIsoDep;
                                try {
                                    // An IOException here also leaves through break connect, so a
                                    // card that has left the field reads as not connected rather
                                    // than as an error.
                                    connectingIsoDep.connect();
                                    connectedIsoDep = L2KernelNative2Java.isoDep;
                                } catch (IOException | SecurityException e) {
                                    error = e;
                                    break connect;
                                }
                                // (short) keeps the low 16 bits of the XOR, and the value is
                                // sign-extended when later used in int arithmetic. For example, a
                                // product of 0x00018000 becomes (short) 0x8000, which is -32768.
                                short key = (short) (SeedGenerator.nextInt() ^ 0xffffec27);
                                short key2 = (short) (SeedGenerator.nextInt() ^ 0xffffea69);
                                int[] codes = new int[4];
                                CharCursor cursor = new CharCursor("");
                                int index = 0;
                                // Each pass takes the next code point from the cursor, decodes it
                                // with the IntCodec chosen for that character, adds a key that
                                // depends on its position and re-encodes it into codes. index ends
                                // as the number of characters produced and is the length given to
                                // new String. The array has a fixed size, so input longer than it
                                // throws ArrayIndexOutOfBoundsException.
                                while (cursor.hasNext()) {
                                    int ch = cursor.next();
                                    IntCodec codec = IntCodec.forCode(ch);
                                    int value = codec.decode(ch);
                                    short tableKey = KeyTable.values[index % KeyTable.values.length];
                                    int doubled = key + key;
                                    int scaled = index * key2;
                                    // (a & b) + (a | b) equals a + b, and ~t & m | ~m & t equals t
                                    // ^ m. So total is the table entry XOR (2·key + index·key2).
                                    // With key 1, key2 2, index 3 and a table entry of 0, mixed is
                                    // 2 + 6 = 8 and total is 8.
                                    int mixed = (doubled & scaled) + (doubled | scaled);
                                    int total = ~tableKey & mixed | ~mixed & tableKey;
                                    while (value != 0) {
                                        int sum = total ^ value;
                                        value = (value & total) << 1;
                                        total = sum;
                                    }
                                    codes[index] = codec.encode(total);
                                    int one = 1;
                                    // This loop adds 1 to index with XOR and carry, the same as
                                    // index++.
                                    while (one != 0) {
                                        int sum = index ^ one;
                                        one = (index & one) << 1;
                                        index = sum;
                                    }
                                }
                                String numberText = new String(codes, 0, index);
                                // parseInt throws NumberFormatException on text that is not a
                                // decimal int. That type is not caught here, so it would leave
                                // through rethrow instead of turning into a false result.
                                int number = Integer.parseInt(numberText);
                                while (true) {
                                    StringBuilder builder = new StringBuilder();
                                    int seed = SeedGenerator.nextInt();
                                    // ~seed & ~m | m & seed equals ~(seed ^ m): a bit is 1 where
                                    // seed and the mask agree. For seed 0 and mask 0x3788 the
                                    // short is ~0x3788, that is 0xC877 (-14217).
                                    short key3 = (short) (~seed & ~0x3788 | 0x3788 & seed);
                                    int[] codes2 = new int[5];
                                    CharCursor cursor2 = new CharCursor("");
                                    int index2 = 0;
                                    while (cursor2.hasNext()) {
                                        int ch = cursor2.next();
                                        IntCodec codec = IntCodec.forCode(ch);
                                        int value = codec.decode(ch);
                                        short tableKey = KeyTable.values[index2 % KeyTable.values.length];
                                        int offset = key3 + key3 + index2;
                                        int total = (tableKey | offset) & (~tableKey | ~offset);
                                        while (value != 0) {
                                            int sum = total ^ value;
                                            value = (total & value) << 1;
                                            total = sum;
                                        }
                                        codes2[index2] = codec.encode(total);
                                        index2++;
                                    }
                                    // suffixed is the decoded characters followed by
                                    // ReflectiveLauncher.text. StringBuilder.append writes "null"
                                    // for a null String, so a missing text still gives a string.
                                    String suffixed = builder.append(new String(codes2, 0, index2)).append(ReflectiveLauncher.text).toString();
                                    StringBuilder builder2 = new StringBuilder().append(Settings2.text).append(suffixed);
                                    short key4 = (short) (SeedSource.nextInt() ^ 0xfffff990);
                                    int seed2 = SeedSource.nextInt();
                                    short key5 = (short) ((~seed2 | 0x382c) & (seed2 | 0xffffc7d3));
                                    int[] codes3 = new int[1];
                                    CharCursor cursor3 = new CharCursor("");
                                    int index3 = 0;
                                    while (cursor3.hasNext()) {
                                        int ch = cursor3.next();
                                        IntCodec codec = IntCodec.forCode(ch);
                                        int value = codec.decode(ch);
                                        int offset = key4 + index3;
                                        int total = (offset & value) + (offset | value);
                                        codes3[index3] = codec.encode((total & key5) + (total | key5));
                                        index3 = (index3 | 1) + (index3 & 1);
                                    }
                                    // FieldResolver.text is built from Settings2.text, suffixed
                                    // and a third decoded piece, in that order. Later cases append
                                    // to it or take its length.
                                    FieldResolver.text = builder2.append(new String(codes3, 0, index3)).toString();
                                    if (suffixed.length() < 0) {
                                        TlvCursor.record(suffixed);
                                        int minusOne = -1;
                                        while (minusOne != 0) {
                                            int sum = number ^ minusOne;
                                            minusOne = (minusOne & number) << 1;
                                            number = sum;
                                        }
                                        if (number > numberText.length()) {
                                            continue;
                                        }
                                    }
                                    try {
                                        if (false) {
                                            throw (IOException) null;
                                        }
                                        // Only this isConnected result sets state to 1. Both the
                                        // normal path and the exception path break out of the
                                        // enclosing while loop, so the check runs once.
                                        state = connectedIsoDep.isConnected() ? 1 : 0;
                                        break;
                                    } catch (IOException | SecurityException e) {
                                        error = e;
                                        break;
                                    }
                                }
                            }
                        }
                        // Autoboxed Boolean. A caller that casts it to boolean gets true only when
                        // the reconnect reached isConnected() and it returned true.
                        response = state != 0;
                        break;
                    }

                // Switches NFC reader mode on or off for the stored Activity. It logs the request
                // first. If the reader service is available, it enables or disables reader mode
                // and returns true, or returns false when no Activity is set. If the service is
                // not available, it tells the main listener through onRupaySecondTap and returns
                // true.
                case 6:
                    {
                        // A missing argument throws ArrayIndexOutOfBoundsException, and a null one
                        // throws NullPointerException on unboxing; both reach the caller through
                        // rethrow.
                        boolean enable = (Boolean) args[0];
                        int seed = ScrambledRandom.nextInt();
                        // (~seed | m) & (seed | ~m) keeps the seed's bit where the mask has a 1
                        // and flips it where the mask has a 0, so it equals ~(seed ^ m), the same
                        // form as the key below it.
                        short key = (short) ((~seed | 0x3b30) & (seed | 0xffffc4cf));
                        int seed2 = ScrambledRandom.nextInt();
                        short key2 = (short) (~seed2 & ~0x587f | 0x587f & seed2);
                        int[] codes = new int[4];
                        CharCursor cursor = new CharCursor("");
                        int index = 0;
                        while (cursor.hasNext()) {
                            int ch = cursor.next();
                            IntCodec codec = IntCodec.forCode(ch);
                            int value = codec.decode(ch) - ((key & index) + (key | index));
                            codes[index] = codec.encode((value & key2) + (value | key2));
                            int one = 1;
                            while (one != 0) {
                                int sum = index ^ one;
                                one = (index & one) << 1;
                                index = sum;
                            }
                        }
                        // The decoded string is stored in ReflectiveLauncher.text and recorded in
                        // one expression. The not-available branch and later cases overwrite it.
                        FileIo.record(ReflectiveLauncher.text = new String(codes, 0, index));
                        StringBuilder builder = new StringBuilder();
                        int seed3 = ScrambledRandom.nextInt();
                        short key3 = (short) ((~seed3 | 0x628a) & (seed3 | 0xffff9d75));
                        int[] codes2 = new int[13];
                        CharCursor cursor2 = new CharCursor("");
                        int index2 = 0;
                        while (cursor2.hasNext()) {
                            int ch = cursor2.next();
                            IntCodec codec = IntCodec.forCode(ch);
                            int value = codec.decode(ch);
                            int carry = key3;
                            int doubled = carry;
                            while (carry != 0) {
                                int sum = doubled ^ carry;
                                carry = (carry & doubled) << 1;
                                doubled = sum;
                            }
                            // doubled is 2·key3 from the loop above, so total starts at 3·key3 +
                            // index2. The following loop adds the decoded character, so each
                            // character moves by a key that grows with its position.
                            int total = (doubled & key3) + (doubled | key3) + index2;
                            while (value != 0) {
                                int sum = total ^ value;
                                value = (value & total) << 1;
                                total = sum;
                            }
                            codes2[index2] = codec.encode(total);
                            index2 = (index2 | 1) + (index2 & 1);
                        }
                        String prefix = new String(codes2, 0, index2);
                        // Integer.reverseBytes swaps the byte order: 0x00000080 becomes
                        // 0x80000000, which is negative. Only counters whose low byte has its top
                        // bit set pass this sign test.
                        int reversed = Integer.reverseBytes(FieldResolver.counter);
                        if (reversed < 0 && DatabaseLookupTask.check(GlobalState.counter)) {
                            int hash = Bootstrap4.text.hashCode();
                            // (~r | ~h) & (h | r) equals r ^ h, so the block runs only when the
                            // byte-reversed counter equals the hash code of Bootstrap4.text.
                            if (((~reversed | ~hash) & (hash | reversed)) == 0) {
                                int base = GlobalState2.counter;
                                String source = PathUtils2.text;
                                short key4 = (short) (SeededRandom.nextInt() ^ 0x57d8);
                                int[] codes3 = new int[4];
                                CharCursor cursor3 = new CharCursor("");
                                int index3 = 0;
                                while (cursor3.hasNext()) {
                                    int ch = cursor3.next();
                                    IntCodec codec = IntCodec.forCode(ch);
                                    int value = codec.decode(ch);
                                    int carry = key4;
                                    int doubled = carry;
                                    while (carry != 0) {
                                        int sum = doubled ^ carry;
                                        carry = (doubled & carry) << 1;
                                        doubled = sum;
                                    }
                                    int offset = doubled + key4;
                                    codes3[index3] = codec.encode(value - ((offset & index3) + (offset | index3)));
                                    index3++;
                                }
                                DatabaseQueryTask3.record(base + source.lastIndexOf(new String(codes3, 0, index3)));
                            }
                        }
                        StringBuilder builder1 = builder.append(prefix);
                        int sessionCounter = SessionState.counter;
                        // The log line is the decoded prefix followed by "true" or "false" from
                        // the enable flag.
                        StringBuilder builder2 = builder1.append(enable);
                        Lifecycle2.record(Defaults.value);
                        Diagnostics.record(SessionState.counter);
                        String message = builder2.toString();
                        int globalCounter = GlobalState.counter;
                        int flagsCounter = Flags.counter;
                        int flagsCounter2 = Flags.counter;
                        ReflectionCaller.counter = ReflectionCaller.counter;
                        // Since (a & b) + (a | b) equals a + b, this sets RequestEncryptor.counter
                        // = GlobalState + Flags − (2·FieldResolver − OnlineResponseTypeAdapter).
                        // With 3, 4, 2 and 1 that is 7 − 3 = 4.
                        RequestEncryptor.counter = (globalCounter & flagsCounter) + (globalCounter | flagsCounter) - (FieldResolver.counter * 2 - OnlineResponseTypeAdapter.counter);
                        SoftPosLogger.i(message);
                        TimeUtils nfcReaderService = L2KernelNative2Java.nfcReaderService;
                        Lifecycle2.record(Defaults.value);
                        Diagnostics.record(Settings2.counter);
                        // isAvailable is called with no null check, so the reader service must
                        // already be set. Its answer chooses between the reader-mode branch and
                        // the second-tap notification.
                        boolean available = nfcReaderService.isAvailable();
                        // String.valueOf of counter % 10 gives the last decimal digit, with a
                        // minus sign for negative counters: -17 gives "-7".
                        PathUtils2.text = String.valueOf(GlobalState.counter % 10);
                        if (available) {
                            Activity activity = L2KernelNative2Java.activity;
                            int seed4 = SeedGenerator.nextInt();
                            short key5 = (short) (~seed4 & ~0x3abc | 0x3abc & seed4);
                            int[] codes4 = new int[4];
                            CharCursor cursor4 = new CharCursor("");
                            int index4 = 0;
                            while (cursor4.hasNext()) {
                                int ch = cursor4.next();
                                IntCodec codec = IntCodec.forCode(ch);
                                int value = codec.decode(ch);
                                int doubled = key5 + key5;
                                int offset = (doubled & index4) + (doubled | index4);
                                codes4[index4] = codec.encode((offset & value) + (value | offset));
                                index4 = (index4 | 1) + (index4 & 1);
                            }
                            Settings2.text = new String(codes4, 0, index4);
                            // With no Activity, reader mode is neither enabled nor disabled and
                            // the case returns false.
                            if (activity == null) {
                                success = false;
                            } else {
                                // The carry loop adds GlobalState.counter to GlobalState2.counter,
                                // so the next line sets RequestEncryptor.counter = GlobalState2 +
                                // GlobalState − (2·SessionState − GlobalState). With 5, 2 and 3
                                // that is 7 − 4 = 3.
                                int stateSum = GlobalState2.counter;
                                int stateCarry = GlobalState.counter;
                                while (stateCarry != 0) {
                                    int partial = stateSum ^ stateCarry;
                                    stateCarry = (stateSum & stateCarry) << 1;
                                    stateSum = partial;
                                }
                                int stateCounter = GlobalState2.counter;
                                ReflectiveTaskRunner2.counter = FieldResolver.counter;
                                RequestEncryptor.counter = stateSum - (SessionState.counter * 2 - GlobalState.counter);
                                // Both the enable and the disable branch end inside this labeled
                                // block. break stateChange jumps to success = true below, so
                                // leaving early still reports success.
                                stateChange: {
                                    // true enables reader mode for the stored Activity; false
                                    // disables it and needs no Activity argument.
                                    if (enable) {
                                        TimeUtils readerService = L2KernelNative2Java.nfcReaderService;
                                        Activity currentActivity = L2KernelNative2Java.activity;
                                        if (ReflectiveKernelTask.text != null) {
                                            StringBuilder builder3 = new StringBuilder().append(PollingThread.text);
                                            int seed5 = SeedStream.nextInt();
                                            short key6 = (short) (~seed5 & 0x16f2 | ~0x16f2 & seed5);
                                            int[] codes5 = new int[10];
                                            CharCursor cursor5 = new CharCursor("");
                                            int index5 = 0;
                                            while (cursor5.hasNext()) {
                                                int ch = cursor5.next();
                                                IntCodec codec = IntCodec.forCode(ch);
                                                codes5[index5] = codec.encode(codec.decode(ch) - ((key6 | index5) & (~key6 | ~index5)));
                                                index5++;
                                            }
                                            builder3.append(new String(codes5, 0, index5)).toString().length();
                                            int ceiling = (int) Math.ceil(Math.abs(Defaults.value * 1.0 / 3.141592653589793));
                                            if (ceiling < 0) {
                                                double sin = Math.sin(Math.random());
                                                double bound = -3.140000104904175;
                                                while (bound > sin || !(ceiling * bound < sin)) {
                                                    int seed6 = SeedGenerator.nextInt();
                                                    short key7 = (short) ((~seed6 | 0x5cb4) & (seed6 | 0xffffa34b));
                                                    int[] codes6 = new int[8];
                                                    CharCursor cursor6 = new CharCursor("");
                                                    while (cursor6.hasNext()) {
                                                        int ch = cursor6.next();
                                                        IntCodec codec = IntCodec.forCode(ch);
                                                        codes6[state] = codec.encode(codec.decode(ch) - (KeyTable.values[state % KeyTable.values.length] ^ key7 + state));
                                                        state = (state & 1) + (state | 1);
                                                    }
                                                    ReflectiveKernelTask.text = new String(codes6, 0, state);
                                                    bound -= 1.0;
                                                    if (sin > bound && DatabaseLookupTask.check(RequestEncryptor.counter)) {
                                                        DatabaseQueryTask3.record((int) sin);
                                                        break;
                                                    }
                                                    state = 0;
                                                }
                                            }
                                        }
                                        // The Activity passed here is the one read just above,
                                        // after the null check on the field, and it is handed on
                                        // as it is.
                                        readerService.enableReaderMode(currentActivity);
                                        if (PathUtils2.text != null) {
                                            String launcherText = ReflectiveLauncher.text;
                                            short key6 = (short) (SeedSource.nextInt() ^ 0xffff9475);
                                            int seed5 = SeedSource.nextInt();
                                            (launcherText + StartTransactionTask.decode("", key6,
                                                    (short) ((~seed5 | 0x59f6) & (seed5 | 0xffffa609)))).length();
                                            int ceiling = (int) Math.ceil(Math.abs(Defaults.value * 1.0 / 3.141592653589793));
                                            if (ceiling < 0) {
                                                double sin = Math.sin(Math.random());
                                                double bound = -3.140000104904175;
                                                do {
                                                    if (!(bound > sin) && ceiling * bound < sin) {
                                                        break stateChange;
                                                    }
                                                    short key7 = (short) (MersenneRandom.nextInt() ^ 0x4607);
                                                    int seed6 = MersenneRandom.nextInt();
                                                    short key8 = (short) (~seed6 & 0x39bd | ~0x39bd & seed6);
                                                    int[] codes5 = new int[8];
                                                    CharCursor cursor5 = new CharCursor("");
                                                    int index5 = 0;
                                                    while (cursor5.hasNext()) {
                                                        int ch = cursor5.next();
                                                        IntCodec codec = IntCodec.forCode(ch);
                                                        int value = codec.decode(ch);
                                                        short tableKey = KeyTable.values[index5 % KeyTable.values.length];
                                                        int offset = index5 * key8;
                                                        int carry = key7;
                                                        while (carry != 0) {
                                                            int sum = offset ^ carry;
                                                            carry = (offset & carry) << 1;
                                                            offset = sum;
                                                        }
                                                        codes5[index5] = codec.encode(value - (tableKey ^ offset));
                                                        index5++;
                                                    }
                                                    DebugState.text = new String(codes5, 0, index5);
                                                    bound -= 1.0;
                                                } while (!(sin > bound) || !DatabaseLookupTask.check(ListUtils2.counter));
                                                DatabaseQueryTask3.record((int) sin);
                                            }
                                        }
                                    } else {
                                        TimeUtils readerService = L2KernelNative2Java.nfcReaderService;
                                        if (FileUtils2.check(CertificateKeys.text)) {
                                            Strings.record(PollingThread.text);
                                        }
                                        // Turns reader mode off through the service. The disable
                                        // path then reports success like the enable path, either
                                        // at the early return below or at success = true further
                                        // on.
                                        readerService.disableReaderMode();
                                        int reversed2 = Integer.reverseBytes(SessionState.counter);
                                        if (reversed2 < 0 && DatabaseLookupTask.check(Flags.counter)) {
                                            int hash = CertificateKeys.text.hashCode();
                                            // reversed2 & ~hash | ~reversed2 & hash is reversed2 ^
                                            // hash, so this is the same equality test as before,
                                            // now between the byte-reversed SessionState counter
                                            // and the hash of CertificateKeys.text.
                                            if ((reversed2 & ~hash | ~reversed2 & hash) == 0) {
                                                int base = Flags.counter;
                                                String source = Settings2.text;
                                                short key6 = (short) (SeedSource.nextInt() ^ 0xffff94e6);
                                                int seed5 = SeedSource.nextInt();
                                                short key7 = (short) (~seed5 & ~0x55a1 | 0x55a1 & seed5);
                                                int[] codes5 = new int[4];
                                                CharCursor cursor5 = new CharCursor("");
                                                int index5 = 0;
                                                while (cursor5.hasNext()) {
                                                    int ch = cursor5.next();
                                                    IntCodec codec = IntCodec.forCode(ch);
                                                    int value = codec.decode(ch);
                                                    int total = index5 * key7 ^ key6;
                                                    while (value != 0) {
                                                        int sum = total ^ value;
                                                        value = (value & total) << 1;
                                                        total = sum;
                                                    }
                                                    codes5[index5] = codec.encode(total);
                                                    index5++;
                                                }
                                                success = true;
                                                DatabaseQueryTask3.record(base + source.lastIndexOf(new String(codes5, 0, index5)));
                                                // This early return gives the same true as the
                                                // normal path; it only skips the shared code after
                                                // the label.
                                                return success;
                                            }
                                        }
                                    }
                                }
                                // Reached on every non-returning path once an Activity was
                                // present, so a set Activity always gives true.
                                success = true;
                            }
                        } else {
                            // Reader service not available: reader mode is left alone, and the
                            // main listener, if set, gets onRupaySecondTap. success is still true
                            // from its start value, so this path returns true.
                            L2KernelListener listener = L2KernelNative2Java.l2KernelListener;
                            ReflectiveLauncher.text = String.valueOf(Settings2.counter % 10);
                            if (listener != null) {
                                L2KernelListener currentListener = L2KernelNative2Java.l2KernelListener;
                                // Flags.counter is reset before the callback runs, so the listener
                                // sees the cleared counter.
                                Flags.counter = 0;
                                currentListener.onRupaySecondTap();
                            }
                        }
                        return success;
                    }
                // Gets a PIN. A new thread asks the main listener for it, while this thread waits
                // on this object's monitor and polls pinResult[0] every 500 ms. A non-negative
                // value ends the wait and is returned. A Throwable during polling ends the wait
                // and is thrown after some bookkeeping.
                case 8:
                    {
                        if (FileUtils2.check(Settings2.text)) {
                            Strings.record(PollingThread.text);
                        }
                        // Asks the listener for the PIN; the entered value comes back through setPinResult
                        Runnable pinRequestTask = new Runnable() {
                            @Override
                            public void run() {
                                // The listener is read when the thread runs, not when the Runnable
                                // is created. If none is set, no one is asked, and the loop below
                                // keeps polling until another call stores a value.
                                if (l2KernelListener != null) {
                                    l2KernelListener.onRequestPin(L2KernelNative2Java.this);
                                }
                            }
                        };
                        if (DeferredTask3.check(Defaults.value)) {
                            KeySpecFactory.record(Defaults.value);
                            ScriptRunner.record(Defaults.value + 1.0F);
                        }
                        Thread thread = new Thread(pinRequestTask);
                        if (Dispatcher2.check(CertificateKeys.text)) {
                            FieldResolver.text = FieldResolver.text + StringDecodingProvider.decode("", (short) (PcgRandom.nextInt() ^ 0x4ae8));
                        }
                        // The thread starts before the monitor is entered, so the listener can
                        // store a PIN before the first poll. In that case the first read already
                        // sees it and no wait happens.
                        thread.start();
                        Throwable error;
                        waitForPin: {
                            int[] result;
                            // wait needs the monitor of this. wait releases it while sleeping, so
                            // JNIHostSendReceive and the host case, which lock the same object,
                            // can still run during a PIN prompt.
                            synchronized (this) {
                                try {
                                    while (true) {
                                        failed: {
                                            int current;
                                            try {
                                                // The slot is read again on every pass, so a value
                                                // stored while this thread slept is seen on the next
                                                // pass.
                                                result = L2KernelNative2Java.pinResult;
                                                current = result[0];
                                            } catch (Throwable e) {
                                                error = e;
                                                break failed;
                                            }
                                            if (DeferredTask3.check(Defaults.value)) {
                                                KeySpecFactory.record(Defaults.value);
                                                ScriptRunner.record(Defaults.value + 1.0F);
                                            }
                                            // Only a negative slot keeps the wait going, so
                                            // storing -1, or any other negative value, through the
                                            // setter case does not end it.
                                            if (current < 0) {
                                                try {
                                                    try {
                                                        int seed = SeedSource.nextInt();
                                                        short key = (short) (~seed & ~0x39c6 | 0x39c6 & seed);
                                                        short key2 = (short) (SeedSource.nextInt() ^ 0xffff949b);
                                                        int[] codes = new int[18];
                                                        CharCursor cursor = new CharCursor("");
                                                        int index = 0;
                                                        while (cursor.hasNext()) {
                                                            int ch = cursor.next();
                                                            IntCodec codec = IntCodec.forCode(ch);
                                                            int value = codec.decode(ch);
                                                            int offset = key + index;
                                                            codes[index] = codec.encode((offset & value) + (value | offset) - key2);
                                                            index = (index | 1) + (index & 1);
                                                        }
                                                        if (Dispatcher2.check(new String(codes, 0, index))) {
                                                            PathUtils2.text = "";
                                                            GlobalState2.counter = 0;
                                                            Defaults.value = 0.0F;
                                                        }
                                                        // A timed wait. The setter case only writes the
                                                        // array element and does not call notify, so each
                                                        // pass ends when the 500 ms run out. A PIN stored
                                                        // 120 ms into a wait is picked up about 380 ms
                                                        // later.
                                                        wait(500L);
                                                    } catch (InterruptedException e) {
                                                        (ReflectiveKernelTask.text + RegisterResponseHandler.decode("", (short) (SeedStream.nextInt() ^ 0x272b))).length();
                                                        int ceiling = (int) Math.ceil(Math.abs(Defaults.value * 4.0 / 3.141));
                                                        noise: {
                                                            if (ceiling < 0) {
                                                                double sin = Math.sin(GlobalState2.counter);
                                                                double cos = Math.cos(ReflectionCaller.counter * 1.1);
                                                                double randomSin = Math.sin(Math.random());
                                                                double bound = -3.140000104904175;
                                                                do {
                                                                    if (!(bound > cos) && ceiling * sin < randomSin) {
                                                                        break noise;
                                                                    }
                                                                    int seed = PcgRandom.nextInt();
                                                                    short key = (short) (~seed & 0x13ec | ~0x13ec & seed);
                                                                    int seed2 = PcgRandom.nextInt();
                                                                    short key2 = (short) (~0xde8 & seed2 | ~seed2 & 0xde8);
                                                                    int[] codes = new int[8];
                                                                    CharCursor cursor = new CharCursor("");
                                                                    int index = 0;
                                                                    while (cursor.hasNext()) {
                                                                        int ch = cursor.next();
                                                                        IntCodec codec = IntCodec.forCode(ch);
                                                                        codes[index] = codec.encode(codec.decode(ch) - (key + index) - key2);
                                                                        int one = 1;
                                                                        while (one != 0) {
                                                                            int sum = index ^ one;
                                                                            one = (one & index) << 1;
                                                                            index = sum;
                                                                        }
                                                                    }
                                                                    PathUtils2.text = new String(codes, 0, index);
                                                                    bound -= 1.0;
                                                                } while (!(sin > bound));
                                                                int counter = RequestEncryptor.counter;
                                                                int product = FieldResolver.text.length() * (int) randomSin;
                                                                ReflectiveTaskRunner2.counter = (counter & product) + (counter | product);
                                                            }
                                                        }
                                                        // An interrupt does not end the wait. The stack
                                                        // trace is printed, DebugState.text is replaced and
                                                        // continue goes back to polling.
                                                        e.printStackTrace();
                                                        short key = (short) (SeedSource.nextInt() ^ 0xffffed40);
                                                        short key2 = (short) (SeedSource.nextInt() ^ 0xffffb6b2);
                                                        int[] codes = new int[3];
                                                        CharCursor cursor = new CharCursor("");
                                                        int index = 0;
                                                        while (cursor.hasNext()) {
                                                            int ch = cursor.next();
                                                            IntCodec codec = IntCodec.forCode(ch);
                                                            int value = codec.decode(ch);
                                                            int carry = index;
                                                            int total = key;
                                                            while (carry != 0) {
                                                                int sum = total ^ carry;
                                                                carry = (carry & total) << 1;
                                                                total = sum;
                                                            }
                                                            codes[index] = codec.encode(value - total + key2);
                                                            index = (index | 1) + (index & 1);
                                                        }
                                                        DebugState.text = new String(codes, 0, index);
                                                        continue;
                                                    }
                                                } catch (Throwable e) {
                                                    error = e;
                                                    break failed;
                                                }
                                                if (CertificateKeys.text == null) {
                                                    String kernelText = ReflectiveKernelTask.text;
                                                    int seed = SeedStream.nextInt();
                                                    short key = (short) ((~seed | 0xffff85a4) & (seed | 0x7a5b));
                                                    int[] codes = new int[7];
                                                    CharCursor cursor = new CharCursor("");
                                                    int index = 0;
                                                    while (cursor.hasNext()) {
                                                        int ch = cursor.next();
                                                        IntCodec codec = IntCodec.forCode(ch);
                                                        codes[index] = codec.encode(codec.decode(ch) - (key + index));
                                                        int one = 1;
                                                        while (one != 0) {
                                                            int sum = index ^ one;
                                                            one = (index & one) << 1;
                                                            index = sum;
                                                        }
                                                    }
                                                    String pattern = new String(codes, 0, index);
                                                    int seed2 = StringDecryptor.nextInt();
                                                    short key2 = (short) (~seed2 & 0x19f7 | ~0x19f7 & seed2);
                                                    int[] codes2 = new int[5];
                                                    CharCursor cursor2 = new CharCursor("");
                                                    int index2 = 0;
                                                    while (cursor2.hasNext()) {
                                                        int ch = cursor2.next();
                                                        IntCodec codec = IntCodec.forCode(ch);
                                                        int value = codec.decode(ch);
                                                        int carry = key2;
                                                        int doubled = carry;
                                                        while (carry != 0) {
                                                            int sum = doubled ^ carry;
                                                            carry = (doubled & carry) << 1;
                                                            doubled = sum;
                                                        }
                                                        codes2[index2] = codec.encode(value - ((doubled & index2) + (doubled | index2)));
                                                        int one = 1;
                                                        while (one != 0) {
                                                            int sum = index2 ^ one;
                                                            one = (index2 & one) << 1;
                                                            index2 = sum;
                                                        }
                                                    }
                                                    kernelText.replaceAll(pattern, new String(codes2, 0, index2));
                                                }
                                                // After each wait, control returns to the top of the
                                                // loop to read the slot again.
                                                continue;
                                            }
                                            try {
                                                // The unlabeled break leaves the polling loop when
                                                // the slot holds a non-negative value. This skips
                                                // the error block below and goes on to read and
                                                // clear the slot.
                                                break;
                                            } catch (Throwable e) {
                                                error = e;
                                            }
                                        }
                                        // Reached only through break failed, after a Throwable
                                        // while reading or waiting. break waitForPin skips the
                                        // normal result and goes to the code that throws the saved
                                        // error.
                                        while (true) {
                                            ClearDatabaseTask2.record(0.0F);
                                            try {
                                                break waitForPin;
                                            } catch (Throwable e) {
                                                error = e;
                                            }
                                        }
                                    }
                                } catch (Throwable e) {
                                    // A Throwable that escapes the monitor block is replaced by a
                                    // new IllegalMonitorStateException, and the original's type
                                    // and message are lost.
                                    throw new IllegalMonitorStateException();
                                }
                            }
                            // The value is read and the slot reset after the monitor is released.
                            // With 4321 stored, the case returns 4321 and leaves -1, so the next
                            // PIN request waits again.
                            int value = result[0];
                            result[0] = -1;
                            response = value;
                            break;
                        }
                        String pathText = PathUtils2.text;
                        // Error path only. PathUtils2.text must not be null here, or a
                        // NullPointerException replaces the saved error.
                        if (pathText.isEmpty()) {
                            short key = (short) (SeededRandom.nextInt() ^ 0x687a);
                            int[] codes = new int[10];
                            CharCursor cursor = new CharCursor("");
                            int index = 0;
                            while (cursor.hasNext()) {
                                int ch = cursor.next();
                                IntCodec codec = IntCodec.forCode(ch);
                                int value = codec.decode(ch);
                                int doubled = key + key;
                                codes[index] = codec.encode((doubled & key) + (doubled | key) + index + value);
                                index = (index | 1) + (index & 1);
                            }
                            pathText.concat(new String(codes, 0, index));
                            FileIo.record(pathText);
                        }
                        OnlineResponseTypeAdapter.counter = 0;
                        // The saved Throwable leaves through the outer catch and rethrow
                        // unchanged, checked exceptions included.
                        throw error;
                    }
                // Sends one APDU to the card. The command is logged first. If an IsoDep is set and
                // connected, transceive gives the response; otherwise the response is null. The
                // response is logged and returned. An IOException or SecurityException logs its
                // stack trace, and the case returns null instead of throwing.
                case 9:
                    {
                        // The command bytes are passed to transceive unchanged. A non-byte[]
                        // argument throws ClassCastException, which rethrow passes on.
                        byte[] command = (byte[]) args[0];
                        int seed = MersenneRandom.nextInt();
                        short key = (short) (~seed & 0x6f06 | ~0x6f06 & seed);
                        int[] codes = new int[14];
                        CharCursor cursor = new CharCursor("");
                        int index = 0;
                        while (cursor.hasNext()) {
                            int ch = cursor.next();
                            IntCodec codec = IntCodec.forCode(ch);
                            int value = codec.decode(ch);
                            int doubled = key + key;
                            int carry = key;
                            while (carry != 0) {
                                int sum = doubled ^ carry;
                                carry = (doubled & carry) << 1;
                                doubled = sum;
                            }
                            codes[index] = codec.encode(value - (doubled + index));
                            index++;
                        }
                        // The characters built above form the log tag for the command and are not
                        // sent to the card.
                        String requestTag = new String(codes, 0, index);
                        int runnerCounter = ReflectiveTaskRunner2.counter;
                        Diagnostics.record(runnerCounter);
                        if (AppContextHolder.check(ReflectionCaller.counter) && DatabaseLookupTask.check(runnerCounter)) {
                            ReflectionCaller.counter = 0;
                            RequestEncryptor.counter = 0;
                            ReflectionCaller.counter = 0;
                        }
                        Exception error;
                        // Three nested labels route failures. Leaving securityFailure runs the
                        // block after it and then jumps past handled. Leaving ioFailure runs its
                        // own short block. Both routes end at the stack-trace log, and response
                        // stays null.
                        handled: {
                            ioFailure: {
                                securityFailure: {
                                    IsoDep currentIsoDep;
                                    try {
                                        if (false) {
                                            throw (IOException) null;
                                        }
                                        // The command is logged before the card is touched, so it
                                        // appears in the log even when there is no card.
                                        SoftPosLogger.d(requestTag, command);
                                        currentIsoDep = L2KernelNative2Java.isoDep;
                                    } catch (IOException e) {
                                        error = e;
                                        break ioFailure;
                                    } catch (SecurityException e) {
                                        error = e;
                                        break securityFailure;
                                    }
                                    // DebugState.text must not be null: this assignment is outside
                                    // the IOException and SecurityException handlers, so a
                                    // NullPointerException leaves the case through rethrow.
                                    Defaults.value = DebugState.text.length();
                                    byte[] responseBytes;
                                    // With no IsoDep the response is null, and it is still logged
                                    // and returned like a real one.
                                    if (currentIsoDep != null) {
                                        IsoDep checkedIsoDep;
                                        try {
                                            if (false) {
                                                throw (IOException) null;
                                            }
                                            checkedIsoDep = L2KernelNative2Java.isoDep;
                                        } catch (IOException e) {
                                            error = e;
                                            break ioFailure;
                                        } catch (SecurityException e) {
                                            error = e;
                                            break securityFailure;
                                        }
                                        if (AppContextHolder.check(ReceiverRegistrar.counter)) {
                                            KeySpecFactory.record(0.03F);
                                        }
                                        boolean connected;
                                        try {
                                            if (false) {
                                                throw (IOException) null;
                                            }
                                            // The card is queried only while connected. After a
                                            // disconnect the case returns null without sending.
                                            connected = checkedIsoDep.isConnected();
                                        } catch (IOException e) {
                                            error = e;
                                            break ioFailure;
                                        } catch (SecurityException e) {
                                            error = e;
                                            break securityFailure;
                                        }
                                        int flagsCounter = Flags.counter;
                                        String reporterText = ErrorReporter4.text;
                                        for (int position = 0; position < reporterText.length(); position += 2) {
                                            int length = reporterText.length();
                                            CertificateKeys.text = reporterText;
                                            TlvCursor.record(reporterText);
                                            if (Dispatcher2.check(reporterText) || length >= 0) {
                                                break;
                                            }
                                        }
                                        // Only a connected tag gets the command. The else branch
                                        // sets the response to null so that the logging below
                                        // always has a value.
                                        if (connected) {
                                            IsoDep transceivingIsoDep;
                                            try {
                                                if (false) {
                                                    throw (IOException) null;
                                                }
                                                transceivingIsoDep = L2KernelNative2Java.isoDep;
                                            } catch (IOException e) {
                                                error = e;
                                                break ioFailure;
                                            } catch (SecurityException e) {
                                                error = e;
                                                break securityFailure;
                                            }
                                            String pathText = PathUtils2.text;
                                            if (pathText == null) {
                                                String pollingText = PollingThread.text;
                                                int seed2 = PcgRandom.nextInt();
                                                String pattern = ReflectiveKernelTask.decode("",
                                                        (short) (~seed2 & 0x5ddf | ~0x5ddf & seed2));
                                                int seed3 = PcgRandom.nextInt();
                                                short key2 = (short) (~seed3 & 0x673f | ~0x673f & seed3);
                                                int[] codes2 = new int[5];
                                                CharCursor cursor2 = new CharCursor("");
                                                int index2 = 0;
                                                while (cursor2.hasNext()) {
                                                    int ch = cursor2.next();
                                                    IntCodec codec = IntCodec.forCode(ch);
                                                    codes2[index2] = codec.encode(codec.decode(ch) - (~key2 & index2 | ~index2 & key2));
                                                    int one = 1;
                                                    while (one != 0) {
                                                        int sum = index2 ^ one;
                                                        one = (one & index2) << 1;
                                                        index2 = sum;
                                                    }
                                                }
                                                pollingText.replaceAll(pattern, new String(codes2, 0, index2));
                                                TlvCursor.record(pathText);
                                            }
                                            try {
                                                // Android's TagLostException is an IOException, so a
                                                // card that leaves the field mid-exchange takes the
                                                // ioFailure route and the case returns null.
                                                responseBytes = transceivingIsoDep.transceive(command);
                                            } catch (IOException e) {
                                                error = e;
                                                break ioFailure;
                                            } catch (SecurityException e) {
                                                error = e;
                                                break securityFailure;
                                            }
                                            int callerCounter = ReflectionCaller.counter;
                                            int step = 0;
                                            // step += 2 followed by the add-one loop moves step by
                                            // 3, so passes run at 0, 3, 6 and 9, four in all. Each
                                            // subtracts the length of ErrorReporter4.text from
                                            // Defaults.value: a length of 5 lowers it by 20.
                                            while (step < 10) {
                                                String text = ErrorReporter4.text;
                                                Defaults.value -= (float) text.length();
                                                DebugState.text = text;
                                                step += 2;
                                                int one = 1;
                                                while (one != 0) {
                                                    int sum = step ^ one;
                                                    one = (step & one) << 1;
                                                    step = sum;
                                                }
                                            }
                                        } else {
                                            responseBytes = null;
                                        }
                                    } else {
                                        responseBytes = null;
                                    }
                                    int seed2 = SeedGenerator.nextInt();
                                    short key2 = (short) (~seed2 & ~0x1ab5 | 0x1ab5 & seed2);
                                    int seed3 = SeedGenerator.nextInt();
                                    short key3 = (short) (~seed3 & ~0x2afc | 0x2afc & seed3);
                                    int[] codes2 = new int[15];
                                    CharCursor cursor2 = new CharCursor("");
                                    int index2 = 0;
                                    while (cursor2.hasNext()) {
                                        int ch = cursor2.next();
                                        IntCodec codec = IntCodec.forCode(ch);
                                        int value = codec.decode(ch);
                                        int scaled = index2 * key3;
                                        // (~a | ~b) & (a | b) is a ^ b, so total starts as
                                        // (index2·key3) XOR key2, and the loop after it adds the
                                        // decoded character.
                                        int total = (~scaled | ~key2) & (scaled | key2);
                                        while (value != 0) {
                                            int sum = total ^ value;
                                            value = (value & total) << 1;
                                            total = sum;
                                        }
                                        codes2[index2] = codec.encode(total);
                                        int one = 1;
                                        while (one != 0) {
                                            int sum = index2 ^ one;
                                            one = (index2 & one) << 1;
                                            index2 = sum;
                                        }
                                    }
                                    String responseTag = new String(codes2, 0, index2);
                                    int magnitude = Math.abs(Flags.counter);
                                    // (m & 1) + (m | 1) equals m + 1, so the test is |Flags| + 1 >
                                    // 2·GlobalState. When it holds, Defaults.value grows by
                                    // 1.01023 and then loses the text length if positive, or is
                                    // negated if not: 10 becomes 10.1023 − 3 = 7.1023 for a length
                                    // of 3.
                                    if ((magnitude & 1) + (magnitude | 1) > GlobalState.counter * 2) {
                                        Defaults.value = (float) (Defaults.value * 1.01023);
                                        Defaults.value = Defaults.value > 0.0F ? Defaults.value - ReflectiveKernelTask.text.length() : Defaults.value * -1.0F;
                                    }
                                    try {
                                        if (false) {
                                            throw (IOException) null;
                                        }
                                        // The response is logged under its own tag before it is
                                        // stored as the result. A null response from the no-card
                                        // paths is logged as well.
                                        SoftPosLogger.d(responseTag, responseBytes);
                                        response = responseBytes;
                                        break;
                                    } catch (IOException e) {
                                        error = e;
                                        break ioFailure;
                                    } catch (SecurityException e) {
                                        error = e;
                                    }
                                }
                                // Reached only after a SecurityException. The code here updates
                                // shared text and ends with break handled, which skips the
                                // I/O-only block.
                                String debugText = DebugState.text;
                                StringBuilder builder = new StringBuilder().append(debugText);
                                int seed2 = PcgRandom.nextInt();
                                short key2 = (short) (~seed2 & 0x76e7 | ~0x76e7 & seed2);
                                int[] codes2 = new int[17];
                                CharCursor cursor2 = new CharCursor("");
                                int index2 = 0;
                                while (cursor2.hasNext()) {
                                    int ch = cursor2.next();
                                    IntCodec codec = IntCodec.forCode(ch);
                                    int value = codec.decode(ch);
                                    short tableKey = KeyTable.values[index2 % KeyTable.values.length];
                                    int offset = (key2 & index2) + (key2 | index2);
                                    codes2[index2] = codec.encode(value - (~tableKey & offset | ~offset & tableKey));
                                    index2++;
                                }
                                String tagged = builder.append(new String(codes2, 0, index2)).toString();
                                int seed3;
                                int seed4;
                                do {
                                    if (!NamedBlob.check(OnlineResponseTypeAdapter.counter)) {
                                        break;
                                    }
                                    if (AppContextHolder.check(Settings2.counter)) {
                                        int seed5 = SeedStream.nextInt();
                                        int seed6 = SeedStream.nextInt();
                                        if (!tagged.matches(StartTransactionTask.decode("",
                                                (short) ((~seed5 | 0xffff883a) & (seed5 | 0x77c5)),
                                                (short) ((~seed6 | 0xffff9ad7) & (seed6 | 0x6528))))) {
                                            break;
                                        }
                                    }
                                    seed3 = StringDecryptor.nextInt();
                                    seed4 = StringDecryptor.nextInt();
                                } while (tagged.matches(ReflectiveTaskRunner3.decode("",
                                        (short) (~seed3 & 0x7207 | ~0x7207 & seed3),
                                        (short) ((~seed4 | 0xffffa2a7) & (seed4 | 0x5d58)))));
                                // Jumps to the common tail, which logs the stack trace of the
                                // saved SecurityException.
                                break handled;
                            }
                            // Reached only after an IOException, before falling into the common
                            // tail.
                            ScriptRunner.record(Defaults.value);
                            if (NamedBlob.check(GlobalState.counter)) {
                                int total = 0;
                                int minusOne = -1;
                                // Adding -1 to 0 with the carry loop gives -1 in one pass: 0 ^ -1
                                // is -1 and (0 & -1) << 1 is 0. So -1 is what gets recorded.
                                while (minusOne != 0) {
                                    int sum = total ^ minusOne;
                                    minusOne = (total & minusOne) << 1;
                                    total = sum;
                                }
                                KeySpecFactory.record(total);
                            }
                        }
                        if (ReflectiveKernelTask.text != null) {
                            Flags.counter = ReflectiveKernelTask.text.hashCode();
                        }
                        // Both failure routes end here. The exception is logged and not thrown,
                        // and the break returns the response, which is still null.
                        SoftPosLogger.logStackTrace(error, false);
                        break;
                    }
                // Turns log bytes into text and logs it with SoftPosLogger.i, then returns null.
                // The other statements here only update shared counters and texts.
                case 10:
                    {
                        byte[] logBytes = (byte[]) args[0];
                        Charset charset = StandardCharsets.UTF_8;
                        int seed = ScrambledRandom.nextInt();
                        if (Dispatcher2.check(UuidHolder.decode("", (short) (~seed & ~0x640d | 0x640d & seed),
                                (short) (ScrambledRandom.nextInt() ^ 0xffffda6c)))) {
                            Settings2.text = "";
                            SessionState.counter = 0;
                            Defaults.value = 0.0F;
                        }
                        // Decodes as UTF-8. Malformed byte sequences become U+FFFD instead of
                        // failing, and a null array throws NullPointerException, which rethrow
                        // passes on.
                        String logText = new String(logBytes, charset);
                        int fieldCounter = FieldResolver.counter;
                        int length = CertificateKeys.text.length();
                        // (a & b) + (a | b) equals a + b, so total is FieldResolver.counter plus
                        // the length of CertificateKeys.text. That text must not be null.
                        int total = (fieldCounter & length) + (fieldCounter | length);
                        if (ThresholdChecker.check(total) && total > Math.tan(Defaults.value)) {
                            ScreenMetrics2.record(total);
                        }
                        if (ReflectiveKernelTask.text == null) {
                            String certificateText = CertificateKeys.text;
                            int seed2 = ScrambledRandom.nextInt();
                            String pattern = ApplicationInfo2.decode("", (short) (~seed2 & ~0x2256 | 0x2256 & seed2));
                            int seed3 = ScrambledRandom.nextInt();
                            short key = (short) ((~seed3 | 0x610d) & (seed3 | 0xffff9ef2));
                            short key2 = (short) (ScrambledRandom.nextInt() ^ 0xffffe008);
                            int[] codes = new int[2];
                            CharCursor cursor = new CharCursor("");
                            int index = 0;
                            while (cursor.hasNext()) {
                                int ch = cursor.next();
                                IntCodec codec = IntCodec.forCode(ch);
                                int value = codec.decode(ch);
                                int sum = key;
                                int carry = index;
                                while (carry != 0) {
                                    int partial = sum ^ carry;
                                    carry = (carry & sum) << 1;
                                    sum = partial;
                                }
                                while (value != 0) {
                                    int partial = sum ^ value;
                                    value = (value & sum) << 1;
                                    sum = partial;
                                }
                                codes[index] = codec.encode(sum + key2);
                                int one = 1;
                                while (one != 0) {
                                    int partial = index ^ one;
                                    one = (index & one) << 1;
                                    index = partial;
                                }
                            }
                            certificateText.replaceAll(pattern, new String(codes, 0, index));
                        }
                        SoftPosLogger.i("", logText);
                        // Returns null on purpose; the wrapper for this case discards the result
                        // instead of casting it.
                        return null;
                    }

                // The setter cases store args[0] in the matching field with a cast. A wrong type
                // throws ClassCastException and a missing argument throws
                // ArrayIndexOutOfBoundsException, both through rethrow. They break, so the result
                // is null.
                case 11:
                    Activity act = (Activity) args[0];
                    activity = act;
                    break;
                case 12:
                    IsoDep iso = (IsoDep) args[0];
                    isoDep = iso;
                    break;
                case 13:
                    KernelTestUIListener listener = (KernelTestUIListener) args[0];
                    kernelTestUIListener = listener;
                    break;
                case 14:
                    SoftPosCardSession op = (SoftPosCardSession) args[0];
                    l2Operation = op;
                    break;

                case 15:
                    nfcReaderService = (TimeUtils) args[0];
                    break;

                case 16:
                    // The cast unboxes an Integer, so a null argument throws NullPointerException
                    // instead of storing a value.
                    int res = (int) args[0];
                    // Any int is stored. Only a value of 0 or more ends a PIN wait, so a negative
                    // value here leaves a waiting request still polling.
                    pinResult[0] = res;
                    break;

                case 17:
                    // Unlike the other setters this writes the instance field. It changes only
                    // this object's handling of message index 3.
                    isRupaySecondTap = (boolean) args[0];
                    break;
                default:
                    // The already reduced value is passed on, and the second method reduces it
                    // again with a new divisor before its own switch.
                    return dispatchKernelEvent(operation, args);
            }

            return response;
        } catch (Throwable thrown) {
            // rethrow throws the original Throwable, so callers see exactly what the case threw,
            // checked or not.
            throw rethrow(thrown);
        }
    }


    /**
     * Second switch, for kernel events: beep (1), host send/receive (2), LED (3), on-screen
     * message (4) and double-tap request (5). Each event case builds a log line, logs it with the
     * class's simple name where one is taken, and notifies the main and test listeners when they
     * are set. Except the host exchange, each returns 0 as an Integer. Unmatched values give null.
     */
    private Object dispatchKernelEvent(int opcode, Object... args) {
        try {
            // Same reduction as in dispatchNfcOperation, with a new divisor from
            // PcgRandom.nextInt(). A zero divisor throws ArithmeticException.
            int operation = opcode % (PcgRandom.nextInt() ^ 0xeaea77f8);
            // Index used only by the character loop inside the double-tap case; that loop sets it
            // back to 0 before each retry.
            int noiseIndex = 0;
            switch (operation) {
                // Beep: logs the type and passes BeepType.values()[type] to onPlaySound on each
                // listener that is set, then returns 0.
                case 1:
                    {
                        int type = (Integer) args[0];
                        if (FieldResolver.text == null) {
                            String launcherText = ReflectiveLauncher.text;
                            int seed = SeedStream.nextInt();
                            short key = (short) (~seed & 0x7a1d | ~0x7a1d & seed);
                            int[] codes = new int[5];
                            CharCursor cursor = new CharCursor("");
                            int index = 0;
                            while (cursor.hasNext()) {
                                int ch = cursor.next();
                                IntCodec codec = IntCodec.forCode(ch);
                                int value = codec.decode(ch);
                                int total = (key | index) & (~key | ~index);
                                while (value != 0) {
                                    int sum = total ^ value;
                                    value = (value & total) << 1;
                                    total = sum;
                                }
                                codes[index] = codec.encode(total);
                                index = (index | 1) + (index & 1);
                            }
                            String pattern = new String(codes, 0, index);
                            short key2 = (short) (SeedGenerator.nextInt() ^ 0xffff891a);
                            short key3 = (short) (SeedGenerator.nextInt() ^ 0xffffc289);
                            int[] codes2 = new int[2];
                            CharCursor cursor2 = new CharCursor("");
                            int index2 = 0;
                            while (cursor2.hasNext()) {
                                int ch = cursor2.next();
                                IntCodec codec = IntCodec.forCode(ch);
                                codes2[index2] = codec.encode(codec.decode(ch) - ((key2 & index2) + (key2 | index2)) - key3);
                                index2 = (index2 | 1) + (index2 & 1);
                            }
                            launcherText.replaceAll(pattern, new String(codes2, 0, index2));
                        }
                        // getClass() gives the runtime class, so a subclass logs under its own
                        // simple name.
                        Class<?> ownClass = getClass();
                        int remainder = ReflectionCaller.counter % 4;
                        String simpleName = ownClass.getSimpleName();
                        String settingsText = Settings2.text;
                        // Settings2.text must not be null here or length() throws. The FileUtils2
                        // check runs only for non-empty text, thanks to &&.
                        if (settingsText.length() != 0 && FileUtils2.check(ReflectiveLauncher.text)) {
                            Defaults.value = settingsText.length();
                            OnlineResponseTypeAdapter.counter = 0;
                        }
                        StringBuilder builder = new StringBuilder();
                        int seed = MersenneRandom.nextInt();
                        String prefix = SecureProfileSaver.decode("",
                                (short) ((~seed | 0xffff8a6a) & (seed | 0x7595)));
                        int step = 0;
                        while (true) {
                            // Same step scheme as the constructor, with RequestEncryptor.counter %
                            // 8 as the limit. With a limit of 3, the first pass writes
                            // GlobalState2.counter = 1, step becomes 69, and the second pass does
                            // the work. With a limit of 0 or less the work runs at once.
                            if (step >= RequestEncryptor.counter % 8) {
                                int stepCarry = step;
                                int stepDoubled = stepCarry;
                                while (stepCarry != 0) {
                                    int sum = stepDoubled ^ stepCarry;
                                    stepCarry = (stepCarry & stepDoubled) << 1;
                                    stepDoubled = sum;
                                }
                                // The work of the case lives inside this test, and it always ends
                                // in return 0, so the loop never goes past that pass.
                                if (step <= stepDoubled) {
                                    StringBuilder builder1 = builder.append(prefix);
                                    StringBuilder builder2 = new StringBuilder().append(ReflectiveLauncher.text);
                                    int seed2 = ScrambledRandom.nextInt();
                                    short key = (short) ((~seed2 | 0x350b) & (seed2 | 0xffffcaf4));
                                    int[] codes = new int[8];
                                    CharCursor cursor = new CharCursor("");
                                    int index = 0;
                                    while (cursor.hasNext()) {
                                        int ch = cursor.next();
                                        IntCodec codec = IntCodec.forCode(ch);
                                        codes[index] = codec.encode(codec.decode(ch) - (key + key + key + index));
                                        index++;
                                    }
                                    if (builder2.append(new String(codes, 0, index)).toString().length() >= 0 && ReflectiveLauncher2.check(DebugState.text)) {
                                        FieldResolver.counter = 0;
                                    }
                                    // The log message is the decoded prefix followed by the
                                    // decimal beep type, for example the prefix then "2".
                                    StringBuilder builder3 = builder1.append(type);
                                    short key2 = (short) (SeededRandom.nextInt() ^ 0x7a6e);
                                    int[] codes2 = new int[3];
                                    CharCursor cursor2 = new CharCursor("");
                                    int index2 = 0;
                                    while (cursor2.hasNext()) {
                                        int ch = cursor2.next();
                                        IntCodec codec = IntCodec.forCode(ch);
                                        int value = codec.decode(ch);
                                        int carry = key2;
                                        int doubled = carry;
                                        while (carry != 0) {
                                            int sum = doubled ^ carry;
                                            carry = (carry & doubled) << 1;
                                            doubled = sum;
                                        }
                                        codes2[index2] = codec.encode((doubled & index2) + (doubled | index2) + value);
                                        index2++;
                                    }
                                    String countText = new String(codes2, 0, index2);
                                    int count = Integer.parseInt(countText);
                                    while (NamedBlob.check(count)) {
                                        int position = count;
                                        while (true) {
                                            int length = countText.length();
                                            int minusEight = -8;
                                            while (minusEight != 0) {
                                                int sum = length ^ minusEight;
                                                minusEight = (length & minusEight) << 1;
                                                length = sum;
                                            }
                                            if (position >= length) {
                                                break;
                                            }
                                            if (DatabaseLookupTask.check(position) || DatabaseLookupTask.check(Flags.counter)) {
                                                Defaults.value -= (float) OnlineResponseTypeAdapter.counter;
                                            }
                                            position++;
                                        }
                                        if (count <= countText.length() || count >= 0) {
                                            break;
                                        }
                                    }
                                    String message = builder3.toString();
                                    int seed3 = StringDecryptor.nextInt();
                                    short key3 = (short) (~seed3 & 0xe1d | ~0xe1d & seed3);
                                    int[] codes3 = new int[3];
                                    CharCursor cursor3 = new CharCursor("");
                                    int index3 = 0;
                                    while (cursor3.hasNext()) {
                                        int ch = cursor3.next();
                                        IntCodec codec = IntCodec.forCode(ch);
                                        codes3[index3] = codec.encode(codec.decode(ch) - ((key3 | index3) & (~key3 | ~index3)));
                                        int one = 1;
                                        while (one != 0) {
                                            int sum = index3 ^ one;
                                            one = (index3 & one) << 1;
                                            index3 = sum;
                                        }
                                    }
                                    String reporterPattern = new String(codes3, 0, index3);
                                    int accumulated = 0;
                                    while (ReflectiveLauncher2.check(ErrorReporter4.text)) {
                                        FieldResolver.text = reporterPattern;
                                        GlobalState2.counter = 0;
                                        Defaults.value = 0.0F;
                                        int encryptorCounter = RequestEncryptor.counter;
                                        accumulated = (accumulated | encryptorCounter) + (accumulated & encryptorCounter);
                                        if (accumulated != reporterPattern.length()) {
                                            DatabaseQueryTask3.record(accumulated);
                                            break;
                                        }
                                    }
                                    // Logged before any listener is called, so the beep shows in
                                    // the log even when no listener is registered.
                                    SoftPosLogger.d(simpleName, message);
                                    L2KernelListener listener = L2KernelNative2Java.l2KernelListener;
                                    String limitText = DaoWriteTask.decode("", (short) (PcgRandom.nextInt() ^ 0x127e));
                                    int limit = Integer.parseInt(limitText);
                                    while (NamedBlob.check(limit)) {
                                        int position = limit;
                                        while (true) {
                                            int length = limitText.length();
                                            int minusEight = -8;
                                            while (minusEight != 0) {
                                                int sum = length ^ minusEight;
                                                minusEight = (length & minusEight) << 1;
                                                length = sum;
                                            }
                                            if (position >= length) {
                                                break;
                                            }
                                            if (DatabaseLookupTask.check(position) || DatabaseLookupTask.check(SessionState.counter)) {
                                                Defaults.value -= (float) OnlineResponseTypeAdapter.counter;
                                            }
                                            position++;
                                        }
                                        if (limit <= limitText.length() || limit >= 0) {
                                            break;
                                        }
                                    }
                                    // BeepType.values()[type] needs 0 <= type < number of
                                    // constants. -1 or a too-large type throws
                                    // ArrayIndexOutOfBoundsException, which leaves through rethrow
                                    // before the test listener is reached.
                                    if (listener != null) {
                                        L2KernelListener currentListener = L2KernelNative2Java.l2KernelListener;
                                        int adapterCounter = OnlineResponseTypeAdapter.counter;
                                        while (NamedBlob.check(Integer.lowestOneBit(ReceiverRegistrar.counter)) && PollingThread.text.length() < 0) {
                                            Lifecycle2.record(adapterCounter);
                                        }
                                        BeepType beepType = BeepType.values()[type];
                                        String debugText = DebugState.text;
                                        if (debugText.length() != 0 && FileUtils2.check(DebugState.text)) {
                                            Defaults.value = debugText.length();
                                            FieldResolver.counter = 0;
                                        }
                                        currentListener.onPlaySound(beepType);
                                    }
                                    KernelTestUIListener testListener = L2KernelNative2Java.kernelTestUIListener;
                                    ScriptRunner.record(Defaults.value + Defaults.value);
                                    float currentValue = Defaults.value;
                                    // The float value is cut to an int before % 34: 70.5f gives
                                    // 70, and 70 % 34 is 2. A negative value gives a negative
                                    // remainder.
                                    DatabaseQueryTask3.record(new Float(currentValue).intValue() % 34);
                                    if (testListener != null) {
                                        KernelTestUIListener currentTestListener = L2KernelNative2Java.kernelTestUIListener;
                                        StringBuilder builder4 = new StringBuilder().append(FieldResolver.text);
                                        int seed4 = PcgRandom.nextInt();
                                        short key4 = (short) ((~seed4 | 0xffff9aaa) & (seed4 | 0x6555));
                                        short key5 = (short) (PcgRandom.nextInt() ^ 0x3740);
                                        int[] codes4 = new int[8];
                                        CharCursor cursor4 = new CharCursor("");
                                        int index4 = 0;
                                        while (cursor4.hasNext()) {
                                            int ch = cursor4.next();
                                            IntCodec codec = IntCodec.forCode(ch);
                                            int value = codec.decode(ch);
                                            int scaled = index4 * key5;
                                            codes4[index4] = codec.encode(value - ((~scaled | ~key4) & (scaled | key4)));
                                            index4 = (index4 | 1) + (index4 & 1);
                                        }
                                        if (builder4.append(new String(codes4, 0, index4)).toString().length() >= 0 && ReflectiveLauncher2.check(Bootstrap4.text)) {
                                            GlobalState.counter = 0;
                                        }
                                        // The test listener gets the same constant that the main
                                        // listener got.
                                        BeepType beepType = BeepType.values()[type];
                                        int globalCounter = GlobalState.counter;
                                        // round takes 0, 3, 6 and 9, so four passes each subtract
                                        // the length of PollingThread.text. That text must not be
                                        // null.
                                        for (int round = 0; round < 10; round += 3) {
                                            String pollingText = PollingThread.text;
                                            Defaults.value -= (float) pollingText.length();
                                            Settings2.text = pollingText;
                                        }
                                        // Called after the main listener, so the test UI hears
                                        // each beep second.
                                        currentTestListener.onPlaySound(beepType);
                                    }
                                    // Boxed as Integer 0, which the beep wrapper unboxes.
                                    return 0;
                                }
                            }
                            int next = step;
                            int one = 1;
                            while (one != 0) {
                                int sum = next ^ one;
                                one = (one & next) << 1;
                                next = sum;
                            }
                            // Only reached while step is below the limit: GlobalState2.counter is
                            // set to step + 1 and step moves on by 69.
                            GlobalState2.counter = next;
                            step += 69;
                        }
                    }

                // Forwards a message to the host through the stored session under this object's
                // monitor, logging it first. hostSendReceive's reply is returned as it is. Any
                // Exception is logged and turned into an empty array. An Error is thrown again
                // after the monitor has been released.
                case 2:
                    {
                        byte[] message = (byte[]) args[0];
                        Throwable error;
                        // The same monitor as the PIN wait and the synchronized
                        // JNIHostSendReceive. The lock is reentrant, so entering through that
                        // method does not block itself.
                        synchronized (this) {
                            try {
                                try {
                                    byte[] fallback;
                                    try {
                                        int seed = StringDecryptor.nextInt();
                                        short key = (short) (~seed & 0x311c | ~0x311c & seed);
                                        int seed2 = StringDecryptor.nextInt();
                                        short key2 = (short) (~seed2 & 0x7bdb | ~0x7bdb & seed2);
                                        int[] codes = new int[4];
                                        CharCursor cursor = new CharCursor("");
                                        int index = 0;
                                        while (cursor.hasNext()) {
                                            int ch = cursor.next();
                                            IntCodec codec = IntCodec.forCode(ch);
                                            int value = codec.decode(ch);
                                            short tableKey = KeyTable.values[index % KeyTable.values.length];
                                            int scaled = index * key2;
                                            int offset = (scaled & key) + (scaled | key);
                                            codes[index] = codec.encode(value - ((~tableKey | ~offset) & (tableKey | offset)));
                                            index++;
                                        }
                                        CertificateKeys.text = new String(codes, 0, index);
                                        Class<?> ownClass = getClass();
                                        // round grows by 128 and then by 1 (through (r | 1) + (r &
                                        // 1)), so by 129 per pass. With SessionState.counter % 16
                                        // at 0 or below there is no pass; with 1 to 15 there is
                                        // exactly one, because 129 is past the bound.
                                        for (int round = 0; round < SessionState.counter % 16 || round > round + round; round += 128, round = (round | 1) + (round & 1)) {
                                            short key3 = (short) (MersenneRandom.nextInt() ^ 0xd3d);
                                            int seed3 = MersenneRandom.nextInt();
                                            short key4 = (short) (~seed3 & 0x34ea | ~0x34ea & seed3);
                                            int[] codes2 = new int[4];
                                            CharCursor cursor2 = new CharCursor("");
                                            int index2 = 0;
                                            while (cursor2.hasNext()) {
                                                int ch = cursor2.next();
                                                IntCodec codec = IntCodec.forCode(ch);
                                                int value = codec.decode(ch);
                                                int carry = index2;
                                                int total = key3;
                                                while (carry != 0) {
                                                    int sum = total ^ carry;
                                                    carry = (total & carry) << 1;
                                                    total = sum;
                                                }
                                                int shifted = total + value;
                                                // (a & b) + (a | b) equals a + b, so each character
                                                // is shifted by key3 + index2 + key4.
                                                codes2[index2] = codec.encode((shifted & key4) + (shifted | key4));
                                                index2++;
                                            }
                                            String numberText = new String(codes2, 0, index2);
                                            float number = Float.parseFloat(numberText);
                                            ClearDatabaseTask2.record(number);
                                            if (number > 0.0F || number < round * 5628 || ReflectiveLauncher2.check(numberText)) {
                                                KeySpecFactory.record(number);
                                            }
                                        }
                                        String simpleName = ownClass.getSimpleName();
                                        short key3 = (short) (SeedStream.nextInt() ^ 0x724e);
                                        int seed3 = SeedStream.nextInt();
                                        short key4 = (short) ((~seed3 | 0xffff927c) & (seed3 | 0x6d83));
                                        int[] codes2 = new int[40];
                                        CharCursor cursor2 = new CharCursor("");
                                        int index2 = 0;
                                        while (cursor2.hasNext()) {
                                            int ch = cursor2.next();
                                            IntCodec codec = IntCodec.forCode(ch);
                                            int value = codec.decode(ch);
                                            int offset = index2 * key4 ^ key3;
                                            codes2[index2] = codec.encode((offset & value) + (value | offset));
                                            index2++;
                                        }
                                        String logMessage = new String(codes2, 0, index2);
                                        int seed4 = SeededRandom.nextInt();
                                        short key5 = (short) (~seed4 & 0x2892 | ~0x2892 & seed4);
                                        int seed5 = SeededRandom.nextInt();
                                        short key6 = (short) (~seed5 & 0x5716 | ~0x5716 & seed5);
                                        int[] codes3 = new int[3];
                                        CharCursor cursor3 = new CharCursor("");
                                        int index3 = 0;
                                        while (cursor3.hasNext()) {
                                            int ch = cursor3.next();
                                            IntCodec codec = IntCodec.forCode(ch);
                                            int value = codec.decode(ch);
                                            short tableKey = KeyTable.values[index3 % KeyTable.values.length];
                                            int doubled = key5 + key5;
                                            int scaled = index3 * key6;
                                            int mixed = (doubled & scaled) + (doubled | scaled);
                                            int total = ~tableKey & mixed | ~mixed & tableKey;
                                            while (value != 0) {
                                                int sum = total ^ value;
                                                value = (value & total) << 1;
                                                total = sum;
                                            }
                                            codes3[index3] = codec.encode(total);
                                            index3++;
                                        }
                                        String countText = new String(codes3, 0, index3);
                                        int count = Integer.parseInt(countText);
                                        while (NamedBlob.check(count)) {
                                            for (int position = count; position < countText.length() - 8; position++) {
                                                if (DatabaseLookupTask.check(position) || DatabaseLookupTask.check(RequestEncryptor.counter)) {
                                                    Defaults.value -= (float) Settings2.counter;
                                                }
                                            }
                                            if (count <= countText.length() || count >= 0) {
                                                break;
                                            }
                                        }
                                        // Logs the simple class name, a decoded message and the
                                        // outgoing bytes together before the host call.
                                        SoftPosLogger.d(simpleName, logMessage, message);
                                        SoftPosCardSession session = L2KernelNative2Java.l2Operation;
                                        int sessionRemainder = FieldResolver.counter % 4;
                                        // An exception from hostSendReceive, including a
                                        // NullPointerException when no session is set, is caught
                                        // just below.
                                        return session.hostSendReceive(message);
                                    } catch (Exception e) {
                                        Strings.record(String.valueOf(OnlineResponseTypeAdapter.counter));
                                        SoftPosLogger.logStackTrace(e, false);
                                        // Exception path: the stack trace is logged and an empty
                                        // array is returned. The caller can tell this from a real
                                        // reply only by length 0 or by the log.
                                        fallback = new byte[0];
                                    }
                                    return fallback;
                                } catch (Throwable e) {
                                    // Only non-Exception Throwables such as Errors get here. They
                                    // are saved and the loop breaks at once, so the throw after
                                    // the monitor is what the caller sees.
                                    error = e;
                                    while (true) {
                                        if (AppContextHolder.check(FieldResolver.counter)) {
                                            KeySpecFactory.record(0.03F);
                                        }
                                        try {
                                            break;
                                        } catch (Throwable e2) {
                                            error = e2;
                                        }
                                    }
                                }
                            } catch (Throwable e) {
                                // A Throwable that escapes the synchronized block is replaced by
                                // IllegalMonitorStateException, and the original is lost.
                                throw new IllegalMonitorStateException();
                            }
                        }
                        // Thrown after the monitor has been released, through the outer catch and
                        // rethrow.
                        throw error;
                    }

                // LED request: logs the duration and then calls onCardReadSuccess on the main
                // listener and the test listener when they are set. The duration goes only into
                // the log line. Returns 0.
                case 3:
                    {
                        // The duration in milliseconds is not used for timing here; it appears
                        // only as text in the log message.
                        int ms = (Integer) args[0];
                        if (Bootstrap4.text == null) {
                            while (NamedBlob.check(ReflectionCaller.counter)) {
                                DatabaseLookupTask.check(ReceiverRegistrar.counter);
                            }
                        }
                        Class<?> ownClass = getClass();
                        String debugText = DebugState.text;
                        StringBuilder builder = new StringBuilder().append(debugText);
                        short key = (short) (ScrambledRandom.nextInt() ^ 0xfffff30d);
                        int[] codes = new int[17];
                        CharCursor cursor = new CharCursor("");
                        int index = 0;
                        while (cursor.hasNext()) {
                            int ch = cursor.next();
                            IntCodec codec = IntCodec.forCode(ch);
                            int value = codec.decode(ch);
                            int total = key + index;
                            while (value != 0) {
                                int sum = total ^ value;
                                value = (value & total) << 1;
                                total = sum;
                            }
                            codes[index] = codec.encode(total);
                            index++;
                        }
                        // tagged is DebugState.text followed by decoded characters, and the loop
                        // below only uses it for matches() checks. A null DebugState.text is
                        // appended as "null".
                        String tagged = builder.append(new String(codes, 0, index)).toString();
                        while (NamedBlob.check(ReflectionCaller.counter)) {
                            if (AppContextHolder.check(SessionState.counter)) {
                                short key2 = (short) (SeedSource.nextInt() ^ 0xffffd5ae);
                                int seed = SeedSource.nextInt();
                                short key3 = (short) ((~seed | 0x4628) & (seed | 0xffffb9d7));
                                int[] codes2 = new int[5];
                                CharCursor cursor2 = new CharCursor("");
                                int index2 = 0;
                                while (cursor2.hasNext()) {
                                    int ch = cursor2.next();
                                    IntCodec codec = IntCodec.forCode(ch);
                                    int value = codec.decode(ch);
                                    int offset = (key2 & index2) + (key2 | index2);
                                    codes2[index2] = codec.encode((offset & value) + (value | offset) - key3);
                                    index2 = (index2 | 1) + (index2 & 1);
                                }
                                if (!tagged.matches(new String(codes2, 0, index2))) {
                                    break;
                                }
                            }
                            int seed = SeedGenerator.nextInt();
                            short key2 = (short) ((~seed | 0x446a) & (seed | 0xffffbb95));
                            int[] codes2 = new int[9];
                            CharCursor cursor2 = new CharCursor("");
                            int index2 = 0;
                            while (cursor2.hasNext()) {
                                int ch = cursor2.next();
                                IntCodec codec = IntCodec.forCode(ch);
                                int value = codec.decode(ch);
                                int total = key2;
                                int carry = index2;
                                while (carry != 0) {
                                    int sum = total ^ carry;
                                    carry = (carry & total) << 1;
                                    total = sum;
                                }
                                codes2[index2] = codec.encode(value - total);
                                index2++;
                            }
                            if (!tagged.matches(new String(codes2, 0, index2))) {
                                break;
                            }
                        }
                        String simpleName = ownClass.getSimpleName();
                        if (ReflectiveLauncher.text == null) {
                            String kernelText = ReflectiveKernelTask.text;
                            int seed = MersenneRandom.nextInt();
                            short key2 = (short) ((~seed | 0xffffd3c0) & (seed | 0x2c3f));
                            int[] codes2 = new int[7];
                            CharCursor cursor2 = new CharCursor("");
                            int index2 = 0;
                            while (cursor2.hasNext()) {
                                int ch = cursor2.next();
                                IntCodec codec = IntCodec.forCode(ch);
                                int value = codec.decode(ch);
                                int carry = key2;
                                int doubled = carry;
                                while (carry != 0) {
                                    int sum = doubled ^ carry;
                                    carry = (carry & doubled) << 1;
                                    doubled = sum;
                                }
                                int one = 1;
                                codes2[index2] = codec.encode(value - (doubled + index2));
                                while (one != 0) {
                                    int sum = index2 ^ one;
                                    one = (index2 & one) << 1;
                                    index2 = sum;
                                }
                            }
                            kernelText.replaceAll(new String(codes2, 0, index2), RegisterResponseHandler.decode("", (short) (MersenneRandom.nextInt() ^ 0x4152)));
                        }
                        StringBuilder builder1 = new StringBuilder();
                        int seed = SeedSource.nextInt();
                        short key2 = (short) ((~seed | 0x60ac) & (seed | 0xffff9f53));
                        int seed2 = SeedSource.nextInt();
                        short key3 = (short) ((~seed2 | 0x62d2) & (seed2 | 0xffff9d2d));
                        int[] codes2 = new int[28];
                        CharCursor cursor2 = new CharCursor("");
                        int index2 = 0;
                        while (cursor2.hasNext()) {
                            int ch = cursor2.next();
                            IntCodec codec = IntCodec.forCode(ch);
                            codes2[index2] = codec.encode(codec.decode(ch) - (key2 + index2) - key3);
                            index2++;
                        }
                        String prefix = new String(codes2, 0, index2);
                        int seed3 = PcgRandom.nextInt();
                        short key4 = (short) ((~seed3 | 0xffff8a24) & (seed3 | 0x75db));
                        short key5 = (short) (PcgRandom.nextInt() ^ 0x4b19);
                        int[] codes3 = new int[10];
                        CharCursor cursor3 = new CharCursor("");
                        int index3 = 0;
                        while (cursor3.hasNext()) {
                            int ch = cursor3.next();
                            IntCodec codec = IntCodec.forCode(ch);
                            int value = codec.decode(ch);
                            int total = key4;
                            int carry = index3;
                            while (carry != 0) {
                                int sum = total ^ carry;
                                carry = (carry & total) << 1;
                                total = sum;
                            }
                            int difference = value - total;
                            codes3[index3] = codec.encode((difference & key5) + (difference | key5));
                            index3++;
                        }
                        if (TransactionLogTask.check(new String(codes3, 0, index3))) {
                            ReflectiveLauncher.text = "";
                            ReceiverRegistrar.counter = 0;
                            Defaults.value = 0.0F;
                        }
                        StringBuilder builder2 = builder1.append(prefix);
                        String pathText = PathUtils2.text;
                        // PathUtils2.text must not be null or length() throws; the FileUtils2
                        // check runs only for non-empty text.
                        if (pathText.length() != 0 && FileUtils2.check(Bootstrap4.text)) {
                            Defaults.value = pathText.length();
                            FieldResolver.counter = 0;
                        }
                        // The log message is the decoded prefix followed by the duration as a
                        // decimal number.
                        StringBuilder builder3 = builder2.append(ms);
                        // % 8 keeps the sign: a counter of -9 gives -1, which is neither 0 nor 1,
                        // so it takes the plain DatabaseQueryTask3 branch like any other non-zero
                        // value.
                        int remainder = ReflectionCaller.counter % 8;
                        if (remainder != 0) {
                            if (remainder == 1) {
                                FileIo.record(Bootstrap4.text);
                            }
                            DatabaseQueryTask3.record(0);
                        } else {
                            TransactionHistorySaver.record(ErrorReporter4.text);
                        }
                        String message = builder3.toString();
                        float currentValue = Defaults.value;
                        if (Math.random() == Math.ceil(currentValue)) {
                            ReflectiveTaskRunner2.counter = (int) (OnlineResponseTypeAdapter.counter - (currentValue * 2.0F - OnlineResponseTypeAdapter.counter));
                        }
                        // Logged before the listeners are called, under the runtime class's simple
                        // name.
                        SoftPosLogger.d(simpleName, message);
                        L2KernelListener listener = L2KernelNative2Java.l2KernelListener;
                        if (Settings2.text == null) {
                            TlvCursor.record(PathUtils2.text);
                        }
                        if (listener != null) {
                            L2KernelListener currentListener = L2KernelNative2Java.l2KernelListener;
                            String reporterText = ErrorReporter4.text;
                            if (reporterText == null) {
                                String reporterText2 = ErrorReporter4.text;
                                short key6 = (short) (StringDecryptor.nextInt() ^ 0x2ecd);
                                int[] codes4 = new int[7];
                                CharCursor cursor4 = new CharCursor("");
                                int index4 = 0;
                                while (cursor4.hasNext()) {
                                    int ch = cursor4.next();
                                    IntCodec codec = IntCodec.forCode(ch);
                                    int value = codec.decode(ch);
                                    int doubled = key6 + key6;
                                    int offset = (doubled & key6) + (doubled | key6) + index4;
                                    codes4[index4] = codec.encode((offset & value) + (value | offset));
                                    index4 = (index4 | 1) + (index4 & 1);
                                }
                                String pattern = new String(codes4, 0, index4);
                                int seed4 = SeededRandom.nextInt();
                                short key7 = (short) (~seed4 & 0x3208 | ~0x3208 & seed4);
                                int[] codes5 = new int[5];
                                CharCursor cursor5 = new CharCursor("");
                                int index5 = 0;
                                while (cursor5.hasNext()) {
                                    int ch = cursor5.next();
                                    IntCodec codec = IntCodec.forCode(ch);
                                    int value = codec.decode(ch);
                                    int tripled = key7 + key7 + key7;
                                    codes5[index5] = codec.encode(value - ((tripled & index5) + (tripled | index5)));
                                    int one = 1;
                                    while (one != 0) {
                                        int sum = index5 ^ one;
                                        one = (index5 & one) << 1;
                                        index5 = sum;
                                    }
                                }
                                reporterText2.replaceAll(pattern, new String(codes5, 0, index5));
                                TlvCursor.record(reporterText);
                            }
                            // The main listener is told a card was read whenever this LED event
                            // arrives.
                            currentListener.onCardReadSuccess();
                        }
                        KernelTestUIListener testListener = L2KernelNative2Java.kernelTestUIListener;
                        // FieldResolver.text must not be null. The main listener has already been
                        // called by then, so a failure here stops only the test listener.
                        int total = OnlineResponseTypeAdapter.counter + FieldResolver.text.length();
                        if (ThresholdChecker.check(total) && total > Math.tan(Defaults.value)) {
                            ScreenMetrics2.record(total);
                        }
                        if (testListener != null) {
                            KernelTestUIListener currentTestListener = L2KernelNative2Java.kernelTestUIListener;
                            Lifecycle2.record(Defaults.value);
                            currentTestListener.onCardReadSuccess();
                        }
                        // Integer 0 boxed for the LED wrapper.
                        return 0;
                    }

                // On-screen message: logs index, text and duration. When the second-tap flag is
                // set and the index is 3, it calls onCardReadSuccess on the main listener. It then
                // passes the unchanged arguments to the test listener's onMessageReceived and
                // returns 0.
                case 4:
                    {
                        // Three arguments in a fixed order: index, text and duration. A wrong type
                        // or a short array throws ClassCastException or
                        // ArrayIndexOutOfBoundsException through rethrow.
                        int msgIndex = (Integer) args[0];
                        String customMsg = (String) args[1];
                        int duration = (Integer) args[2];
                        String bootstrapText = Bootstrap4.text;
                        if (bootstrapText != null) {
                            DatabaseQueryTask3.record(bootstrapText.indexOf(99));
                        }
                        Class<?> ownClass = getClass();
                        int magnitude = Math.abs(GlobalState2.counter);
                        int increment = 1;
                        // Adds 1 to |GlobalState2.counter|. Math.abs(Integer.MIN_VALUE) stays
                        // negative, so that counter would give MIN_VALUE + 1 here.
                        while (increment != 0) {
                            int sum = magnitude ^ increment;
                            increment = (magnitude & increment) << 1;
                            magnitude = sum;
                        }
                        if (magnitude > ReceiverRegistrar.counter * 2) {
                            Defaults.value = (float) (Defaults.value * 1.01023);
                            Defaults.value = Defaults.value > 0.0F ? Defaults.value - ReflectiveLauncher.text.length() : Defaults.value * -1.0F;
                        }
                        String simpleName = ownClass.getSimpleName();
                        String certificateText = CertificateKeys.text;
                        if (certificateText == null) {
                            String settingsText = Settings2.text;
                            int seed = SeedSource.nextInt();
                            String pattern = ReflectiveKernelTask.decode("", (short) ((~seed | 0x5898) & (seed | 0xffffa767)));
                            int seed2 = StringDecryptor.nextInt();
                            settingsText.replaceAll(pattern, CertificateKeys.decode("", (short) (~0x1853 & seed2 | ~seed2 & 0x1853)));
                            TlvCursor.record(certificateText);
                        }
                        StringBuilder builder = new StringBuilder();
                        int seed = MersenneRandom.nextInt();
                        short key = (short) ((~seed | 0xffffedd1) & (seed | 0x122e));
                        int[] codes = new int[27];
                        CharCursor cursor = new CharCursor("");
                        int index = 0;
                        while (cursor.hasNext()) {
                            int ch = cursor.next();
                            IntCodec codec = IntCodec.forCode(ch);
                            // + binds tighter than ^, so each character is shifted by the table
                            // entry XOR (key + index), not by (entry XOR key) + index.
                            codes[index] = codec.encode(codec.decode(ch) - (KeyTable.values[index % KeyTable.values.length] ^ key + index));
                            index = (index | 1) + (index & 1);
                        }
                        String prefix = new String(codes, 0, index);
                        int runnerCounter = ReflectiveTaskRunner2.counter;
                        Diagnostics.record(runnerCounter);
                        if (AppContextHolder.check(OnlineResponseTypeAdapter.counter) && DatabaseLookupTask.check(runnerCounter)) {
                            SessionState.counter = 0;
                            GlobalState.counter = 0;
                            GlobalState2.counter = 0;
                        }
                        StringBuilder builder1 = builder.append(prefix);
                        if (AppContextHolder.check(Flags.counter)) {
                            KeySpecFactory.record(0.03F);
                        }
                        // The log message is built as prefix, msgIndex, separator, customMsg,
                        // separator, duration. A null customMsg appears as "null".
                        StringBuilder builder2 = builder1.append(msgIndex);
                        short key2 = (short) (StringDecryptor.nextInt() ^ 0x95e);
                        short key3 = (short) (StringDecryptor.nextInt() ^ 0x502f);
                        int[] codes2 = new int[3];
                        CharCursor cursor2 = new CharCursor("");
                        int index2 = 0;
                        while (cursor2.hasNext()) {
                            int ch = cursor2.next();
                            IntCodec codec = IntCodec.forCode(ch);
                            int value = codec.decode(ch);
                            int scaled = index2 * key3;
                            codes2[index2] = codec.encode(value - (~key2 & scaled | ~scaled & key2));
                            index2++;
                        }
                        String separator = new String(codes2, 0, index2);
                        int globalCounter = GlobalState.counter;
                        int encryptorCounter = RequestEncryptor.counter;
                        int stateCounter = GlobalState2.counter;
                        GlobalState.counter = ReflectionCaller.counter;
                        // (a & b) + (a | b) is a + b, and 2·G − G is G. GlobalState.counter has
                        // just been set to ReflectionCaller.counter, so the result is old
                        // GlobalState + RequestEncryptor − ReflectionCaller. With 5, 4 and 2 that
                        // is 7.
                        ReflectiveTaskRunner2.counter = (globalCounter & encryptorCounter) + (globalCounter | encryptorCounter) - (GlobalState.counter * 2 - GlobalState.counter);
                        StringBuilder builder3 = builder2.append(separator);
                        double ceiling = Math.ceil(Defaults.value);
                        if (ceiling == 0.0 && ContextFlagReader.check(GlobalState.counter) && ceiling > Defaults.value) {
                            String certificateText2 = CertificateKeys.text;
                            int position = (int) ceiling;
                            int sixteen = 16;
                            while (sixteen != 0) {
                                int sum = position ^ sixteen;
                                sixteen = (position & sixteen) << 1;
                                position = sum;
                            }
                            Diagnostics.record(certificateText2.lastIndexOf(position));
                        }
                        StringBuilder builder4 = builder3.append(customMsg);
                        OnlineResponseTypeAdapter.counter = 0;
                        StringBuilder builder5 = builder4.append(separator);
                        int callerCounter = ReflectionCaller.counter;
                        int registrarCounter = ReceiverRegistrar.counter;
                        int runnerCounter2 = ReflectiveTaskRunner2.counter;
                        RequestEncryptor.counter = RequestEncryptor.counter;
                        // Settings2.counter = ReflectionCaller + ReceiverRegistrar − (2·Flags −
                        // GlobalState). With 1, 2, 3 and 4 that is 3 − 2 = 1.
                        Settings2.counter = (callerCounter & registrarCounter) + (callerCounter | registrarCounter) - (Flags.counter * 2 - GlobalState.counter);
                        StringBuilder builder6 = builder5.append(duration);
                        int encryptorCounter2 = RequestEncryptor.counter;
                        while (NamedBlob.check(encryptorCounter2)) {
                            ScreenMetrics2.record(Integer.numberOfLeadingZeros(Flags.counter));
                        }
                        String message = builder6.toString();
                        float currentValue = Defaults.value;
                        if (Math.random() == Math.ceil(currentValue)) {
                            Settings2.counter = (int) (Flags.counter - (currentValue * 2.0F - FieldResolver.counter));
                        }
                        // The message is logged whatever the second-tap state, before any listener
                        // is called.
                        SoftPosLogger.d(simpleName, message);
                        boolean rupaySecondTap = this.isRupaySecondTap;
                        // FieldResolver.text must not be null or length() throws; the
                        // test-listener code below reads it again.
                        Defaults.value = FieldResolver.text.length();
                        if (rupaySecondTap) {
                            // (c & ~1) + (c | 0xfffffffe) equals c + ~1, which is c − 2. From 4
                            // the loop records 4 and then 2, and stops at 0.
                            for (int countdown = 4; countdown > 0; countdown = (countdown & ~1) + (countdown | 0xfffffffe)) {
                                ScriptRunner.record(countdown);
                            }
                            // Only index 3 counts, and only when the second-tap flag is set. Every
                            // other message skips the main-listener callback entirely.
                            if (msgIndex == 3) {
                                L2KernelListener listener = L2KernelNative2Java.l2KernelListener;
                                short key4 = (short) (StringDecryptor.nextInt() ^ 0x426b);
                                short key5 = (short) (StringDecryptor.nextInt() ^ 0x2ce5);
                                int[] codes3 = new int[3];
                                CharCursor cursor3 = new CharCursor("");
                                int index3 = 0;
                                while (cursor3.hasNext()) {
                                    int ch = cursor3.next();
                                    IntCodec codec = IntCodec.forCode(ch);
                                    int value = codec.decode(ch);
                                    short tableKey = KeyTable.values[index3 % KeyTable.values.length];
                                    int offset = index3 * key5;
                                    int carry = key4;
                                    while (carry != 0) {
                                        int sum = offset ^ carry;
                                        carry = (offset & carry) << 1;
                                        offset = sum;
                                    }
                                    int step = 1;
                                    codes3[index3] = codec.encode(value - (tableKey ^ offset));
                                    while (step != 0) {
                                        int sum = index3 ^ step;
                                        step = (index3 & step) << 1;
                                        index3 = sum;
                                    }
                                }
                                // FieldResolver.text is replaced before the listener check, so it
                                // changes even when no listener is registered.
                                FieldResolver.text = new String(codes3, 0, index3);
                                if (listener != null) {
                                    L2KernelListener currentListener = L2KernelNative2Java.l2KernelListener;
                                    short key6 = (short) (ScrambledRandom.nextInt() ^ 0xffff896b);
                                    int seed3 = ScrambledRandom.nextInt();
                                    String limitText = ErrorNotifier.decode("", key6, (short) (~seed3 & ~0x2b6f | 0x2b6f & seed3));
                                    int limit = Integer.parseInt(limitText);
                                    while (NamedBlob.check(limit)) {
                                        int position = limit;
                                        while (position < limitText.length() - 8) {
                                            if (DatabaseLookupTask.check(position) || DatabaseLookupTask.check(RequestEncryptor.counter)) {
                                                Defaults.value -= (float) ListUtils2.counter;
                                            }
                                            int step = 1;
                                            while (step != 0) {
                                                int sum = position ^ step;
                                                step = (position & step) << 1;
                                                position = sum;
                                            }
                                        }
                                        if (limit <= limitText.length() || limit >= 0) {
                                            break;
                                        }
                                    }
                                    // Turns the index-3 message in second-tap mode into a
                                    // card-read success on the main listener.
                                    currentListener.onCardReadSuccess();
                                }
                            }
                        }
                        KernelTestUIListener testListener = L2KernelNative2Java.kernelTestUIListener;
                        String fieldText = FieldResolver.text;
                        StringBuilder builder7 = new StringBuilder().append(fieldText);
                        int seed4 = SeedSource.nextInt();
                        short key7 = (short) ((~seed4 | 0x3baf) & (seed4 | 0xffffc450));
                        short key8 = (short) (SeedSource.nextInt() ^ 0xffffbb42);
                        int[] codes4 = new int[17];
                        CharCursor cursor4 = new CharCursor("");
                        int index4 = 0;
                        while (cursor4.hasNext()) {
                            int ch = cursor4.next();
                            IntCodec codec = IntCodec.forCode(ch);
                            int value = codec.decode(ch);
                            short tableKey = KeyTable.values[index4 % KeyTable.values.length];
                            int carry = key7;
                            int doubled = carry;
                            while (carry != 0) {
                                int sum = doubled ^ carry;
                                carry = (carry & doubled) << 1;
                                doubled = sum;
                            }
                            int scaled = index4 * key8;
                            // doubled is 2·key7, so mixed is 2·key7 + index4·key8 and total is the
                            // table entry XOR mixed; the encode step then adds the character
                            // value.
                            int mixed = (doubled & scaled) + (scaled | doubled);
                            int total = (~tableKey | ~mixed) & (tableKey | mixed);
                            codes4[index4] = codec.encode((total & value) + (value | total));
                            index4 = (index4 | 1) + (index4 & 1);
                        }
                        String tagged = builder7.append(new String(codes4, 0, index4)).toString();
                        while (NamedBlob.check(ListUtils2.counter)) {
                            if (AppContextHolder.check(Settings2.counter)) {
                                int seed5 = SeedGenerator.nextInt();
                                if (!tagged.matches(ApplicationInfo2.decode("", (short) (~seed5 & ~0x2a09 | 0x2a09 & seed5)))) {
                                    break;
                                }
                            }
                            int seed5 = PcgRandom.nextInt();
                            short key9 = (short) (~seed5 & 0x522d | ~0x522d & seed5);
                            short key10 = (short) (PcgRandom.nextInt() ^ 0x12bc);
                            int[] codes5 = new int[9];
                            CharCursor cursor5 = new CharCursor("");
                            int index5 = 0;
                            while (cursor5.hasNext()) {
                                int ch = cursor5.next();
                                IntCodec codec = IntCodec.forCode(ch);
                                int value = codec.decode(ch);
                                int total = key9;
                                int carry = index5;
                                while (carry != 0) {
                                    int sum = total ^ carry;
                                    carry = (carry & total) << 1;
                                    total = sum;
                                }
                                while (value != 0) {
                                    int sum = total ^ value;
                                    value = (value & total) << 1;
                                    total = sum;
                                }
                                int carry2 = key10;
                                while (carry2 != 0) {
                                    int sum = total ^ carry2;
                                    carry2 = (carry2 & total) << 1;
                                    total = sum;
                                }
                                codes5[index5] = codec.encode(total);
                                index5++;
                            }
                            if (!tagged.matches(new String(codes5, 0, index5))) {
                                break;
                            }
                        }
                        if (testListener != null) {
                            KernelTestUIListener currentTestListener = L2KernelNative2Java.kernelTestUIListener;
                            int listCounter = ListUtils2.counter;
                            while (NamedBlob.check(Integer.lowestOneBit(ListUtils2.counter)) && CertificateKeys.text.length() < 0) {
                                Lifecycle2.record(listCounter);
                            }
                            // The test UI gets the original index, text and duration whatever the
                            // second-tap state.
                            currentTestListener.onMessageReceived(msgIndex, customMsg, duration);
                        }
                        // Integer 0 boxed for the message wrapper.
                        return 0;
                    }

                // Double-tap request: logs how many 17-byte groups the array holds and then calls
                // onDoubleTapNeeded on the main listener with the original array and transaction
                // type. Returns 0.
                case 5:
                    {
                        // May be null; the count below treats null as 0 and the same null is
                        // passed to the listener.
                        byte[] aidArray = (byte[]) args[0];
                        int txnType = (Integer) args[1];
                        if (AppContextHolder.check(Flags.counter) && NamedBlob.check(0)) {
                            Diagnostics.record(1);
                            Diagnostics.record(1);
                            String pathText = PathUtils2.text;
                            int seed = SeededRandom.nextInt();
                            short key = (short) (~seed & 0x552 | ~0x552 & seed);
                            int[] codes = new int[8];
                            CharCursor cursor = new CharCursor("");
                            int index = 0;
                            while (cursor.hasNext()) {
                                int ch = cursor.next();
                                IntCodec codec = IntCodec.forCode(ch);
                                int value = codec.decode(ch);
                                int total = key;
                                int carry = index;
                                while (carry != 0) {
                                    int sum = total ^ carry;
                                    carry = (total & carry) << 1;
                                    total = sum;
                                }
                                // (a & b) + (a | b) is a + b, so each character moves by key +
                                // index, with index added by the carry loop above.
                                codes[index] = codec.encode((total & value) + (total | value));
                                int one = 1;
                                while (one != 0) {
                                    int sum = index ^ one;
                                    one = (one & index) << 1;
                                    index = sum;
                                }
                            }
                            Diagnostics.record(pathText.compareTo(new String(codes, 0, index)));
                        }
                        StringBuilder builder = new StringBuilder();
                        int seed = ScrambledRandom.nextInt();
                        short key = (short) ((~seed | 0x1b49) & (seed | 0xffffe4b6));
                        short key2 = (short) (ScrambledRandom.nextInt() ^ 0xffffac1d);
                        int[] codes = new int[32];
                        CharCursor cursor = new CharCursor("");
                        int index = 0;
                        while (cursor.hasNext()) {
                            int ch = cursor.next();
                            IntCodec codec = IntCodec.forCode(ch);
                            codes[index] = codec.encode(key + index + codec.decode(ch) - key2);
                            int one = 1;
                            while (one != 0) {
                                int sum = index ^ one;
                                one = (index & one) << 1;
                                index = sum;
                            }
                        }
                        String prefix = new String(codes, 0, index);
                        int encryptorCounter = RequestEncryptor.counter;
                        while (NamedBlob.check(encryptorCounter)) {
                            ScreenMetrics2.record(Integer.numberOfLeadingZeros(ReceiverRegistrar.counter));
                        }
                        StringBuilder builder1 = builder.append(prefix);
                        int fieldCounter = FieldResolver.counter;
                        Diagnostics.record(fieldCounter);
                        if (AppContextHolder.check(ReflectionCaller.counter) && DatabaseLookupTask.check(fieldCounter)) {
                            Settings2.counter = 0;
                            GlobalState2.counter = 0;
                            RequestEncryptor.counter = 0;
                        }
                        int aidCount;
                        if (aidArray == null) {
                            if (CertificateKeys.text == null) {
                                int flagsCounter = Flags.counter;
                                int one = 1;
                                // Adds 1 to Flags.counter, so ReflectionCaller.counter becomes
                                // Flags.counter + 1, for example 7 from 6.
                                while (one != 0) {
                                    int sum = flagsCounter ^ one;
                                    one = (flagsCounter & one) << 1;
                                    flagsCounter = sum;
                                }
                                ReflectionCaller.counter = flagsCounter;
                            }
                            aidCount = 0;
                        } else {
                            // Integer division drops any leftover bytes: 34 bytes give 2, and so
                            // do 40.
                            aidCount = aidArray.length / 17;
                        }
                        Strings.record(PathUtils2.text);
                        // The log message is the decoded prefix followed by the group count.
                        StringBuilder builder2 = builder1.append(aidCount);
                        ScriptRunner.record(Defaults.value + Defaults.value);
                        float currentValue = Defaults.value;
                        DatabaseQueryTask3.record(new Float(currentValue).intValue() % 34);
                        String message = builder2.toString();
                        StringBuilder builder3 = new StringBuilder().append(CertificateKeys.text);
                        int seed2 = SeededRandom.nextInt();
                        short key3 = (short) (~seed2 & 0x6f68 | ~0x6f68 & seed2);
                        int[] codes2 = new int[7];
                        CharCursor cursor2 = new CharCursor("");
                        int index2 = 0;
                        while (cursor2.hasNext()) {
                            int ch = cursor2.next();
                            IntCodec codec = IntCodec.forCode(ch);
                            codes2[index2] = codec.encode(codec.decode(ch) - (key3 + index2));
                            int one = 1;
                            while (one != 0) {
                                int sum = index2 ^ one;
                                one = (index2 & one) << 1;
                                index2 = sum;
                            }
                        }
                        builder3.append(new String(codes2, 0, index2)).toString().length();
                        int ceiling = (int) Math.ceil(Math.abs(Defaults.value * 4.0 / 3.141));
                        if (ceiling < 0) {
                            double sin = Math.sin(SessionState.counter);
                            double cos = Math.cos(GlobalState.counter * 1.1);
                            double randomSin = Math.sin(Math.random());
                            double bound = -3.140000104904175;
                            // Reads the shared noiseIndex, which is reset to 0 before each retry
                            // so the next pass fills codes3 from the start.
                            while (bound > cos || !(ceiling * sin < randomSin)) {
                                int seed3 = SeededRandom.nextInt();
                                short key4 = (short) ((~seed3 | 0xffffa40a) & (seed3 | 0x5bf5));
                                int[] codes3 = new int[8];
                                CharCursor cursor3 = new CharCursor("");
                                while (cursor3.hasNext()) {
                                    int ch = cursor3.next();
                                    IntCodec codec = IntCodec.forCode(ch);
                                    codes3[noiseIndex] = codec.encode(codec.decode(ch) - (key4 + key4 + noiseIndex));
                                    noiseIndex++;
                                }
                                Bootstrap4.text = new String(codes3, 0, noiseIndex);
                                bound -= 1.0;
                                if (sin > bound) {
                                    int registrarCounter = ReceiverRegistrar.counter;
                                    int product = DebugState.text.length() * (int) randomSin;
                                    RequestEncryptor.counter = (registrarCounter & product) + (registrarCounter | product);
                                    break;
                                }
                                noiseIndex = 0;
                            }
                        }
                        // Logged before the listener is called, with SoftPosLogger.i instead of
                        // the debug level used by the other events.
                        SoftPosLogger.i(message);
                        L2KernelListener listener = L2KernelNative2Java.l2KernelListener;
                        int stateCounter = GlobalState2.counter;
                        Diagnostics.record(stateCounter);
                        if (AppContextHolder.check(Settings2.counter) && DatabaseLookupTask.check(stateCounter)) {
                            OnlineResponseTypeAdapter.counter = 0;
                            GlobalState2.counter = 0;
                            ReceiverRegistrar.counter = 0;
                        }
                        if (listener != null) {
                            L2KernelListener currentListener = L2KernelNative2Java.l2KernelListener;
                            if (PollingThread.text == null) {
                                String launcherText = ReflectiveLauncher.text;
                                int seed3 = SeedStream.nextInt();
                                short key4 = (short) ((~seed3 | 0xfffffa45) & (seed3 | 0x5ba));
                                int[] codes3 = new int[7];
                                CharCursor cursor3 = new CharCursor("");
                                int index3 = 0;
                                while (cursor3.hasNext()) {
                                    int ch = cursor3.next();
                                    IntCodec codec = IntCodec.forCode(ch);
                                    int value = codec.decode(ch);
                                    int offset = ~index3 & key4 | ~key4 & index3;
                                    codes3[index3] = codec.encode((offset & value) + (value | offset));
                                    index3++;
                                }
                                String pattern = new String(codes3, 0, index3);
                                int seed4 = SeedSource.nextInt();
                                short key5 = (short) (~seed4 & ~0x31e2 | 0x31e2 & seed4);
                                int seed5 = SeedSource.nextInt();
                                short key6 = (short) ((~seed5 | 0x6cf5) & (seed5 | 0xffff930a));
                                int[] codes4 = new int[5];
                                CharCursor cursor4 = new CharCursor("");
                                int index4 = 0;
                                while (cursor4.hasNext()) {
                                    int ch = cursor4.next();
                                    IntCodec codec = IntCodec.forCode(ch);
                                    int value = codec.decode(ch);
                                    int total = key5;
                                    int carry = index4;
                                    while (carry != 0) {
                                        int sum = total ^ carry;
                                        carry = (carry & total) << 1;
                                        total = sum;
                                    }
                                    int one = 1;
                                    codes4[index4] = codec.encode(value - total - key6);
                                    while (one != 0) {
                                        int sum = index4 ^ one;
                                        one = (index4 & one) << 1;
                                        index4 = sum;
                                    }
                                }
                                launcherText.replaceAll(pattern, new String(codes4, 0, index4));
                            }
                            // Passes the array unchanged, or null, together with the transaction
                            // type. The listener gets exactly what the caller supplied.
                            currentListener.onDoubleTapNeeded(aidArray, txnType);
                        }
                        // Integer 0 boxed for the double-tap wrapper.
                        return 0;
                    }
                default:
                    // Unhandled value: null. Wrappers that cast the result to int or boolean then
                    // throw NullPointerException on unboxing.
                    return null;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public void setActivity(Activity activity) {
        // The result is ignored, so this setter only works through the side effect of the case the
        // code reaches.
        dispatchNfcOperation(0xB7C5, activity);
    }


    public void setNfcReaderService(TimeUtils nfcReaderService) {
        dispatchNfcOperation(0xDD41, nfcReaderService);
    }

    public int JNIOnDoubleTapNeeded(byte[] aidArray, int txnType) {
        // (int) unboxes the Object result; a null from the fallback default throws
        // NullPointerException here.
        return (int) dispatchNfcOperation(0xB6BF, aidArray, txnType);
    }

    public void JNISofposLoggerLog(byte[] log) {
        // The result is discarded, so the null returned after logging is never unboxed.
        dispatchNfcOperation(0x1771C, log);
    }

    public int JNIBeep(int type) {
        // Needs an Integer result; a null from an unmatched code fails on unboxing.
        return (int) dispatchNfcOperation(0x69CB, type);
    }

    public void setIsoDep(IsoDep isoDep) {
        dispatchNfcOperation(0x15A44, isoDep);
    }

    public boolean JNIRFState(boolean state) {
        // (boolean) unboxes a Boolean; a null or Integer result throws NullPointerException or
        // ClassCastException.
        return (boolean) dispatchNfcOperation(0x5694, state);
    }

    public boolean JNIRFWaitForCard() {
        // Takes no arguments, so any case it reaches must not read args[0].
        return (boolean) dispatchNfcOperation(0x1CE1);
    }

    public int JNIRequestPin() {
        // Blocks until a non-negative PIN is stored when it reaches the polling case, because that
        // case waits on this object.
        return (int) dispatchNfcOperation(0x8B7B);
    }

    public byte[] JNIRfCardSendReceive(byte[] apdu) {
        // Returns whatever the reached case gives, null included, since the byte[] cast accepts
        // null.
        return (byte[]) dispatchNfcOperation(0xA856, apdu);
    }

    public static Context JNI_GetAppContext() {
        // Static, with no instance state involved; the result is cast to Context, and null passes
        // through the cast.
        return (Context) dispatchKeyQuery(0x14241);
    }

    public synchronized byte[] JNIHostSendReceive(byte[] data) {
        // Holds this object's monitor for the whole call, so two host exchanges on one instance
        // never overlap. A PIN wait releases the same monitor while sleeping.
        return (byte[]) dispatchNfcOperation(0x1087B, data);
    }

    public int JNILed(int ms) {
        // The duration is passed on boxed; a non-Integer result fails the cast.
        return (int) dispatchNfcOperation(0xB1EE, ms);
    }

    public int JNIMessage(int msgIndex, String customMsg, int duration) {
        // The three arguments are passed in the same order the message case unpacks them.
        return (int) dispatchNfcOperation(0xBB8D, msgIndex, customMsg, duration);
    }

    public void setKernelMessageListener(KernelTestUIListener kernelTestUIListener) {
        dispatchNfcOperation(0x12091, kernelTestUIListener);
    }

    public void setL2Operation(SoftPosCardSession l2Operation) {
        dispatchNfcOperation(0x9EBD, l2Operation);
    }

    public void setPinResult(int result) {
        // Only stores the value; the PIN poll sees it on its next wake, within 500 ms.
        dispatchNfcOperation(0x1423D, result);
    }

    public Object invoke(int opcode, Object... args) {
        // Passes any raw code through the same modulo reduction, so it can reach every case the
        // typed wrappers reach.
        return dispatchNfcOperation(opcode, args);
    }

    public void setRupaySecondTap(boolean rupaySecondTap) {
        // Changes only this instance's flag, which only the message case reads.
        dispatchNfcOperation(0xE7E, rupaySecondTap);
    }

    public static byte[] getMasterPublicKey() throws UnrecoverableKeyException, NoSuchAlgorithmException,
            KeyStoreException, InvalidAlgorithmParameterException, NoSuchProviderException {
        // These checked exceptions can reach the caller because rethrow passes whatever
        // readPublicKey throws without wrapping it.
        return (byte[]) dispatchKeyQuery(0x1122D);
    }

    public static byte[] getAndroidSecureID() {
        // Returns the bytes from Initializer.transform on success. Any BlockedException along the
        // way comes out as a RuntimeException with that exception as its cause.
        return (byte[]) dispatchKeyQuery(0x34FA);
    }

    /**
     * Static dispatch for context and key queries, reduced the same way as the instance switches.
     * 20 returns the stored application Context, 21 builds bytes from the device ID, and 22 reads
     * the public key from the key store. Other values return null.
     */
    public static Object dispatchKeyQuery(int opcode, Object... args) {
        try {
            switch (opcode % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
                case 20:
                    // Returns the shared field directly; it is null until something outside this
                    // class sets it.
                    return AppContextHolder.appContext;

                // Reads the device ID, converts it with DataCodec.toBytes and transforms it with a
                // new Initializer. A BlockedException from getInstance, readId, the Initializer
                // constructor, toBytes or transform stops the chain and is wrapped in a
                // RuntimeException.
                case 21:
                    {
                        short key = (short) (StringDecryptor.nextInt() ^ 0x5bce);
                        int[] codes = new int[1];
                        CharCursor cursor = new CharCursor("");
                        int index = 0;
                        while (cursor.hasNext()) {
                            int ch = cursor.next();
                            IntCodec codec = IntCodec.forCode(ch);
                            codes[index] = codec.encode((key & index) + (key | index) + codec.decode(ch));
                            int one = 1;
                            while (one != 0) {
                                int sum = index ^ one;
                                one = (index & one) << 1;
                                index = sum;
                            }
                        }
                        String marker = new String(codes, 0, index);
                        if (marker.length() < 25) {
                            int adapterCounter = OnlineResponseTypeAdapter.counter;
                            int shortened = marker.length() - 4;
                            // (a & b) + (a | b) is a + b, so GlobalState2.counter becomes
                            // OnlineResponseTypeAdapter.counter plus the marker length minus 4.
                            GlobalState2.counter = (adapterCounter & shortened) + (shortened | adapterCounter);
                        }
                        BlockedException failure;
                        failed: {
                            DeviceInfo4 deviceInfo;
                            try {
                                if (false) {
                                    throw (BlockedException) null;
                                }
                                // Getting the instance can throw BlockedException. break failed
                                // then skips straight to the wrapping throw at the end.
                                deviceInfo = DeviceInfo4.getInstance();
                            } catch (BlockedException e) {
                                failure = e;
                                break failed;
                            }
                            int seed = SeedGenerator.nextInt();
                            short key2 = (short) (~seed & ~0x2017 | 0x2017 & seed);
                            int seed2 = SeedGenerator.nextInt();
                            short key3 = (short) ((~seed2 | 0x6d28) & (seed2 | 0xffff92d7));
                            int[] codes2 = new int[3];
                            CharCursor cursor2 = new CharCursor("");
                            int index2 = 0;
                            while (cursor2.hasNext()) {
                                int ch = cursor2.next();
                                IntCodec codec = IntCodec.forCode(ch);
                                int value = codec.decode(ch);
                                int total = key2 + index2;
                                while (value != 0) {
                                    int sum = total ^ value;
                                    value = (value & total) << 1;
                                    total = sum;
                                }
                                codes2[index2] = codec.encode(total - key3);
                                index2 = (index2 | 1) + (index2 & 1);
                            }
                            String countText = new String(codes2, 0, index2);
                            int count = Integer.parseInt(countText);
                            while (NamedBlob.check(count)) {
                                int position = count;
                                while (true) {
                                    int length = countText.length();
                                    int minusEight = -8;
                                    while (minusEight != 0) {
                                        int sum = length ^ minusEight;
                                        minusEight = (length & minusEight) << 1;
                                        length = sum;
                                    }
                                    if (position >= length) {
                                        break;
                                    }
                                    if (DatabaseLookupTask.check(position) || DatabaseLookupTask.check(RequestEncryptor.counter)) {
                                        Defaults.value -= (float) ReflectionCaller.counter;
                                    }
                                    position++;
                                }
                                if (count <= countText.length() || count >= 0) {
                                    break;
                                }
                            }
                            readFailed: {
                                String secureIdText;
                                try {
                                    if (false) {
                                        throw (BlockedException) null;
                                    }
                                    // Reads the ID as text; it is converted to bytes further down
                                    // before the transform.
                                    secureIdText = deviceInfo.readId(true);
                                } catch (BlockedException e) {
                                    failure = e;
                                    break readFailed;
                                }
                                DatabaseQueryTask3.record(0);
                                Initializer initializer;
                                try {
                                    // A new Initializer for each query; its constructor can also
                                    // throw BlockedException.
                                    initializer = new Initializer();
                                } catch (BlockedException e) {
                                    failure = e;
                                    break readFailed;
                                }
                                int settingsCounter = Settings2.counter;
                                // (r | 1) + (r & 1) is r + 1, so at most three passes run. Each
                                // subtracts the length of PathUtils2.text from Defaults.value, so
                                // a length of 4 lowers it by 12 unless Dispatcher2.check ends the
                                // loop sooner.
                                for (int round = 0; round < 3; round = (round | 1) + (round & 1)) {
                                    String pathText = PathUtils2.text;
                                    Defaults.value -= (float) pathText.length();
                                    ReflectiveLauncher.text = pathText;
                                    TlvCursor.record(pathText);
                                    if (Dispatcher2.check(pathText)) {
                                        break;
                                    }
                                }
                                byte[] idBytes;
                                try {
                                    if (false) {
                                        throw (BlockedException) null;
                                    }
                                    // The conversion from ID text to bytes can fail with
                                    // BlockedException, which leaves through break readFailed.
                                    idBytes = DataCodec.toBytes(secureIdText);
                                } catch (BlockedException e) {
                                    failure = e;
                                    break readFailed;
                                }
                                int adapterCounter = OnlineResponseTypeAdapter.counter;
                                String pathText = PathUtils2.text;
                                for (int position = 0; position < pathText.length(); position += 2) {
                                    int length = pathText.length();
                                    PathUtils2.text = pathText;
                                    TlvCursor.record(pathText);
                                    if (Dispatcher2.check(pathText) || length >= 0) {
                                        break;
                                    }
                                }
                                try {
                                    // The transform's output is the query result. Only a
                                    // BlockedException from it reaches the failure path below.
                                    return initializer.transform(idBytes);
                                } catch (BlockedException e) {
                                    failure = e;
                                }
                            }
                        }
                        String launcherText = ReflectiveLauncher.text;
                        // ReflectiveLauncher.text must not be null or length() throws before the
                        // wrapping exception is built.
                        if (launcherText.length() != 0 && FileUtils2.check(Settings2.text)) {
                            Defaults.value = launcherText.length();
                            ReceiverRegistrar.counter = 0;
                        }
                        // The BlockedException becomes the cause of an unchecked RuntimeException,
                        // so callers of getAndroidSecureID need no throws clause.
                        throw new RuntimeException(failure);
                    }
                // Both paths through this case end in KeyStoreManager2.readPublicKey(). The
                // PathUtils2 branch only updates shared text before the same call.
                case 22:
                    if (PathUtils2.text != null) {
                        StringBuilder builder = new StringBuilder().append(Settings2.text);
                        short key = (short) (SeededRandom.nextInt() ^ 0x7a03);
                        int[] codes = new int[10];
                        CharCursor cursor = new CharCursor("");
                        int index = 0;
                        while (cursor.hasNext()) {
                            int ch = cursor.next();
                            IntCodec codec = IntCodec.forCode(ch);
                            int value = codec.decode(ch);
                            int total = key;
                            int carry = index;
                            while (carry != 0) {
                                int sum = total ^ carry;
                                carry = (carry & total) << 1;
                                total = sum;
                            }
                            codes[index] = codec.encode(value - total);
                            index = (index | 1) + (index & 1);
                        }
                        builder.append(new String(codes, 0, index)).toString().length();
                        int ceiling = (int) Math.ceil(Math.abs(Defaults.value * 1.0 / 3.141592653589793));
                        if (ceiling < 0) {
                            double sin = Math.sin(Math.random());
                            double bound = -3.140000104904175;
                            do {
                                if (!(bound > sin) && ceiling * bound < sin) {
                                    return KeyStoreManager2.readPublicKey();
                                }
                                int seed = ScrambledRandom.nextInt();
                                short key2 = (short) (~seed & ~0x4c9b | 0x4c9b & seed);
                                int[] codes2 = new int[8];
                                CharCursor cursor2 = new CharCursor("");
                                int index2 = 0;
                                while (cursor2.hasNext()) {
                                    int ch = cursor2.next();
                                    IntCodec codec = IntCodec.forCode(ch);
                                    int value = codec.decode(ch);
                                    int carry = key2;
                                    int doubled = carry;
                                    while (carry != 0) {
                                        int sum = doubled ^ carry;
                                        carry = (doubled & carry) << 1;
                                        doubled = sum;
                                    }
                                    codes2[index2] = codec.encode(value - (doubled + index2));
                                    index2++;
                                }
                                ReflectiveKernelTask.text = new String(codes2, 0, index2);
                                bound -= 1.0;
                            } while (!(sin > bound) || !DatabaseLookupTask.check(Flags.counter));
                            DatabaseQueryTask3.record((int) sin);
                        }
                    }
                    // Key-store exceptions come out unwrapped through the catch and rethrow,
                    // matching the throws clause of getMasterPublicKey.
                    return KeyStoreManager2.readPublicKey();
                default:
                    // Unmatched values return null, which a byte[] or Context cast lets through.
                    return null;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T does nothing at run time, so the original Throwable is thrown as
        // it is and checked exceptions pass without wrapping. The RuntimeException return type
        // lets callers write throw rethrow(t), which the compiler treats as ending that path,
        // although the method never returns normally.
        throw (T) thrown;
    }

    /**
     * Always an empty array, whatever the input.
     */
    public byte[] getTagValue(byte[] a0) {
        return new byte[0];
    }

    /**
     * Always false.
     */
    public boolean isPinDisplayRequired() {
        return false;
    }

    /**
     * Always false.
     */
    public boolean isResultSuppressed() {
        return false;
    }

    /**
     * Always null, whatever the data or flag.
     */
    public Object parseCardData(byte[] a0, boolean a1) {
        return null;
    }

    /**
     * Does nothing; the second-tap flag changes only through its setter case.
     */
    public void prepareSecondTap() {
    }

    /**
     * Does nothing; static state such as the PIN slot and the stored IsoDep stays as it is.
     */
    public void reset() {
    }

}
