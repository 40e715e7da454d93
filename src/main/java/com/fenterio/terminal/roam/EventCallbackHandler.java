/*
 * Receives responses and progress reports from the card reader library, turns each into an event
 * object and passes it to a single listener. onResponse picks a response type from the command in
 * the parameter map, lets it parse that same map, then delivers it; onProgress wraps the progress
 * message in a ProgressEvent. Listeners live in a list, and registration, removal and delivery
 * lookup all synchronize on that list.
 */
package com.fenterio.terminal.roam;

import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;

import java.util.ArrayList;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventCallbackHandler implements DeviceResponseHandler {

    private static final Logger log = LoggerFactory.getLogger(EventCallbackHandler.class);

    /**
     * Ordered by registration; a listener re-added while present keeps its old position, which
     * affects which one latestListener picks.
     */
    private final ArrayList<RuaEventListener> listeners = new ArrayList<RuaEventListener>();

    /**
     * Duplicates are skipped, so adding an already-registered listener does not make it the
     * latest.
     */
    public void addListener(RuaEventListener listener) {
        synchronized (this.listeners) {
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }
    }

    /**
     * After removal the previously added listener, if any, becomes the recipient again.
     */
    public void removeListener(RuaEventListener listener) {
        synchronized (this.listeners) {
            this.listeners.remove(listener);
        }
    }

    @Override
    public void onResponse(Map<Parameter, Object> map) {

        // Every parameter is logged at debug level before any decoding, including those for
        // commands that are then ignored.
        for (Parameter key : map.keySet()) {
            log.debug("[RUA-Parameter] " + key + " = " + map.get(key));
        }

        RuaResponse response = null;
        // A missing Command entry leaves command null, so the map is logged but no event is sent.
        Command command = (Command) map.get(Parameter.Command);
        if (command != null) {
            // Each handled command gets a fresh response object, so no parsed state is carried
            // between callbacks.
            switch (command) {
                case ReadCapabilities:
                    response = new ReadCapabilitiesCommand();
                    break;
                case EnableContactless:
                    response = new EnableContactlessCommand();
                    break;
                case DisableContactless:
                    response = new DisableContactlessCommand();
                    break;
                case RawCommand:
                    response = new RawCommandCommand();
                    break;
                case ClearAIDsList:
                    response = new ClearAidsListCommand();
                    break;
                case SubmitAIDsList:
                    response = new SubmitAidsListCommand();
                    break;
                case SubmitContactlessAIDsList:
                    response = new SubmitContactlessAidsListCommand();
                    break;
                case ClearPublicKeys:
                    response = new ClearPublicKeysCommand();
                    break;
                case SubmitPublicKey:
                    response = new SubmitPublicKeyCommand();
                    break;
                case ConfigureAmountDOLData:
                    response = new ConfigureAmountDolDataCommand();
                    break;
                case ConfigureOnlineDOLData:
                    response = new ConfigureOnlineDolDataCommand();
                    break;
                case ConfigureResponseDOLData:
                    response = new ConfigureResponseDolDataCommand();
                    break;
                case ConfigureContactlessOnlineDOLData:
                    response = new ConfigureContactlessOnlineDolDataCommand();
                    break;
                case ConfigureContactlessResponseDOLData:
                    response = new ConfigureContactlessResponseDolDataCommand();
                    break;
                case ConfigureUserInterfaceOptions:
                    response = new ConfigureUserInterfaceOptionsCommand();
                    break;
                case ConfigureContactlessTransaction:
                    response = new ConfigureContactlessTransactionCommand();
                    break;
                case EMVStartTransaction:
                    response = new EmvStartTransactionCommand();
                    break;
                case EMVTransactionData:
                    response = new EmvTransactionDataCommand();
                    break;
                case EMVCompleteTransaction:
                    response = new EmvCompleteTransactionCommand();
                    break;
                case EMVTransactionStop:
                    response = new EmvTransactionStopCommand();
                    break;
                case EMVFinalApplicationSelection:
                    response = new EmvFinalApplicationSelectionCommand();
                    break;
                // Commands not listed here produce no event at all.
                default:
                    response = null;
                    break;
            }
        }

        if (response != null) {
            // Parsing runs before the listener check, so the map is parsed even when nobody is
            // registered.
            response.parse(map);
            // The listener is looked up after parsing, under the lock, but onEvent itself runs
            // outside it.
            RuaEventListener listener = latestListener();
            if (listener != null) {
                listener.onEvent(response);
            }
        }
    }

    @Override
    public void onProgress(ProgressMessage progressMessage, String additionalMessage) {
        ProgressEvent event = null;
        // A null progress message is logged and dropped; a null additional message is logged as
        // the text "null" but passed on as null.
        if (progressMessage != null) {
            log.debug("onProgress: {} additional {}", progressMessage.name(), additionalMessage != null ? additionalMessage : "null");
            event = new ProgressEvent(progressMessage, additionalMessage);
        } else {
            log.debug("onProgress: null progressMessage");
        }

        if (event != null) {
            RuaEventListener listener = latestListener();
            if (listener != null) {
                listener.onEvent(event);
            }
        }
    }

    // Only the most recently registered listener receives events.
    private RuaEventListener latestListener() {
        // The lock keeps size and get consistent with concurrent add and remove calls; e.g. with
        // listeners A then B registered, count is 2 and B is returned.
        synchronized (this.listeners) {
            final int count = this.listeners.size();
            if (count > 0) {
                return this.listeners.get(count - 1);
            }

            return null;
        }
    }
}
