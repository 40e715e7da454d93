/*
 * Reads and writes stored terminal state (session, environment, merchant password, SCA parameters,
 * card applications, currencies, permissions, transaction history and app profile) by sending
 * every request through one selector-based dispatcher. Each synchronized public accessor passes a
 * fixed selector and boxed arguments to dispatch. Dispatch starts a worker task on a new thread
 * and blocks on this object's monitor until that task sets a shared done flag. Many values are
 * wrapped by the SecureDataCodec in repository before they are written and unwrapped after they
 * are read, so the constructor must build that codec before any call. One shared instance is
 * created lazily through dispatchStatic and kept in ServiceHolder.
 */
package orion.acquila.libra.support;

import android.content.Context;

import com.pelriren.softpos.model.AppProfile;
import com.pelriren.softpos.model.entity.CardAppInfo;
import com.pelriren.softpos.model.entity.TerminalCurrency;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Each worker task started by dispatch receives this object together with the one-element done
 * array that the calling thread polls while it waits.
 */
public class SessionManager implements DbOperationHost {
    /**
     * Codec that turns caller-facing objects into stored forms and back, and converts strings and
     * longs into bytes. It is set once in the constructor and is also returned directly by the
     * dispatchStatic branch that reads a manager's field.
     */
    private SecureDataCodec repository;

    public SessionManager() {
        try {
            // The context comes from a static holder, so that holder must be set before the first
            // instance is built. If it is null, invoking the reflected instance method on a null
            // target throws NullPointerException, which leaves the constructor through the catch
            // below.
            Context context = AppContextHolder.context;
            // The class-name key is derived from this runtime value. The mask expression below has
            // the form (~k | ~m) & (k | m), which equals k XOR m, and the cast keeps only the low
            // 16 bits.
            int classKey = ObfuscationKey.get();
            // The context class and the method called on it are resolved by reflection
            Class<?> contextClass = Class.forName(ApplicationInfo2.decodeString("",
                    (short) ((~classKey | 0xffff9a65) & (classKey | 0x659a))));
            // The empty type and argument arrays mean the method is looked up and called as a
            // no-argument method.
            Class[] parameterTypes = new Class[0];
            Object[] arguments = new Object[0];
            // Two separate salt reads supply the two keys for the method name. getMethod finds
            // only public methods, including inherited ones, and throws NoSuchMethodException when
            // none matches.
            short methodKey = (short) (ObfuscationSalt.get() ^ 0xffffc1b2);
            int methodSalt = ObfuscationSalt.get();
            Method method = contextClass.getMethod(StringDecoder.decode("", methodKey,
                    (short) ((~methodSalt | 0x4a92) & (methodSalt | 0xffffb56d))), parameterTypes);
            Object result;
            try {
                // setAccessible removes the language access check before invoke runs.
                method.setAccessible(true);
                result = method.invoke(context, arguments);
            } catch (InvocationTargetException e) {
                // Rethrowing the cause means the constructor's caller sees the exception the
                // target method raised, not the reflective InvocationTargetException wrapper.
                throw e.getCause();
            }
            // The invoked method's return value must be a Context. Any other type fails here with
            // ClassCastException before the codec is built.
            this.repository = new SecureDataCodec((Context) result);
        } catch (Throwable t) {
            // Every failure, checked or not, propagates unchanged through sneakyThrow. No instance
            // is ever returned with repository left unset.
            throw sneakyThrow(t);
        }
    }

