/*
 * Removes and adds block padding in which each pad byte holds the pad length. checksum checks the
 * trailing pad bytes of a padded buffer and returns the length of the data before them. process
 * rebuilds a class name and a method name one character at a time through FieldMuncher, calls that
 * method reflectively on this object with the key, and shortens the key to the integer it returns.
 * processRange first calls a reflectively found static method with the block size, then pads the
 * data to the next block boundary. Throwables from either reflective path are rethrown unchanged
 * through rethrow$.
 */
package orion.acquila.libra.support;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

public class ByteProcessorImpl implements ByteProcessor {
    /**
     * Reads the pad length from the last byte and returns the array length minus it. A 16-byte
     * buffer ending in four 0x04 bytes returns 12. An empty array throws
     * ArrayIndexOutOfBoundsException. A last byte of zero returns the full length with nothing
     * checked. A pad length longer than the array indexes below zero during the check.
     */
    @Override
    public int checksum(byte[] trailingWrappedBytes) {
        int paddedSize = trailingWrappedBytes.length;
        byte paddingValue = trailingWrappedBytes[paddedSize - 1];
        // The mask makes the pad byte unsigned, so 0x80 counts as 128, not -128.
        int paddingLength = paddingValue & 0xff;
        // Every padding byte before the last one must repeat the padding value
        for (int index = 1; index < paddingLength; index++) {
            if (trailingWrappedBytes[trailingWrappedBytes.length - 1 - index] != paddingValue) {
                throw new IllegalArgumentException();
            }
        }
        return trailingWrappedBytes.length - paddingLength;
    }

    @Override
    public byte[] process(byte[] key) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException {
        try {
            // Each character is decoded by its FieldMuncher. The value KeyTable.keyTable[i %
            // length] XOR (classKey + i) is subtracted from it, and the result is encoded back
            // into a code point. w holds at most 25 code points. keyTable must be non-empty, or
            // the modulo divides by zero.
            int classSeed = SeedSource.randomInt();
            short classKey = (short) ~(classSeed ^ 0x35a8);
            int[] w = new int[25];
            int classLength = 0;
            CharCursor classCursor = new CharCursor("");
            while (classCursor.hasNext()) {
                int a = classCursor.nextChar();
                FieldMuncher b = FieldMuncher.of(a);
                short tableKey = KeyTable.keyTable[classLength % KeyTable.keyTable.length];
                w[classLength] = b.encode(b.decode(a) - (tableKey ^ (classKey + classLength)));
                classLength++;
            }
            Class<?> clazz = Class.forName(new String(w, 0, classLength));
            Class[] paramTypes = {byte[].class};
            Object[] params = {key};
            // For the method name, position i subtracts (i * k) XOR k1. The x buffer holds at most
            // 3 code points.
            int mixed = OptimizeCalls.getMagic1() ^ 0xeaea6878;
            short k1 = (short) (mixed ^ StringDecryptor.getSeedInt());
            int stepSeed = StringDecryptor.getSeedInt();
            short k = (short) (stepSeed ^ 0x1d6d);
            int[] x = new int[3];
            int methodLength = 0;
            CharCursor methodCursor = new CharCursor("");
            while (methodCursor.hasNext()) {
                int a = methodCursor.nextChar();
                FieldMuncher b = FieldMuncher.of(a);
                x[methodLength] = b.encode(b.decode(a) - ((methodLength * k) ^ k1));
                methodLength++;
            }

            // getMethod finds only public methods, inherited ones included, that take a single
            // byte[].
            Method method = clazz.getMethod(new String(x, 0, methodLength), paramTypes);

            Object retval;
            try {
                method.setAccessible(true);
                // The method is called on this object. InvocationTargetException is unwrapped so
                // callers see the target's own exception.
                retval = method.invoke(this, params);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // The reflective result must be an Integer, and it becomes the copy length. A result
            // of 12 on a 16-byte key keeps the first 12 bytes. A larger result pads the copy with
            // zeros, and a negative one throws NegativeArraySizeException.
            return Arrays.copyOf(key, ((Integer) retval).intValue());
        } catch (Throwable t) {
            throw rethrow$(t);
        }
    }

    /**
     * The block size must be non-zero, or the modulo below throws ArithmeticException.
     */
    @Override
    public byte[] processRange(byte[] unwrapped, int dataLength, int blockSize) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException {
        try {
            int mixed = SeedStream.nextInt3() ^ 0x3011002;
            int seed = SeedProvider.nextSeed();
            short classKey = (short) (mixed ^ seed);
            int[] a = new int[25];
            int classLength = 0;
            CharCursor classCursor = new CharCursor("");
            while (classCursor.hasNext()) {
                int ch = classCursor.nextChar();
                FieldMuncher muncher = FieldMuncher.of(ch);
                // This loop adds rather than subtracts. Position i gets the decoded value plus
                // twice classKey plus i.
                a[classLength] = muncher.encode(classKey + classKey + classLength + muncher.decode(ch));
                classLength++;
            }

            Class<?> clazz = Class.forName(new String(a, 0, classLength));
            Class[] paramTypes = {int.class};
            Object[] params = {blockSize};
            int mixed2 = ScrambledRandom.nextInt2() ^ 0xf260e6be;
            short methodKey = (short) (mixed2 ^ OptimizeCalls.getMagic1());
            int[] e = new int[2];
            int methodLength = 0;
            CharCursor methodCursor = new CharCursor("");
            while (methodCursor.hasNext()) {
                int ch = methodCursor.nextChar();
                FieldMuncher muncher = FieldMuncher.of(ch);
                // The method name subtracts i XOR methodKey at each position, with room for 2 code
                // points.
                e[methodLength] = muncher.encode(muncher.decode(ch) - (methodLength ^ methodKey));
                methodLength++;
            }
            // getDeclaredMethod finds a method of any visibility declared directly on that class,
            // but not an inherited one. invoke(null, ...) needs that method to be static.
            Method method = clazz.getDeclaredMethod(new String(e, 0, methodLength), paramTypes);

            try {
                method.setAccessible(true);
                method.invoke(null, params);
            } catch (InvocationTargetException ex) {
                throw ex.getCause();
            }
            // Pad up to the next multiple of the block size, each byte holding the pad length
            int padding = blockSize - dataLength % blockSize;
            int paddedLength = dataLength + padding;
            // If the array already has the padded length, it is filled in place and the caller's
            // own array is returned. Otherwise Arrays.copyOf truncates or zero-extends it first.
            if (unwrapped.length != paddedLength) {
                unwrapped = Arrays.copyOf(unwrapped, paddedLength);
            }
            Arrays.fill(unwrapped, dataLength, unwrapped.length, (byte) padding);
            return unwrapped;
        } catch (Throwable t) {
            throw rethrow$(t);
        }
    }

    /**
     * The unchecked cast to the type parameter lets any Throwable, checked or not, leave without
     * wrapping. The method never returns, so callers write "throw rethrow$(t)" only to end the
     * catch block for the compiler.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
