package orion.acquila.libra.support;

import android.content.Context;

import java.lang.reflect.Field;

public class ReflectionCleaner {

    public static Object reflectionTarget;
    public static Context appContext;
    public static String configValue;

    static {
        int classSeed = ScrambledRandom.nextInt2();
        String className = CertificateKeys.decodeString("", (short) ((~classSeed | 0x3537) & (classSeed | 0xffffcac8)));
        final short key = (short) (SeedSource.randomInt() ^ 0xfffffe98);

        final String encoded = "";

        CharCursor cursor = new CharCursor(encoded);
        int index = 0;

        int[] buffer = new int[2];

        while (cursor.hasNext()) {
            int ch = cursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int decoded = codec.decrement(ch);
            int val = decoded - (KeyTable.keyTable[index % KeyTable.keyTable.length] ^ (key + index));
            int replaced = codec.increment(val);

            buffer[index++] = replaced;
        }

        String fieldName = new String(buffer, 0, index);
        // Clears a static field found by reflection; any failure is ignored.
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, null);
        } catch (Throwable e) {
        }
    }

    public static void applyConfig() {
        int maskSeed = SeedGenerator.getSeedInt();
        final short mask = (short) (~maskSeed & ~0xa02 | 0xa02 & maskSeed);
        final short key = (short) (SeedGenerator.getSeedInt() ^ 0xffffafae);

        final String encoded = "";

        CharCursor cursor = new CharCursor(encoded);
        int index = 0;

        int[] buffer = new int[25];

        while (cursor.hasNext()) {
            int ch = cursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int decoded = codec.decrement(ch);
            int val = decoded - ((~(key * index) | ~mask) & ((key * index) | mask));
            int replaced = codec.increment(val);

            buffer[index++] = replaced;
        }

        String className = new String(buffer, 0, index);
        int argSeed = SeededRandom.getSeedInt();
        int argKey = (~argSeed | 0x2bfdf9a3) & (0xd402065c | argSeed);
        int keySeed = PcgRandom.nextInt();
        int maskSeedInt = PcgRandom.nextInt();
        final short keyInt = (short) (~keySeed & 0x1517 | ~0x1517 & keySeed);
        final short maskInt = (short) (argKey & ~maskSeedInt | ~argKey & maskSeedInt);
        CertificateInstaller.invokeByName(className, ReflectiveTaskRunner3.decodeString("", keyInt, maskInt));
    }
}
