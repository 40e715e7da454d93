package com.printer.poslibrary.ipscan;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

/** A network printer given a new address: the save command as the printer on the LAN receives it. */
@RunWith(RobolectricTestRunner.class)
public class IpUpdataTest {

    @Test
    public void saveCommandCarriesMacAddressesAndPort() throws Exception {
        System.setProperty("poslibrary.search.address", "127.0.0.1");
        try (DatagramSocket lanPrinter = new DatagramSocket(1460, InetAddress.getByName("127.0.0.1"))) {
            IpUpdata update = new IpUpdata();
            update.setData(new String[]{"00", "1A", "2B", "3C", "4D", "5E"}, new String[]{"192", "168", "1", "126"},
                    new String[]{"192", "168", "1", "1"}, new String[]{"255", "255", "255", "0"}, "RP80");
            update.start();
            DatagramPacket packet = new DatagramPacket(new byte[256], 256);
            lanPrinter.receive(packet);

            ByteArrayOutputStream expected = new ByteArrayOutputStream();
            expected.write("MP4200SAVE".getBytes());
            expected.write(new byte[]{0x00, 0x1A, 0x2B, 0x3C, 0x4D, 0x5E, 0x0F, 0x00});
            expected.write(new byte[]{(byte) 192, (byte) 168, 1, 126, (byte) 192, (byte) 168, 1, 1});
            expected.write(new byte[]{(byte) 255, (byte) 255, (byte) 255, 0, 0x05, (byte) 0xB4, 0x00});
            assertArrayEquals(expected.toByteArray(), Arrays.copyOf(packet.getData(), packet.getLength()));
            lanPrinter.send(new DatagramPacket(new byte[]{1}, 1, packet.getSocketAddress()));
            update.join(5000);
        } finally {
            System.clearProperty("poslibrary.search.address");
        }
    }
}
