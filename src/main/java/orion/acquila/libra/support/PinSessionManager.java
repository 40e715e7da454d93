/*
 * Wraps SoftPosPinManager for the app. The constructor reads display, orientation, sandbox and PIN
 * app version settings from the app context and SoftPosInfo, and stores them in fields that are
 * later passed to SoftPosPinManager.init. Most methods pass a numeric id and their arguments to
 * dispatchInstance or dispatchStatic, which switch on the id's remainder against a divisor
 * computed at run time. Instance cases set up the SDK once, register listeners, hand transaction,
 * key and listener work to a cached thread pool, and stop the PIN app. Static cases expose private
 * state and build or rebuild the shared instance kept in PinSessionManagerAuth.sharedPinPad.
 */
package orion.acquila.libra.support;

import java.util.Currency;
import retrofit2.Callback;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;

import com.pelriren.softpos.constants.CurrencyCode;
import com.pelriren.softpos.log.FileLogger;
import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.InternalErrorCodes;
import com.pelriren.softpos.utils.SoftPosInfo;
import com.softpos.pin.sdk.OrientationType;
import com.softpos.pin.sdk.SoftPosPinManager;
import com.squareup.moshi.Moshi;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton wrapper around the SoftPOS PIN SDK's SoftPosPinManager.
 */
public class PinSessionManager {
    /**
     * Starts as the zero-length array from newEmptyKey. The static case that reads it returns the
     * field's own array object, so a holder of that reference sees any later reassignment only if
     * it asks again.
     */
    private byte[] sessionKey = newEmptyKey();
    /**
     * Starts as the zero-length array from newEmptyIv. It is exposed through dispatchStatic in the
     * same way as sessionKey, by returning the field itself.
     */
    private byte[] sessionData = newEmptyIv();
    /**
     * Stays null until the SDK-initialization case creates a new SoftPosPinManager. The readiness
     * case calls initPinManager first. The stop and kill case dereferences this field directly, so
     * that case expects initialization to have run already.
     */
    private SoftPosPinManager pinManager;
    /**
     * A cached thread pool created once in the constructor. Transaction, PIN request, key and
     * listener-setup tasks are submitted here. Some cases block on a first task with get() before
     * queueing a second task that is not awaited.
     */
    private final ExecutorService executor;

    /**
     * Set when an operation listener is registered: the ResultListener2 is wrapped in a
     * ListenerAdapter. The error paths of the task cases and deliverError, reportError and
     * deliverResult call it with no null check, so registration must happen before those paths
     * run.
     */
    private ErrorCallback pinListener;
    /**
     * Assigned true only after SoftPosPinManager.init returns, and nothing shown resets it. The
     * init body therefore runs at most once per instance. A fresh instance, as built after the
     * shared one is cleared, starts again at false.
     */
    private boolean pinInitialized = false;
    /**
     * Copied from AppContextHolder.isSandbox() during construction and passed to
     * SoftPosPinManager.init. The instance-building static case compares it with the current value
     * and calls reinitialize when they differ.
     */
    private boolean sandboxMode;
    private OrientationType orientation = OrientationType.Portrait;  // Default to portrait
    /**
     * Stays at the default display unless one of the enumerated displays has the id reported by
     * SoftPosInfo.getDisplayID().
     */
    private int displayId = Display.DEFAULT_DISPLAY;
    /**
     * Holds the last value drawn by the random case, which is in the range 1 to 100. It is 0 until
     * that case runs, and a static case reads it back.
     */
    private int randomNumber = 0;
    /**
     * Stays empty unless the constructor or the package-lookup case fills it. The case that
     * returns it therefore yields "" when neither found a version.
     */
    private String pinAppVersion = "";