    // Each case runs its storage work on a worker thread and waits until the task sets its done flag.
    private Object dispatch(int selector, Object... args) {
        // The selector is reduced modulo a runtime value before the switch, so the branch taken
        // depends on PcgRandom's output as well as the caller's number. Java's % keeps the
        // dividend's sign, so positive selectors never reach a negative case. A zero divisor would
        // raise ArithmeticException, which leaves through the catch below.
        try {
            switch (selector % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
                case 1:
                    // wait releases every hold this thread has on the monitor: this block, the
                    // nested one and the synchronized public caller. The worker can therefore take
                    // the lock to set the flag. The 3000 ms timeout makes the loop re-check the
                    // flag at least every three seconds even when no notify arrives, and a
                    // spurious wakeup simply loops again.
                    synchronized (this) {
                        // A one-element array lets the task, running on another thread, write the
                        // flag this loop reads.
                        boolean[] done = {false};
                        new Thread(new ClearDbTask(this, this, done)).start();
                        synchronized (this) {
                            while (!done[0]) {
                                wait(3000L);
                            }
                        }
                    }
                    // Write-style branches report true once the task has finished and never
                    // inspect what the task did.
                    return true;
                case 2:
                    synchronized (this) {
                        boolean[] done = {false};
                        new Thread(new DaoQueryTask2(this, this, done)).start();
                        synchronized (this) {
                            while (!done[0]) {
                                wait(3000L);
                            }
                        }
                    }
                    return true;
                case 3:
                    synchronized (this) {
                        boolean[] done = {false};
                        new Thread(new CacheClearTask(this, this, done)).start();
                        synchronized (this) {
                            while (!done[0]) {
                                wait(3000L);
                            }
                        }
                    }
                    return true;
                case 4:
                    synchronized (this) {
                        boolean[] done = {false};
                        new Thread(new CacheQueryTask(this, this, done)).start();
                        synchronized (this) {
                            while (!done[0]) {
                                wait(3000L);
                            }
                        }
                    }
                    return true;
                case 5:
                    synchronized (this) {
                        boolean[] done = {false};
                        new Thread(new DatabaseTask2(this, this, done)).start();
                        synchronized (this) {
                            while (!done[0]) {
                                wait(3000L);
                            }
                        }
                    }
                    return true;
                case 6:
                    synchronized (this) {
                        boolean[] done = {false};
                        new Thread(new DaoQueryTask(this, this, done)).start();
                        synchronized (this) {
                            while (!done[0]) {
                                wait(3000L);
                            }
                        }
                    }
                    return true;
                case 7:
                    synchronized (this) {
                        boolean[] done = {false};
                        // The slot starts as an empty list, so the caller gets an empty list, not
                        // null, if the loader leaves the slot unchanged.
                        List[] results = {new ArrayList()};
                        new Thread(new DatabaseLoader(this, results, this, done)).start();
                        synchronized (this) {
                            while (!done[0]) {
                                wait(3000L);
                            }
                        }
                        return results[0];
                    }
                case 8:
                    synchronized (this) {
                        boolean[] done = {false};
                        List[] results = {new ArrayList()};
                        // args[0] is cast to String. If no argument was passed,
                        // ArrayIndexOutOfBoundsException is raised and leaves through sneakyThrow.
                        new Thread(new ListByTxnTask(this, results, (String) args[0], this, done)).start();
                        synchronized (this) {
                            while (!done[0]) {
                                wait(3000L);
                            }
                        }
                        return results[0];
                    }
                case 9:
                    synchronized (this) {
                        boolean[] done = {false};
                        List[] results = {new ArrayList()};
                        new Thread(new ReflectiveDaoQuery(this, results, this, done)).start();
                        synchronized (this) {
                            while (!done[0]) {
                                wait(3000L);
                            }
                        }
                        return results[0];
                    }
                case 10:
                    synchronized (this) {
                        boolean[] done = {false};
                        // The slot starts as null, so null is returned when the loader sets
                        // nothing.
                        CountedRecord[] records = new CountedRecord[1];
                        new Thread(new AppListLoader(this, records, (String) args[0], this, done)).start();
                        synchronized (this) {
                            while (!done[0]) {
                                wait(3000L);
                            }
                        }
                        return records[0];
                    }
                case 11: {
                    AppProfile appProfile;
                    synchronized (this) {
                        boolean[] done = {false};
                        // The AppProfile given to the loader is the object returned after the
                        // wait, so any data it receives is filled in place. The PosConfiguration
                        // slot is passed to the loader but never read here.
                        PosConfiguration[] configurations = {new PosConfiguration()};
                        appProfile = new AppProfile();
                        new Thread(new AppProfileLoader(this, configurations, appProfile, this, done)).start();
                        synchronized (this) {
                            while (!done[0]) {
                                wait(3000L);
                            }
                        }
                    }
                    return appProfile;
                }
                case 12:
                    synchronized (this) {
                        boolean[] done = {false};
                        UuidHolder[] uuidHolders = new UuidHolder[1];
                        new Thread(new DatabaseQueryTask5(this, uuidHolders, this, done)).start();
                        synchronized (this) {
                            while (!done[0]) {
                                wait(3000L);
                            }
                        }
                        // The raw stored record is read on the worker thread. After the wait, the
                        // codec turns it back into the caller's type on this thread, and it
                        // receives null if the task set nothing.
                        return this.repository.unwrapDeviceId(uuidHolders[0]);
                    }
                case 13:
                    synchronized (this) {
                        boolean[] done = {false};
                        TerminalConfig3[] terminalConfigs = new TerminalConfig3[1];
                        new Thread(new EnvironmentQueryTask(this, terminalConfigs, this, done)).start();
                        synchronized (this) {
                            while (!done[0]) {
                                wait(3000L);
                            }
                        }
                        return this.repository.unwrapEnvironment(terminalConfigs[0]);
                    }
                case 14:
                    synchronized (this) {
                        boolean[] done = {false};
                        PasswordHolder[] passwordHolders = new PasswordHolder[1];
                        new Thread(new DatabaseLookupTask(this, passwordHolders, this, done)).start();
                        synchronized (this) {
                            while (!done[0]) {
                                wait(3000L);
                            }
                        }
                        return this.repository.unwrapMerchantPassword(passwordHolders[0]);
                    }
                case 15:
                    synchronized (this) {
                        boolean[] done = {false};
                        // The primitive slot defaults to false, so false comes back when the task
                        // writes nothing.
                        boolean[] result = new boolean[1];
                        new Thread(new DatabaseQueryTask2(this, result, this, done)).start();
                        synchronized (this) {
                            while (!done[0]) {
                                wait(3000L);
                            }
                        }
                        return Boolean.valueOf(result[0]);
                    }
                case 16:
                    synchronized (this) {
                        boolean[] done = {false};
                        StateBox[] stateBoxes = new StateBox[1];
                        new Thread(new DatabaseQueryTask4(this, stateBoxes, this, done)).start();
                        synchronized (this) {
                            while (!done[0]) {
                                wait(3000L);
                            }
                        }
                        return this.repository.unwrapScaParameters(stateBoxes[0]);
                    }
                case 17:
                    synchronized (this) {
                        boolean[] done = {false};
                        SessionData[] sessionDatas = new SessionData[1];
                        new Thread(new SessionQueryTask(this, sessionDatas, this, done)).start();
                        synchronized (this) {
                            while (!done[0]) {
                                wait(3000L);
                            }
                        }
                        return this.repository.unwrapSession(sessionDatas[0]);
                    }
                case 18:
                    synchronized (this) {
                        boolean[] done = {false};
                        List[] results = {new ArrayList()};
                        new Thread(new PermissionLoadTask(this, results, this, done)).start();
                        synchronized (this) {
                            while (!done[0]) {
                                wait(3000L);
                            }
                        }
                        return results[0];
                    }
                case 19:
                    synchronized (this) {
                        boolean[] done = {false};
                        TransactionData3[] transactionDatas = new TransactionData3[1];
                        new Thread(new DatabaseLoader2(this, transactionDatas, this, done)).start();
                        synchronized (this) {
                            while (!done[0]) {
                                wait(3000L);
                            }
                        }
                        return this.repository.unwrapTransactionHistory(transactionDatas[0]);
                    }
                case 20:
                    synchronized (this) {
                        boolean[] done = {false};
                        int[] counts = new int[1];
                        new Thread(new DatabaseQueryTask(this, counts, this, done)).start();
                        synchronized (this) {
                            while (!done[0]) {
                                wait(3000L);
                            }
                        }
                        // The count becomes a yes/no answer: 0 gives false, 1 or 5 gives true, and
                        // a negative count also gives false.
                        return Boolean.valueOf(counts[0] > 0);
                    }
                case 21:
                    synchronized (this) {
                        boolean[] done = {false};
                        new Thread(new DaoInsertTask(this, this, done)).start();
                        synchronized (this) {
                            while (!done[0]) {
                                wait(3000L);
                            }
                        }
                    }
                    return true;
                case 22:
                    synchronized (this) {
                        boolean[] done = {false};
                        // Unboxing args[0] throws NullPointerException when a null Boolean is
                        // passed.
                        new Thread(new DatabaseTask(this, ((Boolean) args[0]).booleanValue(), this, done)).start();
                        synchronized (this) {
                            while (!done[0]) {
                                wait(3000L);
                            }
                        }
                    }
                    return true;
                case 23:
                    synchronized (this) {
                        boolean[] done = {false};
                        new Thread(new ApplicationListTask(this, (List) args[0], this, done)).start();
                        synchronized (this) {
                            while (!done[0]) {
                                wait(3000L);
                            }
                        }
                    }
                    return true;
                case 24:
                    synchronized (this) {
                        boolean[] done = {false};
                        new Thread(new CardAppInfoSaver(this, (List) args[0], this, done)).start();
                        synchronized (this) {
                            while (!done[0]) {
                                wait(3000L);
                            }
                        }
                    }
                    return true;
                case 25:
                    synchronized (this) {
                        boolean[] done = {false};
                        new Thread(new CardAppInfoSaver2(this, (CardAppInfo) args[0], this, done)).start();
                        synchronized (this) {
                            while (!done[0]) {
                                wait(3000L);
                            }
                        }
                    }
                    return true;
                case 26:
                    synchronized (this) {
                        boolean[] done = {false};
                        // The codec wraps the argument on the calling thread before the task is
                        // built, so the task only ever handles the wrapped form.
                        new Thread(new DeviceIdDeleteTask(this, this.repository.wrapDeviceId((SessionInfo) args[0]), this, done)).start();
                        synchronized (this) {
                            while (!done[0]) {
                                wait(3000L);
                            }
                        }
                    }
                    return true;
                case 27:
                    synchronized (this) {
                        boolean[] done = {false};
                        new Thread(new SecureEnvironmentSaveTask(this, this.repository.wrapEnvironment((Environment2) args[0]), this, done)).start();
                        synchronized (this) {
                            while (!done[0]) {
                                wait(3000L);
                            }
                        }
                    }
                    return true;
                case 28:
                    synchronized (this) {
                        boolean[] done = {false};
                        new Thread(new DatabaseInitializer(this, this.repository.wrapScaParameters((ConfigData) args[0]), this, done)).start();
                        synchronized (this) {
                            while (!done[0]) {
                                wait(3000L);
                            }
                        }
                    }
                    return true;
                case 29:
                    synchronized (this) {
                        boolean[] done = {false};
                        new Thread(new MultiCurrencyTask(this, (List) args[0], this, done)).start();
                        synchronized (this) {
                            while (!done[0]) {
                                wait(3000L);
                            }
                        }
                    }
                    return true;
                case 30:
                    synchronized (this) {
                        boolean[] done = {false};
                        PasswordHolder wrapMerchantPassword = this.repository.wrapMerchantPassword((MerchantPassword) args[0]);
                        // If the codec returns null, the call ends with false and no thread is
                        // started, so nothing is written.
                        if (wrapMerchantPassword == null) {
                            return false;
                        }
                        new Thread(new MerchantDbWriter(this, wrapMerchantPassword, this, done)).start();
                        synchronized (this) {
                            while (!done[0]) {
                                wait(3000L);
                            }
                        }
                        return true;
                    }
                case 31:
                    synchronized (this) {
                        boolean[] done = {false};
                        // A null session is replaced by a new empty SessionData, so the call still
                        // writes a record and returns true.
                        SessionData wrapSession = args[0] != null ? this.repository.wrapSession((SessionState2) args[0]) : new SessionData();
                        new Thread(new SecureSessionSaveTask(this, wrapSession, this, done)).start();
                        synchronized (this) {
                            while (!done[0]) {
                                wait(3000L);
                            }
                        }
                    }
                    return true;
                case 32:
                    synchronized (this) {
                        boolean[] done = {false};
                        new Thread(new TransactionHistorySaver(this, this.repository.wrapTransactionHistory((TransactionInfo3) args[0]), this, done)).start();
                        synchronized (this) {
                            while (!done[0]) {
                                wait(3000L);
                            }
                        }
                    }
                    return true;
                case 33:
                    synchronized (this) {
                        boolean[] done = {false};
                        // Arguments are read in reverse: args[0] is the Integer id and args[1] the
                        // Boolean flag. This matches updateManipulationStatus, which boxes the id
                        // first.
                        new Thread(new DatabaseTask3(this, ((Boolean) args[1]).booleanValue(), ((Integer) args[0]).intValue(), this, done)).start();
                        synchronized (this) {
                            while (!done[0]) {
                                wait(3000L);
                            }
                        }
                    }
                    return true;
                case 34:
                    synchronized (this) {
                        // The null check comes before the flag exists, so a null profile returns
                        // false without starting a task.
                        if (args[0] == null) {
                            return false;
                        }
                        boolean[] done = {false};
                        // Six fields of the AppProfile are copied into a new PosConfiguration:
                        // receipt, tip and menu options, app-to-app configurations, and the
                        // receipt-button permission and payment-options flag (the last two boxed
                        // as Integer). The codec wraps that copy and the task saves the wrapped
                        // form.
                        new Thread(new SecureProfileSaver(this, this.repository.wrapAppProfile(new PosConfiguration(((AppProfile) args[0]).getReceiptOptions(), ((AppProfile) args[0]).getTipOptions(), ((AppProfile) args[0]).getMenuOptions(), ((AppProfile) args[0]).getApp2AppConfigurations(), Integer.valueOf(((AppProfile) args[0]).getReceiptButtonsPermission()), Integer.valueOf(((AppProfile) args[0]).getPaymentOptionsFlag()))), this, done)).start();
                        synchronized (this) {
                            while (!done[0]) {
                                wait(3000L);
                            }
                        }
                        return true;
                    }
                case 35:
                    synchronized (this) {
                        boolean[] done = {false};
                        // The codec converts the string to bytes before the task receives it.
                        new Thread(new HashStoreTask(this, this.repository.toBytes((String) args[0]), this, done)).start();
                        synchronized (this) {
                            while (!done[0]) {
                                wait(3000L);
                            }
                        }
                    }
                    return true;
                case 36:
                    synchronized (this) {
                        boolean[] done = {false};
                        // The byte array is handed over as given, with no codec step.
                        new Thread(new DatabaseQueryTask3(this, (byte[]) args[0], this, done)).start();
                        synchronized (this) {
                            while (!done[0]) {
                                wait(3000L);
                            }
                        }
                    }
                    return true;
                case 37:
                    synchronized (this) {
                        boolean[] done = {false};
                        // Unboxing a null Long throws NullPointerException. Otherwise the codec
                        // encodes the long into bytes for the task.
                        new Thread(new PurgeTask(this, this.repository.longToBytes(((Long) args[0]).longValue()), this, done)).start();
                        synchronized (this) {
                            while (!done[0]) {
                                wait(3000L);
                            }
                        }
                    }
                    return true;
                case 38:
                    synchronized (this) {
                        boolean[] done = {false};
                        new Thread(new DatabaseWriteTask(this, this.repository.toBytes((String) args[0]), this, done)).start();
                        synchronized (this) {
                            while (!done[0]) {
                                wait(3000L);
                            }
                        }
                    }
                    return true;
                case 39:
                    synchronized (this) {
                        boolean[] done = {false};
                        new Thread(new DaoWriteTask(this, ((Boolean) args[0]).booleanValue(), this, done)).start();
                        synchronized (this) {
                            while (!done[0]) {
                                wait(3000L);
                            }
                        }
                    }
                    return true;
                case 40:
                    synchronized (this) {
                        // A null list returns false before any thread starts.
                        if (args[0] == null) {
                            return false;
                        }
                        boolean[] done = {false};
                        new Thread(new DatabaseInitTask(this, (List) args[0], this, done)).start();
                        synchronized (this) {
                            while (!done[0]) {
                                wait(3000L);
                            }
                        }
                        return true;
                    }
                // Unmatched selectors return null. A wrapper that unboxes a Boolean would then
                // throw NullPointerException, and an object-returning wrapper would pass null on.
                default:
                    return null;
            }
        } catch (Throwable t) {
            // Casting errors, unboxing errors and InterruptedException from wait all leave
            // unchanged. The public wrappers allow this by declaring throws Exception.
            throw sneakyThrow(t);
        }
    }

