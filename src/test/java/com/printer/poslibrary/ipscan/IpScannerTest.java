package com.printer.poslibrary.ipscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.List;

/** A network printer's answer to the search broadcast, read into a DeviceBean. */
@RunWith(RobolectricTestRunner.class)
public class IpScannerTest {

    static class Scanner extends IpScanner {
        @Override public void onSearchError(String message) {}
        @Override public void onSearchFinish(List devices) {}
        @Override public void onSearchStart() {}
    }

    private static byte[] reply() {
        byte[] data = new byte[1024];
        System.arraycopy("RTNETFOUND".getBytes(), 0, data, 0, 10);
        data[10] = 4;
        System.arraycopy("RP80".getBytes(), 0, data, 11, 4);
        data[15] = 3;
        byte[] mac = {0x00, 0x1A, 0x2B, 0x3C, 0x4D, 0x5E};
        System.arraycopy(mac, 0, data, 19, 6);
        data[35] = 1;
        return data;
    }

    @Test
    public void replyGivesModelAddressMacAndDhcpOnce() throws Exception {
        Scanner scanner = new Scanner();
        byte[] data = reply();
        DatagramPacket packet = new DatagramPacket(data, data.length, InetAddress.getByName("192.168.1.50"), 1460);
        scanner.parseReply(packet, data);
        scanner.parseReply(packet, data);
        assertEquals(1, scanner.devices.size());
        IpScanner.DeviceBean printer = scanner.devices.get(0);
        assertEquals("RP80", printer.getDeviceModel());
        assertEquals("192.168.1.50", printer.getDeviceIp());
        assertEquals(9100, printer.getDevicePort());
        assertEquals("00-1A-2B-3C-4D-5E", printer.getMacAddress());
        assertTrue(printer.isDHCPEnable());
    }
}
