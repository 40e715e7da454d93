package orion.acquila.libra.support;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectiveRunner implements Runnable {
    public static double factor = 0.0;

    public static boolean queryFlag() {
        short seed = (short) (ConfigSource.nextInt() ^ 0x5ddd);
        int[] codePoints = new int[16];
        CodePointReader reader = new CodePointReader("");
        int i = 0;
        while (reader.hasNext()) {
            int codePoint = reader.next();
            CharMapper mapper = CharMapper.of(codePoint);
            int value = mapper.toValue(codePoint);
            short key = KeyTable.values[i % KeyTable.values.length];
            // Adds the index to the seed with a carry loop.
            int sum = seed;
            int carry = i;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (carry & sum) << 1;
                sum = partial;
            }
            codePoints[i] = mapper.fromValue(value - ((key | sum) & (~key | ~sum)));
            i++;
        }
        String className = new String(codePoints, 0, i);
        Class targetClass;
        try {
            targetClass = Class.forName(className);
        } catch (Exception e) {
            return true;
        }
        short firstKey = (short) (SeededRandom.getSeedInt() ^ 0x1192);
        int secondSeed = SeededRandom.getSeedInt();
        String methodName = StringDecoder.decode("", firstKey,
                (short) (~secondSeed & 0x58e1 | ~0x58e1 & secondSeed));
        try {
            return (Boolean) targetClass.getDeclaredMethod(methodName).invoke(null);
        } catch (Exception e) {
            // Falls back to true when the method cannot be called.
            return true;
        }
    }

    @Override
    public final void run() {
        try {
            int seed = StringDecryptor.getSeedInt();
            short offset = (short) ((~seed | 0xa1cbc616) & (0x5e3439e9 | seed) ^ StringDecryptor.getSeedInt());
            int stepSeed = StringDecryptor.getSeedInt();
            short step = (short) (~stepSeed & 0x3265 | ~0x3265 & stepSeed);
            int[] codePoints = new int[25];
            CodePointReader reader = new CodePointReader("");
            int i = 0;
            while (reader.hasNext()) {
                int codePoint = reader.next();
                CharMapper mapper = CharMapper.of(codePoint);
                int value = mapper.toValue(codePoint);
                short key = KeyTable.values[i % KeyTable.values.length];
                int scaled = i * step;
                codePoints[i] = mapper.fromValue(value - (key ^ (scaled & offset) + (scaled | offset)));
                i = (i | 1) + (i & 1);
            }
            Class<?> targetClass = Class.forName(new String(codePoints, 0, i));
            Class[] parameterTypes = new Class[0];
            Object[] arguments = new Object[0];
            int mixSeed = XorshiftRandom.nextInt();
            int mixed = ~mixSeed & 0x749ae482 | 0x8b651b7d & mixSeed;
            int nameSeed = ScrambledRandom.nextInt();
            short nameOffset = (short) ((~mixed | ~nameSeed) & (nameSeed | mixed));
            int nameStepSeed = ScrambledRandom.nextInt();
            short nameStep = (short) ((~nameStepSeed | 0xffffb170) & (nameStepSeed | 0x4e8f));
            int[] nameCodePoints = new int[2];
            CodePointReader nameReader = new CodePointReader("");
            int j = 0;
            while (nameReader.hasNext()) {
                int codePoint = nameReader.next();
                CharMapper mapper = CharMapper.of(codePoint);
                int value = mapper.toValue(codePoint);
                int scaled = j * nameStep;
                int sum = ~scaled & nameOffset | ~nameOffset & scaled;
                while (value != 0) {
                    int partial = sum ^ value;
                    value = (value & sum) << 1;
                    sum = partial;
                }
                nameCodePoints[j] = mapper.fromValue(sum);
                j++;
            }
            Method declaredMethod = targetClass.getDeclaredMethod(new String(nameCodePoints, 0, j), parameterTypes);
            try {
                declaredMethod.setAccessible(true);
                declaredMethod.invoke(null, arguments);
                return;
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
