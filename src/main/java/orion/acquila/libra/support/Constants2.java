package orion.acquila.libra.support;

import java.util.UUID;

/* State that the SoftPOS support code reads and writes. */
public class Constants2 {
    public static String amount;
    public static UUID appUuid;
    public static String currencyCode;
    public static String rawResponseData;
    public static String responseCode;
}
