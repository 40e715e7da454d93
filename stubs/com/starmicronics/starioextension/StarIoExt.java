package com.starmicronics.starioextension;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the Star Micronics StarIO extension (no registry this build reaches serves it).
 * Its command builder writes one encoding for every emulation: ESC @ to begin, GS v 0 rasters,
 * GS V cuts and ESC p drawer pulses.
 */
public class StarIoExt {
    public enum Emulation { StarPRNT, StarLine, StarGraphic, StarDotImpact, EscPos, EscPosMobile }

    public static ICommandBuilder createCommandBuilder(Emulation emulation) {
        return new ICommandBuilder() {
            private final ByteArrayOutputStream out = new ByteArrayOutputStream();

            private void write(int... bytes) {
                for (int b : bytes) out.write(b);
            }

            @Override
            public void beginDocument() {
                write(0x1B, 0x40);
            }

            @Override
            public void appendBitmap(Bitmap bitmap, boolean diffusion) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int widthByte = (width + 7) / 8;
                write(0x1D, 0x76, 0x30, 0, widthByte % 256, widthByte / 256, height % 256, height / 256);
                for (int y = 0; y < height; y++) {
                    for (int xb = 0; xb < widthByte; xb++) {
                        int b = 0;
                        for (int bit = 0; bit < 8 && xb * 8 + bit < width; bit++) {
                            int pixel = bitmap.getPixel(xb * 8 + bit, y);
                            int grey = (Color.red(pixel) * 30 + Color.green(pixel) * 59 + Color.blue(pixel) * 11) / 100;
                            if (Color.alpha(pixel) > 127 && grey < 128) b |= 0x80 >> bit;
                        }
                        out.write(b);
                    }
                }
            }

            @Override
            public void appendCutPaper(CutPaperAction action) {
                boolean full = action == CutPaperAction.FullCut || action == CutPaperAction.FullCutWithFeed;
                boolean feed = action == CutPaperAction.FullCutWithFeed || action == CutPaperAction.PartialCutWithFeed;
                write(0x1D, 0x56, (full ? 0x41 : 0x42), feed ? 0x30 : 0x00);
            }

            @Override
            public void appendPeripheral(PeripheralChannel channel) {
                write(0x1B, 0x70, channel == PeripheralChannel.No2 ? 1 : 0, 0x19, 0xFA);
            }

            @Override
            public void endDocument() {
            }

            @Override
            public byte[] getCommands() {
                return out.toByteArray();
            }
        };
    }
}
