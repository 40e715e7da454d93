/*
 * Frames a firmware file behind a short length header, cuts it into fixed-size packets and hands
 * each packet with a progress percentage to a listener; this class does not transmit bytes itself.
 * writeFirmware sets packetSize and delayMs from its codes, then sendFirmware reads, frames and
 * splits the file, sleeping delayMs after each packet. Error codes are 1 for an empty file name, 2
 * for a failure while packetising and 3 for an interrupt before onFinish.
 */
package com.printer.poslibrary.utils;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FirmwareUpUtils {
    public static final String TAG = "EposPrintFirmware";
    public int packetSize = 512;
    public int delayMs = 30;
    public OnUpdateListener listener;
    public int status = 0;

    public interface OnUpdateListener {
        void onError(int code);
        void onUpdate(byte[] data, int percent);
        void onFinish();
    }

    public void writeFirmware(String binFileName,
                              int BaudRate,
                              int stepDelay,
                              OnUpdateListener listener) {
        // On an empty or null name only onError(1) is reported, and the listener, packet size and
        // delay stay as they were.
        if (TextUtils.isEmpty(binFileName)) {
            if (listener != null) {
                listener.onError(1);
            }
            return;
        }
        setListener(listener);
        setPacketSize(getPacketSize(BaudRate));
        setDelayMs(getDelayMs(stepDelay));
        sendFirmware(binFileName);
    }

    public final int getPacketSize(int bps) {
        // Maps a rate code to a packet size: values up to 1 give 256, 2 gives 512, 3 gives 1024,
        // and anything larger gives 2048.
        return bps < 2 ? 256 : bps == 2 ? 512 : bps == 3 ? 1024 : 2048;
    }

    public final int getDelayMs(int val) {
        // Values below 2 give 20 ms; otherwise the delay is ten times the value, so 5 gives 50 ms.
        return val < 2 ? 20 : val * 10;
    }

    public final void setListener(OnUpdateListener listener) {
        this.listener = listener;
    }

    public final void notifyProgress(byte[] data, int curr, int total) {
        if (listener == null) {
            return;
        }
        // total is the framed length, which is at least 6, so it is never zero; the floor of 1
        // makes the first packet, reported with curr 0, show 1 percent.
        int percent = Math.max(curr * 100 / total, 1);
        listener.onUpdate(data, percent);
        // Only the last call in sendFirmware advances curr before reporting, so onFinish fires
        // once, after the final packet and one more delay.
        if (curr == total) {
            try {
                Thread.sleep(delayMs);
                listener.onFinish();
            } catch (InterruptedException e) {
                e.printStackTrace();
                listener.onError(3);
            }
        }
    }

    public final byte[] readStream(InputStream is) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n = 0;
        while ((n = is.read(buffer)) != -1) {
            output.write(buffer, 0, n);
        }
        return output.toByteArray();
    }

    public final byte[] readFile(String filePath) throws IOException {
        InputStream is = new FileInputStream(filePath);
        try {
            byte[] buffer = readStream(is);
            return buffer;
        } finally {
            is.close();
        }
    }

    public final void setPacketSize(int size) {
        packetSize = size;
    }

    public final void setDelayMs(int val) {
        delayMs = val;
    }

    public final void sendFirmware(String binPath) {
        byte[] firmData = null;
        try {
            firmData = readFile(binPath);
        } catch (IOException e) {
            // A read failure escapes as an unchecked exception instead of going through onError.
            throw new RuntimeException(e);
        }
        try {
            // The frame is 0x1f 0x75, the firmware length as four big-endian bytes, then the
            // firmware; a 1000-byte file gives 1006 bytes with length bytes 00 00 03 E8.
            int dataLength = 6 + firmData.length;
            byte[] data = new byte[dataLength];
            data[0] = 0x1f;
            data[1] = 0x75;
            int int0 = firmData.length;
            data[2] = (byte) ((int0 >> 24) & 0xFF);
            data[3] = (byte) ((int0 >> 16) & 0xFF);
            data[4] = (byte) ((int0 >> 8) & 0xFF);
            data[5] = (byte) ((int0 >> 0) & 0xFF);
            int cnt = 0;
            for (int i=6; i<data.length; i++) {
                data[i] = firmData[cnt];
                cnt++;
            }
            // With 1006 bytes and packetSize 512, quotient is 1 and remainder is 494. The first
            // packet is reported with curr 0, then curr becomes 1006 before the last call, which
            // reaches 100 percent.
            int curr = 0;
            int quotient = dataLength / packetSize;
            int remainder = dataLength % packetSize;

            for (int i = 0; i < quotient; i++) {
                byte[] buffer = new byte[packetSize];
                for (int j = 0; j < packetSize; j++) {
                    buffer[j] = data[j + i * packetSize];
                }
                // Full packets are reported before curr advances, so their percentage counts only
                // the bytes handed out earlier.
                notifyProgress(buffer, curr, dataLength);
                curr += buffer.length;
                Thread.sleep(delayMs);
            }
            // The last packet is always sent, even when empty, so that the final progress reaches the total
            byte[] buffer = new byte[remainder];
            for (int j = 0; j < remainder; j++) {
                buffer[j] = data[j + quotient * packetSize];
            }
            curr += buffer.length;
            notifyProgress(buffer, curr, dataLength);
            Thread.sleep(delayMs);
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(2);
            }
            e.printStackTrace();
        }
    }

    public OnUpdateListener getOnUpdateListener() {
        return listener;
    }
}