    /**
     * Static counterpart of dispatch, using the same selector reduction. One branch reads a given
     * manager's codec field; another creates or returns the shared instance.
     */
    public static Object dispatchStatic(int selector, Object... args) {
        switch (selector % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 43:
                // args[0] must be a SessionManager. The field reference itself is returned.
                return ((SessionManager) args[0]).repository;
            case 44: {
                SessionManager instance;
                // Creation is guarded by the SessionManager.class monitor. getInstance already
                // holds that monitor and may re-enter it, so concurrent callers cannot build two
                // instances.
                synchronized (SessionManager.class) {
                    if (ServiceHolder.secondaryService == null) {
                        // The full constructor work (context lookup, reflective call, codec setup)
                        // runs under the class lock on first use, and any failure there leaves the
                        // field null.
                        ServiceHolder.secondaryService = new SessionManager();
                    }
                    instance = ServiceHolder.secondaryService;
                }
                return instance;
            }
            default:
                return null;
        }
    }

    /**
     * A static synchronized method locks SessionManager.class, the same monitor used by the
     * lazy-creation branch. Whatever dispatchStatic yields for this selector is cast, and a null
     * would pass straight through.
     */
    public static synchronized SessionManager getInstance() {
        return (SessionManager) dispatchStatic(27126, new Object[0]);
    }

