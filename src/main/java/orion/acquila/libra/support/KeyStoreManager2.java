/*
 * Wraps a KeyStoreManager under one alias, which the static block builds from encoded text when
 * the class loads. The constructor creates the store and records itself as the static instance
 * that getPublicKey uses, so an instance must be constructed before getPublicKey is called.
 * ensureKeyPair creates the pair only when looking it up throws. decrypt and encrypt pass data
 * through RsaCipher with the pair's private or public key. readLength parses a value from a byte
 * buffer according to an AbiType.
 */
package orion.acquila.libra.support;

import android.content.Context;

import com.pelriren.softpos.log.SoftPosLogger;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class KeyStoreManager2 {
    public static String alias;
    private KeyStoreManager store;
    private static KeyStoreManager2 instance;

    static {
        alias = "";
        int seed = Seed.getU32();
        // 0xffffce87 is ~0x3178, so the expression reduces to seed ^ 0x3178; the next line
        // likewise gives offsetSeed ^ 0x74a2.
        short key = (short) ((~seed | 0xffffce87) & (seed | 0x3178));
        int offsetSeed = Seed.getU32();
        short offset = (short) (~offsetSeed & 0x74a2 | ~0x74a2 & offsetSeed);
        int[] chars = new int[10];
        CharReader reader = new CharReader("");
        int length = 0;
        // decode the key alias
        while (reader.hasNext()) {
            int ch = reader.next();
            CharCodec codec = CharCodec.forChar(ch);
            // This subtracts key + position and the offset from the codec value; the alias can
            // hold at most 10 characters.
            chars[length] = codec.charOf(codec.valueOf(ch) - ((key & length) + (key | length)) - offset);
            // carry-based increment of length
            int carry = 1;
            while (carry != 0) {
                int partial = length ^ carry;
                carry = (length & carry) << 1;
                length = partial;
            }
        }
        alias = new String(chars, 0, length);
    }
    
    /**
     * If KeyStoreManager throws, the exception is only logged: store stays null and instance keeps
     * whatever value it had before.
     */
    public KeyStoreManager2(Context context) {
        try {
            store = new KeyStoreManager(context);
            instance = this;
        } catch (Exception e) {
            SoftPosLogger.logStackTrace(e, false);
        }
    }

    public void createKeyPair() throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        store.generateKeyPair(KeyStoreManager2.alias);
    }

    /**
     * kp stays null whenever getKeyPair throws, so creation happens exactly when the lookup
     * throws; a lookup that returns null without throwing creates nothing.
     */
    public void ensureKeyPair() throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        KeyPair kp = null;
        boolean f = true;
        try {
            kp = store.getKeyPair(KeyStoreManager2.alias);
        } catch (Exception e) {
            f = false;
        }
        if (kp == null && !f) {
            createKeyPair();
        }
    }

    /**
     * The case labels are AbiType enum constants, not the int fields of the same names declared
     * below. Starting from the decoded length c, TAGGED reads the decimal at c + 4, while
     * FIXED_ONE and FIXED_TWO read it at c; for example, c = 6 with TAGGED reads at offset 10.
     * LENGTH_PREFIXED checks position 0: a tagged buffer reads at c, otherwise the result is c if
     * the frame matches and 0 if not. A null t throws NullPointerException in the switch.
     */
    public static long readLength(byte[] b, AbiType t, boolean f) {
        long c = LatchedTask.decodeLength(b, t, f);
        int off = 0;
        switch (t) {
            case TAGGED: {
                off = (int)c + 4;
                return OwnerTask.readDecimalValue(b, off, t, f);
            }
            case FIXED_ONE: 
            case FIXED_TWO: {
                off = (int)c;
                return OwnerTask.readDecimalValue(b, off, t, f);
            }
            case LENGTH_PREFIXED: 
                if (KeySet.isTagged(b, off)) {
                    off = (int)c;
                    return OwnerTask.readDecimalValue(b, off, t, f);
                } 
                return FrameCheck.matchesFrame(b, off) ? c : 0;
        }
        return 0;
    }

    public byte[] decrypt(byte[] d) throws UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, NoSuchPaddingException, BadPaddingException, InvalidKeyException, IllegalBlockSizeException {
        KeyPair keyPair = store.getKeyPair(KeyStoreManager2.alias);
        RsaCipher rsaCryptographer = new RsaCipher(RsaCipher.label);
        return rsaCryptographer.encrypt(d, keyPair.getPrivate());
    }

    public byte[] encrypt(byte[] d) throws UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, NoSuchPaddingException, BadPaddingException, InvalidKeyException, IllegalBlockSizeException {
        KeyPair keyPair = store.getKeyPair(KeyStoreManager2.alias);
        RsaCipher rsaCryptographer = new RsaCipher(RsaCipher.label);
        return rsaCryptographer.decrypt(d, keyPair.getPublic());
    }

    public void deleteKey() throws KeyStoreException {
        store.deleteKey(KeyStoreManager2.alias);
    }

    /**
     * Calls ensureKeyPair before the lookup so that a missing pair is created first; the method
     * throws NullPointerException if no instance has been constructed.
     */
    public static byte[] getPublicKey() throws UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, InvalidAlgorithmParameterException, NoSuchProviderException {
        instance.ensureKeyPair();
        return instance.store.getKeyPair(KeyStoreManager2.alias).getPublic().getEncoded();
    }

    private Object dispatch(int i, Object... args) {
        try {
            // Remainders 1 to 5 select create, ensure, decrypt, encrypt and delete, and only 3 and
            // 4 return a value; checked exceptions are rethrown unchanged.
            int op = i % (PcgRandom.nextInt() ^ 0xeaea77f8);
            if (op == 1) {
                createKeyPair();
            } else if (op == 2) {
                ensureKeyPair();
            } else if (op == 3) {
                return decrypt((byte[]) args[0]);
            } else if (op == 4) {
                return encrypt((byte[]) args[0]);
            } else if (op == 5) {
                deleteKey();
            }
            return null;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static Object invokeStatic(int i, Object... args) {
        try {
            // Only a remainder of 9 returns the encoded public key; any other remainder returns
            // null.
            if (i % (PcgRandom.nextInt() ^ 0xeaea77f8) != 9) {
                return null;
            }
            return getPublicKey();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public Object invoke(int i, Object... args) {
        return dispatch(i, args);
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static int FIXED_ONE = nextState();
    public static int FIXED_TWO = nextState();
    public static int LENGTH_PREFIXED = nextState();
    public static int TAGGED = nextState();

    public static Object readPublicKey() {
        return null;
    }

    private static int seedState = 0x2d301fc5;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }


}
