/*
 * Configuration-checker step that decides whether the terminal still needs session keys and
 * reports the outcome to a SessionKeysCheckListener. Only a terminal whose country code is CA can
 * require keys, and every other country goes straight to success. When keys are required, the step
 * subscribes to the configuration helper's internal session-key load events. It reruns the check
 * once a load finishes, so success is reported only after both keys are present. setListener must
 * be called before start, because the check calls the listener synchronously.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHolder;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.listeners.SessionKeysLoadListener;
import com.ingenico.rba_sdk.MESSAGE_ID;

import java.util.EnumSet;

public class CheckSessionKeysState extends ConfigurationCheckerState {
    /**
     * Receives the check result and is set by the flow before start, since every outcome is
     * delivered through it.
     */
    private SessionKeysCheckListener listener = null;
    private final IngenicoConfigurationHelper configurationHelper = IngenicoConfigurationHolder.getConfigurationHelper();
    /**
     * Created lazily on first need and then reused, so later register and unregister calls refer
     * to the same object.
     */
    private SessionKeysLoadListener sessionKeyLoadListener = null;

    public void setListener(SessionKeysCheckListener listener) {
        this.listener = listener;
    }

    @Override
    public ConfigurationCheckerFlowState getFlowState() {
        return ConfigurationCheckerFlowState.CHECK_FOR_SESSION_KEYS;
    }

    @Override
    public void start() {
        checkSessionKeys();
    }

    @Override
    public void handleMessage(MESSAGE_ID messageId) {
        logUnhandled(messageId);
    }

    private void checkSessionKeys() {
        boolean keysRequired = false;
        EnumSet<ECLSessionKeyType> sessionKeysTypeSet = null;
        if(configurationHelper.getTerminalCountryCode() == ECLCountryCode.CA) {
            if (!configurationHelper.isMacSessionKeyLoaded()
                    || !configurationHelper.isPinSessionKeyLoaded()) {
                // Both Canadian key types are requested together even when only one is missing;
                // for example, a loaded MAC key with no PIN key still yields {CANADA_MAC,
                // CANADA_PIN}.
                sessionKeysTypeSet = EnumSet.of(ECLSessionKeyType.CANADA_MAC, ECLSessionKeyType.CANADA_PIN);
                keysRequired = true;
            }
        }

        if(keysRequired) {
            // Registering before the callback means a load that finishes during or after
            // onSessionKeysRequired still triggers a recheck.
            registerSessionKeyListener();
            listener.onSessionKeysRequired(sessionKeysTypeSet);
        } else {
            // On success the load listener is detached, so later key loads no longer rerun this
            // check; when nothing was ever registered this does nothing.
            unregisterSessionKeyListener();
            listener.onSuccess();
        }
    }

    private void registerSessionKeyListener() {
        if(sessionKeyLoadListener == null) {
            sessionKeyLoadListener = new SessionKeysLoadListener() {
                @Override
                public void onError(IngenicoRbaWrapperError e) {
                    // Load failures are passed on unchanged as the check's own error.
                    listener.onError(e);
                }

                @Override
                public void onSessionKeysLoaded() {
                    // Rechecks rather than assuming success, so the flow advances only when the
                    // helper now reports both keys loaded.
                    checkSessionKeys();
                }

                // Intermediate load progress is ignored; only completion and errors affect this
                // check.
                @Override
                public void onSessionKeysLoadStarted() {

                }

                @Override
                public void onSessionKeysRequested() {

                }

                @Override
                public void onSessionKeysReceived() {

                }

                @Override
                public void onSessionKeysInjected() {

                }

                @Override
                public void onSessionKeysLoadCancelled() {

                }
            };
        }
        IngenicoConfigurationHolder.getConfigurationHelper().addInternalSessionKeysLoadOperationListener(sessionKeyLoadListener);
    }

    private void unregisterSessionKeyListener() {
        if(sessionKeyLoadListener != null) {
            IngenicoConfigurationHolder.getConfigurationHelper().removeInternalSessionKeysLoadOperationListener(sessionKeyLoadListener);
        }
    }
}
