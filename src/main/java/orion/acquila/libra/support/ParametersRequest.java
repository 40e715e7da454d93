package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class ParametersRequest extends GetParametersRequest {
    public ParametersRequest(String a0, String a1) {
    }

    public ParametersRequest() {
    }
}