    /**
     * Package-level route to a manager's codec field through dispatchStatic, not through direct
     * field access.
     */
    static SecureDataCodec repositoryOf(SessionManager manager) {
        return (SecureDataCodec) dispatchStatic(61593, manager);
    }

    /**
     * The public accessors hold this instance's lock only until dispatch calls wait. wait releases
     * it while the worker runs, so another thread can enter a second accessor meanwhile. The
     * Boolean result is unboxed, so a null from dispatch throws NullPointerException.
     */
    public synchronized boolean setHashValue(String newHash) throws Exception {
        return ((Boolean) dispatch(61588, newHash)).booleanValue();
    }

    /**
     * The list from dispatch is cast without checking its element type. A null result passes
     * through as null.
     */
    public synchronized List<TerminalPermission> getTerminalPermissions() throws Exception {
        return (List) dispatch(25869, new Object[0]);
    }

    public synchronized TransactionInfo3 getTransactionHistory() throws Exception {
        return (TransactionInfo3) dispatch(16022, new Object[0]);
    }

    /**
     * The id is boxed first and the flag second, and the branch that reads them expects exactly
     * that order.
     */
    public synchronized boolean updateManipulationStatus(int id, boolean isManipulated) throws Exception {
        return ((Boolean) dispatch(71431, Integer.valueOf(id), Boolean.valueOf(isManipulated))).booleanValue();
    }

