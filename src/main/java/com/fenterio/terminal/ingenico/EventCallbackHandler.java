/*
 * Receives message notifications pushed by the Ingenico SDK, turns each MESSAGE_ID into a typed
 * ResponseBase and queues it on the most recently added IngenicoMessageQueue. Processors live in a
 * synchronized list that works as a stack: addProcessor pushes a queue unless it is already
 * present, removeProcessor drops it, and only the last entry receives responses. Message ids with
 * no response type have their parameters registered through IngenicoOperation instead. The
 * deprecated callback forwards to message, so both entry points share one dispatch.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.rbaconnector.RbaOperation;
import com.fenterio.terminal.ingenico.dto.ResponseBase;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.ingenico.rba_sdk.EventHandlerInterface;
import com.ingenico.rba_sdk.MESSAGE_ID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventCallbackHandler implements RbaOperation.MessageNotification, EventHandlerInterface {

    private final static Logger logger = LoggerFactory.getLogger(EventCallbackHandler.class);

    private final IngenicoRbaWrapper wrapper;
    /**
     * The last element is the active processor; earlier entries receive nothing until the ones
     * added after them are removed.
     */
    private final List<IngenicoMessageQueue> processors;

    public EventCallbackHandler(IngenicoRbaWrapper wrapper) {
        this.wrapper = wrapper;
        this.processors = Collections.synchronizedList(new ArrayList<IngenicoMessageQueue>());
    }

    public void addProcessor(IngenicoMessageQueue processor) {
        // Duplicates are ignored, so a queue appears at most once and a single removeProcessor
        // call fully unregisters it.
        if (!processors.contains(processor)) {
            processors.add(processor);
            logger.debug("added processor to EventCallbackHandler - " + processor.hashCode());
        }
    }

    public void removeProcessor(IngenicoMessageQueue processor) {
        // If the processor was never added the list is left unchanged, but the removal is still
        // logged.
        processors.remove(processor);
        logger.debug("removed processor from EventCallbackHandler - " + processor.hashCode());
    }

    /**
     * This method is called by the Ingenico library to push messages.
     */
    @Override
    public void message(MESSAGE_ID msgId) {
        final String TAG_LOG = "[INGENICO]";
        logger.debug(TAG_LOG + " " + "PinPadMessageCallBack --------- " + msgId);

        // Stays null for M03 and for the register-only cases, and null means nothing is queued.
        ResponseBase response = null;
        switch (msgId) {
            case M00_OFFLINE:
                response = new OfflineResponse(msgId);
                break;
            // M03 leaves the switch with no response and without registering parameters.
            case M03_SET_SESSION_KEY:
                // Do nothing yet
                break;
            case M04_SET_PAYMENT_TYPE:
                response = new SetPaymentType(msgId);
                break;
            case M09_SET_ALLOWED_PAYMENT: {
                // Passes the constant rather than msgId; this case matches only M09, so the value
                // is the same.
                response = new CardStatusEvent(MESSAGE_ID.M09_SET_ALLOWED_PAYMENT);
                break;
            }
            case M10_HARD_RESET: {
                response = new HardReset(msgId);
                break;
            }

            case M13_AMOUNT:
                response = new ResponseMessage(msgId);
                break;

            case M20_SIGNATURE: {
                response = new SignatureResponse(msgId);
                break;
            }

            case M21_NUMERIC_INPUT: {
                response = new NumericInput(msgId);
                break;
            }
            case M23_CARD_READ: {
                response = new CardReadResponse(msgId);
                break;
            }
            case M24_FORM_ENTRY: {
                response = new FormEntry(msgId);
                break;
            }
            case M31_PIN_ENTRY: {
                response = new PinEntry(msgId);
                break;
            }
            case M33_00_EMV_TRANSACTION_INITIATION: {
                response = new EmvInitiation(msgId);
                break;
            }
            case M33_01_EMV_STATUS: {
                response = new EmvStatus(msgId);
                break;
            }
            case M33_02_EMV_TRANSACTION_PREPARATION_RESPONSE: {
                // The wrapper is told before the response is created and queued; with a null
                // wrapper the notification is skipped but the response is still queued.
                if (wrapper != null)
                    wrapper.onTransactionPreparationResponse();
                response = new EmvPreparationResponse(msgId);
                break;
            }
            case M33_03_EMV_AUTHORIZATION_REQUEST: {
                // Authorization request
                response = new AuthorizationRequest(msgId);
                break;
            }
            case M33_04_EMV_AUTHORIZATION_RESPONSE: {
                // Authorization response
                response = new AuthorizationResponse(msgId);
                break;
            }
            case M33_05_EMV_AUTHORIZATION_CONFIRMATION: {
                // Authorization confirmation
                response = new AuthorizationConfirmation(msgId);
                break;
            }
            case M33_06_EMV_TERMINATE:
                response = new EmvTerminate(msgId);
                break;
            case M33_07_EMV_TERMINAL_CAPABILITIES:
                response = new EmvTerminalCapabilities(msgId);
                break;
            case M35_MENU:
                response = new MenuResponse(msgId);
                break;
            case M50_AUTHORIZATION: {
                response = new AckResponse(msgId);
                break;
            }
            case M58_DISCOVER_DEVICES:
                response = new DiscoverDevicesResponse(msgId);
                break;

            case M62_FILE_WRITE: {
                response = new FileWrite(msgId);
                break;
            }
            // M80, M81 and every id without its own case share the default branch.
            case M80_MAC_CALCULATION:
            case M81_MAC_VERIFICATION:
            default:
                // Registers the params we need; no response is queued
                IngenicoOperation.registerResponseParameters(msgId);
        }

        // With no processor registered, the response is dropped.
        if (response != null) {
            IngenicoMessageQueue processor = currentProcessor();
            if (processor != null) {
                processor.addResponse(response);
            }
        }
    }

    /**
     * Delegates to message, so the older SDK callback name and the newer one dispatch the same
     * way.
     */
    @Deprecated
    @Override
    public void PinPadMessageCallBack(MESSAGE_ID messageId) {
        message(messageId);
    }

    /**
     * Returns the newest processor, or null when none is registered. Example: with A then B added,
     * B receives responses; after removeProcessor(B), A does.
     */
    private IngenicoMessageQueue currentProcessor() {
        // Locks on the list itself so that size and get see the same contents while other threads
        // add or remove.
        synchronized (processors) {
            IngenicoMessageQueue processor = null;
            int size = processors.size();
            if (size > 0) {
                processor = processors.get(size - 1);

                logger.debug("retrieved processor from EventCallbackHandler (size = " + size + ") - " + processor.hashCode());
            }
            return processor;
        }
    }
}
