/*
 * Brings a tap-on-phone SoftPOS SDK to a ready state and reports the outcome to a
 * CardTapReadyListener. initializeSoftPOS sets a static guard, and configureSoftPos obtains a host
 * certificate, either stored locally or fetched and then stored, and pushes it with host settings
 * into SoftPosInfo. Only after that does startSoftPosInitialize ask the SDK to initialize. When
 * the SDK needs registration, registerSoftPos registers with ids derived from the device TPN and
 * restarts the sequence. Failures pass through unRegisterTheService, which may unregister before
 * tapInitError notifies the listener; the guard and the service instance are static.
 */
package com.bellera.app.top.device.tap_on_phone.detect_tap;

import android.app.Activity;

import com.pelriren.softpos.SoftPosService;
import com.pelriren.softpos.interfaces.InitializeListener;
import com.pelriren.softpos.interfaces.RegisterListener;
import com.pelriren.softpos.interfaces.UnregisterListener;
import com.pelriren.softpos.kernel.BeepType;
import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.utils.SoftPosInfo;
import com.bellera.app.top.R;
import com.bellera.app.top.business.tap_on_phone.host_config.TopHostManager;
import com.bellera.app.top.business.webservice.CertificateFetcher;
import com.bellera.app.top.uilayer.Asos.AsosManager;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.cardpresent.UICardPresentScreen;
import com.bellera.app.top.utility.CertificateStorageUtil;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.DAO;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class CardTapManager {
    /**
     * Supplies the application context, resources and certificate storage; the no-argument
     * constructor leaves it and dao null, and configureSoftPos then stops before any SDK call.
     */
    private Activity activity = null;//context
    private CardTapReadyListener cardTapReadyListener = null;
    /**
     * Static and volatile, so one initialization at a time is allowed across all CardTapManager
     * instances; every path that ends an attempt sets it back to false.
     */
    private static volatile boolean isInitInProgress = false;
    /**
     * In seconds; setupSoftPos treats 0 as 60.
     */
    private int transactionTimeOut = 60;

    private DAO dao = null;

    /**
     * Created lazily from the first activity's application context and then reused by every
     * instance.
     */
    private static SoftPosService softPosServiceInstance = null;

    public CardTapManager() {

    }

    public CardTapManager(Activity activity, DAO dao) {
        this.activity = activity;
        this.dao = dao;
    }

    public void setCardTapReadyListener(CardTapReadyListener cardTapReadyListener) {
        this.cardTapReadyListener = cardTapReadyListener;
    }



    /**
     * Read only when setupSoftPos runs, so it must be set before initializeSoftPOS or
     * unRegisterService to take effect.
     */
    public void setTransactionTimeOut(int transactionTimeOut) {
        this.transactionTimeOut = transactionTimeOut;
    }

    /**
     * Returns at once; readiness or failure arrives later through the listener, possibly after an
     * asynchronous certificate fetch.
     */
    public void initializeSoftPOS() {

        // Guard against duplicate invocations while an initialization is still running.
        if (isInitInProgress) {
            Utils.logPrint('E', "initializeSoftPOS: ignored, init already in progress");
            return;
        }
        isInitInProgress = true;
        // startSoftPosInitialize runs only after a certificate has been applied; configureSoftPos
        // clears the guard on the paths that never reach it.
        configureSoftPos(this::startSoftPosInitialize);
    }

    private void startSoftPosInitialize() {
        SoftPosService softPosService = getSoftPosServiceInstance();
        Utils.logPrint('E', "NFC--VERSION--" + softPosService.getVersion());

        try {
            // Each callback below except onRegisterNeed clears the guard before reporting, so a
            // new initializeSoftPOS call is accepted afterwards.
            softPosService.initialize(new InitializeListener() {
                @Override
                public void onPOSReady() {
                    Utils.logPrint('E', "NFC--POS-READY--");
                    isInitInProgress = false;
                    onCardReadyToTap(softPosService);
                }

                @Override
                public void onRegisterNeed() {
                    Utils.logPrint('E', "NFC--onRegisterNeed--");
                    // The guard stays true here; registerSoftPos clears it on each of its success,
                    // error, empty-TPN and exception outcomes.
                    registerSoftPos(softPosService);
                }

                @Override
                public void onPermissionNeed(ArrayList<String> permissions) {
                    Utils.logPrint('E', "NFC--onPermissionNeed--");
                    isInitInProgress = false;
                    // Code 0 with an empty message goes through the unregister path, and
                    // tapInitError then substitutes the tap_init_error string resource.
                    onTapInitError(softPosService, 0, "");
                }

                @Override
                public void onInitializeError(SoftPosError softPosError) {
                    printSoftPosError("NFC--onInitializeError--", softPosError);
                    isInitInProgress = false;
                    onTapInitError(softPosService, softPosError.getErrorCode(), softPosError.getErrorMessage());
                }
            });
        } catch (Exception exp) {
            isInitInProgress = false;
            onTapInitError(softPosService, 0, "");
            Utils.logPrint('E', Utils.stackTraceToString(exp));
        }
    }


    /**
     * Derives both ids from the TPN: for example, TPN "123456789012" gives mid "000123456789012"
     * and tid "56789012". A TPN shorter than eight characters makes getTid throw, which the catch
     * below reports as code 0.
     */
    private void registerSoftPos(SoftPosService softPosService) {
        try {
            if (!BaseActivity.getDeviceTPNNumber().isEmpty()) {
                String mid = getMid(BaseActivity.getDeviceTPNNumber());
                String tid = getTid(BaseActivity.getDeviceTPNNumber());

                Utils.logPrint('E', "NFC--mid--" + mid);
                Utils.logPrint('E', "NFC--tid--" + tid);

                softPosService.register(mid, tid, "softpos", new RegisterListener() {
                    @Override
                    public void onRegisterSuccess() {
                        Utils.logPrint('E', "NFC--onRegisterSuccess--");
                        // The guard is cleared first because initializeSoftPOS ignores calls while
                        // it is true; the call then repeats certificate configuration and SDK
                        // initialization.
                        isInitInProgress = false;
                        initializeSoftPOS();
                    }

                    @Override
                    public void onRegisterError(SoftPosError softPosError) {
                        printSoftPosError("NFC--onRegisterError--", softPosError);
                        isInitInProgress = false;
                        onTapInitError(softPosService, softPosError.getErrorCode(), softPosError.getErrorMessage());
                    }
                });

            } else {
                isInitInProgress = false;
                onTapInitError(softPosService, 0, "");

            }

        } catch (Exception e) {
            isInitInProgress = false;
            onTapInitError(softPosService, 0, "");
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Codes 100 and 101 are reported straight away with their fixed texts; any other code,
     * including 0 from local failures, first unregisters the service and reports once the SDK
     * answers.
     */
    private void unRegisterTheService(SoftPosService softPosService, int errorCode, String errorMessage) {
        try {
            if (errorCode == 101 || errorCode == 100) {
                tapInitError(errorCode, getErrorMessage(errorCode, errorMessage));
            } else {
                if(null == softPosService) return;

                softPosService.unregister(new UnregisterListener() {
                    @Override
                    public void onUnregisterSuccess() {
                        Utils.logPrint('E', "NFC--onUnregisterSuccess--");
                        Utils.logPrint('E', "NFC--onUnregisterSuccess-- errorCode: " + errorCode);
                        Utils.logPrint('E', "NFC--onUnregisterSuccess-- errorMessage: " + errorMessage);
                        tapInitError(errorCode, getErrorMessage(errorCode, errorMessage));

                    }


                    @Override
                    public void onUnregisterError(SoftPosError softPosError) {
                        printSoftPosError("NFC--onUnregisterError--", softPosError);
                        // Passes the raw message, not the getErrorMessage mapping used on success,
                        // so a code such as 104 keeps the caller's text here.
                        tapInitError(errorCode, errorMessage);
                    }
                });
            }
        } catch (Exception e) {
            Utils.logPrint('E', "NFC--onUnregister--EXP:" + e.getMessage());
            tapInitError(errorCode, errorMessage);
        }
    }

    /**
     * Drops the report when no listener is set; a message rejected by Utils.checkStringValue is
     * replaced with the tap_init_error string resource.
     */
    private void tapInitError(int errorCode, String errorMessage) {
        if (cardTapReadyListener != null) {
            if (!Utils.checkStringValue(errorMessage)) {
                errorMessage = activity.getResources().getString(R.string.tap_init_error);
            }
            cardTapReadyListener.onTapInitError(errorCode, errorMessage);
        }
    }

    /**
     * Unregisters without notifying the listener; both outcomes are only logged.
     */
    public void unRegisterTheExistingPosService(SoftPosService softPosService) {
        if (null != softPosService) {
            softPosService.unregister(new UnregisterListener() {
                @Override
                public void onUnregisterSuccess() {
                    Utils.logPrint('E', "NFC--onUnregisterSuccess--");
                }

                @Override
                public void onUnregisterError(SoftPosError exception) {
                    printSoftPosError("NFC--unRegisterTheExistingPosService--", exception);
                }
            });
        }
    }

    private void onCardReadyToTap(SoftPosService softPosService) {
        if(null!=cardTapReadyListener)
            cardTapReadyListener.onCardReadyToTap(softPosService);
    }

    private void onTapInitError(SoftPosService softPosService, int errorCode, String errorMessage) {
        unRegisterTheService(softPosService, errorCode, errorMessage);
    }

    // Configures SoftPOS without a completion callback.
    private void configureSoftPos() {
        configureSoftPos(null);
    }

    // onConfigured is run once the certificate is available: synchronously when it is stored
    // locally, or from the fetcher callback when it has to be fetched first.
    private void configureSoftPos(Runnable onConfigured) {
        // isInitInProgress is set by the caller (initializeSoftPOS); paths that end without
        // reaching onConfigured reset it so later initializeSoftPOS calls are not ignored.

        if (activity == null) {
            Utils.logPrint('E', "configureSoftPos: activity is null, aborting");
            isInitInProgress = false;
            return;
        }

        String domain = CertificateStorageUtil.resolveDomainByBuildMode();

        try {
            Utils.logPrint('E', "initializing configureSoftPos " + domain);
            // A null result means nothing usable is stored locally and falls through to the
            // network fetch below; an exception also leads to the fetch.
            InputStream bundledCert = CertificateStorageUtil.getX509ToInputStream(activity, domain);
            if (bundledCert != null) {
                setupSoftPos(bundledCert);
                Utils.logPrint('E', "configureSoftPos: cert ready (sync) for " + domain);
                if (onConfigured != null) onConfigured.run();
                return;
            }
        } catch (Exception e) {
            Utils.logPrint('E', "Local certificate fetch failed for " + domain + ": " + Utils.stackTraceToString(e));
            fetchAndSetupCertificate(domain, onConfigured);
            return;
        }

        fetchAndSetupCertificate(domain, onConfigured);
    }

    /**
     * Writes static SDK settings, so they hold for every manager until the next call. With
     * transactionTimeOut 0 the L2 host response timeout becomes 60 × 1000 = 60000 ms; with 45 it
     * becomes 45000 ms.
     */
    private void setupSoftPos(InputStream hostCertificate) {
        TopHostManager hostManager = new TopHostManager();

        int transactionTimeOutSec = (transactionTimeOut == 0) ? 60 : transactionTimeOut;
        int l2HostResponseTimeoutMs = transactionTimeOutSec * 1000;

        SoftPosInfo.setHostCertificate(hostCertificate);
        SoftPosInfo.setUrl(hostManager.getHostUrl());
        SoftPosInfo.setAcquirerId(hostManager.getAcquirerId());
        SoftPosInfo.setConnectionTimeoutSec(hostManager.getTimeOut());
        SoftPosInfo.setHostName(hostManager.getHostName());
        SoftPosInfo.enableForegroundDispatch();
        SoftPosInfo.setL2HostResponseTimeoutMs(l2HostResponseTimeoutMs);
        SoftPosInfo.disableGeoCoordinates();
    }

    /**
     * The callback runs whenever CertificateFetcher answers. A missing pin or certificate ends
     * with code 100 and no SoftPOS setup. Otherwise the pin and certificate are stored before
     * setupSoftPos, so the local branch of configureSoftPos can use them next time.
     */
    private void fetchAndSetupCertificate(String domain, Runnable onConfigured) {
        String serverUrl = "https://" + domain;
        CertificateFetcher.fetchCertificatePin(serverUrl, (pin, certificate) -> {
            if (certificate == null || pin == null) {
                isInitInProgress = false;
                handleCertificateFailure("No SSL certificate found for " + domain);
                return;
            }
            try {
                CertificateStorageUtil.storeCertPin(activity, domain, pin);
                CertificateStorageUtil.storeSSLCertificate(activity, domain, certificate);
                Utils.logPrint('I', domain + " pin updated: " + pin);
                Utils.logPrint('I', "Stored SSL certificate for " + domain);

                // Setup uses the encoded bytes of the certificate just fetched rather than reading
                // the stored copy back.
                setupSoftPos(new ByteArrayInputStream(certificate.getEncoded()));

                AsosManager.getInstance().sendSSLAlert(activity, dao, "New ssl pin", "SSL certificate generated while configuring SoftPOS.");

                    Utils.logPrint('E', "configureSoftPos: cert ready (async) for " + domain);
                    if (onConfigured != null) onConfigured.run();
            } catch (Exception e) {
                // Without this reset the guard stays latched true after a storage failure and
                // every subsequent initializeSoftPOS() call is ignored.
                isInitInProgress = false;
                handleCertificateFailure("Error storing certificate: " + e.getMessage());
            }
        });
    }

    /**
     * Sends an SSL alert and reports code 100 straight to the listener, without the unregister
     * step that onTapInitError takes.
     */
    private void handleCertificateFailure(String errorMessage) {
        Utils.logPrint('E', errorMessage);
        AsosManager.getInstance().sendSSLAlert(activity, dao, "SSL Failure", errorMessage);
        tapInitError(100, "SSL Certificate Issue");
    }

    /**
     * Compares the enum constant's name to "SUCCESS" ignoring case.
     */
    public static boolean isSuccessBeep(BeepType beepType) {
        String beep_types = beepType.name();
        Utils.logPrint('E', "NFC--beepType--" + beep_types);
        return Utils.checkStringValue(beep_types) && beep_types.equalsIgnoreCase("SUCCESS");
    }

    private String getMid(String tpn) {
        return "000" + tpn;
    }

    private String getTid(String tpn) {
        // Keeps the last eight characters; throws when the TPN is shorter than that.
        return tpn.substring(tpn.length() - 8);
    }

    /**
     * Also appends the text to UICardPresentScreen.logCatList and txnFlowLogList; any exception,
     * including from a null error, is only logged.
     */
    public void printSoftPosError(String message, SoftPosError softPosError) {
        try {
            String errMsg = message + getSoftPosErrorMessage(softPosError);

            Utils.logPrint('E', errMsg);
            UICardPresentScreen.logCatList.append(errMsg).append(", ");
            UICardPresentScreen.txnFlowLogList.append(errMsg).append(", ");
        } catch (Exception ex) {
            Utils.logPrint('E', Utils.stackTraceToString(ex));
        }
    }

    /**
     * Puts each of the five SDK error fields on its own line.
     */
    public String getSoftPosErrorMessage(SoftPosError softPosError) {
        return "\n SoftPos Error Msg: " + softPosError.getErrorMessage() +
                "\n SoftPos Error Code: " + softPosError.getErrorCode() +
                "\n SoftPos Internal Err Msg: " + softPosError.getInternalErrorMessage() +
                "\n SoftPos Internal Err Code: " + softPosError.getInternalErrorCode() +
                "\n SoftPos Internal Err Sub Code: " + softPosError.getInternalErrorSubCode();
    }

    /**
     * Returns "NA" when the SDK cannot be reached, for example when no instance exists and
     * activity is null.
     */
    public String getSoftJaldaZaVersion() {
        try {
            String sdkVersion = getSoftPosServiceInstance().getVersion();
            Utils.logPrint('E', "NFC--VERSION--" + sdkVersion);
            return sdkVersion;
        } catch (Exception ex) {
            Utils.logPrint('E', Utils.stackTraceToString(ex));
        }

        return "NA";
    }

    /**
     * Not synchronized; the first call to find the field null creates the instance that all later
     * calls reuse.
     */
    private SoftPosService getSoftPosServiceInstance() {
        if (softPosServiceInstance == null) {
            softPosServiceInstance = new SoftPosService(activity.getApplicationContext());
        }

        return softPosServiceInstance;
    }

    /**
     * configureSoftPos may still be fetching a certificate asynchronously when unregister is
     * called here, because nothing waits for it.
     */
    public void unRegisterService() {
        configureSoftPos();

        getSoftPosServiceInstance().unregister(new UnregisterListener() {
            @Override
            public void onUnregisterSuccess() {
                Utils.logPrint('E', "TPN Change--onUnregisterSuccess--");
            }

            @Override
            public void onUnregisterError(SoftPosError exception) {
                Utils.logPrint('E', "TPN Change--onUnRegisterFailed--");
            }
        });

    }


    /**
     * The three texts match TapConstants' CONNECTION_ERROR_DESCRIPTION, INTERNAL_ERROR_DESCRIPTION
     * and SERVER_ERROR_DESCRIPTION; any other code keeps the message passed in.
     */
    public String getErrorMessage(int errorCode, String errorMessage) {
        switch (errorCode) {
            case 101:
                return "Service not available Please try again later";
            case 100:
                return "Currently your operation cannot proceed";
            case 104:
                return "Service is not available. Please try again later";
            default:
                return errorMessage;
        }
    }
}
