// Stand-in for the Newland terminal SDK (a device SDK, not rebuilt): called members only.
package com.newland.sdk.emvl3.internal.transaction;

import com.newland.sdk.emvl3.api.internal.EmvL3;
import com.newland.sdk.emvl3.api.internal.listener.CompleteTransactionListener;
import com.newland.sdk.emvl3.api.internal.listener.PerfromTransactionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The kernel of a terminal with no card in its reader: no card is presented within the read
 * timeout, so every read ends timed out (result 1, error -503), or cancelled (-502) by event 1, reported
 * from a worker thread as the real kernel does.
 */
public class EmvL3Impl implements EmvL3 {
    private final List<byte[]> configuration = new ArrayList<>();
    private final List<byte[]> pending = new ArrayList<>();

    private Thread reading;

    /** Event 1 while a read waits for a card cancels it: the read ends cancelled (error -502). */
    @Override
    public synchronized void responseEvent(int code, byte[] data) {
        if (code == 1 && reading != null) {
            reading.interrupt();
        }
    }

    public synchronized void performTransaction(byte readerFlags, int timeout, byte[] tlvData, PerfromTransactionListener listener) {
        reading = new Thread(() -> {
            int error = -503;
            try {
                Thread.sleep(timeout * 1000L);
            } catch (InterruptedException cancelled) {
                error = -502;
            }
            synchronized (this) {
                reading = null;
            }
            listener.transResult(1, error);
        });
        reading.start();
    }

    public void completeTransaction(boolean online, byte[] issuerData, CompleteTransactionListener listener) {
        new Thread(() -> listener.transResult(1, -502)).start();
    }

    public void terminateTransaction() {
    }

    public void beginConfig() {
        pending.clear();
    }

    public boolean loadConfig(byte[] tlv, boolean contact, boolean common) {
        return tlv != null && pending.add(tlv);
    }

    public boolean addCapk(byte[] rid, int index, byte[] modulus, byte[] exponent, byte[] hash) {
        return rid.length == 5 && modulus.length > 0 && configuration.add(modulus);
    }

    public void endConfig() {
        configuration.clear();
        configuration.addAll(pending);
    }

    public String getVersion(int kernel) {
        return "standin";
    }

    public byte[] getData(int tag) {
        return null;
    }

    public byte[] getListData(List tags, boolean withTags) {
        return null;
    }
}
