/*
 * Fetches the database rows for one transaction type and hands them to a thread that is waiting
 * for them. run passes a fixed code to loadApplications, which goes on only when that code's
 * remainder check gives 995. It then gets a Context by calling a method found by reflection on the
 * held context, opens SoftPosDatabase with it, stores the query result in appList[0], and sets
 * finished[0] under lock before calling notifyAll. The creator owns appList, lock and finished,
 * and waits on lock until finished[0] is true. readRecordFile is a separate static reader that
 * turns the lines of a file into EncodedRecord entries.
 */
package orion.acquila.libra.support;

import android.content.Context;

import com.pelriren.softpos.db.SoftPosDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AppListLoader implements Runnable {
    final SessionManager controller;
    /**
     * One-element array shared with the creator; slot 0 receives the DAO result before the flag is
     * raised.
     */
    final CountedRecord[] appList;
    final String txnType;
    final Object lock;
    /**
     * One-element flag guarded by lock; it is set only after appList[0] is written, so a waiter
     * that sees true can read the result.
     */
    final boolean[] finished;

    AppListLoader(
            SessionManager controller,
            CountedRecord[] appList,
            String txnType,
            Object lock,
            boolean[] finished
    ) {
        this.controller = controller;
        this.appList = appList;
        this.txnType = txnType;
        this.lock = lock;
        this.finished = finished;
    }

    @Override
    public void run() {
        loadApplications(50235);
    }

    private Object loadApplications(int mask, Object... args) {
        try {
            // The body runs only when the mask leaves a remainder of 995 against the generated
            // divisor; any other remainder returns null without setting finished or notifying.
            if (mask % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995) {
                return null;
            }
            Context context = AppContextHolder.context;
            Class<?> contextClass = Class.forName(
                    ReflectiveRunner2.decodeString("", (short) (StringDecryptor.getSeedInt() ^ 0x7c0b)));

            // Builds a method name one code point at a time: each point is shifted down by twice
            // the key plus its position, and at most 21 points fit in chars.
            int seed = PcgRandom.nextInt();
            short key = (short) (seed ^ 0x19b0);
            int[] chars = new int[21];
            CharCursor cursor = new CharCursor("");
            int index = 0;
            while (cursor.hasNext()) {
                int ch = cursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int base = codec.decrement(ch);
                chars[index] = codec.increment(base - (key + key + index));
                index++;
            }
            Method method = contextClass.getMethod(new String(chars, 0, index));

            Object appContext;
            try {
                method.setAccessible(true);
                appContext = method.invoke(context);
            } catch (InvocationTargetException e) {
                // Unwraps the reflective wrapper so that the invoked method's own exception
                // propagates to the catch below.
                throw e.getCause();
            }

            appList[0] = SoftPosDatabase.getInstance((Context) appContext)
                    .getSoftPosDao().findByTxnType(txnType);
            // The flag is set and notifyAll is called inside the monitor, so a waiter that checks
            // finished[0] under the same lock cannot miss the signal.
            synchronized (lock) {
                finished[0] = true;
                lock.notifyAll();
            }
            return null;
        } catch (Throwable thrown) {
            // rethrow lets checked throwables leave run unwrapped even though run declares none.
            throw rethrow(thrown);
        }
    }

    /**
     * Reads a path built with a key and an offset taken from the seed sources. A missing file
     * makes FileReader throw, and an empty file gives an empty list.
     */
    public static List readRecordFile() throws IOException {
        int seed = SeedTable.value();
        short key = (short) ((seed ^ 0x98d799ce) ^ SeedSource.randomInt2());
        short offset = (short) (SeedSource.randomInt2() ^ 0xffffdac4);
        int[] chars = new int[15];
        CharCursor cursor = new CharCursor("");
        int index = 0;
        while (cursor.hasNext()) {
            int ch = cursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int base = codec.decrement(ch);
            chars[index] = codec.increment(key + index + base - offset);
            index++;
        }
        String filePath = new String(chars, 0, index);

        File file = new File(filePath);
        List lines = new ArrayList<>();

        // Try-with-resources closes both readers even when reading fails.
        try (FileReader fis = new FileReader(file); BufferedReader reader = new BufferedReader(fis)) {
            String line;
            while ((line = reader.readLine()) != null) {
                // A line that fails to parse is dropped, and reading goes on with the next line.
                try {
                    EncodedRecord token = new EncodedRecord(line);
                    // A record is kept only when containsInRange returns false for its mask and
                    // seed.
                    if (!DatabaseInitializer.containsInRange(token.mask, token.seed)) {
                        lines.add(token);
                    }
                } catch (Throwable e) {
                    // Lines that cannot be parsed are skipped.
                }

            }
        }

        return lines;
    }

    /**
     * Forwards any caller-supplied mask to loadApplications, so the 995 check applies here too.
     */
    public Object dispatch(int mask, Object... args) {
        return loadApplications(mask, args);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
