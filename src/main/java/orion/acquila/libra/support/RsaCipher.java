/*
 * Encrypts and decrypts byte arrays of any length with one javax.crypto Cipher. It splits the data
 * into fixed-size chunks, runs doFinal on each chunk and joins the outputs. encrypt and decrypt
 * set the cipher's mode with init and then call processInBlocks. All of them route fixed codes
 * into dispatch, whose switch picks a case from the code's remainder against a value mixed from
 * PcgRandom.nextInt(). init and doFinal change the one shared Cipher, so an instance must not be
 * used from two threads at once.
 */
package orion.acquila.libra.support;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaCipher {

    public static String label = "";

    static {
        int seed;
        seed = PcgRandom.nextInt();
        // Runs once, at class load. It replaces label with the output of
        // StartTransactionTask.decodeString, given two 16-bit keys mixed from PcgRandom ints.
        label = StartTransactionTask.decodeString(label,
                (short) ((~seed & 0x1ac1) | (~0x1ac1 & seed)), (short) (0x2389 ^ PcgRandom.nextInt()));
    }

    /**
     * 245 plus the 11-byte overhead equals the 256-byte decrypt block. These sizes fit a key whose
     * modulus is 256 bytes; other key sizes need other values.
     */
    private static final int encryptBlockSize = 245;
    private static final int decryptBlockSize = 256;
    private static final int paddingOverhead = 11;

    private Cipher cipher;

    public RsaCipher(String transformation) throws NoSuchPaddingException, NoSuchAlgorithmException {
        // The caller's transformation string picks the algorithm, mode and padding. getInstance
        // throws if the provider does not support it.
        this.cipher = Cipher.getInstance(transformation);
    }

    public static int byteLength(byte[] bytes) {
        return (int) RsaCipher.dispatchLength(44319, bytes);
    }

    private static int arrayLength(byte[] bytes) {
        return (int) RsaCipher.dispatchLength(115720, bytes);
    }

    public byte[] encrypt(byte[] plain, Key publicKey)
            throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        return (byte[]) this.dispatch(71399, plain, publicKey);
    }

    public byte[] decrypt(byte[] encrypted, Key privateKey)
            throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        return (byte[]) this.dispatch(109561, encrypted, privateKey);
    }

    @SuppressWarnings("unused")
    public Object dispatch(int op, Object... args) {
        try {
            switch (op % (0xeaea77f8 ^ PcgRandom.nextInt())) {
                case 1:
                    byte[] encrypted = (byte[]) args[0];
                    Key privateKey = (Key) args[1];
                    cipher.init(Cipher.DECRYPT_MODE, privateKey);
                    return processInBlocks(encrypted, decryptBlockSize);
                case 2:
                    byte[] plain = (byte[]) args[0];
                    Key publicKey = (Key) args[1];
                    cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                    return processInBlocks(plain, encryptBlockSize);
                case 7:
                    byte[] data = (byte[]) args[0];
                    int blockSize = (int) args[1];
                    List<byte[]> parts = new ArrayList<>();
                    // Chunks are blockSize long, except the last one, which is shorter. For
                    // example, 600 bytes at 245 give 245, 245 and 110. An empty input makes no
                    // chunks and yields an empty array.
                    for (int offset = 0; offset < data.length; offset += blockSize) {
                        int length = Math.min(blockSize, data.length - offset);
                        byte[] block = cipher.doFinal(data, offset, length);
                        parts.add(block);
                    }
                    // The copy loop writes every part in order, so this size must equal the parts'
                    // total length, or arraycopy throws.
                    byte[] result = new byte[ExceptionForger.sumStream(Strings.mapToInt(StreamUtil.toStream(parts), new ChecksumFunction()))];
                    int pos = 0;
                    for (byte[] part : parts) {
                        System.arraycopy(part, 0, result, pos, part.length);
                        pos += part.length;
                    }
                    return result;
            }
        } catch (Throwable ex) {
            // Every exception, including checked crypto ones, is rethrown unchanged. This is why
            // encrypt and decrypt can declare exceptions that dispatch itself does not.
            throw sneakyThrow(ex);
        }
        return null;
    }

    public static Object dispatchLength(int op, Object... args) {
        switch (op % (0xeaea77f8 ^ PcgRandom.nextInt())) {
            case 3:
                return RsaCipher.arrayLength((byte[]) args[0]);
            case 6:
                byte[] a = (byte[]) args[0];
                // Returns the array length, boxed as an Integer.
                return a.length;
            default:
                return null;
        }
    }

    private byte[] processInBlocks(byte[] data, int blockSize)
            throws BadPaddingException, IllegalBlockSizeException {
        // The block size travels as args[1] and is unboxed in the chunking case.
        return (byte[]) this.dispatch(94794, data, blockSize);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


}
