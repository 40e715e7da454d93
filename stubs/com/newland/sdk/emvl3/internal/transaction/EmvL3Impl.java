// Stand-in for the Newland terminal SDK (a device SDK, not rebuilt): called members only.
package com.newland.sdk.emvl3.internal.transaction;

import com.newland.sdk.emvl3.api.common.listener.Candidate;
import com.newland.sdk.emvl3.api.internal.EmvL3;
import com.newland.sdk.emvl3.api.internal.listener.CompleteTransactionListener;
import com.newland.sdk.emvl3.api.internal.listener.PerfromTransactionListener;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The kernel of a terminal's card reader. A read waits for a card to be presented (PRESENTED) up to its timeout:
 * with none it ends timed out (result 1, error -503), or cancelled (-502) by event 1; a presented card's number
 * application is offered and selected and its number given to confirmPAN, and once the host has answered each
 * (event 0) the read completes (result 0) and the card's
 * data elements are what getData and getListData read. Reported from a worker thread as the real kernel does.
 */
public class EmvL3Impl implements EmvL3 {
    /**
     * The cards a run presents to the reader, one a read: each a map of the card's data elements by tag, with the
     * kernel's own tags beside the EMV ones (0 the card number in ASCII, 11 whether the card asks for no
     * signature).
     */
    public static final LinkedBlockingQueue<Map<Integer, byte[]>> PRESENTED = new LinkedBlockingQueue<>();

    private final List<byte[]> configuration = new ArrayList<>();
    private final List<byte[]> pending = new ArrayList<>();
    private final LinkedBlockingQueue<Integer> responses = new LinkedBlockingQueue<>();
    private volatile Map<Integer, byte[]> card = Collections.emptyMap();

    private Thread reading;

    /** Event 1 while a read waits for a card cancels it: the read ends cancelled (error -502); others answer the kernel. */
    @Override
    public synchronized void responseEvent(int code, byte[] data) {
        if (code == 1 && reading != null) {
            reading.interrupt();
        } else {
            responses.offer(code);
        }
    }

    public synchronized void performTransaction(byte readerFlags, int timeout, byte[] tlvData, PerfromTransactionListener listener) {
        responses.clear();
        reading = new Thread(() -> {
            int error = -503;
            Map<Integer, byte[]> presented = null;
            try {
                presented = PRESENTED.poll(timeout, TimeUnit.SECONDS);
            } catch (InterruptedException cancelled) {
                error = -502;
            }
            synchronized (this) {
                reading = null;
            }
            if (presented == null) {
                listener.transResult(1, error);
                return;
            }
            card = presented;
            // The card's application is offered, selected, and its number confirmed, each answered by the host.
            byte[] aid = presented.getOrDefault(0x4F, new byte[0]);
            byte[] label = presented.getOrDefault(0x50, new byte[0]);
            ArrayList<Candidate> candidates = new ArrayList<>();
            candidates.add(new Candidate(aid, label, presented.getOrDefault(0x9F12, label),
                    getListData(Collections.singletonList(0x9F6E), true)));
            listener.selectCandidateList(candidates);
            if (!answered(timeout)) {
                listener.transResult(1, -502);
                return;
            }
            listener.onFinalSelect(aid.length, aid);
            if (!answered(timeout)) {
                listener.transResult(1, -502);
                return;
            }
            listener.confirmPAN(new String(presented.get(0)));
            if (!answered(timeout)) {
                listener.transResult(1, -502);
                return;
            }
            listener.transResult(0, 0);
        });
        reading.start();
    }

    private boolean answered(int timeout) {
        try {
            Integer answer = responses.poll(timeout, TimeUnit.SECONDS);
            return answer != null && answer == 0;
        } catch (InterruptedException e) {
            return false;
        }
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
        return card.get(tag);
    }

    /** The listed data elements the card holds, each as tag, one length byte and value. */
    public byte[] getListData(List tags, boolean withTags) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object t : tags) {
            int tag = (Integer) t;
            byte[] value = card.get(tag);
            if (value == null) continue;
            if (tag > 0xFF) out.write(tag >> 8);
            out.write(tag & 0xFF);
            out.write(value.length);
            out.write(value, 0, value.length);
        }
        return out.toByteArray();
    }
}
