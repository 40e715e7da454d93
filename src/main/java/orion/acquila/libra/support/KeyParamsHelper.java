package orion.acquila.libra.support;

import android.security.keystore.KeyGenParameterSpec;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class KeyParamsHelper {
    public static void logEvent() {
        // decode the first argument
        int seed = StringDecryptor.getSeedInt();
        short nameKey = (short) ((~seed | 0xa1cbfc95) & (0x5e34036a | seed) ^ MersenneRandom.nextInt());
        int[] nameChars = new int[25];
        CharCursor nameCursor = new CharCursor("");
        int nameLength = 0;
        while (nameCursor.hasNext()) {
            final int encoded = nameCursor.nextChar();
            IntCodec codec = IntCodec.select(encoded);
            int value = codec.decrement(encoded);
            short key = KeyTable.keyTable[nameLength % KeyTable.keyTable.length];
            int sum = nameKey;
            int carry = nameLength;
            while (carry != 0) {
                int next = sum ^ carry;
                carry = (carry & sum) << 1;
                sum = next;
            }
            nameChars[nameLength] = codec.increment(value - (~key & sum | ~sum & key));
            nameLength = (nameLength | 1) + (nameLength & 1);
        }
        final java.lang.String methodName = new java.lang.String(nameChars, 0, nameLength);
        // decode the second argument
        int scrambledSeed = ScrambledRandom.nextInt2();
        int decryptorSeed = StringDecryptor.getSeedInt();
        int mask = ~decryptorSeed & 0x5e3440fc | 0xa1cbbf03 & decryptorSeed;
        short fieldKey = (short) ((~scrambledSeed & 0xf260a90f | 0xd9f56f0 & scrambledSeed) ^ PcgRandom.nextInt());
        int pcgSeed = PcgRandom.nextInt();
        short fieldStep = (short) (mask & ~pcgSeed | ~mask & pcgSeed);
        int[] fieldChars = new int[2];
        CharCursor fieldCursor = new CharCursor("");
        int fieldLength = 0;
        while (fieldCursor.hasNext()) {
            final int encoded = fieldCursor.nextChar();
            IntCodec codec = IntCodec.select(encoded);
            int value = codec.decrement(encoded);
            int offset = fieldLength * fieldStep;
            fieldChars[fieldLength] = codec.increment(value - ((~offset | ~fieldKey) & (offset | fieldKey)));
            fieldLength++;
        }
        final java.lang.String fieldName = new java.lang.String(fieldChars, 0, fieldLength);
        CertificateInstaller.invokeByName(methodName, fieldName);
    }
    public static KeyGenParameterSpec.Builder applyToBuilder(KeyGenParameterSpec.Builder builder, String[] purposes) throws Throwable {
        // decode the builder class name
        int seed = MersenneRandom.nextInt();
        short classKey = (short) ((~seed | 0xffffd75f) & (seed | 0x28a0));
        int stepSeed = MersenneRandom.nextInt();
        short classStep = (short) ((~stepSeed | 0xffffc44a) & (stepSeed | 0x3bb5));
        int[] classChars = new int[53];
        CharCursor classCursor = new CharCursor("");
        int classLength = 0;
        while (classCursor.hasNext()) {
            int one = 1;
            final int encoded = classCursor.nextChar();
            IntCodec codec = IntCodec.select(encoded);
            int value = codec.decrement(encoded);
            short key = KeyTable.keyTable[classLength % KeyTable.keyTable.length];
            int offset = classLength * classStep;
            int sum = (offset & classKey) + (offset | classKey);
            classChars[classLength] = codec.increment(value - ((~key | ~sum) & (key | sum)));
            while (one != 0) {
                int next = classLength ^ one;
                one = (classLength & one) << 1;
                classLength = next;
            }
        }
        final Class<?> clazz = Class.forName(new java.lang.String(classChars, 0, classLength));

        final Class paramTypes[] = {String[].class};
        final Object args[] = {purposes};

        // decode the method name
        int sourceSeed = SeedSource.randomInt();
        short methodKey = (short) ((~sourceSeed | 0x29b9) & (sourceSeed | 0xffffd646));
        int sourceStep = SeedSource.randomInt();
        short methodStep = (short) ((~sourceStep | 0x429e) & (sourceStep | 0xffffbd61));
        int[] methodChars = new int[13];
        CharCursor methodCursor = new CharCursor("");
        int methodLength = 0;
        while (methodCursor.hasNext()) {
            final int encoded = methodCursor.nextChar();
            IntCodec codec = IntCodec.select(encoded);
            int value = codec.decrement(encoded);
            int mixed = methodLength * methodStep ^ methodKey;
            methodChars[methodLength] = codec.increment((mixed & value) + (value | mixed));
            methodLength = (methodLength | 1) + (methodLength & 1);
        }
        final Method method = clazz.getMethod(new java.lang.String(methodChars, 0, methodLength), paramTypes);
        try {
            method.setAccessible(true);
            return (KeyGenParameterSpec.Builder) method.invoke(builder, args);

        } catch (InvocationTargetException e) {
            throw e.getCause();

        }

    }

}
