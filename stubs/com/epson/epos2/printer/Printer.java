package com.epson.epos2.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.epson.epos2.ConnectionListener;
import com.epson.epos2.Epos2Exception;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Epson ePOS2 SDK's printer (no registry serves the SDK; the device is not
 * rebuilt). The add... calls build ESC/POS bytes in a buffer; sendData keeps the buffer as one job
 * in SENT (so a run can show what was printed) and, as a printer does once the job has printed,
 * reports success to the ReceiveListener a print time later.
 */
public class Printer {
    public static final int TRUE = 1;
    public static final int FALSE = 0;
    public static final int PARAM_DEFAULT = -2;
    public static final int MODEL_ANK = 0;
    // The printer series (the SDK's TM_... constants, in the SDK's order).
    public static final int TM_M10 = 0;
    public static final int TM_M30 = 1;
    public static final int TM_P20 = 2;
    public static final int TM_T20 = 6;
    public static final int TM_T82 = 10;
    public static final int TM_T88 = 12;
    public static final int TM_U220 = 15;
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;
    public static final int CUT_FEED = 1;
    public static final int HRI_BELOW = 2;
    public static final int FONT_A = 0;
    public static final int SYMBOL_QRCODE_MODEL_2 = 1;
    public static final int LEVEL_M = 1;
    public static final int MODE_MONO = 0;
    public static final int HALFTONE_DITHER = 0;
    public static final int EVENT_ONLINE = 0;
    public static final int EVENT_OFFLINE = 1;
    public static final int EVENT_POWER_OFF = 2;
    public static final int PAPER_OK = 0;
    public static final int DRAWER_LOW = 0;
    public static final int NO_ERR = 0;
    public static final int CODE_SUCCESS = 0;

    /** How long a job takes to print, as a short receipt does. */
    private static final long PRINT_TIME_MS = 300;

    /** Every job sent to any printer, in order. */
    public static final List<byte[]> SENT = Collections.synchronizedList(new ArrayList<byte[]>());

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private String target;
    private boolean inTransaction;
    private ReceiveListener receiveListener;
    private StatusChangeListener statusChangeListener;
    private ConnectionListener connectionListener;
    private int jobCount;

    public Printer(int printerSeries, int lang, Context context) {
    }

    public void connect(String target, int timeout) throws Epos2Exception {
        if (target == null || target.isEmpty()) throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        if (this.target != null) throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        this.target = target;
    }

    public void disconnect() throws Epos2Exception {
        if (target == null) throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        target = null;
        inTransaction = false;
    }

    public void beginTransaction() throws Epos2Exception {
        requireConnected();
        if (inTransaction) throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        inTransaction = true;
    }

    public void endTransaction() throws Epos2Exception {
        requireConnected();
        if (!inTransaction) throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        inTransaction = false;
    }

    public PrinterStatusInfo getStatus() {
        return new PrinterStatusInfo(target != null);
    }

    public void setReceiveEventListener(ReceiveListener listener) {
        receiveListener = listener;
    }

    public void setStatusChangeEventListener(StatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void setConnectionEventListener(ConnectionListener listener) {
        connectionListener = listener;
    }

    /** Reports the printer online to the status listener. */
    public void startMonitor() throws Epos2Exception {
        requireConnected();
        if (statusChangeListener != null) statusChangeListener.onPtrStatusChange(this, EVENT_ONLINE);
    }

    public void stopMonitor() throws Epos2Exception {
        requireConnected();
    }

    public void clearCommandBuffer() {
        buffer.reset();
    }

    public void addText(String data) throws Epos2Exception {
        if (data == null) throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        write(data.getBytes(StandardCharsets.UTF_8));
    }

    public void addTextAlign(int align) throws Epos2Exception {
        write(0x1B, 0x61, align);
    }

    public void addFeedLine(int line) throws Epos2Exception {
        write(0x1B, 0x64, line);
    }

    public void addCut(int type) throws Epos2Exception {
        write(0x1D, 0x56, 0x42, 0x00);
    }

    /** ESC p: drawer pin 2 (drawer 0) or 5 (drawer 1), 100 ms on. */
    public void addPulse(int drawer, int time) throws Epos2Exception {
        write(0x1B, 0x70, drawer == 1 ? 1 : 0, 50, 50);
    }

    public void addBarcode(String data, int type, int hri, int font, int width, int height) throws Epos2Exception {
        if (data == null || data.isEmpty()) throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        write(0x1D, 0x48, hri, 0x1D, 0x66, font, 0x1D, 0x77, width, 0x1D, 0x68, height);
        write(0x1D, 0x6B, 73, data.length());
        write(data.getBytes(StandardCharsets.US_ASCII));
    }

    /** A QR code (GS ( k): model, size, error level, the data, then print. */
    public void addSymbol(String data, int type, int level, int width, int height, int size) throws Epos2Exception {
        if (data == null || data.isEmpty()) throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        int len = bytes.length + 3;
        write(0x1D, 0x28, 0x6B, 4, 0, 0x31, 0x41, 0x32, 0x00);
        write(0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x43, Math.max(1, Math.min(16, width)));
        write(0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x45, 0x30 + level);
        write(0x1D, 0x28, 0x6B, len % 256, len / 256, 0x31, 0x50, 0x30);
        write(bytes);
        write(0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30);
    }

    /** The part of the bitmap at x, y, width by height as a raster image (GS v 0). */
    public void addImage(Bitmap data, int x, int y, int width, int height, int color, int mode, int halftone, double brightness, int compress) throws Epos2Exception {
        if (data == null || width <= 0 || height <= 0) throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        int widthByte = (width + 7) / 8;
        write(0x1D, 0x76, 0x30, 0, widthByte % 256, widthByte / 256, height % 256, height / 256);
        byte[] raster = new byte[widthByte * height];
        for (int row = 0; row < height && y + row < data.getHeight(); row++) {
            for (int col = 0; col < width && x + col < data.getWidth(); col++) {
                int pixel = data.getPixel(x + col, y + row);
                int grey = (Color.red(pixel) * 30 + Color.green(pixel) * 59 + Color.blue(pixel) * 11) / 100;
                if (Color.alpha(pixel) > 127 && grey * brightness < 128) raster[row * widthByte + col / 8] |= (byte) (0x80 >> (col % 8));
            }
        }
        write(raster);
    }

    public void sendData(int timeout) throws Epos2Exception {
        requireConnected();
        final byte[] job = buffer.toByteArray();
        SENT.add(job);
        final String jobId = "job" + (++jobCount);
        final ReceiveListener listener = receiveListener;
        if (listener != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(PRINT_TIME_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                    listener.onPtrReceive(Printer.this, CODE_SUCCESS, getStatus(), jobId);
                }
            }).start();
        }
    }

    private void requireConnected() throws Epos2Exception {
        if (target == null) throw new Epos2Exception(Epos2Exception.ERR_CONNECT);
    }

    private void write(int... bytes) {
        for (int b : bytes) buffer.write(b);
    }

    private void write(byte[] bytes) {
        buffer.write(bytes, 0, bytes.length);
    }
}
