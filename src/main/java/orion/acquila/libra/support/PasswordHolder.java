package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class PasswordHolder {
    public int attempts;
    public int version;

    private byte[] password;

    public byte[] getPassword() {
        return password;
    }

    public void setPassword(byte[] a0) {
    }
}
