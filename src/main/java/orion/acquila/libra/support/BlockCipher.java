/*
 * Block-cipher contract whose operations come in two spellings (encryptBlock/write,
 * decryptBlock/read, getBlockSize/size), with each default delegating to its partner. An
 * implementer must override at least one method of each pair, or calling either method of that
 * pair recurses until the stack overflows.
 */
package orion.acquila.libra.support;

/* A block cipher; WordCipher implements it by encryptBlock/decryptBlock/getBlockSize, RandomXorStream
   under the names write/read/size, and each pair falls back on the other. */
public interface BlockCipher {
    default int getBlockSize() {
        return size();
    }

    default int encryptBlock(byte[] in, int inOff, byte[] out, int outOff) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException {
        return write(in, inOff, out, outOff);
    }

    default int decryptBlock(byte[] in, int inOff, byte[] out, int outOff) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException {
        return read(in, inOff, out, outOff);
    }

    /**
     * reset is the only abstract method, so it is the one every implementer has to supply.
     */
    void reset() throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException;

    default int read(byte[] a0, int a1, byte[] a2, int a3) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException {
        return decryptBlock(a0, a1, a2, a3);
    }

    default int size() {
        return getBlockSize();
    }

    default int write(byte[] a0, int a1, byte[] a2, int a3) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException {
        return encryptBlock(a0, a1, a2, a3);
    }
}
