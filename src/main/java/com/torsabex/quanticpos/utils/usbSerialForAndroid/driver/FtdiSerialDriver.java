package com.torsabex.quanticpos.utils.usbSerialForAndroid.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Driver for FTDI USB serial chips: one port per interface, set up with FTDI's vendor control
 * requests. Each read packet starts with two modem-status bytes, which are dropped.
 */
public class FtdiSerialDriver implements UsbSerialDriver {
    private final UsbDevice device;
    private final List<UsbSerialPort> ports = new ArrayList<>();

    public FtdiSerialDriver(UsbDevice device) {
        this.device = device;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            ports.add(new FtdiSerialPort(i));
        }
    }

    @Override
    public UsbDevice getDevice() {
        return device;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return ports;
    }

    private class FtdiSerialPort implements UsbSerialPort {
        private static final int REQUEST_TYPE_OUT = UsbConstants.USB_TYPE_VENDOR | UsbConstants.USB_DIR_OUT;
        private static final int RESET = 0;
        private static final int MODEM_CTRL = 1;
        private static final int SET_BAUD_RATE = 3;
        private static final int SET_DATA = 4;
        private static final int STATUS_BYTES = 2;

        private final int portNumber;
        private UsbDeviceConnection connection;
        private UsbEndpoint readEndpoint;
        private UsbEndpoint writeEndpoint;

        FtdiSerialPort(int portNumber) {
            this.portNumber = portNumber;
        }

        @Override
        public UsbSerialDriver getDriver() {
            return FtdiSerialDriver.this;
        }

        private void control(int request, int value) throws IOException {
            int result = connection.controlTransfer(REQUEST_TYPE_OUT, request, value, portNumber + 1, null, 0, 5000);
            if (result != 0) throw new IOException("FTDI control request " + request + " failed: " + result);
        }

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            if (connection == null) throw new IOException("no connection");
            UsbInterface usbInterface = device.getInterface(portNumber);
            if (!connection.claimInterface(usbInterface, true)) throw new IOException("could not claim interface " + portNumber);
            this.connection = connection;
            for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(i);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) readEndpoint = endpoint;
                else writeEndpoint = endpoint;
            }
            if (readEndpoint == null || writeEndpoint == null) throw new IOException("no bulk endpoints");
            control(RESET, 0);
        }

        @Override
        public void close() throws IOException {
            if (connection != null) connection.close();
            connection = null;
        }

        @Override
        public boolean isOpen() {
            return connection != null;
        }

        @Override
        public int read(byte[] dest, int timeout) throws IOException {
            if (connection == null) throw new IOException("port not open");
            byte[] buffer = new byte[Math.max(readEndpoint.getMaxPacketSize(), dest.length + STATUS_BYTES)];
            int length = connection.bulkTransfer(readEndpoint, buffer, buffer.length, timeout);
            if (length <= STATUS_BYTES) return 0;
            int packet = readEndpoint.getMaxPacketSize();
            int copied = 0;
            for (int start = 0; start < length && copied < dest.length; start += packet) {
                int end = Math.min(start + packet, length);
                int count = Math.min(end - start - STATUS_BYTES, dest.length - copied);
                if (count > 0) {
                    System.arraycopy(buffer, start + STATUS_BYTES, dest, copied, count);
                    copied += count;
                }
            }
            return copied;
        }

        @Override
        public void write(byte[] src, int timeout) throws IOException {
            if (connection == null) throw new IOException("port not open");
            if (connection.bulkTransfer(writeEndpoint, src, src.length, timeout) < 0) throw new IOException("write failed");
        }

        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            // The divisor of the 3 MHz base clock in eighths: the whole part, then the fraction code.
            int divisor8 = (3000000 * 8 + baudRate / 2) / baudRate;
            int whole = divisor8 >> 3;
            int[] fractionCode = {0, 3, 2, 4, 1, 5, 6, 7};
            int value = whole | (fractionCode[divisor8 & 7] << 14);
            control(SET_BAUD_RATE, value & 0xFFFF);
            int config = dataBits | (parity << 8);
            config |= (stopBits == STOPBITS_2 ? 2 : stopBits == STOPBITS_1_5 ? 1 : 0) << 11;
            control(SET_DATA, config);
        }

        @Override
        public void setDTR(boolean value) throws IOException {
            control(MODEM_CTRL, value ? 0x0101 : 0x0100);
        }

        @Override
        public void setRTS(boolean value) throws IOException {
            control(MODEM_CTRL, value ? 0x0202 : 0x0200);
        }
    }
}
