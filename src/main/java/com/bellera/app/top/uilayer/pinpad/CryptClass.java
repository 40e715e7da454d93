/*
 * Encrypts and decrypts pinpad messages in three ways: RSA with an X.509 public key or PKCS#8
 * private key, DESede or AES with a shared master key string, and a pass-through when the pair
 * type is PLAIN. The wrappers encryptByPublicKey, encryptByPlainMasterKey, decryptByPlainMasterKey
 * and decryptByPrivateKey compare the pair type case-insensitively and return the input untouched
 * for PLAIN. Any other value, null included, goes to the matching worker method. The encrypt and
 * decrypt methods catch their own exceptions, log them and return null, so callers must null-check
 * results. The public-key path also records the mode under pairingType in CommonAppPreference,
 * which PinPadManager reads back.
 */
package com.bellera.app.top.uilayer.pinpad;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptClass {
    /**
     * RSA is used for the KeyFactory and, through keyFactory.getAlgorithm(), as the Cipher
     * transformation, so the provider's default mode and padding apply.
     */
    public static final String KEY_ALGORITHM = "RSA";
    public static final String KEY_ALGORITHM_AES = "AES";
    /**
     * Serves as both the cipher transformation and the key algorithm in the master-key DESede
     * methods.
     */
    public static final String DES_ALGORITHM = "DESede";
    public static final String AES_ALGORITHM = "AES/CBC/PKCS5Padding";
    /**
     * Used by encryptByPlainMasterKeys; ECB takes no IV, so init needs only the key.
     */
    public static final String AES_ALGORITHM_ECB = "AES/ECB/PKCS5Padding";

    /**
     * Encrypts data with an RSA public key given as X.509-encoded bytes and returns Base64.DEFAULT
     * text, which wraps long output and ends with a newline. The pairingType preference is set to
     * ENCRYPT before the key is parsed, so it stays ENCRYPT even if encryption then fails. A null
     * key returns null and leaves the preference alone.
     */
    public static String encryptDataPublic(String data, byte[] key, String pairType, Context context) {
        try {
            if (key != null) {
                new CommonAppPreference(context).putString("pairingType", "ENCRYPT");
                X509EncodedKeySpec keySpec = new X509EncodedKeySpec(key);
                KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
                PublicKey publicKey = keyFactory.generatePublic(keySpec);
                Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                // getBytes() uses the platform default charset, and RSA encrypts a single block,
                // so input too long for the key size throws and the method returns null.
                byte[] b = cipher.doFinal(data.getBytes());
                return Base64.encodeToString(b, Base64.DEFAULT);
            } else
                return null;
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            return null;
        }
    }

    /**
     * For PLAIN, records PLAIN in the pairingType preference and returns data unchanged. Every
     * other value, null included, goes to encryptDataPublic, which records ENCRYPT when the key is
     * non-null.
     */
    public static String encryptByPublicKey(String data, byte[] key, String pairType, Context context) {
        try {
            Utils.logPrint('I', "encryptByPublicKey---" + pairType);
            if (pairType != null && pairType.equalsIgnoreCase("PLAIN")) {
                Utils.logPrint('I', "encryptByPublicKey restartPair---" + pairType);
                new CommonAppPreference(context).putString("pairingType", "PLAIN");
                return data;
            } else
                return pairType != null && pairType.equalsIgnoreCase("ENCRYPT") ?
                        encryptDataPublic(data, key, pairType, context) :
                        encryptDataPublic(data, key, pairType, context);
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            return null;
        }
    }

    /**
     * DESede-encrypts data using the master key string's bytes as key material. DESedeKeySpec
     * reads the first 24 bytes, so a 30-character ASCII key uses only characters 1 to 24. A key
     * under 24 bytes or a null key throws, giving null.
     */
    public static String encryptDataPlainMasterKey(String data, String masterKey, String pairType) {
        try {

            Cipher c = Cipher.getInstance(DES_ALGORITHM);
            SecretKeyFactory skf = SecretKeyFactory.getInstance(DES_ALGORITHM);
            DESedeKeySpec keySpec = new DESedeKeySpec(masterKey.getBytes());
            Key key = skf.generateSecret(keySpec);

            c.init(Cipher.ENCRYPT_MODE, key);
            byte[] b = c.doFinal(data.getBytes());
            return Base64.encodeToString(b, Base64.DEFAULT);
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            return null;
        }
    }

    /**
     * Returns input as is for PLAIN; otherwise, null pairType included, DESede-encrypts it through
     * encryptDataPlainMasterKey.
     */
    public static String encryptByPlainMasterKey(String input, String masterKey, String pairType) {
        try {
            return pairType != null && (pairType != null && pairType.equalsIgnoreCase("PLAIN")) ?
                    input :
                    pairType != null && (pairType != null && pairType.equalsIgnoreCase("ENCRYPT")) ?
                            encryptDataPlainMasterKey(input, masterKey, pairType) :
                            encryptDataPlainMasterKey(input, masterKey, pairType);
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            return null;
        }
    }

    /**
     * AES-encrypts data in ECB mode with the master key bytes used directly. AES accepts only 16,
     * 24 or 32 byte keys, so any other length fails at init and returns null. There is no
     * pair-type check on this path.
     */
    public static String encryptByPlainMasterKeys(String data, String masterKey) {
        try {

            Cipher c = Cipher.getInstance(AES_ALGORITHM_ECB);
            Key key = new SecretKeySpec(masterKey.getBytes(), KEY_ALGORITHM_AES);
            c.init(Cipher.ENCRYPT_MODE, key);
            byte[] b = c.doFinal(data.getBytes());
            return Base64.encodeToString(b, Base64.DEFAULT);
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            return null;
        }
    }

    /**
     * Base64-decodes data, DESede-decrypts it with the master key bytes and returns the plaintext
     * bytes Base64-encoded again, so callers must decode the result to read it.
     */
    public static String decryptDataPlainMasterKey(Activity activity, String data, String masterKey) {
        try {
            SecretKeySpec skey = new SecretKeySpec(masterKey.getBytes(), DES_ALGORITHM);
            Cipher c = Cipher.getInstance(DES_ALGORITHM);
            c.init(Cipher.DECRYPT_MODE, skey);
            byte[] b = c.doFinal(Base64.decode(data, Base64.DEFAULT));
            return Base64.encodeToString(b, Base64.DEFAULT);
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            return null;
        }
    }

    /**
     * Logs the input and pair type, then returns data unchanged for PLAIN or sends every other
     * pair type to decryptDataPlainMasterKey. For PLAIN the result is the raw input, not its
     * Base64 form.
     */
    public static String decryptByPlainMasterKey(Activity activity, String data, String masterKey, String pairType) {
        Utils.logPrint('I', "input:::" + data);
        Utils.logPrint('I', "pairType:::" + pairType);
        try {
            return pairType != null && pairType.equalsIgnoreCase("PLAIN") ?
                    data :
                    pairType != null && pairType.equalsIgnoreCase("ENCRYPT") ?
                            decryptDataPlainMasterKey(activity, data, masterKey) :
                            decryptDataPlainMasterKey(activity, data, masterKey);
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            return null;
        }
    }

    /**
     * Rebuilds a PKCS#8 RSA private key from its printed byte-array form and decrypts Base64 data
     * with it, returning the plaintext bytes Base64-encoded. A null key returns null without
     * decrypting.
     */
    public static String decryptDataPrivate(Activity activity, String data, String key, String pairType) {
        byte[] array = null;
        try {
            // The key arrives as a printed byte array, e.g. "[1, -2, 3]"
            if (key != null) {
                // Drops the first and last characters and splits on comma-space, so "[48, -126]"
                // gives {48, -126}. Separators without the space, values outside -128..127, or
                // "[]" (one empty token) make parseByte throw, and the method returns null.
                String[] arrayString = key.substring(1, key.length() - 1).split(", ");
                array = new byte[arrayString.length];
                for (int i = 0; i < arrayString.length; i++) {
                    array[i] = Byte.parseByte(arrayString[i]);
                }
            }
            Utils.logPrint('I', "array:::" + array);
            if (array != null) {
                PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(array);
                KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
                PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
                Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
                cipher.init(Cipher.DECRYPT_MODE, privateKey);
                byte[] b = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
                return Base64.encodeToString(b, Base64.DEFAULT);
            } else
                return null;
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            return null;
        }
    }

    /**
     * Returns data unchanged for PLAIN; any other pair type, null included, decrypts through
     * decryptDataPrivate. Unlike encryptByPublicKey, it does not touch the pairingType preference.
     */
    public static String decryptByPrivateKey(Activity activity, String data, String key, String pairType) {
        try {
            if (pairType != null && pairType.equalsIgnoreCase("PLAIN")) {
                Utils.logPrint('I', "encryptByPublicKey restartPair---" + pairType);
                return data;
            } else
                return pairType != null && pairType.equalsIgnoreCase("ENCRYPT") ?
                        decryptDataPrivate(activity, data, key, pairType) :
                        decryptDataPrivate(activity, data, key, pairType);
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            return null;
        }
    }

    /**
     * Reads keyFile.txt from the app's private files directory and joins its lines with no
     * separator, so line breaks in the stored key are dropped. On any failure, such as a missing
     * file, it logs and returns an empty string rather than null. When pin pad mode is on and this
     * device is not the pinpad master, it also sends a Decryption Error response through
     * LocalSpinConnector.
     */
    public static String getKeyData(Activity activity) {
        try {
            File file = new File(activity.getFilesDir(), "/keyFile.txt");
            Utils.logPrint('I', "file:::" + file);
            FileInputStream in = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(in);
            BufferedReader br = new BufferedReader(isr);
            String readLine;
            StringBuilder sb = new StringBuilder();
            while ((readLine = br.readLine()) != null) {
                sb.append(readLine);
            }
            // Closing the reader also closes the underlying file stream.
            isr.close();
            return sb.toString();
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            if (BaseActivity.getPinPadMode() && !Utils.isPinPadMaster(Utils.getModel(), activity)) {
                new LocalSpinConnector().sendErrorResponse(activity, "Decryption Error", "Decryption Error");
            }
            return "";
        }
    }

    /**
     * Hashes the bytes of the message string itself, not a file, and returns the 16-byte MD5
     * digest as 32 lowercase hex characters. Any exception, such as a null message, gives null.
     */
    public static String fileToMD5(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            md.update(message.getBytes());

            String hash = convertHashToString(md.digest());

            return hash;
        } catch (Exception e) {
            return null;
        }
    }

    private static String convertHashToString(byte[] md5Bytes) {
        StringBuilder returnVal = new StringBuilder();
        for (byte md5Byte : md5Bytes) {
            // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1,
            // zero-padding each byte: 0x0A gives 266, "10a", then "0a"; byte -1 gives 511, "1ff",
            // then "ff".
            returnVal.append(Integer.toString((md5Byte & 0xff) + 0x100, 16).substring(1));
        }
        return returnVal.toString();
    }

}
