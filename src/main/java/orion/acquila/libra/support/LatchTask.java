/*
 * Runnable that calls TerminalRegistrar.awaitRegistration with the stored registrar and latch, so
 * the wait happens on whichever thread runs the task. The static writeLogEntry is unrelated to
 * run: it builds two strings from encoded code points and passes them to LogWriter.write.
 */
package orion.acquila.libra.support;

import java.util.concurrent.CountDownLatch;

public final class LatchTask implements Runnable {
    public final TerminalRegistrar terminalRegistrar;
    public final CountDownLatch countDownLatch;

    public LatchTask(TerminalRegistrar terminalRegistrar, CountDownLatch countDownLatch) {
        this.terminalRegistrar = terminalRegistrar;
        this.countDownLatch = countDownLatch;
    }

    public static void writeLogEntry() {
        short key = (short) (SeedSource.get() ^ 0x2a00);
        short step = (short) (SeedSource.get() ^ 0xb50);
        int[] codePoints = new int[25];
        CodePointReader reader = new CodePointReader("");
        int i = 0;
        while (reader.hasNext()) {
            int codePoint = reader.next();
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            int value = codec.toValue(codePoint);
            // The mask is the table entry XORed with (2 * key + i * step), and it is added to the
            // code point's value.
            codePoints[i] = codec.fromValue((KeyTable.values[i % KeyTable.values.length] ^ (key + key + i * step)) + value);
            i++;
        }
        String first = new String(codePoints, 0, i);
        // The full int is reduced to its low 16 bits by the short cast.
        short key1 = (short) ((MaskSource.get() ^ 0x98d798a4) ^ ShiftSource.get());
        // Room for at most two code points, so the second string is one or two characters long.
        int[] codePoints1 = new int[2];
        CodePointReader reader1 = new CodePointReader("");
        int j = 0;
        while (reader1.hasNext()) {
            int codePoint = reader1.next();
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            int value = codec.toValue(codePoint);
            codePoints1[j] = codec.fromValue((KeyTable.values[j % KeyTable.values.length] ^ (key1 + key1 + j)) + value);
            j++;
        }
        LogWriter.write(first, new String(codePoints1, 0, j));
    }

    @Override
    public final void run() {
        TerminalRegistrar.awaitRegistration(terminalRegistrar, countDownLatch);
    }
}
