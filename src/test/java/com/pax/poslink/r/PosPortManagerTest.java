package com.pax.poslink.r;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The terminal's serial port through the device library's port manager (a loopback plug here). */
@RunWith(RobolectricTestRunner.class)
public class PosPortManagerTest {

    @Test
    public void packetSentOnAnOpenPortIsReceived() {
        PosPortManager port = new PosPortManager(RuntimeEnvironment.getApplication(), (byte) 0);
        assertEquals(0, port.open("115200,8,n,1"));
        port.send(new byte[]{2, 'A', 3, 0x42});
        assertTrue(port.isTxPoolIdle());
        assertArrayEquals(new byte[]{2, 'A', 3, 0x42}, port.receive(500, 4));
        port.close();
    }

    /** The device's failure codes come back as the library's own; a receive time-out is an empty answer. */
    @Test
    public void deviceFailuresBecomeTheLibrarysCodes() {
        PosPortManager port = new PosPortManager(RuntimeEnvironment.getApplication(), (byte) 1);
        assertEquals(-103, port.reset());
        assertEquals(0, port.open("9600,8,n,1"));
        assertEquals(-116, port.open("9600,8,n,1"));
        assertArrayEquals(new byte[0], port.receive(100, 4));
        port.close();
        assertEquals(-103, port.reset());
    }
}
