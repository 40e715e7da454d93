package com.fenterio.commerce;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Shares one helper and one loaded flag across all instances. init must run before any instance
 * method, since they all log or read the device ID through helper.
 */
class SecurityIFImpl {


    /**
     * Set only by init. Until then it is null, and every instance method that uses it would throw
     * NullPointerException.
     */
    static protected ISecIFHelper helper;
    /**
     * loaded is true after the shared library is loaded from loadLibrary
     *
     * @see #loadLibrary
     */
    static protected boolean loaded = false;
    private static String libraryName = null;
    /**
     * Length in bytes of each random salt from generateSalt.
     */
    private static final int saltLength = 32;


    public SecurityIFImpl() {
    }

    /**
     * init is the first call to the library. It sets the helper and loads the shared library
     *
     * @param helper      provides helper functions from SDK to this library
     * @param libraryName system shared library name
     * @return true if the library is loaded
     */
    static public boolean init(ISecIFHelper helper, String libraryName) {
        SecurityIFImpl.helper = helper;
        loadLibrary(libraryName);
        helper.logInfo(String.format("SecurityIF.init OK %d", (loaded) ? 1 : 0));
        return loaded;
    }

    /**
     * Loads the shared library and remembers its name.
     * Logs an error when called again with the same library name.
     *
     * @param libraryName system shared library name
     */
    static private void loadLibrary(String libraryName) {
        // A repeat call with the same name (case ignored) is only logged. The library is still
        // loaded again and the stored name overwritten.
        if (SecurityIFImpl.libraryName != null) {
            if (SecurityIFImpl.libraryName.compareToIgnoreCase(libraryName) == 0) {
                helper.logError("SecurityIFImpl multiple calls to init");
            }
        }
        SecurityIFImpl.libraryName = libraryName;
        try {
            System.loadLibrary(SecurityIFImpl.libraryName);
            loaded = true;
            helper.logInfo(String.format("%s loaded", SecurityIFImpl.libraryName));
        } catch (UnsatisfiedLinkError ex) {
            String message = String.format("UnsatisfiedLinkError %s", ex.toString());
            helper.logError(message);
        }
    }

    static public boolean isLoaded() {
        return loaded;
    }

    /**
     * generateSalt creates a salt value
     *
     * @return a 32 byte salt value
     * @throws SecurityException
     */
    public byte[] generateSalt() throws SecurityException {
        long start = System.currentTimeMillis();
        // Each call creates its own SecureRandom, so no generator state is shared between calls.
        byte[] salt = randomBytes(saltLength);
        helper.logInfo(String.format("generateSalt %d ticks", (System.currentTimeMillis() - start)));
        return salt;
    }

    private byte[] randomBytes(int count) {
        byte[] salt = new byte[count];
        new SecureRandom().nextBytes(salt);
        return salt;
    }

    /**
     * Appends the device ID's UTF-8 bytes after the salt, so the same salt gives different input
     * on a device with another ID. Example: a 32-byte salt and a 16-byte ID give 48 bytes.
     */
    private byte[] saltWithDeviceId(byte[] salt) throws UnsupportedEncodingException {
        byte[] ascii = helper.getUniqueDeviceID().getBytes(StandardCharsets.UTF_8);

        ByteBuffer buf = ByteBuffer.allocate(salt.length+ascii.length);
        return buf.put(salt).put(ascii).array();
    }

    /**
     * encrypt cleartext using salt and returns ciphertext, ciphertext is also called cypher.
     *
     * @param cleartext plain text to be encoded
     * @param salt      salt value
     * @return the byte buffer of ciphertext
     * @throws SecurityException
     * @see #generateSalt
     */
    public byte[] encrypt(StringBuilder cleartext, byte[] salt) throws SecurityException {
        byte[] ciphertext;
        try
        {
            byte[] saltWithDeviceId = saltWithDeviceId(salt);
            Charset charset = Charset.forName("UTF-8");
            CharsetEncoder encoder = charset.newEncoder();
            // A default encoder reports unpaired surrogates as CharacterCodingException rather
            // than replacing them. The returned buffer's array can be longer than its limit, so
            // only limit bytes are copied.
            ByteBuffer byteBuffer = encoder.encode(CharBuffer.wrap(cleartext));
            byte[] cleartextBytes = new byte[byteBuffer.limit()];
            byteBuffer.get(cleartextBytes);

            ciphertext = createSecurityJni().encryptForTransient(cleartextBytes, saltWithDeviceId);
            Arrays.fill(cleartextBytes, (byte) 0);
            // Wipes the whole backing array, including slack past the limit that the copy above
            // left out.
            Arrays.fill(byteBuffer.array(), (byte) 0);
            Arrays.fill(saltWithDeviceId, (byte) 0);

            return ciphertext;
        } catch (CharacterCodingException | UnsupportedEncodingException e) {
            throw new SecurityException("UnsupportedEncodingException");
        }
    }


    /**
     * decrypt ciphertext using salt and returns plain text, cleartext is also called clear, plain.
     *
     * @param cyphertext ciphertext to be decoded
     * @param salt       salt value
     * @return the cleartext
     * @throws SecurityException
     * @see #generateSalt
     */
    public StringBuilder decrypt(byte[] cyphertext, byte[] salt) throws SecurityException {

        try
        {
            byte[] saltWithDeviceId = saltWithDeviceId(salt);
            byte[] plainText = createSecurityJni().decryptForTransient(cyphertext, saltWithDeviceId);
            Charset charset = Charset.forName("UTF-8");
            CharsetDecoder decoder = charset.newDecoder();
            ByteBuffer byteBuffer = ByteBuffer.wrap(plainText);
            // Malformed UTF-8 from the native call is reported as CharacterCodingException and
            // surfaces as SecurityException.
            CharBuffer charBuffer = decoder.decode(byteBuffer);

            StringBuilder cleartext = new StringBuilder(charBuffer);
            Arrays.fill(plainText, (byte)0);
            Arrays.fill(byteBuffer.array(), (byte)0);
            Arrays.fill(saltWithDeviceId, (byte)0);

            return cleartext;
        } catch (CharacterCodingException | UnsupportedEncodingException e) {
            throw new SecurityException("UnsupportedEncodingException");
        }
    }

    /**
     * Overridable factory; every encrypt and decrypt call gets a new SecurityJNI.
     */
    protected SecurityJNI createSecurityJni() {
        return new SecurityJNI();
    }
}
