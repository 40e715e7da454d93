package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class EncryptedPinData {
    public String getDummyPanIndex() {
        return "";
    }

    public String getSdFlag() {
        return "";
    }

    public void setDummyPanIndex(String a0) {
    }

    public void setIpekPekMacKsn(String a0) {
    }

    public void setPinBlock(String a0) {
    }

    public void setPinKsn(String a0) {
    }

    public void setPinMac(String a0) {
    }

    public void setSdFlag(int a0) {
    }
}