    public synchronized boolean addCardApp(CardAppInfo cardAppInfo) throws Exception {
        return ((Boolean) dispatch(60344, cardAppInfo)).booleanValue();
    }

    /**
     * The unwrapped object is cast directly. A null from dispatch comes back as null.
     */
    public synchronized SessionState2 getSession() throws Exception {
        return (SessionState2) dispatch(52950, new Object[0]);
    }

    public synchronized boolean setEnvironment(Environment2 environment) throws Exception {
        return ((Boolean) dispatch(86197, environment)).booleanValue();
    }

    public synchronized boolean isInitialized() throws Exception {
        return ((Boolean) dispatch(108331, new Object[0])).booleanValue();
    }

    public synchronized boolean setScaParameters(ConfigData scaParameters) throws Exception {
        return ((Boolean) dispatch(112049, scaParameters)).booleanValue();
    }

    public synchronized boolean setPassword(MerchantPassword password) throws Exception {
        return ((Boolean) dispatch(11109, password)).booleanValue();
    }

    public synchronized boolean clearCache() throws Exception {
        return ((Boolean) dispatch(18469, new Object[0])).booleanValue();
    }

    /**
     * The caller's list is handed to dispatch by reference, not copied here.
     */
    public synchronized boolean setApplicationLists(List<CountedRecord> applicationLists) throws Exception {
        return ((Boolean) dispatch(86193, applicationLists)).booleanValue();
    }

