/*
 * Routes TCP client callbacks for a void request to the task behind its runnable. A received reply
 * stamps the transaction end time and then goes to the manager's handleVoidResponse together with
 * the task's transaction, activity and listener. Every failure callback instead passes a localized
 * message and its English counterpart to the listener's onFailure.
 */
package com.bellera.app.top.uilayer.spin;

import com.bellera.app.top.R;
import com.bellera.app.top.business.communication.TCPClient;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.utility.Utils;

class VoidTxnMessageListener implements TCPClient.OnMessageReceived {

    /**
     * Everything is reached through runnable.task, so that task's manager, activity and listener
     * must be set before the client calls back.
     */
    final VoidTxnRunnable runnable;

    VoidTxnMessageListener(final VoidTxnRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void messageReceived(byte[] message) {
        // The end time is stamped before handleVoidResponse runs.
        BaseActivity.setTxnEndTime(System.currentTimeMillis());
        runnable.task.manager.handleVoidResponse(message, runnable.task.transaction,
                runnable.task.activity, runnable.task.listener);
    }

    @Override
    public void responseTimeout() {
        runnable.task.listener.onFailure(
                runnable.task.activity.getString(R.string.response_timeout),
                Utils.getEnStringResource(runnable.task.activity, R.string.response_timeout));
    }

    @Override
    public void connectionFailure() {
        runnable.task.listener.onFailure(
                runnable.task.activity.getString(R.string.connection_failure),
                Utils.getEnStringResource(runnable.task.activity, R.string.connection_failure));
    }

    /**
     * Refusal and retry report the same connection_failure text as a plain connection failure, so
     * the listener cannot tell the three apart.
     */
    @Override
    public void connectionRefuse() {
        runnable.task.listener.onFailure(
                runnable.task.activity.getString(R.string.connection_failure),
                Utils.getEnStringResource(runnable.task.activity, R.string.connection_failure));
    }

    @Override
    public void connectionRetry() {
        runnable.task.listener.onFailure(
                runnable.task.activity.getString(R.string.connection_failure),
                Utils.getEnStringResource(runnable.task.activity, R.string.connection_failure));
    }
}
