/*
 * Drives the tip entry screen on the device through a GratuityFlow and relays its results to a
 * GratuityListener. start creates the flow on the wrapper, registers this state as the flow's
 * listener and records the sale amount. The setters shape the configuration, and enter packs the
 * amount, quick values and flags into a GratuityConfig and starts the flow. Status, show-entry,
 * response and error callbacks pass straight through to the transaction listener. start must
 * precede enter, and setter calls take effect only if made before enter.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.EventCallbackHandler;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityEntryResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.gratuity.GratuityConfig;
import com.fenterio.terminal.ingenico.gratuity.GratuityFlow;
import com.fenterio.terminal.ingenico.gratuity.GratuityQuickValue;
import com.fenterio.terminal.ingenico.gratuity.listener.GratuityEntryListener;
import com.fenterio.terminal.ingenico.transaction.listener.GratuityListener;
import com.ingenico.rba_sdk.MESSAGE_ID;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The gratuity entry operation invokes the tip amount entry screen on the device.
 * <p/>
 * Flow Overview:
 * <ol>
 * <li>Call {@link #start(IngenicoRbaWrapper, com.fenterio.commerce.datatype.ECLMoney, com.fenterio.terminal.ingenico.transaction.listener.GratuityListener, com.fenterio.terminal.ingenico.EventCallbackHandler)}</li>
 * <li>Call {@link #enter()}</li>
 * </ol>
 */
public class GratuityEntryState extends TransactionState implements GratuityEntryListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(GratuityEntryState.class);

    private GratuityListener listener = null;
    private GratuityFlow gratuityController = null;
    private ECLMoney amount = null;
    /**
     * The list object itself is never reassigned, so setQuickValues can replace its contents.
     */
    private final List<GratuityQuickValue> quickValues = new ArrayList<>();
    private boolean quickValuesEnabled = false;
    private boolean customEntryAllowed = false;

    @Override
    public TransactionStateId getStateId() {
        return TransactionStateId.GRATUITY_INPUT;
    }

    public void start(IngenicoRbaWrapper wrapper, ECLMoney amount, GratuityListener listener,
                      EventCallbackHandler eventCallbackHandler) {
        this.listener = listener;
        this.gratuityController = new GratuityFlow(wrapper, eventCallbackHandler);
        this.gratuityController.setListener(this);
        this.amount = amount;
    }

    /**
     * Replaces the whole list, and passing null clears it rather than failing.
     */
    public void setQuickValues(List<GratuityQuickValue> quickValues) {
        this.quickValues.clear();
        if (quickValues != null)
            this.quickValues.addAll(quickValues);
    }

    public void setQuickValuesEnabled(boolean quickValuesEnabled) {
        this.quickValuesEnabled = quickValuesEnabled;
    }

    public void setCustomEntryAllowed(boolean customEntryAllowed) {
        this.customEntryAllowed = customEntryAllowed;
    }

    @Override
    public void enter() {
        sendGratuityRequest();
    }

    @Override
    public void handleMessage(MESSAGE_ID msgId) {
        // Every device message is only logged as an error here, because results arrive through the
        // GratuityFlow callbacks instead.
        LOGGER.error("*************** GratuityEntryTransactionState - Unexpected Message: " + msgId.name());
    }

    private void sendGratuityRequest() {
        // Each call builds a fresh config from the current fields, so any setter changes made
        // before enter are picked up.
        final GratuityConfig config = new GratuityConfig(amount);
        config.setQuickValues(quickValues);
        config.setQuickValuesEnabled(quickValuesEnabled);
        config.setCustomAllowed(customEntryAllowed);
        gratuityController.start(config);
    }

    /**
     * Stops the gratuity flow when this state is resumed.
     */
    @Override
    public void onResume() {
        gratuityController.stop();
    }

    @Override
    public void onStatus(IngenicoRbaWrapperStatus status) {
        listener.onStatus(status);
    }

    @Override
    public void onShowEntry() {
        listener.onShowEntry();
    }

    @Override
    public void onResponse(IngenicoGratuityEntryResponse response) {
        listener.onResponse(response);
    }

    @Override
    public void onError(IngenicoRbaWrapperError error) {
        listener.onError(error);
    }

    /**
     * Back and entry-done events from the flow are ignored and are not forwarded to the
     * transaction listener.
     */
    @Override
    public void onBack() {

    }

    @Override
    public void onEntryDone() {

    }
}
