/*
 * Adapts the SecondaryDisplaySdk interface to a SecondaryDisplayDriver. It turns the driver's
 * integer codes, where 0 means success, into DisplayResult values and forwards events to optional
 * display and session listeners. initialize hands off to the driver asynchronously, and until its
 * callback reports success every call guarded by ensureReady fails with ERR_NOT_READY. Images
 * reach the hardware through driver.showPic with a path or URI, while clearScreen and showView
 * send an Android View sized to the driver's reported resolution. One session id is tracked at a
 * time; endSession schedules a return to the idle screen on the main looper, and beginSession,
 * cancelPendingUpdates and release cancel it.
 */
package com.bellera.app.invokekozen.secondarydisplay.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.bellera.app.invokekozen.secondarydisplay.SecondaryDisplaySdk;
import com.bellera.app.invokekozen.secondarydisplay.enums.MediaType;
import com.bellera.app.invokekozen.secondarydisplay.enums.OrientationHint;
import com.bellera.app.invokekozen.secondarydisplay.enums.PaymentStep;
import com.bellera.app.invokekozen.secondarydisplay.listeners.InitCallback;
import com.bellera.app.invokekozen.secondarydisplay.listeners.SecondaryDisplayListener;
import com.bellera.app.invokekozen.secondarydisplay.listeners.SessionListener;
import com.bellera.app.invokekozen.secondarydisplay.models.AmountScreen;
import com.bellera.app.invokekozen.secondarydisplay.models.CustomerActionScreen;
import com.bellera.app.invokekozen.secondarydisplay.models.DisplayInfo;
import com.bellera.app.invokekozen.secondarydisplay.models.DisplayResult;
import com.bellera.app.invokekozen.secondarydisplay.models.EndSessionConfig;
import com.bellera.app.invokekozen.secondarydisplay.models.IdleBrandingConfig;
import com.bellera.app.invokekozen.secondarydisplay.models.InitConfig;
import com.bellera.app.invokekozen.secondarydisplay.models.MediaAsset;
import com.bellera.app.invokekozen.secondarydisplay.models.MediaValidationResult;
import com.bellera.app.invokekozen.secondarydisplay.models.MessageScreen;
import com.bellera.app.invokekozen.secondarydisplay.models.PaymentMethodScreen;
import com.bellera.app.invokekozen.secondarydisplay.models.ProgressScreen;
import com.bellera.app.invokekozen.secondarydisplay.models.QrScreen;
import com.bellera.app.invokekozen.secondarydisplay.models.QrUpdate;
import com.bellera.app.invokekozen.secondarydisplay.models.SessionConfig;
import com.bellera.app.invokekozen.secondarydisplay.models.SessionUpdate;
import com.bellera.app.invokekozen.secondarydisplay.models.StatusScreen;
import com.bellera.app.invokekozen.secondarydisplay.models.WaitingScreen;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class SecondaryDisplaySdkImpl implements SecondaryDisplaySdk {

    private static final String TAG = "SecondaryDisplaySdk";

    /**
     * Error codes produced by this class itself; driver failures from setPower, setBrightness and
     * showImage pass the driver's own nonzero code through unchanged.
     */
    private static final int ERR_NOT_READY = -10;
    private static final int ERR_NOT_IMPLEMENTED = -100;

    /**
     * Bound to the main looper, so the delayed idle runnable posted by endSession runs on the main
     * thread whichever thread called endSession.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Never null, because the constructor substitutes a NoOpSecondaryDisplayDriver, so no call
     * site checks it.
     */
    private final SecondaryDisplayDriver driver;

    /**
     * Set only inside the driver init callback and cleared by release; isAvailable also rechecks
     * driver.isReady() on every call.
     */
    private boolean initialized;

    /**
     * Application context derived from the one passed to initialize; clearScreen fails with -1
     * while it is null, which is the case before initialize, after release, or when initialize got
     * a null context.
     */
    private Context appContext;

    private SecondaryDisplayListener displayListener;
    private SessionListener sessionListener;

    /**
     * Source of the idle image: its logo, or its first slideshow asset when there is no logo; set
     * by setIdleBranding or by initialize when the config carries a fallback.
     */
    private IdleBrandingConfig idleBranding;

    /**
     * Non-null only between beginSession and endSession, which lets endSession report
     * onSessionEnded once per begun session.
     */
    private String activeSessionId;

    /**
     * Delay endSession uses when its config gives none; initialize overwrites it from InitConfig
     * and setAutoReturnToIdle from the caller, and zero or less means return to idle immediately.
     */
    private long autoReturnToIdleMs = 3000L;

    /**
     * The one scheduled return-to-idle, kept so it can be removed from mainHandler; reset to null
     * once removed.
     */
    private Runnable pendingIdleRunnable;

    public SecondaryDisplaySdkImpl(SecondaryDisplayDriver driver) {
        this.driver = (driver != null) ? driver : new NoOpSecondaryDisplayDriver();
    }

    @Override
    public void initialize(Context context, InitConfig config, InitCallback callback) {
        // A null config is replaced by a fresh InitConfig, so its defaults still apply.
        InitConfig cfg = (config != null) ? config : new InitConfig();

        // Apply config defaults immediately (even before hardware init is finished)
        this.autoReturnToIdleMs = cfg.getAutoReturnToIdleMs();

        // A null fallback leaves any branding set earlier through setIdleBranding in place.
        if (cfg.getFallbackIdleBranding() != null) {
            this.idleBranding = cfg.getFallbackIdleBranding();
        }

        this.appContext = (context != null) ? context.getApplicationContext() : null;

        // Copied to a final local so the anonymous callback can read it; a negative value skips
        // the brightness call.
        final int defaultBrightness = cfg.getDefaultBrightness();

        // The driver receives the context as passed, not appContext; the callback may arrive
        // later, and until it reports success ensureReady-guarded calls fail.
        driver.initialize(context, new SecondaryDisplayDriver.DriverInitCallback() {
            @Override
            public void onResult(int code, String message) {
                // A zero code with a driver that is not ready counts as failure, in which case the
                // listener gets onError with code 0.
                initialized = (code == 0) && driver.isReady();

                // Set default brightness only when init succeeded
                if (initialized && defaultBrightness >= 0) {
                    driver.setBrightness(defaultBrightness);
                }

                // The caller's callback gets the raw driver code before the display listener is
                // told, even when readiness failed despite code 0.
                if (callback != null) callback.onResult(code, message);

                // For each init result the listener receives exactly one of onReady or onError.
                if (initialized && displayListener != null) {
                    displayListener.onReady();
                } else if (!initialized && displayListener != null) {
                    displayListener.onError(code, message);
                }
            }
        });
    }

    @Override
    public boolean isAvailable() {
        return initialized && driver.isReady();
    }

    @Override
    public DisplayInfo getDisplayInfo() {
        // Returns null instead of a DisplayInfo while not available.
        if (!isAvailable()) return null;

        int[] wh = driver.getScreenResolution();

        // Same fallback rule as showView: a driver result of {480} yields 480 by 172, and null
        // yields both fallback values.
        int w = 378;
        int h = 172;
        if (wh != null && wh.length > 0) w = wh[0];
        if (wh != null && wh.length > 1) h = wh[1];

        // Supported formats are fixed here, not queried from the driver.
        Set<MediaType> formats = new HashSet<>(Arrays.asList(MediaType.PNG, MediaType.JPEG, MediaType.GIF));

        return new DisplayInfo(w, h, true, formats, 100);
    }

    @Override
    public void release() {
        // The pending idle return is cancelled first so a delayed showIdle cannot fire after
        // release; listeners and the session are dropped without onSessionEnded, the driver is
        // released last, and initialize must run again before display calls succeed.
        cancelPendingIdle();
        stopIdleSlideshow();
        displayListener = null;
        sessionListener = null;
        activeSessionId = null;
        initialized = false;
        appContext = null;
        driver.release();
    }

    @Override
    public DisplayResult setIdleBranding(IdleBrandingConfig brandingConfig) {
        // Accepts null, after which showIdle clears the screen; needs no readiness, so it can be
        // called before initialize.
        this.idleBranding = brandingConfig;
        return DisplayResult.success();
    }

    @Override
    public DisplayResult showIdle() {
        if (!ensureReady()) return DisplayResult.failure(ERR_NOT_READY, "SDK not ready");

        // Logo first, then the first slideshow asset, otherwise a black screen through
        // clearScreen.
        MediaAsset logo = null;
        if (idleBranding != null) {
            logo = idleBranding.getLogo();
            if (logo == null && idleBranding.getSlideshow() != null && !idleBranding.getSlideshow().isEmpty()) {
                logo = idleBranding.getSlideshow().get(0);
            }
        }

        DisplayResult r;
        if (logo != null) {
            r = showImage(logo);
        } else {
            r = clearScreen();
        }

        // onIdleShown fires whenever the SDK was ready, even if the image or clear failed; the
        // returned result carries the outcome.
        if (displayListener != null) displayListener.onIdleShown();
        return r;
    }

    @Override
    public DisplayResult startIdleSlideshow(List<MediaAsset> assets, long intervalMs) {
        // Shows only the first image; intervalMs is not used
        List<MediaAsset> list = (assets != null && !assets.isEmpty()) ? assets :
                (idleBranding != null ? idleBranding.getSlideshow() : null);

        // Falls back to the branding slideshow when the argument is null or empty, and fails with
        // -1 when neither has assets.
        if (list == null || list.isEmpty()) return DisplayResult.failure(-1, "No slideshow assets");
        return showImage(list.get(0));
    }

    @Override
    public DisplayResult stopIdleSlideshow() {
        // No internal timer, nothing to stop
        return DisplayResult.success();
    }

    // -------------------------------------------------------------------------
    // Screen + hardware APIs
    // -------------------------------------------------------------------------

    @Override
    public DisplayResult clearScreen() {
        if (!ensureReady()) return DisplayResult.failure(ERR_NOT_READY, "SDK not ready");

        // Checked after readiness, so a ready SDK with no context reports -1 rather than
        // ERR_NOT_READY.
        if (appContext == null) return DisplayResult.failure(-1, "Context is null");

        // The screen is cleared by laying out a plain black View full-screen through showView, not
        // by a driver clear call.
        View v = new View(appContext);
        v.setBackgroundColor(android.graphics.Color.BLACK);

        DisplayResult r = showView(v);
        // Emits "cleared" in addition to any "view" event that showView's driver callback has
        // already sent.
        if (r.isSuccess() && displayListener != null) displayListener.onContentShown("cleared");
        return r;
    }

    @Override
    public DisplayResult setPower(boolean on) {
        if (!ensureReady()) return DisplayResult.failure(ERR_NOT_READY, "SDK not ready");

        // Nonzero driver codes become the failure code unchanged.
        int code = driver.setPower(on);
        return (code == 0) ? DisplayResult.success() : DisplayResult.failure(code, "setPower failed");
    }

    @Override
    public DisplayResult setBrightness(int level) {
        if (!ensureReady()) return DisplayResult.failure(ERR_NOT_READY, "SDK not ready");

        // The level is passed to the driver without range checks.
        int code = driver.setBrightness(level);
        return (code == 0) ? DisplayResult.success() : DisplayResult.failure(code, "setBrightness failed");
    }

    @Override
    public DisplayResult setKeepAwake(boolean enabled) {
        return DisplayResult.success();
    }

    @Override
    public DisplayResult setOrientationHint(OrientationHint hint) {
        return DisplayResult.success();
    }

    // -------------------------------------------------------------------------
    // Payment/UI APIs
    // -------------------------------------------------------------------------

    @Override
    public DisplayResult showAmount(AmountScreen screen) {
        return notImplemented("showAmount");
    }

    @Override
    public DisplayResult showPaymentMethodPrompt(PaymentMethodScreen screen) {
        return notImplemented("showPaymentMethodPrompt");
    }

    @Override
    public DisplayResult showQrCode(QrScreen screen) {
        // Only a prebuilt QR image is shown; rendering from the payload is not implemented
        if (screen != null && screen.getQrImage() != null) {
            // Shown as an ordinary image, so showImage's readiness and empty-path checks apply and
            // the listener sees an "image:" event.
            return showImage(screen.getQrImage());
        }
        return notImplemented("showQrCode(payload render)");
    }

    @Override
    public DisplayResult updateQrCode(QrUpdate update) {
        // Also reached from updateSession when a session update carries a QR.
        if (update != null && update.getQrImage() != null) {
            return showImage(update.getQrImage());
        }
        return notImplemented("updateQrCode");
    }

    @Override
    public DisplayResult showWaiting(WaitingScreen screen) {
        return notImplemented("showWaiting");
    }

    @Override
    public DisplayResult showCustomerAction(CustomerActionScreen screen) {
        return notImplemented("showCustomerAction");
    }

    @Override
    public DisplayResult showStatus(StatusScreen screen) {
        return notImplemented("showStatus");
    }

    @Override
    public DisplayResult showMessage(MessageScreen screen) {
        return notImplemented("showMessage");
    }

    @Override
    public DisplayResult showProgress(PaymentStep step, ProgressScreen screen) {
        // The step is reported before, and regardless of, readiness or whether any media is shown,
        // and needs no active session.
        if (sessionListener != null && step != null) sessionListener.onStepChanged(step);

        if (screen != null && screen.getMedia() != null) {
            return showImage(screen.getMedia());
        }

        return notImplemented("showProgress:" + step);
    }

    // -------------------------------------------------------------------------
    // Media APIs (implemented for images)
    // -------------------------------------------------------------------------

    @Override
    public DisplayResult showImage(MediaAsset asset) {
        if (!ensureReady()) return DisplayResult.failure(ERR_NOT_READY, "SDK not ready");
        // A null, empty or whitespace-only path is rejected; otherwise the untrimmed path goes to
        // the driver.
        if (asset == null || asset.getPathOrUri() == null || asset.getPathOrUri().trim().isEmpty()) {
            return DisplayResult.failure(-1, "Media path is empty");
        }

        String pathOrUri = asset.getPathOrUri();

        int code = driver.showPic(pathOrUri);
        if (code == 0) {
            // The event tag is "image:" followed by the exact path passed to the driver.
            if (displayListener != null) displayListener.onContentShown("image:" + pathOrUri);
            return DisplayResult.success();
        }

        return DisplayResult.failure(code, "showImage failed");
    }

    @Override
    public DisplayResult showView(final View view) {
        if (!ensureReady()) return DisplayResult.failure(ERR_NOT_READY, "SDK not ready");
        // Null view fails with -1 after the readiness check.
        if (view == null) return DisplayResult.failure(-1, "View is null");

        // Display resolution as reported by the driver
        int[] wh = driver.getScreenResolution();

        int dw = 378; // fallback resolution
        int dh = 172;

        // If the driver reports {400, 240} the view is measured at 400 by 240; a null result keeps
        // both fallbacks.
        if (wh != null && wh.length > 0) dw = wh[0];
        if (wh != null && wh.length > 1) dh = wh[1];

        // Measure and lay out the view at exactly the display size
        view.measure(
                View.MeasureSpec.makeMeasureSpec(dw, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dh, View.MeasureSpec.EXACTLY)
        );
        // Without measure and layout a freshly built View has zero size; this fixes it to fill the
        // display from the origin.
        view.layout(0, 0, dw, dh);

        // Only a failure reported synchronously by the driver turns into a failed result
        final int[] dispatchCode = new int[]{0};
        // One-element arrays because the anonymous callback can only capture effectively final
        // locals yet must write results back.
        final boolean[] done = new boolean[]{false};

        driver.showView(view, new SecondaryDisplayDriver.DriverResultCallback() {
            @Override public void onSuccess() {
                // Success leaves done false, so the method returns success either way.
                if (displayListener != null) displayListener.onContentShown("view");
            }

            @Override public void onFailure(int code, String message) {
                // A failure reported with code 0 is stored as -1 so the check below still treats
                // it as a failure.
                dispatchCode[0] = (code != 0) ? code : -1;
                done[0] = true;
                Log.e(TAG, "showView failed: code=" + code + " message=" + message);
                // The listener receives the driver's raw code, which may be 0.
                if (displayListener != null) displayListener.onError(code, message);
            }
        });

        // A failure the driver reports after showView has returned is not reflected in the result;
        // the listener's onError is then the only signal.
        if (done[0] && dispatchCode[0] != 0) {
            return DisplayResult.failure(dispatchCode[0], "showView failed");
        }
        return DisplayResult.success();
    }

    @Override
    public DisplayResult showBrandingImage(MediaAsset asset) {
        // Delegates directly to showImage, with the same checks and events.
        return showImage(asset);
    }

    @Override
    public DisplayResult preloadAssets(List<MediaAsset> assets) {
        return DisplayResult.success();
    }

    @Override
    public MediaValidationResult validateMedia(MediaAsset asset) {
        // Only the path is checked; the asset's declared type is returned without reading the
        // file.
        if (asset == null || asset.getPathOrUri() == null || asset.getPathOrUri().trim().isEmpty()) {
            return MediaValidationResult.fail("Empty path/URI");
        }
        return MediaValidationResult.ok(asset.getType());
    }

    // -------------------------------------------------------------------------
    // Session helpers
    // -------------------------------------------------------------------------

    @Override
    public DisplayResult beginSession(SessionConfig config) {
        // A config or session id that is null fails with -1 and leaves any active session
        // untouched.
        if (config == null || config.getSessionId() == null) {
            return DisplayResult.failure(-1, "sessionId required");
        }

        // Stops a return-to-idle left by an earlier endSession from replacing the new session's
        // screens.
        cancelPendingIdle();
        // Overwrites any active id without ending it, so the replaced session gets no
        // onSessionEnded.
        activeSessionId = config.getSessionId();

        if (sessionListener != null) sessionListener.onSessionStarted(activeSessionId);

        if (config.isKeepAwake()) setKeepAwake(true);

        return DisplayResult.success();
    }

    @Override
    public DisplayResult updateSession(SessionUpdate update) {
        // Only QR updates are forwarded; any other update returns success without touching the
        // screen.
        if (update != null && update.getQr() != null) {
            return updateQrCode(update.getQr());
        }
        return DisplayResult.success();
    }

    @Override
    public DisplayResult endSession(EndSessionConfig config) {
        EndSessionConfig cfg = (config != null) ? config : new EndSessionConfig();

        if (cfg.getFinalStatus() != null) {
            // The status result is ignored, so the session ends even if that screen fails.
            showStatus(cfg.getFinalStatus());
        }

        String ended = activeSessionId;
        activeSessionId = null;

        // Calling endSession twice notifies the listener only once, since the id is already null
        // the second time.
        if (ended != null && sessionListener != null) sessionListener.onSessionEnded(ended);

        // An explicit config delay wins, including 0; with null the default applies, e.g. 3000 ms
        // posts showIdle three seconds later.
        long delayMs = (cfg.getReturnToIdleAfterMs() != null)
                ? cfg.getReturnToIdleAfterMs()
                : autoReturnToIdleMs;

        // Keeps at most one pending return-to-idle.
        cancelPendingIdle();

        // An immediate return runs showIdle synchronously on the calling thread.
        if (delayMs <= 0L) {
            showIdle();
        } else {
            pendingIdleRunnable = new Runnable() {
                @Override public void run() {
                    showIdle();
                }
            };
            mainHandler.postDelayed(pendingIdleRunnable, delayMs);
        }

        return DisplayResult.success();
    }

    @Override
    public DisplayResult setAutoReturnToIdle(long delayMs) {
        // Not validated; zero or a negative value makes endSession return to idle at once.
        autoReturnToIdleMs = delayMs;
        return DisplayResult.success();
    }

    @Override
    public DisplayResult cancelPendingUpdates() {
        cancelPendingIdle();
        return DisplayResult.success();
    }

    @Override
    public void setDisplayListener(SecondaryDisplayListener listener) {
        this.displayListener = listener;
    }

    @Override
    public void setSessionListener(SessionListener listener) {
        this.sessionListener = listener;
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    private boolean ensureReady() {
        // Logs each refusal, then returns false so callers can fail with ERR_NOT_READY.
        if (!isAvailable()) {
            Log.w(TAG, "Secondary display SDK not ready");
            return false;
        }
        return true;
    }

    private void cancelPendingIdle() {
        if (pendingIdleRunnable != null) {
            // Removes only this runnable's queued posts; a showIdle already running is unaffected.
            mainHandler.removeCallbacks(pendingIdleRunnable);
            pendingIdleRunnable = null;
        }
    }

    private DisplayResult notImplemented(String featureName) {
        Log.w(TAG, "Not implemented yet: " + featureName);
        return DisplayResult.failure(ERR_NOT_IMPLEMENTED, "Stub: " + featureName + " not implemented yet");
    }
}