    public synchronized boolean validateState() throws Exception {
        return ((Boolean) dispatch(118191, new Object[0])).booleanValue();
    }

    /**
     * txnType becomes args[0], the only argument passed on.
     */
    public synchronized List<CardAppInfo> getCardApps(String txnType) throws Exception {
        return (List) dispatch(115722, txnType);
    }

    public synchronized CountedRecord getApplication(String txnType) throws Exception {
        return (CountedRecord) dispatch(34478, txnType);
    }

    /**
     * The cast is unchecked at compile time, so a result of another type fails here with
     * ClassCastException.
     */
    public synchronized AppProfile getAppProfile() throws Exception {
        return (AppProfile) dispatch(76333, new Object[0]);
    }

    public synchronized boolean setManipulated(boolean isManipulated) throws Exception {
        return ((Boolean) dispatch(84961, Boolean.valueOf(isManipulated))).booleanValue();
    }

    public synchronized boolean verifyIntegrity() throws Exception {
        return ((Boolean) dispatch(6160, new Object[0])).booleanValue();
    }

    public synchronized boolean setTerminalPermissions(List<TerminalPermission> terminalPermission) throws Exception {
        return ((Boolean) dispatch(11119, terminalPermission)).booleanValue();
    }

    public synchronized boolean checkRoot() throws Exception {
        return ((Boolean) dispatch(109560, new Object[0])).booleanValue();
    }

