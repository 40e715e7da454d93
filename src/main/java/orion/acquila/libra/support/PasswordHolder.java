package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class PasswordHolder {
    public int attempts;
    public int version;

    public String getPassword() {
        return "";
    }

    public void setPassword(byte[] a0) {
    }
}
