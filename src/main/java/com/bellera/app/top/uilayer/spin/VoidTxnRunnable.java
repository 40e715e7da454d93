/*
 * Sends a packed void request. It creates a TCPClient wired to a VoidTxnMessageListener for
 * itself, stores the client on the manager as mTcpClient, and runs it with the packed bytes.
 */
package com.bellera.app.top.uilayer.spin;

import com.bellera.app.top.business.communication.TCPClient;

class VoidTxnRunnable implements Runnable {

    final VoidTxnTask task;
    final byte[] isoDataPacked;

    VoidTxnRunnable(final VoidTxnTask task, final byte[] isoDataPacked) {
        this.task = task;
        this.isoDataPacked = isoDataPacked;
    }

    @Override
    public void run() {
        task.manager.mTcpClient = new TCPClient(new VoidTxnMessageListener(this));
        // manager.appDatabase must already be set, as VoidTxnTask.doInBackground does, or the
        // dao() call throws a NullPointerException.
        task.manager.mTcpClient.run(isoDataPacked, task.manager.appDatabase.dao(),
                null, null,
                task.activity);
    }
}
