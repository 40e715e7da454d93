/*
 * Streams a firmware file to a device through PosManager as one framed message cut into chunks,
 * reporting progress to an optional listener. sendFileToPrinter checks the name and calls
 * sendFirmware. sendFirmware reads the whole file, prepends a six-byte header and passes each
 * 256-byte chunk, then the remainder, to sendChunk, which writes it and calls notifyProgress.
 * Everything runs on the caller's thread and blocks it: 30 ms per chunk plus one second before
 * disconnecting.
 */
package com.printer.poslibrary.utils;

import android.text.TextUtils;

import com.printer.poslibrary.manager.PosManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>
 * 通过PosManager发送固件烧录数据的工具类
 *
 */
public class UpdateUtils {
    public static final String TAG = "EposPrintFirmware";
    private OnUpdateListener listener;
    private boolean mIsUseChunk = true;
    /**
     * The framed data is cut into pieces of exactly this size plus one shorter remainder.
     */
    private int chunkSize = 256;

    /**
     * 发送烧录文件回调
     */
    public interface OnUpdateListener {
        public void onUpdate(int progress, int total);

        public void onFinish();

        public void onError();
    }


    /**
     * progress equals total only on the remainder send, so onFinish fires once, 30 ms after the
     * last onUpdate; an interrupted sleep turns the finish into onError.
     */
    private synchronized void notifyProgress(int progress, int total) {
        if (listener == null) {
            return;
        }
        listener.onUpdate(progress, total);
        if (progress == total) {
            try {
                Thread.sleep(30);
                listener.onFinish();

            } catch (InterruptedException e) {
                e.printStackTrace();
                listener.onError();
            }
        }

    }

    /**
     * <p>
     * 发送烧录数据
     * 数据格式  ：帧头（2字节） + 数据长度（4字节）+ 数据（n字节）
     * 帧头： 0X1F + 0X75
     * <p>
     * 发送的数据按chunkSize大小切割，最后发送剩余部分
     *
     * @param posManager
     * @param fileName
     */
    private void sendFirmware(PosManager posManager, String fileName) {
        try {
            byte[] readFile = readFile(fileName);
            int dataSize = readFile.length;
            // Six extra bytes: two header bytes and the four-byte length.
            int totalSendSize = dataSize + 6;

            byte[] srcSendData = new byte[totalSendSize];
            srcSendData[0] = 0x1F;
            srcSendData[1] = 0x75;
            // Length is stored big-endian, most significant byte first; a 1000-byte file gives
            // 0x00 0x00 0x03 0xE8.
            srcSendData[2] = (byte) ((dataSize >> 24) & 0xff);
            srcSendData[3] = (byte) ((dataSize >> 16) & 0xff);
            srcSendData[4] = (byte) ((dataSize >> 8) & 0xff);
            srcSendData[5] = (byte) ((dataSize >> 0) & 0xff);

            for (int index = 0; index < dataSize; index++) {
                srcSendData[index + 6] = readFile[index];
            }

            // Example: a 1000-byte file frames to 1006 bytes, giving 3 full chunks and a remainder
            // of 238; progress is reported as 0, 256, 512 and then 1006.
            int chunkCount = srcSendData.length / chunkSize;
            int chunkSizeRemainder = srcSendData.length % chunkSize;
            int chunkTmpIndex;
            for (chunkTmpIndex = 0; chunkTmpIndex < chunkCount; chunkTmpIndex++) {
                byte[] bufferNeedWrite = new byte[chunkSize];
                for (int j = 0; j < chunkSize; j++) {
                    bufferNeedWrite[j] = srcSendData[chunkTmpIndex * chunkSize + j];
                }
                // The progress passed is the chunk's start offset, so the first report is 0 and no
                // full chunk reaches the total.
                sendChunk(posManager, bufferNeedWrite, chunkTmpIndex * chunkSize, srcSendData.length);
                Thread.sleep(30);
            }
            // The remainder is always sent, even when empty, so the final progress reaches the total
            byte[] bufferRemainder = new byte[chunkSizeRemainder];
            for (int j = 0; j < chunkSizeRemainder; j++) {
                bufferRemainder[j] = srcSendData[chunkTmpIndex * chunkSize + j];
            }
            // Offset plus remainder equals the framed length, which is what makes notifyProgress
            // finish.
            sendChunk(posManager, bufferRemainder, chunkTmpIndex * chunkSize + chunkSizeRemainder, srcSendData.length);
            Thread.sleep(1000);
            posManager.disconnectDevice(1);
        } catch (Exception e) {
            if (listener != null) {
                listener.onError();
            }
            e.printStackTrace();
        }

    }

    /**
     * With a null posManager nothing is written and no progress is reported for that chunk.
     */
    private void sendChunk(PosManager posManager, byte[] writeBuffer, int totalLength, int outLength) {
        if (posManager != null) {
            posManager.writeAsync(writeBuffer);
            notifyProgress(totalLength, outLength);
        }
    }

    /**
     * Reads in 4 KB pieces until end of stream and returns everything read.
     */
    private byte[] readStream(InputStream stream) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len = -1;
        while ((len = stream.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }
        return os.toByteArray();
    }

    /**
     * A missing file throws from the constructor before the try, so there is no stream to close in
     * that case.
     */
    private byte[] readFile(String fileName) throws IOException {
        byte[] data;
        InputStream inputStream = new FileInputStream(fileName);
        try {
            data = readStream(inputStream);
        } finally {
            inputStream.close();
        }

        return data;
    }


    /**
     * Replaces the listener; null silences every callback.
     */
    public void setOnUpdateListener(OnUpdateListener listener) {
        this.listener = listener;
    }

    public OnUpdateListener getOnUpdateListener() {
        return this.listener;
    }

    /**
     * 发送烧录固件到打印机
     */
    public void sendFileToPrinter(PosManager posManager, String fileName) {
        // A null or empty name reports onError without touching posManager.
        if (TextUtils.isEmpty(fileName)) {
            if (listener != null) {
                listener.onError();
            }
            return;
        }
        sendFirmware(posManager, fileName);
    }
}
