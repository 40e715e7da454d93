/*
 * Runnable that, on route 995, passes its owner to TerminalRegistrar.onTimeout; run() supplies a
 * fixed selector. pack goes through packFields, which on route 2 writes two byte arrays into one
 * record with length prefixes, as the layout comment describes.
 */
package orion.acquila.libra.support;

public final class ClosingTaskRunnable implements Runnable {

    /**
     * The registrar passed to TerminalRegistrar.onTimeout when the route matches.
     */
    public final TerminalRegistrar owner;

    public ClosingTaskRunnable(TerminalRegistrar terminalRegistrar) {
        this.owner = terminalRegistrar;
    }

    private Object closeOwner(int selector, Object... args) {
        // Every route other than 995 returns without calling onTimeout.
        if (selector % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995) {
            return null;
        }
        TerminalRegistrar.onTimeout(this.owner);
        return null;
    }

    public static byte[] pack(byte[] first, byte[] second) {
        return (byte[]) packFields(115716, first, second);
    }

    // Layout: presence flag, length of the first part, first part, two length bytes of the second part, second part
    public static Object packFields(int selector, Object... args) {
        if (selector % (PcgRandom.nextInt() ^ 0xeaea77f8) != 2) {
            return null;
        }
        byte[] first = (byte[]) args[0];
        byte[] second = (byte[]) args[1];
        // The first length is narrowed to a byte and the second to a short, so a first array of
        // 200 bytes gives -56.
        byte firstLength = (byte) first.length;
        int secondLength = (short) second.length;
        // headerSize is firstLength + 4, and the buffer holds firstLength + 4 + secondLength; with
        // 3 and 5 bytes that is 12, matching 1 + 1 + 3 + 2 + 5.
        int headerSize = (firstLength & 4) + (firstLength | 4);
        byte[] buffer = new byte[(headerSize & secondLength) + (headerSize | secondLength)];
        int position;
        // An empty first array writes only the 0 flag byte and returns a one-byte record; the
        // second array is not written.
        if (firstLength == 0) {
            position = (short) 1;
            buffer[0] = 0;
        } else {
            short start = (short) 1;
            buffer[0] = 1;
            short afterLength = (short) (start + 1);
            buffer[start] = firstLength;
            BufferWriter.copyBytes(buffer, afterLength, first, firstLength);
            // highIndex is afterLength + firstLength and lowIndex is highIndex + 1;
            // AppProfileLoader.toByte supplies bits 8 to 15 of the second length when it lands on
            // its route 3.
            short highIndex = (short) ((afterLength & firstLength) + (afterLength | firstLength));
            short lowIndex = (short) ((highIndex & 1) + (highIndex | 1));
            buffer[highIndex] = AppProfileLoader.toByte(secondLength);
            int next = lowIndex;
            // The carry loop adds one, so the second part starts at lowIndex + 1.
            int carry = 1;
            while (carry != 0) {
                int sum = next ^ carry;
                carry = (carry & next) << 1;
                next = sum;
            }
            position = (short) next;
            buffer[lowIndex] = VersionCheckTask.toByte(secondLength);
            if (secondLength > 0) {
                BufferWriter.copyBytes(buffer, position, second, secondLength);
                // Carry-propagating addition that moves position past the second part; with 3 and
                // 5 bytes, position ends at 12.
                while (secondLength != 0) {
                    int sum = position ^ secondLength;
                    secondLength = (position & secondLength) << 1;
                    position = sum;
                }
                position = (short) position;
            }
        }
        // The result is sized to the bytes written and filled from the working buffer by
        // CardRangeConfig.copyBytes.
        byte[] result = new byte[position];
        CardRangeConfig.copyBytes(result, buffer, position);
        return result;
    }

    public Object dispatch(int selector, Object... args) {
        return closeOwner(selector, args);
    }

    @Override
    public final void run() {
        closeOwner(116709);
    }


}
