/*
 * Encrypts byte arrays through javax.crypto with a caller-supplied key and IV. Both the key
 * algorithm and the cipher transformation names are decoded at run time from seeded values. As a
 * Runnable it holds a StringDecoder3 and, through run or dispatch, passes that owner's pin session
 * to PinSessionManager.runOwner when the operation code passes execute's check.
 */
package orion.acquila.libra.support;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryptor implements Runnable {
    final StringDecoder3 owner;

    Encryptor(final StringDecoder3 owner) {
        this.owner = owner;
    }

    private Object execute(int opCode, Object... args) {
        // Only the matching operation code runs the owner's task.
        int roll = PcgRandom.nextInt() ^ 0xeaea77f8;
        if (opCode % roll != 995) return null;
        PinSessionManager.runOwner(owner.pinSession);
        return null;
    }

    /**
     * Encrypts data with the given key bytes and IV.
     */
    public static byte[] encrypt(byte[] data, byte[] keyBytes, byte[] ivBytes) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
        int keySeed = PcgRandom.nextInt() ^ 0xeaea7111;
        int streamSeed = SeedStream.nextInt3();
        // (~k | ~s) & (s | k) is k ^ s, the value handed to the decoder for the key algorithm
        // name.
        SecretKeySpec secretKey = new SecretKeySpec(keyBytes, DaoWriteTask.decodeString("", (short) ((~keySeed | ~streamSeed) & (streamSeed | keySeed))));
        int codecSeed = StringDecryptor.getSeedInt();
        int mixed = (~codecSeed | 0xa1cba57c) & (0x5e345a83 | codecSeed);
        short decode = (short) (PcgRandom.nextInt() ^ 0x808);
        int stepSeed = PcgRandom.nextInt();
        short decode2 = (short) (mixed & ~stepSeed | ~mixed & stepSeed);
        // The transformation name is rebuilt into twenty slots, so a longer source would overflow
        // the array.
        int[] chars = new int[20];
        int count = 0;
        CharCursor cursor = new CharCursor("");
        while (cursor.hasNext()) {
            int c = cursor.nextChar();
            IntCodec codec = IntCodec.select(c);
            int c1 = codec.decrement(c);
            int c2 = decode;
            int c3 = count * decode2;
            int xor = c2 ^ c3;
            // Each character loses decode xored with index times decode2; at index 0 the
            // subtraction is of decode alone.
            int result = c1 - xor;
            int newCount = count;
            chars[newCount] = codec.increment(result);
            count = newCount + 1;
        }
        String algorithm = new String(chars, 0, count);
        Cipher cipher = Cipher.getInstance(algorithm);
        // Mode 1 is Cipher.ENCRYPT_MODE; doFinal then encrypts all of data in a single call.
        cipher.init(1, secretKey, ivSpec);
        return cipher.doFinal(data);
    }

    /**
     * Dispatch entry point keyed by operation code.
     */
    public Object dispatch(int opCode, Object... args) {
        return execute(opCode, args);
    }

    @Override
    public void run() {
        execute(56390);
    }
}
