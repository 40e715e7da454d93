package orion.acquila.libra.support;

import retrofit2.Response;

/* State that the SoftPOS support code reads and writes. */
public class RestClient {
    public static void notifyResponse() {
    }
}
