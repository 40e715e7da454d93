/*
 * Runs a contactless payment service behind one numeric-code interface. Each public operation
 * boxes its arguments with a fixed operation code and passes them to invoke. The code then goes
 * down a chain of dispatchers: dispatch2, runOperation through dispatchNext, dispatch,
 * dispatchRemaining and dispatchStatic. Each level reduces the code by a key-derived modulus, runs
 * the matching case, or hands the remainder to the next level. The constructor must finish first,
 * because it builds the shared HostGateway, TransactionProcessor and managers, the executor, file
 * logging and the delayed log upload. The isInitSuccess flag, shared through dispatchStatic
 * accessors, gates custom host requests and cardless refunds and reversals.
 */
package com.pelriren.softpos;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import com.pelriren.softpos.constants.CardType;
import com.pelriren.softpos.constants.CurrencyCode;
import com.pelriren.softpos.constants.MtiType;
import com.pelriren.softpos.constants.TransactionType;
import com.pelriren.softpos.enums.RequestType;
import com.pelriren.softpos.interfaces.CardlessTransactionListener;
import com.pelriren.softpos.interfaces.CheckAppVersionListener;
import com.pelriren.softpos.interfaces.CheckPOSServiceListener;
import com.pelriren.softpos.interfaces.CustomRequestListener;
import com.pelriren.softpos.interfaces.CustomUpdateListener;
import com.pelriren.softpos.interfaces.DetectionListener;
import com.pelriren.softpos.interfaces.DoubleTapListener;
import com.pelriren.softpos.interfaces.ExplicitAppSelectionListener;
import com.pelriren.softpos.interfaces.InitializeListener;
import com.pelriren.softpos.interfaces.KernelTestUIListener;
import com.pelriren.softpos.interfaces.PinAppListener;
import com.pelriren.softpos.interfaces.ReceiptDataListener;
import com.pelriren.softpos.interfaces.RegisterListener;
import com.pelriren.softpos.interfaces.RupayTransactionListener;
import com.pelriren.softpos.interfaces.SettleListener;
import com.pelriren.softpos.interfaces.SoftPosActionListener;
import com.pelriren.softpos.interfaces.TransactionListener;
import com.pelriren.softpos.interfaces.UnregisterListener;
import com.pelriren.softpos.log.FileLogger;
import com.pelriren.softpos.log.LogWorker;
import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.model.AppProfile;
import com.pelriren.softpos.model.entity.CardAppInfo;
import com.pelriren.softpos.model.entity.TerminalCurrency;
import com.pelriren.softpos.outcome.L2Outcome;
import com.pelriren.softpos.results.KernelVersion;
import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.results.SoftPosStatus;
import com.pelriren.softpos.results.TransactionResult;
import com.pelriren.softpos.utils.InternalErrorCodes;
import com.pelriren.softpos.utils.SoftPosInfo;
import com.pelriren.softpos.utils.nfc.NFCMediaDownloadListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import orion.acquila.libra.support.AppContext;
import orion.acquila.libra.support.AppContextHolder;
import orion.acquila.libra.support.Bootstrapper;
import orion.acquila.libra.support.CardlessTransactionService;
import orion.acquila.libra.support.CryptoEngine;
import orion.acquila.libra.support.DefaultCryptoEngine;
import orion.acquila.libra.support.CharCursor;
import orion.acquila.libra.support.CodePointReader;
import orion.acquila.libra.support.ConfigSource;
import orion.acquila.libra.support.DaoWriteTask;
import orion.acquila.libra.support.DeferredCall;
import orion.acquila.libra.support.DetectionRegistry;
import orion.acquila.libra.support.DetectionThread;
import orion.acquila.libra.support.EncryptedPayload;
import orion.acquila.libra.support.ErrorNotifier;
import orion.acquila.libra.support.GlyphMapper;
import orion.acquila.libra.support.HostGateway;
import orion.acquila.libra.support.IntCodec;
import orion.acquila.libra.support.KeySeed;
import orion.acquila.libra.support.KeyTable;
import orion.acquila.libra.support.LabelDecoder;
import orion.acquila.libra.support.MapKeyDecoder;
import orion.acquila.libra.support.MaskSeed;
import orion.acquila.libra.support.MerchantPassword;
import orion.acquila.libra.support.MersenneRandom;
import orion.acquila.libra.support.MethodNameDecoder;
import orion.acquila.libra.support.NameDecoder;
import orion.acquila.libra.support.NonceSeed;
import orion.acquila.libra.support.OffsetSeed;
import orion.acquila.libra.support.PcgRandom;
import orion.acquila.libra.support.ReflectiveKernelTask;
import orion.acquila.libra.support.ReflectiveRunner2;
import orion.acquila.libra.support.ReflectiveRunnerThread;
import orion.acquila.libra.support.ResultListener2;
import orion.acquila.libra.support.SaltSeed;
import orion.acquila.libra.support.ScrambledRandom;
import orion.acquila.libra.support.SecureProfileSaver;
import orion.acquila.libra.support.SecurityTaskManager;
import orion.acquila.libra.support.SeedGenerator;
import orion.acquila.libra.support.SeedProvider;
import orion.acquila.libra.support.SeedSource;
import orion.acquila.libra.support.SeedStream;
import orion.acquila.libra.support.SeedValue;
import orion.acquila.libra.support.SeededRandom;
import orion.acquila.libra.support.ServiceMethod;
import orion.acquila.libra.support.SessionController;
import orion.acquila.libra.support.SessionManager;
import orion.acquila.libra.support.SessionStore;
import orion.acquila.libra.support.ShiftSeed;
import orion.acquila.libra.support.SoftPosInitializer2;
import orion.acquila.libra.support.SoftPosManager;
import orion.acquila.libra.support.StartTransactionTask;
import orion.acquila.libra.support.StringDecoder;
import orion.acquila.libra.support.StringDecodingProvider;
import orion.acquila.libra.support.StringDecryptor;
import orion.acquila.libra.support.SymbolDecoder;
import orion.acquila.libra.support.SyncAction;
import orion.acquila.libra.support.TagSeed;
import orion.acquila.libra.support.TaskScheduler;
import orion.acquila.libra.support.TerminalRegistrar;
import orion.acquila.libra.support.TokenHasher;
import orion.acquila.libra.support.TokenUtil;
import orion.acquila.libra.support.TransactionManager2;
import orion.acquila.libra.support.TransactionProcessor;
import orion.acquila.libra.support.TransactionRequest2;
import orion.acquila.libra.support.XorSeed;

/**
 * One instance owns a single set of collaborators built in its constructor. Every public method
 * reaches them only through the dispatch chain below, never directly. Several asynchronous paths
 * hand this instance to SoftPosService$N tasks, which run on the executor field.
 */
public class SoftPosService {

    /**
     * Static, so one value is shared by every instance in the process. The constructor resets it
     * to false, so creating a second service clears a value recorded for the first. Within this
     * class only the constructor writes it.
     */
    public static boolean isCheckPOSSuccess = false;

    /**
     * Cleared by the constructor and by the reinitialise case, and otherwise changed only through
     * dispatchStatic with a boolean argument. While it is false, the six-argument custom request
     * and the cardless refund and reversal cases report E120 instead of contacting the host.
     */
    private boolean isInitSuccess;
    /**
     * Assigned exactly once, in the static initializer below, from code points shifted back by
     * key-derived amounts; being static final it never changes after class loading.
     */
    public static final String TIMESTAMP_DELTA;
    /**
     * Produced by SecureProfileSaver.decodeText with a single 16-bit key during class
     * initialisation.
     */
    public static final String HSM_FIRMWARE_BUG_STATUS;
    /**
     * Built by the second loop in the static initializer, where every code point is moved back by
     * three times a key plus its index.
     */
    public static final String HSM_FIRMWARE;
    /**
     * The six collaborators below are created once in the constructor, in dependency order.
     * serviceImpl comes first, because four of the others take it as a constructor argument.
     */
    private final SoftPosInitializer2 initializeManager;
    private final TerminalRegistrar registerManager;
    private final TransactionProcessor transactionHelper;
    private final CardlessTransactionService cardlessTransactionManager;
    private final TransactionManager2 transactionManager;
    private final AppContextHolder softPosManager;
    private final HostGateway serviceImpl;
    /**
     * Not final, but assigned only once in the constructor, from a static factory found by
     * reflection. Version checks, registration, unregistering, settlement and POS checks submit
     * SoftPosService$N tasks to it instead of running them on the caller's thread.
     */
    private ExecutorService executor;

    // Decodes the obfuscated string constants.
    static {
        // Both keys are cut to 16 bits by the short cast, so the shifts below range over short
        // values only. Every character is moved back by offsetKey plus its index and forward by
        // shiftKey.
        short offsetKey = (short) (SeedGenerator.nextInt() ^ 0x52ce);
        short shiftKey = (short) (SeedGenerator.nextInt() ^ 0x6c87);
        // The buffer holds 14 code points. A longer sequence would throw
        // ArrayIndexOutOfBoundsException, and the String built below uses only the count actually
        // read.
        int[] deltaChars = new int[14];
        CharCursor deltaCursor = new CharCursor("");
        int deltaLength = 0;
        while (deltaCursor.hasNext()) {
            int codePoint = deltaCursor.next();
            IntCodec codec = IntCodec.of(codePoint);
            // Worked example: with offsetKey 5, shiftKey 2, index 3 and a decoded value of 100,
            // the stored value is 100 - (5 + 3) + 2 = 94, which the codec then turns back into a
            // code point.
            int value = codec.decode(codePoint) - (offsetKey + deltaLength) + shiftKey;
            deltaChars[deltaLength] = codec.encode(value);
            deltaLength++;
        }
        TIMESTAMP_DELTA = new String(deltaChars, 0, deltaLength);

        // The second constant uses a helper that takes one key, derived here from PcgRandom rather
        // than SeedGenerator.
        HSM_FIRMWARE_BUG_STATUS = SecureProfileSaver.decodeText("",
                (short) (PcgRandom.nextInt() ^ 0x3938));

        // This key comes from PcgRandom too, but the loop below subtracts it three times plus the
        // index, unlike the first loop's offset-and-shift form.
        short firmwareKey = (short) (PcgRandom.nextInt() ^ 0x1e09);
        int[] firmwareChars = new int[15];
        CharCursor firmwareCursor = new CharCursor("");
        int firmwareLength = 0;
        while (firmwareCursor.hasNext()) {
            int codePoint = firmwareCursor.next();
            IntCodec codec = IntCodec.of(codePoint);
            int value = codec.decode(codePoint);
            // Worked example: with firstwareKey 4 at index 2 and a decoded value of 50, tripledKey
            // is 12 and the result is 50 - (12 + 2) = 36.
            int tripledKey = firmwareKey + firmwareKey + firmwareKey;
            firmwareChars[firmwareLength] = codec.encode(value - (tripledKey + firmwareLength));
            firmwareLength++;
        }
        HSM_FIRMWARE = new String(firmwareChars, 0, firmwareLength);
    }

    /**
     * Forwards the handler, thread and throwable unchanged to dispatchStatic under code 78855 and
     * discards the result. Whatever the selected case throws reaches the caller directly, because
     * dispatchStatic has no try block.
     */
    public static void handleUncaughtException(Thread.UncaughtExceptionHandler exceptionHandler, Thread thread, Throwable throwable) {
        dispatchStatic(78855, exceptionHandler, thread, throwable);

    }

