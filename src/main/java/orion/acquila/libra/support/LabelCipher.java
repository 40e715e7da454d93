/*
 * Produces a labelled, encoded form of an X.509 certificate's public key. dispatch rebuilds a
 * class name and an accessor name through FieldMuncher and calls the accessor reflectively on the
 * certificate. It passes the encoded key bytes through Initializer.encrypt and
 * EnqueueMutations.encodeToString, logs that text with a decoded prefix, and returns a decoded
 * label joined to it. Each failure inside the try blocks is logged through SoftPosLogger and
 * turned into an empty string. decodeString applies the per-character scheme to a caller's string,
 * and both decode overloads return their input unchanged.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

public class LabelCipher {
    public static double emptyAmount = 0;
    public static String emptyText = "";

    public static Object dispatch(int n, Object... args) {
        // Codes with any other remainder return null, and certificateKeyDigest then hands that
        // null to its caller as a String.
        if (n % (OptimizeCalls.getMagic1() ^ 0xeaea77f8) != 3) {
            return null;
        }
        // This cast sits outside every try block, so a non-certificate argument throws
        // ClassCastException to the caller.
        X509Certificate cert = (X509Certificate) args[0];

        // Decode the name of the class that exposes the public key accessor
        short classKey = (short) (SeedGenerator.getSeedInt() ^ 0xffffc167);
        int[] x = new int[30];
        int classLength = 0;
        CharCursor classCursor = new CharCursor("");
        while (classCursor.hasNext()) {
            int a = classCursor.nextChar();
            FieldMuncher b = FieldMuncher.of(a);
            int decoded = b.decode(a);
            // Position i gets the decoded value plus twice classKey plus i, with room for 30 code
            // points.
            x[classLength] = b.encode(classKey + classKey + classLength + decoded);
            classLength++;
        }

        Class clazz;
        Class[] paramTypes;
        Object[] params;
        try {
            clazz = Class.forName(new String(x, 0, classLength));
            // Empty parameter arrays mean the accessor must take no arguments.
            paramTypes = new Class[0];
            params = new Object[0];
        } catch (Throwable t) {
            SoftPosLogger.logStackTrace(t, false);
            return "";
        }

        // Decode the name of the accessor method
        short methodKey = (short) (SeedStream.nextInt3() ^ 0x3c06);
        int[] y = new int[12];
        int methodLength = 0;
        CharCursor methodCursor = new CharCursor("");
        while (methodCursor.hasNext()) {
            int a = methodCursor.nextChar();
            FieldMuncher b = FieldMuncher.of(a);
            // The accessor name subtracts methodKey XOR i at each position, with room for 12 code
            // points.
            y[methodLength] = b.encode(b.decode(a) - (methodKey ^ methodLength));
            methodLength++;
        }

        String digest;
        try {
            Method method = clazz.getMethod(new String(y, 0, methodLength), paramTypes);
            Object publicKey;
            try {
                method.setAccessible(true);
                // The accessor runs on the certificate, and its result must be a PublicKey.
                // getEncoded supplies the bytes that are encrypted and then encoded.
                publicKey = method.invoke(cert, params);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            digest = EnqueueMutations.encodeToString(new Initializer().encrypt(((PublicKey) publicKey).getEncoded()));
        } catch (Throwable t) {
            SoftPosLogger.logStackTrace(t, false);
            return "";
        }

        int prefixSeed = StringDecryptor.getSeedInt();
        // This prefix is used only in the debug log line, not in the returned value.
        String prefix = DaoWriteTask.decodeString("", (short) (prefixSeed ^ 0x6e82));
        try {
            SoftPosLogger.d(prefix + digest);
        } catch (Throwable t) {
            SoftPosLogger.logStackTrace(t, false);
            return "";
        }

        // Decode the label placed in front of the digest in the result
        int labelSeed = SeedStream.nextInt3();
        short labelKey = (short) (labelSeed ^ 0x695);
        short labelStep = (short) (SeedStream.nextInt3() ^ 0x7006);
        int[] z = new int[7];
        int labelLength = 0;
        CharCursor labelCursor = new CharCursor("");
        while (labelCursor.hasNext()) {
            int a = labelCursor.nextChar();
            FieldMuncher b = FieldMuncher.of(a);
            // Position i subtracts (i * labelStep) XOR labelKey. At most 7 code points fit.
            z[labelLength] = b.encode(b.decode(a) - ((labelLength * labelStep) ^ labelKey));
            labelLength++;
        }
        String label = new String(z, 0, labelLength);
        try {
            return label + digest;
        } catch (Throwable t) {
            SoftPosLogger.logStackTrace(t, false);
        }
        // Reached only when the concatenation above throws.
        return "";
    }

    public static String certificateKeyDigest(X509Certificate cert) {
        return (String) dispatch(41857, cert);
    }

    /**
     * Position j subtracts k XOR j. With k = 5, the character at j = 2 has 7 subtracted from its
     * decoded value. The output buffer is sized by value.length().
     */
    public static String decodeString(String value, short k) {
        int[] x = new int[value.length()];
        int j = 0;
        CharCursor cc = new CharCursor(value);
        while (cc.hasNext()) {
            int a = cc.nextChar();
            FieldMuncher b = FieldMuncher.of(a);
            x[j] = b.encode(b.decode(a) - (k ^ j));
            j++;
        }
        return new String(x, 0, j);
    }

    /**
     * Both overloads ignore their key arguments.
     */
    public static String decode(String a0, short a1) {
        return a0;
    }

    public static String decode(String a0, short a1, short a2) {
        return a0;
    }


}
