/*
 * Manages one process-wide binding to an external service exposing ISystemExtApi and turns its
 * status-bar lock call into RestrictedModeResult values. Binding is started only from a task
 * posted to the main thread. A waiting thread blocks on its own CountDownLatch, which the
 * connection callback, a failed bind or a reset counts down; in bindIfNeeded a main-thread caller
 * hands that wait to bindExecutor instead. initialize must run first to store the application
 * context, and release undoes the binding and that context.
 */
package com.bellera.app.invokewizor.restrictedmode.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.bellera.app.invokewizor.restrictedmode.enums.RestrictedModeResultCode;
import com.bellera.app.invokewizor.restrictedmode.models.RestrictedModeResult;
import com.wizarpos.wizarviewagentassistant.aidl.ISystemExtApi;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class SystemExtApiClient {

    private static final String TAG = "invokewizorRestricted";
    private static final String WP_PACKAGE = "com.wizarpos.wizarviewagentassistant";
    private static final String WP_SERVICE =
            "com.wizarpos.wizarviewagentassistant.SystemExtApiService";
    /**
     * Connection wait limit for a background caller; a main-thread caller does not wait.
     */
    private static final long BIND_TIMEOUT_MS = 15_000L;

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built client to
     * other threads.
     */
    private static volatile SystemExtApiClient instance;

    /**
     * Runs work on the main thread, where binding, unbinding and the delayed unlock retries take
     * place.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so warm-up waits and waits deferred from the main thread run one after
     * another, off the main thread.
     */
    private final ExecutorService bindExecutor = Executors.newSingleThreadExecutor();
    /**
     * Guards connectLatch, which a waiting thread writes and main-thread code reads.
     */
    private final Object bindMonitor = new Object();
    /**
     * True from a bindService request until the connection callback, a disconnect, a failed bind
     * or a reset; lets a later waiter join an in-flight bind instead of binding again.
     */
    private final AtomicBoolean bindingInProgress = new AtomicBoolean(false);

    /**
     * Null until initialize and again after release; isInitialized and every public call test it.
     */
    private Context appContext;
    private ISystemExtApi systemExtApi;
    private volatile boolean serviceConnected;
    /**
     * Set when bindService is called; tells resetBindingInternal that an unbind is needed even if
     * no connection ever arrived.
     */
    private volatile boolean bindAttempted;
    /**
     * Set when bindService returns false or the connect callback throws; the next blocking connect
     * clears it when no bind is in flight.
     */
    private volatile boolean bindFailed;
    /**
     * Holds only the most recent waiter's latch; a newer waiter replaces it, so an earlier waiter
     * can only be released by its own timeout.
     */
    private CountDownLatch connectLatch;
    /**
     * True when the last successful setStatusBarLocked call locked the bar, so a later connection
     * unlocks it again.
     */
    private volatile boolean statusBarLockedBySdk;
    /**
     * Set by forceReleaseStatusBarLock so the next connection callback unlocks the bar even if the
     * SDK never locked it.
     */
    private volatile boolean clearStatusBarOnNextConnect;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        // Runs on the main thread. After storing the proxy it unlocks the bar if either flag asks,
        // and in finally it clears bindingInProgress and wakes the waiter, even when setup threw.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            try {
                systemExtApi = ISystemExtApi.Stub.asInterface(service);
                serviceConnected = true;
                bindFailed = false;
                Log.i(TAG, "SystemExtApiService connected");
                if (clearStatusBarOnNextConnect || statusBarLockedBySdk) {
                    // Both flags are cleared only after a successful unlock, so a failed unlock
                    // here is tried again on the next connection.
                    try {
                        systemExtApi.setStatusBarLocked(false);
                        statusBarLockedBySdk = false;
                        clearStatusBarOnNextConnect = false;
                        Log.i(TAG, "Cleared status bar lock on service connect (DvPayLite pattern)");
                    } catch (RemoteException e) {
                        Log.w(TAG, "Could not clear status bar lock on connect", e);
                    }
                }
            } catch (Exception e) {
                // Any other exception counts as a failed bind, which the next
                // ensureConnectedBlocking call resets before binding again.
                serviceConnected = false;
                bindFailed = true;
                Log.e(TAG, "SystemExtApiService connection failed", e);
            } finally {
                bindingInProgress.set(false);
                signalConnectWaiters();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            serviceConnected = false;
            systemExtApi = null;
            bindingInProgress.set(false);
            Log.w(TAG, "SystemExtApiService disconnected");
        }
    };

    private SystemExtApiClient() {
    }

    /**
     * The unsynchronized read serves the common case, and the second check inside the lock stops
     * two threads from each creating a client.
     */
    public static SystemExtApiClient getInstance() {
        if (instance == null) {
            synchronized (SystemExtApiClient.class) {
                if (instance == null) {
                    instance = new SystemExtApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized like release, so storing and clearing the context never overlap. Success means
     * only that the context was stored and a background bind was queued; the connection outcome is
     * just logged.
     */
    public synchronized RestrictedModeResult initialize(Context context) {
        if (context == null) {
            return RestrictedModeResult.of(
                    RestrictedModeResultCode.INVALID_ARGUMENT,
                    "Context is required"
            );
        }
        // The application context lives as long as the process, so the binding is not tied to the
        // caller's activity.
        appContext = context.getApplicationContext();
        warmUpBind();
        return RestrictedModeResult.success("Restricted mode SDK initialized");
    }

    private void warmUpBind() {
        bindExecutor.execute(() -> {
            // Executes on bindExecutor, so this wait of up to 3 seconds plus BIND_TIMEOUT_MS never
            // holds the caller.
            RestrictedModeResult result = ensureConnectedBlocking();
            Log.i(TAG, "warmUpBind result: " + result.getCode() + " — " + result.getMessage());
        });
    }

    public boolean isInitialized() {
        return appContext != null;
    }

    /**
     * Gate for every service call: NOT_INITIALIZED before initialize, success when a proxy is
     * held, otherwise a connect attempt that depends on the thread. For example, a first
     * setStatusBarLocked from an activity on the main thread returns the pending error, and the
     * same call after the callback has arrived succeeds.
     */
    public RestrictedModeResult bindIfNeeded() {
        if (appContext == null) {
            return RestrictedModeResult.of(
                    RestrictedModeResultCode.NOT_INITIALIZED,
                    "Call initialize(Context) first"
            );
        }
        if (serviceConnected && systemExtApi != null) {
            return RestrictedModeResult.success("SystemExtApi already connected");
        }
        // From the main thread the wait moves to the bind executor without blocking; the
        // connection callback needs the main thread, so this call reports it as not yet connected.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                bindExecutor.execute(this::ensureConnectedBlocking);
                return RestrictedModeResult.of(
                        RestrictedModeResultCode.PLATFORM_ERROR,
                        "SystemExtApiService connection pending; try again once connected"
                );
            } catch (Exception e) {
                Log.e(TAG, "bindIfNeeded on main thread failed", e);
                // The connection may have arrived meanwhile despite the exception.
                if (serviceConnected && systemExtApi != null) {
                    return RestrictedModeResult.success("SystemExtApi connected");
                }
                return RestrictedModeResult.of(
                        RestrictedModeResultCode.PLATFORM_ERROR,
                        "Failed waiting for SystemExtApiService: " + e.getMessage()
                );
            }
        }
        return ensureConnectedBlocking();
    }

    /**
     * Waits in two stages: up to 3 seconds for the posted bind task to run, then up to
     * BIND_TIMEOUT_MS for this call's latch. On the main thread the first stage could only time
     * out, because the posted task needs that same thread.
     */
    private RestrictedModeResult ensureConnectedBlocking() {
        if (serviceConnected && systemExtApi != null) {
            return RestrictedModeResult.success("SystemExtApi already connected");
        }
        // Forgets an earlier failed bind only while no bind is in flight, so this attempt starts
        // from cleared flags.
        if (bindFailed && !bindingInProgress.get()) {
            bindAttempted = false;
            bindFailed = false;
        }
        // The latch is published before the bind is posted, so a fast connection callback still
        // finds it to count down.
        CountDownLatch localLatch = new CountDownLatch(1);
        synchronized (bindMonitor) {
            connectLatch = localLatch;
        }
        AtomicReference<RestrictedModeResult> bindResultRef = new AtomicReference<>();
        final CountDownLatch postLatch = new CountDownLatch(1);
        mainHandler.post(() -> {
            try {
                bindResultRef.set(startBindOnMainThread());
            } finally {
                postLatch.countDown();
            }
        });
        try {
            if (!postLatch.await(3, TimeUnit.SECONDS)) {
                return RestrictedModeResult.of(
                        RestrictedModeResultCode.THREAD_ERROR,
                        "Timed out posting bind to main thread"
                );
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return RestrictedModeResult.of(
                    RestrictedModeResultCode.THREAD_ERROR,
                    "Interrupted while posting bind to main thread"
            );
        }

        RestrictedModeResult bindResult = bindResultRef.get();
        // A success can mean bind requested or bind already in progress, and a null result means
        // the posted task threw; each case goes on to wait on the latch.
        if (bindResult != null && !bindResult.isSuccess()) {
            return bindResult;
        }

        try {
            if (!localLatch.await(BIND_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                // The service may have connected after a newer waiter replaced this latch, so the
                // state is checked again before a timeout is reported.
                if (serviceConnected && systemExtApi != null) {
                    return RestrictedModeResult.success("SystemExtApi connected");
                }
                return RestrictedModeResult.of(
                        RestrictedModeResultCode.PLATFORM_ERROR,
                        "Timed out waiting for SystemExtApiService"
                );
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return RestrictedModeResult.of(
                    RestrictedModeResultCode.THREAD_ERROR,
                    "Interrupted while waiting for SystemExtApiService"
            );
        } finally {
            synchronized (bindMonitor) {
                // Clears the field only if it still holds this call's latch, leaving a newer
                // waiter's latch in place.
                if (connectLatch == localLatch) {
                    connectLatch = null;
                }
            }
        }

        // A failed bind or a reset also releases the latch, so a released latch alone does not
        // mean connected.
        if (serviceConnected && systemExtApi != null) {
            return RestrictedModeResult.success("SystemExtApi connected");
        }
        return RestrictedModeResult.of(
                RestrictedModeResultCode.PLATFORM_ERROR,
                "Timed out waiting for SystemExtApiService"
        );
    }

    /**
     * Called only from the task that ensureConnectedBlocking posts. When already connected it
     * releases the waiter itself, since no connection callback will follow; when a bind is in
     * flight it reports success so the waiter joins that bind.
     */
    private RestrictedModeResult startBindOnMainThread() {
        if (serviceConnected && systemExtApi != null) {
            signalConnectWaiters();
            return RestrictedModeResult.success("SystemExtApi already connected");
        }
        if (bindingInProgress.get()) {
            Log.i(TAG, "SystemExtApi bind already in progress");
            return RestrictedModeResult.success("Bind in progress");
        }
        if (appContext == null) {
            return RestrictedModeResult.of(
                    RestrictedModeResultCode.NOT_INITIALIZED,
                    "Call initialize(Context) first"
            );
        }

        // Both flags are set before bindService; the connection callback cannot run until this
        // main-thread task returns, so it always sees them set.
        bindAttempted = true;
        bindingInProgress.set(true);

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(WP_PACKAGE, WP_SERVICE));
        Log.i(TAG, "Binding SystemExtApiService…");
        // A false return means no callback will come, so the waiter is released here with
        // bindFailed set instead of waiting out the full timeout.
        if (!appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            bindingInProgress.set(false);
            bindFailed = true;
            signalConnectWaiters();
            return RestrictedModeResult.of(
                    RestrictedModeResultCode.PLATFORM_ERROR,
                    "Unable to bind SystemExtApiService — is WizarView Agent Assistant installed?"
            );
        }
        return RestrictedModeResult.success("Bind requested");
    }

    /**
     * Reads the latch under the monitor and counts it down outside; with no waiter registered the
     * signal is dropped.
     */
    private void signalConnectWaiters() {
        CountDownLatch latch;
        synchronized (bindMonitor) {
            latch = connectLatch;
        }
        if (latch != null) {
            latch.countDown();
        }
    }

    /**
     * Every path starts with bindIfNeeded, so a main-thread call made before the connection exists
     * returns the pending error and never reaches the service.
     */
    public RestrictedModeResult setStatusBarLocked(boolean locked) {
        RestrictedModeResult bind = bindIfNeeded();
        if (!bind.isSuccess()) {
            return bind;
        }
        // Copied to a local because onServiceDisconnected can null the field between the check and
        // the call.
        ISystemExtApi api = systemExtApi;
        if (api == null) {
            return RestrictedModeResult.of(
                    RestrictedModeResultCode.PLATFORM_ERROR,
                    "SystemExtApiService disconnected"
            );
        }
        try {
            api.setStatusBarLocked(locked);
            // Recorded only after the remote call returns, so a reconnect unlocks the bar only
            // when the last successful call locked it.
            statusBarLockedBySdk = locked;
            Log.i(TAG, "setStatusBarLocked(" + locked + ")");
            return RestrictedModeResult.success(
                    locked ? "Status bar pull-down restricted" : "Status bar pull-down allowed"
            );
        } catch (RemoteException e) {
            Log.e(TAG, "setStatusBarLocked failed", e);
            return RestrictedModeResult.of(
                    RestrictedModeResultCode.PLATFORM_ERROR,
                    "setStatusBarLocked failed: " + e.getMessage()
            );
        } catch (SecurityException e) {
            Log.e(TAG, "setStatusBarLocked permission denied", e);
            return RestrictedModeResult.of(
                    RestrictedModeResultCode.PERMISSION_DENIED,
                    "Missing CLOUDPOS_LOCK_STATUS_BAR or device privilege"
            );
        }
    }

    /**
     * Unlocks the status bar, refreshes the service binding and unlocks again, then schedules
     * delayed unlock retries.
     */
    public RestrictedModeResult forceReleaseStatusBarLock() {
        if (appContext == null) {
            return RestrictedModeResult.of(
                    RestrictedModeResultCode.NOT_INITIALIZED,
                    "Call initialize(Context) first"
            );
        }
        // This first result is kept, and it is what the method returns when both this unlock and
        // the one after the rebind succeed.
        RestrictedModeResult apiUnlock = setStatusBarLocked(false);
        // Set before the unbind, so the next connection callback unlocks the bar even if the
        // explicit unlock below never runs.
        clearStatusBarOnNextConnect = true;
        resetBindingOnMainThread();

        // After the reset no proxy exists, so on the main thread this returns the pending error
        // and the method ends before scheduling retries; the flag set above then unlocks the bar
        // once the new connection arrives.
        RestrictedModeResult bindResult = bindIfNeeded();
        if (!bindResult.isSuccess()) {
            return bindResult;
        }
        RestrictedModeResult rebind = setStatusBarLocked(false);
        scheduleStatusBarUnlockRetries();
        if (!rebind.isSuccess()) {
            return rebind;
        }
        // Reached only when the second unlock succeeded; the first unlock's result is returned if
        // it also succeeded, otherwise the second's.
        return apiUnlock.isSuccess() ? apiUnlock : rebind;
    }

    /**
     * Posts three unlock attempts to the main thread, at 0, 400 and 1200 ms; nothing is posted
     * before initialize or after release.
     */
    void scheduleStatusBarUnlockRetries() {
        if (appContext == null) {
            return;
        }
        mainHandler.post(() -> invokeUnlockIfBound("immediate"));
        mainHandler.postDelayed(() -> invokeUnlockIfBound("delay-400ms"), 400L);
        mainHandler.postDelayed(() -> invokeUnlockIfBound("delay-1200ms"), 1200L);
    }

    private void invokeUnlockIfBound(String phase) {
        // Uses the proxy only while connected; unlike setStatusBarLocked it never binds, so a
        // phase with no connection is only logged.
        if (serviceConnected) {
            ISystemExtApi api = systemExtApi;
            if (api != null) {
                try {
                    api.setStatusBarLocked(false);
                    statusBarLockedBySdk = false;
                    Log.i(TAG, "setStatusBarLocked(false) [" + phase + "]");
                } catch (RemoteException e) {
                    Log.e(TAG, "Status bar unlock failed (" + phase + ")", e);
                }
                return;
            }
        }
        Log.w(TAG, "Status bar unlock skipped (" + phase + ") — service not connected");
    }

    /**
     * Unbinding happens on the main thread. From another thread the reset is posted and awaited
     * for at most 3 seconds, and the caller continues after that even if the reset has not run.
     */
    private void resetBindingOnMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            resetBindingInternal();
            return;
        }
        final CountDownLatch latch = new CountDownLatch(1);
        mainHandler.post(() -> {
            try {
                resetBindingInternal();
            } finally {
                latch.countDown();
            }
        });
        try {
            latch.await(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void resetBindingInternal() {
        // unbindService is called only after a bind was started or a connection made; an exception
        // from it is logged and the flags below are still reset.
        if (appContext != null && (serviceConnected || bindAttempted)) {
            try {
                appContext.unbindService(serviceConnection);
                Log.i(TAG, "SystemExtApiService unbound for status bar unlock refresh");
            } catch (Exception e) {
                Log.w(TAG, "unbindService: " + e.getMessage());
            }
        }
        serviceConnected = false;
        systemExtApi = null;
        bindAttempted = false;
        bindFailed = false;
        bindingInProgress.set(false);
        // Releases any waiter early; it then finds no connection and reports the timeout error
        // instead of waiting the full BIND_TIMEOUT_MS.
        signalConnectWaiters();
    }

    /**
     * Afterwards isInitialized returns false, and clearing statusBarLockedBySdk stops a later
     * connection from unlocking the bar because of an earlier SDK lock.
     */
    public synchronized void release() {
        resetBindingOnMainThread();
        appContext = null;
        statusBarLockedBySdk = false;
    }
}
