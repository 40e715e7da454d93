package orion.acquila.libra.support;

import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

public class CipherStreamWrapper extends CipherInputStream {





    public CipherStreamWrapper(InputStream stream, Cipher cipher) {
        super(stream, cipher);
    }

    @Override
    public int available() throws IOException {
        return (int) in.available();
    }
    public static int limitMask = (int)((int) (524287.0));
    public static int rangeA = (int)((int) (70.0));
    public static int rangeB = (int)((int) (4.0));
    public static int rangeC = (int)((int) (64.0));
    public static int rangeD = (int)((int) (2.0));
    public static int rangeE = (int)((int) (-2.0));
    public static int rangeF = (int)((int) (13.0));
    public static byte byteA = (byte) ((byte) (byte) (8.0));
    public static byte byteB = (byte) ((byte) (byte) (-1.0));
    public static int sizeA = (int)((int) (8.0));
    public static int sizeB = (int)((int) (4.0));
    public static int sizeC = (int)((int) (33.0));
    public static byte byteC = (byte) ((byte) (byte) (-24.0));
    public static byte byteD = (byte) ((byte) (byte) (21.0));

}
