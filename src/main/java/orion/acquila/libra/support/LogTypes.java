package orion.acquila.libra.support;

/* The event log's type names by index: StringDecoder's table. */
public class LogTypes {
    public static String of(int index) {
        return StringDecoder.decode(index);
    }
}
