/*
 * Wraps a retrieval listener so that each success or failure callback is handed to the dispatcher
 * as a Runnable instead of being called directly; the Runnable later calls the wrapped listener
 * with the same captured arguments. wrapsListener lets callers find the wrapper that belongs to a
 * given listener.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

class DispatchingAccountInformationListener implements ECLAccountInformationRetrievalListener {
	private ECLAccountInformationRetrievalListener listener;
	private ECLDispatcher dispatcher;

	DispatchingAccountInformationListener(ECLAccountInformationRetrievalListener listener, ECLDispatcher dispatcher) {
		this.listener = listener;
		this.dispatcher = dispatcher;
	}

	public void accountInformationRetrievalDidSucceed(final ECLAccountInterface account, final ECLAccountInformation information) {
		dispatcher.postRunnable(new Runnable() { public void run() {
			listener.accountInformationRetrievalDidSucceed(account, information);
		}});
	}

	public void accountInformationRetrievalDidFail(final ECLAccountInterface account, final ECCError error) {
		dispatcher.postRunnable(new Runnable() { public void run() {
			listener.accountInformationRetrievalDidFail(account, error);
		}});
	}

	public boolean wrapsListener(ECLAccountInformationRetrievalListener listener) {
		// Compares by identity, not equals, so only the exact instance passed to the constructor
		// matches.
		return listener==this.listener;
	}

}