    /**
     * The byte array is passed by reference and blocks until the worker signals done.
     */
    public synchronized boolean setEncDeviceId(byte[] newEncDeviceId) throws Exception {
        return ((Boolean) dispatch(3729, newEncDeviceId)).booleanValue();
    }

    public synchronized boolean setScaStatus(boolean scaStatus) throws Exception {
        return ((Boolean) dispatch(67744, Boolean.valueOf(scaStatus))).booleanValue();
    }

    public synchronized boolean isSessionActive() throws Exception {
        return ((Boolean) dispatch(54185, new Object[0])).booleanValue();
    }

    public synchronized List<TerminalCurrency> getTerminalCurrencies() throws Exception {
        return (List) dispatch(68945, new Object[0]);
    }

    public synchronized boolean setDeviceUniqueId(SessionInfo deviceUniqueID) throws Exception {
        return ((Boolean) dispatch(11105, deviceUniqueID)).booleanValue();
    }

    /**
     * The nonce is boxed as a Long, and the receiving branch unboxes it before encoding.
     */
    public synchronized boolean setNonce(long nonce) throws Exception {
        return ((Boolean) dispatch(87438, Long.valueOf(nonce))).booleanValue();
    }

    public synchronized boolean isReady() throws Exception {
        return ((Boolean) dispatch(102193, new Object[0])).booleanValue();
    }

