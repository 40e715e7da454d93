package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class CloudConfig {
    public static String API_KEY;
    public static String APPLICATION_ID;
    public static String PROJECT_ID;
    public static String STORAGE_BUCKET;
}
