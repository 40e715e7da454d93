package com.pelriren.softpos.log;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;

import com.pelriren.softpos.utils.SoftPosInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import orion.acquila.libra.support.ErrorNotifier;
import orion.acquila.libra.support.RegisterResponseHandler;
import orion.acquila.libra.support.MersenneRandom;
import orion.acquila.libra.support.SeedSource;
import orion.acquila.libra.support.CharCursor;
import orion.acquila.libra.support.StringDecodingProvider;
import orion.acquila.libra.support.UuidHolder;
import orion.acquila.libra.support.PcgRandom;
import orion.acquila.libra.support.SeedGenerator;
import orion.acquila.libra.support.StringDecryptor;
import orion.acquila.libra.support.IntCodec;
import orion.acquila.libra.support.KeyTable;
import orion.acquila.libra.support.ScrambledRandom;

/**
 * <pre>
 * A class which writes the logs into the provided path to a file.
 *
 * Different logging levels can be specified, like INFO, DEBUG, ERROR etc.
 * </pre>
 */
public class FileLogger {

    /**
     *     Use worker to save files
     */
    private static final boolean USE_WORKER = true;

    public static final String DEFAULT_PATH;
    // Folder to store logs in
    private final String folderPath;
    // Writes to log files
    private Writer writer;
    // Schedules write tasks
    private volatile Worker worker;
    // Date-time override used in the log file name
    private static String dateTime="";

    static {
        // Decode the default path
        short offset = (short) (StringDecryptor.key() ^ 0x7338);
        short step = (short) (StringDecryptor.key() ^ 0x11f2);
        int[] codePoints = new int[10];
        CharCursor cursor = new CharCursor("");
        int length = 0;
        while (cursor.hasNext()) {
            int codePoint = cursor.next();
            IntCodec codec = IntCodec.forChar(codePoint);
            int value = codec.decode(codePoint);
            short tableKey = KeyTable.keys[length % KeyTable.keys.length];
            codePoints[length] = codec.encode(value - (tableKey ^ (length * step + offset)));
            length++;
        }
        DEFAULT_PATH = new String(codePoints, 0, length);
    }


    /**
     * Sets the date-time used in the log file name
     * @param dateTime_ is to be set as dateTime
     */
    public static void setDateTime(String dateTime_) {
        dateTime = dateTime_;
    }


    /**
     * Returns the date-time used in the log file name
     * @return dateTime
     */
    public static String getDateTime() {
        return dateTime;
    }


