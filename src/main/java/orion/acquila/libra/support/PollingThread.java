package orion.acquila.libra.support;

import android.os.Build;
import android.os.SystemClock;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PollingThread extends Thread {

    public static double scaleFactor = 0.0d;
    public static String statusText = "";

    public static int computeScore(int baseValue, JsonStore3 store, int seed1, int seed2, int[] asciiTokens) {

        Set<Integer> result = new HashSet<>();
        int sdkLevel = Build.VERSION.SDK_INT;
        int lookupSeed = MersenneRandom.nextInt();
        if (sdkLevel < ((~lookupSeed | 0x98d7ce02) & (0x672831fd | lookupSeed))) {

            String text = "";
            int seedRot = SeedSource.randomInt();
            short key = (short) ((~seedRot & ~0x1131) | (0x1131 & seedRot));
            int[] decodedChars = new int[13];
            int idx = 0;
            CharCursor cursor = new CharCursor(text);
            while (cursor.hasNext()) {
                int ch = cursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int normalized = codec.decrement(ch);
                int decoded = normalized - ((key & idx) + (key | idx));
                decodedChars[idx] = codec.increment(decoded);
                idx = idx + 1;
            }
            String decoded = new String(decodedChars, 0, idx);
            ResponseCallbackTask.loadLocalAddresses(result, decoded, seed1);

            int lookupA = ScrambledRandom.nextInt2();
            int lookupB = (~lookupA | 0xd9f23ea) & (0xf260dc15 | lookupA);
            int lookupC = SeededRandom.getSeedInt();
            short lookupF = (short) ((~lookupB | ~lookupC) & (lookupC | lookupB));

            int[] mixedChars = new int[14];
            int pos = 0;
            CharCursor cursor2 = new CharCursor(text);
            while (cursor2.hasNext()) {
                int ch = cursor2.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int normalized = codec.decrement(ch);
                int keyCore = lookupF;
                int keyLocal = keyCore;
                // Doubles the key by carry-propagating addition.
                while (keyCore != 0) {
                    int carry = keyLocal ^ keyCore;
                    keyCore = (keyCore & keyLocal) << 1;
                    keyLocal = carry;
                }
                int combined = keyLocal + pos;
                int decodedValue = normalized - combined;
                mixedChars[pos] = codec.increment(decodedValue);
                pos++;
            }
            decoded = new String(mixedChars, 0, pos);
            ResponseCallbackTask.loadLocalAddresses(result, decoded, seed1);
        }
        UiStartTask.pruneSet(result, seed1);
        if (asciiTokens != null) {
            Iterator<Integer> iterator = result.iterator();
            while (iterator.hasNext()) {
                Integer value = iterator.next();
                int end = asciiTokens.length;
                int token = 0;
                while (token < end) {
                    int current = asciiTokens[token];
                    if (value.intValue() == current) {
                        iterator.remove();
                        break;
                    }
                    token = (token | 1) + (token & 1);
                }
            }
        }
        int current = ReflectHelper.invokeByName(seed2, seed1, baseValue, store, false);
        int self = ReflectHelper.invokeByName(seed2, seed1, current, store, true);
        int acc = self;
        for (Integer item : result) {
            int value = acc;
            acc = ReflectHelper.invokeByName(item.intValue(), seed1, value, store, true);
        }
        return acc + 2 - (2 & acc);
    }

    // Starts a new worker thread every millisecond, indefinitely.
    @Override
    public void run() {
        while (true) {
            SystemClock.sleep(1L);
            new KeepAliveThread(this).start();
        }
    }

    public static String text;


}
