package orion.acquila.libra.support;

/* Walks the code points of a text. */
public class ByteReader {
    public CertificateHelper parse(ByteArrayHolder a0) {
        return null;
    }

    public TlvList2 parse(byte[] a0, int a1, int a2) {
        return null;
    }

    public TlvList read(byte[] a0, int a1, int a2) {
        return null;
    }

    public Object readTlv(byte[] a0, int a1, int a2) {
        return null;
    }

    public Object readTlvList(byte[] a0, int a1, int a2) {
        return null;
    }

    public ByteReader wrap(byte[] a0, int a1, int a2) {
        return new ByteReader();
    }
}
