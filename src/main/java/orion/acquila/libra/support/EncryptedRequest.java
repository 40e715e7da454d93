package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class EncryptedRequest extends SecureRequest {
    public EncryptedRequest(String a0, String a1, long a2, String a3) {
    }

    public EncryptedRequest(String a0, long a1, String a2, Object a3, String a4) {
    }

    public EncryptedRequest() {
    }
}