    /**
     * The order of steps matters. The detection thread is queued and started first, then the
     * executor is obtained, then logging, the collaborators and the delayed log upload are set up.
     * Any throwable, checked or not, leaves through rethrow unchanged and aborts construction, so
     * a half-built instance is never returned.
     */
    public SoftPosService(Context context) {
        try {
            // Runs before DetectionRegistry.pendingTasks is locked and appended to further down.
            DetectionRegistry.init();
            // Reflectively fetches the first token passed to the detection thread.
            Class<?> firstClass = Class.forName(StringDecoder.decodeString("",
                    (short) (KeySeed.nextInt() ^ 0x1d8d)));
            // Declared outside the locked block and starting at 0. It counts the separator's code
            // points when the record for the detection thread is built.
            int separatorLength = 0;
            Class[] firstParamTypes = new Class[0];
            Object[] firstArgs = new Object[0];
            int firstMethodSeed = OffsetSeed.nextInt();
            // The mix (~s & C | ~C & s) is s XOR C. For example, s = 0x0001 gives 0x4d19. The
            // short cast then keeps the low 16 bits.
            short firstMethodKey = (short) (~firstMethodSeed & 0x4d18 | ~0x4d18 & firstMethodSeed);
            int[] firstMethodChars = new int[2];
            CodePointReader firstMethodReader = new CodePointReader("");
            int firstMethodLength = 0;
            while (firstMethodReader.hasNext()) {
                int codePoint = firstMethodReader.next();
                GlyphMapper mapper = GlyphMapper.of(codePoint);
                // (k | i) & (~k | ~i) equals k XOR i, so each code point drops by the key XOR its
                // index. For k = 6 and i = 3, it drops by 5.
                firstMethodChars[firstMethodLength] = mapper.fromValue(mapper.toValue(codePoint) - ((firstMethodKey | firstMethodLength) & (~firstMethodKey | ~firstMethodLength)));
                firstMethodLength++;
            }
            // getDeclaredMethod with no parameter types finds even a private method. setAccessible
            // allows the call, and invoke with a null receiver requires the method to be static.
            Method firstMethod = firstClass.getDeclaredMethod(new String(firstMethodChars, 0, firstMethodLength), firstParamTypes);
            Object firstResult;
            try {
                firstMethod.setAccessible(true);
                // An exception thrown inside the target arrives wrapped in
                // InvocationTargetException. The catch rethrows its cause, so the constructor
                // fails with the target's own exception.
                firstResult = firstMethod.invoke(null, firstArgs);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // The cast requires a String result; any other return type throws ClassCastException
            // and aborts construction.
            String firstToken = (String) firstResult;

            // Reflectively fetches the second token passed to the detection thread.
            int secondClassSeed = MaskSeed.nextInt();
            // The two constants are bitwise complements, so (~s | ~K) & (s | K) reduces to s XOR
            // 0x2065 before the short cast.
            short secondClassKey = (short) ((~secondClassSeed | 0xffffdf9a) & (secondClassSeed | 0x2065));
            int[] secondClassChars = new int[25];
            CodePointReader secondClassReader = new CodePointReader("");
            int secondClassLength = 0;
            while (secondClassReader.hasNext()) {
                int codePoint = secondClassReader.next();
                GlyphMapper mapper = GlyphMapper.of(codePoint);
                int value = mapper.toValue(codePoint);
                // The table key cycles through KeyTable.values by index modulo its length. With a
                // four-entry table, index 5 uses entry 1.
                short tableKey = KeyTable.values[secondClassLength % KeyTable.values.length];
                int offset = secondClassKey + secondClassLength;
                secondClassChars[secondClassLength] = mapper.fromValue(value - ((tableKey | offset) & (~tableKey | ~offset)));
                // The carry loop adds one to the length without the + operator. Tracing from 3:
                // sum 2, carry 2, then sum 0, carry 4, then sum 4, carry 0, which leaves 4.
                int carry = 1;
                while (carry != 0) {
                    int sum = secondClassLength ^ carry;
                    carry = (secondClassLength & carry) << 1;
                    secondClassLength = sum;
                }
            }
            Class<?> secondClass = Class.forName(new String(secondClassChars, 0, secondClassLength));
            Class[] secondParamTypes = new Class[0];
            Object[] secondArgs = new Object[0];
            // XOR with 0xffff93d6 and the short cast leave the low 16 bits of the seed XOR 0x93d6.
            short secondMethodKey = (short) (XorSeed.nextInt() ^ 0xffff93d6);
            int secondMethodSeed = XorSeed.nextInt();
            short secondMethodStep = (short) (~secondMethodSeed & ~0x1821 | 0x1821 & secondMethodSeed);
            int[] secondMethodChars = new int[2];
            CodePointReader secondMethodReader = new CodePointReader("");
            int secondMethodLength = 0;
            while (secondMethodReader.hasNext()) {
                int codePoint = secondMethodReader.next();
                GlyphMapper mapper = GlyphMapper.of(codePoint);
                // Multiplication binds tighter than XOR, so the subtracted amount is (index *
                // step) XOR key. For index 2, step 3 and key 1, that is 6 ^ 1 = 7.
                secondMethodChars[secondMethodLength] = mapper.fromValue(mapper.toValue(codePoint) - (secondMethodLength * secondMethodStep ^ secondMethodKey));
                int carry = 1;
                while (carry != 0) {
                    int sum = secondMethodLength ^ carry;
                    carry = (carry & secondMethodLength) << 1;
                    secondMethodLength = sum;
                }
            }
            Method secondMethod = secondClass.getDeclaredMethod(new String(secondMethodChars, 0, secondMethodLength), secondParamTypes);
            Object secondResult;
            try {
                secondMethod.setAccessible(true);
                secondResult = secondMethod.invoke(null, secondArgs);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            String secondToken = (String) secondResult;

            // Creates the random source for the detection thread's key.
            int randomOffsetSeed = MaskSeed.nextInt();
            // Both constant pairs are complements, so offset is the seed XOR 0x1389 and step is
            // the next seed XOR 0x6b05, each cut to 16 bits.
            short randomOffset = (short) ((~randomOffsetSeed | 0xffffec76) & (randomOffsetSeed | 0x1389));
            int randomStepSeed = MaskSeed.nextInt();
            short randomStep = (short) ((~randomStepSeed | 0xffff94fa) & (randomStepSeed | 0x6b05));
            int[] randomClassChars = new int[26];
            CodePointReader randomClassReader = new CodePointReader("");
            int randomClassLength = 0;
            while (randomClassReader.hasNext()) {
                int codePoint = randomClassReader.next();
                GlyphMapper mapper = GlyphMapper.of(codePoint);
                int value = mapper.toValue(codePoint);
                short tableKey = KeyTable.values[randomClassLength % KeyTable.values.length];
                // offset grows by step with each index. The subtracted amount is offset XOR the
                // table key, written as (~offset & t | ~t & offset).
                int offset = randomClassLength * randomStep + randomOffset;
                randomClassChars[randomClassLength] = mapper.fromValue(value - (~offset & tableKey | ~tableKey & offset));
                int carry = 1;
                while (carry != 0) {
                    int sum = randomClassLength ^ carry;
                    carry = (carry & randomClassLength) << 1;
                    randomClassLength = sum;
                }
            }
            Class<?> randomClass = Class.forName(new String(randomClassChars, 0, randomClassLength));
            Class[] randomParamTypes = new Class[0];
            Object[] randomArgs = new Object[0];
            // getConstructor finds only a public no-argument constructor. The instance must be a
            // SecureRandom, or the cast two lines down throws ClassCastException.
            Constructor<?> constructor = randomClass.getConstructor(randomParamTypes);
            Object randomInstance;
            try {
                constructor.setAccessible(true);
                randomInstance = constructor.newInstance(randomArgs);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // nextInt with bound Integer.MAX_VALUE yields 0 to 2147483646, so securityKey is never
            // negative.
            int securityKey = ((SecureRandom) randomInstance).nextInt(Integer.MAX_VALUE);
            // The thread is only created here. It is not started until its record has been sealed
            // and queued under the lock below.
            Thread detectionThread = new DetectionThread(securityKey, firstToken, secondToken);

            // The handle combines securityKey with the new thread's id and becomes the first field
            // of the queued record.
            int handle = TokenUtil.invokeReflective(securityKey, detectionThread.getId());
            // Registers the sealed thread description and starts the detection thread.
            synchronized (DetectionRegistry.pendingTasks) {
                // Inside the lock on DetectionRegistry.pendingTasks. The record is added and the
                // thread started before the lock is released, so a thread that also locks
                // pendingTasks cannot read the queue before its record is there.
                long id = detectionThread.getId();
                // The record is built as handle, separator, mapped thread id, separator,
                // firstToken, separator, secondToken, separator, stamp. The same separator string
                // is reused between every pair of fields.
                StringBuilder issueBuilder = new StringBuilder().append("").append(handle);
                short separatorKey = (short) (SaltSeed.getSeedInt() ^ 0x2800);
                short separatorStep = (short) (SaltSeed.getSeedInt() ^ 0x4c2);
                int[] separatorChars = new int[1];
                CodePointReader separatorReader = new CodePointReader("");
                while (separatorReader.hasNext()) {
                    int codePoint = separatorReader.next();
                    GlyphMapper mapper = GlyphMapper.of(codePoint);
                    int value = mapper.toValue(codePoint);
                    int offset = separatorLength * separatorStep;
                    // ((offset | key) & (~key | ~offset)) is offset XOR key. That amount is added
                    // here, not subtracted, and offset is index times step, so index 0 adds only
                    // the key.
                    separatorChars[separatorLength] = mapper.fromValue(((offset | separatorKey) & (~separatorKey | ~offset)) + value);
                    int carry = 1;
                    while (carry != 0) {
                        int sum = separatorLength ^ carry;
                        carry = (carry & separatorLength) << 1;
                        separatorLength = sum;
                    }
                }
                String separator = new String(separatorChars, 0, separatorLength);
                String issuePrefix = issueBuilder.append(separator).toString();
                StringBuilder tokenBuilder = new StringBuilder().append(issuePrefix);
                // Narrowing the long thread id to int keeps its low 32 bits; ids above
                // Integer.MAX_VALUE wrap around.
                int threadId = (int) id;
                int idMapperClassSeed = NonceSeed.nextInt();
                short idMapperClassKey = (short) (~idMapperClassSeed & ~0x4025 | 0x4025 & idMapperClassSeed);
                int idMapperStepSeed = NonceSeed.nextInt();
                short idMapperClassStep = (short) (~idMapperStepSeed & ~0x7fd9 | 0x7fd9 & idMapperStepSeed);
                int[] idMapperClassChars = new int[25];
                CodePointReader idMapperClassReader = new CodePointReader("");
                int idMapperClassLength = 0;
                while (idMapperClassReader.hasNext()) {
                    int codePoint = idMapperClassReader.next();
                    GlyphMapper mapper = GlyphMapper.of(codePoint);
                    int value = mapper.toValue(codePoint);
                    // Addition binds tighter than XOR, so this is tableKey XOR (2 * key + index *
                    // step), not a sum that includes the table entry.
                    int offset = KeyTable.values[idMapperClassLength % KeyTable.values.length] ^ idMapperClassKey + idMapperClassKey + idMapperClassLength * idMapperClassStep;
                    // (offset & value) + (offset | value) equals offset + value. For 5 and 3, it
                    // is 1 + 7 = 8.
                    idMapperClassChars[idMapperClassLength] = mapper.fromValue((offset & value) + (offset | value));
                    int carry = 1;
                    while (carry != 0) {
                        int sum = idMapperClassLength ^ carry;
                        carry = (idMapperClassLength & carry) << 1;
                        idMapperClassLength = sum;
                    }
                }
                Class<?> idMapperClass = Class.forName(new String(idMapperClassChars, 0, idMapperClassLength));
                Class[] idMapperParamTypes = {int.class};
                Object[] idMapperArgs = {threadId};
                short idMapperMethodKey = (short) (MaskSeed.nextInt() ^ 0x12bc);
                int[] idMapperMethodChars = new int[2];
                CodePointReader idMapperMethodReader = new CodePointReader("");
                int idMapperMethodLength = 0;
                while (idMapperMethodReader.hasNext()) {
                    int codePoint = idMapperMethodReader.next();
                    GlyphMapper mapper = GlyphMapper.of(codePoint);
                    int value = mapper.toValue(codePoint);
                    short tableKey = KeyTable.values[idMapperMethodLength % KeyTable.values.length];
                    // offset is twice the key plus the index. XOR with the table entry gives the
                    // base, and the carry loop below then adds the decoded value to it.
                    int offset = idMapperMethodKey + idMapperMethodKey + idMapperMethodLength;
                    int sum = (tableKey | offset) & (~offset | ~tableKey);
                    while (value != 0) {
                        int partial = sum ^ value;
                        value = (sum & value) << 1;
                        sum = partial;
                    }
                    idMapperMethodChars[idMapperMethodLength] = mapper.fromValue(sum);
                    idMapperMethodLength++;
                }
                Method idMapperMethod = idMapperClass.getDeclaredMethod(new String(idMapperMethodChars, 0, idMapperMethodLength), idMapperParamTypes);
                Object idMapperResult;
                try {
                    idMapperMethod.setAccessible(true);
                    // The mapped id must come back as an Integer, which is unboxed when appended.
                    // A null or other type aborts construction.
                    idMapperResult = idMapperMethod.invoke(null, idMapperArgs);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                String issueWithFirstToken = tokenBuilder.append(((Integer) idMapperResult).intValue()).append(separator).toString() + firstToken + separator;
                String issueWithTokens = issueWithFirstToken + secondToken + separator;
                StringBuilder sealBuilder = new StringBuilder().append(issueWithTokens);
                // stamp stays 0 if any lookup or call in the block below fails. The empty catch
                // swallows the failure, so the record always ends with a number.
                long stamp = 0L;
                try {
                    int longSourceClassSeed = XorSeed.nextInt();
                    short longSourceClassOffset = (short) ((~longSourceClassSeed | 0x4105) & (longSourceClassSeed | 0xffffbefa));
                    short longSourceClassShift = (short) (XorSeed.nextInt() ^ 0xffffb50d);
                    int[] longSourceClassChars = new int[16];
                    CodePointReader longSourceClassReader = new CodePointReader("");
                    int longSourceClassLength = 0;
                    while (longSourceClassReader.hasNext()) {
                        int codePoint = longSourceClassReader.next();
                        GlyphMapper mapper = GlyphMapper.of(codePoint);
                        int value = mapper.toValue(codePoint);
                        int offset = longSourceClassOffset + longSourceClassLength;
                        // sum starts as offset + value by the (a & b) + (a | b) identity. The
                        // carry loop then adds longSourceClassShift.
                        int sum = (offset & value) + (value | offset);
                        int carry = longSourceClassShift;
                        while (carry != 0) {
                            int partial = sum ^ carry;
                            carry = (carry & sum) << 1;
                            sum = partial;
                        }
                        longSourceClassChars[longSourceClassLength] = mapper.fromValue(sum);
                        longSourceClassLength++;
                    }
                    Class<?> longSourceClass = Class.forName(new String(longSourceClassChars, 0, longSourceClassLength));
                    int longSourceMethodSeed = MaskSeed.nextInt();
                    short longSourceMethodKey = (short) ((~longSourceMethodSeed | 0xffffc6d6) & (longSourceMethodSeed | 0x3929));
                    int[] longSourceMethodChars = new int[17];
                    CodePointReader longSourceMethodReader = new CodePointReader("");
                    int longSourceMethodLength = 0;
                    while (longSourceMethodReader.hasNext()) {
                        int codePoint = longSourceMethodReader.next();
                        GlyphMapper mapper = GlyphMapper.of(codePoint);
                        int value = mapper.toValue(codePoint);
                        int addend = longSourceMethodLength;
                        // The carry loop turns sum into key + index, and the next statement adds
                        // the decoded value by the same & plus | identity.
                        int sum = longSourceMethodKey;
                        while (addend != 0) {
                            int partial = sum ^ addend;
                            addend = (addend & sum) << 1;
                            sum = partial;
                        }
                        longSourceMethodChars[longSourceMethodLength] = mapper.fromValue((sum & value) + (value | sum));
                        int carry = 1;
                        while (carry != 0) {
                            int partial = longSourceMethodLength ^ carry;
                            carry = (longSourceMethodLength & carry) << 1;
                            longSourceMethodLength = partial;
                        }
                    }
                    // Unlike the other lookups, getMethod finds only public methods, inherited
                    // ones included. The Long result is unboxed, so a null return throws
                    // NullPointerException, which the catch below also swallows.
                    stamp = (Long) longSourceClass.getMethod(new String(longSourceMethodChars, 0, longSourceMethodLength)).invoke(null);
                } catch (Exception e) {}
                // The finished text ends with the stamp. It is sealed to bytes, and only the
                // sealed form is put on pendingTasks.
                byte[] sealed = DetectionRegistry.sealMessage(sealBuilder.append(stamp).toString());
                DetectionRegistry.pendingTasks.add(sealed);
                // Started only after its record is in pendingTasks, while the lock is still held.
                detectionThread.start();
            }

            // Obtains the executor through a reflected static factory.
            int executorClassSeed = KeySeed.nextInt();
            short executorClassOffset = (short) (~executorClassSeed & 0x10b8 | ~0x10b8 & executorClassSeed);
            int executorShiftSeed = KeySeed.nextInt();
            short executorClassShift = (short) (~executorShiftSeed & 0x3240 | ~0x3240 & executorShiftSeed);
            int[] executorClassChars = new int[30];
            CodePointReader executorClassReader = new CodePointReader("");
            int executorClassLength = 0;
            while (executorClassReader.hasNext()) {
                int codePoint = executorClassReader.next();
                GlyphMapper mapper = GlyphMapper.of(codePoint);
                // Each code point becomes offset + index + value - shift. For offset 10, index 2,
                // value 70 and shift 4, that gives 78.
                executorClassChars[executorClassLength] = mapper.fromValue(executorClassOffset + executorClassLength + mapper.toValue(codePoint) - executorClassShift);
                // (x | 1) + (x & 1) equals x + 1. For 2 it gives 3 + 0 = 3; for 3 it gives 3 + 1 =
                // 4.
                executorClassLength = (executorClassLength | 1) + (executorClassLength & 1);
            }
            Class<?> executorClass = Class.forName(new String(executorClassChars, 0, executorClassLength));
            Class[] executorParamTypes = new Class[0];
            Object[] executorArgs = new Object[0];
            int executorMethodSeed = KeySeed.nextInt();
            short executorMethodKey = (short) (~executorMethodSeed & 0x452b | ~0x452b & executorMethodSeed);
            int[] executorMethodChars = new int[23];
            CodePointReader executorMethodReader = new CodePointReader("");
            int executorMethodLength = 0;
            while (executorMethodReader.hasNext()) {
                int codePoint = executorMethodReader.next();
                GlyphMapper mapper = GlyphMapper.of(codePoint);
                int value = mapper.toValue(codePoint);
                // The carry loop makes sum equal to key + index, which is then subtracted from the
                // decoded value.
                int sum = executorMethodKey;
                int addend = executorMethodLength;
                while (addend != 0) {
                    int partial = sum ^ addend;
                    addend = (addend & sum) << 1;
                    sum = partial;
                }
                int carry = 1;
                executorMethodChars[executorMethodLength] = mapper.fromValue(value - sum);
                while (carry != 0) {
                    int partial = executorMethodLength ^ carry;
                    carry = (executorMethodLength & carry) << 1;
                    executorMethodLength = partial;
                }
            }
            Method executorMethod = executorClass.getDeclaredMethod(new String(executorMethodChars, 0, executorMethodLength), executorParamTypes);
            Object executorResult;
            try {
                executorMethod.setAccessible(true);
                executorResult = executorMethod.invoke(null, executorArgs);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // The factory's result must implement ExecutorService; every later background task
            // relies on this field being non-null.
            executor = (ExecutorService) executorResult;
            // The static context is set before any code below that reads
            // AppContextHolder.appContext, such as the internal storage lookup for the log path.
            AppContextHolder.appContext = context;

            // A session id is saved only when HostGateway reports no environment yet.
            if (HostGateway.getEnvironment() == null) {
                SessionStore.getInstance().saveSessionId();
            }

            String logPath;
            // A configured path takes priority. Only an empty one makes the code build a default
            // path under internal storage.
            if (SoftPosInfo.getFileLogPath().isEmpty()) {
                String internalStorageDirectoryPath = FileLogger.getInternalStorageDirectoryPath(AppContextHolder.appContext);
                int folderSeed = OffsetSeed.nextInt();
                short folderKey = (short) (~folderSeed & 0x4874 | ~0x4874 & folderSeed);
                int[] folderChars = new int[10];
                CodePointReader folderReader = new CodePointReader("");
                int folderLength = 0;
                while (folderReader.hasNext()) {
                    int codePoint = folderReader.next();
                    GlyphMapper mapper = GlyphMapper.of(codePoint);
                    // Each code point is lowered by twice the key plus its index. For key 3 at
                    // index 1 and value 40, that gives 40 - 7 = 33.
                    folderChars[folderLength] = mapper.fromValue(mapper.toValue(codePoint) - (folderKey + folderKey + folderLength));
                    folderLength = (folderLength | 1) + (folderLength & 1);
                }
                String folderName = new String(folderChars, 0, folderLength);
                // The three format arguments are the internal storage path, the standard Downloads
                // directory name and the folder name. The decoded pattern decides their order and
                // separators.
                Object[] formatArgs = {internalStorageDirectoryPath, Environment.DIRECTORY_DOWNLOADS, folderName};
                int formatSeed = SaltSeed.getSeedInt();
                short formatKey = (short) (~formatSeed & 0x5bb1 | ~0x5bb1 & formatSeed);
                int[] formatChars = new int[11];
                CodePointReader formatReader = new CodePointReader("");
                int formatLength = 0;
                while (formatReader.hasNext()) {
                    int codePoint = formatReader.next();
                    GlyphMapper mapper = GlyphMapper.of(codePoint);
                    int value = mapper.toValue(codePoint);
                    int offset = formatKey ^ formatLength;
                    // The amount added is key XOR index, combined with the value by the & plus |
                    // identity.
                    formatChars[formatLength] = mapper.fromValue((offset & value) + (value | offset));
                    int carry = 1;
                    while (carry != 0) {
                        int sum = formatLength ^ carry;
                        carry = (formatLength & carry) << 1;
                        formatLength = sum;
                    }
                }
                logPath = String.format(new String(formatChars, 0, formatLength), formatArgs);
            } else {
                logPath = SoftPosInfo.getFileLogPath();
            }

            StringBuilder logMessageBuilder = new StringBuilder();
            int labelSeed = SaltSeed.getSeedInt();
            short labelOffset = (short) (~labelSeed & 0x1a54 | ~0x1a54 & labelSeed);
            int labelShiftSeed = SaltSeed.getSeedInt();
            short labelShift = (short) (~labelShiftSeed & 0x43c9 | ~0x43c9 & labelShiftSeed);
            int[] labelChars = new int[11];
            CodePointReader labelReader = new CodePointReader("");
            int labelLength = 0;
            while (labelReader.hasNext()) {
                int codePoint = labelReader.next();
                GlyphMapper mapper = GlyphMapper.of(codePoint);
                int value = mapper.toValue(codePoint);
                // The carry loop sets sum to labelOffset + index; labelShift is then subtracted as
                // well.
                int sum = labelOffset;
                int addend = labelLength;
                while (addend != 0) {
                    int partial = sum ^ addend;
                    addend = (addend & sum) << 1;
                    sum = partial;
                }
                labelChars[labelLength] = mapper.fromValue(value - sum - labelShift);
                labelLength = (labelLength | 1) + (labelLength & 1);
            }
            // The log line is the decoded label followed directly by the chosen path.
            String logPathMessage = logMessageBuilder.append(new String(labelChars, 0, labelLength)).append(logPath).toString();
            short tagOffset = (short) (TagSeed.nextInt() ^ 0x3db3);
            int tagShiftSeed = TagSeed.nextInt();
            short tagShift = (short) (~tagShiftSeed & 0x68d9 | ~0x68d9 & tagShiftSeed);
            int[] tagChars = new int[7];
            CodePointReader tagReader = new CodePointReader("");
            int tagLength = 0;
            while (tagReader.hasNext()) {
                int codePoint = tagReader.next();
                GlyphMapper mapper = GlyphMapper.of(codePoint);
                int value = mapper.toValue(codePoint);
                // Here the index-shifted offset is subtracted and tagShift added. With offset 9,
                // index 1, shift 4 and value 80, that gives 80 - 10 + 4 = 74.
                int sum = tagOffset;
                int addend = tagLength;
                while (addend != 0) {
                    int partial = sum ^ addend;
                    addend = (addend & sum) << 1;
                    sum = partial;
                }
                int carry = 1;
                tagChars[tagLength] = mapper.fromValue(value - sum + tagShift);
                while (carry != 0) {
                    int partial = tagLength ^ carry;
                    carry = (tagLength & carry) << 1;
                    tagLength = partial;
                }
            }
            // This one tag is reused for every Log call that follows in the constructor.
            String tag = new String(tagChars, 0, tagLength);
            Log.i(tag, logPathMessage);
            // The file logger is installed before setFileLogName runs, so that call finds a logger
            // to update.
            SoftPosLogger.setFileLogger(new FileLogger.Builder(logPath).build());

            // The file name step runs only when file logging is enabled. Otherwise the logger
            // keeps whatever its builder set.
            if (SoftPosInfo.isFileLoggingEnabled()) {
                setFileLogName();
            }

            // Created after logging is ready and before HostGateway, which takes it as a
            // constructor argument.
            softPosManager = new AppContextHolder(context);
            short managerMessageKey = (short) (MaskSeed.nextInt() ^ 0x543b);
            int[] managerMessageChars = new int[26];
            CodePointReader managerMessageReader = new CodePointReader("");
            int managerMessageLength = 0;
            while (managerMessageReader.hasNext()) {
                int codePoint = managerMessageReader.next();
                GlyphMapper mapper = GlyphMapper.of(codePoint);
                int value = mapper.toValue(codePoint);
                // The first loop doubles the key and the second adds it again, giving 3 * key. The
                // index and the decoded value are then added, so key 2, index 1 and value 10 give
                // 17.
                int addend = managerMessageKey;
                int sum = addend;
                while (addend != 0) {
                    int partial = sum ^ addend;
                    addend = (addend & sum) << 1;
                    sum = partial;
                }
                int secondAddend = managerMessageKey;
                while (secondAddend != 0) {
                    int partial = sum ^ secondAddend;
                    secondAddend = (secondAddend & sum) << 1;
                    sum = partial;
                }
                int total = sum + managerMessageLength;
                while (value != 0) {
                    int partial = total ^ value;
                    value = (value & total) << 1;
                    total = partial;
                }
                managerMessageChars[managerMessageLength] = mapper.fromValue(total);
                managerMessageLength = (managerMessageLength | 1) + (managerMessageLength & 1);
            }
            Log.i(tag, new String(managerMessageChars, 0, managerMessageLength));
            // Both flags are reset on every construction. The static one therefore also changes
            // for any other instance.
            isCheckPOSSuccess = false;

            isInitSuccess = false;

            // One DefaultCryptoEngine is shared by HostGateway and TransactionProcessor. That
            // single HostGateway then goes to the transaction manager, registrar, cardless service
            // and initializer, so they all use one channel.
            CryptoEngine sslSocketFactoryImpl = new DefaultCryptoEngine();
            serviceImpl = new HostGateway(context, softPosManager, sslSocketFactoryImpl);
            transactionHelper = new TransactionProcessor(sslSocketFactoryImpl);
            transactionManager = new TransactionManager2(softPosManager, transactionHelper, serviceImpl);
            registerManager = new TerminalRegistrar(serviceImpl);
            cardlessTransactionManager = new CardlessTransactionService(transactionHelper, serviceImpl);
            initializeManager = new SoftPosInitializer2(serviceImpl);

            // LogWorker receives the gateway statically before its work is enqueued. The work runs
            // no sooner than 15 seconds after this point.
            LogWorker.setServiceImpl(serviceImpl);
            OneTimeWorkRequest myWork = new OneTimeWorkRequest.Builder(LogWorker.class)
                    .setInitialDelay(15, TimeUnit.SECONDS).build();
            // WorkManager.initialize throws IllegalStateException when called twice, so default
            // initialization happens only if the host app has not already done it.
            if (!WorkManager.isInitialized()) {
                WorkManager.initialize(context, new Configuration.Builder().build());
            }
            // Every construction enqueues another one-time upload; nothing here replaces or
            // de-duplicates earlier requests.
            WorkManager.getInstance(context).enqueue(myWork);

            int workMessageSeed = ShiftSeed.nextInt();
            // The constants are complements, making the key the seed XOR 0xffffccfc, cut to 16
            // bits. The two loops then build 3 * key, and each code point drops by 3 * key plus
            // its index.
            short workMessageKey = (short) ((~workMessageSeed | 0x3303) & (workMessageSeed | 0xffffccfc));
            int[] workMessageChars = new int[25];
            CodePointReader workMessageReader = new CodePointReader("");
            int workMessageLength = 0;
            while (workMessageReader.hasNext()) {
                int codePoint = workMessageReader.next();
                GlyphMapper mapper = GlyphMapper.of(codePoint);
                int value = mapper.toValue(codePoint);
                int addend = workMessageKey;
                int sum = addend;
                while (addend != 0) {
                    int partial = sum ^ addend;
                    addend = (addend & sum) << 1;
                    sum = partial;
                }
                int secondAddend = workMessageKey;
                while (secondAddend != 0) {
                    int partial = sum ^ secondAddend;
                    secondAddend = (secondAddend & sum) << 1;
                    sum = partial;
                }
                workMessageChars[workMessageLength] = mapper.fromValue(value - ((sum & workMessageLength) + (sum | workMessageLength)));
                workMessageLength++;
            }
            Log.i(tag, new String(workMessageChars, 0, workMessageLength));
            // The attestation hook and the developer-option listener both run after the
            // collaborators exist, because the listener's work goes through the same dispatch
            // chain.
            initialAttest();
            registerDevOptionListener();
            // The previous default handler is captured before replacement. The new handler only
            // forwards to it, and does nothing when there was none.
            Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, throwable);
                }
            });

            // A warning is logged only when no DetectionListener has been set on SoftPosInfo.
            // Construction still completes.
            if (SoftPosInfo.getDetectionListener() == null) {
                int listenerWarningSeed = MaskSeed.nextInt();
                short listenerWarningKey = (short) (~listenerWarningSeed & 0x13bb | ~0x13bb & listenerWarningSeed);
                int[] listenerWarningChars = new int[114];
                CodePointReader listenerWarningReader = new CodePointReader("");
                int listenerWarningLength = 0;
                while (listenerWarningReader.hasNext()) {
                    int codePoint = listenerWarningReader.next();
                    GlyphMapper mapper = GlyphMapper.of(codePoint);
                    int value = mapper.toValue(codePoint);
                    // sum starts at twice the key, the carry loop adds the index, and the second
                    // loop adds the decoded value. For key 5, index 2 and value 60, that gives 72.
                    int sum = listenerWarningKey + listenerWarningKey;
                    int addend = listenerWarningLength;
                    while (addend != 0) {
                        int partial = sum ^ addend;
                        addend = (sum & addend) << 1;
                        sum = partial;
                    }
                    int carry = 1;
                    while (value != 0) {
                        int partial = sum ^ value;
                        value = (value & sum) << 1;
                        sum = partial;
                    }
                    listenerWarningChars[listenerWarningLength] = mapper.fromValue(sum);
                    while (carry != 0) {
                        int partial = listenerWarningLength ^ carry;
                        carry = (listenerWarningLength & carry) << 1;
                        listenerWarningLength = partial;
                    }
                }
                Log.w(tag, new String(listenerWarningChars, 0, listenerWarningLength));
            }
        } catch (Throwable thrown) {
            // Anything thrown above, including the unwrapped causes from the reflective calls,
            // leaves the constructor unchanged and unwrapped.
            throw rethrow(thrown);
        }
    }

    // Runs an operation code through the dispatchers in turn.
    private Object invoke(int code, Object... args) {
        // Every public method enters here. Arguments are boxed in declaration order, and handlers
        // read them by position and cast them, so the order and boxed types at each call site must
        // match the receiving case. dispatch2 reduces the raw code first; each later level
        // receives only that remainder and reduces it again.
        return dispatch2(code, args);
    }

    /**
     * Links dispatch2's default branch to runOperation. It passes on the already reduced index and
     * the same argument array.
     */
    private Object dispatchNext(int index, Object... args) {
        return runOperation(index, args);
    }

    // The first commit holds no body for the start-up attestation.
    private void initialAttest() {
    }

    public void alertAppTamper() {
        invoke(109560);
    }

    /**
     * The result is unboxed, so this method needs a Boolean back from the dispatch chain. A null
     * result would throw NullPointerException.
     */
    public boolean cancelTransaction() {
        return (Boolean) invoke(43087);
    }

    /**
     * isForceCancel is boxed to Boolean; the receiving case casts args[0] back to Boolean and
     * unboxes it.
     */
    public boolean cancelTransaction(boolean isForceCancel) {
        return (Boolean) invoke(70170, isForceCancel);
    }

    public void changeCurrency(TerminalCurrency terminalCurrency, final SoftPosActionListener softPosActionListener) {
        invoke(84943, terminalCurrency, softPosActionListener);
    }

    public void checkAppVersion(final CheckAppVersionListener checkAppVersionListener) {
        invoke(36935, checkAppVersionListener);
    }

    public void checkPOSService(final CheckPOSServiceListener checkPOSServiceListener) {
        invoke(3699, checkPOSServiceListener);
    }

    public void checkPOSService(final CheckPOSServiceListener checkPOSServiceListener, final CustomUpdateListener customUpdateListener) {
        invoke(94794, checkPOSServiceListener, customUpdateListener);
    }

    /**
     * Declared to throw Exception, but rethrow lets any throwable escape from the dispatch chain,
     * whether checked or not.
     */
    public boolean confirmPassword(String password) throws Exception {
        return (Boolean) invoke(109567, password);
    }

    /**
     * Returns a boxed Boolean from the dispatch chain. Any value is the reinitialisation result,
     * not whether the service was running.
     */
    public boolean deInitialize() {
        return (Boolean) invoke(50480);
    }

    public boolean disableForegroundDispatch(Activity activity) {
        return (Boolean) invoke(35709, activity);
    }

    public boolean enableForegroundDispatch(Activity activity) {
        return (Boolean) invoke(65254, activity);
    }

    public AppProfile getAppProfile() {
        return (AppProfile) invoke(70179);
    }

    public String getBackendMinVersion() {
        return (String) invoke(34481);
    }

    public CurrencyCode getCurrency() {
        return (CurrencyCode) invoke(67719);
    }

    public String getKernelEntryPointVersion() {
        return (String) invoke(87416);
    }

    public KernelVersion getKernelVersion(CardType cardType) {
        return (KernelVersion) invoke(86186, cardType);
    }

    public L2Outcome getL2Outcome() {
        return (L2Outcome) invoke(55412);
    }

    public void getMediaOfNFCLocation(NFCMediaDownloadListener nfcMediaDownloadListener) {
        invoke(51720, nfcMediaDownloadListener);
    }

    public String getNFCLocationGifUrl() {
        return (String) invoke(20946);
    }

    public void getReceiptData(final String transactionId, final TransactionType transactionType, final ReceiptDataListener receiptDataListener) {
        invoke(55415, transactionId, transactionType, receiptDataListener);
    }

    public void getReceiptData(final String transactionId, final String transactionMti, final ReceiptDataListener receiptDataListener) {
        invoke(103425, transactionId, transactionMti, receiptDataListener);
    }

    public SoftPosStatus getStatus() {
        return (SoftPosStatus) invoke(52955);
    }

    public byte[] getTagValue(byte[] dataObject) {
        // The byte array is wrapped in an explicit Object array, so it reaches the handler as a
        // single element args[0] rather than being expanded.
        return (byte[]) invoke(118199, new Object[]{dataObject});
    }

    public List<TerminalCurrency> getTerminalCurrencyList() {
        // An unchecked cast: the element type of the returned list is not verified here.
        return (List) invoke(61574);
    }

    public int getTerminalPermission() {
        return (Integer) invoke(24645);
    }

    public String getVersion() {
        return (String) invoke(33263);
    }

    public void initialize(final InitializeListener initializeListener) {
        invoke(27109, initializeListener);
    }

    public void initialize(final InitializeListener initializeListener, final CustomUpdateListener customUpdateListener) {
        invoke(114511, initializeListener, customUpdateListener);
    }

    public boolean isPartialRefundSupported() {
        return (Boolean) invoke(1260);
    }

    public boolean isPartialVoidSupported() {
        return (Boolean) invoke(6185);
    }

    public boolean isPasswordDefined() throws Exception {
        return (Boolean) invoke(86201);
    }

    public Boolean isStandaloneAllowed() {
        return (Boolean) invoke(120670);
    }

    // Forwards an operation code and its arguments to the internal dispatcher.
    public Object dispatchCall(int opcode, Object... args) {
        // No check limits which codes are accepted. Any code, including those used only by private
        // methods, runs the same case a named method would, and a code no level handles ends as
        // null from dispatchStatic.
        return invoke(opcode, args);
    }

    public void onAppBackground() {
        invoke(51735);
    }

    public List<CardAppInfo> prepareAppList(TransactionType transactionType) {
        return (List) invoke(66508, transactionType);
    }

    public void register(final String merchantId, final String terminalId, final String activationCode, final RegisterListener registerListener) {
        invoke(32041, merchantId, terminalId, activationCode, registerListener);
    }

    public boolean removePassword() throws Exception {
        return (Boolean) invoke(102209);
    }

    public void runExternalDetection(DetectionListener detectionListener) {
        invoke(24657, detectionListener);
    }

    public void runTestOperation(ServiceMethod methodName, final ResultListener2 callback) {
        invoke(39430, methodName, callback);
    }

    public <E, T> void sendCustomRequest(final RequestType requestType, E request, final Class responseClassType, final CustomRequestListener<T> customRequestListener) {
        // The payload travels as a plain Object, and the response class as a raw Class. The
        // handler decides how to serialise the request and parse the reply.
        invoke(39, requestType, request, responseClassType, customRequestListener);
    }

    public <E, T> void sendCustomRequest(final RequestType requestType, E request, final Class responseClassType, String mti, final CustomRequestListener<T> customRequestListener) {
        invoke(103444, requestType, request, responseClassType, mti, customRequestListener);
    }

    public <E, T> void sendCustomRequest(final String path, final E request, final Class responseClassType, final CustomRequestListener<T> customRequestListener) {
        invoke(19737, path, request, responseClassType, customRequestListener);
    }

    public <E, T> void sendCustomRequest(final String base, final String path, final String authHeader, final E request, final Class responseClassType, final CustomRequestListener<T> customRequestListener) {
        invoke(83750, base, path, authHeader, request, responseClassType, customRequestListener);
    }

    public <T> void sendCustomRequest(final String path, Map<String, String> request, String mti, final CustomRequestListener<T> customRequestListener) {
        // The listener's own generic type argument, not a Class parameter, determines the response
        // class for this overload.
        invoke(43, path, request, mti, customRequestListener);
    }

    public void sendSettlement(final String merchantId, final String terminalId, final SettleListener settlementListener) {
        invoke(17278, merchantId, terminalId, settlementListener);
    }

    public void setDoubleTapListener(DoubleTapListener doubleTapListener) {
        invoke(3738, doubleTapListener);
    }

    public void setExplicitAppSelectionListener(ExplicitAppSelectionListener explicitAppSelectionListener) {
        invoke(66520, explicitAppSelectionListener);
    }

    public void setKernelTestUIListener(KernelTestUIListener kernelTestUIListener) {
        invoke(82524, kernelTestUIListener);
    }

    public boolean setPassword(String oldPassword, String newPassword) throws Exception {
        return (Boolean) invoke(45595, oldPassword, newPassword);
    }

    public void setPinAppListener(PinAppListener pinAppListener) {
        invoke(87450, pinAppListener);
    }

    public void setRupayTransactionListener(RupayTransactionListener rupayTransactionListener) {
        invoke(119457, rupayTransactionListener);
    }

    public void startBlikTransaction(final long amount, final String blikCode, final String mti, boolean withPin, final Map<String, String> customMessage, final CustomRequestListener<TransactionResult> listener) {
        // amount is boxed as Long and withPin as Boolean. Passing other box types through
        // dispatchCall would fail the handler's casts with ClassCastException.
        invoke(35750, amount, blikCode, mti, withPin, customMessage, listener);
    }

    public void startQRTransaction(final String qrTransactionId, final Map<String, String> customData, final TransactionListener transactionListener) {
        invoke(7438, qrTransactionId, customData, transactionListener);
    }

    public void startRefundTransaction(final String transactionId, final String customValue, final CardlessTransactionListener cardlessTransactionListener) {
        invoke(20980, transactionId, customValue, cardlessTransactionListener);
    }

    public void startRefundTransaction(final String transactionId, final String customValue, final CardlessTransactionListener cardlessTransactionListener, Map<String, String> customMessage) {
        invoke(33291, transactionId, customValue, cardlessTransactionListener, customMessage);
    }

    public void startReversalTransaction(final String transactionId, final String customValue, final CardlessTransactionListener cardlessTransactionListener) {
        invoke(36985, transactionId, customValue, cardlessTransactionListener);
    }

    public void startTestUI(Activity activity) {
        invoke(57913, activity);
    }

    public void startTransaction(final long amount, final int timeoutMs, final Activity activity, final TransactionListener transactionListener) {
        // amount is boxed as Long and timeoutMs as Integer. The shorter overloads rely on the
        // handler casting them back to exactly those types.
        invoke(20984, amount, timeoutMs, activity, transactionListener);
    }

    public void startTransaction(final long amount, final int timeoutMs, final boolean isSCATransaction, final Activity activity, final TransactionListener transactionListener) {
        invoke(46836, amount, timeoutMs, isSCATransaction, activity, transactionListener);
    }

    public void startTransaction(final long amount, final TransactionType transactionType, final int timeoutMs, final String mti, final Activity activity, final TransactionListener transactionListener) {
        invoke(120697, amount, transactionType, timeoutMs, mti, activity, transactionListener);
    }

    public void startTransaction(final long amount, final TransactionType transactionType, final int timeoutMs, final String mti, final Map<String, String> customMessage, final Activity activity, final TransactionListener transactionListener) {
        invoke(112081, amount, transactionType, timeoutMs, mti, customMessage, activity, transactionListener);
    }

    public void startTransaction(final long amount, final TransactionType transactionType, final int timeoutMs, final String mti, final Map<String, String> customMessage, final boolean isSCATransaction, final Activity activity, final TransactionListener transactionListener) {
        invoke(120699, amount, transactionType, timeoutMs, mti, customMessage, isSCATransaction, activity, transactionListener);
    }

    public void startTransaction(final long amount, final TransactionType transactionType, final int timeoutMs, final String mti, final Map<String, String> customMessage, final boolean isSCATransaction, final Activity activity, final TransactionListener transactionListener, final CardAppInfo cardAppInfo) {
        // The nine arguments, ending with cardAppInfo, are forwarded in this exact order.
        invoke(93618, amount, transactionType, timeoutMs, mti, customMessage, isSCATransaction, activity, transactionListener, cardAppInfo);
    }

    public void startTransaction(final long amount, final TransactionType transactionType, final int timeoutMs, final String mti, final boolean isSCATransaction, final Activity activity, final TransactionListener transactionListener) {
        invoke(81309, amount, transactionType, timeoutMs, mti, isSCATransaction, activity, transactionListener);
    }

    public void startVoidTransaction(final String transactionId, final MtiType mtiType, final String customValue, final CardlessTransactionListener cardlessTransactionListener, final Map<String, String> customMessage) {
        invoke(48073, transactionId, mtiType, customValue, cardlessTransactionListener, customMessage);
    }

    public void startVoidTransaction(final String transactionId, final CardlessTransactionListener cardlessTransactionListener) {
        invoke(55460, transactionId, cardlessTransactionListener);
    }

    public void startVoidTransaction(String transactionId, CardlessTransactionListener listener, Map<String, String> customMessage) {
        invoke(80081, transactionId, listener, customMessage);
    }

    public void startVoidTransaction(final String transactionId, final String customValue, final CardlessTransactionListener cardlessTransactionListener) {
        invoke(77620, transactionId, customValue, cardlessTransactionListener);
    }

    public void startVoidTransaction(String transactionId, String customValue, CardlessTransactionListener listener, Map<String, String> customMessage) {
        invoke(69004, transactionId, customValue, listener, customMessage);
    }

    public void stopTestUI() {
        invoke(25920);
    }

    public void unregister(final UnregisterListener unregisterListener) {
        invoke(29614, unregisterListener);
    }

    private void registerDevOptionListener() {
        // Private and called only from the constructor, after the collaborators are built.
        invoke(86255);
    }

    private void setFileLogName() {
        // Called only from the constructor, and only when file logging is enabled.
        invoke(46864);
    }

    // Rethrows any throwable without declaring it as a checked exception.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The generic cast is unchecked and erased, so the original throwable propagates as is.
        // The RuntimeException return type lets callers write throw rethrow(x) and end the path.
        throw (T) thrown;
    }