    public synchronized boolean setTerminalCurrencies(List<TerminalCurrency> multiCurrencies) throws Exception {
        return ((Boolean) dispatch(78813, multiCurrencies)).booleanValue();
    }

    public synchronized boolean setSession(SessionState2 session) throws Exception {
        return ((Boolean) dispatch(99742, session)).booleanValue();
    }

    /**
     * Forwards the selector and arguments unchanged to dispatch without taking this method's lock
     * first. Callers reach the same switch and the same blocking wait as the accessors.
     */
    public Object invokeDispatch(int selector, Object... args) {
        return dispatch(selector, args);
    }

    public synchronized boolean setTransactionHistory(TransactionInfo3 transactionHistory) throws Exception {
        return ((Boolean) dispatch(65275, transactionHistory)).booleanValue();
    }

    public synchronized boolean isConnected() throws Exception {
        return ((Boolean) dispatch(65245, new Object[0])).booleanValue();
    }

    public synchronized boolean setCardApps(List<CardAppInfo> cardAppInfos) throws Exception {
        return ((Boolean) dispatch(43109, cardAppInfos)).booleanValue();
    }

    /**
     * A null profile is forwarded as is. The receiving branch can then return false without
     * writing.
     */
    public synchronized boolean setAppProfile(AppProfile appProfile) throws Exception {
        return ((Boolean) dispatch(93590, appProfile)).booleanValue();
    }

    public synchronized ConfigData getScaParameters() throws Exception {
        return (ConfigData) dispatch(67721, new Object[0]);
    }

    public synchronized Environment2 getEnvironment() throws Exception {
        return (Environment2) dispatch(43098, new Object[0]);
    }

    /**
     * The cast is unchecked at compile time, and a null from dispatch comes back as null.
     */
    public synchronized SessionInfo getDeviceUniqueId() throws Exception {
        return (SessionInfo) dispatch(11091, new Object[0]);
    }

    public synchronized List<CountedRecord> getApplicationLists() throws Exception {
        return (List) dispatch(50478, new Object[0]);
    }

    public synchronized boolean checkSecurity() throws Exception {
        return ((Boolean) dispatch(109565, new Object[0])).booleanValue();
    }

    public synchronized boolean setHashKey(String newHash) throws Exception {
        // Same argument shape as setHashValue, one String; only the selector differs.
        return ((Boolean) dispatch(12345, newHash)).booleanValue();
    }

    public synchronized MerchantPassword getPassword() throws Exception {
        return (MerchantPassword) dispatch(32020, new Object[0]);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the compiler asks for no throws
        // clause. Erasure makes the cast a no-op at run time, so the original throwable, checked
        // or not, propagates unchanged. The RuntimeException return type lets callers write throw
        // sneakyThrow(t) to end control flow.
        throw (T) thrown;
    }

    public static SecureDataCodec getSecureDataCodec(SessionManager a0) {
        // Returns null for every argument. The codec is reached through repositoryOf instead.
        return null;
    }

    public void clearKeyData() {
    }

    public void clearTerminalData() {
    }

    public boolean deleteRegistration() {
        // Returns false without touching storage.
        return false;
    }

    public TerminalKeyInfo getTerminalKeys() {
        // Returns null without reading storage.
        return null;
    }

    private TransactionData2 transactionData;

    public void setTransactionData(TransactionData2 transactionData) {
        // Stores the given reference, replacing any earlier value.
        this.transactionData = transactionData;
    }

    public Environment2 readEnvironment() {
        // Returns null without reading storage; getEnvironment is the accessor that goes through
        // dispatch.
        return null;
    }

    public boolean saveEnvironment(Environment2 a0) {
        // Returns false and ignores its argument. setEnvironment is the accessor that writes
        // through dispatch.
        return false;
    }
}
