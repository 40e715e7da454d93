package orion.acquila.libra.support;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// A kernel packet cut short after its checksum, its end marker missing.
@RunWith(RobolectricTestRunner.class)
public class SecureDataCodecTest {
    @Test
    public void packetWithoutItsEndMarkerParsesEmpty() {
        byte[] packet = {2, 0, 3, 3, 0, 0x7f, 0x12, 0x34};

        assertEquals(0, SecureDataCodec.parse(packet).getLength());
    }
}
