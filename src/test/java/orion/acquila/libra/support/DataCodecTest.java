package orion.acquila.libra.support;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The byte helpers the secure data codec reads its stored values with.
@RunWith(RobolectricTestRunner.class)
public class DataCodecTest {
    @Test
    public void intIsReadAtItsOffset() {
        byte[] data = {0, 0, 0, 1, 0x12, 0x34, 0x56, 0x78};

        assertEquals(1, DataCodec.bytesToIntAt(data, 0));
        assertEquals(0x12345678, DataCodec.bytesToIntAt(data, 4));
    }
}
