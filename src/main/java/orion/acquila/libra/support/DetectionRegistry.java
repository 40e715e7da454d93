package orion.acquila.libra.support;

import java.util.ArrayList;
import java.util.List;

/* State that the SoftPOS support code reads and writes. */
public class DetectionRegistry {
    public static List<Object> pendingTasks = new ArrayList<>();

    public static void init() {
    }

    public static byte[] sealMessage(String a0) {
        return new byte[0];
    }
}
