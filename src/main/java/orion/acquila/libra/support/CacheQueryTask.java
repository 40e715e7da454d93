/*
 * Runs one raw SQL statement against SoftPosDatabase and then wakes a waiting thread. runQuery,
 * reached from run with a fixed code, builds the query text, resolves a class and a no-argument
 * method by reflection, and invokes that method on the held context to get the Context that opens
 * the database. It runs the query through the DAO, then sets finished[0] under lock and calls
 * notifyAll. ensureDirectory is a static helper that makes sure a path is a directory, removing a
 * plain file that stands at that path.
 */
package orion.acquila.libra.support;

import android.content.Context;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.pelriren.softpos.db.SoftPosDatabase;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CacheQueryTask implements Runnable {
    final SessionManager controller;
    /**
     * Monitor that the waiting thread and this task share; finished[0] is written only while
     * holding it.
     */
    final Object lock;
    final boolean[] finished;

    CacheQueryTask(SessionManager controller, Object lock, boolean[] finished) {
        this.controller = controller;
        this.lock = lock;
        this.finished = finished;
    }

    @Override
    public void run() {
        runQuery(60083);
    }

    private Object runQuery(int mask, Object... args) {
        try {
            // Same gate as the other tasks: a remainder other than 995 returns null and no signal
            // is sent.
            if (mask % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995) {
                return null;
            }

            // Each query code point is lowered by three times the key plus its index.
            int seed = PcgRandom.nextInt();
            short key = (short) (seed ^ 0x3b33);
            int[] chars = new int[29];
            CharCursor cursor = new CharCursor("");
            int index = 0;
            while (cursor.hasNext()) {
                int ch = cursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int base = codec.decrement(ch);
                chars[index] = codec.increment(base - (key + key + key + index));
                index++;
            }
            SimpleSQLiteQuery query = new SimpleSQLiteQuery(new String(chars, 0, index));
            Context context = AppContextHolder.context;

            int classSeed = SeedTable.value();
            // (~s | ~c) & (s | c) is s XOR c, so classKey is classSeed ^ 0x78a0 cut to 16 bits;
            // for example, a seed of 0x1 gives 0x78a1.
            short classKey = (short) ((~classSeed | 0xffff875f) & (classSeed | 0x78a0));
            int[] classChars = new int[23];
            CharCursor classCursor = new CharCursor("");
            int classIndex = 0;
            while (classCursor.hasNext()) {
                int ch = classCursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int base = codec.decrement(ch);
                // Each class-name code point is raised by twice classKey plus its index.
                classChars[classIndex] = codec.increment(classKey + classKey + classIndex + base);
                classIndex++;
            }
            Class<?> contextClass = Class.forName(new String(classChars, 0, classIndex));

            int methodSeed = SeedTable.value();
            Method method = contextClass.getMethod(NameDecoder.decode("", (short) (methodSeed ^ 0x655c)));

            Object appContext;
            try {
                method.setAccessible(true);
                appContext = method.invoke(context);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }

            // The query's result is not used; the signal below is sent only after the query
            // returns without throwing.
            SoftPosDatabase.getInstance((Context) appContext)
                    .getSoftPosDao().runRawQuery(query);
            synchronized (lock) {
                finished[0] = true;
                lock.notifyAll();
            }
            return null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static void ensureDirectory(File dir) throws IOException {
        // An existing directory returns at once; an existing non-directory is deleted so that
        // mkdir can create the directory in its place.
        if (dir.exists()) {
            if (dir.isDirectory()) {
                return;
            }
            dir.delete();
        }
        // mkdir creates only the last path element, so it returns false when the parent is
        // missing.
        boolean created = dir.mkdir();

        int seed = SeedSource.randomInt2() ^ 0xf260bc51;
        int mixSeed = SeedStream.nextInt3();
        short key = (short) (seed ^ mixSeed);
        int[] chars = new int[33];
        CharCursor cursor = new CharCursor("");
        int index = 0;
        while (cursor.hasNext()) {
            int ch = cursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int base = codec.decrement(ch);
            chars[index] = codec.increment(key + key + key + index + base);
            index++;
        }
        // The message prefix is built on every call, whether or not mkdir succeeded.
        String error = new String(chars, 0, index);

        // Both failures append the path to the same message prefix.
        if (!created) {
            throw new java.io.IOException(error + dir.getPath());
        }
        // The second check catches a path that exists after mkdir but is not a directory.
        if (!dir.isDirectory()) {
            throw new java.io.IOException(error + dir.getPath());
        }
    }

    public Object dispatch(int mask, Object... args) {
        return runQuery(mask, args);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
