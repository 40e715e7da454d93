/*
 * Loads the terminal permission list from SoftPosDatabase on whatever thread runs it and hands the
 * list back through shared arrays. run enters dispatch, whose 995 branch decodes a class name and
 * a method name from encoded strings. It calls that public no-argument method on
 * AppContextHolder.appContext to get the Context for the database and stores the DAO's
 * getPermissions result at index 0 of permissionLists. It then sets index 0 of finished under the
 * shared lock and wakes every waiter. A failure anywhere on that path is rethrown unchanged and
 * never sets the flag.
 */
package orion.acquila.libra.support;

import android.content.Context;

import com.pelriren.softpos.db.SoftPosDatabase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class PermissionLoadTask implements Runnable {
    final SessionManager outer;
    /**
     * Raw List array; only element 0 is written, and it holds whatever getPermissions returns.
     */
    final List[] permissionLists;
    final Object lock;
    final boolean[] finished;

    PermissionLoadTask(final SessionManager outer, final List[] terminalPermissions, final Object mainObject, final boolean[] isOperationFinished) {
        this.outer = outer;
        this.permissionLists = terminalPermissions;
        this.lock = mainObject;
        this.finished = isOperationFinished;
    }

    private Object dispatch(int command, Object... args) {
        try {
            switch (command % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
                case 995:
                    List[] permissionListArray = permissionLists;
                    Context appContext = AppContextHolder.appContext;
                    // The class-name offset and mask come from PcgRandom, so the decoded name
                    // depends on where that generator's sequence stands.
                    short classOffset = (short) (PcgRandom.nextInt() ^ 0x5976);
                    int maskSeed = PcgRandom.nextInt();
                    short classMask = (short) (~maskSeed & 0x7f5d | ~0x7f5d & maskSeed);
                    // Each encoded character yields one code point, so the class name must fit in
                    // these 23 slots.
                    int[] className = new int[23];
                    CharCursor classCursor = new CharCursor("");
                    int classIndex = 0;
                    while (classCursor.hasNext()) {
                        int ch = classCursor.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        int value = codec.decrement(ch);
                        int shifted = classOffset + classIndex;
                        int sum = (shifted & value) + (value | shifted);
                        // Applying (a & b) + (a | b) = a + b twice makes each code point value +
                        // offset + index + mask; for example, value 100, offset 2, index 1 and
                        // mask 3 give 106.
                        className[classIndex] = codec.increment((sum & classMask) + (sum | classMask));
                        classIndex++;
                    }
                    Class<?> targetClass = Class.forName(new String(className, 0, classIndex));

                    Class<?>[] methodParamTypes = new Class<?>[0];
                    Object[] methodParams = new Object[0];
                    // The method name uses only an offset from a separate source, with no mask.
                    short methodOffset = (short) (OffsetSource.nextInt() ^ 0xffffe8ff);
                    int[] methodName = new int[21];
                    CharCursor methodCursor = new CharCursor("");
                    int methodIndex = 0;
                    while (methodCursor.hasNext()) {
                        int ch = methodCursor.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        int value = codec.decrement(ch);
                        int shifted = methodOffset + methodIndex;
                        // Same identity: each code point is decoded value plus offset plus index.
                        methodName[methodIndex] = codec.increment((shifted & value) + (value | shifted));
                        methodIndex++;
                    }
                    // getMethod restricts the search to public methods, and the name ends after
                    // methodIndex code points.
                    Method method = targetClass.getMethod(new String(methodName, 0, methodIndex), methodParamTypes);

                    // The context for the database comes from a no-argument method invoked reflectively
                    Object result;
                    try {
                        method.setAccessible(true);
                        result = method.invoke(appContext, methodParams);
                    } catch (InvocationTargetException e) {
                        // Rethrows the invoked method's own exception instead of the reflective
                        // wrapper.
                        throw e.getCause();
                    }

                    SoftPosDatabase database =
                            SoftPosDatabase.getInstance((Context) result);

                    List permissions =
                            database.getSoftPosDao().getPermissions();

                    // Stored before the flag is set, so a waiter that wakes on the flag reads a
                    // filled slot.
                    permissionListArray[0] = permissions;
                    synchronized (this.lock) {
                        this.finished[0] = true;
                        this.lock.notifyAll();
                    }

                    return null;

                default:
                    return null;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public Object invoke(int command, Object... args) {
        return this.dispatch(command, args);
    }

    @Override
    public void run() {
        this.dispatch(0xD2A8);
    }

    /**
     * The unchecked, erased cast lets any Throwable leave dispatch unwrapped and without a throws
     * clause.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
