/*
 * Registers this device as a payment terminal. Each reflective step loads a class by name, calls a
 * static method on it, and works with the result. The code points of each name are shifted by a
 * runtime key, and usually by the character's index as well. register() first starts two
 * ReflectiveRunnerThread instances, each logged under a sealed header in
 * TaskScheduler.pendingTasks. It then either reports E126 or stores a RegisterHandler as listener
 * and queues BeginRegistrationTask. The later steps (attestation, position check, acquirer and
 * terminal config, and the signed registration request) are private methods reached through the
 * static accessors and the two integer-code dispatchers, and they report through listener. The
 * steps share the lazily recreated executor, the main-looper Handler, the attestation slot and the
 * started and primaryFlow flags.
 */
package orion.acquila.libra.support;

import retrofit2.Callback;

import android.os.Handler;
import android.os.Looper;

import com.pelriren.softpos.interfaces.RegisterListener;
import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.utils.InternalErrorCodes;
import com.pelriren.softpos.utils.SoftPosInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

/**
 * Each method that uses reflection wraps its whole body in a catch of Throwable and passes the
 * caught value to sneakyThrow. As a result, checked exceptions from Class.forName,
 * getDeclaredMethod or the invoked targets reach callers unwrapped and undeclared.
 */
public class TerminalRegistrar extends NetworkClient {

    /**
     * Static, so one value is shared by every instance. In this class it is only written, and
     * register() clears it before deciding between the E126 error and starting registration.
     */
    public static boolean registering;
    /**
     * Gateway that checkPosition, fetchAcquirerConfig and requestTerminalConfig delegate to. The
     * constructor also reads the session store from it.
     */
    private HostGateway service;
    /**
     * Holds the result of the integrity check used as attestation data. requestAttestation nulls
     * it before each new request, and it is written through setAttestation or dispatch code 15.
     */
    private AttestationData attestation;
    /**
     * Session store read by sendRegistrationRequest for the device id, device info, environment,
     * terminal id and the geo-signing key.
     */
    private SoftPosSession config;
    /**
     * Stays null until register() takes its else branch. notifyCompleted, reportMissingPinApp and
     * sendRegistrationRequest call it without a check, so those steps must run only after
     * register() has set it.
     */
    private ResultListener listener;
    /**
     * Created in the constructor. getExecutor and awaitRegistration replace it whenever it is
     * null, shut down or terminated, so a cancel() followed by another scheduled step yields a
     * fresh executor instead of a rejection.
     */
    private ExecutorService executor;
    /**
     * Only read and written through isStarted, setStarted and dispatch codes 21 and 22. No method
     * shown here branches on it.
     */
    private boolean started = false;
    /**
     * Starts true. checkForAcquirerConfig posts PinEntryTask while it is true and PluginLoaderTask
     * once it has been set to false.
     */
    private boolean primaryFlow = true;
    /**
     * Created on first use by postTask and then reused for every later post.
     */
    private Handler mainHandler;

