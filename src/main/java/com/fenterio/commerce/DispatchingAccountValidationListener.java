package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

/**
 * Forwards each callback to the wrapped listener by posting it to the dispatcher, so the listener
 * runs wherever the dispatcher runs its runnables.
 */
class DispatchingAccountValidationListener implements ECLAccountValidationListener {
    private final ECLAccountValidationListener listener;
    private final ECLDispatcher dispatcher;

    DispatchingAccountValidationListener(ECLAccountValidationListener listener, ECLDispatcher dispatcher) {
        this.listener = listener;
        this.dispatcher = dispatcher;
    }

    @Override
    public void accountDidValidate(final ECLAccountInterface account) {
        dispatcher.postRunnable(() -> listener.accountDidValidate(account));
    }

    @Override
    public void accountDidFailToValidate(final ECLAccountInterface account, final ECCError error) {
        dispatcher.postRunnable(() -> listener.accountDidFailToValidate(account, error));
    }
}
