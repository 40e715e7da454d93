package com.printer.poslibrary.connect;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbManager;

import com.printer.poslibrary.bean.UsbConfigBean;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A printer on USB: bulk transfers on the first interface with a bulk-out endpoint. */
public class UsbInterface extends StreamInterface {

    private static final int TIMEOUT_MS = 3000;
    private UsbDeviceConnection connection;
    private android.hardware.usb.UsbInterface usbInterface;

    @Override
    public void connect(Object config) throws Exception {
        if (!(config instanceof UsbConfigBean))
            throw new Exception("Method UsbInterface.connect's param must be UsbConfigBean");
        super.connect(config);
    }

    @Override
    protected void open(Object config) throws IOException {
        UsbConfigBean bean = (UsbConfigBean) config;
        UsbManager usbManager = (UsbManager) bean.context.getSystemService(Context.USB_SERVICE);
        UsbEndpoint out = null;
        UsbEndpoint in = null;
        for (int i = 0; i < bean.usbDevice.getInterfaceCount() && out == null; i++) {
            usbInterface = bean.usbDevice.getInterface(i);
            in = null;
            for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
                if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) out = endpoint;
                else in = endpoint;
            }
        }
        if (out == null) throw new IOException("No bulk-out endpoint on " + bean.usbDevice.getDeviceName());
        // A printer that cannot answer is only written to.
        if (in == null) setAlwaysReadInputStream(false);
        connection = usbManager.openDevice(bean.usbDevice);
        if (connection == null || !connection.claimInterface(usbInterface, true))
            throw new IOException("Cannot open " + bean.usbDevice.getDeviceName());
        final UsbEndpoint endpointOut = out;
        final UsbEndpoint endpointIn = in;
        outputStream = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                if (connection.bulkTransfer(endpointOut, b, off, len, TIMEOUT_MS) < 0)
                    throw new IOException("USB write failed");
            }
        };
        inputStream = new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) == 1 ? one[0] & 0xFF : -1;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                if (endpointIn == null) return -1;
                int read = connection.bulkTransfer(endpointIn, b, off, len, TIMEOUT_MS);
                return Math.max(read, 0);
            }
        };
    }

    @Override
    protected void close() {
        if (connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
            connection = null;
        }
    }
}
