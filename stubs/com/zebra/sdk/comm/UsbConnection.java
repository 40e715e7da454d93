package com.zebra.sdk.comm;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.io.OutputStream;

/** Stand-in for the Zebra Link-OS SDK's USB link (no registry serves the SDK): bulk transfers to the printer's bulk-out endpoint. */
public class UsbConnection extends StreamConnection {
    private final UsbManager usbManager;
    private final UsbDevice usbDevice;
    private UsbDeviceConnection connection;

    public UsbConnection(UsbManager usbManager, UsbDevice usbDevice) {
        this.usbManager = usbManager;
        this.usbDevice = usbDevice;
    }

    @Override
    public void open() throws ConnectionException {
        for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
            UsbInterface usbInterface = usbDevice.getInterface(i);
            for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                final UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK || endpoint.getDirection() != UsbConstants.USB_DIR_OUT) continue;
                connection = usbManager.openDevice(usbDevice);
                if (connection == null || !connection.claimInterface(usbInterface, true)) throw new ConnectionException("Cannot open USB printer");
                output = new OutputStream() {
                    @Override
                    public void write(int b) throws IOException {
                        write(new byte[]{(byte) b}, 0, 1);
                    }

                    @Override
                    public void write(byte[] b, int off, int len) throws IOException {
                        if (connection.bulkTransfer(endpoint, b, off, len, readTimeoutMs) < 0) throw new IOException("USB write failed");
                    }
                };
                return;
            }
        }
        throw new ConnectionException("No bulk-out endpoint on " + usbDevice.getDeviceName());
    }

    @Override
    public void close() {
        output = null;
        if (connection != null) connection.close();
        connection = null;
    }
}
