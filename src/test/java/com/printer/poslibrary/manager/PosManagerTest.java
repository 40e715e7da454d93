package com.printer.poslibrary.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.wifi.ScanResult;

import androidx.test.core.app.ApplicationProvider;

import com.printer.poslibrary.bean.BluetoothEdrConfigBean;
import com.printer.poslibrary.bean.UsbConfigBean;
import com.printer.poslibrary.connect.UsbCable;
import com.printer.poslibrary.enumerate.WiFiModeEnum;

import com.printer.poslibrary.bean.SerialPortConfigBean;
import com.printer.poslibrary.utils.UpdateUtils;
import com.printer.poslibrary.utils.WiFiSettingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** PosManager as a printer app subclasses it: connect, print, status and network settings. */
@RunWith(RobolectricTestRunner.class)
public class PosManagerTest {

    static class Manager extends PosManager {
        final CountDownLatch connected = new CountDownLatch(1);
        String lastMsg;

        Manager() {
            super(ApplicationProvider.getApplicationContext());
        }

        @Override
        public void printerConnectCallback(int status, String msg) {
            if (status == 1) connected.countDown();
        }

        @Override
        public void printerMsgCallback(int type, String msg) {
            lastMsg = type + " " + msg;
        }
    }

    /** A printer on a serial port that is a temp file, connected as PosManager connects it. */
    private static Manager connectedSerialPrinter(File port) throws Exception {
        SerialPortConfigBean config = new SerialPortConfigBean();
        config.setFile(port);
        config.setBaudrate(9600);
        Manager manager = new Manager();
        manager.connectDevice(config);
        assertTrue(manager.connected.await(5, TimeUnit.SECONDS));
        assertTrue(manager.isPrinterConncect());
        return manager;
    }

    private static byte[] readWhenLength(File file, int length) throws Exception {
        byte[] written = new byte[0];
        for (int i = 0; i < 50 && written.length < length; i++) {
            Thread.sleep(100);
            written = Files.readAllBytes(file.toPath());
        }
        return written;
    }

    @Test
    public void serialPrinterReceivesReceiptBytes() throws Exception {
        File port = File.createTempFile("ttyS", null);
        Manager manager = connectedSerialPrinter(port);

        byte[] receipt = new EscCmdManager().addText("TOTAL 9.99").addAllCutter().build();
        manager.writeAsync(receipt);
        byte[] written = readWhenLength(port, receipt.length + 3);
        // The serial driver sends three padding bytes before each job.
        assertArrayEquals(new byte[]{0, 0, 0}, Arrays.copyOf(written, 3));
        assertArrayEquals(receipt, Arrays.copyOfRange(written, 3, written.length));
        manager.disconnectDevice(1);
    }

    @Test
    public void bluetoothPrinterReceivesReceiptBytes() throws Exception {
        shadowOf(ApplicationProvider.<android.app.Application>getApplicationContext()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        Manager manager = new Manager();
        manager.connectDevice(new BluetoothEdrConfigBean(device));
        assertTrue(manager.connected.await(5, TimeUnit.SECONDS));

        byte[] receipt = new EscCmdManager().addText("BT 4.20").addAllCutter().build();
        manager.writeAsync(receipt);
        // the shadow hands out one socket: the printer's end of the RFCOMM link
        BluetoothSocket link = device.createRfcommSocketToServiceRecord(null);
        byte[] received = new byte[receipt.length];
        new java.io.DataInputStream(shadowOf(link).getOutputStreamSink()).readFully(received);
        assertArrayEquals(receipt, received);
        manager.disconnectDevice(1);
    }

    @Test
    @Config(shadows = UsbCable.class)
    public void usbPrinterReceivesReceiptBytes() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        UsbDevice device = UsbCable.device(UsbConstants.USB_CLASS_PRINTER, UsbCable.bulk(UsbConstants.USB_DIR_OUT));
        shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        Manager manager = new Manager();
        manager.connectDevice(new UsbConfigBean(context, device, null));
        assertTrue(manager.connected.await(5, TimeUnit.SECONDS));

        byte[] receipt = new EscCmdManager().addText("USB 7.00").addAllCutter().build();
        manager.writeAsync(receipt);
        for (int i = 0; i < 50 && UsbCable.deviceReceived.size() < receipt.length; i++) Thread.sleep(100);
        assertArrayEquals(receipt, UsbCable.deviceReceived.toByteArray());
        manager.disconnectDevice(4);
    }

