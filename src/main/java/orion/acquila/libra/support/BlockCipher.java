package orion.acquila.libra.support;

public interface BlockCipher {

    int getBlockSize();

    int encryptBlock(byte[] in, int inOff, byte[] out, int outOff) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException;

    int decryptBlock(byte[] in, int inOff, byte[] out, int outOff) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException;

    void reset() throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException;

    default int read(byte[] a0, int a1, byte[] a2, int a3) {
        return 0;
    }

    default int size() {
        return 0;
    }

    default int write(byte[] a0, int a1, byte[] a2, int a3) {
        return 0;
    }


}
