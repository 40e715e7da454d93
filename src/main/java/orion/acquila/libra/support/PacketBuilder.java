package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class PacketBuilder {
    public static Object buildPacket(CommandBuffer a0) {
        return null;
    }
}