    @Test
    public void firmwareGoesOutFramedInChunks() throws Exception {
        File port = File.createTempFile("ttyS", null);
        File firmware = File.createTempFile("firmware", ".bin");
        byte[] image = new byte[300];
        for (int i = 0; i < image.length; i++) image[i] = (byte) i;
        Files.write(firmware.toPath(), image);
        Manager manager = connectedSerialPrinter(port);
        CountDownLatch finished = new CountDownLatch(1);
        UpdateUtils update = new UpdateUtils();
        update.setOnUpdateListener(new UpdateUtils.OnUpdateListener() {
            @Override public void onUpdate(int progress, int total) {}
            @Override public void onFinish() { finished.countDown(); }
            @Override public void onError() {}
        });
        update.sendFileToPrinter(manager, firmware.getPath());
        assertTrue(finished.await(1, TimeUnit.SECONDS));

        byte[] written = readWhenLength(port, 3 + 256 + 3 + 50);
        assertArrayEquals(new byte[]{0, 0, 0, 0x1F, 0x75, 0, 0, 1, 44}, Arrays.copyOf(written, 9));
        assertArrayEquals(Arrays.copyOfRange(image, 0, 250), Arrays.copyOfRange(written, 9, 259));
        assertArrayEquals(new byte[]{0, 0, 0}, Arrays.copyOfRange(written, 259, 262));
        assertArrayEquals(Arrays.copyOfRange(image, 250, 300), Arrays.copyOfRange(written, 262, 312));
    }

    @Test
    public void assetFileGoesOutFramed() throws Exception {
        File port = File.createTempFile("ttyS", null);
        Manager manager = connectedSerialPrinter(port);
        manager.sendFileToPrinter(ApplicationProvider.getApplicationContext(), "top_demo_videos.json");
        byte[] written = readWhenLength(port, 3 + 6 + 1);
        // header 0x1F 'u' and the four length bytes, then the file's text
        assertArrayEquals(new byte[]{0, 0, 0, 0x1F, 0x75, 0, 0, 1, 0x31, '{'}, Arrays.copyOf(written, 10));
        manager.disconnectDevice(1);
    }

    @Test
    public void statusReplyIsReportedAsCodeAndText() {
        Manager manager = new Manager();
        manager.getPrintInfo(2003);
        manager.printerReadMsgCallback(null, new byte[]{0x32});
        assertEquals("2003 32:Paper end", manager.lastMsg);
        manager.printerReadMsgCallback(null, new byte[]{0x12});
        assertEquals("2003 0:Normal", manager.lastMsg);
    }

    @Test
    public void networkSettingCommands() {
        assertArrayEquals(new byte[]{0x1f, 'b', 'D', 1}, WiFiSettingUtil.getInstance().setDHCP(true, 0));
        byte[] ip = WiFiSettingUtil.getInstance().setStaticIP("192.168.1.9", "255.255.255.0", "192.168.1.1", 0);
        assertArrayEquals(new byte[]{0x1f, 'i', (byte) 192, (byte) 168, 1, 9}, Arrays.copyOf(ip, 6));
        assertEquals(20, ip.length);

        // a WPA2 network: label form with its lengths, then the short form with the WEP shared-key pair
        ScanResult network = new ScanResult();
        network.SSID = "ab";
        network.capabilities = "[WPA2-PSK-CCMP][ESS]";
        assertArrayEquals(new byte[]{0x1f, 0x1b, 0x1a, 9, 0, 10, 2, 3, 0, 3, 1, 'a', 'b', 'x', 'y', 'z'},
                WiFiSettingUtil.getInstance().setWiFiParam(network, "xyz", WiFiModeEnum.STA));
        network.capabilities = "[WEP-SHARED]";
        assertArrayEquals(new byte[]{0x1f, 'w', 2, 'a', 'b', 1, 0, 3, 'x', 'y', 'z', 1},
                WiFiSettingUtil.getInstance().setWiFiParam(network, "xyz", WiFiModeEnum.AP, 0));
    }
}
