package com.fenterio.terminal.ingenico.gratuity;

import com.ingenico.rba_sdk.MESSAGE_ID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides a template for the states of a gratuity flow.
 * Concrete classes customize a flow for a gratuity operation.
 *
 */
public abstract class BaseGratuityState {
	
	/**
	 * Built from getClass(), so entries are logged under the concrete state's name rather than
	 * this base class.
	 */
	private final Logger log = LoggerFactory.getLogger(getClass());
	
	/**
	 * Called upon entering the state that this class represents.
	 * Does nothing by default.
	 */
	public void onEnter() {
	}
	
	/**
	 * Indicates whether the flow should exit this state.
	 *
	 * @return true for exiting the state, false otherwise.
	 */
	public boolean isComplete() {
		// Subclasses that do not override this never signal completion.
		return false;
	}
	
	/**
	 * Return this state's type.
	 *
	 * @return type enum for this state
	 */
	public abstract GratuityFlowState getState();
	
	/**
	 * Handles a message received from the device. By default the message is logged as not handled.
	 *
	 * @param msgId                 - message ID corresponding to the data read from the device
	 *
	 */
	public void handleMessage(MESSAGE_ID msgId) {
		handleUnhandled(msgId);
	}
	
	/**
	 * Shared fallback for message ids a state does not act on. It only logs at debug level, so no
	 * listener is notified.
	 */
	protected void handleUnhandled(MESSAGE_ID msgId) {
		log.debug(String.format("Message not handled by state (%s)", msgId));
	}
	
}
