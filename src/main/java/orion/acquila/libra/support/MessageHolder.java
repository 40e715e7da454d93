package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class MessageHolder {
    public static String lastMessage;
    public static String text;
}
