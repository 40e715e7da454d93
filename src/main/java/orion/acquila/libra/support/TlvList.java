/*
 * Reads tlvCount consecutive SignedHeader entries into items, all taken from one ByteStreamReader
 * over bytes; the two flags are passed only to the reader.
 */
package orion.acquila.libra.support;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TlvList {

    public final List<SignedHeader> items = new ArrayList<SignedHeader>();

    public TlvList(byte[] bytes, int tlvCount, boolean isBatchRequest, boolean isPpse) throws IOException {
        ByteStreamReader byteStreamReader = new ByteStreamReader(bytes, isBatchRequest, isPpse);

        // Each entry consumes from the shared reader, so the entries are parsed back to back.
        for (int i = 0; i < tlvCount; i++) {
            items.add(new SignedHeader(byteStreamReader));
        }
    }

    public TaggedNode findFirst(ByteArrayHolder a0) {
        // Returns null for every argument.
        return null;
    }


}
