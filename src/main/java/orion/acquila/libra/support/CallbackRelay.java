/*
 * Relays the outcome of each check-pos step: errors and internal errors pass straight to the
 * callback held by the object reached through owner.outer.tracker, while a success advances the
 * flow according to the gateway's state field. Because this relay passes itself as the listener to
 * checkPosition and processCheckPosResponse, each success in the CHECK_POS or PROCESS_RESPONSE
 * state comes back into onSuccess, and the chain stops once the state is REPORT_LOGS or a value no
 * branch matches. A separate static helper probes a TCP port on the local host with a two-round
 * exchange of built messages and checks each reply's prefix.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.utils.InternalErrorCodes;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Forwards errors to the task's callback and, on success, continues the
 * check-pos flow according to the gateway's current state.
 */
public class CallbackRelay implements ResultListener2 {

    /**
     * Enclosing handler; its checkPosResponse is the object every follow-up gateway call works on,
     * and its outer chain leads to the gateway and the callback.
     */
    final ResponseHandler owner;

    CallbackRelay(ResponseHandler outerInstance) {
        this.owner = outerInstance;
    }

    @Override
    public void onError(int errorCode, int subErrorCode, String errorMessage) {
        owner.outer.tracker.callback.onError(errorCode, subErrorCode, errorMessage);
    }

    @Override
    public void onSuccess(Object result) {
        // The state is read anew on each success, so the branch depends on what the previous
        // gateway call left in it; a state matching none of the three branches ends the chain
        // without calling the callback.
        if (owner.outer.tracker.tracker.state == ConnectionState2.REPORT_LOGS) {
            // Final step: the gateway's pendingLogs object is passed to the callback as the
            // success result.
            owner.outer.tracker.callback.onSuccess(owner.outer.tracker.tracker.pendingLogs);
        } else if (owner.outer.tracker.tracker.state == ConnectionState2.CHECK_POS) {
            owner.outer.tracker.tracker.checkPosition(owner.checkPosResponse, this, false);
        } else if (owner.outer.tracker.tracker.state == ConnectionState2.PROCESS_RESPONSE) {
            owner.outer.tracker.tracker.processCheckPosResponse(owner.checkPosResponse, this);
        }
    }

    @Override
    public void onInternalError(InternalErrorCodes errorCodes, String errorDetail) {
        owner.outer.tracker.callback.onInternalError(errorCodes, errorDetail);
    }

    /**
     * Sends a handshake to the given local port and reports whether both
     * replies start with the expected answers.
     */
    public static boolean isLocalPortOpen(int port) {
        boolean status = false;
        // try-with-resources closes the socket on every exit path; the host is whatever
        // InetAddress.getLocalHost returns, which need not be the loopback address.
        try (Socket s = new Socket(InetAddress.getLocalHost(), port)) {
            s.setTcpNoDelay(true);
            OutputStream os = s.getOutputStream();
            PrintStream ps = new PrintStream(os);
            // A single zero byte goes out before the first message.
            ps.write(0);

            // Each built string uses a 16-bit key taken from a seed XORed with a constant; its
            // loop maps every code point through its codec's ordinal with a shift that depends on
            // the position i.
            short firstMessageKey = (short) (KeySeed.get() ^ 0xffffe0e5);
            int[] firstMessageVal = new int[6];
            CodePointReader reader = new CodePointReader("");
            int i = 0;
            while (reader.hasNext()) {
                int codePoint = reader.next();
                CodePointCodec codec = CodePointCodec.of(codePoint);
                short tableKey = PortKeyTable.KEYS[i % PortKeyTable.KEYS.length];
                // The shift at position i is the table entry at i modulo the table length, XORed
                // with twice the key plus i; the modulo lets the table be shorter than the input,
                // e.g. with a 4-entry table position 5 uses entry 1.
                firstMessageVal[i] = codec.fromOrdinal(codec.toOrdinal(codePoint)
                        + (tableKey ^ (firstMessageKey + firstMessageKey + i)));
                i++;
            }
            // Only the first i slots are used, so unfilled tail slots of the fixed-size array
            // never reach the string.
            String firstMessage = new String(firstMessageVal, 0, i);

            ps.print(firstMessage);
            InputStream in = s.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(in);
            byte[] buf = new byte[2048];
            String request;
            // The 10 ms timeout covers both reads below; a peer that answers more slowly makes
            // read throw SocketTimeoutException, an IOException, so the probe returns false.
            s.setSoTimeout(10); // Timeout of read for 10 ms
            // End of stream (-1) skips the comparison and leaves status false; the full 2048-byte
            // buffer is decoded with the platform charset, trailing zero bytes included, which is
            // why only a prefix is compared.
            if (bis.read(buf) > 0) {
                request = new String(buf);

                short expectedKey = (short) (KeySeed.get() ^ 0xffffb89f);
                short expectedOffset = (short) (KeySeed.get() ^ 0xfffffb83);
                int[] expectedReplyVal = new int[44];
                reader = new CodePointReader("");
                i = 0;
                while (reader.hasNext()) {
                    int codePoint = reader.next();
                    CodePointCodec codec = CodePointCodec.of(codePoint);
                    expectedReplyVal[i] = codec.fromOrdinal(expectedKey + i
                            + codec.toOrdinal(codePoint) + expectedOffset);
                    i++;
                }
                String expectedReply = new String(expectedReplyVal, 0, i);

                // Only a reply starting with the expected text moves on to the second round;
                // anything else leaves status false.
                if (request.startsWith(expectedReply)) {
                    short secondMessageKey = (short) (AltKeySeed.get() ^ 0x5d6a);
                    int[] secondMessageVal = new int[35];
                    reader = new CodePointReader("");
                    i = 0;
                    while (reader.hasNext()) {
                        int codePoint = reader.next();
                        CodePointCodec codec = CodePointCodec.of(codePoint);
                        secondMessageVal[i] = codec.fromOrdinal(secondMessageKey + i
                                + codec.toOrdinal(codePoint));
                        i++;
                    }
                    String secondMessage = new String(secondMessageVal, 0, i);

                    // The second message goes out on the same connection, and its reply must also
                    // arrive within the timeout.
                    ps.print(secondMessage);
                    if (bis.read(buf) > 0) {
                        // buf is reused, so bytes past this read's length may still hold the first
                        // reply; the prefix check looks only at the start.
                        request = new String(buf);

                        short secondReplyKey = (short) (AltKeySeed.get() ^ 0x5740);
                        short secondReplyOffset = (short) (AltKeySeed.get() ^ 0x7951);
                        int[] expectedSecondReplyVal = new int[2];
                        reader = new CodePointReader("");
                        i = 0;
                        while (reader.hasNext()) {
                            int codePoint = reader.next();
                            CodePointCodec codec = CodePointCodec.of(codePoint);
                            expectedSecondReplyVal[i] = codec.fromOrdinal(secondReplyKey + i
                                    + codec.toOrdinal(codePoint) - secondReplyOffset);
                            i++;
                        }
                        String expectedSecondReply = new String(expectedSecondReplyVal, 0, i);

                        if (request.startsWith(expectedSecondReply)) {
                            // Set only after both replies matched, in order.
                            status = true;
                        }
                    }
                }
            }
        } catch (IOException e) { // Port closed or no reply in time
        }
        // status stays false whenever a refused connection, a write failure or a read timeout ends
        // the try early, since the IOException is swallowed.
        return status;
    }
}
