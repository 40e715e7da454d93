/*
 * Contract between SecondaryDisplay and the driver-backed SDK. SecondaryDisplaySdkFactory wraps
 * either a hardware driver, when that driver reports itself present, or a no-op driver in
 * SecondaryDisplaySdkImpl, and hands it out as this type. Most operations return a DisplayResult
 * whose isSuccess and getCode tell the caller what happened, while initialize reports through
 * InitCallback instead. Besides single screens it covers media preloading and validation, an idle
 * slideshow and branding, display power and brightness, and calls that begin, update and end a
 * session, with listeners for session and display events.
 */
package com.bellera.app.invokekozen.secondarydisplay;

import android.content.Context;
import android.view.View;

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

import java.util.Collections;
import java.util.List;

/**
 * Public API for Tordedex secondary display integration.
 */
public interface SecondaryDisplaySdk {
    /**
     * SecondaryDisplay passes the application context and a default InitConfig, and treats a
     * callback code of 0 together with isAvailable() as ready.
     */
    void initialize(Context context, InitConfig config, InitCallback callback);

    DisplayResult preloadAssets(List<MediaAsset> assets);

    DisplayResult showImage(MediaAsset image);

    DisplayResult showBrandingImage(MediaAsset image);

    DisplayResult showView(View view);

    DisplayResult showQrCode(QrScreen screen);

    DisplayResult setOrientationHint(OrientationHint hint);

    DisplayResult showWaiting(WaitingScreen screen);

    DisplayResult showCustomerAction(CustomerActionScreen screen);

    DisplayResult showPaymentMethodPrompt(PaymentMethodScreen screen);

    DisplayResult showAmount(AmountScreen screen);

    DisplayResult showProgress(PaymentStep step, ProgressScreen screen);

    DisplayResult showStatus(StatusScreen screen);

    DisplayResult showMessage(MessageScreen screen);

    DisplayResult showIdle();

    DisplayResult startIdleSlideshow(List<MediaAsset> images, long intervalMs);

    DisplayResult stopIdleSlideshow();

    MediaValidationResult validateMedia(MediaAsset image);

    DisplayResult setBrightness(int brightness);

    DisplayResult setPower(boolean on);

    DisplayResult setKeepAwake(boolean enabled);

    DisplayResult clearScreen();

    DisplayInfo getDisplayInfo();

    /**
     * SecondaryDisplay consults this on every call and accepts the SDK as usable when it returns
     * true, even if the init callback has not arrived.
     */
    boolean isAvailable();

    /**
     * SecondaryDisplay clears its ready flag before calling this.
     */
    void release();

    /**
     * Non-instantiable holder for shared default values.
     */
    final class Defaults {
        private Defaults() {
        }

        /**
         * Collections.emptyList() is shared and immutable, so it fits wherever a List<MediaAsset>
         * is needed but cannot be added to.
         */
        public static List<MediaAsset> emptyAssets() {
            return Collections.emptyList();
        }
    }

    void setSessionListener(SessionListener listener);

    void setDisplayListener(SecondaryDisplayListener listener);

    DisplayResult setIdleBranding(IdleBrandingConfig config);

    DisplayResult setAutoReturnToIdle(long delayMs);

    DisplayResult beginSession(SessionConfig config);

    DisplayResult updateSession(SessionUpdate update);

    DisplayResult updateQrCode(QrUpdate update);

    DisplayResult cancelPendingUpdates();

    DisplayResult endSession(EndSessionConfig config);
}
