package RenbeVex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.jna.Memory;
import com.sun.jna.ptr.IntByReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.DataInputStream;

/** The SNBC printer SDK's Bluetooth port, driven through its callback as the native library drives it. */
@RunWith(RobolectricTestRunner.class)
public class CallbackBluetoothAPITest {

    @Test
    public void openSendAndCloseThroughCommandIds() throws Exception {
        CallbackBluetoothAPI port = new CallbackBluetoothAPI();
        Memory address = new Memory(32);
        address.setString(0, "BT|00:11:22:AA:BB:CC");
        assertEquals(0, port.OpenTest(0, address, null, 0, 0, 0, null, 0));

        byte[] job = {0x1B, 0x40, 'O', 'K', 0x0A};
        Memory data = new Memory(job.length);
        data.write(0, job, 0, job.length);
        IntByReference written = new IntByReference();
        assertEquals(0, port.OpenTest(1, null, data, job.length, 1000, 1000, written, 0));
        assertEquals(job.length, written.getValue());

        byte[] received = new byte[job.length];
        new DataInputStream(Shadows.shadowOf(port.mSocket).getOutputStreamSink()).readFully(received);
        assertArrayEquals(job, received);

        Memory badAddress = new Memory(32);
        badAddress.setString(0, "not-an-address");
        assertEquals(-1, port.OpenTest(0, badAddress, null, 0, 0, 0, null, 0));
        assertEquals(0, port.OpenTest(4, null, null, 0, 0, 0, null, 0));
    }
}