    /**
     * Returns the storage root path. From API 30 on, a StorageManager is obtained
     * reflectively from the context and the directory of its primary volume is used;
     * below that, the external storage directory is used.
     * @param context is an argument
     * @return the storage root path
     */
    public static String getInternalStorageDirectoryPath(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                short argumentKey = (short) (StringDecryptor.key() ^ 0x2046);
                int[] argumentChars = new int[7];
                CharCursor argumentCursor = new CharCursor("");
                int argumentLength = 0;
                while (argumentCursor.hasNext()) {
                    int codePoint = argumentCursor.next();
                    IntCodec codec = IntCodec.forChar(codePoint);
                    int value = codec.decode(codePoint);
                    argumentChars[argumentLength] = codec.encode(value - (argumentKey + argumentKey + argumentLength));
                    argumentLength++;
                }
                String argument = new String(argumentChars, 0, argumentLength);

                Class<?> targetClass = Class.forName(RegisterResponseHandler.decode("",
                        (short) (PcgRandom.nextInt() ^ 0x7749)));

                short typeOffset = (short) (SeedGenerator.generate() ^ 0xffff9426);
                short typeShift = (short) (SeedGenerator.generate() ^ 0xffffbe09);
                int[] typeChars = new int[16];
                CharCursor typeCursor = new CharCursor("");
                int typeLength = 0;
                while (typeCursor.hasNext()) {
                    int codePoint = typeCursor.next();
                    IntCodec codec = IntCodec.forChar(codePoint);
                    typeChars[typeLength] = codec.encode(codec.decode(codePoint) - (typeOffset + typeLength) - typeShift);
                    typeLength++;
                }
                Class<?>[] parameterTypes = {Class.forName(new String(typeChars, 0, typeLength))};
                Object[] arguments = {argument};

                short nameOffset = (short) (SeedSource.randomInt() ^ 0xffffced6);
                short nameShift = (short) (SeedSource.randomInt() ^ 0xffffcabc);
                int[] nameChars = new int[16];
                CharCursor nameCursor = new CharCursor("");
                int nameLength = 0;
                while (nameCursor.hasNext()) {
                    int codePoint = nameCursor.next();
                    IntCodec codec = IntCodec.forChar(codePoint);
                    nameChars[nameLength] = codec.encode(codec.decode(codePoint) - (nameOffset + nameLength) + nameShift);
                    nameLength++;
                }
                Method method = targetClass.getMethod(new String(nameChars, 0, nameLength), parameterTypes);

                Object service;
                try {
                    method.setAccessible(true);
                    service = method.invoke(context, arguments);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                return ((StorageManager) service).getPrimaryStorageVolume().getDirectory().getAbsolutePath();
            }
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Rethrows any throwable without declaring it
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * @param builder the builder to use
     */
    private FileLogger(Builder builder) {
        this.folderPath = builder.folderPath;
        this.writer = new Writer();
        this.worker = new Worker();
        checkLogFolder();
    }

    /**
     * Writes a single log entry to the log.
     *
     * @param type is the type of the log entry, like INFO, DEBUG etc.
     * @param tag is the TAG for the log
     * @param msg is the log message
     */
    public void println(String type, String tag, String msg) {
        if (USE_WORKER) {
            // Construct log item
            long currentTimeMillis = System.currentTimeMillis();
            if (!worker.isRunning()) {
                worker.start2();
            }
            worker.enqueue(new LogItem(currentTimeMillis, type, tag, msg));
        }
    }


    /**
     * Check if log folder exists, if not create target location
     */
    private void checkLogFolder() {
        File file = new File(folderPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Prints an already constructed log entry
     *
     * @param time is the current time
     * @param type is the log entry type, like INFO, DEBUG etc
     * @param tag is the TAG for the log
     * @param msg is the log message
     */
    private void doPrintln(long time, String type, String tag, String msg) {
        // check file
        String currentFileName = writer.getCurrentFileName();
        boolean isOpen = writer.isOpen();

        if (currentFileName == null || !isOpen || (dateTime != null && !dateTime.equals(""))) {
            // generate new file name
            String fileName = generateFileName(System.currentTimeMillis());
            if (fileName != null && fileName.trim().length() != 0) {
                if (!fileName.equals(currentFileName) || !isOpen) {
                    writer.close(); // close and open new one
                    if (!writer.open(fileName)) {
                        return;
                    }
                }
            } else {
                // There is something wrong with generated name! Check implementation.
                throw new IllegalArgumentException(ErrorNotifier.decode("",
                        (short) (SeedGenerator.generate() ^ 0xffffed9d),
                        (short) (SeedGenerator.generate() ^ 0xffffc63f)));
            }
        }

        // write

        CharSequence flattened = flatten(time, type, tag, msg);
        writer.write(flattened.toString());
    }

    /**
     * Constructs a readable log entry string
     *
     * @param time is the current time
     * @param type is the log entry type, like INFO, DEBUG etc
     * @param tag is the TAG for the log
     * @param msg is the log message
     * @return the built string
     */
    private CharSequence flatten(long time, String type, String tag, String msg) {
        String formattedTime = getFormattedTime(time);
        String decodedText = UuidHolder.decode("",
                (short) (StringDecryptor.key() ^ 0x646),
                (short) (StringDecryptor.key() ^ 0x5a02));
        short key = (short) (PcgRandom.nextInt() ^ 0x1564);
        int[] codePoints = new int[10];
        CharCursor cursor = new CharCursor("");
        int length = 0;
        while (cursor.hasNext()) {
            int codePoint = cursor.next();
            IntCodec codec = IntCodec.forChar(codePoint);
            int value = codec.decode(codePoint);
            codePoints[length] = codec.encode((KeyTable.keys[length % KeyTable.keys.length] ^ (key + key + length)) + value);
            length++;
        }
        return formattedTime + '|' + decodedText + new String(codePoints, 0, length) + '|' + type + '|' + tag + '|' + msg;
    }

    /**
     * Generates a new file name
     *
     * @param currentTimeMillis is the current time in millis
     * @return the filename based on the current time or the set date-time
     */
    private String generateFileName(long currentTimeMillis) {
        short offset = (short) (SeedSource.randomInt() ^ 0xffffdb69);
        short shift = (short) (SeedSource.randomInt() ^ 0xffffb353);
        int[] codePoints = new int[10];
        CharCursor cursor = new CharCursor("");
        int length = 0;
        while (cursor.hasNext()) {
            int codePoint = cursor.next();
            IntCodec codec = IntCodec.forChar(codePoint);
            int value = codec.decode(codePoint);
            codePoints[length] = codec.encode(offset + length + value + shift);
            length++;
        }
        DateFormat formatter = new SimpleDateFormat(new String(codePoints, 0, length));
        formatter.setTimeZone(TimeZone.getDefault());

        String date = null;
        if (getDateTime() == null || getDateTime().equals("")) {
            date = formatter.format(new Date(currentTimeMillis));
        } else {
            date = getDateTime();
        }

        String fileNameId = SoftPosInfo.getFileNameId();
        String suffix = StringDecodingProvider.decode("", (short) (PcgRandom.nextInt() ^ 0x3248));
        if (fileNameId != null && !SoftPosInfo.getFileNameId().trim().equals("")) {
            String prefix = SoftPosInfo.getFileNameId();
            short idOffset = (short) (StringDecryptor.key() ^ 0x52b6);
            short idShift = (short) (StringDecryptor.key() ^ 0x3ba2);
            int[] idChars = new int[1];
            CharCursor idCursor = new CharCursor("");
            int idLength = 0;
            while (idCursor.hasNext()) {
                int codePoint = idCursor.next();
                IntCodec codec = IntCodec.forChar(codePoint);
                int value = codec.decode(codePoint);
                idChars[idLength] = codec.encode(idOffset + idLength + value - idShift);
                idLength++;
            }
            return prefix + new String(idChars, 0, idLength) + date + suffix;
        } else {
            return date + suffix;
        }
    }

    /**
     * Formats a log entry time
     *
     * @param time is the current time in millis
     * @return a string in a predefined format
     */
    private String getFormattedTime(long time) {
        short key = (short) (ScrambledRandom.nextInt() ^ 0xffff9ad7);
        int[] codePoints = new int[25];
        CharCursor cursor = new CharCursor("");
        int length = 0;
        while (cursor.hasNext()) {
            int codePoint = cursor.next();
            IntCodec codec = IntCodec.forChar(codePoint);
            codePoints[length] = codec.encode(codec.decode(codePoint) - (key + length));
            length++;
        }
        DateFormat sdf = new SimpleDateFormat(new String(codePoints, 0, length));
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(new Date(time));
    }

    /**
     * This is an internal class used for queued tasks
     */
    private static class LogItem {
        // Current time
        long timeMillis;
        // Log entry type, like INFO, DEBUG etc
        String type;
        // TAG for the log
        String tag;
        // Log text
        String message;

        LogItem(long timeMillis, String type, String tag, String msg) {
            this.timeMillis = timeMillis;
            this.type = type;
            this.tag = tag;
            this.message = msg;
        }
    }

    /**
     * Class used to print the log entries to file.
     */
    private class Writer {
        // Current file formatted name
        private String currentFileName;
        // Writes the log entries to the file
        private BufferedWriter bufferedWriter;
        // Log file
        private File file;

        /**
         * Writes a flattened log to the log file
         *
         * @param flattenedLog the log line to write
         */
        void write(String flattenedLog) {
            try {
                // Write line
                bufferedWriter.write(flattenedLog);
                bufferedWriter.newLine();
                // Flush to file
                bufferedWriter.flush();
            } catch (IOException e) {
                // Write failures are ignored
            }
        }

        /**
         * Opens the file and prepares the writer
         *
         * @return true if the operation was successful, false otherwise
         */
        boolean open(String file) {
            this.currentFileName = file;
            short key = (short) (MersenneRandom.nextInt() ^ 0x560d);
            int[] codePoints = new int[7];
            CharCursor cursor = new CharCursor("");
            int length = 0;
            while (cursor.hasNext()) {
                int codePoint = cursor.next();
                IntCodec codec = IntCodec.forChar(codePoint);
                int value = codec.decode(codePoint);
                codePoints[length] = codec.encode(key + key + key + length + value);
                length++;
            }
            String dst = new String(codePoints, 0, length);
            String filePath = String.format(dst, folderPath, file);
            this.file = new File(filePath);
            boolean success = true;

            if (!this.file.exists()) {
                try {
                    File parentFile = this.file.getParentFile();
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    this.file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    close();
                    return false;
                }
            }
            try {
                FileWriter fileWriter = new FileWriter(this.file, true);
                bufferedWriter = new BufferedWriter(fileWriter);
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }

            if (!success) {
                close();
                return false;
            }

            // Success
            return true;
        }

        /**
         * Closes the log file
         *
         * @return always true
         */
        boolean close() {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            bufferedWriter = null;
            this.currentFileName = null;
            this.file = null;
            return true;
        }

        /**
         * Checks if the bufferedWriter is being used
         *
         * @return true if there is a writer and the log file exists, false otherwise
         */
        boolean isOpen() {
            return bufferedWriter != null && file.exists();
        }

        /**
         * Retrieves the current file being logged in
         *
         * @return the current file name
         */
        String getCurrentFileName() {
            return currentFileName;
        }

        /**
         * Retrieves the file being currently logged in
         *
         * @return the file object representing the current log file
         */
        File getFile() {
            return file;
        }

    }

    /**
     * This class is used to run the actual logging tasks
     */
    private class Worker implements Runnable {
        // Tasks are stored here
        private BlockingQueue<LogItem> queue = new LinkedBlockingQueue<>();
        // This flags the thread as running
        private volatile boolean running;

        /**
         * Starts the worker thread, should only be used internally
         */
        void start2() {
            synchronized (this) {
                if (!running) {
                    new Thread(this).start();
                    running = true;
                }
            }
        }

        /**
         * Checks if the worker thread is running
         *
         * @return true if it's running, false otherwise
         */
        boolean isRunning() {
            synchronized (this) {
                return running;
            }
        }

        /**
         * Adds a task
         *
         * @param logItem to add to the task queue
         */
        void enqueue(LogItem logItem) {
            try {
                queue.put(logItem);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            while (true) {
                try {
                    // Get next item from queue - if empty, waits here until an item is available
                    LogItem logItem = queue.take();

                    if (logItem == null) break;

                    // Process
                    doPrintln(logItem.timeMillis, logItem.type, logItem.tag, logItem.message);

                } catch (InterruptedException e) {
                    // Something stopped !
                    e.printStackTrace();
                    synchronized (this) {
                        running = false;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Builder class for the FileLogger
     */
    public static class Builder {
        // The folder path for the log files
        private final String folderPath;

        /**
         * @param folderPath the target path for the logs
         */
        public Builder(String folderPath) {
            this.folderPath = folderPath;
        }

        /**
         * Construct a logger object to be used for writing the logs to file
         *
         * @return a new FileLogger with the contents of this builder
         */
        public FileLogger build() {

            return new FileLogger(this);
        }
    }

}