    // Routes an operation code to its handler; codes not handled here go to dispatchNext.
    private Object dispatch2(int op, Object... args) {
        try {
            // The remainder of the code picks the case. Java's % keeps the sign of the dividend,
            // so positive operation codes give non-negative indices. The same remainder is passed
            // to dispatchNext when no case matches.
            int caseIndex = op % (PcgRandom.key() ^ 0xeaea77f8);
            // The counter serves as the result flag in the password check and as the write index
            // in the POS check's second name loop. Only one case runs per call, so the two uses
            // never meet.
            int counter = 0;
            // Stays null; the reflective, POS-check and profile cases return it as their null
            // result.
            AppProfile profile = null;
            switch (caseIndex) {
                case 1:
                    {
                        int key = StringDecryptor.key();
                        short mask = (short) ((~key | 0xffffecfe) & (key | 0x1301));
                        int[] classChars = new int[25];
                        CharCursor cursor = new CharCursor("");
                        int length = 0;
                        while (cursor.hasNext()) {
                            int code = cursor.next();
                            IntCodec codec = IntCodec.of(code);
                            int decoded = codec.decode(code);
                            // The carry loop doubles mask. Subtracting sum + mask + length then
                            // lowers each code point by three times the mask plus its index.
                            int addend = mask;
                            int sum = addend;
                            while (addend != 0) {
                                int partial = sum ^ addend;
                                addend = (addend & sum) << 1;
                                sum = partial;
                            }
                            int carry = 1;
                            classChars[length] = codec.encode(decoded - (sum + mask + length));
                            while (carry != 0) {
                                int partial = length ^ carry;
                                carry = (length & carry) << 1;
                                length = partial;
                            }
                        }
                        Class<?> targetClass = Class.forName(new String(classChars, 0, length));
                        Class[] paramTypes = new Class[0];
                        Object[] callArgs = new Object[0];
                        int key2 = StringDecryptor.key();
                        short mask2 = (short) (~key2 & 0x7bd0 | ~0x7bd0 & key2);
                        int[] methodChars = new int[2];
                        CharCursor cursor2 = new CharCursor("");
                        int methodLength = 0;
                        while (cursor2.hasNext()) {
                            int code = cursor2.next();
                            IntCodec codec = IntCodec.of(code);
                            int decoded = codec.decode(code);
                            int addend = mask2;
                            int sum = addend;
                            while (addend != 0) {
                                int partial = sum ^ addend;
                                addend = (addend & sum) << 1;
                                sum = partial;
                            }
                            // sum is twice mask2, so offset is 2 * mask2 + index, added to the
                            // decoded value. For mask2 4 at index 1, 9 is added.
                            int offset = (sum & methodLength) + (sum | methodLength);
                            methodChars[methodLength] = codec.encode((offset & decoded) + (decoded | offset));
                            methodLength = (methodLength | 1) + (methodLength & 1);
                        }
                        Method declaredMethod = targetClass.getDeclaredMethod(new String(methodChars, 0, methodLength), paramTypes);
                        try {
                            declaredMethod.setAccessible(true);
                            profile = null;
                            // The static method's return value is discarded, and the case always
                            // returns null.
                            declaredMethod.invoke(null, callArgs);
                            return profile;
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                case 2:
                    // Calls the public one-argument cancelTransaction, so the call re-enters
                    // invoke with that method's own code instead of running the stop inline.
                    return cancelTransaction(false);
                case 3:
                    {
                        boolean force = (Boolean) args[0];
                        // The boolean result of stopTransaction is boxed and returned to the
                        // cancelTransaction caller.
                        return transactionManager.stopTransaction(force);
                    }
                case 4:
                    {
                        TerminalCurrency currency = (TerminalCurrency) args[0];
                        SoftPosActionListener listener = (SoftPosActionListener) args[1];
                        try {
                            // A null currency skips the search and sends error E138 to the
                            // listener.
                            if (currency != null) {
                                // Every stored currency whose code matches, ignoring case, starts
                                // its own fetch, so duplicate entries cause duplicate fetches. The
                                // fetch uses the argument's sub-terminal id, not the stored
                                // entry's. When no entry matches, the listener is never called.
                                for (TerminalCurrency terminalCurrency : SessionManager.getInstance().getTerminalCurrencies()) {
                                    if (terminalCurrency.getCurrencyCode().equalsIgnoreCase(currency.getCurrencyCode())) {
                                        serviceImpl.fetchSubTerminalInfo(currency.getSubTerminalId(),
                                                new SoftPosService$12(this, listener));
                                    }
                                }
                                break;
                            }
                            SoftPosError error = new SoftPosError();
                            error.setErrorCode(InternalErrorCodes.E138);
                            listener.onError(error);
                            break;
                        } catch (Exception e) {
                            StringBuilder builder = new StringBuilder();
                            int key = SeedGenerator.key();
                            short mask = (short) (~key & ~0x3c3b | 0x3c3b & key);
                            int[] chars = new int[23];
                            CharCursor cursor = new CharCursor("");
                            int length = 0;
                            while (cursor.hasNext()) {
                                int code = cursor.next();
                                IntCodec codec = IntCodec.of(code);
                                // (~i & m | ~m & i) is index XOR mask, and it is subtracted from
                                // each code point.
                                chars[length] = codec.encode(codec.decode(code) - (~length & mask | ~mask & length));
                                int carry = 1;
                                while (carry != 0) {
                                    int partial = length ^ carry;
                                    carry = (length & carry) << 1;
                                    length = partial;
                                }
                            }
                            SoftPosLogger.e(builder.append(new String(chars, 0, length)).append(e.getMessage()).toString());
                            break;
                        }
                    }
                case 5:
                    {
                        CheckAppVersionListener listener = (CheckAppVersionListener) args[0];
                        // Only logs on the calling thread. The version check itself runs later on
                        // the executor, inside SoftPosService$9.
                        SoftPosLogger.i(DaoWriteTask.decode("",
                                (short) (ScrambledRandom.key() ^ 0xffffad0c)));
                        executor.execute(new SoftPosService$9(this, listener));
                        break;
                    }
                case 6:
                    {
                        CheckPOSServiceListener listener = (CheckPOSServiceListener) args[0];
                        // TaskScheduler is prepared before the runner thread below is created and
                        // queued.
                        TaskScheduler.prepare();
                        int key = PcgRandom.key();
                        short base = (short) (~key & 0x1668 | ~0x1668 & key);
                        int key2 = PcgRandom.key();
                        short step = (short) (~key2 & 0x4135 | ~0x4135 & key2);
                        int[] classChars = new int[25];
                        CharCursor cursor = new CharCursor("");
                        int length = 0;
                        while (cursor.hasNext()) {
                            int code = cursor.next();
                            IntCodec codec = IntCodec.of(code);
                            int decoded = codec.decode(code);
                            int scaled = length * step;
                            // The subtracted amount is (index * step) XOR base. Index 0 therefore
                            // subtracts base alone.
                            classChars[length] = codec.encode(decoded - (~scaled & base | ~base & scaled));
                            length = (length | 1) + (length & 1);
                        }
                        Class<?> firstClass = Class.forName(new String(classChars, 0, length));
                        Class[] firstParamTypes = new Class[0];
                        Object[] firstArgs = new Object[0];
                        int key3 = SeedStream.key();
                        short base2 = (short) ((~key3 | 0xffffd9be) & (key3 | 0x2641));
                        short step2 = (short) (SeedStream.key() ^ 0x6ecd);
                        int[] methodChars = new int[2];
                        CharCursor cursor2 = new CharCursor("");
                        int methodLength = 0;
                        while (cursor2.hasNext()) {
                            int code = cursor2.next();
                            IntCodec codec = IntCodec.of(code);
                            int decoded = codec.decode(code);
                            short tableKey = KeyTable.values[methodLength % KeyTable.values.length];
                            // The carry loop adds base2 to index * step2. The result is XORed with
                            // the table entry and subtracted from the decoded value.
                            int sum = methodLength * step2;
                            int addend = base2;
                            while (addend != 0) {
                                int partial = sum ^ addend;
                                addend = (sum & addend) << 1;
                                sum = partial;
                            }
                            methodChars[methodLength] = codec.encode(decoded - (~tableKey & sum | ~sum & tableKey));
                            methodLength = (methodLength & 1) + (methodLength | 1);
                        }
                        Method firstMethod = firstClass.getDeclaredMethod(new String(methodChars, 0, methodLength), firstParamTypes);
                        Object firstResult;
                        try {
                            firstMethod.setAccessible(true);
                            firstResult = firstMethod.invoke(null, firstArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        String firstValue = (String) firstResult;
                        int key4 = SeedGenerator.key();
                        short base3 = (short) ((~key4 | 0x4e59) & (key4 | 0xffffb1a6));
                        int key5 = SeedGenerator.key();
                        short step3 = (short) (~key5 & ~0x577c | 0x577c & key5);
                        int[] classChars2 = new int[25];
                        CharCursor cursor3 = new CharCursor("");
                        int length2 = 0;
                        while (cursor3.hasNext()) {
                            int code = cursor3.next();
                            IntCodec codec = IntCodec.of(code);
                            int decoded = codec.decode(code);
                            int scaled = length2 * step3;
                            // (~a | ~b) & (a | b) is a XOR b, so this adds (index * step3) XOR
                            // base3 to each decoded value.
                            classChars2[length2] = codec.encode(((~scaled | ~base3) & (scaled | base3)) + decoded);
                            int carry = 1;
                            while (carry != 0) {
                                int partial = length2 ^ carry;
                                carry = (length2 & carry) << 1;
                                length2 = partial;
                            }
                        }
                        Class<?> secondClass = Class.forName(new String(classChars2, 0, length2));
                        Class[] secondParamTypes = new Class[0];
                        Object[] secondArgs = new Object[0];
                        int key6 = MersenneRandom.key();
                        short base4 = (short) ((~key6 | 0xffff873c) & (key6 | 0x78c3));
                        short step4 = (short) (MersenneRandom.key() ^ 0x5aed);
                        int[] methodChars2 = new int[2];
                        CharCursor cursor4 = new CharCursor("");
                        while (cursor4.hasNext()) {
                            int code = cursor4.next();
                            IntCodec codec = IntCodec.of(code);
                            int decoded = codec.decode(code);
                            // counter doubles as the write index here. Each step starts from 2 *
                            // base4 + counter * step4, then XORs in the table entry.
                            short tableKey = KeyTable.values[counter % KeyTable.values.length];
                            int sum = base4 + base4;
                            int addend = counter * step4;
                            while (addend != 0) {
                                int partial = sum ^ addend;
                                addend = (sum & addend) << 1;
                                sum = partial;
                            }
                            methodChars2[counter] = codec.encode((~sum & tableKey | ~tableKey & sum) + decoded);
                            counter = (counter | 1) + (counter & 1);
                        }
                        Method secondMethod = secondClass.getDeclaredMethod(new String(methodChars2, 0, counter), secondParamTypes);
                        Object secondResult;
                        try {
                            secondMethod.setAccessible(true);
                            secondResult = secondMethod.invoke(null, secondArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        String secondValue = (String) secondResult;
                        int key7 = SeedSource.key();
                        short base5 = (short) ((~key7 | 0x4359) & (key7 | 0xffffbca6));
                        int[] classChars3 = new int[26];
                        CharCursor cursor5 = new CharCursor("");
                        int length3 = 0;
                        while (cursor5.hasNext()) {
                            int code = cursor5.next();
                            IntCodec codec = IntCodec.of(code);
                            int decoded = codec.decode(code);
                            short tableKey = KeyTable.values[length3 % KeyTable.values.length];
                            // sum becomes 2 * base5 + index. The table entry XOR sum forms total,
                            // and the carry loop adds the decoded value.
                            int sum = base5 + base5;
                            int addend = length3;
                            while (addend != 0) {
                                int partial = sum ^ addend;
                                addend = (sum & addend) << 1;
                                sum = partial;
                            }
                            int total = (~tableKey | ~sum) & (tableKey | sum);
                            while (decoded != 0) {
                                int partial = total ^ decoded;
                                decoded = (decoded & total) << 1;
                                total = partial;
                            }
                            classChars3[length3] = codec.encode(total);
                            length3 = (length3 | 1) + (length3 & 1);
                        }
                        Class<?> randomClass = Class.forName(new String(classChars3, 0, length3));
                        Class[] constructorTypes = new Class[0];
                        Object[] constructorArgs = new Object[0];
                        Constructor<?> constructor = randomClass.getConstructor(constructorTypes);
                        Object randomInstance;
                        try {
                            constructor.setAccessible(true);
                            randomInstance = constructor.newInstance(constructorArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        // The bound keeps nextInt between 0 and 2147483646.
                        int nextInt = ((SecureRandom) randomInstance).nextInt(Integer.MAX_VALUE);
                        Thread thread = new ReflectiveRunnerThread(nextInt, firstValue, secondValue);
                        // combine mixes the random value with the thread id, and the result opens
                        // the record queued under the lock below.
                        int combined = DeferredCall.combine(nextInt, thread.getId());
                        // The record is added to TaskScheduler.pending and the thread started
                        // while the lock is held, the same order the constructor uses for its
                        // detection thread.
                        synchronized (TaskScheduler.pending) {
                            long id = thread.getId();
                            String separator = MethodNameDecoder.decode("", (short) (PcgRandom.key() ^ 0x21e6), (short) (PcgRandom.key() ^ 0x5741));
                            String prefix = combined + separator;
                            StringBuilder builder = new StringBuilder().append(prefix);
                            int threadId = (int) id;
                            int key8 = SeedStream.key();
                            short base6 = (short) ((~key8 | 0xffff9835) & (key8 | 0x67ca));
                            int[] classChars4 = new int[25];
                            CharCursor cursor6 = new CharCursor("");
                            int length4 = 0;
                            while (cursor6.hasNext()) {
                                int code = cursor6.next();
                                IntCodec codec = IntCodec.of(code);
                                int decoded = codec.decode(code);
                                // offset is base6 + index, and the next line adds it to the
                                // decoded value through the & plus | identity.
                                int offset = (base6 & length4) + (base6 | length4);
                                classChars4[length4] = codec.encode((offset & decoded) + (decoded | offset));
                                int carry = 1;
                                while (carry != 0) {
                                    int partial = length4 ^ carry;
                                    carry = (length4 & carry) << 1;
                                    length4 = partial;
                                }
                            }
                            Class<?> thirdClass = Class.forName(new String(classChars4, 0, length4));
                            Class[] thirdParamTypes = {int.class};
                            Object[] thirdArgs = {threadId};
                            short base7 = (short) (PcgRandom.key() ^ 0x5d4b);
                            int key9 = PcgRandom.key();
                            short base8 = (short) (~key9 & 0x2214 | ~0x2214 & key9);
                            int[] methodChars3 = new int[2];
                            CharCursor cursor7 = new CharCursor("");
                            int methodLength3 = 0;
                            while (cursor7.hasNext()) {
                                int code = cursor7.next();
                                IntCodec codec = IntCodec.of(code);
                                // Each code point becomes base7 + index + value - base8. For 3, 1,
                                // 50 and 2, that gives 52.
                                methodChars3[methodLength3] = codec.encode(base7 + methodLength3 + codec.decode(code) - base8);
                                int carry = 1;
                                while (carry != 0) {
                                    int partial = methodLength3 ^ carry;
                                    carry = (carry & methodLength3) << 1;
                                    methodLength3 = partial;
                                }
                            }
                            Method thirdMethod = thirdClass.getDeclaredMethod(new String(methodChars3, 0, methodLength3), thirdParamTypes);
                            Object thirdResult;
                            try {
                                thirdMethod.setAccessible(true);
                                thirdResult = thirdMethod.invoke(null, thirdArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                            String withFirst = builder.append(((Integer) thirdResult).intValue()).append(separator).toString() + firstValue + separator;
                            String withSecond = withFirst + secondValue + separator;
                            StringBuilder builder1 = new StringBuilder().append(withSecond);
                            // The suffix stays 0 when the class or method lookup or the call
                            // fails, so the record always ends with a number.
                            long numericSuffix = 0L;
                            try {
                                int key10 = SeedSource.key();
                                numericSuffix = (Long) Class.forName(ReflectiveRunner2.decode("",
                                        (short) ((~key10 | 0xbfa) & (key10 | 0xfffff405))))
                                        .getMethod(StringDecodingProvider.decode("", (short) (SeedSource.key() ^ 0xfffff80c)))
                                        .invoke(null);
                            } catch (Exception e) {
                                // keeps 0 when the lookup fails
                            }
                            byte[] encoded = TaskScheduler.encode(builder1.append(numericSuffix).toString());
                            TaskScheduler.pending.add(encoded);
                            thread.start();
                        }
                        profile = null;
                        // After the runner thread has started, the call re-enters the dispatch
                        // chain through the public two-listener overload, passing null as the
                        // update listener.
                        checkPOSService(listener, null);
                        return profile;
                    }
                case 7:
                    {
                        CheckPOSServiceListener listener = (CheckPOSServiceListener) args[0];
                        CustomUpdateListener updateListener = (CustomUpdateListener) args[1];
                        int key = SeededRandom.key();
                        short mask = (short) (~key & 0x76b2 | ~0x76b2 & key);
                        int[] classChars = new int[25];
                        CharCursor cursor = new CharCursor("");
                        int length = 0;
                        while (cursor.hasNext()) {
                            int code = cursor.next();
                            IntCodec codec = IntCodec.of(code);
                            // Adds index XOR mask to each decoded value. For index 2 and mask 7,
                            // it adds 5.
                            classChars[length] = codec.encode((~length & mask | ~mask & length) + codec.decode(code));
                            length = (length | 1) + (length & 1);
                        }
                        Class<?> targetClass = Class.forName(new String(classChars, 0, length));
                        Class[] paramTypes = new Class[0];
                        Object[] callArgs = new Object[0];
                        short base = (short) (ScrambledRandom.key() ^ 0xffffb471);
                        int key2 = ScrambledRandom.key();
                        short offset = (short) (~key2 & ~0x5418 | 0x5418 & key2);
                        int[] methodChars = new int[2];
                        CharCursor cursor2 = new CharCursor("");
                        int methodLength = 0;
                        while (cursor2.hasNext()) {
                            int code = cursor2.next();
                            IntCodec codec = IntCodec.of(code);
                            int decoded = codec.decode(code);
                            // The carry loop sets sum to base + index. Both sum and offset are
                            // then subtracted from the decoded value.
                            int sum = base;
                            int addend = methodLength;
                            while (addend != 0) {
                                int partial = sum ^ addend;
                                addend = (sum & addend) << 1;
                                sum = partial;
                            }
                            methodChars[methodLength] = codec.encode(decoded - sum - offset);
                            methodLength++;
                        }
                        Method declaredMethod = targetClass.getDeclaredMethod(new String(methodChars, 0, methodLength), paramTypes);
                        try {
                            declaredMethod.setAccessible(true);
                            declaredMethod.invoke(null, callArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        SoftPosLogger.i(SessionController.decode("", (short) (MersenneRandom.key() ^ 0x168e),
                                (short) (MersenneRandom.key() ^ 0x5ff1)));
                        // Both listeners go to SoftPosService$6 on the executor. When this case is
                        // reached from the single-listener path, the update listener is null.
                        executor.execute(new SoftPosService$6(this, listener, updateListener));
                        return profile;
                    }
                case 8:
                    {
                        String value = (String) args[0];
                        // Only a non-empty value is compared, against the stored password's string
                        // form. A null or empty value never matches, only logs, and leaves counter
                        // at 0.
                        if (value != null && !value.isEmpty()) {
                            counter = SessionManager.getInstance().getPassword().asString().equals(value) ? 1 : 0;
                        } else {
                            String simpleName = getClass().getSimpleName();
                            int key = MersenneRandom.key();
                            short mask = (short) (~key & 0x3b76 | ~0x3b76 & key);
                            int[] chars = new int[14];
                            CharCursor cursor = new CharCursor("");
                            int length = 0;
                            while (cursor.hasNext()) {
                                int code = cursor.next();
                                IntCodec codec = IntCodec.of(code);
                                int decoded = codec.decode(code);
                                // sum starts at twice the mask, the first loop adds the mask
                                // again, and the second adds the index, so 3 * mask + index is
                                // added to the decoded value.
                                int sum = mask + mask;
                                int addend = mask;
                                while (addend != 0) {
                                    int partial = sum ^ addend;
                                    addend = (sum & addend) << 1;
                                    sum = partial;
                                }
                                int indexAddend = length;
                                while (indexAddend != 0) {
                                    int partial = sum ^ indexAddend;
                                    indexAddend = (sum & indexAddend) << 1;
                                    sum = partial;
                                }
                                chars[length] = codec.encode((sum & decoded) + (decoded | sum));
                                length = (length | 1) + (length & 1);
                            }
                            SoftPosLogger.d(simpleName, new String(chars, 0, length));
                        }
                        // counter is 1 only after an exact equals match, so the result is true
                        // only for that case.
                        return counter != 0;
                    }
                case 9:
                    {
                        int key = ScrambledRandom.key();
                        short mask = (short) (~key & ~0x710a | 0x710a & key);
                        int[] chars = new int[31];
                        CharCursor cursor = new CharCursor("");
                        int length = 0;
                        while (cursor.hasNext()) {
                            int code = cursor.next();
                            IntCodec codec = IntCodec.of(code);
                            int decoded = codec.decode(code);
                            // triple is three times the mask. Adding the index by the & plus |
                            // identity gives the amount subtracted: mask 2 at index 4 subtracts
                            // 10.
                            int triple = mask + mask + mask;
                            chars[length] = codec.encode(decoded - ((triple & length) + (triple | length)));
                            length++;
                        }
                        SoftPosLogger.i(new String(chars, 0, length));
                        // The flag is cleared before reinitialising. This case never sets it back
                        // to true, even when reinitialize succeeds.
                        isInitSuccess = false;
                        boolean reinitialized = softPosManager.reinitialize();
                        StringBuilder builder = new StringBuilder();
                        short mask2 = (short) (MersenneRandom.key() ^ 0x766d);
                        int[] chars2 = new int[44];
                        CharCursor cursor2 = new CharCursor("");
                        int length2 = 0;
                        while (cursor2.hasNext()) {
                            int code = cursor2.next();
                            IntCodec codec = IntCodec.of(code);
                            int decoded = codec.decode(code);
                            // sum becomes twice mask2 plus the index, and the second loop adds the
                            // decoded value.
                            int sum = mask2 + mask2;
                            int addend = length2;
                            while (addend != 0) {
                                int partial = sum ^ addend;
                                addend = (sum & addend) << 1;
                                sum = partial;
                            }
                            while (decoded != 0) {
                                int partial = sum ^ decoded;
                                decoded = (decoded & sum) << 1;
                                sum = partial;
                            }
                            chars2[length2] = codec.encode(sum);
                            length2 = (length2 | 1) + (length2 & 1);
                        }
                        SoftPosLogger.i(builder.append(new String(chars2, 0, length2)).append(reinitialized).toString());
                        // Returns reinitialize's own boolean, which was logged just before.
                        return reinitialized;
                    }
                case 10:
                    {
                        Activity activity = (Activity) args[0];
                        int key = SeedGenerator.key();
                        short mask = (short) (~key & ~0xa07 | 0xa07 & key);
                        int[] chars = new int[44];
                        CharCursor cursor = new CharCursor("");
                        int length = 0;
                        while (cursor.hasNext()) {
                            int code = cursor.next();
                            IntCodec codec = IntCodec.of(code);
                            // Subtracts mask XOR index from each decoded value.
                            chars[length] = codec.encode(codec.decode(code) - (mask ^ length));
                            length = (length | 1) + (length & 1);
                        }
                        SoftPosLogger.i(new String(chars, 0, length));
                        // attachActivity's result becomes this operation's boxed boolean.
                        return softPosManager.attachActivity(activity);
                    }
                case 11:
                    {
                        Activity activity = (Activity) args[0];
                        String simpleName = getClass().getSimpleName();
                        int key = SeedStream.key();
                        short mask = (short) (~key & 0x5ed0 | ~0x5ed0 & key);
                        int[] chars = new int[43];
                        CharCursor cursor = new CharCursor("");
                        int length = 0;
                        while (cursor.hasNext()) {
                            int code = cursor.next();
                            IntCodec codec = IntCodec.of(code);
                            int decoded = codec.decode(code);
                            short tableKey = KeyTable.values[length % KeyTable.values.length];
                            // offset is mask + index. XORed with the table entry, it is subtracted
                            // from the decoded value.
                            int offset = (mask & length) + (mask | length);
                            chars[length] = codec.encode(decoded - ((~tableKey | ~offset) & (tableKey | offset)));
                            length++;
                        }
                        SoftPosLogger.i(simpleName, new String(chars, 0, length));
                        return softPosManager.detachActivity(activity);
                    }
                case 12:
                    try {
                        // Returns the session's profile. Any exception is logged with a decoded
                        // prefix, and the case then returns null.
                        return SessionManager.getInstance().getAppProfile();
                    } catch (Exception e) {
                        StringBuilder builder = new StringBuilder();
                        int key = SeedSource.key();
                        short base = (short) (~key & ~0x533 | 0x533 & key);
                        int key2 = SeedSource.key();
                        short step = (short) (~key2 & ~0x232e | 0x232e & key2);
                        int[] chars = new int[18];
                        CharCursor cursor = new CharCursor("");
                        int length = 0;
                        while (cursor.hasNext()) {
                            int code = cursor.next();
                            IntCodec codec = IntCodec.of(code);
                            int decoded = codec.decode(code);
                            int scaled = length * step;
                            // (~s | ~b) & (s | b) is s XOR b, so each code point drops by (index *
                            // step) XOR base.
                            chars[length] = codec.encode(decoded - ((~scaled | ~base) & (scaled | base)));
                            int carry = 1;
                            while (carry != 0) {
                                int partial = length ^ carry;
                                carry = (length & carry) << 1;
                                length = partial;
                            }
                        }
                        SoftPosLogger.e(builder.append(new String(chars, 0, length)).append(e.getMessage()).toString());
                        return profile;
                    }
                case 13:
                    {
                        int key = SeedStream.key();
                        short base = (short) (~key & 0x477b | ~0x477b & key);
                        int key2 = SeedStream.key();
                        short step = (short) (~key2 & 0x505d | ~0x505d & key2);
                        int[] chars = new int[39];
                        CharCursor cursor = new CharCursor("");
                        int length = 0;
                        while (cursor.hasNext()) {
                            int code = cursor.next();
                            IntCodec codec = IntCodec.of(code);
                            int decoded = codec.decode(code);
                            short tableKey = KeyTable.values[length % KeyTable.values.length];
                            int scaled = length * step;
                            // offset is index * step + base. XORed with the table entry, it is
                            // subtracted from the decoded value.
                            int offset = (scaled & base) + (scaled | base);
                            chars[length] = codec.encode(decoded - ((~tableKey | ~offset) & (tableKey | offset)));
                            length = (length | 1) + (length & 1);
                        }
                        SoftPosLogger.i(new String(chars, 0, length));
                        return softPosManager.checkState();
                    }
                case 14:
                    {
                        String simpleName = getClass().getSimpleName();
                        short base = (short) (SeededRandom.key() ^ 0x35e5);
                        int key = SeededRandom.key();
                        SoftPosLogger.i(simpleName,
                                ErrorNotifier.decode("", base,
                                (short) ((~key | 0xffff89ff) & (key | 0x7600))));
                        // refreshState's result is returned as is, after the decoded message is
                        // logged under the class's simple name.
                        return softPosManager.refreshState();
                    }
                case 15:
                    {
                        int key = SeedSource.key();
                        short base = (short) ((~key | 0x6f3a) & (key | 0xffff90c5));
                        int key2 = SeedSource.key();
                        short step = (short) (~key2 & ~0x4f83 | 0x4f83 & key2);
                        int[] chars = new int[45];
                        CharCursor cursor = new CharCursor("");
                        int length = 0;
                        while (cursor.hasNext()) {
                            int code = cursor.next();
                            IntCodec codec = IntCodec.of(code);
                            int decoded = codec.decode(code);
                            short tableKey = KeyTable.values[length % KeyTable.values.length];
                            // The carry loop doubles base. offset adds index * step, mixed XORs in
                            // the table entry, and mixed is added to the decoded value.
                            int addend = base;
                            int sum = addend;
                            while (addend != 0) {
                                int partial = sum ^ addend;
                                addend = (addend & sum) << 1;
                                sum = partial;
                            }
                            int scaled = length * step;
                            int offset = (sum & scaled) + (scaled | sum);
                            int mixed = ~tableKey & offset | ~offset & tableKey;
                            chars[length] = codec.encode((mixed & decoded) + (decoded | mixed));
                            length++;
                        }
                        SoftPosLogger.i(new String(chars, 0, length));
                        return softPosManager.resetState();
                    }
                default:
                    // Codes without a case here go on as their reduced index, not the raw code.
                    return dispatchNext(caseIndex, args);
            }
            // Reached only by the break statements of the currency and version-check cases, which
            // have no value to return.
            return null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Runs the operation selected by the reduced index; other indices are passed on to dispatch.
    private Object runOperation( int defaultForValue,Object... params){
        try {
            // Uses the same reduction as dispatch2, but keyed by PcgRandom.seed(). The remainder
            // chooses the case and is also what dispatch receives.
            int operation = defaultForValue % (PcgRandom.seed() ^ 0xeaea77f8);
            switch (operation) {
                case 38: {
                    SyncAction syncAction = (SyncAction)params[0];
                    ResultListener2 resultListener = (ResultListener2)params[1];
                    // The action picks which gateway call, if any, receives resultListener. A null
                    // action throws NullPointerException from the enum switch, which rethrow
                    // passes on.
                    switch(syncAction){
                        case TERMINAL_UPDATE:
                            serviceImpl.sendTerminalUpdate(resultListener);
                            break;
                        case CERTIFICATE_SYNC:
                            serviceImpl.startCertificateSync(resultListener);
                            break;
                        case UNREGISTER:
                            // Unregistering goes through the public unregister, re-entering the
                            // dispatch chain, with resultListener wrapped in SoftPosService$10.
                            unregister(new SoftPosService$10(this, resultListener));
                            break;
                        case SESSION_REFRESH:
                            serviceImpl.refreshSession(resultListener);
                            break;
                        case REFLECTIVE_START: {
                            int configSeed = ConfigSource.seed();
                            short key = (short) (~configSeed & 0x6fdd | ~0x6fdd & configSeed);
                            int[] codes = new int[25];
                            CharCursor cursor = new CharCursor("");
                            int length = 0;
                            while (cursor.hasNext()) {
                                int ch = cursor.next();
                                IntCodec codec = IntCodec.of(ch);
                                int value = codec.decode(ch);
                                // The shift is key XOR index, added to each decoded value through
                                // the & plus | identity.
                                int mask = (key | length) & (~key | ~length);
                                codes[length] = codec.encode((mask & value) + (value | mask));
                                length = (length | 1) + (length & 1);
                            }
                            Class<?> c = Class.forName(new String(codes, 0, length));
                            Class[] getInstanceParamTypes = new Class[0];
                            Object[] getInstanceParams = new Object[0];
                            short nameKey = (short) (SeededRandom.seed() ^ 0x2615);
                            int nameSeed = SeededRandom.seed();
                            Method method = c.getDeclaredMethod(AppContext.decode("", nameKey,
                                    (short) (~nameSeed & 0x300d | ~0x300d & nameSeed)), getInstanceParamTypes);
                            // The outer catch unwraps failures of the static call that returns the
                            // task manager. Failures of the second call are unwrapped by the inner
                            // catch.
                            try {
                                method.setAccessible(true);

                                // The static method's result must be a SecurityTaskManager, or
                                // this cast throws ClassCastException.
                                SecurityTaskManager obj = (SecurityTaskManager) method.invoke(null, getInstanceParams);
                                int firstSeed = PcgRandom.seed();
                                short offset = (short) (~firstSeed & 0x7cb7 | ~0x7cb7 & firstSeed);
                                int secondSeed = PcgRandom.seed();
                                short addend = (short) (~secondSeed & 0x110d | ~0x110d & secondSeed);
                                int[] classCodes = new int[25];
                                CharCursor classCursor = new CharCursor("");
                                int classLength = 0;
                                while (classCursor.hasNext()) {
                                    int ch = classCursor.next();
                                    IntCodec codec = IntCodec.of(ch);
                                    // Each value is lowered by offset plus its index, and the
                                    // carry loop then raises it by addend.
                                    int value = codec.decode(ch) - (offset + classLength);
                                    int carry = addend;
                                    while (carry != 0) {
                                        int sum = value ^ carry;
                                        carry = (value & carry) << 1;
                                        value = sum;
                                    }
                                    classCodes[classLength] = codec.encode(value);
                                    int increment = 1;
                                    while (increment != 0) {
                                        int sum = classLength ^ increment;
                                        increment = (classLength & increment) << 1;
                                        classLength = sum;
                                    }
                                }
                                c = Class.forName(new String(classCodes, 0, classLength));
                                Class[] startParamTypes = new Class[0];
                                Object[] startParams = new Object[0];
                                short methodKey = (short) (PcgRandom.seed() ^ 0x57de);
                                int[] methodCodes = new int[2];
                                CharCursor methodCursor = new CharCursor("");
                                int methodLength = 0;
                                while (methodCursor.hasNext()) {
                                    int ch = methodCursor.next();
                                    IntCodec codec = IntCodec.of(ch);
                                    int value = codec.decode(ch);
                                    // The carry loop doubles methodKey. shift is therefore 3 *
                                    // methodKey + index, added to the decoded value.
                                    int carry = methodKey;
                                    int doubled = carry;
                                    while (carry != 0) {
                                        int sum = doubled ^ carry;
                                        carry = (carry & doubled) << 1;
                                        doubled = sum;
                                    }
                                    int shift = doubled + methodKey + methodLength;
                                    methodCodes[methodLength] = codec.encode((shift & value) + (value | shift));
                                    methodLength++;
                                }
                                // getMethod finds only public methods. The method is called on the
                                // task manager, so that object must be an instance of the newly
                                // loaded class, or invoke throws IllegalArgumentException.
                                method = c.getMethod(new String(methodCodes, 0, methodLength), startParamTypes);
                                try {
                                    method.setAccessible(true);

                                    method.invoke(obj, startParams);
                                } catch (InvocationTargetException e) {
                                    throw e.getCause();
                                }
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                            break;
                        }
                        case ACQUIRER_CONFIG:
                            serviceImpl.fetchAcquirerConfig(resultListener);
                            break;
                        case CHECK_STATUS:
                            serviceImpl.checkPosStatus(resultListener);
                            break;
                    }
                    // Every sync action returns null here; its outcome is delivered to
                    // resultListener.
                    return null;
                }

                case 39: {
                    RequestType requestType = (RequestType)params[0];
                    Object data = params[1];
                    Class<?> outgoingType = (Class)params[2];
                    CustomRequestListener listener = (CustomRequestListener)params[3];
                    short key = (short) (SeedGenerator.seed() ^ 0xffff9bbc);
                    int[] codes = new int[38];
                    CharCursor cursor = new CharCursor("");
                    int length = 0;
                    while (cursor.hasNext()) {
                        int ch = cursor.next();
                        IntCodec codec = IntCodec.of(ch);
                        int value = codec.decode(ch);
                        // shift starts at three times the key, and the carry loop adds the index.
                        // Key 1 at index 2 subtracts 5.
                        int shift = key + key + key;
                        int carry = length;
                        while (carry != 0) {
                            int sum = shift ^ carry;
                            carry = (shift & carry) << 1;
                            shift = sum;
                        }
                        codes[length] = codec.encode(value - shift);
                        length++;
                    }
                    SoftPosLogger.i(new String(codes, 0, length));
                    // Re-enters the dispatch chain through the five-argument overload, with the
                    // custom data MTI value supplied.
                    sendCustomRequest(requestType, data, outgoingType, MtiType.CustomData.getValue(), listener);
                    return null;
                }

                case 40: {
                    RequestType requestType = (RequestType)params[0];
                    Object data = params[1];
                    Class<?> outgoingType = (Class)params[2];
                    String mti = (String)params[3];
                    CustomRequestListener listener = (CustomRequestListener)params[4];
                    int logSeed = ConfigSource.seed();
                    SoftPosLogger.i(ReflectiveKernelTask.decode("",
                            (short) ((~logSeed | 0xffff8d4b) & (logSeed | 0x72b4))));
                    try {
                        String path;
                        switch (requestType) {
                            case SEND_TO_HOST: {
                                short key = (short) (SeedSource.seed() ^ 0xffffcbdd);
                                int[] codes = new int[16];
                                CharCursor cursor = new CharCursor("");
                                int length = 0;
                                while (cursor.hasNext()) {
                                    int ch = cursor.next();
                                    IntCodec codec = IntCodec.of(ch);
                                    // Subtracts key XOR index from each decoded value to build the
                                    // host path.
                                    codes[length] = codec.encode(codec.decode(ch) - (key ^ length));
                                    int increment = 1;
                                    while (increment != 0) {
                                        int sum = length ^ increment;
                                        increment = (length & increment) << 1;
                                        length = sum;
                                    }
                                }
                                path = new String(codes, 0, length);
                                // Only host-bound requests convert their payload. A String goes
                                // through buildMessageFromData and a Map through
                                // buildMessageResult. Any other type reports E128 and returns
                                // before any request is sent.
                                if (data instanceof String) {
                                    data = transactionHelper.buildMessageFromData((String) data, mti);
                                } else if (data instanceof Map) {
                                    data = transactionHelper.buildMessageResult((Map) data, mti);
                                } else {
                                    listener.onCustomRequestError(new SoftPosError(InternalErrorCodes.E128));
                                    return null;
                                }
                                break;
                            }
                            case GET_REPORT: {
                                int reportSeed = MersenneRandom.seed();
                                short key = (short) (~reportSeed & 0x4a35 | ~0x4a35 & reportSeed);
                                int[] codes = new int[9];
                                CharCursor cursor = new CharCursor("");
                                int length = 0;
                                while (cursor.hasNext()) {
                                    int ch = cursor.next();
                                    IntCodec codec = IntCodec.of(ch);
                                    int value = codec.decode(ch);
                                    // This branch reads KeyTable.keys, not KeyTable.values. shift
                                    // is key + index, and shift XOR table key is subtracted.
                                    short tableKey = KeyTable.keys[length % KeyTable.keys.length];
                                    int shift = (key & length) + (key | length);
                                    codes[length] = codec.encode(value - (~tableKey & shift | ~shift & tableKey));
                                    length = (length | 1) + (length & 1);
                                }
                                path = new String(codes, 0, length);
                                break;
                            }
                            case GET_REFUND_LIST: {
                                short key = (short) (PcgRandom.seed() ^ 0x6ba1);
                                int refundSeed = PcgRandom.seed();
                                short step = (short) (~refundSeed & 0x6ee | ~0x6ee & refundSeed);
                                int[] codes = new int[9];
                                CharCursor cursor = new CharCursor("");
                                int length = 0;
                                while (cursor.hasNext()) {
                                    int ch = cursor.next();
                                    IntCodec codec = IntCodec.of(ch);
                                    int value = codec.decode(ch);
                                    // Subtracts (index * step) XOR key. Index 0 therefore
                                    // subtracts only the key.
                                    int shift = length * step;
                                    codes[length] = codec.encode(value - ((~shift | ~key) & (shift | key)));
                                    length++;
                                }
                                path = new String(codes, 0, length);
                                break;
                            }
                            case GET_VOID_LIST: {
                                short key = (short) (StringDecryptor.seed() ^ 0x68ff);
                                int voidSeed = StringDecryptor.seed();
                                short step = (short) (~voidSeed & 0x4aa3 | ~0x4aa3 & voidSeed);
                                int[] codes = new int[7];
                                CharCursor cursor = new CharCursor("");
                                int length = 0;
                                while (cursor.hasNext()) {
                                    int ch = cursor.next();
                                    IntCodec codec = IntCodec.of(ch);
                                    int value = codec.decode(ch);
                                    short tableKey = KeyTable.keys[length % KeyTable.keys.length];
                                    // shift is index * step + key. shift XOR the table entry is
                                    // subtracted.
                                    int shift = length * step + key;
                                    codes[length] = codec.encode(value - ((~tableKey | ~shift) & (tableKey | shift)));
                                    length = (length | 1) + (length & 1);
                                }
                                path = new String(codes, 0, length);
                                break;
                            }
                            default:
                                // Request types without a branch are sent with an empty path, and
                                // their payload is left unconverted.
                                path = "";
                                break;
                        }
                        int baseSeed = SeededRandom.seed();
                        short baseKey = (short) ((~baseSeed | 0xffffdd8a) & (baseSeed | 0x2275));
                        int stepSeed = SeededRandom.seed();
                        short baseStep = (short) (~stepSeed & 0x25f8 | ~0x25f8 & stepSeed);
                        int[] baseCodes = new int[3];
                        CharCursor baseCursor = new CharCursor("");
                        int baseLength = 0;
                        while (baseCursor.hasNext()) {
                            int ch = baseCursor.next();
                            IntCodec codec = IntCodec.of(ch);
                            int value = codec.decode(ch);
                            // Multiplication binds tighter than XOR, so the shift is (index *
                            // step) XOR key, added to the value.
                            int shift = baseLength * baseStep ^ baseKey;
                            baseCodes[baseLength] = codec.encode((shift & value) + (value | shift));
                            baseLength++;
                        }
                        String base = new String(baseCodes, 0, baseLength);
                        // Re-enters the chain through the six-argument overload with an empty auth
                        // header. That handler applies the initialisation check.
                        sendCustomRequest(base, path, "", data, outgoingType, listener);
                    } catch (Throwable th) {
                        SoftPosLogger.logStackTrace(th, false);
                        SoftPosError error = new SoftPosError();
                        error.setErrorCode(InternalErrorCodes.E100);
                        error.setInternalErrorMessage(th.getLocalizedMessage());
                        listener.onCustomRequestError(error);
                    }
                    return null;
                }

                case 41: {
                    String path = (String)params[0];
                    Object data = params[1];
                    Class<?> responseType = (Class)params[2];
                    CustomRequestListener callback = (CustomRequestListener)params[3];
                    int firstSeed = SeedSource.seed();
                    short key = (short) (~firstSeed & ~0x969 | 0x969 & firstSeed);
                    int secondSeed = SeedSource.seed();
                    short step = (short) ((~secondSeed | 0x8a6) & (secondSeed | 0xfffff759));
                    int[] codes = new int[3];
                    CharCursor cursor = new CharCursor("");
                    int length = 0;
                    while (cursor.hasNext()) {
                        int ch = cursor.next();
                        IntCodec codec = IntCodec.of(ch);
                        int value = codec.decode(ch);
                        short tableKey = KeyTable.keys[length % KeyTable.keys.length];
                        // The carry loop doubles key. shift adds index * step, mask XORs the table
                        // entry, and mask is added to the value.
                        int carry = key;
                        int doubled = carry;
                        while (carry != 0) {
                            int sum = doubled ^ carry;
                            carry = (doubled & carry) << 1;
                            doubled = sum;
                        }
                        int shift = doubled + length * step;
                        int mask = (tableKey | shift) & (~tableKey | ~shift);
                        codes[length] = codec.encode((mask & value) + (value | mask));
                        length++;
                    }
                    // The caller's path and payload pass through unchanged; only the decoded base
                    // is supplied here.
                    sendCustomRequest(new String(codes, 0, length), path, "", data, responseType, callback);
                    return null;
                }

                case 42: {
                    String baseUrl = (String)params[0];
                    String path = (String)params[1];
                    String authHeader = (String)params[2];
                    Object data = params[3];
                    Class<?> outgoingType = (Class)params[4];
                    CustomRequestListener callback1 = (CustomRequestListener)params[5];
                    int logSeed = SeededRandom.seed();
                    short key = (short) (~logSeed & 0x6112 | ~0x6112 & logSeed);
                    int[] codes = new int[38];
                    CharCursor cursor = new CharCursor("");
                    int length = 0;
                    while (cursor.hasNext()) {
                        int ch = cursor.next();
                        IntCodec codec = IntCodec.of(ch);
                        int value = codec.decode(ch);
                        // Addition binds tighter than XOR, so this adds tableKey XOR (2 * key +
                        // index) to each decoded value.
                        codes[length] = codec.encode((KeyTable.keys[length % KeyTable.keys.length] ^ key + key + length) + value);
                        length = (length | 1) + (length & 1);
                    }
                    SoftPosLogger.i(new String(codes, 0, length));
                    // When the service is not initialised, the listener gets E120, the same error
                    // goes to the SoftPosManager singleton, and no request is posted. Otherwise
                    // the request goes to serviceImpl.postRequest, and SoftPosService$8 parses the
                    // reply into the requested class.
                    if(!isInitSuccess){
                        SoftPosError error = new SoftPosError();
                        error.setErrorCode(InternalErrorCodes.E120);
                        callback1.onCustomRequestError(error);
                        SoftPosManager.getInstance().reportError(error.getErrorCode(), error.getInternalErrorCode(), error.getInternalErrorMessage());
                    }
                    else
                        serviceImpl.postRequest(data, baseUrl, path, authHeader, new SoftPosService$8(this, outgoingType, callback1));
                    return null;
                }

                case 43: {
                    String path = (String)params[0];
                    Map dataMap = (Map)params[1];
                    String mti = (String)params[2];
                    CustomRequestListener listener = (CustomRequestListener)params[3];
                    try {
                        // The payload is built before the response type is resolved. A failure in
                        // either step reaches the listener as E100.
                        EncryptedPayload payload = transactionHelper.buildMessageResult(dataMap, mti);
                        // The listener's class must name a parameterised interface as its first
                        // direct interface. For a nested generic argument, the raw type is used.
                        // Otherwise the ClassCastException or index error ends up as E100.
                        String typeName = ((ParameterizedType) listener.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0] instanceof ParameterizedType ?
                                ((ParameterizedType) ((ParameterizedType) listener.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0]).getRawType().toString() :
                                ((ParameterizedType) listener.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0].toString();
                        int firstSeed = PcgRandom.seed();
                        int secondSeed = PcgRandom.seed();
                        String debugKV = MethodNameDecoder.decode("", (short) (~firstSeed & 0x24bd | ~0x24bd & firstSeed),
                                (short) (~secondSeed & 0x7051 | ~0x7051 & secondSeed));
                        // The type's text is split on a decoded separator, and the second piece is
                        // loaded. Text yielding fewer than two pieces throws
                        // ArrayIndexOutOfBoundsException, reported as E100.
                        Class<?> outgoingType = Class.forName(typeName.split(debugKV)[1]);
                        int baseSeed = SeededRandom.seed();
                        String base = StringDecodingProvider.decode("", (short) (~baseSeed & 0x2b95 | ~0x2b95 & baseSeed));
                        sendCustomRequest(base, path, "", payload, outgoingType, listener);
                    } catch (Throwable th) {
                        SoftPosLogger.logStackTrace(th, false);
                        SoftPosError error = new SoftPosError();
                        error.setErrorCode(InternalErrorCodes.E100);
                        error.setInternalErrorMessage(th.getLocalizedMessage());
                        listener.onCustomRequestError(error);
                    }
                    return null;
                }

                case 44: {
                    String id = (String)params[0];
                    String defaultForString = (String)params[1];
                    SettleListener callbackListener = (SettleListener)params[2];
                    // Settlement runs on the executor in SoftPosService$11, which receives the
                    // listener and both strings.
                    executor.execute(new SoftPosService$11(this, callbackListener, id, defaultForString));
                    return null;
                }

                case 31:
                    MerchantPassword kvData = SessionManager.getInstance().getPassword();
                    // True only when a password object exists and holds at least one entry. A null
                    // object, null entries or empty entries all give false.
                    return kvData != null && kvData.getEntries() != null && !kvData.getEntries().isEmpty();

                case 32:
                    return softPosManager.getStatus();

                case 33:
                    boolean cancelSuccess = false;
                    // A stop is attempted only while the manager reports a running transaction.
                    // The card-removed notice follows only if that stop succeeds.
                    if(softPosManager.isRunning()) {
                        cancelSuccess = transactionManager.stopTransaction(false);
                    }
                    if(cancelSuccess)
                        transactionManager.notifyCardRemoved();
                    return null;

                case 34:
                    TransactionType txType = (TransactionType)params[0];
                    // Returns the transaction manager's card application list for the given type,
                    // unchanged.
                    return transactionManager.getCardAppsForType(txType);

                case 35: {
                    String url = (String)params[0];
                    String panToken = (String)params[1];
                    String certToken = (String)params[2];
                    RegisterListener registerListener = (RegisterListener)params[3];
                    int logSeed = SeedGenerator.seed();
                    short key = (short) ((~logSeed | 0x74b6) & (logSeed | 0xffff8b49));
                    int[] codes = new int[27];
                    CharCursor cursor = new CharCursor("");
                    int length = 0;
                    while (cursor.hasNext()) {
                        int ch = cursor.next();
                        IntCodec codec = IntCodec.of(ch);
                        // Subtracts key + index from each decoded value, written with the & plus |
                        // identity.
                        codes[length] = codec.encode(codec.decode(ch) - ((key & length) + (key | length)));
                        length++;
                    }
                    SoftPosLogger.i(new String(codes, 0, length));
                    // Registration runs on the executor. The three strings reach SoftPosService$4
                    // in the same order they arrived.
                    executor.execute(new SoftPosService$4(this, registerListener, url, panToken, certToken));
                    return null;
                }

                case 36:
                    // Reports whether the session singleton considers its session active.
                    return SessionManager.getInstance().isSessionActive();

                case 37: {
                    DetectionListener listener1 = (DetectionListener)params[0];
                    int logSeed = PcgRandom.seed();
                    short key = (short) ((~logSeed | 0xffff928d) & (logSeed | 0x6d72));
                    int[] codes = new int[42];
                    CharCursor cursor = new CharCursor("");
                    int length = 0;
                    while (cursor.hasNext()) {
                        int ch = cursor.next();
                        IntCodec codec = IntCodec.of(ch);
                        int value = codec.decode(ch);
                        // The carry loop doubles key, so each value drops by 2 * key + index.
                        int carry = key;
                        int doubled = carry;
                        while (carry != 0) {
                            int sum = doubled ^ carry;
                            carry = (carry & doubled) << 1;
                            doubled = sum;
                        }
                        codes[length] = codec.encode(value - ((doubled & length) + (doubled | length)));
                        int increment = 1;
                        while (increment != 0) {
                            int sum = length ^ increment;
                            increment = (length & increment) << 1;
                            length = sum;
                        }
                    }
                    SoftPosLogger.i(new String(codes, 0, length));
                    // The listener is handed to softPosManager as given; a null is not checked
                    // here.
                    softPosManager.registerDetectionListener(listener1);
                    return null;
                }

                default:
                    // Unhandled indices are passed on already reduced.
                    return dispatch(operation, params);
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /** Runs the member selected by the given index; indexes not handled here go on to the next dispatcher. */
    private Object dispatch(int n, Object... args) {
        try {
            // The modulus here derives from PcgRandom.nextInt(), not key() or seed(). Unmatched
            // indices go on to dispatchRemaining.
            int index = n % (PcgRandom.nextInt() ^ 0xeaea77f8);
            // Used only by the separator loop in the second sale-start case. It starts at 0 on
            // every call.
            int separatorLength = 0;
            switch (index) {
                case 45:
                    this.transactionManager.setDoubleTapListener((DoubleTapListener) args[0]);
                    return null;
                case 46:
                    this.transactionManager.setExplicitAppSelectionListener((ExplicitAppSelectionListener) args[0]);
                    return null;
                case 47:
                    this.softPosManager.setKernelTestUIListener((KernelTestUIListener) args[0]);
                    return null;
                case 48: {
                    String currentPassword = (String) args[0];
                    String newPassword = (String) args[1];
                    boolean changed;
                    MerchantPassword password;
                    // There are three outcomes. With a current password given, it must equal the
                    // stored value before the new one is saved. Without one, an existing password
                    // blocks the change. Otherwise, a fresh password object is created and saved.
                    if (currentPassword != null && !currentPassword.isEmpty()) {
                        password = SessionManager.getInstance().getPassword();
                        // A mismatch only logs a decoded message under the class's simple name and
                        // reports false; nothing is written.
                        if (!password.getValue().equals(currentPassword)) {
                            String tag = getClass().getSimpleName();
                            int seed = SeedSource.seed();
                            SoftPosLogger.d(tag,
                                    StringDecryptor.decode("", (short) (~seed & ~0x1556 | 0x1556 & seed)));
                            changed = false;
                        } else {
                            String tag = getClass().getSimpleName();
                            int seed = SeedStream.seed();
                            short key = (short) (~seed & 0x6a31 | ~0x6a31 & seed);
                            int seed2 = SeedStream.seed();
                            short offset = (short) (~seed2 & 0x15c7 | ~0x15c7 & seed2);
                            int[] codes = new int[12];
                            CharCursor cursor = new CharCursor("");
                            int length = 0;
                            while (cursor.hasNext()) {
                                int ch = cursor.next();
                                IntCodec codec = IntCodec.of(ch);
                                int value = codec.decode(ch);
                                // The carry loop makes shift key + index. It is added to the value
                                // and offset is then subtracted.
                                int shift = key;
                                int carry = length;
                                while (carry != 0) {
                                    int next = shift ^ carry;
                                    carry = (carry & shift) << 1;
                                    shift = next;
                                }
                                codes[length] = codec.encode((shift & value) + (value | shift) - offset);
                                int one = 1;
                                while (one != 0) {
                                    int next = length ^ one;
                                    one = (length & one) << 1;
                                    length = next;
                                }
                            }
                            SoftPosLogger.d(tag, new String(codes, 0, length));
                            password.setValue(newPassword);
                            // The result is whatever the session's setPassword returns.
                            // newPassword itself is stored as given, without any null or empty
                            // check.
                            changed = SessionManager.getInstance().setPassword(password);
                        }
                    } else if (isPasswordDefined()) {
                        String tag = getClass().getSimpleName();
                        int seed = SeedGenerator.seed();
                        short key = (short) ((~seed | 0x6695) & (seed | 0xffff996a));
                        int[] codes = new int[38];
                        CharCursor cursor = new CharCursor("");
                        int length = 0;
                        while (cursor.hasNext()) {
                            int ch = cursor.next();
                            IntCodec codec = IntCodec.of(ch);
                            int value = codec.decode(ch);
                            // Adds key XOR index to each decoded value.
                            int shift = key ^ length;
                            codes[length] = codec.encode((shift & value) + (value | shift));
                            int one = 1;
                            while (one != 0) {
                                int next = length ^ one;
                                one = (length & one) << 1;
                                length = next;
                            }
                        }
                        changed = false;
                        SoftPosLogger.d(tag, new String(codes, 0, length));
                    } else {
                        String tag = getClass().getSimpleName();
                        int seed = SeedGenerator.seed();
                        short key = (short) ((~seed | 0x1a13) & (seed | 0xffffe5ec));
                        int[] codes = new int[13];
                        CharCursor cursor = new CharCursor("");
                        int length = 0;
                        while (cursor.hasNext()) {
                            int ch = cursor.next();
                            IntCodec codec = IntCodec.of(ch);
                            // Subtracts twice the key plus the index from each code point.
                            codes[length] = codec.encode(codec.decode(ch) - (key + key + length));
                            length++;
                        }
                        SoftPosLogger.d(tag, new String(codes, 0, length));
                        password = new MerchantPassword();
                        password.setValue(newPassword);
                        changed = SessionManager.getInstance().setPassword(password);
                    }
                    return changed;
                }
                case 49:
                    this.transactionManager.setPinAppListener((PinAppListener) args[0]);
                    return null;
                case 50:
                    this.transactionManager.setRupayListener((RupayTransactionListener) args[0]);
                    return null;
                case 51: {
                    long longValue = (Long) args[0];
                    String entryValue = (String) args[1];
                    String requestValue = (String) args[2];
                    boolean booleanValue = (Boolean) args[3];
                    Map map = (Map) args[4];
                    CustomRequestListener customRequestListener = (CustomRequestListener) args[5];
                    int seed = SeedGenerator.seed();
                    short key = (short) (~seed & ~0x7fa4 | 0x7fa4 & seed);
                    int seed2 = SeedGenerator.seed();
                    short offset = (short) ((~seed2 | 0x50c3) & (seed2 | 0xffffaf3c));
                    int[] codes = new int[39];
                    CharCursor cursor = new CharCursor("");
                    int length = 0;
                    while (cursor.hasNext()) {
                        int ch = cursor.next();
                        IntCodec codec = IntCodec.of(ch);
                        int value = codec.decode(ch);
                        // The carry loop makes shift key + index. Both shift and offset are
                        // subtracted from each decoded value.
                        int shift = key;
                        int carry = length;
                        while (carry != 0) {
                            int next = shift ^ carry;
                            carry = (shift & carry) << 1;
                            shift = next;
                        }
                        codes[length] = codec.encode(value - shift - offset);
                        length++;
                    }
                    SoftPosLogger.i(new String(codes, 0, length));
                    short key2 = (short) (SeedGenerator.seed() ^ 0xffffb145);
                    int seed3 = SeedGenerator.seed();
                    String firstKey = MapKeyDecoder.decode("", key2,
                            (short) ((~seed3 | 0x37d2) & (seed3 | 0xffffc82d)));
                    // The caller's map is changed in place, so it must be non-null and mutable. An
                    // entry the caller already set under this key is kept, and only a missing one
                    // is filled with the entry string.
                    if (!map.containsKey(firstKey)) {
                        map.put(firstKey, entryValue);
                    }
                    short key3 = (short) (SeededRandom.seed() ^ 0x6b93);
                    int[] codes2 = new int[6];
                    CharCursor cursor2 = new CharCursor("");
                    int length2 = 0;
                    while (cursor2.hasNext()) {
                        int ch = cursor2.next();
                        IntCodec codec = IntCodec.of(ch);
                        int value = codec.decode(ch);
                        // twice is 2 * key3, so shift is 3 * key3 + index, added through the &
                        // plus | identity.
                        int twice = key3 + key3;
                        int shift = (twice & key3) + (twice | key3) + length2;
                        codes2[length2] = codec.encode((shift & value) + (value | shift));
                        int one = 1;
                        while (one != 0) {
                            int next = length2 ^ one;
                            one = (length2 & one) << 1;
                            length2 = next;
                        }
                    }
                    String secondKey = new String(codes2, 0, length2);
                    if (!map.containsKey(secondKey)) {
                        // The amount is added as its decimal text, for example 1250 becomes
                        // "1250", but only if the caller did not already supply this key.
                        map.put(secondKey, String.valueOf(longValue));
                    }
                    // The request carries the amount, the second string argument and the same
                    // caller map. The boolean and listener go to startTransaction unchanged.
                    this.transactionManager.startTransaction(new TransactionRequest2(longValue, requestValue, map), booleanValue, customRequestListener);
                    return null;
                }
                case 52: {
                    String qrData = (String) args[0];
                    Map qrMap = (Map) args[1];
                    TransactionListener transactionListener = (TransactionListener) args[2];
                    // The listener is set before the QR flow continues, so callbacks raised during
                    // continueQrTransaction reach it.
                    this.transactionManager.setTransactionListener(transactionListener);
                    this.transactionManager.continueQrTransaction(qrData, qrMap);
                    return null;
                }
                case 53:
                    // Delegates to the four-argument refund overload through the dispatch chain,
                    // with no custom message.
                    startRefundTransaction((String) args[0], (String) args[1], (CardlessTransactionListener) args[2], null);
                    return null;
                case 54: {
                    String transactionId = (String) args[0];
                    String customValue = (String) args[1];
                    CardlessTransactionListener cardlessTransactionListener = (CardlessTransactionListener) args[2];
                    Map customMessage = (Map) args[3];
                    // When not initialised, the listener receives E120 and no cardless transaction
                    // starts.
                    if (!this.isInitSuccess) {
                        SoftPosError softPosError = new SoftPosError();
                        softPosError.setErrorCode(InternalErrorCodes.E120);
                        cardlessTransactionListener.onCardlessTransactionError(softPosError);
                        return null;
                    }
                    this.cardlessTransactionManager.startTransaction(transactionId, MtiType.Refund, customValue, customMessage, cardlessTransactionListener);
                    return null;
                }
                case 55: {
                    String transactionId = (String) args[0];
                    String customValue = (String) args[1];
                    CardlessTransactionListener cardlessTransactionListener = (CardlessTransactionListener) args[2];
                    int seed = ScrambledRandom.seed();
                    short key = (short) ((~seed | 0xffffc8d5) & (seed | 0x372a));
                    int[] codes = new int[45];
                    CharCursor cursor = new CharCursor("");
                    int length = 0;
                    while (cursor.hasNext()) {
                        int ch = cursor.next();
                        IntCodec codec = IntCodec.of(ch);
                        int value = codec.decode(ch);
                        // The carry loop doubles the key, and shift becomes 3 * key. Adding the
                        // index gives the amount subtracted from each value.
                        int carry = key;
                        int doubled = carry;
                        while (carry != 0) {
                            int next = doubled ^ carry;
                            carry = (carry & doubled) << 1;
                            doubled = next;
                        }
                        int shift = (doubled & key) + (doubled | key);
                        codes[length] = codec.encode(value - ((shift & length) + (shift | length)));
                        length = (length | 1) + (length & 1);
                    }
                    SoftPosLogger.i(new String(codes, 0, length));
                    // Same initialisation gate as the refund case. The reversal then starts with
                    // MtiType.Receipt and no custom message.
                    if (!this.isInitSuccess) {
                        SoftPosError softPosError = new SoftPosError();
                        softPosError.setErrorCode(InternalErrorCodes.E120);
                        cardlessTransactionListener.onCardlessTransactionError(softPosError);
                        return null;
                    }
                    this.cardlessTransactionManager.startTransaction(transactionId, MtiType.Receipt, customValue, null, cardlessTransactionListener);
                    return null;
                }
                case 56:
                    this.softPosManager.setActivity((Activity) args[0]);
                    return null;
                case 57: {
                    long longValue = (Long) args[0];
                    int intValue = (Integer) args[1];
                    Activity activity = (Activity) args[2];
                    TransactionListener transactionListener = (TransactionListener) args[3];
                    // Stale tasks are drained before a new runner thread is created and queued.
                    TaskScheduler.drainStaleTasks();
                    short key = (short) (PcgRandom.nextInt() ^ 0x191f);
                    int[] codes = new int[25];
                    CharCursor cursor = new CharCursor("");
                    int length = 0;
                    while (cursor.hasNext()) {
                        int ch = cursor.next();
                        IntCodec codec = IntCodec.of(ch);
                        int value = codec.decode(ch);
                        // sum starts at 2 * key + index, and the carry loop adds the decoded
                        // value.
                        int twice = key + key;
                        int sum = (twice & length) + (twice | length);
                        while (value != 0) {
                            int next = sum ^ value;
                            value = (value & sum) << 1;
                            sum = next;
                        }
                        codes[length] = codec.encode(sum);
                        length = (length | 1) + (length & 1);
                    }
                    Class<?> firstClass = Class.forName(new String(codes, 0, length));
                    Class[] noTypes = new Class[0];
                    Object[] noArgs = new Object[0];
                    short key2 = (short) (SeededRandom.seed() ^ 0x541a);
                    int[] codes2 = new int[2];
                    CharCursor cursor2 = new CharCursor("");
                    int length2 = 0;
                    while (cursor2.hasNext()) {
                        int ch = cursor2.next();
                        IntCodec codec = IntCodec.of(ch);
                        // (k | i) & (~i | ~k) is key2 XOR index, subtracted from each value.
                        codes2[length2] = codec.encode(codec.decode(ch) - ((key2 | length2) & (~length2 | ~key2)));
                        int one = 1;
                        while (one != 0) {
                            int next = length2 ^ one;
                            one = (one & length2) << 1;
                            length2 = next;
                        }
                    }
                    Method firstMethod = firstClass.getDeclaredMethod(new String(codes2, 0, length2), noTypes);
                    Object firstResult;
                    try {
                        firstMethod.setAccessible(true);
                        firstResult = firstMethod.invoke(null, noArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    String firstValue = (String) firstResult;
                    int seed = SeedStream.seed();
                    short key3 = (short) ((~seed | 0xffffebff) & (seed | 0x1400));
                    int[] codes3 = new int[25];
                    CharCursor cursor3 = new CharCursor("");
                    int length3 = 0;
                    while (cursor3.hasNext()) {
                        int ch = cursor3.next();
                        IntCodec codec = IntCodec.of(ch);
                        int value = codec.decode(ch);
                        short mask = KeyTable.values[length3 % KeyTable.values.length];
                        // shift becomes key3 + index. shift XOR the table entry is subtracted.
                        int shift = key3;
                        int carry = length3;
                        while (carry != 0) {
                            int next = shift ^ carry;
                            carry = (carry & shift) << 1;
                            shift = next;
                        }
                        codes3[length3] = codec.encode(value - (~mask & shift | ~shift & mask));
                        length3++;
                    }
                    Class<?> secondClass = Class.forName(new String(codes3, 0, length3));
                    Class[] noTypes2 = new Class[0];
                    Object[] noArgs2 = new Object[0];
                    int seed2 = SeedGenerator.seed();
                    short key4 = (short) (~seed2 & ~0x1035 | 0x1035 & seed2);
                    int seed3 = SeedGenerator.seed();
                    short step = (short) ((~seed3 | 0x1716) & (seed3 | 0xffffe8e9));
                    int[] codes4 = new int[2];
                    CharCursor cursor4 = new CharCursor("");
                    int length4 = 0;
                    while (cursor4.hasNext()) {
                        int ch = cursor4.next();
                        IntCodec codec = IntCodec.of(ch);
                        int value = codec.decode(ch);
                        // Subtracts (index * step) XOR key4, with the XOR written as (p | k) & (~k
                        // | ~p).
                        int product = length4 * step;
                        codes4[length4] = codec.encode(value - ((product | key4) & (~key4 | ~product)));
                        length4++;
                    }
                    Method secondMethod = secondClass.getDeclaredMethod(new String(codes4, 0, length4), noTypes2);
                    Object secondResult;
                    try {
                        secondMethod.setAccessible(true);
                        secondResult = secondMethod.invoke(null, noArgs2);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    String secondValue = (String) secondResult;
                    int seed4 = SeedGenerator.seed();
                    short key5 = (short) ((~seed4 | 0x21fb) & (seed4 | 0xffffde04));
                    int seed5 = SeedGenerator.seed();
                    short step2 = (short) ((~seed5 | 0x3685) & (seed5 | 0xffffc97a));
                    int[] codes5 = new int[26];
                    CharCursor cursor5 = new CharCursor("");
                    int length5 = 0;
                    while (cursor5.hasNext()) {
                        int ch = cursor5.next();
                        IntCodec codec = IntCodec.of(ch);
                        int value = codec.decode(ch);
                        short mask = KeyTable.values[length5 % KeyTable.values.length];
                        // shift is index * step2 + key5. The subtracted amount is shift XOR the
                        // table entry.
                        int shift = length5 * step2;
                        int carry = key5;
                        while (carry != 0) {
                            int next = shift ^ carry;
                            carry = (shift & carry) << 1;
                            shift = next;
                        }
                        codes5[length5] = codec.encode(value - (~shift & mask | ~mask & shift));
                        length5++;
                    }
                    Class<?> randomClass = Class.forName(new String(codes5, 0, length5));
                    Class[] noTypes3 = new Class[0];
                    Object[] noArgs3 = new Object[0];
                    Constructor<?> constructor = randomClass.getConstructor(noTypes3);
                    Object random;
                    try {
                        constructor.setAccessible(true);
                        random = constructor.newInstance(noArgs3);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    // Bounded to 0 through 2147483646. The token derived from it opens the queued
                    // record.
                    int nextInt = ((SecureRandom) random).nextInt(Integer.MAX_VALUE);
                    Thread thread = new ReflectiveRunnerThread(nextInt, firstValue, secondValue);
                    int token = TokenHasher.hash(nextInt, thread.getId());
                    // The record for the new thread is queued before the thread starts.
                    synchronized (TaskScheduler.pending) {
                        long id = thread.getId();
                        StringBuilder builder = new StringBuilder().append("").append(token);
                        int seed6 = SeededRandom.seed();
                        short key6 = (short) ((~seed6 | 0xffffe974) & (seed6 | 0x168b));
                        short step3 = (short) (SeededRandom.seed() ^ 0x42cc);
                        int[] codes6 = new int[1];
                        CharCursor cursor6 = new CharCursor("");
                        int length6 = 0;
                        while (cursor6.hasNext()) {
                            int ch = cursor6.next();
                            IntCodec codec = IntCodec.of(ch);
                            int value = codec.decode(ch);
                            // Adds (index * step3) XOR key6 to each value of the separator.
                            int product = length6 * step3;
                            codes6[length6] = codec.encode((~product & key6 | ~key6 & product) + value);
                            int one = 1;
                            while (one != 0) {
                                int next = length6 ^ one;
                                one = (one & length6) << 1;
                                length6 = next;
                            }
                        }
                        String separator = new String(codes6, 0, length6);
                        String prefix = builder.append(separator).toString();
                        StringBuilder builder1 = new StringBuilder().append(prefix);
                        int threadId = (int) id;
                        int seed7 = SeedGenerator.seed();
                        short key7 = (short) ((~seed7 | 0x53a4) & (seed7 | 0xffffac5b));
                        short step4 = (short) (SeedGenerator.seed() ^ 0xffff9e5e);
                        int[] codes7 = new int[25];
                        CharCursor cursor7 = new CharCursor("");
                        int length7 = 0;
                        while (cursor7.hasNext()) {
                            int ch = cursor7.next();
                            IntCodec codec = IntCodec.of(ch);
                            int value = codec.decode(ch);
                            short mask = KeyTable.values[length7 % KeyTable.values.length];
                            // shift is 2 * key7 + index * step4. shift XOR the table entry is
                            // added to each value.
                            int twice = key7 + key7;
                            int product = length7 * step4;
                            int shift = (twice & product) + (twice | product);
                            codes7[length7] = codec.encode((shift & ~mask | ~shift & mask) + value);
                            int one = 1;
                            while (one != 0) {
                                int next = length7 ^ one;
                                one = (length7 & one) << 1;
                                length7 = next;
                            }
                        }
                        Class<?> hashClass = Class.forName(new String(codes7, 0, length7));
                        Class[] intType = {int.class};
                        Object[] idArgs = {threadId};
                        short key8 = (short) (SeededRandom.seed() ^ 0x7252);
                        int[] codes8 = new int[2];
                        CharCursor cursor8 = new CharCursor("");
                        int length8 = 0;
                        while (cursor8.hasNext()) {
                            int ch = cursor8.next();
                            IntCodec codec = IntCodec.of(ch);
                            int value = codec.decode(ch);
                            short mask = KeyTable.values[length8 % KeyTable.values.length];
                            int twice = key8 + key8;
                            // Addition binds tighter than XOR, so shift is the table entry XOR (2
                            // * key8 + index).
                            int shift = mask ^ (twice & length8) + (twice | length8);
                            codes8[length8] = codec.encode((shift & value) + (shift | value));
                            length8 = (length8 & 1) + (length8 | 1);
                        }
                        Method hashMethod = hashClass.getDeclaredMethod(new String(codes8, 0, length8), intType);
                        Object hashResult;
                        try {
                            hashMethod.setAccessible(true);
                            hashResult = hashMethod.invoke(null, idArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        String withFirst = builder1.append(((Integer) hashResult).intValue()).append(separator).toString() + firstValue + separator;
                        String withSecond = withFirst + secondValue + separator;
                        StringBuilder builder2 = new StringBuilder().append(withSecond);
                        // Stays 0 if the clock lookup or call fails. The empty catch keeps the
                        // record's format intact.
                        long timestamp = 0L;
                        try {
                            int seed8 = PcgRandom.nextInt();
                            short key9 = (short) ((~seed8 | 0xffff9c5b) & (seed8 | 0x63a4));
                            int seed9 = PcgRandom.nextInt();
                            short offset = (short) ((~seed9 | 0xffffada5) & (seed9 | 0x525a));
                            int[] codes9 = new int[16];
                            CharCursor cursor9 = new CharCursor("");
                            int length9 = 0;
                            while (cursor9.hasNext()) {
                                int ch = cursor9.next();
                                IntCodec codec = IntCodec.of(ch);
                                int value = codec.decode(ch);
                                // Each value becomes key9 + index + value + offset, written with
                                // the & plus | identity.
                                int shift = key9 + length9;
                                codes9[length9] = codec.encode((shift & value) + (value | shift) + offset);
                                length9++;
                            }
                            Class<?> clockClass = Class.forName(new String(codes9, 0, length9));
                            int seed10 = SeedValue.seed();
                            timestamp = (Long) clockClass.getMethod(MethodNameDecoder.decode("",
                                    (short) (~seed10 & ~0x70 | 0x70 & seed10))).invoke(null);
                        } catch (Exception e) {}
                        byte[] bytes = TaskScheduler.encode(builder2.append(timestamp).toString());
                        TaskScheduler.pending.add(bytes);
                        thread.start();
                    }
                    int logSeed = SeedStream.seed();
                    int logSeed2 = SeedStream.seed();
                    SoftPosLogger.i(StringDecodingProvider.decode("",
                            (short) ((~logSeed | 0xffffc6cf) & (logSeed | 0x3930)),
                            (short) ((~logSeed2 | 0xffffcc30) & (logSeed2 | 0x33cf))));
                    // Re-enters the chain through the full startTransaction overload, as a sale
                    // with the sale MTI value, no custom message and strong customer
                    // authentication off.
                    startTransaction(longValue, TransactionType.SALE, intValue, MtiType.Sale.getValue(), null, false, activity, transactionListener);
                    return null;
                }
                case 58: {
                    long longValue = (Long) args[0];
                    int intValue = (Integer) args[1];
                    boolean booleanValue = (Boolean) args[2];
                    Activity activity = (Activity) args[3];
                    TransactionListener transactionListener = (TransactionListener) args[4];
                    // Stale tasks are drained before this case builds its runner thread.
                    TaskScheduler.drainStaleTasks();
                    short key = (short) (SeededRandom.seed() ^ 0x5186);
                    int[] codes = new int[25];
                    CharCursor cursor = new CharCursor("");
                    int length = 0;
                    while (cursor.hasNext()) {
                        int ch = cursor.next();
                        IntCodec codec = IntCodec.of(ch);
                        // Subtracts key + index from each code point.
                        codes[length] = codec.encode(codec.decode(ch) - (key + length));
                        length = (length | 1) + (length & 1);
                    }
                    Class<?> firstClass = Class.forName(new String(codes, 0, length));
                    Class[] noTypes = new Class[0];
                    Object[] noArgs = new Object[0];
                    short key2 = (short) (SeedValue.seed() ^ 0xffffb303);
                    int[] codes2 = new int[2];
                    CharCursor cursor2 = new CharCursor("");
                    int length2 = 0;
                    while (cursor2.hasNext()) {
                        int ch = cursor2.next();
                        IntCodec codec = IntCodec.of(ch);
                        int value = codec.decode(ch);
                        // The carry loop makes shift 2 * key2 + index, which is subtracted.
                        int shift = key2 + key2;
                        int carry = length2;
                        while (carry != 0) {
                            int next = shift ^ carry;
                            carry = (shift & carry) << 1;
                            shift = next;
                        }
                        codes2[length2] = codec.encode(value - shift);
                        int one = 1;
                        while (one != 0) {
                            int next = length2 ^ one;
                            one = (one & length2) << 1;
                            length2 = next;
                        }
                    }
                    Method firstMethod = firstClass.getDeclaredMethod(new String(codes2, 0, length2), noTypes);
                    Object firstResult;
                    try {
                        firstMethod.setAccessible(true);
                        firstResult = firstMethod.invoke(null, noArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    String firstValue = (String) firstResult;
                    int seed = SeedGenerator.seed();
                    short key3 = (short) (~seed & ~0x52ab | 0x52ab & seed);
                    int[] codes3 = new int[25];
                    CharCursor cursor3 = new CharCursor("");
                    int length3 = 0;
                    while (cursor3.hasNext()) {
                        int ch = cursor3.next();
                        IntCodec codec = IntCodec.of(ch);
                        int value = codec.decode(ch);
                        // shift is index XOR key3, and the carry loop adds the decoded value to
                        // it.
                        int shift = ~length3 & key3 | ~key3 & length3;
                        while (value != 0) {
                            int next = shift ^ value;
                            value = (value & shift) << 1;
                            shift = next;
                        }
                        codes3[length3] = codec.encode(shift);
                        length3 = (length3 | 1) + (length3 & 1);
                    }
                    Class<?> secondClass = Class.forName(new String(codes3, 0, length3));
                    Class[] noTypes2 = new Class[0];
                    Object[] noArgs2 = new Object[0];
                    short key4 = (short) (PcgRandom.nextInt() ^ 0x7aec);
                    int seed2 = PcgRandom.nextInt();
                    Method secondMethod = secondClass.getDeclaredMethod(NameDecoder.decode("", key4,
                            (short) ((~seed2 | 0xffffc932) & (seed2 | 0x36cd))), noTypes2);
                    Object secondResult;
                    try {
                        secondMethod.setAccessible(true);
                        secondResult = secondMethod.invoke(null, noArgs2);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    String secondValue = (String) secondResult;
                    short key5 = (short) (SeededRandom.seed() ^ 0x4c03);
                    short offset = (short) (SeededRandom.seed() ^ 0x344f);
                    int[] codes4 = new int[26];
                    CharCursor cursor4 = new CharCursor("");
                    int length4 = 0;
                    while (cursor4.hasNext()) {
                        int ch = cursor4.next();
                        IntCodec codec = IntCodec.of(ch);
                        int value = codec.decode(ch);
                        // diff is the value minus key5 + index. offset is then added back through
                        // the & plus | identity.
                        int shift = key5;
                        int carry = length4;
                        while (carry != 0) {
                            int next = shift ^ carry;
                            carry = (shift & carry) << 1;
                            shift = next;
                        }
                        int diff = value - shift;
                        codes4[length4] = codec.encode((diff & offset) + (diff | offset));
                        int one = 1;
                        while (one != 0) {
                            int next = length4 ^ one;
                            one = (length4 & one) << 1;
                            length4 = next;
                        }
                    }
                    Class<?> randomClass = Class.forName(new String(codes4, 0, length4));
                    Class[] noTypes3 = new Class[0];
                    Object[] noArgs3 = new Object[0];
                    Constructor<?> constructor = randomClass.getConstructor(noTypes3);
                    Object random;
                    try {
                        constructor.setAccessible(true);
                        random = constructor.newInstance(noArgs3);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    int nextInt = ((SecureRandom) random).nextInt(Integer.MAX_VALUE);
                    Thread thread = new ReflectiveRunnerThread(nextInt, firstValue, secondValue);
                    int token = TokenHasher.hash(nextInt, thread.getId());
                    // The record for the new thread is queued before the thread starts.
                    synchronized (TaskScheduler.pending) {
                        long id = thread.getId();
                        StringBuilder builder = new StringBuilder().append("").append(token);
                        int seed3 = ScrambledRandom.seed();
                        short key6 = (short) ((~seed3 | 0xffff839d) & (seed3 | 0x7c62));
                        int[] codes5 = new int[1];
                        // This cursor runs over a newline literal, not an empty one. Each of its
                        // code points is shifted by three times key6 plus the running
                        // separatorLength.
                        CharCursor cursor5 = new CharCursor("\n");
                        while (cursor5.hasNext()) {
                            int ch = cursor5.next();
                            IntCodec codec = IntCodec.of(ch);
                            int value = codec.decode(ch);
                            // twice is 2 * key6, so shift is 3 * key6. The carry loop adds the
                            // current separator length, and the sum is added to the value.
                            int twice = key6 + key6;
                            int shift = (twice & key6) + (twice | key6);
                            int carry = separatorLength;
                            while (carry != 0) {
                                int next = shift ^ carry;
                                carry = (shift & carry) << 1;
                                shift = next;
                            }
                            codes5[separatorLength] = codec.encode(shift + value);
                            separatorLength = (separatorLength | 1) + (separatorLength & 1);
                        }
                        String separator = new String(codes5, 0, separatorLength);
                        String prefix = builder.append(separator).toString();
                        StringBuilder builder1 = new StringBuilder().append(prefix);
                        int threadId = (int) id;
                        int seed4 = PcgRandom.nextInt();
                        short key7 = (short) ((~seed4 | 0xffffb53c) & (seed4 | 0x4ac3));
                        int[] codes6 = new int[25];
                        CharCursor cursor6 = new CharCursor("");
                        int length6 = 0;
                        while (cursor6.hasNext()) {
                            int ch = cursor6.next();
                            IntCodec codec = IntCodec.of(ch);
                            // Subtracts three times key7 plus the index.
                            codes6[length6] = codec.encode(codec.decode(ch) - (key7 + key7 + key7 + length6));
                            length6++;
                        }
                        Class<?> hashClass = Class.forName(new String(codes6, 0, length6));
                        Class[] intType = {int.class};
                        Object[] idArgs = {threadId};
                        Method hashMethod = hashClass.getDeclaredMethod(SymbolDecoder.decode("", (short) (ScrambledRandom.seed() ^ 0x598a)), intType);
                        Object hashResult;
                        try {
                            hashMethod.setAccessible(true);
                            hashResult = hashMethod.invoke(null, idArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        String withFirst = builder1.append(((Integer) hashResult).intValue()).append(separator).toString() + firstValue + separator;
                        String withSecond = withFirst + secondValue + separator;
                        StringBuilder builder2 = new StringBuilder().append(withSecond);
                        long timestamp = 0L;
                        try {
                            int seed5 = SeedProvider.seed();
                            short key8 = (short) ((~seed5 | 0xffffa572) & (seed5 | 0x5a8d));
                            int[] codes7 = new int[16];
                            CharCursor cursor7 = new CharCursor("");
                            int length7 = 0;
                            while (cursor7.hasNext()) {
                                int ch = cursor7.next();
                                IntCodec codec = IntCodec.of(ch);
                                // Subtracts key8 XOR index, written as (k | i) & (~k | ~i).
                                codes7[length7] = codec.encode(codec.decode(ch) - ((key8 | length7) & (~key8 | ~length7)));
                                int one = 1;
                                while (one != 0) {
                                    int next = length7 ^ one;
                                    one = (length7 & one) << 1;
                                    length7 = next;
                                }
                            }
                            timestamp = (Long) Class.forName(new String(codes7, 0, length7))
                                    .getMethod(LabelDecoder.decode("",
                                    (short) (SeedProvider.seed() ^ 0x22de))).invoke(null);
                        } catch (Exception e) {}
                        byte[] bytes = TaskScheduler.encode(builder2.append(timestamp).toString());
                        TaskScheduler.pending.add(bytes);
                        thread.start();
                    }
                    int logSeed = SeedStream.seed();
                    short logKey = (short) (~logSeed & 0x25cc | ~0x25cc & logSeed);
                    short logStep = (short) (SeedStream.seed() ^ 0x34b1);
                    int[] logCodes = new int[37];
                    CharCursor logCursor = new CharCursor("");
                    int logLength = 0;
                    while (logCursor.hasNext()) {
                        int ch = logCursor.next();
                        IntCodec codec = IntCodec.of(ch);
                        int value = codec.decode(ch);
                        int product = logLength * logStep;
                        // Subtracts (index * step) XOR key, written as (~p & k | ~k & p).
                        logCodes[logLength] = codec.encode(value - (~product & logKey | ~logKey & product));
                        logLength++;
                    }
                    SoftPosLogger.i(new String(logCodes, 0, logLength));
                    // Same delegation as the first sale case, except the caller's boolean is
                    // passed as the strong customer authentication flag.
                    startTransaction(longValue, TransactionType.SALE, intValue, MtiType.Sale.getValue(), null, booleanValue, activity, transactionListener);
                    return null;
                }
                default:
                    // Still unmatched indices go on, reduced again, to dispatchRemaining.
                    return dispatchRemaining(index, args);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Whether the text parses as a JSON object or array.
    public static boolean isJSONValid(String json) {
        // Code 83 goes through dispatchStatic's own reduction before a case is chosen. The result
        // is unboxed, so a null from dispatchStatic would throw NullPointerException.
        return (Boolean) dispatchStatic(83, json);
    }

    // The host gateway checks the app version against the backend.
    static HostGateway getAppVersionChecker(SoftPosService service) {
        // Returns the single HostGateway that this instance's managers share, not a copy.
        return service.serviceImpl;
    }

    // Body of the uncaught-exception lambda: logs the crash, sends the log and hands on.
    private static void _lambda$new$0(Thread.UncaughtExceptionHandler previousHandler, Thread thread, Throwable throwable) {
        // Passes the three arguments under code 84 and ignores the null result.
        dispatchStatic(84, previousHandler, thread, throwable);
    }

    static void $r8$lambda$_yOTtojNP1BnI0GATUizUUyK5QI(Thread.UncaughtExceptionHandler previousHandler, Thread thread, Throwable throwable) {
        // Forwards the three arguments unchanged to _lambda$new$0.
        _lambda$new$0(previousHandler, thread, throwable);
    }

    // Index-based dispatcher for static helpers and field accessors.
    public static Object dispatchStatic(int index, Object... args) {
        // Has no try block, so failures in its cases propagate as thrown. Being static, its
        // instance cases read fields through args[0], which must be a SoftPosService.
        int selector = index % (PcgRandom.nextInt() ^ 0xeaea77f8);
        // Becomes false only when the text fails both the object parse and the array parse.
        boolean valid = true;
        switch (selector) {
            case 71:
                _lambda$new$0((Thread.UncaughtExceptionHandler) args[0], (Thread) args[1], (Throwable) args[2]);
                return null;
            case 74:
                // The accessor cases each return one field of the service in args[0]. They perform
                // no check beyond the cast.
                return ((SoftPosService) args[0]).softPosManager;
            case 75:
                return ((SoftPosService) args[0]).isInitSuccess;
            case 76:
                // The assignment expression yields the new value, boxed as a Boolean, which the
                // caller then receives.
                return ((SoftPosService) args[0]).isInitSuccess = (Boolean) args[1];
            case 77:
                return ((SoftPosService) args[0]).transactionManager;
            case 78:
                return ((SoftPosService) args[0]).initializeManager;
            case 79:
                return ((SoftPosService) args[0]).serviceImpl;
            case 80:
                return ((SoftPosService) args[0]).registerManager;
            case 81:
                return ((SoftPosService) args[0]).transactionHelper;
            case 83:
                {
                    // Checks whether the text parses as a JSON object or array
                    String json = (String) args[0];
                    // The object form is tried first. "[1,2]" fails as an object but parses as an
                    // array and gives true; "abc" fails both and gives false.
                    try {
                        new JSONObject(json);
                    } catch (JSONException e) {
                        try {
                            new JSONArray(json);
                        } catch (JSONException e1) {
                            valid = false;
                        }
                    }
                    return valid;
                }
            case 84:
                {
                    Thread.UncaughtExceptionHandler previousHandler = (Thread.UncaughtExceptionHandler) args[0];
                    Thread crashedThread = (Thread) args[1];
                    Throwable error = (Throwable) args[2];
                    // The full stack trace is captured as text, so the log call below can record
                    // it in one message.
                    StringWriter writer = new StringWriter();
                    error.printStackTrace(new PrintWriter(writer));
                    int seed = SeededRandom.getSeedInt();
                    short key = (short) ((~seed | 0xffffe831) & (seed | 0x17ce));
                    int[] tagChars = new int[17];
                    CharCursor cursor = new CharCursor("");
                    int tagLength = 0;
                    while (cursor.hasNext()) {
                        int encoded = cursor.nextChar();
                        IntCodec codec = IntCodec.select(encoded);
                        int plain = codec.decrement(encoded);
                        // acc becomes 2 * key + index. The table entry XOR acc is then added to
                        // the decoded value by the last carry loop.
                        short mask = KeyTable.keyTable[tagLength % KeyTable.keyTable.length];
                        int carry = key;
                        int acc = carry;
                        while (carry != 0) {
                            int next = acc ^ carry;
                            carry = (carry & acc) << 1;
                            acc = next;
                        }
                        int indexCarry = tagLength;
                        while (indexCarry != 0) {
                            int next = acc ^ indexCarry;
                            indexCarry = (indexCarry & acc) << 1;
                            acc = next;
                        }
                        int value = ~mask & acc | ~acc & mask;
                        while (plain != 0) {
                            int next = value ^ plain;
                            plain = (plain & value) << 1;
                            value = next;
                        }
                        tagChars[tagLength] = codec.increment(value);
                        tagLength = (tagLength | 1) + (tagLength & 1);
                    }
                    SoftPosLogger.d(new String(tagChars, 0, tagLength), writer.toString());
                    // The log is sent immediately, so the upload starts before the previous
                    // handler runs.
                    LogWorker.immediateSendLog();
                    // With no previous handler, the error is wrapped in a RuntimeException and
                    // thrown on the crashing thread.
                    if (previousHandler == null) {
                        throw new RuntimeException(error);
                    }
                    previousHandler.uncaughtException(crashedThread, error);
                    return null;
                }
            default:
                // Any index no level handled ends here as null.
                return null;
        }
    }

    // Index-based dispatcher for instance operations; unknown indices go on to dispatchStatic.
    private Object dispatchRemaining(int index, Object... args) {
        try {
            // The reduction runs again on the index that dispatch passed in. The result picks a
            // branch or goes on to dispatchStatic.
            int selector = index % (PcgRandom.nextInt() ^ 0xeaea77f8);
            // Used only by the content-observer branch, as the write index for the second looper's
            // method name.
            int secondLooperNameLength = 0;
            // The nesting chooses the branch. Index 82 falls through to the final reflective
            // block, 85 to the content-observer block and 86 to the date block. Every other index
            // goes to the switch.
            if (selector != 82) {
                if (selector != 85) {
                    if (selector != 86) {
                        switch (selector) {
                            case 66:
                                {
                                    String transactionId = (String) args[0];
                                    CardlessTransactionListener listener = (CardlessTransactionListener) args[1];
                                    Map customMessage = (Map) args[2];
                                    // Voids go through the five-argument overload with
                                    // MtiType.Void and no custom value.
                                    startVoidTransaction(transactionId, MtiType.Void, null, listener, customMessage);
                                    return null;
                                }
                            case 67:
                                {
                                    String transactionId = (String) args[0];
                                    String customValue = (String) args[1];
                                    CardlessTransactionListener listener = (CardlessTransactionListener) args[2];
                                    // Sends the custom value through the five-argument overload
                                    // with MtiType.Void and no custom message.
                                    startVoidTransaction(transactionId, MtiType.Void, customValue, listener, null);
                                    return null;
                                }
                            case 68:
                                {
                                    String transactionId = (String) args[0];
                                    String customValue = (String) args[1];
                                    CardlessTransactionListener listener = (CardlessTransactionListener) args[2];
                                    Map customMessage = (Map) args[3];
                                    startVoidTransaction(transactionId, MtiType.Void, customValue, listener, customMessage);
                                    return null;
                                }
                            case 69:
                                // Releases the manager's resources and returns null.
                                softPosManager.release();
                                return null;
                            case 70:
                                {
                                    UnregisterListener listener = (UnregisterListener) args[0];
                                    int seed = StringDecryptor.getSeedInt();
                                    short key = (short) (~seed & 0x644a | ~0x644a & seed);
                                    int[] messageChars = new int[29];
                                    CharCursor cursor = new CharCursor("");
                                    int messageLength = 0;
                                    while (cursor.hasNext()) {
                                        int encoded = cursor.nextChar();
                                        IntCodec codec = IntCodec.select(encoded);
                                        int plain = codec.decrement(encoded);
                                        // acc starts at 2 * key, and the carry loop adds key
                                        // again. Each value then becomes 3 * key + index + plain.
                                        int acc = key + key;
                                        int carry = key;
                                        while (carry != 0) {
                                            int next = acc ^ carry;
                                            carry = (acc & carry) << 1;
                                            acc = next;
                                        }
                                        messageChars[messageLength] = codec.increment(acc + messageLength + plain);
                                        messageLength = (messageLength | 1) + (messageLength & 1);
                                    }
                                    SoftPosLogger.i(new String(messageChars, 0, messageLength));
                                    // commit writes synchronously, so the flag is stored before
                                    // the unregister task is queued.
                                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.appContext)
                                            .edit();
                                    int prefSeed = StringDecryptor.getSeedInt();
                                    editor.putBoolean(Bootstrapper.decodeText("", (short) (~prefSeed & 0x4db2 | ~0x4db2 & prefSeed)),
                                            true).commit();
                                    // Unregistering runs on the executor in SoftPosService$5,
                                    // which receives the listener.
                                    executor.execute(new SoftPosService$5(this, listener));
                                    return null;
                                }
                            default:
                                return dispatchStatic(selector, args);
                        }
                    }
                    // Stamps the file logger with the current local date and time
                    int seed = StringDecryptor.getSeedInt();
                    // The decoded pattern drives SimpleDateFormat. A pattern with invalid letters
                    // would throw IllegalArgumentException from the constructor.
                    String pattern = SecureProfileSaver.decodeText("", (short) ((~seed | 0xffffb5b4) & (seed | 0x4a4b)));
                    DateFormat format = new SimpleDateFormat(pattern);
                    // The device's current default time zone is set explicitly on the formatter.
                    format.setTimeZone(TimeZone.getDefault());
                    long currentTimeMillis = System.currentTimeMillis();
                    FileLogger.setDateTime(format.format(new Date(currentTimeMillis)));
                    return null;
                }
                // Registers two content observers on global settings, each on a handler built by reflection
                Context context = AppContextHolder.appContext;
                int seed = SeededRandom.getSeedInt();
                short key = (short) (~seed & 0x663b | ~0x663b & seed);
                short offset = (short) (SeededRandom.getSeedInt() ^ 0x7275);
                int[] contextClassChars = new int[23];
                CharCursor contextClassCursor = new CharCursor("");
                int contextClassLength = 0;
                while (contextClassCursor.hasNext()) {
                    int encoded = contextClassCursor.nextChar();
                    IntCodec codec = IntCodec.select(encoded);
                    int plain = codec.decrement(encoded);
                    // acc is key + index, the first carry loop adds the decoded value, and the
                    // second adds offset.
                    int acc = (key & contextClassLength) + (key | contextClassLength);
                    while (plain != 0) {
                        int next = acc ^ plain;
                        plain = (plain & acc) << 1;
                        acc = next;
                    }
                    int carry = offset;
                    while (carry != 0) {
                        int next = acc ^ carry;
                        carry = (carry & acc) << 1;
                        acc = next;
                    }
                    contextClassChars[contextClassLength] = codec.increment(acc);
                    contextClassLength = (contextClassLength | 1) + (contextClassLength & 1);
                }
                Class<?> contextClass = Class.forName(new String(contextClassChars, 0, contextClassLength));
                Class<?>[] resolverParameterTypes = new Class[0];
                Object[] resolverArguments = new Object[0];
                short resolverKey = (short) (StringDecryptor.getSeedInt() ^ 0xddf);
                int[] resolverNameChars = new int[18];
                CharCursor resolverNameCursor = new CharCursor("");
                int resolverNameLength = 0;
                while (resolverNameCursor.hasNext()) {
                    int encoded = resolverNameCursor.nextChar();
                    IntCodec codec = IntCodec.select(encoded);
                    int plain = codec.decrement(encoded);
                    // The carry loop makes acc key + index, and the second loop adds the decoded
                    // value.
                    int acc = resolverKey;
                    int carry = resolverNameLength;
                    while (carry != 0) {
                        int next = acc ^ carry;
                        carry = (carry & acc) << 1;
                        acc = next;
                    }
                    while (plain != 0) {
                        int next = acc ^ plain;
                        plain = (plain & acc) << 1;
                        acc = next;
                    }
                    resolverNameChars[resolverNameLength] = codec.increment(acc);
                    resolverNameLength = (resolverNameLength | 1) + (resolverNameLength & 1);
                }
                // getMethod finds only public methods. The getter is called on the context
                // instance, and its result must be a ContentResolver.
                Method resolverGetter = contextClass.getMethod(new String(resolverNameChars, 0, resolverNameLength), resolverParameterTypes);
                Object resolverResult;
                try {
                    resolverGetter.setAccessible(true);
                    resolverResult = resolverGetter.invoke(context, resolverArguments);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                ContentResolver resolver = (ContentResolver) resolverResult;
                int looperSeed = ScrambledRandom.nextInt2();
                short looperKey = (short) (~looperSeed & ~0x614f | 0x614f & looperSeed);
                short looperOffset = (short) (ScrambledRandom.nextInt2() ^ 0xffffa1f3);
                int[] looperClassChars = new int[17];
                CharCursor looperClassCursor = new CharCursor("");
                int looperClassLength = 0;
                while (looperClassCursor.hasNext()) {
                    int encoded = looperClassCursor.nextChar();
                    IntCodec codec = IntCodec.select(encoded);
                    int plain = codec.decrement(encoded);
                    // shifted is key + index. It is added to the value, and looperOffset is then
                    // subtracted.
                    int shifted = looperKey + looperClassLength;
                    looperClassChars[looperClassLength] = codec.increment((shifted & plain) + (plain | shifted) - looperOffset);
                    int carry = 1;
                    while (carry != 0) {
                        int next = looperClassLength ^ carry;
                        carry = (looperClassLength & carry) << 1;
                        looperClassLength = next;
                    }
                }
                Class<?> looperClass = Class.forName(new String(looperClassChars, 0, looperClassLength));
                Class<?>[] looperParameterTypes = new Class[0];
                Object[] looperArguments = new Object[0];
                int looperNameSeed = MersenneRandom.nextInt();
                short looperNameKey = (short) (~looperNameSeed & 0x38f0 | ~0x38f0 & looperNameSeed);
                int[] looperNameChars = new int[13];
                CharCursor looperNameCursor = new CharCursor("");
                int looperNameLength = 0;
                while (looperNameCursor.hasNext()) {
                    int encoded = looperNameCursor.nextChar();
                    IntCodec codec = IntCodec.select(encoded);
                    int plain = codec.decrement(encoded);
                    // The carry loop makes acc key + index, which is subtracted from each value.
                    int acc = looperNameKey;
                    int carry = looperNameLength;
                    while (carry != 0) {
                        int next = acc ^ carry;
                        carry = (acc & carry) << 1;
                        acc = next;
                    }
                    looperNameChars[looperNameLength] = codec.increment(plain - acc);
                    looperNameLength++;
                }
                Method looperGetter = looperClass.getDeclaredMethod(new String(looperNameChars, 0, looperNameLength), looperParameterTypes);
                Object looperResult;
                try {
                    looperGetter.setAccessible(true);
                    looperResult = looperGetter.invoke(null, looperArguments);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                Looper looper = (Looper) looperResult;
                // Each handler is bound to the looper its getter returned, so each observer's
                // callbacks run on that looper's thread.
                Handler handler = new Handler(looper);
                SoftPosService$1 firstObserver = new SoftPosService$1(this, handler);
                int secondLooperSeed = SeededRandom.getSeedInt();
                short secondLooperKey = (short) ((~secondLooperSeed | 0xffffcbde) & (secondLooperSeed | 0x3421));
                int[] secondLooperClassChars = new int[17];
                CharCursor secondLooperClassCursor = new CharCursor("");
                int secondLooperClassLength = 0;
                while (secondLooperClassCursor.hasNext()) {
                    int encoded = secondLooperClassCursor.nextChar();
                    IntCodec codec = IntCodec.select(encoded);
                    // Subtracts twice the key plus the index from each code point.
                    secondLooperClassChars[secondLooperClassLength] = codec.increment(codec.decrement(encoded) - (secondLooperKey + secondLooperKey + secondLooperClassLength));
                    secondLooperClassLength = (secondLooperClassLength | 1) + (secondLooperClassLength & 1);
                }
                Class<?> secondLooperClass = Class.forName(new String(secondLooperClassChars, 0, secondLooperClassLength));
                Class<?>[] secondLooperParameterTypes = new Class[0];
                Object[] secondLooperArguments = new Object[0];
                int secondLooperNameSeed = ScrambledRandom.nextInt2();
                short secondLooperNameKey = (short) (~secondLooperNameSeed & ~0x5376 | 0x5376 & secondLooperNameSeed);
                int[] secondLooperNameChars = new int[13];
                CharCursor secondLooperNameCursor = new CharCursor("");
                while (secondLooperNameCursor.hasNext()) {
                    int encoded = secondLooperNameCursor.nextChar();
                    IntCodec codec = IntCodec.select(encoded);
                    // Adds key XOR index to each decoded value; the write index was declared at
                    // the top of the method.
                    secondLooperNameChars[secondLooperNameLength] = codec.increment(((secondLooperNameKey | secondLooperNameLength) & (~secondLooperNameLength | ~secondLooperNameKey)) + codec.decrement(encoded));
                    secondLooperNameLength++;
                }
                Method secondLooperGetter = secondLooperClass.getDeclaredMethod(new String(secondLooperNameChars, 0, secondLooperNameLength), secondLooperParameterTypes);
                Object secondLooperResult;
                try {
                    secondLooperGetter.setAccessible(true);
                    secondLooperResult = secondLooperGetter.invoke(null, secondLooperArguments);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                Looper secondLooper = (Looper) secondLooperResult;
                Handler secondHandler = new Handler(secondLooper);
                SoftPosService$2 secondObserver = new SoftPosService$2(this, secondHandler);
                int settingSeed = PcgRandom.nextInt();
                short settingKey = (short) ((~settingSeed | 0xffffd9fe) & (settingSeed | 0x2601));
                int settingOffsetSeed = PcgRandom.nextInt();
                short settingOffset = (short) (~settingOffsetSeed & 0x72d | ~0x72d & settingOffsetSeed);
                int[] settingChars = new int[28];
                CharCursor settingCursor = new CharCursor("");
                int settingLength = 0;
                while (settingCursor.hasNext()) {
                    int encoded = settingCursor.nextChar();
                    IntCodec codec = IntCodec.select(encoded);
                    // Subtracts key + index and then the offset from each code point.
                    settingChars[settingLength] = codec.increment(codec.decrement(encoded) - (settingKey + settingLength) - settingOffset);
                    int carry = 1;
                    while (carry != 0) {
                        int next = settingLength ^ carry;
                        carry = (settingLength & carry) << 1;
                        settingLength = next;
                    }
                }
                // notifyForDescendants is true, so changes under the setting's URI also reach the
                // first observer.
                resolver.registerContentObserver(Settings.Global.getUriFor(new String(settingChars, 0, settingLength)), true, firstObserver);
                short secondSettingKey = (short) (MersenneRandom.nextInt() ^ 0x6de8);
                int secondSettingSeed = MersenneRandom.nextInt();
                short secondSettingOffset = (short) (~secondSettingSeed & 0x4040 | ~0x4040 & secondSettingSeed);
                int[] secondSettingChars = new int[11];
                CharCursor secondSettingCursor = new CharCursor("");
                int secondSettingLength = 0;
                while (secondSettingCursor.hasNext()) {
                    int encoded = secondSettingCursor.nextChar();
                    IntCodec codec = IntCodec.select(encoded);
                    int plain = codec.decrement(encoded);
                    // The carry loop makes acc key + index. value is the decoded value minus acc,
                    // and the offset is then added back.
                    int acc = secondSettingKey;
                    int carry = secondSettingLength;
                    while (carry != 0) {
                        int next = acc ^ carry;
                        carry = (carry & acc) << 1;
                        acc = next;
                    }
                    int step = 1;
                    int value = plain - acc;
                    int offsetCarry = secondSettingOffset;
                    while (offsetCarry != 0) {
                        int next = value ^ offsetCarry;
                        offsetCarry = (value & offsetCarry) << 1;
                        value = next;
                    }
                    secondSettingChars[secondSettingLength] = codec.increment(value);
                    while (step != 0) {
                        int next = secondSettingLength ^ step;
                        step = (secondSettingLength & step) << 1;
                        secondSettingLength = next;
                    }
                }
                // The second observer is registered with descendants too; both stay registered
                // once this branch returns.
                resolver.registerContentObserver(Settings.Global.getUriFor(new String(secondSettingChars, 0, secondSettingLength)), true, secondObserver);
                return null;
            }
            // Runs two static methods found by reflection, then starts the task manager returned by a third
            int seed = StringDecryptor.getSeedInt();
            short key = (short) (~seed & 0x2681 | ~0x2681 & seed);
            int[] firstClassChars = new int[25];
            CharCursor firstClassCursor = new CharCursor("");
            int firstClassLength = 0;
            while (firstClassCursor.hasNext()) {
                int encoded = firstClassCursor.nextChar();
                IntCodec codec = IntCodec.select(encoded);
                // Subtracts key XOR index from each code point.
                firstClassChars[firstClassLength] = codec.increment(codec.decrement(encoded) - (key ^ firstClassLength));
                firstClassLength = (firstClassLength | 1) + (firstClassLength & 1);
            }
            Class<?> firstClass = Class.forName(new String(firstClassChars, 0, firstClassLength));
            Class<?>[] firstParameterTypes = new Class[0];
            Object[] firstArguments = new Object[0];
            Method firstMethod = firstClass.getDeclaredMethod(DaoWriteTask.decodeString("", (short) (SeedGenerator.getSeedInt() ^ 0xffffe162)), firstParameterTypes);
            try {
                firstMethod.setAccessible(true);
                // The first static method's result is discarded; only its side effects matter
                // before the second call.
                firstMethod.invoke(null, firstArguments);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            int classSeed = StringDecryptor.getSeedInt();
            int classOffsetSeed = StringDecryptor.getSeedInt();
            Class<?> secondClass = Class.forName(StartTransactionTask.decodeString("",
                    (short) ((~classSeed | 0xffffc777) & (classSeed | 0x3888)), (short) (~classOffsetSeed & 0x4057 | ~0x4057 & classOffsetSeed)));
            Class<?>[] secondParameterTypes = new Class[0];
            Object[] secondArguments = new Object[0];
            short secondNameKey = (short) (StringDecryptor.getSeedInt() ^ 0x4fe2);
            int secondNameSeed = StringDecryptor.getSeedInt();
            short secondNameFactor = (short) ((~secondNameSeed | 0xffffcd80) & (secondNameSeed | 0x327f));
            int[] secondNameChars = new int[2];
            CharCursor secondNameCursor = new CharCursor("");
            int secondNameLength = 0;
            while (secondNameCursor.hasNext()) {
                int encoded = secondNameCursor.nextChar();
                IntCodec codec = IntCodec.select(encoded);
                int plain = codec.decrement(encoded);
                // acc is index * factor + key. acc XOR the table entry is subtracted from each
                // value.
                short mask = KeyTable.keyTable[secondNameLength % KeyTable.keyTable.length];
                int acc = secondNameLength * secondNameFactor;
                int carry = secondNameKey;
                while (carry != 0) {
                    int next = acc ^ carry;
                    carry = (acc & carry) << 1;
                    acc = next;
                }
                secondNameChars[secondNameLength] = codec.increment(plain - (~mask & acc | ~acc & mask));
                secondNameLength++;
            }
            Method secondMethod = secondClass.getDeclaredMethod(new String(secondNameChars, 0, secondNameLength), secondParameterTypes);
            try {
                secondMethod.setAccessible(true);
                secondMethod.invoke(null, secondArguments);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            int thirdSeed = SeedSource.randomInt();
            short thirdKey = (short) ((~thirdSeed | 0xfb3) & (thirdSeed | 0xfffff04c));
            short thirdFactor = (short) (SeedSource.randomInt() ^ 0xffffbd1d);
            int[] thirdClassChars = new int[25];
            CharCursor thirdClassCursor = new CharCursor("");
            int thirdClassLength = 0;
            while (thirdClassCursor.hasNext()) {
                int encoded = thirdClassCursor.nextChar();
                IntCodec codec = IntCodec.select(encoded);
                int plain = codec.decrement(encoded);
                // mixed is (index * factor) XOR key, added to the value through the & plus |
                // identity.
                int scaled = thirdClassLength * thirdFactor;
                int mixed = ~scaled & thirdKey | ~thirdKey & scaled;
                thirdClassChars[thirdClassLength] = codec.increment((mixed & plain) + (plain | mixed));
                int carry = 1;
                while (carry != 0) {
                    int next = thirdClassLength ^ carry;
                    carry = (thirdClassLength & carry) << 1;
                    thirdClassLength = next;
                }
            }
            Class<?> thirdClass = Class.forName(new String(thirdClassChars, 0, thirdClassLength));
            Class<?>[] thirdParameterTypes = new Class[0];
            Object[] thirdArguments = new Object[0];
            int thirdNameSeed = MersenneRandom.nextInt();
            short thirdNameKey = (short) (~thirdNameSeed & 0x1369 | ~0x1369 & thirdNameSeed);
            int thirdFactorSeed = MersenneRandom.nextInt();
            short thirdNameFactor = (short) (~thirdFactorSeed & 0x6666 | ~0x6666 & thirdFactorSeed);
            int[] thirdNameChars = new int[2];
            CharCursor thirdNameCursor = new CharCursor("");
            int thirdNameLength = 0;
            while (thirdNameCursor.hasNext()) {
                int encoded = thirdNameCursor.nextChar();
                IntCodec codec = IntCodec.select(encoded);
                int plain = codec.decrement(encoded);
                short mask = KeyTable.keyTable[thirdNameLength % KeyTable.keyTable.length];
                int doubled = thirdNameKey + thirdNameKey;
                int scaled = thirdNameLength * thirdNameFactor;
                // Addition binds tighter than XOR, so acc is the table entry XOR (2 * key + index
                // * factor) before the decoded value is added.
                int acc = mask ^ (doubled & scaled) + (doubled | scaled);
                while (plain != 0) {
                    int next = acc ^ plain;
                    plain = (plain & acc) << 1;
                    acc = next;
                }
                thirdNameChars[thirdNameLength] = codec.increment(acc);
                thirdNameLength++;
            }
            // The third static method must return a SecurityTaskManager. The cast fails otherwise,
            // and the manager is started right after the call.
            Method thirdMethod = thirdClass.getDeclaredMethod(new String(thirdNameChars, 0, thirdNameLength), thirdParameterTypes);
            Object taskManager;
            try {
                thirdMethod.setAccessible(true);
                taskManager = thirdMethod.invoke(null, thirdArguments);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            ((SecurityTaskManager) taskManager).start();
            return null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static AppContextHolder access$000(SoftPosService service) {
        // Returns dispatchStatic's result cast to AppContextHolder. The code passes through the
        // same reduction as every other static dispatch.
        return (AppContextHolder) dispatchStatic(89937, service);
    }

    static boolean access$100(SoftPosService service) {
        // Unboxes dispatchStatic's result, so a null result would throw NullPointerException.
        return (Boolean) dispatchStatic(55470, service);
    }

    static boolean access$102(SoftPosService service, boolean value) {
        // Passes the service and the new value, boxed as Boolean, to dispatchStatic and unboxes
        // the returned value.
        return (Boolean) dispatchStatic(11155, service, value);
    }

    static TransactionManager2 access$200(SoftPosService service) {
        // The cast requires dispatchStatic to return a TransactionManager2 for this code.
        return (TransactionManager2) dispatchStatic(93633, service);
    }

    static SoftPosInitializer2 access$300(SoftPosService service) {
        // The cast requires dispatchStatic to return a SoftPosInitializer2 for this code.
        return (SoftPosInitializer2) dispatchStatic(49318, service);
    }

    static HostGateway access$400(SoftPosService service) {
        // The cast requires dispatchStatic to return a HostGateway for this code.
        return (HostGateway) dispatchStatic(11158, service);
    }

    static TerminalRegistrar access$500(SoftPosService service) {
        // The cast requires dispatchStatic to return a TerminalRegistrar for this code.
        return (TerminalRegistrar) dispatchStatic(44396, service);
    }

    static TransactionProcessor access$600(SoftPosService service) {
        // The cast requires dispatchStatic to return a TransactionProcessor for this code.
        return (TransactionProcessor) dispatchStatic(78865, service);
    }
}
