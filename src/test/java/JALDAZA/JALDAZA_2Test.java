package JALDAZA;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;

import POSAPI.POSWIFIAPI;

/** An SNBC printer on the LAN, opened and driven as the app's SNBC helper does (port 9100 there). */
@RunWith(RobolectricTestRunner.class)
public class JALDAZA_2Test {

    @Test
    public void drawerCutAndRasterReachThePrinter() throws Exception {
        try (ServerSocket printer = new ServerSocket(0)) {
            POSWIFIAPI port = new POSWIFIAPI();
            assertEquals(1000, port.OpenDevice("127.0.0.1", printer.getLocalPort()));
            JALDAZA_2 jaldaza = new JALDAZA_2(port);
            try (Socket link = printer.accept()) {
                assertEquals(1000, jaldaza.cashdrawerOpen(0, 20, 0));
                assertEquals(1000, jaldaza.systemCutPaper(66, 20));
                Bitmap image = Bitmap.createBitmap(9, 2, Bitmap.Config.ARGB_8888);
                image.eraseColor(Color.WHITE);
                image.setPixel(0, 0, Color.BLACK);
                image.setPixel(8, 1, Color.BLACK);
                assertEquals(1000, jaldaza.imageStandardModeRasterPrint(image, 0, 0));

                byte[] got = new byte[5 + 4 + 8 + 4];
                new DataInputStream(link.getInputStream()).readFully(got);
                assertArrayEquals(new byte[]{
                        0x1B, 0x70, 0, 20, 0,
                        0x1D, 0x56, 66, 20,
                        0x1D, 0x76, 0x30, 0, 2, 0, 2, 0,
                        (byte) 0x80, 0, 0, (byte) 0x80}, got);
            }
            port.CloseDevice();
        }
    }
}
