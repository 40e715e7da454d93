package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class DeviceRequest extends RegisterRequest {
    public void setMerchantId(String a0) {
    }

    public void setTerminalId(String a0) {
    }
}
