package JALDAZA;

import android.graphics.Bitmap;
import android.graphics.Color;

import POSAPI.POSInterfaceAPI;

/**
 * ESC/POS commands for an SNBC printer, written to the port it was made with. Each call returns
 * 1000 once the port took every byte, else 1001.
 */
public class JALDAZA_2 {

    public static final int POS_SUCCESS = 1000;
    public static final int ERR_PROCESSING = 1001;
    private static final int WRITE_TIMEOUT = 10000;
    private final POSInterfaceAPI port;

    public JALDAZA_2(POSInterfaceAPI port) {
        this.port = port;
    }

    private int write(byte[] data) {
        return port.WriteBuffer(data, 0, data.length, WRITE_TIMEOUT) == data.length ? POS_SUCCESS : ERR_PROCESSING;
    }

    /** ESC p: pulses drawer pin 2 (drawer 0) or 5 (drawer 1) for onTime x 2 ms, then offTime x 2 ms. */
    public int cashdrawerOpen(int drawerID, int onTime, int offTime) {
        return write(new byte[]{0x1B, 0x70, (byte) drawerID, (byte) onTime, (byte) offTime});
    }

    /** GS V m n: cuts in mode m (65/66 feed n dots first). */
    public int systemCutPaper(int mode, int feed) {
        return write(new byte[]{0x1D, 0x56, (byte) mode, (byte) feed});
    }

    /** ESC a n: 0 left, 1 centre, 2 right. */
    public int textStandardModeAlignment(int alignment) {
        return write(new byte[]{0x1B, 0x61, (byte) alignment});
    }

    /** ESC FF: prints what page mode holds. */
    public int pageModePrint() {
        return write(new byte[]{0x1B, 0x0C});
    }

    /**
     * GS v 0: prints the bitmap as a raster image, scaled to width dots (0 keeps its width); pixels
     * darker than mid-grey print.
     */
    public int imageStandardModeRasterPrint(Bitmap bitmap, int width, int mode) {
        if (bitmap == null) {
            return ERR_PROCESSING;
        }
        if (width > 0 && width != bitmap.getWidth()) {
            int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int bytesPerRow = (w + 7) / 8;
        byte[] data = new byte[8 + bytesPerRow * h];
        data[0] = 0x1D;
        data[1] = 0x76;
        data[2] = 0x30;
        data[3] = (byte) mode;
        data[4] = (byte) (bytesPerRow & 0xFF);
        data[5] = (byte) (bytesPerRow >> 8);
        data[6] = (byte) (h & 0xFF);
        data[7] = (byte) (h >> 8);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int pixel = bitmap.getPixel(x, y);
                int grey = (Color.red(pixel) * 30 + Color.green(pixel) * 59 + Color.blue(pixel) * 11) / 100;
                if (Color.alpha(pixel) > 127 && grey < 128) {
                    data[8 + y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return write(data);
    }
}
