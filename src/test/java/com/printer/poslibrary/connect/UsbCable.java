package com.printer.poslibrary.connect;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The device's end of a USB cable for tests (a shadow of the host's connection): bulk-in reads take what
 * the device sent, bulk-out writes are kept as the device received them.
 */
@Implements(UsbDeviceConnection.class)
public class UsbCable {
    public static final LinkedBlockingQueue<byte[]> deviceSends = new LinkedBlockingQueue<>();
    public static final ByteArrayOutputStream deviceReceived = new ByteArrayOutputStream();

    /** A device with one interface of the given class holding the given endpoints. */
    public static UsbDevice device(int interfaceClass, UsbEndpoint... endpoints) {
        android.hardware.usb.UsbInterface data = new android.hardware.usb.UsbInterface(1, 0, "data", interfaceClass, 0, 0);
        data.setEndpoints(endpoints);
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0, 50);
        configuration.setInterfaces(new android.hardware.usb.UsbInterface[]{data});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0C2E, 0x0B61, 0, 0, 0, "Maker", "Device", "1.0",
                new UsbConfiguration[]{configuration}, "SN1", false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    public static UsbEndpoint bulk(int direction) {
        return new UsbEndpoint(direction | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
    }

    @Implementation
    protected boolean claimInterface(android.hardware.usb.UsbInterface intf, boolean force) {
        return true;
    }

    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
        return length;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) throws InterruptedException {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            synchronized (deviceReceived) {
                deviceReceived.write(buffer, offset, length);
            }
            return length;
        }
        byte[] chunk = deviceSends.poll(timeout, TimeUnit.MILLISECONDS);
        if (chunk == null) return -1;
        System.arraycopy(chunk, 0, buffer, offset, chunk.length);
        return chunk.length;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) throws InterruptedException {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    protected boolean releaseInterface(android.hardware.usb.UsbInterface intf) {
        return true;
    }

    @Implementation
    protected void close() {
    }
}