    /**
     * Builds the initial executor by reflection. A class name and a method name are assembled from
     * code points, the class is loaded, and its no-argument static method is invoked with the
     * result cast to ExecutorService. A null serviceImpl fails when config is read from it.
     */
    public TerminalRegistrar(HostGateway serviceImpl) {
        try {
            // The key is computed from BaseKey.current() at runtime, so the resulting name is
            // fixed only when this runs.
            final short classKey = (short) ~(BaseKey.current() ^ 0x56f7);
            final int[] classChars = new int[30];
            // CodePointReader walks its string one code point at a time. For each code point,
            // CharCodec.forCodePoint picks the codec that maps it to a number and back.
            final CodePointReader classReader = new CodePointReader("");
            int classLength = 0;
            while (classReader.hasNext()) {
                final int codePoint = classReader.next();
                final CharCodec codec = CharCodec.forCodePoint(codePoint);
                // Output character i is encode(decode(cp) + classKey + i). Because the index is
                // added, two equal input characters come out different. With key k, the character
                // at index 2 is shifted by k + 2.
                classChars[classLength] = codec.encode(codec.decode(codePoint) + classKey + classLength);
                classLength++;
            }
            // Only the first classLength slots are used, so the array size of 30 is just an upper
            // bound on the name length.
            final Class<?> factoryClass = Class.forName(new String(classChars, 0, classLength));
            final short methodKey = (short) (BaseKey.current() ^ 0xffffe8e6);
            final short methodOffset = (short) ~(BaseKey.current() ^ 0x180c);
            final int[] methodChars = new int[23];
            final CodePointReader methodReader = new CodePointReader("");
            int methodLength = 0;
            while (methodReader.hasNext()) {
                final int codePoint = methodReader.next();
                final CharCodec codec = CharCodec.forCodePoint(codePoint);
                // Same per-index scheme as the class name, with a second runtime value subtracted.
                // Index 3 is shifted by methodKey + 3 − methodOffset.
                methodChars[methodLength] = codec.encode(codec.decode(codePoint) + methodKey + methodLength - methodOffset);
                methodLength++;
            }
            // An empty parameter-type array means the lookup only matches a no-argument method
            // declared directly on that class.
            final Method factoryMethod = factoryClass.getDeclaredMethod(new String(methodChars, 0, methodLength), new Class[0]);
            final Object created;
            try {
                // setAccessible lets the call reach a method that is not public.
                factoryMethod.setAccessible(true);
                // A null receiver works only for a static method, so the looked-up method is
                // expected to be static.
                created = factoryMethod.invoke(null, new Object[0]);
            } catch (final InvocationTargetException e) {
                // The reflective wrapper is unwrapped so that the outer catch rethrows the
                // exception the factory itself threw.
                throw e.getCause();
            }
            // If the factory returns something other than an ExecutorService, the
            // ClassCastException is rethrown through sneakyThrow like any other failure.
            executor = (ExecutorService) created;
            service = serviceImpl;
            // config is read from the gateway once, at construction. Later changes to the
            // gateway's store object reach this class only if it is the same instance.
            config = serviceImpl.getDataStore();
        } catch (final Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the current executor while it is live. Otherwise it recreates the executor in one of
     * two ways. If the calling thread's looper equals the looper returned reflectively, the
     * factory runs inline. If not, ExecutorSetupTask is posted to the main handler and the caller
     * blocks until a latch is released.
     */
    private ExecutorService getExecutor() {
        try {
            // The three checks together cover a missing executor, one whose shutdown was
            // requested, and one that has fully finished.
            if (executor == null || executor.isShutdown() || executor.isTerminated()) {
                // On a thread without a looper this is null, so the comparison below fails and the
                // blocking path is taken.
                final Looper myLooper = Looper.myLooper();
                final short looperClassKey = (short) (ShiftKey.current() ^ 0x789e);
                final int[] looperClassChars = new int[17];
                final CodePointReader looperClassReader = new CodePointReader("");
                int looperClassLength = 0;
                while (looperClassReader.hasNext()) {
                    final int codePoint = looperClassReader.next();
                    final CharCodec codec = CharCodec.forCodePoint(codePoint);
                    // This variant subtracts (key + index) instead of adding it. Index 0 is
                    // lowered by the key alone.
                    looperClassChars[looperClassLength] = codec.encode(codec.decode(codePoint) - (looperClassKey + looperClassLength));
                    looperClassLength++;
                }
                final Class<?> looperClass = Class.forName(new String(looperClassChars, 0, looperClassLength));
                // The method name comes from TextDecoder using a MaskKey-derived key, and the
                // method is looked up with no parameters.
                final Method mainLooperMethod = looperClass.getDeclaredMethod(
                        TextDecoder.decode("", (short) (MaskKey.current() ^ 0x35ba)), new Class[0]);
                final Object mainLooper;
                try {
                    mainLooperMethod.setAccessible(true);
                    mainLooper = mainLooperMethod.invoke(null, new Object[0]);
                } catch (final InvocationTargetException e) {
                    throw e.getCause();
                }
                // Compares the two loopers by reference, not by equals().
                if (myLooper == (Looper) mainLooper) {
                    // On the main thread the executor is created right away
                    final Class<?> factoryClass = Class.forName(NameDecoder.decode("", (short) (ShiftKey.current() ^ 0x47e3)));
                    // Two keys from ShiftKey feed the per-character formula below: the offset is
                    // subtracted after (methodKey + index).
                    final short methodKey = (short) (ShiftKey.current() ^ 0x51be);
                    final short methodOffset = (short) (ShiftKey.current() ^ 0x12c5);
                    final int[] methodChars = new int[23];
                    final CodePointReader methodReader = new CodePointReader("");
                    int methodLength = 0;
                    while (methodReader.hasNext()) {
                        final int codePoint = methodReader.next();
                        final CharCodec codec = CharCodec.forCodePoint(codePoint);
                        methodChars[methodLength] = codec.encode(codec.decode(codePoint) - (methodKey + methodLength) - methodOffset);
                        methodLength++;
                    }
                    final Method factoryMethod = factoryClass.getDeclaredMethod(new String(methodChars, 0, methodLength), new Class[0]);
                    final Object created;
                    try {
                        factoryMethod.setAccessible(true);
                        created = factoryMethod.invoke(null, new Object[0]);
                    } catch (final InvocationTargetException e) {
                        throw e.getCause();
                    }
                    // The field is written by whichever thread reaches this point, and is then
                    // returned below.
                    executor = (ExecutorService) created;
                } else {
                    // Elsewhere the executor is created on the main thread and awaited
                    final CountDownLatch entryLatch = new CountDownLatch(1);
                    // ExecutorSetupTask receives this instance and the latch. awaitRegistration,
                    // reachable through the static accessor and dispatch code 8, recreates the
                    // executor and then counts a latch down.
                    postTask(new ExecutorSetupTask(this, entryLatch));
                    try {
                        // The wait has no timeout. If nothing counts the latch down, the calling
                        // thread stays blocked.
                        entryLatch.await();
                    } catch (final InterruptedException sr) {
                        // The interrupt flag is set again before the wrapper is thrown, so code
                        // further up can still see that the thread was interrupted.
                        Thread.currentThread().interrupt();
                        final short messageKey = (short) (ShiftKey.current() ^ 0x1f2e);
                        final short messageOffset = (short) (ShiftKey.current() ^ 0x50f0);
                        final int[] messageChars = new int[35];
                        final CodePointReader messageReader = new CodePointReader("");
                        int messageLength = 0;
                        while (messageReader.hasNext()) {
                            final int codePoint = messageReader.next();
                            final CharCodec codec = CharCodec.forCodePoint(codePoint);
                            messageChars[messageLength] = codec.encode(codec.decode(codePoint) - (messageKey + messageLength) + messageOffset);
                            messageLength++;
                        }
                        // The InterruptedException is kept as the cause of the RuntimeException.
                        throw new RuntimeException(new String(messageChars, 0, messageLength), sr);
                    }
                }
            }
            // Returns the same field that the schedule methods call execute() on.
            return executor;
        } catch (final Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Runs a Runnable through the main Handler. On first use it builds mainHandler around the
     * looper returned by a reflected static no-argument method. It then loads a handler class and
     * a parameter class by name, finds a public one-argument method, and invokes it on the handler
     * with the runnable as its only argument.
     */
    private void postTask(final Runnable runnable) {
        try {
            // Only the first call does the looper lookup. Later calls reuse the cached handler.
            if (mainHandler == null) {
                final short looperClassKey = (short) (MaskKey.current() ^ 0x6626);
                final short looperClassStep = (short) (MaskKey.current() ^ 0x3b02);
                final int[] looperClassChars = new int[17];
                final CodePointReader looperClassReader = new CodePointReader("");
                int looperClassLength = 0;
                while (looperClassReader.hasNext()) {
                    final int codePoint = looperClassReader.next();
                    final CharCodec codec = CharCodec.forCodePoint(codePoint);
                    // The per-character offset is (index × step) XOR key. Index 0 uses the key
                    // alone, and index 2 uses (2·step) XOR key.
                    looperClassChars[looperClassLength] = codec.encode(codec.decode(codePoint) - ((looperClassLength * looperClassStep) ^ looperClassKey));
                    looperClassLength++;
                }
                final Class<?> looperClass = Class.forName(new String(looperClassChars, 0, looperClassLength));
                final short looperMethodKey = (short) ~(OffsetKey.current() ^ 0x1468);
                final short looperMethodStep = (short) (OffsetKey.current() ^ 0xffff9f5f);
                final int[] looperMethodChars = new int[13];
                final CodePointReader looperMethodReader = new CodePointReader("");
                int looperMethodLength = 0;
                while (looperMethodReader.hasNext()) {
                    final int codePoint = looperMethodReader.next();
                    final CharCodec codec = CharCodec.forCodePoint(codePoint);
                    // KeyTable.VALUES is cycled by index modulo its length. With a table of n
                    // entries, index n uses entry 0 again.
                    final short tableKey = KeyTable.VALUES[looperMethodLength % KeyTable.VALUES.length];
                    looperMethodChars[looperMethodLength] = codec.encode(codec.decode(codePoint)
                            - (tableKey ^ (looperMethodLength * looperMethodStep + looperMethodKey)));
                    looperMethodLength++;
                }
                final Method looperMethod = looperClass.getDeclaredMethod(new String(looperMethodChars, 0, looperMethodLength), new Class[0]);
                final Object looper;
                try {
                    looperMethod.setAccessible(true);
                    looper = looperMethod.invoke(null, new Object[0]);
                } catch (final InvocationTargetException e) {
                    throw e.getCause();
                }
                // The reflected result is cast to Looper. A different return type fails here and
                // is rethrown.
                mainHandler = new Handler((Looper) looper);
            }
            final Handler handler = mainHandler;
            final short handlerClassKey = (short) ~(BaseKey.current() ^ 0x11e7);
            final short handlerClassStep = (short) ~(BaseKey.current() ^ 0x1bb5);
            final int[] handlerClassChars = new int[18];
            final CodePointReader handlerClassReader = new CodePointReader("");
            int handlerClassLength = 0;
            while (handlerClassReader.hasNext()) {
                final int codePoint = handlerClassReader.next();
                final CharCodec codec = CharCodec.forCodePoint(codePoint);
                // Here the offset is added rather than subtracted: (index × step) XOR key plus the
                // decoded value.
                handlerClassChars[handlerClassLength] = codec.encode(((handlerClassLength * handlerClassStep) ^ handlerClassKey) + codec.decode(codePoint));
                handlerClassLength++;
            }
            final Class<?> handlerClass = Class.forName(new String(handlerClassChars, 0, handlerClassLength));
            final short runnableClassKey = (short) ~(SaltKey.current() ^ 0x5bd1);
            final short runnableClassStep = (short) (SaltKey.current() ^ 0xffffc45b);
            final int[] runnableClassChars = new int[18];
            final CodePointReader runnableClassReader = new CodePointReader("");
            int runnableClassLength = 0;
            while (runnableClassReader.hasNext()) {
                final int codePoint = runnableClassReader.next();
                final CharCodec codec = CharCodec.forCodePoint(codePoint);
                final short tableKey = KeyTable.VALUES[runnableClassLength % KeyTable.VALUES.length];
                runnableClassChars[runnableClassLength] = codec.encode((tableKey
                        ^ (runnableClassKey + runnableClassKey + runnableClassLength * runnableClassStep)) + codec.decode(codePoint));
                runnableClassLength++;
            }
            // The single parameter type is also resolved by name, so the lookup matches a method
            // whose only parameter is exactly that class.
            final Class<?>[] parameterTypes = {Class.forName(new String(runnableClassChars, 0, runnableClassLength))};
            final Object[] arguments = {runnable};
            // getMethod, unlike the getDeclaredMethod lookups elsewhere, finds public methods
            // including inherited ones.
            final Method postMethod = handlerClass.getMethod(
                    MethodNameDecoder.decode("", (short) ~(OffsetKey.current() ^ 0x6544)), parameterTypes);
            try {
                postMethod.setAccessible(true);
                // Invoked on the cached handler instance rather than statically, with the caller's
                // runnable as the argument.
                postMethod.invoke(handler, arguments);
            } catch (final InvocationTargetException e) {
                throw e.getCause();
            }
        } catch (final Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Static forwarders. Each one calls the private instance method named in its body, whatever
     * the forwarder itself is called.
     */
    public static void retryRegistration(final TerminalRegistrar terminalRegistrar) {
        terminalRegistrar.checkForAcquirerConfig();
    }

    public static void requestTerminalConfig(final TerminalRegistrar terminalRegistrar) {
        terminalRegistrar.requestTerminalConfig();
    }

    public static void notifyCompleted(final TerminalRegistrar terminalRegistrar) {
        terminalRegistrar.notifyCompleted();
    }

    /**
     * Calls reportMissingPinApp, which reports E125 through listener.
     */
    public static void stopWorker(final TerminalRegistrar terminalRegistrar) {
        terminalRegistrar.reportMissingPinApp();
    }

    public static void checkPosition(final TerminalRegistrar terminalRegistrar) {
        terminalRegistrar.checkPosition();
    }

    public static void awaitRegistration(final TerminalRegistrar terminalRegistrar, final CountDownLatch countDownLatch) {
        terminalRegistrar.awaitRegistration(countDownLatch);
    }

    /**
     * Calls requestAttestation.
     */
    public static void startWorker(final TerminalRegistrar terminalRegistrar) {
        terminalRegistrar.requestAttestation();
    }

    public static void fetchAcquirerConfig(final TerminalRegistrar terminalRegistrar) {
        terminalRegistrar.fetchAcquirerConfig();
    }

    static void postTask(final TerminalRegistrar terminalRegistrar, final Runnable runnable) {
        terminalRegistrar.postTask(runnable);
    }

    static void scheduleServiceReady(final TerminalRegistrar terminalRegistrar) {
        terminalRegistrar.scheduleServiceReady();
    }

    /**
     * Returns the value just assigned, so it can be used as an expression.
     */
    static boolean setPrimaryFlow(final TerminalRegistrar terminalRegistrar, final boolean value) {
        return terminalRegistrar.primaryFlow = value;
    }

    static void scheduleTimeout(final TerminalRegistrar terminalRegistrar) {
        terminalRegistrar.scheduleTimeout();
    }

    static HostGateway getService(final TerminalRegistrar terminalRegistrar) {
        return terminalRegistrar.service;
    }

    static void sendRegistrationRequest(final TerminalRegistrar terminalRegistrar, final TerminalActivation terminalProperty,
                                        final AttestationData attestationData) {
        terminalRegistrar.sendRegistrationRequest(terminalProperty, attestationData);
    }

    static boolean isStarted(final TerminalRegistrar terminalRegistrar) {
        return terminalRegistrar.started;
    }

    /**
     * Like the other setters here, returns the assigned value.
     */
    static AttestationData setAttestation(final TerminalRegistrar terminalRegistrar, final AttestationData attestationData) {
        return terminalRegistrar.attestation = attestationData;
    }

    static void scheduleResultHandling(final TerminalRegistrar terminalRegistrar) {
        terminalRegistrar.scheduleResultHandling();
    }

    static AttestationData getAttestation(final TerminalRegistrar terminalRegistrar) {
        return terminalRegistrar.attestation;
    }

    static void scheduleRegistration(final TerminalRegistrar terminalRegistrar) {
        terminalRegistrar.scheduleRegistration();
    }

    static SoftPosSession getConfigOf(final TerminalRegistrar terminalRegistrar) {
        return terminalRegistrar.config;
    }

    static boolean setStarted(final TerminalRegistrar terminalRegistrar, final boolean value) {
        return terminalRegistrar.started = value;
    }

    static ResultListener getListener(final TerminalRegistrar terminalRegistrar) {
        return terminalRegistrar.listener;
    }

    /**
     * Can block, because it calls the instance getExecutor.
     */
    static ExecutorService getExecutor(final TerminalRegistrar terminalRegistrar) {
        return terminalRegistrar.getExecutor();
    }

    // Static entry point by code; the code is reduced by a runtime key
    public static Object dispatch(final int code, final Object... args) {
        // Only the remainder of code divided by a runtime divisor picks the case. For divisor d,
        // codes 9 and d + 9 both reach requestAttestation. A negative code gives a negative
        // remainder and falls to default, and so does any remainder not listed (0, 1, 2 or 11).
        switch (code % (ShiftKey.current() ^ 0xeaea77f8)) {
            case 3:
                ((TerminalRegistrar) args[0]).notifyCompleted();
                return null;
            case 4:
                ((TerminalRegistrar) args[0]).checkForAcquirerConfig();
                return null;
            case 5:
                ((TerminalRegistrar) args[0]).reportMissingPinApp();
                return null;
            case 6:
                ((TerminalRegistrar) args[0]).requestTerminalConfig();
                return null;
            case 7:
                ((TerminalRegistrar) args[0]).fetchAcquirerConfig();
                return null;
            case 8:
                ((TerminalRegistrar) args[0]).awaitRegistration((CountDownLatch) args[1]);
                return null;
            case 9:
                ((TerminalRegistrar) args[0]).requestAttestation();
                return null;
            case 10:
                ((TerminalRegistrar) args[0]).checkPosition();
                return null;
            case 12:
                ((TerminalRegistrar) args[0]).scheduleServiceReady();
                return null;
            case 13:
                // The cases that read a field return it directly. The cases that call a void
                // method return null.
                return ((TerminalRegistrar) args[0]).attestation;
            case 14:
                return ((TerminalRegistrar) args[0]).service;
            case 15:
                // The setter cases return the assigned value. The casts throw ClassCastException
                // if args[1] has the wrong type.
                return ((TerminalRegistrar) args[0]).attestation = (AttestationData) args[1];
            case 16:
                return ((TerminalRegistrar) args[0]).getExecutor();
            case 17:
                ((TerminalRegistrar) args[0]).postTask((Runnable) args[1]);
                return null;
            case 18:
                ((TerminalRegistrar) args[0]).sendRegistrationRequest((TerminalActivation) args[1], (AttestationData) args[2]);
                return null;
            case 19:
                ((TerminalRegistrar) args[0]).scheduleRegistration();
                return null;
            case 20:
                ((TerminalRegistrar) args[0]).scheduleResultHandling();
                return null;
            case 21:
                return ((TerminalRegistrar) args[0]).started;
            case 22:
                // Unboxing a null args[1] throws NullPointerException here and in case 26.
                return ((TerminalRegistrar) args[0]).started = (Boolean) args[1];
            case 23:
                ((TerminalRegistrar) args[0]).scheduleTimeout();
                return null;
            case 24:
                return ((TerminalRegistrar) args[0]).listener;
            case 25:
                return ((TerminalRegistrar) args[0]).config;
            case 26:
                return ((TerminalRegistrar) args[0]).primaryFlow = (Boolean) args[1];
            default:
                return null;
        }
    }

    /**
     * Each schedule method wraps this instance in a task and hands it to getExecutor(). If the
     * executor must be rebuilt off the main thread, the caller may block before the task is
     * queued.
     */
    private void scheduleRegistration() {
        getExecutor().execute(new RegistrationTask(this));
    }

    private void scheduleTimeout() {
        getExecutor().execute(new TimeoutTask(this));
    }

    private void scheduleResultHandling() {
        getExecutor().execute(new RegistrationResultTask(this));
    }

    private void scheduleServiceReady() {
        getExecutor().execute(new ServiceReadyTask(this));
    }

    /**
     * shutdown() lets tasks that are already queued finish but rejects new ones. Because
     * getExecutor checks isShutdown, the next scheduled step builds a new executor.
     */
    public void cancel() {
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }

    private void notifyCompleted() {
        // Reports completion with a null result.
        listener.onResult(null, ResultState.COMPLETED);
    }

    private void reportMissingPinApp() {
        // The message is the PIN app package name from SoftPosInfo followed by a suffix from
        // MessageDecoder.
        listener.onError(InternalErrorCodes.E125, SoftPosInfo.getPinAppPackageName()
                + MessageDecoder.decode("", (short) (RotationKey.current() ^ 0x394b)));
    }

    /**
     * Starts two ReflectiveRunnerThreads, each with a random nonce and two strings fetched by
     * reflection. Each thread is logged in TaskScheduler.pendingTasks before it starts.
     * Registration then proceeds only if HostGateway.getEnvironment() is null. Any Throwable from
     * these steps is rethrown unchanged.
     */
    public void register(final TerminalActivation terminalProperty, final RegisterListener registerListener) {
        try {
            // Called again before the second thread batch, so each batch begins after a drain.
            TaskScheduler.drainStaleTasks();

            final short firstClassKey = (short) (SaltKey.current() ^ 0xffffa1b2);
            final short firstClassOffset = (short) (SaltKey.current() ^ 0xfffffa3d);
            final int[] firstClassChars = new int[25];
            final CodePointReader firstClassReader = new CodePointReader("");
            int firstClassLength = 0;
            while (firstClassReader.hasNext()) {
                final int codePoint = firstClassReader.next();
                final CharCodec codec = CharCodec.forCodePoint(codePoint);
                // Adds key, index and offset to each decoded value. Index 4 is raised by
                // firstClassKey + 4 + firstClassOffset.
                firstClassChars[firstClassLength] = codec.encode(firstClassKey + firstClassLength + codec.decode(codePoint) + firstClassOffset);
                firstClassLength++;
            }
            final Class<?> firstClass = Class.forName(new String(firstClassChars, 0, firstClassLength));
            final short firstMethodKey = (short) (ShiftKey.current() ^ 0x1302);
            final int[] firstMethodChars = new int[2];
            final CodePointReader firstMethodReader = new CodePointReader("");
            int firstMethodLength = 0;
            while (firstMethodReader.hasNext()) {
                final int codePoint = firstMethodReader.next();
                final CharCodec codec = CharCodec.forCodePoint(codePoint);
                firstMethodChars[firstMethodLength] = codec.encode(firstMethodKey + firstMethodLength + codec.decode(codePoint));
                firstMethodLength++;
            }
            // The method-name array holds at most two characters, so this name is at most two code
            // points long.
            final Method firstMethod = firstClass.getDeclaredMethod(new String(firstMethodChars, 0, firstMethodLength), new Class[0]);
            final Object firstValue;
            try {
                firstMethod.setAccessible(true);
                firstValue = firstMethod.invoke(null, new Object[0]);
            } catch (final InvocationTargetException e) {
                throw e.getCause();
            }
            // The cast requires the reflected method to return a String, or null.
            final String firstArgument = (String) firstValue;

            final short secondClassKey = (short) (BiasKey.current() ^ 0x323b);
            final short secondClassOffset = (short) (BiasKey.current() ^ 0x669e);
            final int[] secondClassChars = new int[25];
            final CodePointReader secondClassReader = new CodePointReader("");
            int secondClassLength = 0;
            while (secondClassReader.hasNext()) {
                final int codePoint = secondClassReader.next();
                final CharCodec codec = CharCodec.forCodePoint(codePoint);
                secondClassChars[secondClassLength] = codec.encode(secondClassKey + secondClassLength + codec.decode(codePoint) - secondClassOffset);
                secondClassLength++;
            }
            final Class<?> secondClass = Class.forName(new String(secondClassChars, 0, secondClassLength));
            final short secondMethodKey = (short) ~(OffsetKey.current() ^ 0x745b);
            final int[] secondMethodChars = new int[2];
            final CodePointReader secondMethodReader = new CodePointReader("");
            int secondMethodLength = 0;
            while (secondMethodReader.hasNext()) {
                final int codePoint = secondMethodReader.next();
                final CharCodec codec = CharCodec.forCodePoint(codePoint);
                secondMethodChars[secondMethodLength] = codec.encode(codec.decode(codePoint) - (secondMethodKey + secondMethodLength));
                secondMethodLength++;
            }
            final Method secondMethod = secondClass.getDeclaredMethod(new String(secondMethodChars, 0, secondMethodLength), new Class[0]);
            final Object secondValue;
            try {
                secondMethod.setAccessible(true);
                secondValue = secondMethod.invoke(null, new Object[0]);
            } catch (final InvocationTargetException e) {
                throw e.getCause();
            }
            final String secondArgument = (String) secondValue;

            final short firstRandomKey = (short) (SaltKey.current() ^ 0xffffb2f3);
            final int[] firstRandomChars = new int[26];
            final CodePointReader firstRandomReader = new CodePointReader("");
            int firstRandomLength = 0;
            while (firstRandomReader.hasNext()) {
                final int codePoint = firstRandomReader.next();
                final CharCodec codec = CharCodec.forCodePoint(codePoint);
                // The per-character subtraction is 2·key + index.
                firstRandomChars[firstRandomLength] = codec.encode(codec.decode(codePoint) - (firstRandomKey + firstRandomKey + firstRandomLength));
                firstRandomLength++;
            }
            final Class<?> firstRandomClass = Class.forName(new String(firstRandomChars, 0, firstRandomLength));
            // getConstructor finds only a public no-argument constructor.
            final Constructor<?> firstRandomConstructor = firstRandomClass.getConstructor(new Class[0]);
            final Object firstRandom;
            try {
                firstRandomConstructor.setAccessible(true);
                firstRandom = firstRandomConstructor.newInstance(new Object[0]);
            } catch (final InvocationTargetException e) {
                throw e.getCause();
            }
            // nextInt(Integer.MAX_VALUE) yields a value from 0 to Integer.MAX_VALUE − 1, so the
            // nonce is never negative.
            final int firstNonce = ((SecureRandom) firstRandom).nextInt(Integer.MAX_VALUE);
            // The thread is created but not yet started. Its id is already assigned, which lets
            // the signature below combine the nonce with that id.
            final Thread firstThread = new ReflectiveRunnerThread(firstNonce, firstArgument, secondArgument);
            final int firstSignature = ThreadSignature.compute(firstNonce, firstThread.getId());
            // Holding the pendingTasks lock keeps the header insertion and the thread start
            // together with respect to any other code that locks the same list.
            synchronized (TaskScheduler.pendingTasks) {
                final long threadId = firstThread.getId();
                final String separator = NameDecoder.decode("", (short) ~(SaltKey.current() ^ 0x3fe6));
                // The cast keeps only the low 32 bits of the long thread id before it is passed to
                // the int-taking method below.
                final int shortThreadId = (int) threadId;
                final short idClassKey = (short) (SaltKey.current() ^ 0xffffdd59);
                final short idClassOffset = (short) ~(SaltKey.current() ^ 0x3a13);
                final int[] idClassChars = new int[25];
                final CodePointReader idClassReader = new CodePointReader("");
                int idClassLength = 0;
                while (idClassReader.hasNext()) {
                    final int codePoint = idClassReader.next();
                    final CharCodec codec = CharCodec.forCodePoint(codePoint);
                    idClassChars[idClassLength] = codec.encode(codec.decode(codePoint) - (idClassKey + idClassLength) - idClassOffset);
                    idClassLength++;
                }
                final Class<?> idClass = Class.forName(new String(idClassChars, 0, idClassLength));
                final short idMethodKey = (short) (ShiftKey.current() ^ 0x362a);
                final short idMethodOffset = (short) (ShiftKey.current() ^ 0x7737);
                final int[] idMethodChars = new int[2];
                final CodePointReader idMethodReader = new CodePointReader("");
                int idMethodLength = 0;
                while (idMethodReader.hasNext()) {
                    final int codePoint = idMethodReader.next();
                    final CharCodec codec = CharCodec.forCodePoint(codePoint);
                    idMethodChars[idMethodLength] = codec.encode(codec.decode(codePoint) - (idMethodKey + idMethodLength) + idMethodOffset);
                    idMethodLength++;
                }
                // Looked up with a single int parameter. The result is later cast to Integer and
                // unboxed into the header.
                final Method idMethod = idClass.getDeclaredMethod(new String(idMethodChars, 0, idMethodLength), int.class);
                final Object idValue;
                try {
                    idMethod.setAccessible(true);
                    idValue = idMethod.invoke(null, new Object[]{shortThreadId});
                } catch (final InvocationTargetException e) {
                    throw e.getCause();
                }
                // The timestamp is best effort. Any Exception while resolving or calling the clock
                // leaves it at 0, and the header is still built. An Error is not caught here and
                // reaches the outer catch.
                long timestamp;
                try {
                    final short clockClassKey = (short) (BiasKey.current() ^ 0x684a);
                    final int[] clockClassChars = new int[16];
                    final CodePointReader clockClassReader = new CodePointReader("");
                    int clockClassLength = 0;
                    while (clockClassReader.hasNext()) {
                        final int codePoint = clockClassReader.next();
                        final CharCodec codec = CharCodec.forCodePoint(codePoint);
                        // The formula adds the key three times plus the index.
                        clockClassChars[clockClassLength] = codec.encode(clockClassKey + clockClassKey + clockClassKey + clockClassLength + codec.decode(codePoint));
                        clockClassLength++;
                    }
                    final Class<?> clockClass = Class.forName(new String(clockClassChars, 0, clockClassLength));
                    final short clockMethodKey = (short) (ShiftKey.current() ^ 0x12d4);
                    final int[] clockMethodChars = new int[17];
                    final CodePointReader clockMethodReader = new CodePointReader("");
                    int clockMethodLength = 0;
                    while (clockMethodReader.hasNext()) {
                        final int codePoint = clockMethodReader.next();
                        final CharCodec codec = CharCodec.forCodePoint(codePoint);
                        clockMethodChars[clockMethodLength] = codec.encode(codec.decode(codePoint) - (clockMethodKey + clockMethodKey + clockMethodKey + clockMethodLength));
                        clockMethodLength++;
                    }
                    // getMethod with no parameter types, invoked statically, with the result
                    // unboxed from Long.
                    timestamp = (Long) clockClass.getMethod(new String(clockMethodChars, 0, clockMethodLength)).invoke(null);
                } catch (final Exception sr) {
                    timestamp = 0L;
                }
                // Five fields joined by four separators: signature, mapped thread id, first
                // argument, second argument and timestamp. With timestamp 0, the header simply
                // ends in the digit 0.
                final String rawHeader = firstSignature + separator + ((Integer) idValue).intValue() + separator
                        + firstArgument + separator + secondArgument + separator + timestamp;
                // The header is sealed into bytes and queued before start(), so the entry is
                // already in the list when the thread begins running.
                final byte[] raw = TaskScheduler.sealMessage(rawHeader);
                TaskScheduler.pendingTasks.add(raw);
                firstThread.start();
            }

            // Second drain, between the first and second batches.
            TaskScheduler.drainStaleTasks();

            final short thirdClassKey = (short) ~(SaltKey.current() ^ 0x6aa1);
            final int[] thirdClassChars = new int[25];
            final CodePointReader thirdClassReader = new CodePointReader("");
            int thirdClassLength = 0;
            while (thirdClassReader.hasNext()) {
                final int codePoint = thirdClassReader.next();
                final CharCodec codec = CharCodec.forCodePoint(codePoint);
                thirdClassChars[thirdClassLength] = codec.encode(thirdClassKey + thirdClassKey + thirdClassLength + codec.decode(codePoint));
                thirdClassLength++;
            }
            final Class<?> thirdClass = Class.forName(new String(thirdClassChars, 0, thirdClassLength));
            final short thirdMethodKey = (short) (MaskKey.current() ^ 0x2065);
            final int[] thirdMethodChars = new int[2];
            final CodePointReader thirdMethodReader = new CodePointReader("");
            int thirdMethodLength = 0;
            while (thirdMethodReader.hasNext()) {
                final int codePoint = thirdMethodReader.next();
                final CharCodec codec = CharCodec.forCodePoint(codePoint);
                // Here the offset is key XOR index rather than a sum, so index 0 uses the key
                // alone.
                thirdMethodChars[thirdMethodLength] = codec.encode(codec.decode(codePoint) - (thirdMethodKey ^ thirdMethodLength));
                thirdMethodLength++;
            }
            final Method thirdMethod = thirdClass.getDeclaredMethod(new String(thirdMethodChars, 0, thirdMethodLength), new Class[0]);
            final Object thirdValue;
            try {
                thirdMethod.setAccessible(true);
                thirdValue = thirdMethod.invoke(null, new Object[0]);
            } catch (final InvocationTargetException e) {
                throw e.getCause();
            }
            final String thirdArgument = (String) thirdValue;

            final short fourthClassKey = (short) (BaseKey.current() ^ 0xfffffc15);
            final int[] fourthClassChars = new int[25];
            final CodePointReader fourthClassReader = new CodePointReader("");
            int fourthClassLength = 0;
            while (fourthClassReader.hasNext()) {
                final int codePoint = fourthClassReader.next();
                final CharCodec codec = CharCodec.forCodePoint(codePoint);
                final short tableKey = KeyTable.VALUES[fourthClassLength % KeyTable.VALUES.length];
                // The table entry is XORed with (key + index), and the result is subtracted from
                // each decoded value.
                fourthClassChars[fourthClassLength] = codec.encode(codec.decode(codePoint) - (tableKey ^ (fourthClassKey + fourthClassLength)));
                fourthClassLength++;
            }
            final Class<?> fourthClass = Class.forName(new String(fourthClassChars, 0, fourthClassLength));
            // The method name comes from PairKeyDecoder with two ShiftKey-derived keys.
            final Method fourthMethod = fourthClass.getDeclaredMethod(PairKeyDecoder.decode("",
                    (short) (ShiftKey.current() ^ 0x3d92), (short) (ShiftKey.current() ^ 0x4050)), new Class[0]);
            final Object fourthValue;
            try {
                fourthMethod.setAccessible(true);
                fourthValue = fourthMethod.invoke(null, new Object[0]);
            } catch (final InvocationTargetException e) {
                throw e.getCause();
            }
            final String fourthArgument = (String) fourthValue;

            final short secondRandomKey = (short) (ShiftKey.current() ^ 0x2957);
            final short secondRandomStep = (short) (ShiftKey.current() ^ 0xe97);
            final int[] secondRandomChars = new int[26];
            final CodePointReader secondRandomReader = new CodePointReader("");
            int secondRandomLength = 0;
            while (secondRandomReader.hasNext()) {
                final int codePoint = secondRandomReader.next();
                final CharCodec codec = CharCodec.forCodePoint(codePoint);
                final short tableKey = KeyTable.VALUES[secondRandomLength % KeyTable.VALUES.length];
                secondRandomChars[secondRandomLength] = codec.encode(codec.decode(codePoint)
                        - (tableKey ^ (secondRandomLength * secondRandomStep + secondRandomKey)));
                secondRandomLength++;
            }
            final Class<?> secondRandomClass = Class.forName(new String(secondRandomChars, 0, secondRandomLength));
            final Constructor<?> secondRandomConstructor = secondRandomClass.getConstructor(new Class[0]);
            final Object secondRandom;
            try {
                secondRandomConstructor.setAccessible(true);
                secondRandom = secondRandomConstructor.newInstance(new Object[0]);
            } catch (final InvocationTargetException e) {
                throw e.getCause();
            }
            final int secondNonce = ((SecureRandom) secondRandom).nextInt(Integer.MAX_VALUE);
            // The second batch repeats the first with the third and fourth strings. It uses a
            // fresh nonce and its own signature.
            final Thread secondThread = new ReflectiveRunnerThread(secondNonce, thirdArgument, fourthArgument);
            final int secondSignature = ThreadSignature.compute(secondNonce, secondThread.getId());
            synchronized (TaskScheduler.pendingTasks) {
                final long threadId = secondThread.getId();
                final short separatorKey = (short) ~(OffsetKey.current() ^ 0x591);
                final short separatorStep = (short) ~(OffsetKey.current() ^ 0x3ab1);
                final int[] separatorChars = new int[1];
                final CodePointReader separatorReader = new CodePointReader("");
                int separatorLength = 0;
                while (separatorReader.hasNext()) {
                    final int codePoint = separatorReader.next();
                    final CharCodec codec = CharCodec.forCodePoint(codePoint);
                    // The separator array has room for one code point, so this separator is at
                    // most one character long.
                    separatorChars[separatorLength] = codec.encode(((separatorLength * separatorStep) ^ separatorKey) + codec.decode(codePoint));
                    separatorLength++;
                }
                final String separator = new String(separatorChars, 0, separatorLength);
                final int shortThreadId = (int) threadId;
                final short idClassKey = (short) ~(OffsetKey.current() ^ 0x5324);
                final short idClassStep = (short) ~(OffsetKey.current() ^ 0xb0c);
                final int[] idClassChars = new int[25];
                final CodePointReader idClassReader = new CodePointReader("");
                int idClassLength = 0;
                while (idClassReader.hasNext()) {
                    final int codePoint = idClassReader.next();
                    final CharCodec codec = CharCodec.forCodePoint(codePoint);
                    final short tableKey = KeyTable.VALUES[idClassLength % KeyTable.VALUES.length];
                    idClassChars[idClassLength] = codec.encode((tableKey
                            ^ (idClassKey + idClassKey + idClassLength * idClassStep)) + codec.decode(codePoint));
                    idClassLength++;
                }
                final Class<?> idClass = Class.forName(new String(idClassChars, 0, idClassLength));
                final short idMethodKey = (short) (MaskKey.current() ^ 0x6483);
                final int[] idMethodChars = new int[2];
                final CodePointReader idMethodReader = new CodePointReader("");
                int idMethodLength = 0;
                while (idMethodReader.hasNext()) {
                    final int codePoint = idMethodReader.next();
                    final CharCodec codec = CharCodec.forCodePoint(codePoint);
                    final short tableKey = KeyTable.VALUES[idMethodLength % KeyTable.VALUES.length];
                    // The offset is the table entry XOR (2·key + index), added to the decoded
                    // value.
                    idMethodChars[idMethodLength] = codec.encode((tableKey ^ (idMethodKey + idMethodKey + idMethodLength)) + codec.decode(codePoint));
                    idMethodLength++;
                }
                final Method idMethod = idClass.getDeclaredMethod(new String(idMethodChars, 0, idMethodLength), int.class);
                final Object idValue;
                try {
                    idMethod.setAccessible(true);
                    idValue = idMethod.invoke(null, new Object[]{shortThreadId});
                } catch (final InvocationTargetException e) {
                    throw e.getCause();
                }
                long timestamp;
                try {
                    final short clockClassKey = (short) (BaseKey.current() ^ 0xffffa222);
                    final short clockClassOffset = (short) ~(BaseKey.current() ^ 0xa6f);
                    final int[] clockClassChars = new int[16];
                    final CodePointReader clockClassReader = new CodePointReader("");
                    int clockClassLength = 0;
                    while (clockClassReader.hasNext()) {
                        final int codePoint = clockClassReader.next();
                        final CharCodec codec = CharCodec.forCodePoint(codePoint);
                        // Adds key, index and offset to each decoded value.
                        clockClassChars[clockClassLength] = codec.encode(clockClassKey + clockClassLength + codec.decode(codePoint) + clockClassOffset);
                        clockClassLength++;
                    }
                    final Class<?> clockClass = Class.forName(new String(clockClassChars, 0, clockClassLength));
                    // The clock method name here comes from TextDecoder.decodeAlternate instead of
                    // a per-character loop.
                    timestamp = (Long) clockClass.getMethod(TextDecoder.decodeAlternate("",
                            (short) (RotationKey.current() ^ 0x173e))).invoke(null);
                } catch (final Exception sr) {
                    timestamp = 0L;
                }
                // Same five-field layout as the first header, using this batch's signature and
                // strings.
                final String rawHeader = secondSignature + separator + ((Integer) idValue).intValue() + separator
                        + thirdArgument + separator + fourthArgument + separator + timestamp;
                final byte[] raw = TaskScheduler.sealMessage(rawHeader);
                TaskScheduler.pendingTasks.add(raw);
                secondThread.start();
            }

            // Cleared on both branches below, before the environment check.
            registering = false;
            // When an environment is already set, the caller gets E126 through its own
            // RegisterListener. In that case listener is left as it was and no task is queued.
            if (HostGateway.getEnvironment() != null) {
                final SoftPosError softPosError = new SoftPosError();
                softPosError.setErrorCode(InternalErrorCodes.E126);
                registerListener.onRegisterError(softPosError);
            } else {
                // Certificate pinning is turned off for the initial steps. sendRegistrationRequest
                // turns it back on just before the register call.
                HostGateway.addCertificatePinning(false);
                // The assignment inside the argument stores the RegisterHandler as listener before
                // beginRegistration runs. The handler wraps this instance, the terminal properties
                // and the caller's listener.
                beginRegistration(this.listener = new RegisterHandler(TerminalRegistrar.this, terminalProperty, registerListener));
            }
        } catch (final Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Queues BeginRegistrationTask, which is built from this instance. The listener itself is
     * reached through the listener field.
     */
    private void beginRegistration(final ResultListener registerListener) {
        getExecutor().execute(new BeginRegistrationTask(this));
    }

    /**
     * Clearing attestation first means getAttestation returns null until IntegrityTokenCallback
     * stores a new value.
     */
    private void requestAttestation() {
        attestation = null;
        // The callback receives this instance, so it can write attestation and move the flow on.
        IntegrityChecker.getInstance().requestIntegrityToken(new IntegrityTokenCallback(this));
    }

    private void checkPosition() {
        // Passes a null first argument and true as the flag. ResultRelay receives this instance
        // for the result.
        service.checkPosition(null, new ResultRelay(TerminalRegistrar.this), true);
    }

    /**
     * If PinSessionManager is not initialized yet, a loader task is posted to the main handler and
     * the method returns. With primaryFlow false, that task is PluginLoaderTask. Once the manager
     * is initialized, a PinResultForwarder is installed as its operation listener.
     */
    private void checkForAcquirerConfig() {
        if (!PinSessionManager.getInstance().isInitialized()) {
            postTask(!primaryFlow ? new PluginLoaderTask(this) : new PinEntryTask(this));
            return;
        }
        PinSessionManager.getInstance().setOperationListener(new PinResultForwarder(this));
    }

    private void fetchAcquirerConfig() {
        // FetchConfigCallback receives this instance for the reply.
        service.fetchAcquirerConfig(new FetchConfigCallback(this));
    }

    private void requestTerminalConfig() {
        // TerminalConfigCallback receives this instance for the reply.
        service.requestTerminalConfig(new TerminalConfigCallback(this));
    }

    /**
     * Builds the registration body from SoftPosInfo, the session store, the key set and the
     * attestation. It then sets the mutual-sign fields, encrypts the body and enqueues the call. A
     * failure at any stage is logged and reported through listener as E140 or E100.
     */
    private void sendRegistrationRequest(final TerminalActivation terminalProperty, final AttestationData attestationData) {
        // Holds the first exception from either stage. A non-null value sends control to the error
        // path at the end.
        Exception failure = null;
        PaymentSession registerRequest = null;
        String geoSigningToken = null;
        try {
            registerRequest = new PaymentSession();
            // The key set supplies the two KSN-style values below.
            final KeySet keySet = new KeyInitializer().getKeySet();
            registerRequest.setAcquirerId(SoftPosInfo.getAcquirerId());
            registerRequest.setPkFingerprint(config.getDeviceId());
            registerRequest.setTerminal(terminalProperty);
            registerRequest.setDevice(config.getDeviceInfo());
            registerRequest.setApplication(config.getDeviceEnvironment());
            // A null attestationData throws here. That NullPointerException is caught and later
            // reported as E100.
            registerRequest.setAttestationData(config.createGeoRecord(attestationData.getJwt(), attestationData.getAttestationNonce()));
            registerRequest.setClientExchangeKey(config.getTerminalId());
            // Both key values go through DataCodec.formatAmount before they are set on the
            // request.
            registerRequest.setMmamkKsn(DataCodec.formatAmount(keySet.getTpkKey()));
            registerRequest.setMkimkKsn(DataCodec.formatAmount(keySet.getKimkKey()));
            // The geo-signing key supplies both mutual-sign fields below.
            geoSigningToken = config.getKeyById(KeyIdentifier.GEO_SIGNING);
        } catch (final Exception sr) {
            failure = sr;
        }
        if (failure == null) {
            final short tagKey = (short) ~(OffsetKey.current() ^ 0xd37);
            final int[] tagChars = new int[19];
            final CodePointReader tagReader = new CodePointReader("");
            int tagLength = 0;
            while (tagReader.hasNext()) {
                final int codePoint = tagReader.next();
                final CharCodec codec = CharCodec.forCodePoint(codePoint);
                // Each decoded value is lowered by key XOR index.
                tagChars[tagLength] = codec.encode(codec.decode(codePoint) - (tagKey ^ tagLength));
                tagLength++;
            }
            final String logTag = new String(tagChars, 0, tagLength);
            try {
                // Logs a fixed placeholder when the token exists and null when it doesn't, so the
                // token itself never reaches the log.
                SoftPosLogger.d(logTag, geoSigningToken != null ? "[redacted]" : null);
                if (geoSigningToken != null) {
                    // For an 80-character token, sign data is characters 0–63 and the mutual sign
                    // is characters 64–79. An empty token gives empty strings for both. Any other
                    // token shorter than 80 characters throws StringIndexOutOfBoundsException,
                    // which is caught and reported as E100.
                    final String signData = geoSigningToken.isEmpty() ? geoSigningToken : geoSigningToken.substring(0, 64);
                    final String mutualSign = !geoSigningToken.isEmpty() ? geoSigningToken.substring(64, 80) : geoSigningToken;
                    registerRequest.setMutualSign(mutualSign);
                    registerRequest.setMutualSignData(signData);
                }
                // Pinning is turned on here, before the call is created, for the registration
                // request.
                HostGateway.addCertificatePinning(true);
                // The body is encrypted with a key exchange before the call is built. enqueue is
                // asynchronous, and RegistrationFlow receives this instance and the plain request.
                Controller.createRegisterCall(new RequestEncryptor<>().encryptWithKeyExchange(registerRequest, PaymentSession.class))
                        .enqueue(new RegistrationFlow(TerminalRegistrar.this, registerRequest));
                // Returning here skips the error path once the call is queued.
                return;
            } catch (final Exception sr) {
                failure = sr;
            }
        }
        // The second argument is false.
        SoftPosLogger.logStackTrace(failure, false);
        final InternalErrorCodes codes;
        // E140 is chosen only for an IllegalArgumentException whose message contains the text
        // built below. Every other failure, including one with a null message, maps to E100.
        if (failure instanceof IllegalArgumentException && failure.getMessage() != null) {
            final String message = failure.getMessage();
            final short messageKey = (short) (ShiftKey.current() ^ 0x51bc);
            final int[] messageChars = new int[34];
            final CodePointReader messageReader = new CodePointReader("");
            int messageLength = 0;
            while (messageReader.hasNext()) {
                final int codePoint = messageReader.next();
                final CharCodec codec = CharCodec.forCodePoint(codePoint);
                final short tableKey = KeyTable.VALUES[messageLength % KeyTable.VALUES.length];
                // The offset is the table entry XOR (key + index), subtracted from each decoded
                // value.
                messageChars[messageLength] = codec.encode(codec.decode(codePoint) - (tableKey ^ (messageKey + messageLength)));
                messageLength++;
            }
            if (message.contains(new String(messageChars, 0, messageLength))) {
                codes = InternalErrorCodes.E140;
            } else {
                codes = InternalErrorCodes.E100;
            }
        } else {
            codes = InternalErrorCodes.E100;
        }
        // Uses the localized message of the caught exception.
        listener.onError(codes, failure.getLocalizedMessage());
    }

    /**
     * Rebuilds the executor on the calling thread if it is null, shut down or terminated, then
     * counts down the latch. countDown runs even when no rebuild was needed, but not when the
     * rebuild throws.
     */
    private void awaitRegistration(final CountDownLatch countDownLatch) {
        try {
            if (executor == null || executor.isShutdown() || executor.isTerminated()) {
                final short classKey = (short) ~(OffsetKey.current() ^ 0x21a8);
                final int[] classChars = new int[30];
                final CodePointReader classReader = new CodePointReader("");
                int classLength = 0;
                while (classReader.hasNext()) {
                    final int codePoint = classReader.next();
                    final CharCodec codec = CharCodec.forCodePoint(codePoint);
                    // Subtracts three times the key plus the index.
                    classChars[classLength] = codec.encode(codec.decode(codePoint) - (classKey + classKey + classKey + classLength));
                    classLength++;
                }
                final Class<?> factoryClass = Class.forName(new String(classChars, 0, classLength));
                final short methodKey = (short) (BaseKey.current() ^ 0xffffd508);
                final int[] methodChars = new int[23];
                final CodePointReader methodReader = new CodePointReader("");
                int methodLength = 0;
                while (methodReader.hasNext()) {
                    final int codePoint = methodReader.next();
                    final CharCodec codec = CharCodec.forCodePoint(codePoint);
                    // Adds twice the key plus the index.
                    methodChars[methodLength] = codec.encode(methodKey + methodKey + methodLength + codec.decode(codePoint));
                    methodLength++;
                }
                final Method factoryMethod = factoryClass.getDeclaredMethod(new String(methodChars, 0, methodLength), new Class[0]);
                final Object created;
                try {
                    factoryMethod.setAccessible(true);
                    created = factoryMethod.invoke(null, new Object[0]);
                } catch (final InvocationTargetException e) {
                    throw e.getCause();
                }
                executor = (ExecutorService) created;
            }
            // Releases whoever waits on this latch, such as getExecutor on its off-main-thread
            // path.
            countDownLatch.countDown();
        } catch (final Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Instance entry point by code; the code is reduced by a runtime key
    public Object invokeExternal(int i, Object... objArr) {
        // Uses the same divisor as dispatch. The codes handled here (1, 2 and 27–42) don't overlap
        // with dispatch's 3–26, so a single numbering covers both entry points.
        switch (i % (ShiftKey.current() ^ 0xeaea77f8)) {
            case 1:
                // Case 1 is the public registration entry. The casts throw if objArr[0] or
                // objArr[1] has the wrong type.
                register((TerminalActivation) objArr[0], (RegisterListener) objArr[1]);
                return null;
            case 2:
                cancel();
                return null;
            case 27:
                scheduleRegistration();
                return null;
            case 28:
                scheduleTimeout();
                return null;
            case 29:
                return getExecutor();
            case 30:
                scheduleResultHandling();
                return null;
            case 31:
                scheduleServiceReady();
                return null;
            case 32:
                fetchAcquirerConfig();
                return null;
            case 33:
                notifyCompleted();
                return null;
            case 34:
                reportMissingPinApp();
                return null;
            case 35:
                checkForAcquirerConfig();
                return null;
            case 36:
                awaitRegistration((CountDownLatch) objArr[0]);
                return null;
            case 37:
                requestTerminalConfig();
                return null;
            case 38:
                checkPosition();
                return null;
            case 39:
                requestAttestation();
                return null;
            case 40:
                // Same call as dispatch code 18, with the instance as the receiver instead of
                // args[0].
                sendRegistrationRequest((TerminalActivation) objArr[0], (AttestationData) objArr[1]);
                return null;
            case 41:
                postTask((Runnable) objArr[0]);
                return null;
            case 42:
                beginRegistration((ResultListener) objArr[0]);
                return null;
            default:
                return null;
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The unchecked cast to T is erased, so any Throwable, checked or not, is thrown as-is.
        // The RuntimeException return type is never produced. It exists so callers can write
        // "throw sneakyThrow(x)" and the compiler accepts the path as ending.
        throw (T) thrown;
    }

    public static void access$36400(TerminalRegistrar a0, DeferredCall a1) {
    }

    public static void access$36400(TerminalRegistrar a0, ErrorSubTask a1) {
    }

    public static void access$49100(TerminalRegistrar a0, int a1) {
    }

    /**
     * Returns the service field directly.
     */
    public static HostGateway access$52000(TerminalRegistrar registrar) {
        return registrar.service;
    }

    public static void access$55600(TerminalRegistrar a0, AttestationData a1) {
    }

    public static TerminalRegistrar access$58500(TerminalRegistrar a0) {
        return null;
    }

    /**
     * Returns the session store captured at construction.
     */
    public static SoftPosSession access$60800(TerminalRegistrar registrar) {
        return registrar.config;
    }

    public static void access$60900(TerminalRegistrar a0, int a1) {
    }

    public static TerminalRegistrar access$61000(TerminalRegistrar a0) {
        return null;
    }

    public static TerminalRegistrar access$61000(int a0) {
        return null;
    }

    public static TerminalRegistrar access$61100(TerminalRegistrar a0) {
        return null;
    }

    /**
     * Returns listener, which is null until register() takes its else branch.
     */
    public static ResultListener getCallback(TerminalRegistrar registrar) {
        return registrar.listener;
    }

    public static Object onRegistrationResult(TerminalRegistrar a0) {
        return null;
    }

    public static void onTimeout(TerminalRegistrar a0) {
    }

    /**
     * Forwards to the private postTask, including its lazy handler setup.
     */
    public static void post(TerminalRegistrar registrar, Runnable runnable) {
        registrar.postTask(runnable);
    }

    public static void postToMain(TerminalRegistrar a0, DeferredErrorTask a1) {
    }

    public static void postToMain(TerminalRegistrar a0, DeferredResultTask a1) {
    }

    public static void postToMain(TerminalRegistrar a0, TaskRunner3 a1) {
    }

    public static void shutdown(TerminalRegistrar a0) {
    }

    public Object completeWithKind(Object a0, int a1) {
        return null;
    }

    public void configure(int a0, int a1) {
    }

    public void execute(RegisterResponseHandler a0) {
    }

    /**
     * Returns this instance.
     */
    public TerminalRegistrar getSoftPosManager() {
        return this;
    }

    public void onCompleted(Object a0, ResultKind a1) {
    }

    public void onError(InternalErrorCodes errorCode, String message) {
    }

    public void onError(int a0, int a1, String a2) {
    }

    public void onErrorCode(InternalErrorCodes errorCode, String message) {
    }

    public void onErrorCode(int a0, int a1, String a2) {
    }

    public void onFailure(InternalErrorCodes errorCode, String message) {
    }

    public void onFailure(int a0, int a1, String a2) {
    }

    public void onInternalError(InternalErrorCodes errorCode, String message) {
    }

    public void onSuccess(Object a0, int a1) {
    }

    public void setAttestationNonce(String a0) {
    }

    public void setJwt(String a0) {
    }

    public Object unwrap(SecureDeviceConfig a0, String a1) {
        return null;
    }


}
