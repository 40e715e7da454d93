/*
 * Runnable that hands its stored gateway, item list and result listener to
 * HostGateway.processItems when run, provided the token's remainder against a PcgRandom-derived
 * divisor matches the one checked case. The three fields are fixed at construction, so each task
 * carries a single batch. The static reportState is separate: it decodes a tag and a message from
 * character cursors and writes them through DebugLog.log.
 */
package orion.acquila.libra.support;

import java.util.List;

public final class ListenerDispatcher implements Runnable {
    public final HostGateway owner;
    /**
     * Raw list passed through unchanged; HostGateway.processItems determines how its elements are
     * used.
     */
    public final List items;
    public final ResultListener2 callback;

    public ListenerDispatcher(HostGateway owner, List list, ResultListener2 resultListener2) {
        this.owner = owner;
        this.items = list;
        this.callback = resultListener2;
    }

    public static void reportState() {
        int seed1 = ScrambledRandom.nextInt2();
        int mixed1 = ~seed1 & 0xf260d42b | 0xd9f2bd4 & seed1;
        int seed2 = PcgRandom.nextInt();
        // (~a | ~b) & (b | a) equals a XOR b, so the tag key is the low 16 bits of mixed1 XOR
        // seed2.
        short tagKey = (short) ((~mixed1 | ~seed2) & (seed2 | mixed1));
        int[] tagChars = new int[25];
        CharCursor tagCursor = new CharCursor("");
        int tagLength = 0;
        while (tagCursor.hasNext()) {
            int code = tagCursor.next();
            CodeMapper mapper = CodeMapper.of(code);
            int value = mapper.decode(code);
            // Adds three times the key plus the position to each code point; the tag buffer holds
            // at most 25 characters.
            tagChars[tagLength] = mapper.encode(tagKey + tagKey + tagKey + tagLength + value);
            tagLength++;
        }
        String tag = new String(tagChars, 0, tagLength);
        int mixed2 = SaltSource.next() ^ 0x5e34347d;
        int seed3 = SaltSource.next();
        short messageKey = (short) ((~mixed2 | ~seed3) & (seed3 | mixed2));
        int[] messageChars = new int[2];
        CharCursor messageCursor = new CharCursor("");
        int messageLength = 0;
        while (messageCursor.hasNext()) {
            int code = messageCursor.next();
            CodeMapper mapper = CodeMapper.of(code);
            int value = mapper.decode(code);
            // The message goes the other way, subtracting three keys and the position, and holds
            // at most two characters.
            messageChars[messageLength] = mapper.encode(value - (messageKey + messageKey + messageKey + messageLength));
            messageLength++;
        }
        DebugLog.log(tag, new String(messageChars, 0, messageLength));
    }

    @Override
    public final void run() {
        dispatch(15767, new Object[0]);
    }

    private Object dispatch(int token, Object... args) {
        // Any other remainder makes the task a no-op that returns null.
        if (token % (PcgRandom.nextInt() ^ 0xeaea77f8) == 995) {
            HostGateway.processItems(this.owner, this.items, this.callback);
        }
        return null;
    }

    public Object dispatch2(int token, Object... args) {
        return dispatch(token, args);
    }
}
