/*
 * Maps TCP client events to reversal results. Each callback first clears the manager's mTcpClient
 * and then reports onTimeout to the given callback, whatever the event was.
 */
package com.bellera.app.top.uilayer.reversal;

import com.bellera.app.top.business.communication.TCPClient;
import com.bellera.app.top.utility.Utils;

class ReversalMessageListener implements TCPClient.OnMessageReceived {

    final ReversalManager.onReversalRespReceived reversalRespReceived;
    final ReversalManager reversalManager;

    ReversalMessageListener(final ReversalManager reversalManager,
                            final ReversalManager.onReversalRespReceived reversalRespReceived) {
        this.reversalManager = reversalManager;
        this.reversalRespReceived = reversalRespReceived;
    }

    @Override
    public void messageReceived(byte[] message) {
        reversalManager.mTcpClient = null;
        // A received message and a null message both end as a timeout, and the message bytes are
        // not read.
        if (message != null) {
            reversalRespReceived.onTimeout();
        } else {
            reversalRespReceived.onTimeout();
        }
    }

    @Override
    public void responseTimeout() {
        reversalManager.mTcpClient = null;
        Utils.logPrint('I', "responseTimeout");
        reversalRespReceived.onTimeout();

    }

    @Override
    public void connectionFailure() {
        reversalManager.mTcpClient = null;
        Utils.logPrint('I', "connectionFailure");
        reversalRespReceived.onTimeout();
    }

    @Override
    public void connectionRefuse() {
        reversalManager.mTcpClient = null;
        reversalRespReceived.onTimeout();
    }

    @Override
    public void connectionRetry() {
        // A retry notice also ends the attempt as a timeout instead of waiting.
        reversalManager.mTcpClient = null;
        reversalRespReceived.onTimeout();
    }
}
