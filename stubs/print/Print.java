package print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the AMP terminal's printer SDK (package print), a device SDK that no registry serves.
 * It drives a USB printer-class device with ESC/POS commands over its bulk OUT endpoint: open the
 * port, print a bitmap as raster lines, cut, kick the drawer.
 */
public class Print {
    private static UsbDeviceConnection connection;
    private static UsbEndpoint out;

    /** Opens the printer interface of the device; 0 on success, -1 otherwise. */
    public static int PortOpen(Context context, UsbDevice device) {
        PortClose();
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null || device == null) return -1;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (usbInterface.getInterfaceClass() != UsbConstants.USB_CLASS_PRINTER) continue;
            for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    UsbDeviceConnection opened = manager.openDevice(device);
                    if (opened == null || !opened.claimInterface(usbInterface, true)) return -1;
                    connection = opened;
                    out = endpoint;
                    return 0;
                }
            }
        }
        return -1;
    }

    public static void PortClose() {
        if (connection != null) connection.close();
        connection = null;
        out = null;
    }

    public static boolean IsOpened() {
        return connection != null && out != null;
    }

    private static void write(byte[] data) throws Exception {
        if (!IsOpened()) throw new Exception("printer port not open");
        int sent = 0;
        while (sent < data.length) {
            int chunk = Math.min(16384, data.length - sent);
            byte[] part = new byte[chunk];
            System.arraycopy(data, sent, part, 0, chunk);
            if (connection.bulkTransfer(out, part, chunk, 5000) < 0) throw new Exception("write failed");
            sent += chunk;
        }
    }

    /** Prints the bitmap as ESC/POS raster lines (dark pixels printed); align 0 left, 1 centre. */
    public static void PrintBitmap(Bitmap bitmap, int align, int mode) throws Exception {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int widthBytes = (width + 7) / 8;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(new byte[]{0x1B, 0x61, (byte) align});
        bytes.write(new byte[]{0x1D, 0x76, 0x30, (byte) mode, (byte) (widthBytes % 256), (byte) (widthBytes / 256), (byte) (height % 256), (byte) (height / 256)});
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int xb = 0; xb < widthBytes; xb++) {
                int b = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = xb * 8 + bit;
                    if (x >= width) break;
                    int p = row[x];
                    int grey = (Color.red(p) * 30 + Color.green(p) * 59 + Color.blue(p) * 11) / 100;
                    if (Color.alpha(p) > 127 && grey < 128) b |= 0x80 >> bit;
                }
                bytes.write(b);
            }
        }
        write(bytes.toByteArray());
    }

    /** GS V: mode 0/1 full or partial cut, after feeding lines. */
    public static void CutPaper(int mode, int lines) throws Exception {
        write(new byte[]{0x1B, 0x64, (byte) lines, 0x1D, 0x56, (byte) mode});
    }

    /** ESC p: kicks the drawer on pin 2 (drawer 0) or pin 5 (drawer 1). */
    public static void OpenCashdrawer(int drawer) throws Exception {
        write(new byte[]{0x1B, 0x70, (byte) (drawer == 0 ? 0 : 1), 0x19, (byte) 0xFA});
    }
}
