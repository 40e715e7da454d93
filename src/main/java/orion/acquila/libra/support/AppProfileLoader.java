/*
 * Loads a stored app profile from the local SoftPos database on a worker thread and copies its
 * settings into a shared AppProfile. The constructor takes a one-element result array, the profile
 * to fill, a lock object and a one-element finished flag, all shared with the caller. run() passes
 * a fixed selector to loadAppProfile, and only route 995 does any work. On that route it builds a
 * SQL query, gets a Context through a reflective method call, queries and unwraps one row, and
 * copies its JSON-backed options onto the profile. After an Exception caught along the way it
 * prints the stack trace, and it still sets the flag and notifies under the lock; a throwable that
 * escapes those catches is rethrown and the flag stays unset.
 */
package orion.acquila.libra.support;

import android.content.Context;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.pelriren.softpos.db.SoftPosDatabase;
import com.pelriren.softpos.model.App2AppConfigurations;
import com.pelriren.softpos.model.AppProfile;
import com.pelriren.softpos.model.MenuOptions;
import com.pelriren.softpos.model.ReceiptOptions;
import com.pelriren.softpos.model.TipOptions;
import com.google.gson.Gson;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AppProfileLoader implements Runnable{

    /**
     * Session manager whose secure data codec unwraps the row returned by the query.
     */
    final SessionManager owner;

    /**
     * One-element array shared with the caller; slot 0 receives whatever unwrapAppProfile returns,
     * and a null there skips copying any options.
     */
    final PosConfiguration[] appProfileEntities;

    /**
     * Profile instance filled in place; its setters are called only when slot 0 of the result
     * array is non-null.
     */
    final AppProfile appProfile;

    /**
     * Monitor the caller can wait on; notifyAll is called on it only after finished[0] has been
     * set to true.
     */
    final Object lock;

    /**
     * One-element completion flag, written under the lock so that a waiter can loop on it and tell
     * a real completion from a spurious wakeup.
     */
    final boolean[] finished;

    AppProfileLoader(SessionManager sessionManager, PosConfiguration[] appProfileEntity, AppProfile appProfile, Object mainObject, boolean[] isOperationFinished) {
        this.owner = sessionManager;
        this.appProfileEntities = appProfileEntity;
        this.appProfile = appProfile;
        this.lock = mainObject;
        this.finished = isOperationFinished;
    }

    /**
     * Routes through selectPayload with a fixed selector; the result is a packet only when that
     * lands on route 2 and the command matches, otherwise null.
     */
    public static byte[] payloadBytes(CommandBuffer commandBuffer, CommandBuffer payloadBuffer) {
        return (byte[]) selectPayload(82479, commandBuffer, payloadBuffer);
    }

    /**
     * The route is the selector's remainder after division by PcgRandom.nextInt() XOR a constant,
     * and in Java it takes the selector's sign. Route 2 builds a packet, route 3 returns a byte,
     * and every other route returns null.
     */
    public static Object selectPayload(int selector, Object... args) {
        int route = selector % (PcgRandom.nextInt() ^ 0xeaea77f8);
        if (route == 2) {
            CommandBuffer commandBuffer = (CommandBuffer) args[0];
            CommandBuffer payloadBuffer = (CommandBuffer) args[1];
            // A null command buffer, or a command other than CommandCodes.payload, yields null, so
            // a packet is built only for the payload command.
            if (commandBuffer == null || CommandCodes.payload != commandBuffer.getCommand()) {
                return null;
            }
            return PacketBuilder.buildPacket(payloadBuffer);
        }
        if (route != 3) {
            return null;
        }
        // shifted + 255 - (shifted | 0xff) equals shifted & 0xff, so this returns bits 8 to 15 of
        // the value; for example 0x1234 gives shifted 0x12, and 0x12 + 255 - 255 = 0x12.
        int shifted = ((Integer) args[0]).intValue() >> 8;
        return (byte) (shifted + 255 - (shifted | 0xff));
    }

    public static byte toByte(int value) {
        // Unboxes the route 3 result; if the selector lands elsewhere, selectPayload returns null
        // and unboxing throws NullPointerException.
        return ((Byte) selectPayload(33240, Integer.valueOf(value))).byteValue();
    }

    private Object loadAppProfile(int selector, Object... args) {
        try {
            // Any route other than 995 returns null at once, without setting the finished flag or
            // notifying the lock.
            if (selector % (PcgRandom.nextInt() ^ 0xeaea77f8) == 995) {
                // Decodes the profile query
                short queryKey = (short) (MersenneRandom.nextInt() ^ 0x675d);
                // Capacity of 30 characters; a longer decoded query throws
                // ArrayIndexOutOfBoundsException.
                int[] queryChars = new int[30];
                CharCursor queryCursor = new CharCursor("");
                int queryLength = 0;
                while (queryCursor.hasNext()) {
                    int code = queryCursor.next();
                    CharMapper mapper = CharMapper.of(code);
                    int decoded = mapper.toCode(code);
                    // (key & i) + (key | i) equals key + i, and the next line adds that to the
                    // decoded code in the same way, so character i becomes decoded + key + i.
                    int shift = (queryKey & queryLength) + (queryKey | queryLength);
                    queryChars[queryLength] = mapper.fromCode((shift & decoded) + (decoded | shift));
                    queryLength++;
                }
                String queryText = new String(queryChars, 0, queryLength);
                // Labeled blocks steer control: a successful load breaks out of done and skips the
                // stack trace, while setup or class-lookup failures break to the printStackTrace
                // call below.
                done: {
                    Exception failure;
                    setupFailed: {
                        SimpleSQLiteQuery simpleSQLiteQuery;
                        PosConfiguration[] appProfileEntityArr;
                        SecureDataCodec secureDataCodec;
                        Context context;
                        // Setup failures here are caught as Exception and reported through the
                        // shared printStackTrace path.
                        try {
                            simpleSQLiteQuery = new SimpleSQLiteQuery(queryText);
                            appProfileEntityArr = this.appProfileEntities;
                            secureDataCodec = SessionManager.getSecureDataCodec(this.owner);
                            context = AppContextHolder.context;
                        } catch (Exception exception) {
                            failure = exception;
                            break setupFailed;
                        }
                        // Decodes the name of the class that is looked up reflectively
                        int keySeed = SeedSource.randomInt();
                        // Because 0xffffcfb0 is ~0x304f, this expression equals ~(keySeed ^
                        // 0x304f), cut to 16 bits; classOffset is formed the same way with 0x3967.
                        short classKey = (short) ((~keySeed | 0x304f) & (keySeed | 0xffffcfb0));
                        int offsetSeed = SeedSource.randomInt();
                        short classOffset = (short) ((~offsetSeed | 0x3967) & (offsetSeed | 0xffffc698));
                        int[] classChars = new int[23];
                        CharCursor classCursor = new CharCursor("");
                        int classLength = 0;
                        while (classCursor.hasNext()) {
                            int code = classCursor.next();
                            CharMapper mapper = CharMapper.of(code);
                            int decoded = mapper.toCode(code);
                            int sum = classKey + classLength;
                            // Carry-propagating addition: when the loop ends, sum holds classKey +
                            // classLength + decoded, and classOffset is then subtracted from it.
                            while (decoded != 0) {
                                int next = sum ^ decoded;
                                decoded = (decoded & sum) << 1;
                                sum = next;
                            }
                            classChars[classLength] = mapper.fromCode(sum - classOffset);
                            // (i | 1) + (i & 1) equals i + 1, so this moves to the next character.
                            classLength = (classLength | 1) + (classLength & 1);
                        }
                        String className = new String(classChars, 0, classLength);
                        classFailed: {
                            Class cls;
                            Class[] clsArr;
                            Object[] objArr2;
                            try {
                                cls = Class.forName(className);
                                clsArr = new Class[0];
                                objArr2 = new Object[0];
                            } catch (Exception exception) {
                                failure = exception;
                                break classFailed;
                            }
                            // Decodes the name of the method that yields the database context
                            short methodKey = (short) (OffsetSource.nextInt() ^ 0xffff9bbf);
                            int[] methodChars = new int[21];
                            CharCursor methodCursor = new CharCursor("");
                            int methodLength = 0;
                            while (methodCursor.hasNext()) {
                                int code = methodCursor.next();
                                CharMapper mapper = CharMapper.of(code);
                                int decoded = mapper.toCode(code);
                                // The carry loop that follows adds methodLength to methodKey, so
                                // character i becomes decoded - (methodKey + i).
                                int sum = methodKey;
                                int addend = methodLength;
                                while (addend != 0) {
                                    int next = sum ^ addend;
                                    addend = (sum & addend) << 1;
                                    sum = next;
                                }
                                methodChars[methodLength] = mapper.fromCode(decoded - sum);
                                methodLength = (methodLength | 1) + (methodLength & 1);
                            }
                            String methodName = new String(methodChars, 0, methodLength);
                            try {
                                // getMethod finds only public methods, including inherited ones,
                                // and the empty parameter array asks for the no-argument overload.
                                Method method = cls.getMethod(methodName, clsArr);
                                Object methodInvoker;
                                try {
                                    method.setAccessible(true);
                                    // The method is invoked on AppContextHolder.context.
                                    // Unwrapping InvocationTargetException passes the target's own
                                    // exception on to the catch below, or past it when that
                                    // exception is not an Exception.
                                    methodInvoker = method.invoke(context, objArr2);
                                } catch (InvocationTargetException invocationException) {
                                    throw invocationException.getCause();
                                }
                                // Runs the single-row query against the database for the resolved
                                // Context and stores the unwrapped result in the shared slot,
                                // which is the same array as this.appProfileEntities.
                                appProfileEntityArr[0] = secureDataCodec.unwrapAppProfile(SoftPosDatabase.getInstance((Context) methodInvoker).getSoftPosDao().queryOneSession(simpleSQLiteQuery));
                                if (this.appProfileEntities[0] != null) {
                                    Gson gson = new Gson();
                                    Class<App2AppConfigurations> app2AppConfiguration = App2AppConfigurations.class;
                                    // Gson returns null for a null JSON string, so a row without a
                                    // given JSON column sets that option to null.
                                    App2AppConfigurations app2AppConfigurations = gson.fromJson(this.appProfileEntities[0].getApp2AppJson(), app2AppConfiguration);
                                    appProfile.setApp2AppConfigurations(app2AppConfigurations);

                                    Gson gson2 = new Gson();
                                    Class<MenuOptions> menuOptions = MenuOptions.class;
                                    MenuOptions menuOptions2 = gson2.fromJson(this.appProfileEntities[0].getMenuOptionsJson(), menuOptions);
                                    appProfile.setMenuOptions(menuOptions2);

                                    Gson gson3 = new Gson();
                                    Class<ReceiptOptions> receiptOptions = ReceiptOptions.class;
                                    ReceiptOptions receiptOptions2 = gson3.fromJson(this.appProfileEntities[0].getReceiptOptionsJson(), receiptOptions);
                                    appProfile.setReceiptOptions(receiptOptions2);

                                    Gson gson4 = new Gson();
                                    Class<TipOptions> tipOptions = TipOptions.class;
                                    TipOptions tipOptions2 = gson4.fromJson(this.appProfileEntities[0].getTipOptionsJson(), tipOptions);
                                    appProfile.setTipOptions(tipOptions2);

                                    // The permission and flag values are copied straight from the
                                    // row's public fields, with no JSON parsing.
                                    appProfile.setReceiptButtonsPermission(this.appProfileEntities[0].receiptButtonsPermission);
                                    appProfile.setPaymentOptionsFlag(this.appProfileEntities[0].paymentOptionsFlag);
                                }
                                break done;
                            } catch (Exception exception) {
                                failure = exception;
                            }
                        }
                    }
                    // Reached after any Exception caught in setup, class lookup, method lookup,
                    // invocation or the database and JSON steps.
                    failure.printStackTrace();
                }
                // The flag is written inside the lock before notifyAll, so a waiter that checks it
                // while holding the lock cannot miss the completion.
                synchronized (this.lock) {
                    this.finished[0] = true;
                    this.lock.notifyAll();
                }
            }
            return null;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public Object dispatch(int selector, Object... args) {
        return loadAppProfile(selector, args);
    }

    @Override
    public void run() {
        // Uses a fixed selector, so whether the load runs depends on the value PcgRandom.nextInt()
        // returns at that moment.
        loadAppProfile(41618);
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


}
