/*
 * Runs a parameterized raw SQL query through the SoftPosDatabase DAO, with the manipulated flag as
 * its only bound argument, and then tells a waiting thread it has finished by setting finished[0]
 * and notifying on lock. The Context given to SoftPosDatabase.getInstance comes from calling a
 * no-argument method by reflection on AppContextHolder.appContext; that method's class and name
 * are built at runtime from character streams. The creator shares lock and finished with this task
 * and waits on lock until finished[0] becomes true. Any failure is rethrown unchecked before the
 * flag is set, so finished[0] stays false when something goes wrong.
 */
package orion.acquila.libra.support;

import android.content.Context;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.pelriren.softpos.db.SoftPosDatabase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DatabaseTask implements Runnable {
    final SessionManager owner;

    /**
     * Bound as the single parameter of the raw query.
     */
    final boolean manipulated;

    final Object lock;
    /**
     * A one-element array, so this task and its creator both see the flag through the same shared
     * reference.
     */
    final boolean[] finished;


    DatabaseTask(SessionManager sessionManager2, boolean manipulated, Object lock, boolean[] finished) {
        owner = sessionManager2;
        this.manipulated = manipulated;
        this.lock = lock;
        this.finished = finished;
    }


    private Object handle(int i, Object... objects) {
        //DatabaseTask
        switch (i % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 995:
                try {
                    SimpleSQLiteQuery query = new SimpleSQLiteQuery(
                            StringDecoder.decode("", (short) (SeedStream.nextInt3() ^ 0x1637), (short) (SeedStream.nextInt3() ^ 0x1417)),
                            new Object[]{manipulated});

                    Context context = AppContextHolder.appContext;

                    // class that declares the reflected method
                    short classKey = (short) (PcgRandom.nextInt() ^ 0x499e);
                    int[] classChars = new int[23];
                    CharStream classStream = new CharStream("");
                    int classLength = 0;
                    while (classStream.hasNext()) {
                        int codePoint = classStream.next();
                        CharMapper mapper = CharMapper.forChar(codePoint);
                        // Each character is its mapped value shifted up by three times the key
                        // plus its index, so index 2 is shifted by 3k+2 for key k. The array has
                        // room for 23 characters.
                        classChars[classLength] = mapper.fromValue(classKey + classKey + classKey + classLength + mapper.toValue(codePoint));
                        classLength++;
                    }
                    Class<?> contextClass = Class.forName(new String(classChars, 0, classLength));

                    // name of the reflected method
                    short methodKey = (short) (MersenneRandom.nextInt() ^ 0x32f9);
                    int[] methodChars = new int[21];
                    CharStream methodStream = new CharStream("");
                    int methodLength = 0;
                    while (methodStream.hasNext()) {
                        int codePoint = methodStream.next();
                        CharMapper mapper = CharMapper.forChar(codePoint);
                        // The shift is subtracted here: three times the key plus the index, taken
                        // from the mapped value. The array has room for 21 characters.
                        methodChars[methodLength] = mapper.fromValue(mapper.toValue(codePoint) - (methodKey + methodKey + methodKey + methodLength));
                        methodLength++;
                    }
                    Method method = contextClass.getMethod(new String(methodChars, 0, methodLength));
                    Object resolvedContext;
                    try {
                        method.setAccessible(true);
                        resolvedContext = method.invoke(context);
                    } catch (InvocationTargetException e) {
                        // Unwraps the reflective wrapper so that the invoked method's own
                        // exception reaches the outer catch.
                        throw e.getCause();
                    }

                    com.pelriren.softpos.db.SoftPosDao softPosDao = SoftPosDatabase.getInstance((Context) resolvedContext).getSoftPosDao();
                    softPosDao.runRawQuery(query);

                    // The flag is set and the notification sent while holding the lock, so a
                    // waiter that tests finished[0] inside synchronized(lock) cannot miss the
                    // signal. This is reached only after runRawQuery returns without throwing.
                    synchronized (lock) {
                        finished[0] = true;
                        lock.notifyAll();
                    }
                } catch (Throwable e) {
                    // sneakyThrow always throws, so its return value is never used. The throw
                    // keyword only satisfies the compiler.
                    throw sneakyThrow(e);
                }
        }


        return null;
    }

    public Object dispatch(final int i, final Object... objects) {
        return handle(i, objects);
    }

    @Override
    public void run() {
        handle(83472);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
