package POSAPI;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

/**
 * A printer on USB: opens the first attached device with a permitted bulk-out interface and
 * writes to it.
 */
public class POSUSBAPI extends POSInterfaceAPI {

    public static final int POS_FAIL = 1002;
    public UsbManager mUsbManager;
    private UsbDeviceConnection mConnection;
    private UsbInterface mInterface;
    private UsbEndpoint mEndpointOut;
    private UsbEndpoint mEndpointIn;

    public POSUSBAPI(Context context) {
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    @Override
    public int OpenDevice() {
        if (mUsbManager == null) {
            return POS_FAIL;
        }
        for (UsbDevice device : mUsbManager.getDeviceList().values()) {
            if (mUsbManager.hasPermission(device) && OpenDevice(device) == POS_SUCCESS) {
                return POS_SUCCESS;
            }
        }
        return ERR_PROCESSING;
    }

    int OpenDevice(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            UsbEndpoint out = null;
            UsbEndpoint in = null;
            for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
                if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) out = endpoint;
                else in = endpoint;
            }
            if (out == null) continue;
            UsbDeviceConnection connection = mUsbManager.openDevice(device);
            if (connection == null) return ERR_PROCESSING;
            if (!connection.claimInterface(usbInterface, true)) {
                connection.close();
                return ERR_PROCESSING;
            }
            mConnection = connection;
            mInterface = usbInterface;
            mEndpointOut = out;
            mEndpointIn = in;
            return POS_SUCCESS;
        }
        return ERR_PROCESSING;
    }

    @Override
    public int CloseDevice() {
        if (mConnection == null) {
            return ERR_PROCESSING;
        }
        mConnection.releaseInterface(mInterface);
        mConnection.close();
        mConnection = null;
        return POS_SUCCESS;
    }

    @Override
    public int WriteBuffer(byte[] data, int start, int length, int timeout) {
        if (mConnection == null || data == null || length <= 0) {
            return 0;
        }
        int written = mConnection.bulkTransfer(mEndpointOut, data, start, length, timeout);
        return Math.max(written, 0);
    }

    @Override
    public int ReadBuffer(byte[] data, int start, int length, int timeout) {
        if (mConnection == null || mEndpointIn == null) {
            return 0;
        }
        int read = mConnection.bulkTransfer(mEndpointIn, data, start, length, timeout);
        return Math.max(read, 0);
    }
}
