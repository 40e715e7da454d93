/*
 * Sends a whole firmware image to a PosPrinter a set number of times, paced by a Handler. A send
 * call reads the file into memory from app assets or from a file path. It then stores the data
 * with the printer, listener, timeout and repeat count, and posts timeOutTask. That task and
 * handleMessage run a cycle of write, progress report and delayed repost until the count runs out,
 * and then report COMPLETE. FAIL and CANCEL also remove the pending task and report through the
 * same Handler. All state lives in one shared instance, so a new send replaces the one in
 * progress.
 */
package com.printer.poslibrary.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.printer.poslibrary.printer.PosPrinter;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ReadBinUtils {
    private PosPrinter mPrinter;
    private IReadBinListen mListen;

    /**
     * Milliseconds between writes; a send call replaces it with its timeout argument times 1000,
     * so that argument is in seconds.
     */
    private int mTimeOutMs = 10 * 1000; //默认发送bin文件和超时时间
    /**
     * Writes still to do; each write lowers it by one, and the cycle ends once it is no longer
     * above zero.
     */
    private int mRetryCount = 1; //默认发送bin文件重试次数，
    byte[] mData;

    /**
     * handleMessage switches on the literals 1 to 5, so these values must stay equal to its case
     * labels.
     */
    private int TIC = 0X01;
    private int PROGRESS = 0X02;
    private int COMPLETE = 0X03;
    private int CANCEL = 0X04;
    private int FAIL = 0X05;

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that first
     * creates the instance through getInstance; that thread must have a Looper.
     */
    public Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // TIC writes the data when a printer is set and reports failure otherwise.
                case 1:
                    if (mPrinter != null) {
                        writeChunk();
                    } else {
                        mListen.readDataFail();
                    }
                    break;
                case 2:
                    // Passes the number of writes still remaining, already lowered by
                    // scheduleNextTick.
                    mListen.readDataProgress(mRetryCount);
                    break;
                case 3:
                    mListen.readDataComplete();
                    break;
                case 4:
                    mListen.readDataCancel();
                    break;
                case 5:
                    mListen.readDataFail();
                    break;

            }
        }
    };

    /**
     * Runs after each write: it counts the write, reports progress and re-arms the timeout so the
     * next step happens mTimeOutMs later. Removing the task first keeps only one of it pending.
     */
    private void scheduleNextTick() {
        mRetryCount--;
        mHandle.sendEmptyMessage(PROGRESS);
        mHandle.removeCallbacks(timeOutTask);
        mHandle.postDelayed(timeOutTask, mTimeOutMs);
    }

    public interface IReadBinListen {
        void readDataStart();

        void readDataProgress(int netRetryCount);

        void readDataCancel();

        void readDataComplete();

        void readDataFail();
    }

    /**
     * Double-checked lazy creation of the one shared instance.
     */
    public static ReadBinUtils getInstance() {
        if (instance == null) {
            synchronized (ReadBinUtils.class) {
                if (instance == null) {
                    instance = new ReadBinUtils();
                }
            }

        }
        return instance;
    }

    /**
     * While writes remain, it sends TIC, which writes and re-posts this task; at zero it reports a
     * last progress and then COMPLETE. With retryCount 2 and timeout 10: write, progress 1; ten
     * seconds later write, progress 0; ten seconds later progress 0 and COMPLETE. A retryCount of
     * zero or less writes nothing and completes at once.
     */
    private Runnable timeOutTask = new Runnable() {
        @Override
        public void run() {
            if (mRetryCount > 0) {
                mHandle.sendEmptyMessage(TIC);
            } else {
                mHandle.removeCallbacks(timeOutTask);
                mHandle.sendEmptyMessage(PROGRESS);
                mHandle.sendEmptyMessage(COMPLETE);
            }
        }
    };

    private static ReadBinUtils instance;


    /**
     * 发送烧录文件到打印机
     */
    public void sendDataToPrinter(Context context, String fileName, PosPrinter posPrinter, int timeout, int retryCount, IReadBinListen listen) {
        // Checked before any other field is set, so an invalid call leaves the previous printer
        // and data in place; only the listener it passes is told of the failure.
        if (TextUtils.isEmpty(fileName) || listen == null || posPrinter == null) {
            if (listen != null) {
                mListen = listen;
                fail();
            }
            return;
        }

        listen.readDataStart();
        // An unreadable asset yields null here, and the call ends with a failure.
        byte[] data = readAssetFile(context, fileName);
        if (data == null) {
            mListen = listen;
            fail();
            return;
        }
        mPrinter = posPrinter;
        mListen = listen;
        mData = data;
        mTimeOutMs = 1000 * timeout;
        mRetryCount = retryCount;
        if (mHandle != null) {
            // Drops any task left by an earlier send so two cycles do not interleave; post starts
            // the first write without delay.
            mHandle.removeCallbacks(timeOutTask);
            mHandle.post(timeOutTask);
        }
    }

    /**
     * 发送烧录文件到打印机
     */
    public void sendFileToPrinter(String fileName, PosPrinter posPrinter, int timeout, int retryCount, IReadBinListen listen) {
        // Same checks as sendDataToPrinter, but the file comes from a file system path instead of
        // assets.
        if (TextUtils.isEmpty(fileName) || listen == null || posPrinter == null) {
            if (listen != null) {
                mListen = listen;
                fail();
            }
            return;
        }

        listen.readDataStart();
        byte[] data = null;
        try {
            // Fields are assigned only after the read succeeds, so on IOException only the
            // listener is replaced and FAIL is sent to it.
            data = readFile(fileName);
            mPrinter = posPrinter;
            mListen = listen;
            mData = data;
            mTimeOutMs = 1000 * timeout;
            mRetryCount = retryCount;
            if (mHandle != null) {
                mHandle.removeCallbacks(timeOutTask);
                mHandle.post(timeOutTask);
            }
        } catch (IOException e) {
            mListen = listen;
            fail();
            e.printStackTrace();
        }

    }


    /**
     * Returns the whole asset as bytes, or null when opening or reading throws; the stream is
     * closed in both cases.
     */
    private byte[] readAssetFile(Context context, final String fileName) {
        InputStream inputStream = null;
        byte[] data = new byte[]{};
        try {
            inputStream = context.getResources().getAssets().open(fileName);
            data = readStream(inputStream);
        } catch (IOException e) {
            data = null;
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    /**
     * Copies the stream in 5 KB reads until end of stream; an empty stream gives an empty array.
     */
    private byte[] readStream(InputStream stream) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[5 * 1024];
        int len = -1;

        while ((len = stream.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }
        os.flush();

        return os.toByteArray();
    }

    private byte[] readFile(String fileName) throws IOException {
        InputStream inputStream = null;
        byte[] data;

        inputStream = new FileInputStream(fileName);
        try {
            data = readStream(inputStream);
        } finally {
            inputStream.close();
        }

        return data;
    }

    /**
     * Cancels the pending cycle step and queues FAIL, so readDataFail reaches the listener on the
     * Handler's thread, not inside the caller.
     */
    private void fail() {
        if (mHandle != null) {
            mHandle.removeCallbacks(timeOutTask);
            mHandle.sendEmptyMessage(FAIL);
        }
    }


    /**
     * 调用打印机的writeMsg方法来发送bin格式的升级包数据
     */
    private void writeChunk() {
        // Each cycle step writes the full image in one call, not a slice of it.
        mPrinter.writeMsg(mData);
        scheduleNextTick();

    }


    /**
     * 取消烧录
     */
    public void cancelSendFile() {
        // Ends the cycle by removing the pending task and reports readDataCancel; mPrinter and
        // mData stay set.
        if (mHandle != null) {
            mHandle.removeCallbacks(timeOutTask);
            mHandle.sendEmptyMessage(CANCEL);
        }
    }
}