    /**
     * Creates a new PIN session manager.
     * Automatically detects orientation and sets up display preferences.
     */
    public PinSessionManager() {
        // The whole body runs inside one try, so checked reflection exceptions and the unwrapped
        // causes rethrown below reach rethrow and leave the constructor as they are. Construction
        // then fails.
        try {
            // The same decode pattern appears throughout the file. A short seed is derived from a
            // runtime seed source, and each character the cursor yields is shifted by the
            // CharCodec by an amount that depends on the seed and its position i. The result is
            // stored as a code point in a fixed-size array. For example, this block subtracts seed
            // + i, so a seed of 3 at position 2 takes away 5.
            Context context = AppContextHolder.appContext;
            short serviceSeed = (short) ~(SeedSource.seed() ^ 0x49cd);
            // The array length caps the decoded length. A cursor yielding more characters than
            // that would overflow the array and throw ArrayIndexOutOfBoundsException.
            int[] serviceCodes = new int[7];
            CharCursor serviceCursor = new CharCursor("");
            int serviceLength = 0;
            while (serviceCursor.hasNext()) {
                int ch = serviceCursor.next();
                CharCodec codec = CharCodec.forChar(ch);
                serviceCodes[serviceLength] = codec.fromCode(codec.toCode(ch) - (serviceSeed + serviceLength));
                serviceLength++;
            }
            // Becomes the single argument of the reflected service lookup below, through the
            // arguments array.
            String serviceName = new String(serviceCodes, 0, serviceLength);

            // In this block the shift is twice the seed plus the position, so a seed of 3 at
            // position 2 gives 8.
            short contextClassSeed = (short) ~(SeedProvider.seed() ^ 0xffff8dc0);
            int[] contextClassCodes = new int[23];
            CharCursor contextClassCursor = new CharCursor("");
            int contextClassLength = 0;
            while (contextClassCursor.hasNext()) {
                int ch = contextClassCursor.next();
                CharCodec codec = CharCodec.forChar(ch);
                contextClassCodes[contextClassLength] = codec.fromCode(
                        codec.toCode(ch) - (contextClassSeed + contextClassSeed + contextClassLength));
                contextClassLength++;
            }
            // Loads the class named by the decoded text. A ClassNotFoundException leaves through
            // the outer catch and rethrow.
            Class<?> contextClass = Class.forName(new String(contextClassCodes, 0, contextClassLength));

            short parameterSeed = (short) ~(SeedSupplier.seed() ^ 0x4580);
            int[] parameterCodes = new int[16];
            CharCursor parameterCursor = new CharCursor("");
            int parameterLength = 0;
            while (parameterCursor.hasNext()) {
                int ch = parameterCursor.next();
                CharCodec codec = CharCodec.forChar(ch);
                // The shift here is seed XOR position, added rather than subtracted. For a seed of
                // 6 at position 3 the shift is 5.
                parameterCodes[parameterLength] = codec.fromCode((parameterSeed ^ parameterLength) + codec.toCode(ch));
                parameterLength++;
            }
            // Because there is one parameter type, the method looked up below must take exactly
            // one argument of the decoded type.
            Class<?>[] parameterTypes = {Class.forName(new String(parameterCodes, 0, parameterLength))};
            Object[] arguments = {serviceName};

            // Both values come from the same seed source with different masks. methodOffset is
            // subtracted on top of the per-position shift.
            short methodSeed = (short) (SeedFactory.seed() ^ 0x4df5);
            short methodOffset = (short) (SeedFactory.seed() ^ 0x4607);
            int[] methodCodes = new int[16];
            CharCursor methodCursor = new CharCursor("");
            int methodLength = 0;
            while (methodCursor.hasNext()) {
                int ch = methodCursor.next();
                CharCodec codec = CharCodec.forChar(ch);
                methodCodes[methodLength] = codec.fromCode(codec.toCode(ch) - (methodSeed + methodLength) - methodOffset);
                methodLength++;
            }
            // getMethod finds only public methods, including inherited ones, that match the name
            // and the single parameter type. Otherwise it throws NoSuchMethodException.
            Method getServiceMethod = contextClass.getMethod(new String(methodCodes, 0, methodLength), parameterTypes);
            Object service;
            try {
                getServiceMethod.setAccessible(true);
                service = getServiceMethod.invoke(context, arguments);
            } catch (InvocationTargetException e) {
                // Unwraps the reflection wrapper so callers see the exception thrown by the
                // invoked method itself, not an InvocationTargetException.
                throw e.getCause();
            }
            // The invoked method's result must be a DisplayManager. Any other type raises
            // ClassCastException here.
            DisplayManager displayManager = (DisplayManager) service;
            Display[] displays = displayManager.getDisplays();
            // A final field must be assigned on every path that completes the constructor.
            // Assigning it here, after the reflective lookup, means any earlier failure aborts
            // construction instead.
            executor = Executors.newCachedThreadPool();

            // Each display's id is printed to standard output after a decoded label. Only a
            // display whose id equals SoftPosInfo.getDisplayID() is selected, and it is announced
            // with a second label.
            for (Display display : displays) {
                short displaySeed = (short) ~(SeedFactory.seed() ^ 0xffffdbb9);
                short displayOffset = (short) (SeedFactory.seed() ^ 0x7b46);
                int[] displayCodes = new int[13];
                CharCursor displayCursor = new CharCursor("");
                int displayLength = 0;
                while (displayCursor.hasNext()) {
                    int ch = displayCursor.next();
                    CharCodec codec = CharCodec.forChar(ch);
                    displayCodes[displayLength] = codec.fromCode(
                            codec.toCode(ch) - (displaySeed + displayLength) + displayOffset);
                    displayLength++;
                }
                System.out.println(new String(displayCodes, 0, displayLength) + display.getDisplayId());
                // When no display matches, displayId keeps Display.DEFAULT_DISPLAY. When several
                // match, the last one in the array wins, although they all carry the same id.
                if (display.getDisplayId() == SoftPosInfo.getDisplayID()) {
                    displayId = display.getDisplayId();
                    short selectedSeed = (short) (SeedHolder.seed() ^ 0xb5a);
                    int[] selectedCodes = new int[21];
                    CharCursor selectedCursor = new CharCursor("");
                    int selectedLength = 0;
                    while (selectedCursor.hasNext()) {
                        int ch = selectedCursor.next();
                        CharCodec codec = CharCodec.forChar(ch);
                        selectedCodes[selectedLength] = codec.fromCode(
                                selectedSeed + selectedSeed + selectedSeed + selectedLength + codec.toCode(ch));
                        selectedLength++;
                    }
                    System.out.println(new String(selectedCodes, 0, selectedLength) + display.getDisplayId());
                }
            }

            // The SDK's file path is changed only when the configured path is non-null and
            // non-empty. Otherwise whatever the SDK already has stays in place.
            if (SoftPosInfo.getFileLogPath() != null && !SoftPosInfo.getFileLogPath().equals("")) {
                SoftPosPinManager.setFilePath(SoftPosInfo.getFileLogPath());
            }
            if (SoftPosInfo.isFileLoggingEnabled() && !SoftPosInfo.getFileNameId().equals("")) {
                // The id is the configured file name id, then a decoded separator, then
                // FileLogger.getDateTime(). Instances built at different date-time values
                // therefore get different names.
                String uniqueId = SoftPosInfo.getFileNameId()
                        + StringDecoder.decode("", (short) (SeedFactory.seed() ^ 0x1902)) + FileLogger.getDateTime();
                SoftPosPinManager.setFileNameId(uniqueId);
            }

            // Determine actual device orientation based on resources configuration
            Context resourcesContext = AppContextHolder.appContext;
            short resourcesClassSeed = (short) ~(SeedSource.seed() ^ 0x4a4);
            int[] resourcesClassCodes = new int[23];
            CharCursor resourcesClassCursor = new CharCursor("");
            int resourcesClassLength = 0;
            while (resourcesClassCursor.hasNext()) {
                int ch = resourcesClassCursor.next();
                CharCodec codec = CharCodec.forChar(ch);
                resourcesClassCodes[resourcesClassLength] = codec.fromCode(
                        codec.toCode(ch) + resourcesClassSeed + resourcesClassSeed + resourcesClassLength);
                resourcesClassLength++;
            }
            // Loads the class on which the resources accessor is looked up. This is the same
            // reflective path as the display lookup, but with no parameters.
            Class<?> resourcesClass = Class.forName(new String(resourcesClassCodes, 0, resourcesClassLength));

            short resourcesMethodSeed = (short) ~(SeedHolder.seed() ^ 0xffffc6cd);
            int[] resourcesMethodCodes = new int[12];
            CharCursor resourcesMethodCursor = new CharCursor("");
            int resourcesMethodLength = 0;
            while (resourcesMethodCursor.hasNext()) {
                int ch = resourcesMethodCursor.next();
                CharCodec codec = CharCodec.forChar(ch);
                resourcesMethodCodes[resourcesMethodLength] = codec.fromCode(
                        codec.toCode(ch) - (resourcesMethodSeed ^ resourcesMethodLength));
                resourcesMethodLength++;
            }
            Method getResourcesMethod = resourcesClass.getMethod(
                    new String(resourcesMethodCodes, 0, resourcesMethodLength), new Class<?>[0]);
            Object resourcesObject;
            try {
                getResourcesMethod.setAccessible(true);
                // The accessor takes no arguments and runs on the app context. Its result must
                // cast to Resources.
                resourcesObject = getResourcesMethod.invoke(resourcesContext, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            Resources resources = (Resources) resourcesObject;
            Configuration config = resources.getConfiguration();
            // PORTRAIT maps to Portrait and LANDSCAPE to Landscape. Every other value, including
            // Configuration.ORIENTATION_UNDEFINED (0), maps to LandscapeSplit.
            orientation = switch (config.orientation) {
                case Configuration.ORIENTATION_PORTRAIT -> OrientationType.Portrait;
                case Configuration.ORIENTATION_LANDSCAPE -> OrientationType.Landscape;
                default -> OrientationType.LandscapeSplit;
            };
            // A configured PIN orientation overrides whatever the configuration reported.
            if (SoftPosInfo.getPinOrientation() != null)
                orientation = SoftPosInfo.getPinOrientation();

            short orientationSeed = (short) ~(SeedProvider.seed() ^ 0xffffe16a);
            int[] orientationCodes = new int[20];
            CharCursor orientationCursor = new CharCursor("");
            int orientationLength = 0;
            while (orientationCursor.hasNext()) {
                int ch = orientationCursor.next();
                CharCodec codec = CharCodec.forChar(ch);
                orientationCodes[orientationLength] = codec.fromCode(codec.toCode(ch)
                        - (KeyTable.values[orientationLength % KeyTable.values.length] ^ (orientationSeed + orientationLength)));
                orientationLength++;
            }
            // Prints the chosen orientation after a decoded label, to standard output rather than
            // SoftPosLogger.
            System.out.println(new String(orientationCodes, 0, orientationLength) + orientation);

            // Stored so that the static instance-building case can later detect a sandbox change
            // and reinitialize.
            sandboxMode = AppContextHolder.isSandbox();

            String pinAppPackageName = SoftPosInfo.getPinAppPackageName();
            short packageSeed = (short) ~(SeedProvider.seed() ^ 0xffff851e);
            short packageStep = (short) (SeedProvider.seed() ^ 0x2c3);
            int[] packageCodes = new int[11];
            CharCursor packageCursor = new CharCursor("");
            int packageLength = 0;
            while (packageCursor.hasNext()) {
                int ch = packageCursor.next();
                CharCodec codec = CharCodec.forChar(ch);
                packageCodes[packageLength] = codec.fromCode(
                        codec.toCode(ch) - ((packageLength * packageStep) ^ packageSeed));
                packageLength++;
            }
            // The configured version is copied only when the configured package name equals this
            // decoded name and the version is non-empty. Otherwise pinAppVersion stays "" until
            // the package-lookup case runs.
            if (pinAppPackageName.equals(new String(packageCodes, 0, packageLength))) {
                if (SoftPosInfo.getPinAppVersion() != null && !SoftPosInfo.getPinAppVersion().isEmpty())
                    pinAppVersion = SoftPosInfo.getPinAppVersion();
            }
        } catch (Throwable throwable) {
            // rethrow throws the caught throwable itself. The throw keyword here only marks the
            // rest of the block as unreachable.
            throw rethrow(throwable);
        }
    }

    /**
     * Gets the singleton instance of PIN manager.
     * Creates a new instance if one doesn't exist.
     * Also handles orientation changes automatically.
     *
     * @return The active PIN session manager
     */
    public static synchronized PinSessionManager getInstance() {
        // Like the wrappers below, this passes a fixed id to a dispatcher. Which case runs depends
        // on the remainder of the id against the runtime divisor, and an id with no matching case
        // returns null.
        return (PinSessionManager) dispatchStatic(4951);
    }

    private void initPinListener() {
        dispatchInstance(44345);
    }

    private void initPinManager() {
        dispatchInstance(54188);
    }

    private void handleKeyResponse(final PinKeyResponse pinKeyResponse) {
        dispatchInstance(54189, pinKeyResponse);
    }

    public void setPinListener(final ErrorCallback internalPinListener) {
        dispatchInstance(16004, internalPinListener);
    }

    public void initPin(final ErrorCallback internalPinListener, boolean isWarmUp) {
        dispatchInstance(57859, internalPinListener, isWarmUp);
    }

    private void setExchangeKey(String clientExchangeKey) {
        dispatchInstance(51732, clientExchangeKey);
    }

    private int getRetryCount() {
        // The (Integer) cast and auto-unboxing throw NullPointerException if the selected case
        // returns null, for example when it falls to the default branch.
        return (Integer) dispatchInstance(11107);
    }

    /**
     * Each call creates a new zero-length array, so instances never share their initial sessionKey
     * array.
     */
    public static byte[] newEmptyKey() {
        return new byte[]{};
    }

    /**
     * A new zero-length array per call, used as the initial sessionData.
     */
    public static byte[] newEmptyIv() {
        return new byte[]{};
    }

    private byte[] getKeyBytes() {
        return (byte[]) dispatchInstance(22184);
    }

    /**
     * These static forwarders let other classes reach private state. Each one passes the manager
     * as args[0], and the static instance cases cast it back to PinSessionManager.
     */
    static byte[] access$36400(PinSessionManager manager) {
        return (byte[]) dispatchStatic(13564, manager);
    }

    static int access$47600(PinSessionManager manager) {
        return (Integer) dispatchStatic(30797, manager);
    }

    static void access$49100(PinSessionManager manager, PinKeyResponse pinKeyResponse) {
        dispatchStatic(109578, manager, pinKeyResponse);
    }

    static void access$49800(PinSessionManager manager, String clientExchangeKey) {
        dispatchStatic(105884, manager, clientExchangeKey);
    }

    static int access$52000(PinSessionManager manager) {
        return (Integer) dispatchStatic(97263, manager);
    }

    static ErrorCallback access$53400(PinSessionManager manager) {
        return (ErrorCallback) dispatchStatic(33257, manager);
    }

    static byte[] access$54400(PinSessionManager manager) {
        return (byte[]) dispatchStatic(27103, manager);
    }

    /**
     * Unlike the other forwarders, this one passes a Context, which the matching static case hands
     * to ContextInfo.read.
     */
    static int access$55600(Context context) {
        return (Integer) dispatchStatic(71413, context);
    }

    static byte[] access$57700(PinSessionManager manager) {
        return (byte[]) dispatchStatic(4937, manager);
    }

    static ExecutorService access$58500(PinSessionManager manager) {
        return (ExecutorService) dispatchStatic(9860, manager);
    }

    static SoftPosPinManager access$60000(PinSessionManager manager) {
        return (SoftPosPinManager) dispatchStatic(120655, manager);
    }

    static void access$60800(PinSessionManager manager) {
        dispatchStatic(1242, manager);
    }

    /**
     * Takes no manager. Only a static case that ignores args can serve this id.
     */
    static int access$60900() {
        return (Integer) dispatchStatic(75107);
    }

    /**
     * Performs the instance operations. The id's remainder selects a case, each case casts its
     * positional args to the types it expects, and cases that break fall through to return null.
     * Checked exceptions are passed through rethrow. For example, with a divisor of 1000, id 57859
     * would leave 859, which has no case and returns null.
     */
    private Object dispatchInstance(int id, Object... args) {
        try {
            // Calls are routed by the id modulo a runtime key
            int methodUniqueCode = id % (SeedRegistry.seed() ^ 0xeaea77f8);
            // Java's % keeps the sign of the dividend, so the positive ids used here give a
            // non-negative remainder when the divisor is positive. A divisor of 0 would throw
            // ArithmeticException.
            switch (methodUniqueCode) {
                case 1: {
                    // Logs a decoded message, then starts a non-warm-up PIN request through
                    // initPin. initPin re-enters this dispatcher with its own id.
                    ErrorCallback listener = (ErrorCallback) args[0];
                    short messageSeed = (short) ~(SeedHolder.seed() ^ 0xffffec37);
                    short messageOffset = (short) ~(SeedHolder.seed() ^ 0xffffa1e7);
                    int[] messageCodes = new int[31];
                    CharCursor messageCursor = new CharCursor("");
                    int messageLength = 0;
                    while (messageCursor.hasNext()) {
                        int ch = messageCursor.next();
                        CharCodec codec = CharCodec.forChar(ch);
                        messageCodes[messageLength] = codec.fromCode(
                                codec.toCode(ch) - (messageSeed + messageLength) + messageOffset);
                        messageLength++;
                    }
                    SoftPosLogger.d(new String(messageCodes, 0, messageLength));
                    initPin(listener, false);
                    break;
                }
                case 2: {
                    ErrorCallback listener = (ErrorCallback) args[0];
                    // Unboxing args[1] needs a Boolean. The task is submitted without waiting, so
                    // the caller returns before the PIN request runs.
                    boolean isWarmUp = (Boolean) args[1];
                    executor.submit(new PinRequestTask(this, listener, isWarmUp));
                    break;
                }
                case 3:
                    // Returns "" when neither the constructor nor the package lookup stored a
                    // version.
                    return pinAppVersion;
                case 4: {
                    // Clearing the shared reference first means the static instance-building case
                    // sees null and constructs a fresh PinSessionManager. The new instance starts
                    // with pinInitialized false, after the SDK has been released with deInit.
                    PinSessionManagerAuth.sharedPinPad = null;
                    SoftPosPinManager.deInit();
                    getInstance();
                    break;
                }
                case 5: {
                    // Decides whether the PIN app's version is known and returns that as a
                    // Boolean. Packages other than the decoded default are found by scanning the
                    // installed packages. The decoded default only uses the configured version.
                    String pinAppPackageName = SoftPosInfo.getPinAppPackageName();
                    short defaultPackageSeed = (short) (SeedSupplier.seed() ^ 0xffffaa03);
                    int[] defaultPackageCodes = new int[11];
                    CharCursor defaultPackageCursor = new CharCursor("");
                    int defaultPackageLength = 0;
                    while (defaultPackageCursor.hasNext()) {
                        int ch = defaultPackageCursor.next();
                        CharCodec codec = CharCodec.forChar(ch);
                        defaultPackageCodes[defaultPackageLength] = codec.fromCode(defaultPackageSeed + defaultPackageSeed
                                + defaultPackageSeed + defaultPackageLength + codec.toCode(ch));
                        defaultPackageLength++;
                    }
                    boolean found = false;
                    // Only a package name that differs from the decoded default needs the
                    // installed-package scan below.
                    if (!pinAppPackageName.equals(new String(defaultPackageCodes, 0, defaultPackageLength))) {
                        Context context = AppContextHolder.appContext;
                        short contextClassSeed = (short) (SeedStore.seed() ^ 0x3274);
                        int[] contextClassCodes = new int[23];
                        CharCursor contextClassCursor = new CharCursor("");
                        int contextClassLength = 0;
                        while (contextClassCursor.hasNext()) {
                            int ch = contextClassCursor.next();
                            CharCodec codec = CharCodec.forChar(ch);
                            contextClassCodes[contextClassLength] = codec.fromCode(
                                    contextClassSeed + contextClassSeed + contextClassLength + codec.toCode(ch));
                            contextClassLength++;
                        }
                        Class<?> contextClass = Class.forName(new String(contextClassCodes, 0, contextClassLength));
                        Method getPackageManagerMethod = contextClass.getMethod(
                                MethodNameDecoder.decode("", (short) ~(SeedSupplier.seed() ^ 0x2a44)), new Class<?>[0]);
                        Object managerObject;
                        try {
                            getPackageManagerMethod.setAccessible(true);
                            managerObject = getPackageManagerMethod.invoke(context, new Object[0]);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        PackageManager packageManager = (PackageManager) managerObject;

                        short managerClassSeed = (short) (SeedProvider.seed() ^ 0x7711);
                        int[] managerClassCodes = new int[33];
                        CharCursor managerClassCursor = new CharCursor("");
                        int managerClassLength = 0;
                        while (managerClassCursor.hasNext()) {
                            int ch = managerClassCursor.next();
                            CharCodec codec = CharCodec.forChar(ch);
                            managerClassCodes[managerClassLength] = codec.fromCode(codec.toCode(ch)
                                    - (KeyTable.values[managerClassLength % KeyTable.values.length] ^ (managerClassSeed + managerClassLength)));
                            managerClassLength++;
                        }
                        Class<?> managerClass = Class.forName(new String(managerClassCodes, 0, managerClassLength));

                        short listMethodSeed = (short) (SeedSupplier.seed() ^ 0xffffd9ee);
                        short listMethodStep = (short) ~(SeedSupplier.seed() ^ 0x43c6);
                        int[] listMethodCodes = new int[20];
                        CharCursor listMethodCursor = new CharCursor("");
                        int listMethodLength = 0;
                        while (listMethodCursor.hasNext()) {
                            int ch = listMethodCursor.next();
                            CharCodec codec = CharCodec.forChar(ch);
                            listMethodCodes[listMethodLength] = codec.fromCode(
                                    codec.toCode(ch) - ((listMethodLength * listMethodStep) ^ listMethodSeed));
                            listMethodLength++;
                        }
                        // The listing method must take a single int. It is called with 0, so no
                        // optional package details are requested.
                        Method listMethod = managerClass.getMethod(new String(listMethodCodes, 0, listMethodLength),
                                new Class<?>[]{int.class});
                        Object listObject;
                        try {
                            listMethod.setAccessible(true);
                            listObject = listMethod.invoke(packageManager, new Object[]{0});
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        List<?> packages = (List<?>) listObject;

                        String simpleName = getClass().getSimpleName();
                        short labelSeed = (short) (SeedFactory.seed() ^ 0x5c2);
                        short labelStep = (short) (SeedFactory.seed() ^ 0x244a);
                        int[] labelCodes = new int[23];
                        CharCursor labelCursor = new CharCursor("");
                        int labelLength = 0;
                        while (labelCursor.hasNext()) {
                            int ch = labelCursor.next();
                            CharCodec codec = CharCodec.forChar(ch);
                            // The shift here combines a KeyTable entry with position times step
                            // plus seed, subtracted from each code.
                            labelCodes[labelLength] = codec.fromCode(codec.toCode(ch)
                                    - (KeyTable.values[labelLength % KeyTable.values.length] ^ (labelLength * labelStep + labelSeed)));
                            labelLength++;
                        }
                        String label = new String(labelCodes, 0, labelLength);
                        // Logs the decoded label followed by the configured package name before
                        // the scan starts.
                        SoftPosLogger.i(simpleName, label + SoftPosInfo.getPinAppPackageName());

                        // Names are compared ignoring case, and the first match in the list order
                        // returned by the package manager wins. Its versionName is stored and the
                        // case returns true immediately.
                        for (Object item : packages) {
                            PackageInfo info = (PackageInfo) item;
                            if (SoftPosInfo.getPinAppPackageName().equalsIgnoreCase(info.packageName)) {
                                pinAppVersion = info.versionName;
                                return true;
                            }
                        }

                        String notFoundName = getClass().getSimpleName();
                        String notFoundPrefix = label + SoftPosInfo.getPinAppPackageName();
                        short suffixSeed = (short) ~(SeedFactory.seed() ^ 0xffffedd1);
                        short suffixStep = (short) (SeedFactory.seed() ^ 0x368a);
                        int[] suffixCodes = new int[10];
                        CharCursor suffixCursor = new CharCursor("");
                        int suffixLength = 0;
                        while (suffixCursor.hasNext()) {
                            int ch = suffixCursor.next();
                            CharCodec codec = CharCodec.forChar(ch);
                            suffixCodes[suffixLength] = codec.fromCode(
                                    ((suffixLength * suffixStep) ^ suffixSeed) + codec.toCode(ch));
                            suffixLength++;
                        }
                        // Reached only when no installed package matches. It logs the label, the
                        // package and a decoded suffix, then returns false and leaves
                        // pinAppVersion unchanged.
                        SoftPosLogger.i(notFoundName, notFoundPrefix + new String(suffixCodes, 0, suffixLength));
                        return false;
                    } else {
                        SoftPosLogger.i(getClass().getSimpleName(),
                                StringDecoder.decode("", (short) (SeedFactory.seed() ^ 0x4d29))
                                        + SoftPosInfo.getPinAppPackageName());
                        // For the default package the result is true only when a non-empty
                        // configured version exists. Otherwise found stays false.
                        if (SoftPosInfo.getPinAppVersion() != null && !SoftPosInfo.getPinAppVersion().isEmpty()) {
                            pinAppVersion = SoftPosInfo.getPinAppVersion();
                            found = true;
                        }
                    }
                    return found;
                }
                case 6: {
                    // initPinManager runs first so pinManager is non-null before readiness is
                    // asked. After the first successful init this is only a logging pass.
                    initPinManager();
                    return pinManager.isReadyForExecution();
                }
                case 7: {
                    // Catches Exception from the kill and stop sequence so it is logged instead of
                    // rethrown. Errors are not caught here and reach the outer catch.
                    Exception failure;
                    try {
                        // With auto-kill enabled, an ActivityManager is obtained reflectively and
                        // asked to kill the PIN app's background processes. A null manager skips
                        // the kill without failing.
                        if (SoftPosInfo.isPinAppAutoKillEnabled()) {
                            String simpleName = getClass().getSimpleName();
                            String killMessage = MessageDecoder.decode("", (short) ~(SeedVault.seed() ^ 0x6019),
                                    (short) (SeedVault.seed() ^ 0xfffffbc5));
                            SoftPosLogger.d(simpleName, killMessage + SoftPosInfo.getPinAppPackageName());
                            Context context = AppContextHolder.appContext;

                            short serviceSeed = (short) (SeedStore.seed() ^ 0x5214);
                            int[] serviceCodes = new int[8];
                            CharCursor serviceCursor = new CharCursor("");
                            int serviceLength = 0;
                            while (serviceCursor.hasNext()) {
                                int ch = serviceCursor.next();
                                CharCodec codec = CharCodec.forChar(ch);
                                serviceCodes[serviceLength] = codec.fromCode((KeyTable.values[serviceLength % KeyTable.values.length]
                                        ^ (serviceSeed + serviceSeed + serviceLength)) + codec.toCode(ch));
                                serviceLength++;
                            }
                            String serviceName = new String(serviceCodes, 0, serviceLength);

                            Class<?> contextClass = Class.forName(ClassNameDecoder.decode("",
                                    (short) (SeedProvider.seed() ^ 0x311f), (short) (SeedProvider.seed() ^ 0x6ee0)));

                            short parameterSeed = (short) (SeedSource.seed() ^ 0xffffc1a0);
                            int[] parameterCodes = new int[16];
                            CharCursor parameterCursor = new CharCursor("");
                            int parameterLength = 0;
                            while (parameterCursor.hasNext()) {
                                int ch = parameterCursor.next();
                                CharCodec codec = CharCodec.forChar(ch);
                                parameterCodes[parameterLength] = codec.fromCode(parameterSeed + parameterLength + codec.toCode(ch));
                                parameterLength++;
                            }
                            Class<?>[] parameterTypes = {Class.forName(new String(parameterCodes, 0, parameterLength))};
                            Object[] arguments = {serviceName};

                            Method getServiceMethod = contextClass.getMethod(MemberNameDecoder.decode("",
                                    (short) (SeedProvider.seed() ^ 0x3929), (short) (SeedProvider.seed() ^ 0x7046)), parameterTypes);
                            Object service;
                            try {
                                getServiceMethod.setAccessible(true);
                                service = getServiceMethod.invoke(context, arguments);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                            // The service returned by the reflected call must be an
                            // ActivityManager, or a ClassCastException goes to the logging path
                            // below.
                            final ActivityManager actManager = (ActivityManager) service;

                            if (actManager != null)
                                actManager.killBackgroundProcesses(SoftPosInfo.getPinAppPackageName());
                        }

                        String pinAppPackageName = SoftPosInfo.getPinAppPackageName();
                        short packageSeed = (short) ~(SeedSource.seed() ^ 0x1f22);
                        int[] packageCodes = new int[11];
                        CharCursor packageCursor = new CharCursor("");
                        int packageLength = 0;
                        while (packageCursor.hasNext()) {
                            int ch = packageCursor.next();
                            CharCodec codec = CharCodec.forChar(ch);
                            packageCodes[packageLength] = codec.fromCode(codec.toCode(ch) - (packageSeed + packageLength));
                            packageLength++;
                        }
                        // Names are compared ignoring case. When the configured package differs
                        // from this decoded name, the case breaks out here, skipping stop, the
                        // delayed task and the error log.
                        if (!pinAppPackageName.equalsIgnoreCase(new String(packageCodes, 0, packageLength))) {
                            break;
                        }
                        // Stops the SDK before anything is scheduled, which requires pinManager to
                        // have been created by the init case.
                        pinManager.stop();

                        short looperClassSeed = (short) ~(SeedVault.seed() ^ 0xa43);
                        int[] looperClassCodes = new int[17];
                        CharCursor looperClassCursor = new CharCursor("");
                        int looperClassLength = 0;
                        while (looperClassCursor.hasNext()) {
                            int ch = looperClassCursor.next();
                            CharCodec codec = CharCodec.forChar(ch);
                            looperClassCodes[looperClassLength] = codec.fromCode(
                                    codec.toCode(ch) - (looperClassSeed + looperClassSeed + looperClassLength));
                            looperClassLength++;
                        }
                        // A static, zero-argument declared method on the decoded class supplies
                        // the Looper, which is why invoke receives null as the target.
                        Class<?> looperClass = Class.forName(new String(looperClassCodes, 0, looperClassLength));
                        Method looperMethod = looperClass.getDeclaredMethod(
                                NameDecoder.decode("", (short) ~(SeedProvider.seed() ^ 0xffffc422)), new Class<?>[0]);
                        Object looper;
                        try {
                            looperMethod.setAccessible(true);
                            looper = looperMethod.invoke(null, new Object[0]);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        final Handler mainThreadHandler = new Handler((Looper) looper);

                        // The KillTask holds this manager and is handed to the reflected Handler
                        // method together with the long 500.
                        KillTask runnableProc = new KillTask(this);

                        short handlerClassSeed = (short) ~(SeedSource.seed() ^ 0x27ea);
                        short handlerClassOffset = (short) ~(SeedSource.seed() ^ 0x4cff);
                        int[] handlerClassCodes = new int[18];
                        CharCursor handlerClassCursor = new CharCursor("");
                        int handlerClassLength = 0;
                        while (handlerClassCursor.hasNext()) {
                            int ch = handlerClassCursor.next();
                            CharCodec codec = CharCodec.forChar(ch);
                            handlerClassCodes[handlerClassLength] = codec.fromCode(
                                    codec.toCode(ch) - (handlerClassSeed + handlerClassLength) - handlerClassOffset);
                            handlerClassLength++;
                        }
                        final Class<?> handlerCl = Class.forName(new String(handlerClassCodes, 0, handlerClassLength));

                        short taskClassSeed = (short) ~(SeedProvider.seed() ^ 0xffffb1bd);
                        short taskClassOffset = (short) (SeedProvider.seed() ^ 0x28e1);
                        int[] taskClassCodes = new int[18];
                        CharCursor taskClassCursor = new CharCursor("");
                        int taskClassLength = 0;
                        while (taskClassCursor.hasNext()) {
                            int ch = taskClassCursor.next();
                            CharCodec codec = CharCodec.forChar(ch);
                            taskClassCodes[taskClassLength] = codec.fromCode(
                                    codec.toCode(ch) - (taskClassSeed + taskClassLength) + taskClassOffset);
                            taskClassLength++;
                        }
                        // The reflected Handler method must take exactly the decoded task type and
                        // a long, matching postArguments.
                        Class<?>[] postParameterTypes = {Class.forName(new String(taskClassCodes, 0, taskClassLength)), long.class};
                        Object[] postArguments = {runnableProc, 500L};

                        final Method destroyProcs = handlerCl.getMethod(
                                TextDecoder.decode("", (short) (SeedFactory.seed() ^ 0x43)), postParameterTypes);
                        try {
                            destroyProcs.setAccessible(true);
                            destroyProcs.invoke(mainThreadHandler, postArguments);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        // On success this break leaves the switch before the error log. Only the
                        // catch path reaches the logging lines.
                        break;
                    } catch (Exception e) {
                        failure = e;
                    }
                    String simpleName = getClass().getSimpleName();
                    // Logs a decoded error message and the stack trace. The failure is not passed
                    // to any listener.
                    SoftPosLogger.e(simpleName, StringDecoder.decode("", (short) ~(SeedProvider.seed() ^ 0xffff9d70)));
                    SoftPosLogger.logStackTrace(failure, false);
                    break;
                }
                case 8: {
                    // The positional args must be a Long amount, a CurrencyCode and a
                    // ResultListener2, in that order. A mismatch throws ClassCastException.
                    long amount = (Long) args[0];
                    CurrencyCode currencyCode = (CurrencyCode) args[1];
                    ResultListener2 handler = (ResultListener2) args[2];
                    try {
                        // get() blocks the caller until TaskRunner6 finishes, so the transaction
                        // task is queued only after that preparation. A failure or interruption
                        // skips it and reports E122 to the handler instead.
                        executor.submit(new TaskRunner6(this)).get();
                        executor.submit(new PinSessionManagerAuth(this, handler, currencyCode, amount));
                    } catch (ExecutionException | InterruptedException ex) {
                        handler.onOperationError(InternalErrorCodes.E122, ex.getMessage());
                    }
                    break;
                }
                case 9: {
                    ResultListener2 handler = (ResultListener2) args[0];
                    // The listener is replaced before initPinListener runs, so code reached from
                    // there and the task error paths see this adapter rather than an older one.
                    pinListener = new ListenerAdapter(this, handler);
                    initPinListener();
                    break;
                }
                case 24: {
                    short stateSeed = (short) (SeedSupplier.seed() ^ 0xffffc3c6);
                    short stateStep = (short) ~(SeedSupplier.seed() ^ 0x275b);
                    int[] stateCodes = new int[61];
                    CharCursor stateCursor = new CharCursor("");
                    int stateLength = 0;
                    while (stateCursor.hasNext()) {
                        int ch = stateCursor.next();
                        CharCodec codec = CharCodec.forChar(ch);
                        stateCodes[stateLength] = codec.fromCode(codec.toCode(ch)
                                - (KeyTable.values[stateLength % KeyTable.values.length] ^ (stateLength * stateStep + stateSeed)));
                        stateLength++;
                    }
                    // Logs a decoded label with the current pinInitialized value, then runs
                    // initialization only if it is false.
                    SoftPosLogger.d(new String(stateCodes, 0, stateLength) + pinInitialized);
                    String message;
                    if (!pinInitialized) {
                        SoftPosLogger.d(LogTextDecoder.decode("", (short) ~(SeedProvider.seed() ^ 0xffffd5b9),
                                (short) (SeedProvider.seed() ^ 0x7170)));
                        // A new SDK object is assigned before init. If init throws, pinInitialized
                        // stays false, and the next call replaces this object and tries again.
                        pinManager = new SoftPosPinManager();
                        Context context = AppContextHolder.appContext;
                        short contextClassSeed = (short) (SeedHolder.seed() ^ 0x3e9d);
                        short contextClassStep = (short) (SeedHolder.seed() ^ 0x6254);
                        int[] contextClassCodes = new int[23];
                        CharCursor contextClassCursor = new CharCursor("");
                        int contextClassLength = 0;
                        while (contextClassCursor.hasNext()) {
                            int ch = contextClassCursor.next();
                            CharCodec codec = CharCodec.forChar(ch);
                            contextClassCodes[contextClassLength] = codec.fromCode((KeyTable.values[contextClassLength % KeyTable.values.length]
                                    ^ (contextClassSeed + contextClassSeed + contextClassLength * contextClassStep)) + codec.toCode(ch));
                            contextClassLength++;
                        }
                        Class<?> contextClass = Class.forName(new String(contextClassCodes, 0, contextClassLength));

                        short contextMethodSeed = (short) (SeedRegistry.seed() ^ 0xd96);
                        int[] contextMethodCodes = new int[21];
                        CharCursor contextMethodCursor = new CharCursor("");
                        int contextMethodLength = 0;
                        while (contextMethodCursor.hasNext()) {
                            int ch = contextMethodCursor.next();
                            CharCodec codec = CharCodec.forChar(ch);
                            contextMethodCodes[contextMethodLength] = codec.fromCode((KeyTable.values[contextMethodLength % KeyTable.values.length]
                                    ^ (contextMethodSeed + contextMethodSeed + contextMethodLength)) + codec.toCode(ch));
                            contextMethodLength++;
                        }
                        Method contextMethod = contextClass.getMethod(
                                new String(contextMethodCodes, 0, contextMethodLength), new Class<?>[0]);
                        Object pinContext;
                        try {
                            contextMethod.setAccessible(true);
                            // A zero-argument method on the app context supplies the Context given
                            // to SoftPosPinManager.init. Its result must cast to Context.
                            pinContext = contextMethod.invoke(context, new Object[0]);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        // Captures the orientation, sandbox flag and displayId as they are now.
                        // Later changes to those settings reach the SDK only through a rebuilt
                        // instance.
                        SoftPosPinManager.init((Context) pinContext, SoftPosInfo.getPinAppLanguage(),
                                SoftPosInfo.getPinAppTimeoutMs(), SoftPosInfo.getPinAppPackageName(),
                                orientation, sandboxMode, displayId);
                        pinInitialized = true;

                        short doneSeed = (short) ~(SeedVault.seed() ^ 0x303d);
                        short doneOffset = (short) ~(SeedVault.seed() ^ 0x6be1);
                        int[] doneCodes = new int[33];
                        CharCursor doneCursor = new CharCursor("");
                        int doneLength = 0;
                        while (doneCursor.hasNext()) {
                            int ch = doneCursor.next();
                            CharCodec codec = CharCodec.forChar(ch);
                            doneCodes[doneLength] = codec.fromCode(doneSeed + doneLength + codec.toCode(ch) + doneOffset);
                            doneLength++;
                        }
                        // Picks the decoded success message. The ready branch below picks a
                        // different message, and both are logged at debug level.
                        message = new String(doneCodes, 0, doneLength);
                    } else {
                        short readySeed = (short) ~(SeedProvider.seed() ^ 0xffffd117);
                        int[] readyCodes = new int[56];
                        CharCursor readyCursor = new CharCursor("");
                        int readyLength = 0;
                        while (readyCursor.hasNext()) {
                            int ch = readyCursor.next();
                            CharCodec codec = CharCodec.forChar(ch);
                            readyCodes[readyLength] = codec.fromCode(readySeed + readyLength + codec.toCode(ch));
                            readyLength++;
                        }
                        message = new String(readyCodes, 0, readyLength);
                    }
                    SoftPosLogger.d(message);
                    break;
                }
                case 25: {
                    PinKeyResponse pinKey = (PinKeyResponse) args[0];
                    try {
                        // Waits for DexLoadTask to finish before queueing the key task. The key
                        // task itself runs without being awaited, and a failure of the first step
                        // goes to pinListener as E121.
                        executor.submit(new DexLoadTask(this)).get();
                        executor.submit(new PinKeyTask(this, pinKey));
                    } catch (ExecutionException | InterruptedException ex) {
                        pinListener.onErrorHappened(InternalErrorCodes.E121, ex.getMessage());
                    }
                    break;
                }
                // Builds a sealed report about the app. It loads a collector class, fetches an
                // instance through a static zero-argument declared method, collects AppInfo, sets
                // the PIN SDK version, serializes it to JSON with Moshi and passes the bytes
                // through DataCodec.encode and then DataCodec.seal.
                case 26: {
                    short collectorClassSeed = (short) ~(SeedSource.seed() ^ 0x676a);
                    short collectorClassOffset = (short) ~(SeedSource.seed() ^ 0x55cf);
                    int[] collectorClassCodes = new int[25];
                    CharCursor collectorClassCursor = new CharCursor("");
                    int collectorClassLength = 0;
                    while (collectorClassCursor.hasNext()) {
                        int ch = collectorClassCursor.next();
                        CharCodec codec = CharCodec.forChar(ch);
                        collectorClassCodes[collectorClassLength] = codec.fromCode(
                                collectorClassSeed + collectorClassLength + codec.toCode(ch) - collectorClassOffset);
                        collectorClassLength++;
                    }
                    Class<?> collectorClass = Class.forName(new String(collectorClassCodes, 0, collectorClassLength));

                    short collectorMethodSeed = (short) ~(SeedRegistry.seed() ^ 0xffffaedd);
                    // Holds at most two code points, so the decoded method name can be no longer
                    // than that.
                    int[] collectorMethodCodes = new int[2];
                    CharCursor collectorMethodCursor = new CharCursor("");
                    int collectorMethodLength = 0;
                    while (collectorMethodCursor.hasNext()) {
                        int ch = collectorMethodCursor.next();
                        CharCodec codec = CharCodec.forChar(ch);
                        collectorMethodCodes[collectorMethodLength] = codec.fromCode(
                                codec.toCode(ch) - (collectorMethodSeed + collectorMethodLength));
                        collectorMethodLength++;
                    }
                    Method collectorMethod = collectorClass.getDeclaredMethod(
                            new String(collectorMethodCodes, 0, collectorMethodLength), new Class<?>[0]);
                    Object collector;
                    try {
                        collectorMethod.setAccessible(true);
                        collector = collectorMethod.invoke(null, new Object[0]);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    // The object returned must be an AppInfoCollector. Each call collects with a
                    // new CollectionContext.
                    AppInfo appInfo = ((AppInfoCollector) collector).collect(new CollectionContext());

                    short versionSeed = (short) (SeedHolder.seed() ^ 0x6263);
                    int[] versionCodes = new int[18];
                    CharCursor versionCursor = new CharCursor("");
                    int versionLength = 0;
                    while (versionCursor.hasNext()) {
                        int ch = versionCursor.next();
                        CharCodec codec = CharCodec.forChar(ch);
                        versionCodes[versionLength] = codec.fromCode(
                                codec.toCode(ch) - (versionSeed + versionSeed + versionLength));
                        versionLength++;
                    }
                    SoftPosLogger.i(new String(versionCodes, 0, versionLength) + SoftPosPinManager.getVersion());
                    // The version is logged and written into the SDK info before serialization, so
                    // the JSON carries it.
                    appInfo.getSdkInfo().setPinSdkVersion(SoftPosPinManager.getVersion());
                    // getBytes uses the platform default charset, which is UTF-8 on Android.
                    // Encoding happens before sealing, and the sealed result is returned.
                    return DataCodec.seal(DataCodec.encode(new Moshi.Builder().build().adapter(AppInfo.class)
                            .toJson(appInfo).getBytes()));
                }
                case 28: {
                    // nextInt(100) yields 0 to 99, so the value is 1 to 100: a draw of 0 gives 1
                    // and a draw of 99 gives 100. It is stored in randomNumber and returned boxed.
                    int value = new Random().nextInt(100) + 1;
                    randomNumber = value;
                    return value;
                }
                case 29: {
                    try {
                        // Same two-step pattern as the key case: JobTask must finish first, then
                        // PinListenerInitTask runs unawaited. A failure is reported to pinListener
                        // as E121.
                        executor.submit(new JobTask(this)).get();
                        executor.submit(new PinListenerInitTask(this));
                    } catch (ExecutionException | InterruptedException ex) {
                        pinListener.onErrorHappened(InternalErrorCodes.E121, ex.getMessage());
                    }
                    break;
                }
                case 30: {
                    String clientExchangeKey = (String) args[0];

                    // The pkFingerprint field is filled from DeviceInfo4's app version name, and
                    // the pinAppVersion field from getSessionToken, which goes back through this
                    // dispatcher.
                    final ExchangeRequest exchangeRequest = new ExchangeRequest();
                    exchangeRequest.setClientExchangeKey(clientExchangeKey);
                    exchangeRequest.setPkFingerprint(DeviceInfo4.getInstance().getAppVersionName());
                    exchangeRequest.setPinAppVersion(getSessionToken());

                    // Retrofit's enqueue sends the request asynchronously. The case returns at
                    // once, and ReplyCallback handles the response or the failure later.
                    ApiFacade.createPinRkiCall(exchangeRequest).enqueue(new ReplyCallback(this));
                    break;
                }
                default:
                    break;
            }
            // Cases that break rather than return, and unmatched remainders, all yield null.
            // Callers that unbox the result need a case that returns a value.
            return null;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public void reinitialize() {
        dispatchInstance(50475);
    }

    public void releasePin() {
        dispatchInstance(114490);
    }

    public void setOperationListener(final ResultListener2 operationListener) {
        dispatchInstance(6164, operationListener);
    }

    public String getSessionToken() {
        return (String) dispatchInstance(78787);
    }

    /**
     * The Boolean unboxing requires the selected case to return a Boolean. A null result throws
     * NullPointerException.
     */
    public boolean isInitialized() {
        return (Boolean) dispatchInstance(40629);
    }

    public boolean isPinReady() {
        return (Boolean) dispatchInstance(115719);
    }

    /**
     * Gives other classes direct access to any instance case by raw id, going through the same
     * remainder routing as the private wrappers.
     */
    public Object dispatch(int id, Object... args) {
        return dispatchInstance(id, args);
    }

    /**
     * Starts a PIN transaction with the given details.
     *
     * @param amount Transaction amount
     * @param currencyCode Transaction currency
     * @param operationListener Callback that receives transaction results
     */
    public void startTransaction(final long amount, final CurrencyCode currencyCode, final ResultListener2 operationListener) {
        dispatchInstance(34476, amount, currencyCode, operationListener);
    }

    /**
     * Performs the static operations, using the same runtime divisor as dispatchInstance. Most
     * cases read a private field or call a private method of the PinSessionManager in args[0], and
     * the instance-building case returns the shared manager. Checked exceptions are passed through
     * rethrow.
     */
    public static Object dispatchStatic(int id, Object... args) {
        try {
            // Calls are routed by the id modulo a runtime key
            int methodUniqueCode = id % (SeedRegistry.seed() ^ 0xeaea77f8);
            switch (methodUniqueCode) {
                case 11:
                    ((PinSessionManager) args[0]).initPinManager();
                    return null;
                case 12:
                    return ((PinSessionManager) args[0]).executor;
                case 13:
                    return ((PinSessionManager) args[0]).getKeyBytes();
                case 14:
                    return ((PinSessionManager) args[0]).getRetryCount();
                case 15:
                    // Forwards a Context to ContextInfo.read and returns its result.
                    return ContextInfo.read((Context) args[0]);
                case 16:
                    // Returns shared state held by PinSessionManagerAuth rather than anything on
                    // this class.
                    return PinSessionManagerAuth.sharedValue;
                case 17:
                    return ((PinSessionManager) args[0]).pinManager;
                case 18:
                    ((PinSessionManager) args[0]).setExchangeKey((String) args[1]);
                    return null;
                case 19:
                    ((PinSessionManager) args[0]).handleKeyResponse((PinKeyResponse) args[1]);
                    return null;
                case 20:
                    return ((PinSessionManager) args[0]).pinListener;
                case 21:
                    // Returns the array field itself. A caller that changes its contents changes
                    // the manager's sessionKey.
                    return ((PinSessionManager) args[0]).sessionKey;
                case 22:
                    return ((PinSessionManager) args[0]).randomNumber;
                case 23:
                    return ((PinSessionManager) args[0]).sessionData;
                case 27: {
                    // Runs under the class monitor. A synchronized static method also holds that
                    // monitor, and Java monitors are reentrant, so entering from such a method
                    // does not deadlock.
                    PinSessionManager instance;
                    synchronized (PinSessionManager.class) {
                        // The shared manager is constructed lazily, only when none exists, so
                        // construction-time settings are read on first use.
                        if (PinSessionManagerAuth.sharedPinPad == null) {
                            PinSessionManagerAuth.sharedPinPad = new PinSessionManager();
                        }

                        // Get actual device orientation
                        OrientationType deviceOrientation = OrientationType.Portrait;
                        Context context = AppContextHolder.appContext;
                        short resourcesClassSeed = (short) ~(SeedSupplier.seed() ^ 0x108e);
                        int[] resourcesClassCodes = new int[23];
                        CharCursor resourcesClassCursor = new CharCursor("");
                        int resourcesClassLength = 0;
                        while (resourcesClassCursor.hasNext()) {
                            int ch = resourcesClassCursor.next();
                            CharCodec codec = CharCodec.forChar(ch);
                            resourcesClassCodes[resourcesClassLength] = codec.fromCode(
                                    (resourcesClassSeed ^ resourcesClassLength) + codec.toCode(ch));
                            resourcesClassLength++;
                        }
                        Class<?> resourcesClass = Class.forName(new String(resourcesClassCodes, 0, resourcesClassLength));

                        short resourcesMethodSeed = (short) ~(SeedHolder.seed() ^ 0xffff88b0);
                        short resourcesMethodOffset = (short) (SeedHolder.seed() ^ 0x6656);
                        int[] resourcesMethodCodes = new int[12];
                        CharCursor resourcesMethodCursor = new CharCursor("");
                        int resourcesMethodLength = 0;
                        while (resourcesMethodCursor.hasNext()) {
                            int ch = resourcesMethodCursor.next();
                            CharCodec codec = CharCodec.forChar(ch);
                            resourcesMethodCodes[resourcesMethodLength] = codec.fromCode(codec.toCode(ch)
                                    - (resourcesMethodSeed + resourcesMethodLength) - resourcesMethodOffset);
                            resourcesMethodLength++;
                        }
                        Method getResourcesMethod = resourcesClass.getMethod(
                                new String(resourcesMethodCodes, 0, resourcesMethodLength), new Class<?>[0]);
                        Object resourcesObject;
                        try {
                            getResourcesMethod.setAccessible(true);
                            resourcesObject = getResourcesMethod.invoke(context, new Object[0]);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        Resources resources = (Resources) resourcesObject;
                        Configuration config = resources.getConfiguration();

                        // Repeats the constructor's mapping, so the current orientation is
                        // compared in the same terms as the stored one.
                        deviceOrientation = switch (config.orientation) {
                            case Configuration.ORIENTATION_PORTRAIT -> OrientationType.Portrait;
                            case Configuration.ORIENTATION_LANDSCAPE -> OrientationType.Landscape;
                            default -> OrientationType.LandscapeSplit;
                        };

                        if (SoftPosInfo.getPinOrientation() != null)
                            deviceOrientation = SoftPosInfo.getPinOrientation();

                        // A mismatch in either setting triggers reinitialize. For example, a
                        // manager built in Portrait whose configuration now reports landscape,
                        // with no override, gets Landscape here and is rebuilt.
                        if (PinSessionManagerAuth.sharedPinPad.sandboxMode != AppContextHolder.isSandbox()
                                || PinSessionManagerAuth.sharedPinPad.orientation != deviceOrientation) {
                            PinSessionManagerAuth.sharedPinPad.reinitialize();
                        }
                        // The reference is read after reinitialize, so if that call replaced the
                        // shared manager, the replacement is the one returned.
                        instance = PinSessionManagerAuth.sharedPinPad;
                    }
                    return instance;
                }
                default:
                    return null;
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Generic erasure means the cast to T is not checked at run time, so the original
        // throwable, checked or not, propagates unchanged. Returning RuntimeException lets callers
        // write throw rethrow(t).
        throw (T) thrown;
    }

    public ExecutorService executorService;

    public static PinSessionManager getCallback(int a0) {
        return null;
    }

    public static Object getDisplayId(PinSessionManager a0) {
        return null;
    }

    /**
     * Returns the next value from PcgRandom.nextInt(). Consecutive calls can give different
     * values.
     */
    public static int getExpectedErrorCode() {
        return PcgRandom.nextInt();
    }

    public static int getLocalPid(int a0) {
        return a0;
    }

    public static Object getPinAppVersion(PinSessionManager a0) {
        return null;
    }

    /**
     * Reads the field directly instead of going through dispatchStatic. It returns null until an
     * operation listener has been registered.
     */
    public static ErrorCallback getPinListener(PinSessionManager manager) {
        return manager.pinListener;
    }

    /**
     * Package-private direct read of the SDK object. It is null until the initialization case has
     * run.
     */
    static SoftPosPinManager getSdk(PinSessionManager manager) {
        return manager.pinManager;
    }

    public static PinSessionManager getPinManager(PinSessionManager a0) {
        return null;
    }

    public static Object getSandboxMode(PinSessionManager a0) {
        return null;
    }

    public static Object getSessionKey(PinSessionManager a0) {
        return null;
    }

    public static void initPinListener(PinSessionManager a0) {
    }

    public static void resetState(PinSessionManager a0) {
    }

    public static void runOwner(PinSessionManager a0) {
    }

    public void completeRKI_V2(PinCallbackHandler a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, int a9, Object a10) {
    }

    /**
     * Calls onError on the registered listener with the code and message unchanged. It throws
     * NullPointerException if no listener has been registered yet.
     */
    public void deliverError(InternalErrorCodes errorCode, String message) {
        pinListener.onError(errorCode, message);
    }

    /**
     * Behaves exactly like deliverError, forwarding to the same onError call.
     */
    public void reportError(InternalErrorCodes errorCode, String message) {
        pinListener.onError(errorCode, message);
    }

    /**
     * Hands the result and its context to the registered listener's onResult. It needs the same
     * prior registration as deliverError.
     */
    public void deliverResult(Object result, ErrorContext context) {
        pinListener.onResult(result, context);
    }

    public void get() {
    }

    public void getEncryptedPin(Currency a0, String a1, long a2, PinResultHandler a3, Object a4, Object a5, Object a6, Object a7, char a8, char a9) {
    }

    public void onInternalError(InternalErrorCodes errorCode, String message) {
    }

    public void onResult(PinKeyResponse a0, int a1) {
    }

    public void onServiceError(int a0, int a1, String a2) {
    }

    public PinSessionManager submit(Encryptor a0) {
        return this;
    }


    public String getSimpleName() {
        return "";
    }
}
